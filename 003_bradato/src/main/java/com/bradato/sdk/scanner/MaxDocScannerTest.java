package com.bradato.sdk.scanner;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.connector.DocumentPublisher;
import com.bradato.sdk.error.ConnectorError;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.test.SdkTestUtils;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test the max docs feature of the test scanner runner
 */
public class MaxDocScannerTest {

    /**
     * Half of the 10 documents start() feeds, so the limit is reached partway through the run.
     */
    private static final int MAX_DOCS = 5;
    private static final String HELLO_WORLD = "Hello World";

    /**
     * Scanner that feeds more documents than the max docs limit.
     */

    public static final class SdkTestScanner implements DataSourceScanner {
        private String testText;

        public String getTestText() {
            return testText;
        }

        public void setTestText(String testText) {
            this.testText = testText;
        }

        @Override
        public void start(String id, DocumentPublisher publisher) throws BradatoException {
            // Feeds ids "0" to "9" with text "Hello World0" to "Hello World9", twice MAX_DOCS.
            for (int i = 0; i < 10; ++i) {
                IngestDocument doc = new IngestDocument(new Integer(i).toString());
                doc.addValue("text", testText + i);
                publisher.feed(doc);
            }
        }

        @Override
        public void validateConfiguration() throws BradatoException {
            // A scanner whose text was never set fails validation with CONFIGURATION_ERROR.
            if (testText == null) {
                throw new BradatoException(ConnectorError.CONFIGURATION_ERROR, "Test test was not configured");
            }
        }
    }

    /**
     * Validate the exception thrown, the number of message published and the number feed documents
     * @throws BradatoException
     */
    @Test
    public void test() throws BradatoException {

        SdkTestScanner myScanner = new SdkTestScanner();
        myScanner.setTestText(HELLO_WORLD);
        TestScannerRunner scannerRunner = SdkTestUtils.createTestScannerRunner("testConnector",
                myScanner);

        // Feeding past this count is expected to make start() throw.
        scannerRunner.setMaxDocs(MAX_DOCS);

        // Caught so the documents accepted before the limit can still be committed and checked.
        boolean exceptionThrown = false;
        try {
            scannerRunner.start();
        } catch (BradatoException e) {
            exceptionThrown = true;
        }

        // ensure the publisher is flushed out
        ((TestScannerRunnerImpl)scannerRunner).getPublisher().commit();

        Assert.assertTrue("Exception should have been thrown since we tried to feed more documents than maxDocs",exceptionThrown);
        DocumentList documentList = null;
        // If several DocumentLists were sent, the last one is kept.
        for (PlatformMessage msg : scannerRunner.getSentMessages()) {
            if (msg instanceof DocumentList) {
                documentList = (DocumentList) msg;
            }
        }
        // Make sure we send a DocumentList and the size of it is MAX_DOCS
        Assert.assertNotNull("documentList should not be null", documentList);
        // Only the documents accepted before the limit reach the list: 5 of the 10 fed.
        Assert.assertEquals(MAX_DOCS, documentList.size());
    }
}
