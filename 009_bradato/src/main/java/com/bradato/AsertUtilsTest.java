/*
 * Checks AssertUtils.assertCollectionEquals: lists with the same elements in any order must pass,
 * and lists that differ by a missing, extra or replaced element must make it throw. testFailure
 * catches any Throwable and raises ComparisonFailure only when nothing was thrown.
 */
package com.bradato;

import java.util.Arrays;
import java.util.Collection;

import org.junit.ComparisonFailure;
import org.junit.Test;

public class AsertUtilsTest {

	@Test
	public void testCollectionEquals() {
		AssertUtils.assertCollectionEquals(Arrays.asList(1, 2, 3), Arrays.asList(1, 2, 3));
		AssertUtils.assertCollectionEquals(Arrays.asList(1, 2, 3), Arrays.asList(3, 2, 1));
		AssertUtils.assertCollectionEquals(Arrays.asList("1", "2", "3"), Arrays.asList("3", "2", "1"));

		// Each failing case is caught by one of the two set differences before the size check is
		// reached. Here, {"1","2"} minus {"3","2","1"} is empty, but the reverse leaves {"3"},
		// which reports "were not expected".
		testFailure(Arrays.asList("1", "2"), Arrays.asList("3", "2", "1"));
		testFailure(Arrays.asList("1", "2", "3"), Arrays.asList("3", "2"));
		testFailure(Arrays.asList("1", "2", "3"), Arrays.asList("3", "2", "0"));
		testFailure(Arrays.asList("1", "2", "3"), Arrays.asList("3", "2", "1", "5"));
		
	}
	
	private <T> void testFailure(Collection<T> actual, Collection<T> expected) {
		try {
			AssertUtils.assertCollectionEquals(actual, expected);
		} catch (Throwable t) {
			t.printStackTrace();
			return;
		}
		
		// we shouldn't get here
		throw new ComparisonFailure("AssertUtils.assertCollectionEquals() did not fail as expected", 
				actual.toString(), expected.toString());
		
	}

}
