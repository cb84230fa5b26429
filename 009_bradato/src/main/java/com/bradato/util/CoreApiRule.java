package com.bradato.util;

import com.bradato.service.CuratorHelper;

import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Sets up a rule for core API tests. The TemporaryFolder object of this class ensures that a test runs in its own
 * folder.
 */
public class CoreApiRule implements TestRule {
  /**
   * Create a temporary folder for a test to work in, and delete at shutdown
   */
  public TemporaryFolder tmp = new TemporaryFolder();

  @Override
  public Statement apply(Statement base, Description description) {
    // The temporary folder wraps the test, so the folder exists during the test and goes away
    // after it.
    return tmp.apply(new Statement() {
      public void evaluate() throws Throwable{
        try {
          base.evaluate();
        } finally {
          // Shut down the Curator helper after the test
          CuratorHelper.shutdown(); 
        }
      }
    }, description);
  }
}
