/*
 * Runs a scanner that feeds one document through the test scanner runner, then checks that the
 * first sent message is a document list of size one. It also checks that a document in that list
 * carries the configured text. The text is set on the scanner before start, so the single fed
 * document carries HELLO_WORLD in its "text" field.
 */
package com.bradato.sdk.scanner;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.connector.DocumentPublisher;
import com.bradato.sdk.error.ConnectorError;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.test.SdkTestUtils;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class ScannerTest {

    private static final String HELLO_WORLD = "Hello World";

    /**
     * Scanner that publishes one test document.
     */
    public static final class SdkTestScanner implements DataSourceScanner {
        /**
         * Value copied into the "text" field of the fed document; it stays null until setTestText
         * is called.
         */
        private String testText;

        public String getTestText() {
            return testText;
        }

        public void setTestText(String testText) {
            this.testText = testText;
        }

        @Override
        public void start(String id, DocumentPublisher publisher) throws BradatoException {
            // The id is fixed at "1" and start feeds exactly one document, so each run yields one
            // document.
            IngestDocument doc = new IngestDocument("1");
            doc.addValue("text", testText);
            publisher.feed(doc);
        }

        @Override
        public void validateConfiguration() throws BradatoException {
            // Only null counts as unconfigured; an empty string passes this check.
            if(testText==null) {
                throw new BradatoException(ConnectorError.CONFIGURATION_ERROR, "Test test was not configured");
            }
        }
    }

    /**
     * Validate the number of fed documents and their text.
     * @throws BradatoException
     */
    @Test
    public void test() throws BradatoException {

        SdkTestScanner myScanner = new SdkTestScanner();
        myScanner.setTestText(HELLO_WORLD);
        TestScannerRunner scannerRunner = SdkTestUtils.createTestScannerRunner("testConnector",
                myScanner);
        scannerRunner.start();

        // The first message is cast to DocumentList below, so a different message type in first
        // place fails the test with a ClassCastException.
        List<PlatformMessage> publishedMessages = scannerRunner.getSentMessages();

        // just the one
        DocumentList documentList = (DocumentList) publishedMessages.get(0);
        Assert.assertEquals(1,documentList.size());

        // Returns on the first document whose text equals HELLO_WORLD; falling out of the loop
        // means none matched, which reaches Assert.fail.
        for (IngestDocument doc : documentList) {
            if (doc.getFirstValue("text").stringValue().equals(HELLO_WORLD)) {
                return;
            }
        }
        Assert.fail("A document with '" + HELLO_WORLD + "' text was not published");
    }
}
