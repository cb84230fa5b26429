package com.bradato.sdk.esb;

/**
 * Where a connector's run stands.
 */
public enum ConnectorExecutionStatus {
  /** Queued, not yet started. */
  WAITING_TO_START,
  /** Running. */
  RUNNING,
  /** Paused; it may be resumed. */
  PAUSED,
  /** Finishing its last work. */
  COMPLETING,
  /** Finished. */
  NOT_RUNNING,
  /** Not a run: the connector's state was reset. */
  RESET
}
