/*
 * Checks the shared Curator client's ZooKeeper defaults: a 20000 ms connection timeout, and a
 * 60000 ms session timeout once connected.
 */
package com.bradato.service;

import com.bradato.util.ApiTestUtils;

import junit.framework.Assert;

import org.apache.curator.framework.CuratorFramework;
import org.junit.Before;
import org.junit.Test;

public class CuratorHelperTest {

  @Before
  public void before () {
    ApiTestUtils.initializeLogging();
  }
  
  @Test
  public void confirmTimeoutDefaults() throws Exception {
    CuratorFramework cf = CuratorHelper.instance();
    
    Assert.assertEquals("20000", "" +  cf.getZookeeperClient().getConnectionTimeoutMs());
    
    // The session timeout is read from the live ZooKeeper handle, so the test waits for the
    // connection first.
    cf.getZookeeperClient().blockUntilConnectedOrTimedOut();
    Assert.assertEquals(60000, cf.getZookeeperClient().getZooKeeper().getSessionTimeout());
  }
}
