package com.bradato.sdk.server.util;

import com.bradato.sdk.schema.Schema;

/**
 * Gives the schemas of the platform by name.
 */
public interface SchemaUtil {
    /**
     * @return the schema, or null if there is none of that name
     */
    Schema getSchema(String schemaName);
}
