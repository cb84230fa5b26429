package com.bradato.sdk.test;

import com.bradato.sdk.scanner.DataSourceScanner;
import com.bradato.sdk.scanner.TestScannerRunner;
import com.bradato.sdk.scanner.TestScannerRunnerImpl;

/**
 * Helpers for testing connectors in test mode.
 */
public class SdkTestUtils {

  /**
   * @param connectorName the name the scanner runs under
   * @param scanner the scanner to run
   * @return a runner that runs the scanner against the mock services of test mode
   */
  public static TestScannerRunner createTestScannerRunner(String connectorName, DataSourceScanner scanner) {
    // Each call builds a new runner, so runners never share a scanner run.
    return new TestScannerRunnerImpl(connectorName, scanner);
  }
}
