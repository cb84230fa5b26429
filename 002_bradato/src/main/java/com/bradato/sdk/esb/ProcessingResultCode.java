package com.bradato.sdk.esb;

/**
 * The outcome that an audit entry records for a message or document.
 */
public enum ProcessingResultCode {
  /** The item was accepted for processing. */
  CREATED,
  /** The item went through all its processing. */
  COMPLETED
}
