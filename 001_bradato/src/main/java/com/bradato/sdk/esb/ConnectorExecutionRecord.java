package com.bradato.sdk.esb;

import java.util.List;
import java.util.UUID;

/**
 * The record of one run of a connector.
 */
public interface ConnectorExecutionRecord {

  /** @return the connector's name */
  String getName();

  /** @return the client id the run fed under, or null */
  UUID getClientId();

  /** @return the workflow the run fed */
  String getWorkflow();

  /** @return further information on the run, or null */
  List<String> getExtraRunInfo();

  /** @return true if the connector runs outside the platform */
  boolean isExternal();

  /** @return where the run stands */
  ConnectorExecutionStatus getStatus();

  /** @return when the run started, in ms since the epoch */
  long getStartTime();

  /** @return when the run finished, in ms since the epoch */
  long getFinishTime();

  /** @return the run's timestamp, as given by the connector when it started */
  long getTimestamp();

  /** @return the number of documents the run sent */
  long getDocumentsSent();
}
