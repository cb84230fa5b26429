/*
 * Declares the operations of a search profile store: create, read, update and delete for profiles
 * and their query frames, running a query through a named frame, compile and publish steps, and
 * export and import. It extends the externalizable store contract by reporting a fixed store name.
 * Profile import is routed through the generic importStore with fixed options.
 */
package com.bradato.sdk.search;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.ExternalizableStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * API for manipulating search profiles and their query frames.
 *
 * @see SearchProfile
 * @see QueryFrame
 */
public interface SearchProfileApi extends ExternalizableStore {

  /**
   * Name of this store.
   */
  static final String STORE_NAME = "searchprofiles";

  /**
   * Each implementation reports STORE_NAME unless it overrides this default.
   */
  @Override
  default String getStoreName() {
    return STORE_NAME;
  }

  QueryFrame getQueryFrame(String searchProfileName, String queryFrameName) throws BradatoException;

  void createQueryFrame(String searchProfileName, QueryFrame queryFrame) throws BradatoException;

  void updateQueryFrame(String searchProfileName, QueryFrame queryFrame) throws BradatoException;

  void deleteQueryFrame(String searchProfileName, String queryFrameName) throws BradatoException;

  void createSearchProfile(SearchProfile searchProfile) throws BradatoException;

  void updateSearchProfile(SearchProfile searchProfile) throws BradatoException;

  void deleteSearchProfile(String searchProfileName) throws BradatoException;

  SearchProfile getSearchProfile(String searchProfileName) throws BradatoException;

  List<SearchProfile> getSearchProfiles() throws BradatoException;

  /**
   * Builds the names from a full getSearchProfiles call, keeping that list's order. A profile
   * built with the no-argument constructor and never named contributes null.
   */
  default List<String> getSearchProfileNames() throws BradatoException {
    List<String> names = new ArrayList<>();
    for (SearchProfile profile : getSearchProfiles()) {
      names.add(profile.getName());
    }
    return names;
  }

  List<QueryFrame> getQueryFrames(String searchProfileName) throws BradatoException;

  QueryFrameResult process(QueryRequest query, String searchProfileName, String queryFrameName)
      throws BradatoException;

  void compileSearchProfile(String searchProfileName) throws BradatoException;

  void publishSearchProfile(String searchProfileName) throws BradatoException;

  void exportSearchProfile(String searchProfileName, OutputStream out) throws BradatoException;

  default void importSearchProfile(InputStream in) throws BradatoException {
    // Passes null as the second argument together with the DELETE_MISSING_CHILDREN and PUBLISH_NEW
    // options. Their effect is decided by importStore.
    importStore(in, null, ExternalizableStore.ImportOption.DELETE_MISSING_CHILDREN, ExternalizableStore.ImportOption.PUBLISH_NEW);
  }
}
