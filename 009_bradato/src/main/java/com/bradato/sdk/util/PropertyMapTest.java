/*
 * Exercises PropertyMap as a map whose keys ignore case and keep insertion order. An empty map
 * answers null and false, even for a null key. Mixed-case puts are stored under lower-case keys,
 * and removal keeps the order of the remaining keys.
 */
package com.bradato.sdk.util;

import org.junit.Assert;
import org.junit.Test;

public class PropertyMapTest {

	@Test
	public void test() {
		PropertyMap map = new PropertyMap();
		Assert.assertEquals(0, map.size());
		Assert.assertTrue(map.isEmpty());
		Assert.assertNull(map.get(null));
		Assert.assertFalse(map.containsKey(null));
		Assert.assertFalse(map.containsValue(null));
		Assert.assertFalse(map.containsValue("hello"));
		Assert.assertFalse(map.containsKey("hello"));
		Assert.assertTrue(map.equals(map));
		Assert.assertFalse(map.equals(""));
		
		map.put("a", 1);
		map.put("b", true);
		map.put("C", "test");
		
		Assert.assertEquals(3, map.size());
		Assert.assertFalse(map.isEmpty());
		// Key "C" comes back as "c", so keys are expected lower-cased, and the array order must
		// match insertion order.
		Assert.assertArrayEquals(new String[]{"a", "b", "c"}, map.keySet().toArray());
		Assert.assertArrayEquals(new Object[]{1, true, "test"}, map.values().toArray());
		Assert.assertTrue(map.containsKey("a"));
		Assert.assertTrue(map.containsKey("b"));
		Assert.assertTrue(map.containsKey("c"));
		Assert.assertTrue(map.containsKey("A"));
		Assert.assertTrue(map.containsKey("B"));
		Assert.assertTrue(map.containsKey("C"));
		Assert.assertTrue(map.keySet().contains("a"));
		Assert.assertTrue(map.keySet().contains("b"));
		Assert.assertTrue(map.keySet().contains("c"));
		Assert.assertTrue(map.containsValue("test"));
		Assert.assertTrue(map.containsValue(1));
		Assert.assertTrue(map.containsValue(true));
		Assert.assertEquals(1, map.get("a"));
		Assert.assertEquals(true, map.get("b"));
		Assert.assertEquals("test", map.get("c"));
		Assert.assertEquals(1, map.get("A"));
		Assert.assertEquals(true, map.get("B"));
		Assert.assertEquals("test", map.get("C"));
		
		// remove returns the removed value, here true; a second removal of the same key returns
		// null without changing the size.
		Assert.assertEquals(true, map.remove("b"));
		Assert.assertEquals(2, map.size());
		Assert.assertEquals("a", map.keySet().toArray()[0]);
		Assert.assertEquals("c", map.keySet().toArray()[1]);
		
		Assert.assertNull(map.remove("b"));
		Assert.assertEquals(2, map.size());
		// remove tolerates a null key, as get and containsKey do, and returns null rather than
		// throwing.
		Assert.assertNull(map.remove(null));
		Assert.assertEquals(2, map.size());
		
		Assert.assertTrue(map.equals(map));
		Assert.assertFalse(map.equals(""));
	}

}
