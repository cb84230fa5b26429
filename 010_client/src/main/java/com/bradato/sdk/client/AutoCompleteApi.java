package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.autocomplete.AutoCompleteSuggestion;
import com.bradato.sdk.search.QueryRequest;

import java.util.List;

/**
 * Suggests completions of a partly typed query through the auto-complete providers of the
 * platform's query apps.
 */
public interface AutoCompleteApi {

  /**
   * @param queryApp the name of the query app whose provider suggests
   * @param req the request whose query is the text typed so far
   * @return the suggestions, empty if there are none
   * @throws BradatoException if the provider fails
   */
  List<AutoCompleteSuggestion> getSuggestions(String queryApp, QueryRequest req) throws BradatoException;

  /**
   * Tells the providers that read shared resources that one of them has changed.
   *
   * @param uri the URI of the changed resource
   * @throws BradatoException if a provider cannot reload it
   */
  void resourceModified(String uri) throws BradatoException;

  /**
   * @return the names of the known providers
   * @throws BradatoException if the names cannot be read
   */
  List<String> getProviderNames() throws BradatoException;
}
