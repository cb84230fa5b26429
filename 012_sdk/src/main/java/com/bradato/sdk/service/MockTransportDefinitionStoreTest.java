/*
 * Checks the test-mode TransportDefinitionStore, which keys definitions by transport class name.
 * Adding two definitions for TdefTestTransport leaves one definition, which holds the later
 * transport. Removing by class name then leaves getTransportDefinition returning null and the list
 * empty.
 */
package com.bradato.sdk.service;

import com.bradato.sdk.transport.TdefTestTransport;
import com.bradato.sdk.transport.TransportDefinition;
import com.bradato.sdk.transport.TransportDefinitionStore;
import com.bradato.sdk.test.SdkRule;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

public class MockTransportDefinitionStoreTest {

  @Rule
  public SdkRule sdk = new SdkRule();

  @Test
  public void definitions() throws Exception {
    TransportDefinitionStore store = ServiceFactoryFactory.get().getService(TransportDefinitionStore.class);
    TdefTestTransport first = new TdefTestTransport();
    first.setProp1("first");
    store.addTransportDefinition(new TransportDefinition(first));

    // a definition of the same transport class replaces the earlier one
    TdefTestTransport second = new TdefTestTransport();
    second.setProp1("second");
    store.addTransportDefinition(new TransportDefinition(second));
    Assert.assertEquals(1, store.getTransportDefinitions().size());
    String className = TdefTestTransport.class.getName();
    // assertSame shows that the stored definition hands back the very transport object added
    // second, not an equal one.
    Assert.assertSame(second, store.getTransportDefinition(className).getTransport());

    store.removeTransportDefinition(className);
    Assert.assertNull(store.getTransportDefinition(className));
    Assert.assertTrue(store.getTransportDefinitions().isEmpty());
  }
}
