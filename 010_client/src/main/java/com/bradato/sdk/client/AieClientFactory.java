package com.bradato.sdk.client;

import com.bradato.sdk.service.ServiceFactory;

/**
 * The factory of the clients of the platform's services, which the server hands to a plug-in
 * that is {@code AieClientFactoryAware}: e.g. {@code getService(SearchClient.class)}.
 */
public interface AieClientFactory extends ServiceFactory {
}
