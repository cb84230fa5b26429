/*
 * Keeps transport definitions in memory in one list, with at most one entry per class name when
 * added through this class; add, remove and get each find their entry by a linear scan of class
 * names. The export, import and revision methods do nothing and return zero where a value is
 * needed.
 */
package com.bradato.sdk.service;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.ExternalizableStore;
import com.bradato.sdk.client.SharedClient;
import com.bradato.sdk.transport.TransportDefinition;
import com.bradato.sdk.transport.TransportDefinitionStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SharedClient
public class MockTransportDefinitionStore implements TransportDefinitionStore {

  public long getStoreRevision() throws BradatoException {
    return 0;
  }

  public long exportStore(OutputStream output, Long ifModifiedSince) throws BradatoException {
    return 0;
  }

  public void importStore(InputStream input, Long ifUnmodifiedSince, ExternalizableStore.ImportOption... options) throws BradatoException {
  }

  private ArrayList<TransportDefinition> definitions = new ArrayList<TransportDefinition>();

  /**
   * Returns the index of the first definition whose class name equals the given one, or -1 when
   * none matches.
   */
  private int lookup(String className) {
    for(int i=0; i < definitions.size(); i++) {
      if(definitions.get(i).getClassName().equals(className)) return i;
    }
    return -1;
  }

  public List<TransportDefinition> getTransportDefinitions() {
    // Returns the live list itself, so callers' changes alter the store.
    return definitions;
  }

  /**
   * A matching class name is replaced at its existing position; otherwise the definition is
   * appended.
   */
  public void addTransportDefinition(TransportDefinition tdef) {
    int idx = lookup(tdef.getClassName());
    if( idx < 0) {
      definitions.add(tdef);
    } else {
      definitions.set(idx, tdef);
    }
  }

  public void removeTransportDefinition(String className) {
    int idx = lookup(className);
    if( idx >= 0) {
      definitions.remove(idx);
    }
  }

  /**
   * Returns null when no definition has that class name.
   */
  public TransportDefinition getTransportDefinition(String className) {
    int idx = lookup(className);
    if( idx >= 0) {
      return definitions.get(idx);
    }
    return null;
  }

}
