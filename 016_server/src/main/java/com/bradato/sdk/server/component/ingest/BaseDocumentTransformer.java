package com.bradato.sdk.server.component.ingest;

import com.bradato.sdk.server.component.Stage;

/**
 * A stage of an ingest workflow that transforms the documents passing through it.
 */
public interface BaseDocumentTransformer extends Stage {
}
