package com.bradato.sdk.ingest;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A document to ingest: its id, what ingesting it does ({@link DocumentMode}, ADD unless set), an
 * id that correlates the audit entries of its processing, and its fields in the order they were
 * first given.
 */
public class IngestDocument implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String id;
  /**
   * Every new document draws a random id of its own. Two documents with the same id still have
   * different correlation ids.
   */
  private final UUID correlationId = UUID.randomUUID();
  private DocumentMode mode = DocumentMode.ADD;
  /**
   * Fields stay in first-insertion order. Adding a value to an existing field does not move that
   * field.
   */
  private final Map<String, IngestField> fields = new LinkedHashMap<String, IngestField>();

  public IngestDocument(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public UUID getCorrelationId() {
    return correlationId;
  }

  public DocumentMode getMode() {
    return mode;
  }

  public void setMode(DocumentMode mode) {
    this.mode = mode;
  }

  /**
   * Adds a value to the named field, creating the field when the document has none of the name.
   * @param value an {@link IngestFieldValue}, or the value for a new one
   */
  public void addValue(String fieldName, Object value) {
    IngestField field = fields.get(fieldName);
    if (field == null) {
      field = new IngestField(fieldName);
      fields.put(fieldName, field);
    }
    // A value that is already an IngestFieldValue is added as is, with its locale and tokens,
    // rather than wrapped inside another.
    field.addValue(value instanceof IngestFieldValue ? (IngestFieldValue<?>) value : new IngestFieldValue<Object>(value));
  }

  /**
   * @return the first value of the named field, or null when there is none
   */
  public IngestFieldValue<?> getFirstValue(String fieldName) {
    IngestField field = fields.get(fieldName);
    return field == null ? null : field.getFirstValue();
  }
}
