package com.bradato.sdk.server.component.configuration;

/**
 * A component configured with a mapping of input fields to the fields it writes.
 */
public interface HasFieldMappingProperty {
}
