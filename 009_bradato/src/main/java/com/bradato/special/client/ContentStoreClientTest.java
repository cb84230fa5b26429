/*
 * Exercises a content store client obtained from ServiceFactory: storing bytes or a file under an
 * id, checking contains and getTotalRecords, retrieving a pointer, and deleting one id or all
 * records. Counts are compared with a base count read before storing, except after deleteAll,
 * where zero is expected.
 */
package com.bradato.special.client;

import com.bradato.client.AbstractClientTest;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.ContentStoreClient;
import com.bradato.sdk.ingest.ContentPointer;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.service.ServiceFactory;
import com.bradato.util.IOUtils;
import com.bradato.util.stream.ByteArrayInputStreamBuilder;
import com.bradato.util.stream.FileInputStreamBuilder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.junit.Assert;
import org.junit.Test;

public class ContentStoreClientTest extends AbstractClientTest {
    /**
     * Relative path, resolved against the working directory when the tests run.
     */
    private static final String testFile = "pom.xml";
    
    @Test
	public void remoteDeleteAllTest() throws BradatoException, UnsupportedEncodingException {
        ContentStoreClient csClient = ServiceFactory.getService(ContentStoreClient.class);
        long baseCount = csClient.getTotalRecords();
        IngestDocument doc = new IngestDocument("1234");
        byte[] bytes = "foo".getBytes("UTF-8");
        // store returns a ContentPointer for the id, and the pointer is attached to the document
        // under "input". contains is checked by the id alone.
        ContentPointer cp = csClient.store(doc.getId(), new ByteArrayInputStreamBuilder(bytes));
        doc.addValue("input", cp);
        // One stored id raises the record count by exactly one over the base, so 5 becomes 6.
        Assert.assertEquals(baseCount + 1, csClient.getTotalRecords());
        Assert.assertTrue(csClient.contains(doc.getId()));
        csClient.deleteAll();
        Assert.assertFalse(csClient.contains(doc.getId()));
        // deleteAll must empty the store completely, not only remove this test's record.
        Assert.assertEquals(0, csClient.getTotalRecords());
    }
	
    @Test 
    public void storeRetrieveTest() throws BradatoException, FileNotFoundException, IOException {
        ContentStoreClient csClient = ServiceFactory.getService(ContentStoreClient.class);
        
        IOUtils.readAsBytes(new FileInputStream(ContentStoreClientTest.testFile));
        long baseCount = csClient.getTotalRecords();
        // The test needs "test1" to be absent at the start, so a record left from an earlier run
        // fails here.
        Assert.assertFalse(csClient.contains("test1"));
        
        ContentPointer cp = csClient.store("test1", new FileInputStreamBuilder(ContentStoreClientTest.testFile));
        ContentPointer cp2 = csClient.retrieve("test1");

        Assert.assertEquals(cp.getId(), "test1");
        // The pointer from retrieve is expected to name the store "aie.default".
        Assert.assertEquals("aie.default", cp2.getStoreName());
        Assert.assertTrue(csClient.contains("test1"));
        csClient.delete(cp.getId());
        Assert.assertFalse(csClient.contains("test1"));
        // Deleting the one stored id must bring the count back to its base value.
        Assert.assertEquals(baseCount, csClient.getTotalRecords());
    }
    
	
	@Test
	public void deleteAllTest() throws BradatoException, UnsupportedEncodingException {
	    ContentStoreClient csClient = ServiceFactory.getService(ContentStoreClient.class);
	    IngestDocument doc = new IngestDocument("1234");
        byte[] bytes = "foo".getBytes("UTF-8");
        ContentPointer cp = csClient.store(doc.getId(), new ByteArrayInputStreamBuilder(bytes));
        doc.addValue("input", cp);
        csClient.getTotalRecords();
        Assert.assertTrue(csClient.contains(doc.getId()));
        csClient.deleteAll();
        Assert.assertFalse(csClient.contains(doc.getId()));
        Assert.assertEquals(0, csClient.getTotalRecords());
	}

}
