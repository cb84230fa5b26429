package com.bradato.sdk.ingest;

/**
 * What ingesting a document does to the index.
 */
public enum DocumentMode {
  /** Adds the document, replacing one with the same id. */
  ADD,
  /** Adds the document only when none has its id. */
  CREATE,
  /** Deletes the document with the id. */
  DELETE,
  /** Changes the given fields of the document with the id. */
  PARTIAL
}
