package com.bradato.sdk.client.audit;

import com.bradato.sdk.BradatoException;

import java.util.UUID;

/**
 * Writes the audit trail of ingestion: what became of each message and document a client fed.
 */
public interface AuditWriterApi {

  /**
   * Records one audit entry.
   *
   * @param detail the entry
   * @throws BradatoException if the entry cannot be written
   */
  void audit(AuditDetail detail) throws BradatoException;

  /**
   * Records the name of the client (such as a connector) that feeds under the client id.
   *
   * @param clientId the client id
   * @param clientName the client's name
   * @throws BradatoException if the name cannot be written
   */
  void clientName(UUID clientId, String clientName) throws BradatoException;
}
