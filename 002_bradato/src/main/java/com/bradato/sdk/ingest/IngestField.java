package com.bradato.sdk.ingest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named field of a document, with its values in order.
 */
public class IngestField implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String name;
  /**
   * Values keep the order they were added in. Duplicates and null values are kept.
   */
  private final List<IngestFieldValue<?>> values = new ArrayList<IngestFieldValue<?>>();

  public IngestField(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void addValue(IngestFieldValue<?> value) {
    // Nothing is checked here. A null is stored and can later come back from getFirstValue.
    values.add(value);
  }

  /**
   * @return the first value, or null when the field has none
   */
  public IngestFieldValue<?> getFirstValue() {
    return values.isEmpty() ? null : values.get(0);
  }
}
