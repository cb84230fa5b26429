/*
 * These tests check that QueryRequest keeps its settings through setters, property strings and a
 * serialization round trip through AssertUtils.assertSerializable. Each test builds a fresh
 * request, sets one aspect, and reads it back from the original, the round-tripped copy or a
 * clone. The aspects are preview, center time, relevancy model names, typed properties, group-by
 * settings and the principal. The equals and hashCode tests change one field at a time and then
 * restore it. This shows that equality follows field values and returns once a field is put back.
 */
package com.bradato.sdk.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradato.AssertUtils;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.security.BradatoGroupMembership;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.BradatoPrincipal.PrincipalType;
import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.sdk.security.BradatoRole;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class QueryRequestTest {

    @Test
    public void testPreview() throws Exception {
        QueryRequest r = new QueryRequest("*:*");
        r.setPreview(true);
        QueryRequest s = AssertUtils.assertSerializable(r);
        assertTrue(r.isPreview());
    }
    
    @Test
    public void testCenterTime() throws Exception {
        // The instant is captured once so the deserialized value can be compared with the exact
        // same Date.
        Date center = new Date();
        QueryRequest r = new QueryRequest("*:*");
        r.setCenterTime(center);
        QueryRequest s = AssertUtils.assertSerializable(r);
        assertEquals(center, s.getCenterTime());
    }

    @Test
    public void testRelevancyModel() throws Exception {
        QueryRequest r = new QueryRequest("foo");
        r.setRelevancyModelNames(new String[] {"a","b","c#5"});
        assertArrayEquals(new String[] {"a","b","c#5"}, r.getRelevancyModelNames());
        QueryRequest s = AssertUtils.assertSerializable(r);
        assertArrayEquals(new String[] {"a","b","c#5"}, s.getRelevancyModelNames());
    }
    
    @Test
    public void testRelevancyModelNull() throws Exception {
        QueryRequest r = new QueryRequest("foo");
        // Null entries are dropped on set, so three entries come back as two, with order kept.
        r.setRelevancyModelNames(new String[] {"a",null,"c#5"});
        assertArrayEquals(new String[] {"a","c#5"}, r.getRelevancyModelNames());
        // An array holding only null gives null rather than an empty array.
        r.setRelevancyModelNames(new String[] {null});
        assertNull(r.getRelevancyModelNames());
    }
    
    @Test
    public void testClearRelevancyModel() throws Exception {
        QueryRequest r = new QueryRequest("foo");
        r.setRelevancyModelNames(new String[] {"a"});
        assertArrayEquals(new String[] {"a"}, r.getRelevancyModelNames());
        // With one name set, the single-name getter returns that name.
        assertEquals("a", r.getRelevancyModelName());
        // An empty array clears the names, so both the array getter and the single-name getter
        // then return null.
        r.setRelevancyModelNames(new String[0]);
        assertNull(r.getRelevancyModelNames());
        assertNull(r.getRelevancyModelName());        
    }
    
    @Test
    public void testRelevancyRest() throws Exception {
        // model names given as a single comma-separated property value
        QueryRequest r = new QueryRequest("foo");
        // The comma-separated value is split into three names, and "c#5" stays whole, so '#' is
        // not a separator.
        r.setProperty("relevancyModel", "a,b,c#5");
        assertArrayEquals(new String[] {"a","b","c#5"}, r.getRelevancyModelNames());
        // A fresh request means the second key is tested with no names left over from the first.
        r = new QueryRequest("foo");
        r.setProperty("relevancyModelName", "a,b,c#5");
        assertArrayEquals(new String[] {"a","b","c#5"}, r.getRelevancyModelNames());
    }
    
    @Test
    public void testTypes() throws Exception {
        QueryRequest req = new QueryRequest("foo");
        assertEquals("foo", req.getQueryString());
        req.setProperty("btrue", true);
        req.setProperty("bfalse", false);
        req.setProperty("bnot", "");
        req = AssertUtils.assertSerializable(req);
        // A stored boolean wins over the default either way, so "btrue" reads true even with
        // default false.
        assertTrue(req.getProperty("btrue", true));
        assertTrue(req.getProperty("btrue", false));
        assertFalse(req.getProperty("bfalse", true));
        assertFalse(req.getProperty("bfalse", false));
        // An empty string read as a boolean with default false gives false.
        assertFalse(req.getProperty("bnot", false));
        // "bnot2" was never set, so each read returns whatever default is passed.
        assertTrue(req.getProperty("bnot2", true));
        assertFalse(req.getProperty("bnot2", false));
        assertFalse(req.getProperty("bdne", false));
        assertTrue(req.getProperty("bdne", true));

        req.setProperty("i1", 1);
        req.setProperty("idne", "");
        req.setProperty("inull", null);
        req = AssertUtils.assertSerializable(req);
        // The integer reads are compared with long literals, so 1 stored and default 1 both come
        // back as 1L.
        assertEquals(1L, req.getProperty("i1", 1));
        assertEquals(2L, req.getProperty("i2", 2));
        // An empty string ("idne") and a null ("inull") both fall back to the default, giving 3
        // and 4.
        assertEquals(3L, req.getProperty("idne", 3));
        assertEquals(4L, req.getProperty("inull", 4));
    }    
    
    @Test  
    public void testEquals() throws Exception {
        QueryRequest req1 = new QueryRequest("foo");
        QueryRequest req2 = new QueryRequest("foo");
        assertTrue(req1.equals(req1));
        assertTrue(req1.equals(req2));
        assertTrue(req2.equals(req1));
        
        // isDebug difference
        req1.setDebug(!req1.isDebug());
        assertFalse(req1.equals(req2));
        
        // Flipping debug back restores equality, so equals compares field values, not identity.
        req1.setDebug(!req1.isDebug());
        assertTrue(req1.equals(req2));    
        
        // getRows() difference
        req1.setRows(req1.getRows()+666);
        assertFalse(req1.equals(req2));
        
        // Subtracting the same 666 restores the original row count, and equality returns.
        req1.setRows(req1.getRows()-666);
        assertTrue(req1.equals(req2));
        
        // offset() difference
        req1.setOffset(req1.getOffset()+777);
        assertFalse(req1.equals(req2));
        
        req1.setOffset(req1.getOffset()-777);        
        assertTrue(req1.equals(req2));
    }
    
    @Test
    public void testHashCode() throws Exception {
        QueryRequest req1 = new QueryRequest("foo");
        QueryRequest req2 = new QueryRequest("foo");
        QueryRequest req3 = new QueryRequest("barf");
        
        assertEquals(req1.hashCode(), req2.hashCode());
        // Requests built from different query strings ("foo" and "barf") are not equal.
        assertFalse(req1.equals(req3));
    }
    
    @Test
    public void testHashCode2() throws Exception {
        QueryRequest req1 = new QueryRequest("foo");
        QueryRequest req2 = new QueryRequest("foo");
        QueryRequest req3 = new QueryRequest("barf");
        
        assertEquals(req1.hashCode(), req2.hashCode());
        assertFalse(req1.equals(req3));
        
        // The test requires different hash codes for these particular inputs, which is stricter
        // than the general hashCode contract because that contract allows collisions.
        assertTrue("hashCode1="+req1.hashCode()+", hashCode3 = "+req3.hashCode(), req1.hashCode() != req3.hashCode());
        
        req1.setDebug(!req1.isDebug());
        assertFalse(req1.equals(req2));
        
        // isDebug difference
        assertTrue("hashCode1="+req1.hashCode()+", hashCode2 = "+req2.hashCode(), req1.hashCode() != req2.hashCode());
        
        req1.setDebug(!req1.isDebug());
        assertTrue(req1.equals(req2));
        
        // getRows() difference
        req1.setRows(req1.getRows()+666);
        assertFalse(req1.equals(req2));
        
        assertTrue("hashCode1="+req1.hashCode()+", hashCode2 = "+req2.hashCode(), req1.hashCode() != req2.hashCode());
        
        req1.setRows(req1.getRows()-666);
        assertTrue(req1.equals(req2));
        
        // offset() difference
        req1.setOffset(req1.getOffset()+777);
        assertFalse(req1.equals(req2));
        
        assertTrue("hashCode1="+req1.hashCode()+", hashCode2 = "+req2.hashCode(), req1.hashCode() != req2.hashCode());
        
        req1.setOffset(req1.getOffset()-777);        
        assertTrue(req1.equals(req2));
    }   
        
    @Test 
    public void testGroupByFilter() throws Exception {
        FieldExpression expected = new StoredField("a");
        QueryRequest req = new QueryRequest("foo");
        // A clone is stored so the request holds its own object, and the later check compares by
        // value after the round trip.
        req.setGroupByFilter(expected.clone());
        req = AssertUtils.assertSerializable(req);
        assertEquals(expected, req.getGroupByFilter());
    }   
    
    @Test
    public void testGroupBy() throws Exception {

    	FieldExpression[] expected = new FieldExpression[]{new StoredField("a"), new StoredField("b")};
    	
    	QueryRequest req = new QueryRequest("foo");
    	// An unset group-by is null, and it stays null after serialization.
    	assertNull(req.getGroupBy());
        req = AssertUtils.assertSerializable(req);
        assertNull(req.getGroupBy());
        // Plain field names are turned into StoredField expressions that equal the expected array.
        req.setGroupBy(new String[]{"a", "b"});
        assertArrayEquals(expected, req.getGroupBy());
        req = AssertUtils.assertSerializable(req);
        assertArrayEquals(expected, req.getGroupBy());
        // The array setter and the list setter below give the same result as the string form.
        req.setGroupBy(expected);
        assertArrayEquals(expected, req.getGroupBy());
        req = AssertUtils.assertSerializable(req);
        assertArrayEquals(expected, req.getGroupBy());
        req.setGroupBy(Arrays.asList(expected));
        assertArrayEquals(expected, req.getGroupBy());
        req = AssertUtils.assertSerializable(req);
        assertArrayEquals(expected, req.getGroupBy());

    }



    @Test
	public void testCloning() throws Exception{
		QueryRequest req = new QueryRequest("*:");
		BradatoPrincipal prin = new BradatoPrincipal("myrealm", "myid", "myname", PrincipalType.USER);
		BradatoPrincipalKey key1 = new BradatoPrincipalKey("foo", "bar");
		BradatoPrincipalKey key2 = new BradatoPrincipalKey("abc", "def");

		// Two memberships and a role make the principal carry nested state, which the clone must
		// keep for the requests to stay equal.
		prin.addGroupMembership(new BradatoGroupMembership(prin.getPrincipalKey(), key1));
		prin.addGroupMembership(new BradatoGroupMembership(prin.getPrincipalKey(), key2));
		prin.addRole(new BradatoRole("role1"));

		req.setPrincipal(prin);

		QueryRequest req2 = req.clone();

		assertEquals(req, req2);
	}
}
