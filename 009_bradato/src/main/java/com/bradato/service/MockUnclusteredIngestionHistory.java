package com.bradato.service;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.IngestionHistoryApi;
import com.bradato.sdk.client.SharedClient;
import com.bradato.sdk.error.ConnectorError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ingestion history of test mode: keeps each connector's document signatures in memory, in
 * this one process. A connector has an entry from its first started session on.
 */
@SharedClient
public class MockUnclusteredIngestionHistory implements IngestionHistoryApi {

  private final Map<String, Map<String, byte[]>> history = new ConcurrentHashMap<>();

  @Override
  public void startSession(String connectorName) {
    // putIfAbsent keeps the map of an earlier session, so a new session never drops signatures
    // already recorded, and concurrent starts share one map.
    history.putIfAbsent(connectorName, new ConcurrentHashMap<>());
  }

  @Override
  public byte[] getSignature(String connectorName, String docId) {
    Map<String, byte[]> signatures = history.get(connectorName);
    // A connector with no session yet reads as having no signature, the same as a document never
    // visited.
    return signatures != null ? signatures.get(docId) : null;
  }

  @Override
  public void visit(String connectorName, String docId, byte[] signature) throws BradatoException {
    Map<String, byte[]> signatures = history.get(connectorName);
    if (signatures == null) {
      throw new BradatoException(ConnectorError.NOT_CRAWLING, "%s has no session started", connectorName);
    }
    signatures.put(docId, signature);
  }

  @Override
  public void clear(String connectorName) {
    Map<String, byte[]> signatures = history.get(connectorName);
    if (signatures != null) {
      // Empties the map but keeps the entry, so visits after a clear need no new session.
      signatures.clear();
    }
  }
}
