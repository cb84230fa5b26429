package com.bradato.sdk.server.component.ingest;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.IngestFieldValue;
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
   * @param fieldValue the {@linkplain IngestFieldValue} to process
   * @return <code>true</code> if changes were made.
   * @throws BradatoException processing failed
   */
  public boolean modifyFieldValue(String baseFieldName, IngestFieldValue<?> fieldValue) throws BradatoException;
  
}
