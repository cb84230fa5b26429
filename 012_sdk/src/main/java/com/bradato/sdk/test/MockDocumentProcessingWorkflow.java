package com.bradato.sdk.test;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.IngestDocument;

/**
 * A workflow that a test registers with the mock document processor under a name; processing a
 * document through that name runs it.
 */
public interface MockDocumentProcessingWorkflow {

  /**
   * Processes the document in place.
   *
   * @param doc the document
   * @throws BradatoException if the processing fails
   */
  void process(IngestDocument doc) throws BradatoException;
}
