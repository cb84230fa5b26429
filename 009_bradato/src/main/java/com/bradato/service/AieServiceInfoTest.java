/*
 * Checks that AieServiceInfo survives a Jackson round trip with default typing enabled and stays
 * equal to the original. The first pass serializes a fully populated instance; the second sets the
 * recreation predicates to an empty list and repeats. FooClientFactory and FooPredicate are no-op
 * types that supply class references to serialize.
 */
package com.bradato.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import junit.framework.Assert;

import org.junit.Test;

public class AieServiceInfoTest {

  @Test
  public void checkJsonSerialization() throws IOException {
    
    HashMap<String, String> factoryParams = new HashMap<>();
    factoryParams.put("foo", "bar");
    
    AieServiceInfo info = new AieServiceInfo();
    info.setCustomFactory(FooClientFactory.class);
    info.setDescription("my description");
    info.setFactoryParams(factoryParams);
    info.setLocalClass(AieServiceInfoTest.class);
    info.setNodeName("node");
    info.setJvmId(UUID.randomUUID());
    info.addRecreationPredicate(FooPredicate.class);
    info.addRequiredParams(String.class);
    
    ObjectMapper om = new ObjectMapper();
    // Adds type information for Object-typed and abstract or interface-typed properties so they
    // read back as their original concrete types.
    om.enableDefaultTyping(ObjectMapper.DefaultTyping.OBJECT_AND_NON_CONCRETE);
    String json = om.writer().writeValueAsString(info);
    System.err.println(json);
    AieServiceInfo o1 = om.readerFor(AieServiceInfo.class).readValue(json);
    Assert.assertEquals(info, o1);
    
    // An empty list checks that an empty collection also reads back equal.
    List<Class<? extends Predicate<Throwable>>> predicates = Collections.emptyList();
    info.setRecreationPredicates(predicates);
    json = om.writer().writeValueAsString(info);
    System.err.println(json);
    o1 = om.readerFor(AieServiceInfo.class).readValue(json);
    Assert.assertEquals(info, o1);
  }
  
  /**
   * Every method is a no-op; the class only serves as the custom factory reference.
   */
  public static class FooClientFactory implements RemoteClientApiFactory<String> {

    @Override
    public String getApi(Class<String> clazz) {
      return null;
    }

    public void setFactoryParameters(Map<String, String> params) {
      
    }

    public void setLocal(boolean local) {
      
    }

    public void setAddress(String address) {
      
    }

    public void setPort(Integer port) {
      
    }

    public void setSslPort(Integer port) {
      
    }

    public void setDescription(String description) {
      
    }
    
  }
  
  public static class FooPredicate implements Predicate<Throwable> {

    @Override
    public boolean test(Throwable input) {
      // Always false; only the class itself is serialized.
      return false;
    }
    
  }
  
}
