package com.bradato.sdk.server.component.ingest;

import com.bradato.sdk.ingest.IngestDocument;

/**
 * This interface can be implemented by an operator in order to process child documents after all of the transformers have been executed on the
 * parent document.  This can be used when it's necessary to have access to values set on the parent by the different transformers.
 * 
 *
 */
public interface ChildDocumentPostProcessor {

  /**
   * Operate on the child document.
   * @param parent The child document's parent, in its current state as transformed by the pipeline.
   * @param child A newly created child document.
   */
  void processChildDocument(IngestDocument parent, IngestDocument child);

}
