package com.bradato.sdk.client.exposedapi;

/**
 * Marks a service interface that the platform exposes to its clients, such as
 * {@link com.bradato.sdk.client.RelevancyModelApi}.
 */
public interface ExposedApi {
}
