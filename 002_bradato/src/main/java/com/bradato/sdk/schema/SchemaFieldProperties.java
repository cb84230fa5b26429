package com.bradato.sdk.schema;

/**
 * What a schema and its fields have in common: both carry named properties that configure how
 * fields are indexed and searched.
 */
public interface SchemaFieldProperties {
}
