package com.bradato.sdk.connector;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.IngestDocument;

/**
 * Takes the documents that a scanner produces and publishes them for ingestion.
 */
public interface DocumentPublisher {

  /**
   * @param document the document to publish
   * @throws BradatoException if the publisher takes no more documents
   */
  void feed(IngestDocument document) throws BradatoException;
}
