package com.bradato.sdk.scanner.http;

/**
 * Interface for configuring no authentication to internal and external resources.
 *
 */
public interface NoAuthentication {
}
