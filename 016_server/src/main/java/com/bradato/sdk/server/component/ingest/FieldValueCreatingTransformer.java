package com.bradato.sdk.server.component.ingest;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.server.component.configuration.HasFieldMappingProperty;

/**
 * Interface for document transformers that create mapped values from individual field values.
 *
 */
public interface FieldValueCreatingTransformer<T> extends BaseDocumentTransformer, HasFieldMappingProperty {
  
  /**
   * Method called by the generic document transformer for every field value the operator is configured to
   * look at.
   * @param baseFieldName the name of the field the value belongs to
   * @param fieldValue the {@linkplain IngestFieldValue} to process
   * @return The value to add to the mapped field.
   * @throws BradatoException processing failed
   */
  public T createMappedValue(String baseFieldName, IngestFieldValue<?> fieldValue) throws BradatoException;
  
}
