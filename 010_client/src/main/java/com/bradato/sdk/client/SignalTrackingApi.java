package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.audit.CloseableIterable;
import com.bradato.sdk.search.relevancy.Signal;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records the signals (user feedback such as clicks and ratings on the documents of a query
 * response) that relevancy models are trained on, and reads them back.
 */
public interface SignalTrackingApi {

  /**
   * Records one signal. A later signal of the same type, query, document and principal replaces
   * the earlier one.
   *
   * @param signal the signal
   * @throws BradatoException if the signal cannot be recorded
   */
  void addSignal(Signal signal) throws BradatoException;

  /**
   * Records many signals at once, as {@link #addSignal(Signal)} does for each.
   *
   * @param signals the signals
   */
  void importSignals(Iterable<Signal> signals);

  /**
   * @param modelName the relevancy model name that a signal must carry, or null for any
   * @param startTime the earliest query time, inclusive, or null for no bound
   * @param endTime the latest query time, inclusive, or null for no bound
   * @param signalTypes the types to return, or null or empty for all
   * @return the matching signals in their natural order; close it when done
   */
  CloseableIterable<Signal> getSignals(String modelName, Date startTime, Date endTime, Set<String> signalTypes);

  /**
   * @return the distinct types of the recorded signals
   */
  List<String> getSignalTypes();

  /**
   * Removes every signal of a type.
   *
   * @param signalType the type; null removes nothing
   */
  void deleteSignals(String signalType);

  /**
   * @return the distinct relevancy model names that the recorded signals carry
   */
  List<String> getAllRelevancyModelNames();

  /**
   * @param relevancyModelName the name of the model that produced the query responses
   * @param relevancyModelVersion the version of that model
   * @return the number of signals per document ordinal for the model name and version
   */
  Map<Long, Long> getModelHistogram(String relevancyModelName, long relevancyModelVersion);
}
