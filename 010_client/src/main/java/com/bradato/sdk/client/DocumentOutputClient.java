package com.bradato.sdk.client;

import com.bradato.sdk.connector.DocumentPublisher;

/**
 * The client to which a multi-output document transformer writes the documents it makes, each
 * through {@link #feed}.
 */
public interface DocumentOutputClient extends DocumentPublisher {
}
