/*
 * Declares a JUnit test class with a single feeder test method.
 */
package com.bradato.sdk.security;

import org.junit.Test;

public class SecurityFeederTest {
	
	@Test
    public void testFeeder() {
		
	}
}
