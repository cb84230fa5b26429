package com.bradato.util.serialization;

import com.bradato.sdk.esb.ProcessingResult;
import com.bradato.util.XMLSerializer;

import java.util.UUID;

import junit.framework.Assert;

import org.junit.Test;

/**
 * Checks that a ProcessingResult holding only a random id and a component name round-trips through
 * XMLSerializer to an equal object.
 */
public class ProcessingResultConverterTest {
  
  @Test
  public void convertEmpty() throws ClassNotFoundException {
    ProcessingResult pr = new ProcessingResult(UUID.randomUUID(), "component");
    String xml = XMLSerializer.getInstance().serialize(pr);
    System.err.println(xml);
    ProcessingResult pr2 = (ProcessingResult) XMLSerializer.getInstance().deserialize(xml);
    Assert.assertEquals(pr, pr2);
  }

}
