package com.bradato.sdk.security;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;

import org.junit.Test;

/*
 * TODO: Much more thorough testing on BradatoPrincipal is in order. Sorting logic and other conditional clauses not thoroughly tested.
 */
public class BradatoPrincipalTest {
	
	/**
	 * Covers equals/hashCode agreement, the toString layout, rejection of null or empty realms and
	 * bad types, and property round trip.
	 */
	@Test
	public void testBradatoPrincipal() {
		// Two separately built principals with identical fields must hash the same, per the
		// equals/hashCode contract.
		BradatoPrincipal prin = new BradatoPrincipal("TestRealm", "TestUser1_ID", "TestUser1", BradatoPrincipal.PrincipalType.USER);
		BradatoPrincipal samePrin = new BradatoPrincipal("TestRealm", "TestUser1_ID", "TestUser1", BradatoPrincipal.PrincipalType.USER);
		
		// if equal, same hash
		Assert.assertTrue(prin.hashCode() == samePrin.hashCode());
		
		// if not same object type, not equal
		Assert.assertFalse(prin.equals(Integer.valueOf(1)));
		
		// A fresh instance, so equality is decided by field values rather than object identity.
		BradatoPrincipal prin2 = new BradatoPrincipal("TestRealm", "TestUser1_ID", "TestUser1", BradatoPrincipal.PrincipalType.USER);
		
		// same data should hash the same
		Assert.assertTrue(prin.equals(prin2));
		// Whenever equals is true the hashes must match, or hash-based collections lose the
		// principal.
		Assert.assertTrue(prin.hashCode() == prin2.hashCode());
		
		//TODO: make sure all instance variables checked and included in hash?
		//TODO: add null parameter checks to equals 
		prin2.addGroupMembership( new BradatoGroupMembership(prin2.getPrincipalKey(), new BradatoPrincipalKey("TestRealm", "TestGroup2_ID")));
		// Added after TestGroup2_ID, and the expected toString lists TestGroup2_ID first, so
		// memberships keep insertion order.
		prin2.addGroupMembership( new BradatoGroupMembership(prin2.getPrincipalKey(), new BradatoPrincipalKey("TestRealm", "TestGroup1_ID")));
				
		// GUID is realm and principal id lowercased and joined by a colon, e.g. "TestRealm" +
		// "TestUser1_ID" gives "testrealm:testuser1_id". The type prints as "user" and empty roles
		// print as "[]".
		Assert.assertEquals("BradatoPrincipal [realmId=TestRealm, principalId=TestUser1_ID, principalName=TestUser1, principalType=user, groupMemberships="
				+ "[BradatoGroupMembership [groupKey=BradatoPrincipalKey [realmId=TestRealm, principalId=TestGroup2_ID, GUID=testrealm:testgroup2_id], "
				+"principalKey=BradatoPrincipalKey [realmId=TestRealm, principalId=TestUser1_ID, GUID=testrealm:testuser1_id]], "
				+"BradatoGroupMembership [groupKey=BradatoPrincipalKey [realmId=TestRealm, principalId=TestGroup1_ID, GUID=testrealm:testgroup1_id], "
				+"principalKey=BradatoPrincipalKey [realmId=TestRealm, principalId=TestUser1_ID, GUID=testrealm:testuser1_id]]], roles=[]]",
				prin2.toString());
		
		// test for null realm, where that should not be allowed
		BradatoPrincipal prin3 = null;
		// prin3 is only assigned if the constructor returns, so prin3 staying null shows the
		// constructor threw.
		try {
			prin3 = new BradatoPrincipal(null, "TestUser1_ID", "TestUser1", BradatoPrincipal.PrincipalType.USER);
		} catch (IllegalArgumentException ex) {
			Assert.assertNotNull(ex);
		}
		Assert.assertNull(prin3);
		
		// test for empty realm, where that not allowed
		try {
			// Relies on prin3 still being null from the block above; reordering these blocks
			// changes what the assertNull proves.
			prin3 = new BradatoPrincipal("", "TestUser1_ID", "TestUser1", BradatoPrincipal.PrincipalType.USER);
		} catch (IllegalArgumentException ex) {
			Assert.assertNotNull(ex);
		}
		Assert.assertNull(prin3);
		
		// test for bad PrincipalType
		try {
			// Either fromExternal or the constructor may throw here; both are caught by the same
			// IllegalArgumentException handler.
			prin3 = new BradatoPrincipal("TestRealm", "TestUser1_ID", "TestUser1", BradatoPrincipal.PrincipalType.fromExternal("junk"));
		} catch (IllegalArgumentException ex) {
			Assert.assertNotNull(ex);
		}
		Assert.assertNull(prin3);
		
		// test for null realm again
		try {
			prin3 = new BradatoPrincipal(null, "TestUser1_ID", "TestUser1", BradatoPrincipal.PrincipalType.USER);
		} catch (IllegalArgumentException ex) {
			Assert.assertNotNull(ex);
		}
		Assert.assertNull(prin3);

		//	test for prop setting
		prin.setProperty("abc", "def");
		// The cast forces the assertEquals(Object, Object) overload whatever getProperty's
		// declared return type is.
		Assert.assertEquals("def", (Object) prin.getProperty("abc"));
	}
	
	/**
	 * Principals are expected to sort ascending by realm, then ascending by name within a realm.
	 */

	@Test   
	public void testSorting() {

		//create principal names
		BradatoPrincipal pn1 = new BradatoPrincipal("A-realm", "1", "JoeSchmo", BradatoPrincipal.PrincipalType.USER);
		// Four Z-realm principals with ids 2, 4, 5, 6. The expected order AnnP, KMart, MaryX,
		// ZFire (ids 4, 6, 2, 5) shows the name, not the id, orders principals within a realm.
		BradatoPrincipal pn2 = new BradatoPrincipal("Z-realm", "2", "MaryX", BradatoPrincipal.PrincipalType.USER);
		BradatoPrincipal pn3 = new BradatoPrincipal("P-realm", "3", "Beeswax", BradatoPrincipal.PrincipalType.USER);
		BradatoPrincipal pn4 = new BradatoPrincipal("Z-realm", "4", "AnnP", BradatoPrincipal.PrincipalType.USER);
		BradatoPrincipal pn5 = new BradatoPrincipal("Z-realm", "5", "ZFire", BradatoPrincipal.PrincipalType.USER);
		BradatoPrincipal pn6 = new BradatoPrincipal("Z-realm", "6", "KMart", BradatoPrincipal.PrincipalType.USER);

		// populate an unsorted list with the principal names just created.
		List<BradatoPrincipal> actualList= Arrays.asList(pn1, pn2, pn3, pn4, pn5, pn6);
		//sorted list based on criteria specified above
		List<BradatoPrincipal> expectedList= Arrays.asList(pn1, pn3, pn4, pn6, pn2, pn5);
		//sort the list
		Collections.sort(actualList);
		//compare expected sort to actual sort
		Assert.assertEquals("Sorted list of principals not as expected.", expectedList , actualList );
	}
}
