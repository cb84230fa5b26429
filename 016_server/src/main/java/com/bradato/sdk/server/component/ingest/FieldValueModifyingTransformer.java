package com.bradato.sdk.server.component.ingest;

import com.bradato.model.BradatoException;
import com.bradato.model.document.FieldValue;
import com.bradato.sdk.server.component.configuration.HasInputListProperty;

/**
 * Interface for document transformers that modify individual field values.
 *
 */
public interface FieldValueModifyingTransformer extends BaseDocumentTransformer, HasInputListProperty {
  
  /**
   * Method called by the generic document transformer for every field value the operator is configured to
   * look at.
   * @param baseFieldName the name of the field the value belongs to
   * @param fieldValue the {@linkplain FieldValue} to process
   * @return <code>true</code> if changes were made.
   * @throws BradatoException processing failed
   */
  public boolean modifyFieldValue(String baseFieldName, FieldValue<?> fieldValue) throws BradatoException;
  
}
