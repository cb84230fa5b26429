package com.bradato.sdk.scanner;

import com.bradato.sdk.client.IndexCommitter;

/**
 * Interface for scanners that need access to an IndexCommitter.
 *
 */
public interface IndexCommitterAware {
    /**
     * Called to give the scanner the IndexCommitter it needs.
     */
    public void setIndexCommitter(IndexCommitter committer);
}
