/*
 * Checks how the feeder turns an audit summary's counts into an event severity, using a
 * hand-filled summary whose counts can be changed between calls. The cases show that lost
 * documents give fatal, a summary with no problem counts gives no severity at all, and warnings,
 * failures and drops rank one level lower when some documents completed than when none did.
 */
package com.bradato.client;

import com.bradato.sdk.client.audit.AuditClientSummary;
import com.bradato.sdk.event.SystemEvent;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.junit.Assert;
import org.junit.Test;

public class ContentFeederEventTest {
  
  @Test
  public void testEvent() throws IOException {
    UUID uuid = UUID.randomUUID();
    TestAuditClientSummary summary = new TestAuditClientSummary(uuid);
    // The feeder is opened only to call getSeverity, and try-with-resources closes it afterwards.
    try (ContentFeeder feeder = new ContentFeeder();) {
      // With five completed, three lost documents are enough for a fatal severity.
      summary.setCompletedCount(5);
      summary.setLostCount(3);
      SystemEvent.Severity severity = feeder.getSeverity(summary);
      Assert.assertEquals(SystemEvent.Severity.SYS_FATAL, severity);
      // Each count is reset after its case so the next assertion sees at most one nonzero problem
      // count.
      summary.setLostCount(0);
      
      severity = feeder.getSeverity(summary);
      // Completed documents with no problem counts produce null, meaning no event severity.
      Assert.assertNull(severity);

      summary.setWarningCount(2);
      severity = feeder.getSeverity(summary);
      // Warnings alone, with documents completed, rate only informational.
      Assert.assertEquals(SystemEvent.Severity.SYS_INFO, severity);
      summary.setWarningCount(0);

      summary.setFailureCount(1);
      severity = feeder.getSeverity(summary);
      Assert.assertEquals(SystemEvent.Severity.SYS_WARN, severity);
      summary.setFailureCount(0);

      summary.setDropCount(4);
      severity = feeder.getSeverity(summary);
      Assert.assertEquals(SystemEvent.Severity.SYS_WARN, severity);
      
      // The drop count of 4 is still set here; with nothing completed and three lost the result is
      // fatal, and both counts are cleared before the next case.
      summary.setCompletedCount(0);
      summary.setLostCount(3);
      severity = feeder.getSeverity(summary);
      Assert.assertEquals(SystemEvent.Severity.SYS_FATAL, severity);
      summary.setDropCount(0);
      summary.setLostCount(0);
      
      severity = feeder.getSeverity(summary);
      Assert.assertNull(severity);

      // With nothing completed, each problem count maps one level higher than in the matching case
      // above: warnings to warn, failures and drops to fatal.
      summary.setWarningCount(2);
      severity = feeder.getSeverity(summary);
      Assert.assertEquals(SystemEvent.Severity.SYS_WARN, severity);
      summary.setWarningCount(0);

      summary.setFailureCount(1);
      severity = feeder.getSeverity(summary);
      Assert.assertEquals(SystemEvent.Severity.SYS_FATAL, severity);
      summary.setFailureCount(0);

      summary.setDropCount(4);
      severity = feeder.getSeverity(summary);
      Assert.assertEquals(SystemEvent.Severity.SYS_FATAL, severity);
      
    }
  }
  
  /**
   * Summary stub whose completed, warning, failure, drop and lost counts are settable fields;
   * every other count returns 0, the times and per-message maps return null, and isComplete always
   * reports true.
   */
  private class TestAuditClientSummary implements AuditClientSummary {
    private UUID clientId;
    String name;
    long completedCount = 0;
    long warningCount = 0;
    long failureCount = 0;
    long dropCount = 0;
    long lostCount = 0;
 
    /**
     * Initialize all fields using the specified summary
     * 
     * @param s the summary from which to copy values.
     */
    TestAuditClientSummary(AuditClientSummary s) {
      // Copies the name, client id and the five settable counts; the rest come from this class's
      // fixed returns.
      this.name = s.getName();
      this.clientId = s.getClientId();
      this.completedCount = s.getCompletedCount();
      this.warningCount = s.getWarningCount();
      this.failureCount = s.getFailureCount();
      this.dropCount = s.getDropCount();
      this.lostCount = s.getLostCount();
    }
    
    /**
     * Leaves the name null and every count at 0, the state the test starts from.
     */
    public TestAuditClientSummary(UUID clientId) {
      this.clientId = clientId;
    }

    @Override
    public Date getFirstActionTime() {
      return null;
    }

    @Override
    public Date getLastActionTime() {
      return null;
    }

    @Override
    public Date getInactiveTime() {
      return null;
    }

    @Override
    public UUID getClientId() {
      return clientId;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public long getDocumentAdds() {
      return 0;
    }

    @Override
    public long getChildDocumentAdds() {
      return 0;
    }

    @Override
    public long getCompletedCount() {
      return completedCount ;
    }

    @Override
    public long getOkCount() {
      return 0;
    }

    @Override
    public long getWarningCount() {
      return warningCount;
    }

    @Override
    public long getFailureCount() {
      return failureCount;
    }

    @Override
    public long getDropCount() {
      return dropCount;
    }

    @Override
    public long getNotHandledCount() {
      return 0;
    }

    @Override
    public long getLostCount() {
      return lostCount;
    }

    @Override
    public long getRefeedCount() {
      return 0;
    }

    @Override
    public long getFoundCount() {
      return 0;
    }

    @Override
    public boolean isComplete() {
      return true;
    }

    @Override
    public long getFirstSequenceId() {
      return 0;
    }

    @Override
    public long getLastSequenceId() {
      return 0;
    }

    @Override
    public Map<String, Long> getSentMessageCounts() {
      return null;
    }

    @Override
    public Map<String, Long> getCompletedMessageCounts() {
      return null;
    }

    @Override
    public Map<String, Long> getDroppedMessageCounts() {
      return null;
    }

    @Override
    public Map<String, Long> getLostMessageCounts() {
      return null;
    }

    @Override
    public Map<String, Long> getFoundMessageCounts() {
      return null;
    }
    
    /**
     * The name is printed only when set; the counts follow in a fixed order.
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Summary [clientId=");
      builder.append(clientId);
      if (name != null) {
        builder.append(", name=");
        builder.append(name);
      }
      builder.append(", completed=");
      builder.append(completedCount);
      builder.append(", warn=");
      builder.append(warningCount);
      builder.append(", fail=");
      builder.append(failureCount);
      builder.append(", drop=");
      builder.append(dropCount);
      builder.append(", lost=");
      builder.append(lostCount);
      builder.append(", refeed=");
      builder.append("]");
      return builder.toString();
    }

    public void setClientId(UUID clientId) {
      this.clientId = clientId;
    }

    public void setName(String name) {
      this.name = name;
    }

    /**
     * The setters take int and widen it to the long fields, so counts above Integer.MAX_VALUE
     * cannot be set through them.
     */
    public void setCompletedCount(int count) {
      this.completedCount = count;
    }
    
    public void setWarningCount(int count) {
      this.warningCount = count;
    }

    public void setFailureCount(int count) {
      this.failureCount = count;
    }

    public void setDropCount(int count) {
      this.dropCount = count;
    }

    public void setLostCount(int count) {
      this.lostCount = count;
    }
}

}
