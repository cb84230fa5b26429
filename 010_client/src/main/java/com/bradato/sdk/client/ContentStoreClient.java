package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.ContentPointer;

/**
 * A client of the platform's content store: stores content under an id, gives it back and deletes
 * it.
 */
public interface ContentStoreClient {

  /**
   * @param id the content's id
   * @return a pointer to the content, or null if there is none under the id
   * @throws BradatoException if the store cannot be read
   */
  ContentPointer retrieve(String id) throws BradatoException;

  /**
   * Stores the content, replacing any earlier content under the id.
   *
   * @param id the content's id
   * @param input gives the content
   * @return a pointer to the stored content
   * @throws BradatoException if the content cannot be read or stored
   */
  ContentPointer store(String id, InputStreamBuilder input) throws BradatoException;

  /**
   * @param id the id of the content to delete
   * @throws BradatoException if the content cannot be deleted
   */
  void delete(String id) throws BradatoException;

  /**
   * Deletes all content.
   *
   * @throws BradatoException if the content cannot be deleted
   */
  void deleteAll() throws BradatoException;

  /**
   * @return the number of contents stored
   */
  long getTotalRecords();

  /**
   * @param id the content's id
   * @return true if there is content under the id
   */
  boolean contains(String id);
}
