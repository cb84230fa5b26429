package com.bradato.service;

import java.util.Properties;

import org.junit.Test;

/**
 * Perform JUnit testing of {@link ZookeeperCuratorFrameworkBuilder}.
 * 
 */
public class ZookeeperCuratorFrameworkBuilderTest {

    /**
     * Test a simple connection to and use of a {@link ZookeeperCuratorFrameworkBuilder}.
     * 
     */
    @Test
    public void basicConnection() {
        // Replaces the shared builder, so this test uses the real ZooKeeper builder rather than
        // the test one.
        CuratorHelper.frameworkBuilder = new ZookeeperCuratorFrameworkBuilder();
        CuratorHelper.frameworkBuilder.setProperties(new Properties());
        // Passes if the client connects to the embedded server without throwing.
        CuratorHelper.instance(TestingConfigServer.instance().getConnectString());
    }
}
