/*
 * Checks that a plain Metric and an anonymous Metric subclass with the same name compare equal.
 */
package com.bradato.platform.perfmon.model;

import junit.framework.Assert;

import org.junit.Test;

public class MetricTest {
  
  @Test
  public void equals() {
    Metric m1 = new Metric();
    m1.setName("foo");

    Metric m2 = new Metric() {
      {
        setName("foo");
      }
    };

    Assert.assertEquals(m1, m2);
  }
}
