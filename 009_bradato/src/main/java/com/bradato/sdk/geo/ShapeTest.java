/*
 * Tests the geometry shapes Rectangle, Circle, Ellipse and Polygon: rejection of negative size
 * arguments, bean behaviour through the assertBean helper inherited from AbstractKernelTest, and
 * Java serialization through AssertUtils.
 */
package com.bradato.sdk.geo;

import static org.junit.Assert.fail;

import com.bradato.AbstractKernelTest;
import com.bradato.AssertUtils;

import org.junit.Test;

public class ShapeTest extends AbstractKernelTest {

  @Test
  public void testExceptions() {
    // A negative radius must be rejected with IllegalArgumentException; any other exception type
    // escapes the catch and errors the test.
    try {
      new Circle(new Point(0.5, 0.5), -0.1);
      fail("Expected error");
    } catch (IllegalArgumentException e) {
      // Expected.
    }
    try {
      // Ellipse must reject a negative value in its second or in its third argument, each case
      // checked on its own.
      new Ellipse(new Point(0.5, 0.5), -0.1, 0.1, 0);
      fail("Expected error");
    } catch (IllegalArgumentException e) {
      // Expected.
    }
    try {
      new Ellipse(new Point(0.5, 0.5), 0.25, -0.1, 0);
      fail("Expected error");
    } catch (IllegalArgumentException e) {
      // Expected.
    }
  }

  @Test
  public void test() {
    // The same four shapes are built here and in the serialization test, so both tests cover every
    // shape kind.
    assertBean(new Rectangle(new Point(0, 0), new Point(1, 1)));
    assertBean(new Circle(new Point(0.5, 0.5), 0.25));
    assertBean(new Ellipse(new Point(0.5, 0.5), 0.25, 0.1, 0));
    assertBean(new Polygon(new Point(0, 0), new Point(0, 1), new Point(1, 1)));
  }

  @Test
  public void testSerialization() throws Exception {
    AssertUtils.assertSerializable(new Rectangle(new Point(0, 0), new Point(1, 1)));
    AssertUtils.assertSerializable(new Circle(new Point(0.5, 0.5), 0.25));
    AssertUtils.assertSerializable(new Ellipse(new Point(0.5, 0.5), 0.25, 0.1, 0));
    AssertUtils.assertSerializable(new Polygon(new Point(0, 0), new Point(0, 1), new Point(1, 1)));
  }
}
