package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A store whose whole content can be exported to a stream and imported from one, with a revision
 * that tells whether it changed.
 */
public interface ExternalizableStore {

  /**
   * Options of an import.
   */
  enum ImportOption {
    /** Delete what the store holds and the import does not. */
    DELETE_MISSING_CHILDREN,
    /** Publish what the import adds. */
    PUBLISH_NEW
  }

  /**
   * @return the store's name
   */
  String getStoreName();

  /**
   * @return the store's revision, which changes with every change of its content
   * @throws BradatoException if the revision cannot be read
   */
  long getStoreRevision() throws BradatoException;

  /**
   * Writes the store's content to the stream.
   *
   * @param output the stream
   * @param ifModifiedSince export only if the store changed after this revision; null for always
   * @return the revision exported
   * @throws BradatoException if the export fails
   */
  long exportStore(OutputStream output, Long ifModifiedSince) throws BradatoException;

  /**
   * Reads the store's content from the stream.
   *
   * @param input the stream
   * @param ifUnmodifiedSince import only if the store did not change after this revision; null
   *          for always
   * @param options the import's options
   * @throws BradatoException if the import fails
   */
  void importStore(InputStream input, Long ifUnmodifiedSince, ImportOption... options) throws BradatoException;
}
