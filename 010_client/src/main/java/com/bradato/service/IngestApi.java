package com.bradato.service;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.esb.PlatformMessage;

/**
 * Takes the messages (documents, document lists, commands) that clients feed into the platform.
 */
public interface IngestApi {

  /**
   * @param msg the message to feed
   * @throws BradatoException if the message cannot be taken
   */
  void feed(PlatformMessage msg) throws BradatoException;
}
