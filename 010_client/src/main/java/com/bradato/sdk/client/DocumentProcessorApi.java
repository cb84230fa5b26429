package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.IngestDocument;

/**
 * Runs a document through a workflow of the platform and gives back the processed document.
 */
public interface DocumentProcessorApi {

  /**
   * @param doc the document
   * @param workflowName the workflow to run it through
   * @return the processed document
   * @throws BradatoException if the processing fails
   */
  IngestDocument process(IngestDocument doc, String workflowName) throws BradatoException;
}
