/*
 * One-method service interface that the mock factory test looks up.
 */
package com.bradato.sdk.service;

public interface TestApi {
    String testMethod();
}
