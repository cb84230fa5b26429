package com.bradato.sdk.esb;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * A message that the platform carries between clients and components: its client and message
 * ids, its metadata properties, the workflows it still has to pass through and the history of the
 * stages it passed.
 */
public interface PlatformMessage extends Serializable, Cloneable {

  UUID getClientId();

  void setClientId(UUID clientId);

  MessageId getMessageId();

  void setMessageId(MessageId messageId);

  Object getProperty(String key);

  void setProperty(String key, Object value);

  void removeProperty(String key);

  /**
   * @return the message's own metadata; changes made through it change the message
   */
  MessageMetadata getMetadata();

  List<MessageHistory> getMessageHistory();

  void addMessageHistory(MessageHistory history);

  void addMessageHistory(List<MessageHistory> history);

  /**
   * Compare the overload below, which gives a message without a queue an empty one when asked.
   */
  WorkflowQueue getWorkflowQueue();

  /**
   * @param createIfNull when true, a message without a queue gets an empty one
   */
  WorkflowQueue getWorkflowQueue(boolean createIfNull);

  void setWorkflowQueue(WorkflowQueue workflowQueue);

  /**
   * Names are given in the order the message is to pass through them.
   */
  void setWorkflowQueue(String... workflows);

  boolean isRedelivered();

  void setRedelivered(boolean redelivered);

  /**
   * @return a rough size of the message in bytes
   */
  long getEstimatedSize();

  /**
   * @return a short text of the message's ids, workflows, metadata and history
   */
  String toMessageString();
}
