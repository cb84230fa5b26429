package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.esb.ConnectorExecutionRecord;

import java.util.List;
import java.util.UUID;

/**
 * Keeps the runs of each connector, by the connector's name: the run that is queued or running
 * now, and the history of the runs that have finished.
 */
public interface ConnectorHistoryApi {

  /**
   * Queues a run of the connector.
   *
   * @param connectorName the connector's name
   * @param clientId the client id of the run
   * @param workflow the workflow the run feeds
   * @param extraRunInfo further information on the run, may be null
   * @param external true if the connector runs outside the platform
   * @throws BradatoException if the connector is already queued or running, or a past run used
   *           the same client id
   */
  void connectorQueued(String connectorName, UUID clientId, String workflow, List<String> extraRunInfo,
      boolean external) throws BradatoException;

  /**
   * Marks the queued run as running.
   *
   * @param connectorName the connector's name
   * @param timestamp the run's timestamp, given by the connector
   * @throws BradatoException if the connector was not queued
   */
  void connectorStarted(String connectorName, long timestamp) throws BradatoException;

  /**
   * @param connectorName the connector's name
   * @throws BradatoException if the connector is not running
   */
  void connectorPaused(String connectorName) throws BradatoException;

  /**
   * @param connectorName the connector's name
   * @throws BradatoException if the connector is not running
   */
  void connectorResumed(String connectorName) throws BradatoException;

  /**
   * @param connectorName the connector's name
   * @throws BradatoException if the connector is not running
   */
  void connectorCompleting(String connectorName) throws BradatoException;

  /**
   * Ends the run and moves it into the connector's history.
   *
   * @param connectorName the connector's name
   * @param finalDocCount the number of documents the run sent
   * @throws BradatoException if the connector is not running
   */
  void connectorCompleted(String connectorName, long finalDocCount) throws BradatoException;

  /**
   * @param connectorName the connector's name
   * @param docCount the number of documents sent so far
   * @throws BradatoException if the connector is not running
   */
  void updateSentCount(String connectorName, long docCount) throws BradatoException;

  /**
   * @param connectorName the connector's name
   * @param extraRunInfo further information on the run
   * @throws BradatoException if the connector is not running
   */
  void updateExtraRunInfo(String connectorName, List<String> extraRunInfo) throws BradatoException;

  /**
   * Drops the finished runs of the connector.
   *
   * @param connectorName the connector's name
   * @throws BradatoException if the history cannot be cleared
   */
  void clearHistory(String connectorName) throws BradatoException;

  /**
   * Adds a reset record to the connector's history, so its next run starts afresh.
   *
   * @param connectorName the connector's name
   * @throws BradatoException if the connector is queued or running
   */
  void connectorReset(String connectorName) throws BradatoException;

  /**
   * @param connectorName the connector's name
   * @return the latest record of the connector's history, or null if it has none
   */
  ConnectorExecutionRecord getLatestHistory(String connectorName);

  /**
   * @param connectorName the connector's name
   * @return the connector's history, oldest first
   */
  Iterable<ConnectorExecutionRecord> getHistory(String connectorName);

  /**
   * @param connectorName the connector's name
   * @return the record of the queued or running run, or null if there is none
   */
  ConnectorExecutionRecord getCurrentExecutionRecord(String connectorName);

  /**
   * Forgets all connectors' runs.
   */
  void reset();
}
