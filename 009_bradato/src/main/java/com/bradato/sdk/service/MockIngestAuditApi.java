package com.bradato.sdk.service;

import com.bradato.sdk.client.SharedClient;
import com.bradato.sdk.client.audit.AuditDetail;
import com.bradato.sdk.client.audit.AuditWriterApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The audit writer of test mode: keeps in memory the audit entries and client names it is given.
 */
@SharedClient
public class MockIngestAuditApi implements AuditWriterApi {
  /**
   * All access goes through a lock on this list, since delayed audits arrive from executor
   * threads.
   */
  private final List<AuditDetail> audits = new ArrayList<>();
  /**
   * A later name for the same client id replaces the earlier one.
   */
  private final Map<UUID, String> clientNames = Collections.synchronizedMap(new HashMap<>());

  @Override
  public void audit(AuditDetail detail) {
    synchronized (audits) {
      audits.add(detail);
    }
  }

  @Override
  public void clientName(UUID clientId, String clientName) {
    clientNames.put(clientId, clientName);
  }

  /**
   * @return a copy of the entries written so far, in the order written
   */
  public List<AuditDetail> getAudits() {
    synchronized (audits) {
      return new ArrayList<>(audits);
    }
  }

  /**
   * @param clientId the client id
   * @return the name written for the client id, or null
   */
  public String getClientName(UUID clientId) {
    return clientNames.get(clientId);
  }
}
