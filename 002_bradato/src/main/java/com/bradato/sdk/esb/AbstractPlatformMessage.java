package com.bradato.sdk.esb;

import com.bradato.util.ObjectUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A base message implementation for workflow and RPC messages.
 * This provides support for metadata, message history
 * and workflow queue fields.
 */
public abstract class AbstractPlatformMessage implements PlatformMessage
{
  private MessageMetadata messageProperties = new MessageMetadata();
  private WorkflowQueue wfQueue = null;
  private List<MessageHistory> history = new ArrayList<MessageHistory>();
  private UUID clientId = null;
  private MessageId messageId = null;
  private boolean redelivered = false;
  
  /**
   * Constructs a new message with no client ID.
   */
  public AbstractPlatformMessage()
  {
  }
  
  /**
   * Constructs a new message with the given client ID.
   * @param cid the clientId
   */
  public AbstractPlatformMessage(UUID cid)
  {
    this.setClientId(cid);
    // Message ID stays null until set explicitly.
    this.setMessageId(null);
    
  }
  
  /**
   * Constructs a new message with the given workflow queue.
   * @param cid the client ID
   * @param workflows a sequence of workflow names
   */
  public AbstractPlatformMessage(UUID cid, String... workflows)
  {
    this.setClientId(cid);
    this.setWorkflowQueue(workflows);
    this.setMessageId(null);
  }

  /**
   * Constructs a new message with the given workflow queue.
   * @param cid the client ID
   * @param workflows the workflows to run the message through
   */
  public AbstractPlatformMessage(UUID cid, WorkflowQueue workflows)
  {
    this.setClientId(cid);
    this.setWorkflowQueue(workflows);
    this.setMessageId(null);
    
  }

  @Override
  public void removeProperty(String key) 
  {
    this.messageProperties.remove(key);
  }
  
  @Override
  public Object getProperty(String key)
  {
    return this.messageProperties.getProperty(key);
  }

  public Object getProperty(String key, Object defaultValue)
  {
    Object v = this.messageProperties.getProperty(key);
    // The default is returned both when the key is absent and when it is mapped to null.
    if (v == null)
    {
      return defaultValue;
    }
    return v;
  }
  
  public String getProperty(String key, String defaultValue)
  {
    return this.messageProperties.getProperty(key, defaultValue);
  }
  
  public int getProperty(String key, int defaultValue)
  {
    return this.messageProperties.getProperty(key, defaultValue);
  }

  public long getProperty(String key, long defaultValue)
  {
    return this.messageProperties.getProperty(key, defaultValue);
  }
  
  public boolean getProperty(String key, boolean defaultValue)
  {
    return this.messageProperties.getProperty(key, defaultValue);
  }

  @Override
  public void setProperty(String key, Object value)
  {
    this.messageProperties.setProperty(key, value);
  }

  public boolean hasProperty(String key)
  {
    return this.messageProperties.containsKey(key);
  }

  @Override
  public UUID getClientId()
  {
    return this.clientId;
  }

  @Override
  public void setClientId(UUID clientId)
  {
    this.clientId = clientId;
  }

  @Override
  public MessageId getMessageId()
  {
    return this.messageId;
  }

  @Override
  public void setMessageId(MessageId msgId)
  {
    this.messageId = msgId;
  }

