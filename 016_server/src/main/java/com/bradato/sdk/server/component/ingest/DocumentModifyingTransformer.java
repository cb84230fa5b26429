package com.bradato.sdk.server.component.ingest;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.IngestDocument;

/**
 * This interface can be implemented by a generic operator which will be called for every document present in the document list.
 *
 */
public interface DocumentModifyingTransformer extends BaseDocumentTransformer {
  
  /**
   * Perform some operation the document.
   * @param doc the document to process
   * @return <code>true</code> if changes were made.
   * @throws BradatoException processing failed
   */
  public boolean processDocument(IngestDocument doc) throws BradatoException;
  
}
