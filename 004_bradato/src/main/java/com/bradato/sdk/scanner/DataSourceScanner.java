package com.bradato.sdk.scanner;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.connector.DocumentPublisher;

/**
 * Interface for scanners that can be used with crawlers to provide documents to be included
 * in the index tree.
 *
 */
public interface DataSourceScanner {

  /**
   * Starts the scanner under the given tag and hands the documents it produces to incomingQueue.
   * Failures are reported as BradatoException.
   */
  void start(String tag, DocumentPublisher incomingQueue) throws BradatoException;

  /**
   * Implement this to do any special validation required to make sure that the component is configured
   * properly. Note that it should not attempt any kind of network connection, just verify that any settings
   * like ports, file paths, etc. are valid.
   *
   * @throws BradatoException 	If the component or any of its sub-components cannot validate their configuration settings.
   */
  default void validateConfiguration() throws BradatoException
  {
  }
}
