package com.bradato.sdk.client;

/**
 * The factory of the clients of the platform's services, which the server hands to a plug-in
 * that is {@code AieClientFactoryAware}.
 */
public interface AieClientFactory {
}
