package com.bradato.sdk.autocomplete;

import com.bradato.sdk.BradatoException;

import java.net.URI;

/**
 * An {@link AutoCompleteProvider} that reads its suggestions from shared resources and is told
 * when one of them changes.
 */
public interface SharedResourceAutoCompleteProvider extends AutoCompleteProvider {

  /**
   * @param uri the URI of the changed resource
   * @throws BradatoException if the resource cannot be reloaded
   */
  void resourceModified(URI uri) throws BradatoException;
}
