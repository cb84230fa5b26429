package com.bradato.sdk.server.component.configuration;

/**
 * A component configured with the list of input fields it works on.
 */
public interface HasInputListProperty {
}
