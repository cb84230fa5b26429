package com.bradato.sdk.server.component.ingest;

import com.bradato.sdk.ingest.DocumentMode;

import java.util.EnumSet;
import java.util.Set;

/**
 * Interface that transformers can implement to be called only for documents of certain modes.
 *
 */
public interface HandlesSpecificDocumentModes {

  /**
   * Covers ADD, CREATE, DELETE and PARTIAL only. This shared EnumSet is mutable, so changing it
   * affects every implementer that returns it.
   */
  public static final Set<DocumentMode> ALL_MODES = 
      EnumSet.of(DocumentMode.ADD, DocumentMode.CREATE, DocumentMode.DELETE, DocumentMode.PARTIAL);
  
  /**
   * Get the document modes that this operator should be called for while processing Document objects.
   *
   * @return the Set of DocumentModes this operator should process
   */
  public Set<DocumentMode> getHandledDocumentModes();

}
