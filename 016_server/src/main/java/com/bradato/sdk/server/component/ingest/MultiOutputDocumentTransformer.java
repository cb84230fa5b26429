package com.bradato.sdk.server.component.ingest;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.DocumentOutputClient;
import com.bradato.sdk.ingest.IngestDocument;

/**
 * Interface for operators that output multiple documents for each single document input.
 * <p>
 * Operators in this category accept one input document and provide arbitrary output to the workflow using {@link DocumentOutputClient}.
 * </p>
 *
 */
public interface MultiOutputDocumentTransformer extends BaseDocumentTransformer {
  
  /**
   * Process a document and output zero to N documents through the {@linkplain DocumentOutputClient} interface.
   * 
   * @param doc the document to process
   * @param outputClient the client for document output
   * @throws BradatoException processing failed
   */
  public void process(IngestDocument doc, DocumentOutputClient outputClient) throws BradatoException;

}
