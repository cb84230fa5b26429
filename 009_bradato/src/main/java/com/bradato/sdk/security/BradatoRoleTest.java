/*
 * Exercises BradatoRole construction, equality, hashing and setters through assertions on name and
 * subgroup values. The tests pin down that a one-argument role gets subgroup "*", so it equals the
 * same role built with an explicit "*". Roles with a null name or null subgroup are unequal to
 * roles that have values there.
 */
package com.bradato.sdk.security;

import junit.framework.Assert;

import org.junit.Test;

/*
 * TODO: Need to finish writing tests.
 * 		Have to determine what some of these methods even should do.
 */
public class BradatoRoleTest {
	
	private static final String ROLE_NAME = "Idiot";
	private static final String GROUP_NAME = "Pointy-haired";
	private static final String ROLE_NAME2 = "Imbecile";
	private static final String GROUP_NAME2 = "Bald";
	
	
	@Test
	public void testRoleCtors() {

		BradatoRole r0 = new BradatoRole((String)null, (String)null);
		BradatoRole r01 = new BradatoRole((String)null, GROUP_NAME);
		BradatoRole r10 = new BradatoRole(ROLE_NAME, (String)null);
		BradatoRole r20 = new BradatoRole(ROLE_NAME, (String)null);
		Assert.assertEquals(r0, r0);
		Assert.assertEquals(r0.hashCode(), r0.hashCode());
		Assert.assertFalse(r0.equals(null));
		Assert.assertFalse(r0.equals("String"));
		Assert.assertFalse(r0.equals(r01));
		Assert.assertFalse(r01.equals(r0));
		Assert.assertFalse(r0.equals(r10));
		Assert.assertFalse(r10.equals(r0));
		// Two roles with the same name and a null subgroup compare equal, so equals must treat
		// matching nulls as equal rather than failing.
		Assert.assertTrue(r10.equals(r20));

		BradatoRole r = new BradatoRole(ROLE_NAME);
		Assert.assertFalse(r10.equals(r));
		Assert.assertFalse(r01.equals(r));
		Assert.assertEquals("getName", ROLE_NAME, r.getName());
		// CHECK if this should be null or "*"?
		Assert.assertEquals("getSubgroup", "*", r.getSubgroup());
		Assert.assertEquals(r, r);
		Assert.assertEquals(r.hashCode(), r.hashCode());
		Assert.assertFalse(r.equals(r0));
		Assert.assertFalse(r0.equals(r));
		// Unequal hashes are asserted here even though the equals/hashCode contract does not
		// require them, so these assertions depend on the concrete hash formula.
		Assert.assertFalse(r.hashCode() == r0.hashCode());

		BradatoRole r2 = new BradatoRole(ROLE_NAME, "*");
		Assert.assertEquals("getName", ROLE_NAME, r2.getName());
		Assert.assertEquals("getSubgroup", "*", r2.getSubgroup());
		// Equality with r shows that the default subgroup from the one-argument constructor is
		// exactly "*".
		Assert.assertEquals(r, r2);
		Assert.assertEquals(r.hashCode(), r2.hashCode());
		
		BradatoRole r3 = new BradatoRole(ROLE_NAME, GROUP_NAME);
		Assert.assertEquals("getName", ROLE_NAME, r3.getName());
		Assert.assertEquals("getSubgroup", GROUP_NAME, r3.getSubgroup());
		Assert.assertFalse(r.equals(r3));
		Assert.assertFalse(r3.equals(r));
		Assert.assertFalse(r.hashCode() == r3.hashCode());
		
		BradatoRole r4 = new BradatoRole(ROLE_NAME2, GROUP_NAME2);
		Assert.assertEquals("getName", ROLE_NAME2, r4.getName());
		Assert.assertEquals("getSubgroup", GROUP_NAME2, r4.getSubgroup());
		Assert.assertFalse(r.equals(r4));
		Assert.assertFalse(r4.equals(r));
		Assert.assertFalse(r.hashCode() == r4.hashCode());
	}
	
	@Test
	public void testRoleSetters() {
		//TODO: refactor ctor for role
		BradatoRole r = new BradatoRole(ROLE_NAME, GROUP_NAME);
		Assert.assertEquals("getName", ROLE_NAME, r.getName());
		// Each setter replaces the value given to the constructor, and each is checked by reading
		// it back through its getter.
		r.setName(ROLE_NAME2);
		Assert.assertEquals("getName", ROLE_NAME2, r.getName());
		r.setSubgroup(GROUP_NAME2);
		Assert.assertEquals("getSubgroup", GROUP_NAME2, r.getSubgroup());
		
	}

}
