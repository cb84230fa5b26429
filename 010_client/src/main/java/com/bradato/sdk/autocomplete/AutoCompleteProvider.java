package com.bradato.sdk.autocomplete;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.search.QueryRequest;

import java.util.List;

/**
 * Gives the auto-complete suggestions of one query app.
 */
public interface AutoCompleteProvider {

  /**
   * @param req the request whose query is the text typed so far
   * @return the suggestions, empty if there are none
   * @throws BradatoException if the suggestions cannot be made
   */
  List<AutoCompleteSuggestion> getSuggestions(QueryRequest req) throws BradatoException;
}
