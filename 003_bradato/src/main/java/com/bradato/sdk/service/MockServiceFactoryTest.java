/*
 * Checks that the global service factory is a MockServiceFactory and that asking it for TestApi
 * returns an object whose testMethod yields TestApiImpl.TEST_STRING.
 */
package com.bradato.sdk.service;

import org.junit.Assert;
import org.junit.Test;

public class MockServiceFactoryTest {

    @Test
    public void test() throws Exception {
        ServiceFactory factory = ServiceFactoryFactory.get();
        
        // make sure we have a MockServiceFactory
        Assert.assertTrue(factory instanceof MockServiceFactory);
        
        TestApi testApi = factory.getService(TestApi.class);
        Assert.assertNotNull(testApi);
        
        Assert.assertEquals(TestApiImpl.TEST_STRING, testApi.testMethod());
        
    }
}
