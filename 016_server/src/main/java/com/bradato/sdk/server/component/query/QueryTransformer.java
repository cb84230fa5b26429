package com.bradato.sdk.server.component.query;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.search.QueryFeedback;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.server.component.Stage;

import java.util.List;

/**
 * Changes go into the passed request itself; the returned list only carries feedback, not a new
 * request.
 */
public interface QueryTransformer extends Stage {

  /**
   * Update the passed in query request.
   * 
   * @param request - {@link QueryRequest} to process
   * @return {@link QueryFeedback} list
   * @throws BradatoException - on error
   */
  public List<QueryFeedback> processQuery(QueryRequest request) throws BradatoException;

}
