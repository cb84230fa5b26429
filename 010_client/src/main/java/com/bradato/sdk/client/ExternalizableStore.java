package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A store of configuration (search profiles, transport definitions, ...) that can be written to a
 * stream as a whole and read back. Each change to the store raises its revision.
 */
public interface ExternalizableStore {

  /**
   * How {@link #importStore} treats what it reads.
   */
  enum ImportOption {
    /** Delete the children of an imported entry (e.g. a search profile's query frames) that the stream does not hold. */
    DELETE_MISSING_CHILDREN,
    /** Publish the entries that the import creates. */
    PUBLISH_NEW
  }

  /**
   * @return the name of this store.
   */
  String getStoreName();

  /**
   * @return the revision of the store, raised by every change.
   */
  long getStoreRevision() throws BradatoException;

  /**
   * Writes the whole store.
   *
   * @param out where to write
   * @param ifModifiedSince a revision; when the store has not changed since then nothing is written. Null writes always.
   * @return the revision written
   */
  long exportStore(OutputStream out, Long ifModifiedSince) throws BradatoException;

  /**
   * Reads a store written by {@link #exportStore} into this one.
   *
   * @param in what to read
   * @param ifUnmodifiedSince a revision; the import fails when the store has changed since then. Null imports always.
   * @param options how to treat what is read
   */
  void importStore(InputStream in, Long ifUnmodifiedSince, ImportOption... options) throws BradatoException;
}
