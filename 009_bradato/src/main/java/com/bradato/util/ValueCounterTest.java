/*
 * Checks ValueCounter, a per-key tally: increment, decrement and signed update each return the new
 * count, keys never counted read as 0, and getMaxValue reports the key with the highest count, or
 * null once cleared.
 */
package com.bradato.util;

import junit.framework.Assert;

import org.junit.Test;

public class ValueCounterTest {

    @Test
    public void testNoNulls() {
        ValueCounter<String> counter = new ValueCounter<String>();
        counter.increment("a");
        counter.increment("b");
        counter.increment("a");
        // A null key is accepted without error but is not counted, so getCount(null) reads 0
        // below.
        counter.increment(null);

        Assert.assertEquals(2, counter.getCount("a"));
        Assert.assertEquals(1, counter.getCount("b"));
        Assert.assertEquals(0, counter.getCount("d"));
        Assert.assertEquals(0, counter.getCount(null));
        
        Assert.assertEquals("a",counter.getMaxValue());
        
        counter.remove("a");
        Assert.assertEquals(0, counter.getCount("a"));
        
    }

    @Test
    public void testUpdate() {
        ValueCounter<String> counter = new ValueCounter<String>();
        Assert.assertTrue(counter.isEmpty());
        
        Assert.assertEquals(1, counter.increment("a"));
        Assert.assertEquals(1, counter.getCount("a"));
        Assert.assertEquals(24, counter.update("a", 23));
        Assert.assertEquals(24, counter.getCount("a"));
        Assert.assertEquals(23, counter.decrement("a"));
        Assert.assertEquals(23, counter.getCount("a"));
        Assert.assertFalse(counter.isEmpty());
        
        // check for over/underflow - value is signed
        Assert.assertEquals(-489, counter.update("a",-512));
        // Trace of the count: 1, plus 23 gives 24, decrement gives 23, and minus 512 gives -489,
        // so the count is allowed to go negative.
        Assert.assertEquals(-489, counter.getCount("a"));
        // Bringing the only count back to exactly 0 makes isEmpty true, while the decrement to -1
        // below makes it false again.
        Assert.assertEquals(0, counter.update("a", 489));
        Assert.assertTrue(counter.isEmpty());
        Assert.assertEquals(-1, counter.decrement("a"));
        Assert.assertFalse(counter.isEmpty());
        counter.clear();
        Assert.assertTrue(counter.isEmpty());
        Assert.assertNull(counter.getMaxValue());
    }
}
