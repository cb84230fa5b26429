/*
 * Checks the test-mode SchemaApi. It starts with only "default" and lists added schemas after it.
 * getSchema returns the very instance that was added, and a null name gives the default schema. A
 * removed schema is gone from both getSchema and the name list. SdkRule resets the mock services
 * first, so earlier tests cannot change the starting list.
 */
package com.bradato.sdk.schema;

import com.bradato.sdk.service.ServiceFactoryFactory;
import com.bradato.sdk.test.SdkRule;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

public class MockSchemaApiTest {

  @Rule
  public SdkRule sdk = new SdkRule();

  @Test
  public void schemas() throws Exception {
    SchemaApi api = ServiceFactoryFactory.get().getService(SchemaApi.class);
    Assert.assertEquals(Arrays.asList("default"), api.getSchemaNames());

    Schema products = new Schema("products");
    products.addField("title");
    api.addSchema(products);
    Assert.assertEquals(Arrays.asList("default", "products"), api.getSchemaNames());
    Assert.assertSame(products, api.getSchema("products"));
    Assert.assertEquals("default", api.getSchema(null).getName());

    api.removeSchema("products");
    Assert.assertNull(api.getSchema("products"));
    Assert.assertEquals(Arrays.asList("default"), api.getSchemaNames());
  }
}
