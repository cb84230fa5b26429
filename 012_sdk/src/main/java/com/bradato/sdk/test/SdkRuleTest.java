/*
 * Checks that SdkRule resets the mock services before the wrapped statement runs, so the TestApi
 * fetched inside the statement is a different instance from the one fetched before the rule was
 * applied.
 */
package com.bradato.sdk.test;

import com.bradato.sdk.service.ServiceFactoryFactory;
import com.bradato.sdk.service.TestApi;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

public class SdkRuleTest {

    @Test
    public void eachTestGetsNewMockServices() throws Throwable {
        TestApi before = ServiceFactoryFactory.get().getService(TestApi.class);
        // A one-element array lets the anonymous Statement hand its result out, since a captured
        // local must be effectively final.
        TestApi[] during = new TestApi[1];
        new SdkRule().apply(new Statement() {
            @Override
            public void evaluate() throws Throwable {
                during[0] = ServiceFactoryFactory.get().getService(TestApi.class);
            }
        }, Description.EMPTY).evaluate();
        // Checking non-null first keeps assertNotSame from passing merely because evaluate never
        // ran.
        Assert.assertNotNull(during[0]);
        Assert.assertNotSame(before, during[0]);
    }
}
