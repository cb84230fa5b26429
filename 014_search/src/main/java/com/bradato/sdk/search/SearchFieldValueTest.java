/*
 * Checks that a field value keeps its relevancy feature vector through cloning, Java serialization
 * and a JSON round trip, by comparing the value with each copy.
 */
package com.bradato.sdk.search;

import com.bradato.sdk.search.relevancy.RelevancyFeatureVector;
import com.bradato.util.serialization.json.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Assert;
import org.junit.Test;

public class SearchFieldValueTest {

  @Test
  public void featureVectorTravelsWithTheValue() throws Exception {
    SearchFieldValue value = new SearchFieldValue("laptop");
    value.setFeatures(RelevancyFeatureVector.valueOf("a=1,b=0.5"));

    SearchFieldValue clone = value.clone();
    Assert.assertEquals(value, clone);
    // Adding a feature to the clone's vector must make the two values differ while the original
    // keeps its two features a and b, so the clone has its own vector rather than sharing it.
    clone.getFeatures().addFeature("c", 2f);
    Assert.assertNotEquals(value, clone);
    Assert.assertEquals(2, value.getFeatures().size());

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(value);
    }
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
      Assert.assertEquals(value, in.readObject());
    }

    // The JSON copy must also restore the features for it to equal the original value.
    ObjectMapper mapper = JsonSerializer.createObjectMapper();
    Assert.assertEquals(value, mapper.readValue(mapper.writeValueAsString(value), SearchFieldValue.class));
  }
}
