/*
 * Holds one connector run's values in package-private fields that code of the same package fills
 * in. Each getter hands back the stored value as it is, with no copy or check.
 */
package com.bradato.platform.store;

import com.bradato.sdk.esb.ConnectorExecutionRecord;
import com.bradato.sdk.esb.ConnectorExecutionStatus;

import java.util.List;
import java.util.UUID;

/**
 * A connector run's record whose fields the connector history of this package sets directly.
 */
public class DefaultConnectorExecutionRecord implements ConnectorExecutionRecord {
  String name;
  UUID clientId;
  String workflow;
  /**
   * The list is kept as the reference given, so getExtraRunInfo returns that same list and any
   * change made through it shows in the record.
   */
  List<String> extraRunInfo;
  boolean external;
  ConnectorExecutionStatus status;
  long startTime;
  long finishTime;
  /**
   * This is separate from startTime: it is the run's own timestamp, which reads 42 in the shown
   * test after connectorStarted("web", 42).
   */
  long timestamp;
  long documentsSent;

  @Override
  public String getName() {
    return name;
  }

  @Override
  public UUID getClientId() {
    return clientId;
  }

  @Override
  public String getWorkflow() {
    return workflow;
  }

  @Override
  public List<String> getExtraRunInfo() {
    return extraRunInfo;
  }

  @Override
  public boolean isExternal() {
    return external;
  }

  @Override
  public ConnectorExecutionStatus getStatus() {
    return status;
  }

  @Override
  public long getStartTime() {
    return startTime;
  }

  @Override
  public long getFinishTime() {
    return finishTime;
  }

  @Override
  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public long getDocumentsSent() {
    return documentsSent;
  }
}
