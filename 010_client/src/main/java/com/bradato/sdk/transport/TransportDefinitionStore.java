package com.bradato.sdk.transport;

import com.bradato.sdk.client.ExternalizableStore;

import java.util.List;

/**
 * Keeps the platform's transport definitions, one per transport class.
 */
public interface TransportDefinitionStore extends ExternalizableStore {

  /**
   * Name of this store.
   */
  String STORE_NAME = "transports";

  /**
   * Every implementation is known by this fixed name unless it overrides it.
   */
  @Override
  default String getStoreName() {
    return STORE_NAME;
  }

  /**
   * Holds at most one definition per transport class name.
   */
  List<TransportDefinition> getTransportDefinitions();

  /**
   * Adds the definition, replacing the one of the same class name.
   */
  void addTransportDefinition(TransportDefinition tdef);

  void removeTransportDefinition(String className);

  /**
   * @return the definition of the transport class, or null if there is none
   */
  TransportDefinition getTransportDefinition(String className);
}
