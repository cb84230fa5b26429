package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;

/**
 * Remembers, per connector, the signature of each document the connector visited, so an
 * incremental scan can feed only the documents that are new or changed since.
 */
public interface IngestionHistoryApi {

  /**
   * Starts a crawl session of the connector; the signatures of earlier sessions stay.
   *
   * @param connectorName the connector's name
   * @throws BradatoException if the session cannot be started
   */
  void startSession(String connectorName) throws BradatoException;

  /**
   * @param connectorName the connector's name
   * @param docId the document's id
   * @return the signature last visited for the document, or null if it was not visited since the
   *         last clear
   * @throws BradatoException if the history cannot be read
   */
  byte[] getSignature(String connectorName, String docId) throws BradatoException;

  /**
   * Records a visit of the document with its signature, in the connector's session.
   *
   * @param connectorName the connector's name
   * @param docId the document's id
   * @param signature the document's signature
   * @throws BradatoException if the connector has no session started
   */
  void visit(String connectorName, String docId, byte[] signature) throws BradatoException;

  /**
   * Forgets the connector's signatures, so its next scan feeds every document again.
   *
   * @param connectorName the connector's name
   * @throws BradatoException if the history cannot be cleared
   */
  void clear(String connectorName) throws BradatoException;
}
