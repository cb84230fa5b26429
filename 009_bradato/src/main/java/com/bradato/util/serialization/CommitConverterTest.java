/*
 * Round-trips Commit messages through the shared XMLSerializer and checks that the fields survive:
 * zones, client id, message id, workflow queue and the redelivered flag. testZones also prints the
 * XML to standard error. The second test also checks that a new Commit's redelivered flag is false
 * and is still false after a round trip.
 */
package com.bradato.util.serialization;

import com.bradato.ModelTestUtils;
import com.bradato.sdk.esb.MessageId;
import com.bradato.sdk.ingest.Commit;
import com.bradato.util.BradatoLogger;
import com.bradato.util.XMLSerializer;

import org.junit.Assert;
import org.junit.Test;

public class CommitConverterTest {
    /**
     * Set up per test instance but not used by either test.
     */
    BradatoLogger log = BradatoLogger.getLogger(getClass());

    private XMLSerializer serializer = XMLSerializer.getInstance();
    
    @Test
    public void testZones() throws Exception {
      Commit input = new Commit();
      input.setZones(new String[]{"a", "b/d", "e"});
      String xml = this.serializer.serialize(input);
      System.err.println("XML: " + xml);
      Commit output = (Commit) this.serializer.deserialize(xml);
      Assert.assertNotNull(output.getZones());
      // The three inputs "a", "b/d" and "e" must come back as three entries, so the slash inside
      // "b/d" must not split it into extra zones (that would give 4).
      Assert.assertEquals(3, output.getZones().size());
      // The whole-object equality runs after the zone checks, so a zone problem fails with a
      // clearer message first.
      Assert.assertEquals(input, output);
    }

    @Test
    public void testCommitConverter() throws Exception {

        
        Commit cm = new Commit();

        cm.setClientId(ModelTestUtils.TEST_CLIENT_ID);
        cm.setMessageId(new MessageId(22));
        cm.setWorkflowQueue(new String[]{"ingest"});
        cm.setRedelivered(true);
        
        String xmlString = this.serializer.serialize(cm);
 
        Commit commit = (Commit) this.serializer.deserialize(xmlString);

        Assert.assertEquals("Message ID", new MessageId(22), commit.getMessageId());
        Assert.assertEquals("Client ID", ModelTestUtils.TEST_CLIENT_ID, commit.getClientId());
        // The String array given to setWorkflowQueue comes back as a queue whose first element is
        // the first array entry.
        Assert.assertEquals("Workflow", "ingest", commit.getWorkflowQueue().getFirst());
        Assert.assertTrue("Redelivery", commit.isRedelivered());
        Assert.assertEquals(cm, commit);
        
        
        Commit commit2 = new Commit();
        // The default is checked first, so the round trip below covers the unset case as well as
        // the explicit true above.
        Assert.assertEquals(false, commit2.isRedelivered());
        commit2 = (Commit) this.serializer.deserialize(this.serializer.serialize(commit2));
        Assert.assertFalse(commit2.isRedelivered());

    }
    
}
