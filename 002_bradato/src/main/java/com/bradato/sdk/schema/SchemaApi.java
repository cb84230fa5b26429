package com.bradato.sdk.schema;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.server.util.SchemaUtil;

import java.util.List;

/**
 * A set of methods specific to a stable schema API.
 * 
 *
 */
public interface SchemaApi extends SchemaUtil {


  /**
   * Get the list of the names of the schemas available for the current server.
   * @return the names of the available schemas
   * @throws BradatoException if the schema names cannot be retrieved
   */
  public List<String> getSchemaNames() throws BradatoException;


  @Override
  public Schema getSchema(String schemaName);



  /**
   * Read-only by default. Implementations that accept new schemas must override this.
   */
  public default void addSchema(Schema schema) throws BradatoException
  {
    throw new UnsupportedOperationException();
  }



  /**
   * Likewise unsupported unless an implementation overrides it.
   */
  public default void removeSchema(String schemaName) throws BradatoException
  {
    throw new UnsupportedOperationException();
  }
}
