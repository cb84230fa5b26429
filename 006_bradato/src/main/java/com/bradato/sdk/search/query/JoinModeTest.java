/*
 * Checks that each JoinMode constant comes back from fromExternal when given its lowercased name.
 */
package com.bradato.sdk.search.query;

import com.bradato.test.SdkTestUtils;

import org.junit.Test;

/**
 *
 * Test of JoinMode enum
 */

public class JoinModeTest {

	@Test
	public void enumTest() throws Exception {
		SdkTestUtils.assertEnumFromExternal(JoinMode.class);
	}

}
