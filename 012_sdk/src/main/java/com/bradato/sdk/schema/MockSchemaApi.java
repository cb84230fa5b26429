package com.bradato.sdk.schema;

import com.bradato.sdk.client.SharedClient;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A mock implementation of {@link SchemaApi}. By default the api will have
 * a default schema that is empty.
 * 
 */
@SharedClient
public class MockSchemaApi implements SchemaApi, Closeable {
  
  /**
   * Keyed by schema name, so adding a schema with an existing name replaces the earlier one.
   */
  private Map<String, Schema> schemas = new HashMap<>();
  
  /**
   * Creates a new {@link MockSchemaApi} with a {@link #createDefaultSchema() default schema}.
   */
  public MockSchemaApi() {
    this(createDefaultSchema());
  }

  /**
   * Creates a new {@link MockSchemaApi} with the given schemas.
   * 
   * @param schemas to add
   */
  public MockSchemaApi(Schema... schemas) {
    // A null varargs array yields an empty api, with no default schema.
    if (schemas != null) {
      for (Schema s : schemas) {
        addSchema(s);
      }
    }
  }

  public List<String> getSchemaNames() {
    // Names are sorted and copied, so the result is ordered alphabetically and independent of the
    // map.
    String[] names = schemas.keySet().toArray(new String[schemas.size()]);
    Arrays.sort(names);
    return new ArrayList<String>(Arrays.asList(names));
  }

  public Schema getSchema(String schemaName) {
    // A null name falls back to the schema named "default", which exists only if one was added.
    return schemaName != null ? schemas.get(schemaName) : schemas.get("default");
  }

  @Override
  public void addSchema(Schema schema) {
    // Null schemas are ignored rather than stored.
    if (schema != null) {
      schemas.put(schema.getName(), schema);
    }
  }

  public void removeSchema(String schemaName) {
    schemas.remove(schemaName);
  }

  @Override
  public void close() {
    schemas.clear();
  }
  
  /**
   * A utility method that creates a new default schema.
   * 
   * @return An empty default schema.
   */
  public static Schema createDefaultSchema() {
    return new Schema("default");
  }

}
