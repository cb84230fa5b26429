package com.bradato.sdk.test;

import com.bradato.sdk.service.MockServiceFactory;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * JUnit TestRule for tests of SDK classes: each test starts with new mock services, so no test
 * sees what an earlier one left in them.
 */
public class SdkRule implements TestRule {

    @Override
    public Statement apply(Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // The reset runs before the test, not after, so a test starts clean even after a
                // test that did not use the rule.
                MockServiceFactory.reset();
                // Any failure of the test passes through unchanged.
                base.evaluate();
            }
        };
    }
}
