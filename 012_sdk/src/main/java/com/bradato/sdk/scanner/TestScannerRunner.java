package com.bradato.sdk.scanner;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.esb.PlatformMessage;

import java.util.List;

/**
 * This is a tool for testing a DataSourceScanner implementation.  It allows execution and inspection
 * of results from the data source scanner independently of any ingest subsystem.
 *
 */
public interface TestScannerRunner {

  /**
   * Execute the scanner.
   */
  void start() throws BradatoException;

  /**
   * Get messages sent by the scanner.
   */
  List<PlatformMessage> getSentMessages() throws BradatoException;

  /**
   * Stop a running scanner.
   */
  void stop();

  /**
   * Set the max docs
   */
  void setMaxDocs(long maxDocs);

}
