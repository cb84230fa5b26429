/*
 * Exercises the static helpers of ObjectUtils: converting an arbitrary object to a string, int,
 * long, unsigned, float, double or boolean with a fallback default, null-aware comparison,
 * range-checked array hashing, and varargs builders for maps and lists. Each numeric conversion
 * test covers null input, an already-typed value, a parseable string, and an unparseable string
 * that must fall back to the default.
 */
package com.bradato.util;

import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class ObjectUtilsTest {

    @Test
    public void testToStringValue() {
        Assert.assertEquals("null2", ObjectUtils.toStringValue(null, "null2"));
        Assert.assertEquals("5", ObjectUtils.toStringValue(5, "6"));
    }

    @Test
    public void testCompareTo() {
        // Null is expected to sort after any non-null value: compareTo(null, "fello") is positive,
        // compareTo("fello", null) is negative, and two nulls are equal.
        Assert.assertEquals(0, ObjectUtils.compareTo(null, null));
        Assert.assertEquals(0, ObjectUtils.compareTo("hello", "hello"));
        Assert.assertTrue(0 < ObjectUtils.compareTo("hello", "fello"));
        Assert.assertTrue(0 < ObjectUtils.compareTo(null, "fello"));
        Assert.assertTrue(0 > ObjectUtils.compareTo("fello", "hello"));
        Assert.assertTrue(0 > ObjectUtils.compareTo("fello", null));
    }

    @Test
    public void testToIntValue() {
        Assert.assertEquals(5, ObjectUtils.toIntValue(null, 5));
        Assert.assertEquals(5, ObjectUtils.toIntValue(5, 0));
        Assert.assertEquals(5, ObjectUtils.toIntValue("5", 0));
        // "hefe" does not parse as a number, so the default 5 comes back instead of an exception.
        Assert.assertEquals(5, ObjectUtils.toIntValue("hefe", 5));
    }

    @Test
    public void testToUnsignedValue() {
        Assert.assertEquals(5L, ObjectUtils.toUnsignedValue(null, 5));
        Assert.assertEquals(5L, ObjectUtils.toUnsignedValue(5, 0));
        // A negative value, whether a number or the string "-5", is expected to yield 0; the
        // default passed in these calls is also 0.
        Assert.assertEquals(0L, ObjectUtils.toUnsignedValue(-5, 0));
        Assert.assertEquals(5L, ObjectUtils.toUnsignedValue("5", 0));
        Assert.assertEquals(0L, ObjectUtils.toUnsignedValue("-5", 0));
        Assert.assertEquals(5L, ObjectUtils.toUnsignedValue("hefe", 5));
    }

    @Test
    public void testHashCode() {
        int array[]= new int[1];
        // Each array holds one element, yet offsets and lengths far past its end must not throw;
        // only a negative offset must raise IllegalArgumentException, and a negative length is
        // accepted.
        ObjectUtils.hashCode(array, 0, 100);
        ObjectUtils.hashCode(array, 100, 100);
        try {
            ObjectUtils.hashCode(array, -1, 100);
            junit.framework.Assert.fail("should get illegal arg");
        } catch (IllegalArgumentException iae) { }
        ObjectUtils.hashCode(array, 0, -100);

        double d[]= new double[1];
        ObjectUtils.hashCode(d, 0, 100);
        ObjectUtils.hashCode(d, 100, 100);
        try {
            ObjectUtils.hashCode(d, -1, 100);
            junit.framework.Assert.fail("should get illegal arg");
        } catch (IllegalArgumentException iae) { }
        ObjectUtils.hashCode(d, 0, -100);
    }

    @Test
    public void testToLongValue() {
        Assert.assertEquals(5L, ObjectUtils.toLongValue(null, 5));
        Assert.assertEquals(5L, ObjectUtils.toLongValue(5, 0));
        Assert.assertEquals(5L, ObjectUtils.toLongValue("5", 0));
        Assert.assertEquals(5L, ObjectUtils.toLongValue("hefe", 5));
    }

    @Test
    public void testToFloatValue() {
        // The float results widen to double and are compared against 5.5 with a tolerance of
        // 0.001.
        Assert.assertEquals(5.5, ObjectUtils.toFloatValue(null, (float) 5.5), 0.001f);
        Assert.assertEquals(5.5, ObjectUtils.toFloatValue(5.5f, 0), 0.001f);
        Assert.assertEquals(5.5, ObjectUtils.toFloatValue("5.5", 0), 0.001f);
        Assert.assertEquals(5.5, ObjectUtils.toFloatValue("hefe", (float) 5.5), 0.001f);
    }

    @Test
    public void testToDoubleValue() {
        Assert.assertEquals(5.5, ObjectUtils.toDoubleValue(null, 5.5), 0.001);
        Assert.assertEquals(5.5, ObjectUtils.toDoubleValue(5.5, 0), 0.001);
        Assert.assertEquals(5.5, ObjectUtils.toDoubleValue("5.5", 0), 0.001);
        Assert.assertEquals(5.5, ObjectUtils.toDoubleValue("hefe", 5.5), 0.001);
    }

    @Test
    public void testToBooleanValue() {
        // A non-zero number gives true and zero gives false; an unrecognized string such as "blah"
        // returns whatever default is passed.
        Assert.assertTrue(ObjectUtils.toBooleanValue(5, false));
        Assert.assertFalse(ObjectUtils.toBooleanValue(0, true));
        Assert.assertFalse(ObjectUtils.toBooleanValue("blah", false));
        Assert.assertTrue(ObjectUtils.toBooleanValue("blah", true));
    }

    @Test
    public void testNewMap() {
        // Arguments are read as alternating keys and values, so four arguments give two entries.
        Map<String,String> map = ObjectUtils.newMap("a", "b", "c", "d");
        junit.framework.Assert.assertEquals("b", map.get("a"));
        junit.framework.Assert.assertEquals("d", map.get("c"));
        junit.framework.Assert.assertEquals(2, map.size());
        
        try {
            // An odd count leaves the last key without a value and must throw; any Exception type
            // satisfies the catch.
            ObjectUtils.newMap("a", "b", "c");
            junit.framework.Assert.fail("shoudl have failed");
        } catch (Exception arg) {}
    }
    
    @Test
    public void testNewList() {
        List<String> list = ObjectUtils.newList("a","b","c","d");
        junit.framework.Assert.assertEquals("b",list.get(1));
        junit.framework.Assert.assertEquals(4,list.size());
        // With no arguments the result is an empty list.
        list = ObjectUtils.newList();
        junit.framework.Assert.assertEquals(0,list.size());
    }
}
