/*
 * Implements TestApi by always returning the fixed TEST_STRING constant.
 */
package com.bradato.sdk.service;

public class TestApiImpl implements TestApi {
    public static final String TEST_STRING = "Hello World";
    @Override
    public String testMethod() {
        return TEST_STRING;
    }
    
}
