package com.bradato.sdk.client.audit;

import com.bradato.sdk.error.ErrorCode;
import com.bradato.sdk.esb.ProcessingResultCode;
import com.bradato.sdk.ingest.DocumentMode;

import java.util.Date;
import java.util.UUID;

/**
 * One entry of the audit trail: what a component did with a message or document of a client.
 */
public interface AuditDetail {

  /** @return the correlation id of the document, or null for a message */
  UUID getCorrelationId();

  /** @return the component that wrote the entry */
  String getComponent();

  /** @return the result of the processing */
  ProcessingResultCode getResultCode();

  /** @return the error code of a failure, or null */
  ErrorCode getErrorCode();

  /** @return the class name of a failure's exception, or null */
  String getExceptionClass();

  /** @return the message of a failure, or null */
  String getErrorMessage();

  /** @return when the entry was made */
  Date getDate();

  /** @return the client id of the message */
  UUID getClientId();

  /** @return the class name of the message, or null for a document */
  String getMessageClass();

  /** @return the id of the document or message */
  String getId();

  /** @return the entry's sequence number in the trail */
  long getSequenceId();

  /** @return the node that wrote the entry */
  String getNode();

  /** @return the id of the document's top ancestor, or null */
  String getAncestorId();

  /** @return the id of the document's parent, or null */
  String getParentId();

  /** @return the document's mode, or null for a message */
  DocumentMode getDocumentMode();
}
