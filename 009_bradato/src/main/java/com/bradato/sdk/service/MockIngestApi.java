/*
 * Stands in for the ingest service: it records every message fed to it and writes audit entries as
 * if the message were processed. For a DocumentList it audits CREATED and then COMPLETED for each
 * document; for any other message it audits one such pair for the message itself. CREATED is
 * written at once, while COMPLETED is written at once or after completionDelay milliseconds on a
 * scheduled executor. Tests inspect what was fed through getMessage and getMessages, and call
 * reset to clear the record and the delay.
 */
package com.bradato.sdk.service;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.SharedClient;
import com.bradato.sdk.client.audit.AuditDetail;
import com.bradato.sdk.client.audit.AuditWriterApi;
import com.bradato.sdk.error.ErrorCode;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.esb.ProcessingResultCode;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.service.IngestApi;
import com.bradato.util.IOUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SharedClient
public class MockIngestApi implements IngestApi {
  /**
   * Public so tests can read it directly; every access inside the class synchronizes on the list
   * itself.
   */
  public ArrayList<PlatformMessage> msgs = new ArrayList<>();
  
  /**
   * Two threads run delayed COMPLETED audits; it is used only when completionDelay is at least 1.
   */
  private ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
  
  public MockIngestApi () throws BradatoException {
    // does nothing currently
  }
  
  // completion delay in ms
  // 0 for immediate
  // or some other time, to give the feeler a chance to block or ....
  private long completionDelay = 0; 

  
  /**
   * The message is recorded before any audit, so it is visible even if auditing throws.
   */
  public void feed(PlatformMessage msg) throws BradatoException {
    synchronized (msgs) {
      msgs.add(msg);
    }
    
    // The audit writer is looked up on each call rather than cached.
    AuditWriterApi wapi = ServiceFactoryFactory.get().getService(AuditWriterApi.class);
    if (msg instanceof DocumentList) {
      DocumentList list = (DocumentList) msg;
      for (IngestDocument doc : list) {
        // Per-document entries carry the list's client id and the document's id, correlation id
        // and mode.
        wapi.audit(new MockAuditDetail(msg.getClientId(), doc, ProcessingResultCode.CREATED));
        potentiallyDelayedAudit( new MockAuditDetail(msg.getClientId(), doc, ProcessingResultCode.COMPLETED));
      }
    } else {
      wapi.audit(new MockAuditDetail(msg, ProcessingResultCode.CREATED));
      potentiallyDelayedAudit(new MockAuditDetail(msg, ProcessingResultCode.COMPLETED));
    }
  }

  
  private void potentiallyDelayedAudit (MockAuditDetail auditDetail) throws BradatoException {
    // Any value below 1, including negatives, writes COMPLETED synchronously.
    if (completionDelay < 1) {
      ServiceFactoryFactory.get().getService(AuditWriterApi.class).audit(auditDetail);
    }
    else
    {
      // The lambda cannot throw a checked exception, so a failed delayed audit is only printed and
      // never reaches the caller of feed.
      executor.schedule(() -> {
        try {
          ServiceFactoryFactory.get().getService(AuditWriterApi.class).audit(auditDetail);
        } catch (BradatoException ex) {
          ex.printStackTrace();
        }
      }, completionDelay, TimeUnit.MILLISECONDS);
    }
  }
  
  /**
   * Fields are public so tests can build or adjust entries; error details are always null, seq
   * stays -1, and parent and ancestor stay null unless set.
   */
  public static class MockAuditDetail implements AuditDetail {
    public long seq = -1;
    public Date date;
    public UUID clientId;
    public String id;
    public String msgClass;
    public ProcessingResultCode code;
    public String node;
    public UUID correlationId;
    public DocumentMode docMode;
    public String component = "mock";
    public String parent;
    public String ancestor;
    
    public MockAuditDetail() {}
    
    /**
     * Used for documents in a list: the message class is null and the id is the document's id.
     */
    public MockAuditDetail (UUID clientId, IngestDocument doc, ProcessingResultCode code) {
      date = new Date();
      this.clientId = clientId;
      correlationId = doc.getCorrelationId();
      id = doc.getId();
      this.code = code;
      msgClass = null;
      node = IOUtils.getHostName();
      docMode = doc.getMode();
    }
    
    /**
     * Used for non-list messages: the id is the message id as a string and the class name is
     * recorded, with no correlation id or document mode.
     */
    public MockAuditDetail (PlatformMessage msg, ProcessingResultCode code) {
      date = new Date();
      clientId = msg.getClientId();
      id = msg.getMessageId().toString();
      msgClass = msg.getClass().getName();
      this.code = code;
      correlationId = null;
      node = IOUtils.getHostName();
      docMode = null;
    }
    
    @Override
    public UUID getCorrelationId() {
      return correlationId;
    }

    @Override
    public String getComponent() {
      return component;
    }

    @Override
    public ProcessingResultCode getResultCode() {
      return code;
    }

    @Override
    public ErrorCode getErrorCode() {
      return null;
    }

    @Override
    public String getExceptionClass() {
      return null;
    }

    @Override
    public String getErrorMessage() {
      return null;
    }

    @Override
    public Date getDate() {
      return date;
    }

    @Override
    public UUID getClientId() {
      return clientId;
    }

    @Override
    public String getMessageClass() {
      return msgClass;
    }

    @Override
    public String getId() {
      return id;
    }

    @Override
    public long getSequenceId() {
      return seq;
    }

    @Override
    public String getNode() {
      return node;
    }

    @Override
    public String getAncestorId() {
      return ancestor;
    }

    @Override
    public String getParentId() {
      return parent;
    }

    @Override
    public DocumentMode getDocumentMode() {
      return docMode;
    }
    
    
  }
  
  /**
   * Returns the first message in feed order that is an instance of clazz, or null when none
   * matches.
   */
  public <T> T getMessage (Class<T> clazz) {
    synchronized (msgs) {
      for (PlatformMessage pm : msgs) {
        if (clazz.isInstance(pm)) {
          return clazz.cast(pm);
        }
      }
      return null;
    }
  }
  
  public List<PlatformMessage> getMessages ()
  {
    synchronized (msgs)
    {
      // Returns a copy so callers can iterate without holding the lock while feed adds messages.
      return new ArrayList<>(msgs);
    }
  }
  
  /**
   * Audits already scheduled by the executor are not cancelled and may still be written after
   * reset.
   */
  public void reset () {
    synchronized (msgs)
    {
      msgs.clear();
      completionDelay = 0;
    }
  }

  /**
   * Get the completion delay in ms.  Causes an audit entry 'created' to happen, but will
   * schedule the completed.  Defaults to 0.
   * @return the completion delay in ms
   */
  public long getCompletionDelay()
  {
    return completionDelay;
  }

  /**
   * Set the completion delay in ms.  Causes an audit entry 'created' to happen, but will
   * schedule the completed.  Defaults to 0.
   * @param completionDelay the completion delay in ms
   */
  public void setCompletionDelay(long completionDelay)
  {
    this.completionDelay = completionDelay;
  }
  
}
