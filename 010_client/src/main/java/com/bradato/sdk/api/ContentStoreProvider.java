package com.bradato.sdk.api;

import com.bradato.sdk.BradatoException;

import java.io.InputStream;
import java.util.List;

/**
 * The store that keeps content for the platform, by namespace and id.
 */
public interface ContentStoreProvider {

  /**
   * True if content is stored under the namespace and id.
   */
  boolean contains(String namespace, String id) throws BradatoException;

  /**
   * Stores the stream's content, replacing any earlier content under the namespace and id.
   */
  void add(String namespace, String id, InputStream in) throws BradatoException;

  void delete(String namespace, String id) throws BradatoException;

  /**
   * Deletes every content of the namespace; other namespaces keep theirs.
   */
  void deleteAll(String namespace) throws BradatoException;

  /**
   * Counts the contents stored under the namespace.
   */
  long getTotalRecords(String namespace) throws BradatoException;

  /**
   * @return a stream of the content, or null if there is none
   */
  InputStream get(String namespace, String id) throws BradatoException;

  /**
   * @return the content's size in bytes, or -1 if there is none
   */
  long getSize(String namespace, String id) throws BradatoException;

  /**
   * @return when the content was last stored, in ms since the epoch, or -1 if there is none
   */
  long getLastModified(String namespace, String id) throws BradatoException;

  /**
   * @return the URI by which the content is known outside the store
   */
  String externalize(String storeName, String id) throws BradatoException;

  /**
   * Lists the namespaces the store holds content under.
   */
  List<String> getNamespaces() throws BradatoException;

  /**
   * @return the bytes of disk the store uses, or -1 if unknown
   */
  long getDiskUtilization() throws BradatoException;
}
