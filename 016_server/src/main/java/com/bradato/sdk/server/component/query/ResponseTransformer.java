package com.bradato.sdk.server.component.query;

import com.bradato.model.BradatoException;
import com.bradato.model.document.ResponseDocumentList;
import com.bradato.model.request.QueryResponseInfo;
import com.bradato.sdk.server.component.Stage;

/**
 * 
 * A stage that can be used to modify the response elements.
 *
 */
public interface ResponseTransformer extends Stage {

  /**
   * Process the response header information.
   * @param response The response object
   * @throws BradatoException if an exception occurs.
   */
  public void processResponseInfo(QueryResponseInfo response) throws BradatoException;

  /**
   * Process the result documents of the response.
   * @param response The response object
   * @param documentList The result documents
   * @throws BradatoException if an exception occurs.
   */
  public void processResponseDocuments(QueryResponseInfo response, ResponseDocumentList documentList) throws BradatoException;

}
