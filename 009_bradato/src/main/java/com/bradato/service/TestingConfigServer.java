package com.bradato.service;

import com.bradato.junit.rules.CleanupHooksRule;
import com.bradato.test.KernelTestUtils;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.curator.test.TestingServer;

/**
 * Singleton for holding the Zookeeper test server instance used for service discovery.
 * 
 */
public class TestingConfigServer {

    private static TestingServer ts;
    private static boolean hookRegistered = false;
    
    
    /**
     * Reset and destory the test server.
     * @throws IOException if the test server could not be cleaned.
     */
    public static void reset() throws IOException {
        synchronized (TestingConfigServer.class) {
            if (ts != null) {
                ts.close();
                ts = null;
                System.clearProperty("AIE_ZOOKEEPER");
            }
        }
    }
    
    /**
     * Return the singleton instance.
     * @return the singleton instance.
     */
    public static TestingServer instance() {
        synchronized (TestingConfigServer.class) {
            // Created lazily on first use; the synchronized block keeps concurrent callers from
            // starting two servers.
            if (ts == null) {
                try {
					// Port -1 picks a random free port; true starts the server at once.
					ts = new TestingServer(-1, KernelTestUtils.getTestOutputDirectory(), true);
					// Publishes the connection string so code that reads AIE_ZOOKEEPER finds this
					// server.
					System.setProperty("AIE_ZOOKEEPER", ts.getConnectString());
					
					// One hook is enough: reset() destroys the current server, and the next
					// instance() call creates a new one.
					if (!hookRegistered) {
                        CleanupHooksRule.registerAfterHook(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                        		reset();
                                return null;
                            }
                        });
                        hookRegistered = true;
                    }
					
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
            }
        }
        return ts;
        
    }
}