  @Override
  public String toString()
  {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public String toMessageString()
  {
    return toMessageString(new StringBuilder()).toString();
  }

  /**
   * Builds a string representation of this {@link AbstractPlatformMessage}
   * @param buffer the {@link StringBuilder} to which to append this
   * {@link AbstractPlatformMessage}' string representation
   * @return {@code buffer}
   */
  protected StringBuilder toString(StringBuilder buffer)
  {
    // Subclasses override this to add their own fields. In this class it produces the same text as
    // toMessageString().
    return this.toMessageString(buffer);
  }

  private StringBuilder toMessageString(StringBuilder buffer)
  {
    // The class name is followed by a space and every section also starts with a space. "Foo" with
    // a client ID gives "Foo  clientID:[...]" with two spaces.
    buffer.append(this.getClass().getSimpleName()).append(' ');
    if (this.clientId != null)
    {
      buffer.append(" clientID:[").append(this.clientId).append("]");
    }
    if (this.messageId != null)
    {
      buffer.append(" msgID:[").append(this.messageId).append("]");
    }
    if (this.wfQueue != null)
    {
      buffer.append(" workflows:[").append(this.wfQueue).append("]");
    }
    if (this.messageProperties != null && this.messageProperties.size() > 0)
    {
      buffer.append(" metadata:").append(this.messageProperties);
    }
    if(this.history != null && this.history.size()>0) {
    	buffer.append(" history:").append(this.history);
    }
    return buffer;
  }

  @Override
  public MessageMetadata getMetadata()
  {
    // Returns the live metadata object, so changes made through it change this message.
    return this.messageProperties;
  }

  @Override
  public List<MessageHistory> getMessageHistory() {
	// Returns the live list. Callers that add or remove entries modify this message's history.
	return this.history;
  }
  
  @Override
  public void addMessageHistory(MessageHistory msg) {
	  this.history.add(msg);
  }
  
  @Override
  public void addMessageHistory(List<MessageHistory> historyList) {
	  // ArrayList.addAll throws NullPointerException for a null list.
	  this.history.addAll(historyList);
  }
  
  @Override
  public WorkflowQueue getWorkflowQueue()
  {
    return this.wfQueue;
  }

  @Override
  public WorkflowQueue getWorkflowQueue(boolean createIfNull)
  {
    // Without createIfNull this may return null. With it, the queue is created once and kept on
    // the message.
    if (createIfNull && this.wfQueue == null)
    {
      this.wfQueue = new WorkflowQueue();
    }
    return this.wfQueue;
  }
  
  public WorkflowQueue removeWorkflowQueue()
  {
    // Hands the queue to the caller and leaves the message with none, so a later
    // getWorkflowQueue() returns null.
    WorkflowQueue ret = this.wfQueue;
    this.wfQueue = null;
    return ret;
  }

  @JsonIgnore
  @Override
  public void setWorkflowQueue(WorkflowQueue workflowQueue)
  {
    if (workflowQueue == null)
    {
      this.wfQueue = null;
    }
    else
    {
      // Stores the result of clone() rather than the caller's instance. A null argument clears the
      // queue.
      this.wfQueue = workflowQueue.clone();
    }
  }

  @Override
  public void setWorkflowQueue(String... workflows)
  {
    // Always installs a fresh queue, so a null or empty workflows array yields an empty queue, not
    // null. The WorkflowQueue overload is different: passing null there leaves no queue at all.
    this.wfQueue = new WorkflowQueue();
    if (workflows != null)
    {
      for (String wf : workflows)
      {
        this.wfQueue.append(wf);
      }
    }
  }

  @Override
  public boolean isRedelivered()
  {
    return this.redelivered;
  }
  
  @Override
  public void setRedelivered(boolean redelivered)
  {
    this.redelivered = redelivered;
  }

  private Class<?> getMessageClass()
  {
    /*
     * Call getClass() in a non - final message will be the class, but in a call from an anonymous 
     * class of a possibly final message, the anonymous class is returned, this give us the class 
     * of this instance, or the parent of an anonymous class.  
     */
    Class<?> type = this.getClass();
    return type.isAnonymousClass() ? type.getSuperclass() : type;
  }
  
  @Override
  public int hashCode()
  {
    // Only the class, workflow queue and metadata take part, matching equals(). Client ID, message
    // ID, history and redelivered do not affect equality or hashing.
    int hash = this.getMessageClass().hashCode();
    hash = ObjectUtils.hashCode(hash, this.wfQueue);
    hash = ObjectUtils.hashCode(hash, this.messageProperties);
    return hash;
  }

  @Override
  public boolean equals(Object other)
  {
    if (this == other)
    {
      return true;
    }
    else if (other instanceof AbstractPlatformMessage)
    {
      AbstractPlatformMessage o = (AbstractPlatformMessage)other;
      // Classes are compared after unwrapping anonymous subclasses. An anonymous subclass instance
      // can therefore equal an instance of its named parent with the same queue and metadata.
      return (this.getMessageClass() == o.getMessageClass() &&
              ObjectUtils.equals(this.wfQueue, o.wfQueue) &&
              ObjectUtils.equals(this.messageProperties, o.messageProperties));
    }
    else
    {
      return false;
    }
  }
  
  @Override
  public AbstractPlatformMessage clone()
  {
    try
    {
      AbstractPlatformMessage msg = (AbstractPlatformMessage)super.clone();
      if (this.wfQueue != null)
      {
        msg.wfQueue = this.wfQueue.clone();
      }
      if (this.messageProperties != null)
      {
        msg.messageProperties = this.messageProperties.clone();
      }
      // The copy starts with an empty history instead of sharing or copying this message's
      // entries. The queue, metadata and message ID are replaced with their own clones. Client ID
      // and the redelivered flag are carried over as-is by super.clone().
      msg.history = new ArrayList<MessageHistory>();
      if(this.messageId != null) {
    	  msg.messageId = this.messageId.clone();
      }
      return msg;
    }
    catch (CloneNotSupportedException e)
    {
      // Clone failure is rethrown unchecked so callers need not handle CloneNotSupportedException.
      throw new RuntimeException(e);
    }
  }
  
  /**
   * A utility method for writing substructures of AbstractPlatformMessage.  This writes a
   * field:value pair to the string buffer, but it suppresses the call if the value is the given default value.
   * @param buffer the {@link StringBuilder} that will have the string representation of this {@link AbstractPlatformMessage}
   * appended to it
   * @param label the text to the left of the assignment
   * @param value the text to the right of the assignment
   * @param defaultValue the value that is not written
   */
  protected static final void toString(StringBuilder buffer, String label, boolean value, boolean defaultValue)
  {
    // Omits the pair when the value equals the default, keeping the string short.
    if (value != defaultValue)
    {
      buffer.append(label).append(value);
    }
  }

  protected static final void toString(StringBuilder buffer, String label, int value)
  {
    buffer.append(label).append(value);
  }

  protected static final void toString(StringBuilder buffer, String label, int value, int defaultValue)
  {
    //don't write values that match defaults to reduce string size
    if (value != defaultValue)
    {
      buffer.append(label).append(value);
    }
  }

  protected static final void toString(StringBuilder buffer, String label, long value)
  {
    buffer.append(label).append(value);
  }

  protected static final void toString(StringBuilder buffer, String label, long value, long defaultValue)
  {
    //don't write values that match defaults to reduce string size
    if (value != defaultValue)
    {
      buffer.append(label).append(value);
    }
  }

  protected static final <V> void toString(StringBuilder buffer, String label, V value)
  {
    // Null values are left out entirely rather than printed as "null".
    if (value != null)
    {
      buffer.append(label).append(value);
    }
  }

  protected static final <V> void toString(StringBuilder buffer, String label, V value, V defaultValue)
  {
    //don't write values that match defaults to reduce string size
    if (!ObjectUtils.equals(value, defaultValue))
    {
      buffer.append(label).append(value);
    }
  }
  
  protected static final <V> void toString(StringBuilder buffer, String label, V[] value)
  {
    if (value != null)
    {
      buffer.append(label).append(Arrays.toString(value));
    }
  }

  @Override
  @JsonIgnore
  public long getEstimatedSize()
  {
    //the base size of a platform message is estimated at 128 bytes, plus the size of its metadata
    return 128 + this.messageProperties.getEstimatedSize();
  }
  
}
