package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;

/**
 * Commits what was fed so far: sends it on for ingestion.
 */
public interface IndexCommitter {

  /**
   * @throws BradatoException if what was fed cannot be sent
   */
  void commit() throws BradatoException;
}
