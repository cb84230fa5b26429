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
 * Test the stop feature of the test scanner runner
 */
public class StopScannerTest {

    /**
     * The stop comes right after the fifth feed (i == 4), so documents "0" to "4" go out.
     */
    private static final int STOP_AFTER_THIS_COUNT = 5;
    private static final String HELLO_WORLD = "Hello World";

    /**
     * Static so the scanner's start() can reach the runner that is running it; it is shared by all
     * instances of this test.
     */
    private static TestScannerRunner scannerRunner;

    /**
     * Called from inside the scanner's start(), so the runner is stopped while its own start() is
     * still running.
     */
    static void stopThePublisher() {
        scannerRunner.stop();
    }

    /**
     * Scanner that feeds as many documents as it wants, but, that after a count of five,
     * it calls the function stopThePublisher inducing the publisher to throw an exception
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
            for (int i = 0; i < 10; ++i) {
                IngestDocument doc = new IngestDocument(new Integer(i).toString());
                doc.addValue("text", testText + i);
                publisher.feed(doc);
                // i == 4 is the fifth document; the feed for i == 5 is expected to throw.
                if (i == (STOP_AFTER_THIS_COUNT - 1)) {
                    StopScannerTest.stopThePublisher();
                }
            }
        }

        @Override
        public void validateConfiguration() throws BradatoException {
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
        // Must be assigned before start(), because stopThePublisher reads this field.
        scannerRunner = SdkTestUtils.createTestScannerRunner("testConnector",
                myScanner);

        boolean exceptionThrown = false;
        // Caught so the five documents fed before the stop can still be committed and checked.
        try {
            scannerRunner.start();
        } catch (BradatoException e) {
            exceptionThrown = true;
        }

        // ensure the publisher is flushed out
        ((TestScannerRunnerImpl)scannerRunner).getPublisher().commit();

        Assert.assertTrue("Exception should have been thrown since the publisher was stopped after feeding " + STOP_AFTER_THIS_COUNT + " docs",exceptionThrown);

        DocumentList documentList = null;
        for (PlatformMessage msg : scannerRunner.getSentMessages()) {
            if (msg instanceof DocumentList) {
                documentList = (DocumentList) msg;
            }
        }
        // Make sure we send a DocumentList and the size of it is STOP_AFTER_THIS_COUNT
        Assert.assertNotNull("documentList should not be null", documentList);
        // Exactly the five documents fed before the stop; none fed after it appear.
        Assert.assertEquals(STOP_AFTER_THIS_COUNT, documentList.size());
    }
}
