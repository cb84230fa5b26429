package com.bradato.sdk.scanner;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.IngestionHistoryApi;
import com.bradato.sdk.connector.DocumentPublisher;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.service.ServiceFactoryFactory;
import com.bradato.sdk.test.SdkTestUtils;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test the incremental scanner with the TestScannerRunner.
 */
public class IncrementalScannerTest {

    /**
     * History key for this scanner's signatures; reset() clears the same key, so start() and
     * reset() must use one name.
     */
    private final static String CONNECTOR_NAME = "ConnectorSDKIncrementalTestCOnnector";
    /**
     * Scanner that started in incrementalMode
     */
    public static final class SdkTestScanner implements DataSourceScanner, IncrementalDataSourceScanner {
        @Override
        public void start(String id, DocumentPublisher publisher) throws BradatoException {

            String docID = "1";

            IngestionHistoryApi history = ServiceFactoryFactory.get().getService(IngestionHistoryApi.class);

            // Get the stored signature for this connector and docID;
            // if the docID is not there yet, feed it.
            history.startSession(CONNECTOR_NAME);

            // A null signature means the document was not visited since the last clear, so it is
            // fed.
            byte[] sBytes = history.getSignature(CONNECTOR_NAME, docID);
            String signature = sBytes != null ? new String(sBytes) : null;
            // A stored signature equal to the docID means an earlier run already fed it, so a
            // repeat run publishes nothing.
            if (signature == null || !signature.equals(docID)) {
                publisher.feed(new IngestDocument(docID));

                // record the visit for this connector and docID, using the docID as signature
                history.visit(CONNECTOR_NAME, docID, docID.getBytes());
            }
        }

        @Override
        public boolean isIncrementalDeletes() {
            return false;
        }

        @Override
        public void setIncrementalDeletes(boolean autoDelete) {
        }

        @Override
        public void reset() throws BradatoException {
            ServiceFactoryFactory.get().getService(IngestionHistoryApi.class).clear(CONNECTOR_NAME);
        }

        @Override
        public boolean isIncrementalModeActivated() {
            // Always true; setIncrementalModeActivated does not change it.
            return true;
        }

        @Override
        public void setIncrementalModeActivated(boolean incrementalModeActivated) {
        }
    }

    /**
     * Validate that the incremental scanner behaves properly.
     * Test process as follows:
     * First run, one message was sent (from the visit/feed)
     * Second run, same docId, no messages sent
     * call reset
     * Third run, same docId, one message sent
     *
     * @throws BradatoException
     */
    @Test
    public void test() throws BradatoException {

        SdkTestScanner myScanner = new SdkTestScanner();
        myScanner.setIncrementalModeActivated(true);
        TestScannerRunner scannerRunner = SdkTestUtils.createTestScannerRunner("testConnector",
                myScanner);

        scannerRunner.start();
        List<PlatformMessage> publisherMessages = scannerRunner.getSentMessages();

        // just the one document list message
        Assert.assertEquals("Expecting to observe one document list message ", 1, publisherMessages.size());

        // The history still holds the first run's signature. The zero count relies on
        // getSentMessages reporting only the latest run.
        scannerRunner.start();
        publisherMessages = scannerRunner.getSentMessages();
        // no new messages sent since same docID and in incremental mode
        Assert.assertEquals("Expecting to observe no messages since ran incrementally and so no documents were published",
                0, publisherMessages.size());

        // call reset, to simulate running with the full switch
        myScanner.reset();

        // reset() cleared the history, so the document counts as new and is fed again.
        scannerRunner.start();
        publisherMessages = scannerRunner.getSentMessages();

        Assert.assertEquals("Expecting to observe - since reset() was called - one document list message", 1, publisherMessages.size());

    }


}
