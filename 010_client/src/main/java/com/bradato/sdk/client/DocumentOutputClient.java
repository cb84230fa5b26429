package com.bradato.sdk.client;

/**
 * The client to which a multi-output document transformer writes the documents it makes.
 */
public interface DocumentOutputClient {
}
