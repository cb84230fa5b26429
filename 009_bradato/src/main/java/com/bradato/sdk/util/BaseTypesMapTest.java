/*
 * Checks which value types BaseTypesMap accepts. Strings, boxed and primitive numbers, booleans,
 * dates, nested maps and arrays of these must go in. A Character must be refused with an
 * exception, and a clone must equal its source.
 */
package com.bradato.sdk.util;

import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

public class BaseTypesMapTest {

	@Test
	public void testBasic() {
		// Every put reuses key "a", so the test only proves that each value is accepted without an
		// exception.
		BaseTypesMap<String,Object> map = new BaseTypesMap<String,Object>();
		map.put("a", "abc");
		map.put("a", 7);
		map.put("a", 6L);
		map.put("a", 6.0f);
		map.put("a", 6.9);
		map.put("a", new Double(7.0));
		map.put("a", new Integer(8));
		map.put("a", new Float(4.0f));
		map.put("a", new Long(3));
		map.put("a", false);
		map.put("a", new Boolean(false));
		map.put("a", new Date());
		map.put("a", new BaseTypesMap<String, Object>());
	}
	
	@Test
	public void testArrays() {
		BaseTypesMap<String,Object> map = new BaseTypesMap<String,Object>();
		map.put("a", new String[0]);
		map.put("a", new int[0]);
		map.put("a", new long[0]);
		map.put("a", new float[0]);
		map.put("a", new double[0]);
		map.put("a", new Double[0]);
		map.put("a", new Integer[0]);
		map.put("a", new Float[0]);
		map.put("a", new Long[0]);
		map.put("a", new boolean[0]);
		map.put("a", new Boolean[0]);
		map.put("a", new Date[0]);
		map.put("a", new BaseTypesMap<String, Object>());
	}
	
	@Test
	public void testException() {
		BaseTypesMap<String,Object> map = new BaseTypesMap<String,Object>();
		// Assert.fail throws an AssertionError, which catch(Exception) does not catch, so the test
		// still fails if the Character is accepted.
		try {
			map.put("foo", new Character('a'));
			Assert.fail("should have failed");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Test
	public void testClone() {
		BaseTypesMap<String,Object> map = new BaseTypesMap<String,Object>();
		map.put("2", "b");
		map.put("2", 7);
		map.put("3", 7L);
		map.put("4", 7.0f);
		map.put("5", 7.0d);
		final BaseTypesMap<String,Object> map2 = new BaseTypesMap<String,Object>();
		map2.put("222", "b");
		final BaseTypesList<Object> list = new BaseTypesList<Object>();
		list.add("222");
		// The clone is compared with equals, so it must hold the string, the numbers and the
		// nested list under the same keys.
		map.put("7", list);
		
		BaseTypesMap<String,Object> clone = map.clone();
		Assert.assertEquals(map, clone);
	}
}
