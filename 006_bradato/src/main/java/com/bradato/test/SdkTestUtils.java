/*
 * Looks up an enum's static fromExternal(String) by reflection and asserts that it maps each
 * constant's lowercased toString back to that constant.
 */
package com.bradato.test;

import java.lang.reflect.Method;

import org.junit.Assert;

public class SdkTestUtils {

	@SuppressWarnings("rawtypes")
	public static void assertEnumFromExternal(Class<? extends Enum<?>> clazz) throws Exception {
		Method m = clazz.getDeclaredMethod("fromExternal", String.class);
		
		for (Enum o : clazz.getEnumConstants()) {
			Object r = m.invoke(null, o.toString().toLowerCase());
			Assert.assertEquals(o, r);
		}
		
	}

	
}
