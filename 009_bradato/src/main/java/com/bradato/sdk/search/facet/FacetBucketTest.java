/*
 * Tests that facet buckets, responses, ranges and requests survive a JSON round trip through one
 * shared ObjectMapper, and in several cases XML serialization and AssertUtils.assertSerializable
 * too. Most tests build an object and pass it to an assertJson overload, which writes JSON, reads
 * it back, asserts equality and returns the copy for further checks. The overload is picked by the
 * argument's static type: a FacetBucket or FacetRequest is read back as that base type, anything
 * else as its runtime class. Filter tests compare the filter a FacetResponse builds from a bucket
 * with one parsed by FacetFilter.valueOf, and expect IllegalArgumentException for malformed text.
 */
package com.bradato.sdk.search.facet;

import com.bradato.AbstractKernelTest;
import com.bradato.AssertUtils;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.util.XMLSerializer;
import com.bradato.util.serialization.json.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

public class FacetBucketTest extends AbstractKernelTest {

    @Test
    public void testResponse() throws Exception {
        System.out.println("testResponse()");
        FacetResponse response = new FacetResponse("test");
        response.setAttribute("hello", "world");
        response.setAttribute("flag", true);
        response.setAttribute("number", 5.5);
        response.setAttribute("values", 500L);
        response.setAttribute("decimal", new BigDecimal("5.6"));
        response.setAttribute("now", new Date());
        response.add(new FacetBucket("a", 10));
        response.add(new FacetBucket("b", 9));
        response.add(new FacetBucket("c", 8));
        String xml = XMLSerializer.getInstance().serialize(response);
        System.err.println(xml);
        // The JSON copy, not the original, goes through assertSerializable, and the "hello"
        // attribute is then read from that copy.
        FacetResponse out = AssertUtils.assertSerializable(assertJson(response));
        Assert.assertEquals("world", out.getAttribute("hello"));
    }

    @Test
    public void testBuckets() throws Exception {
        System.out.println("testBuckets()");
        FacetBuckets response = new FacetBuckets();
        response.setName("test");
        response.setField("testField");
        response.setAttribute("hello", "world");
        response.setAttribute("flag", true);
        response.setAttribute("number", 5.5);
        response.setAttribute("values", 500L);
        response.setAttribute("decimal", new BigDecimal("5.6"));
        response.setAttribute("now", new Date());
        response.add(new FacetBucket("a", 10));
        response.add(new FacetBucket("b", 9));
        response.add(new FacetBucket("c", 8));
        // FacetBuckets has no overload of its own, so the generic assertJson reads it back as its
        // runtime class.
        FacetBuckets out = assertJson(response);
        Assert.assertEquals("world", out.getAttribute("hello"));
        FacetBucket parent = new FacetBucket("parent", 1);
        // Nesting the buckets under a parent makes the XML and JSON round trips cover child
        // buckets as well.
        parent.setChildren(response);
        String xml = XMLSerializer.getInstance().serialize(parent);
        System.err.println(xml);
        AssertUtils.assertSerializable(assertJson(parent));
    }

    @Test
    public void testSchemaBucket() throws Exception {
        System.err.println("testSchemaBucket()");
        assertJson(new SchemaFieldBucket("field", 5, 10));
    }

    @Test
    public void testFilterBucket() throws Exception {
        System.err.println("testFilterBucket()");
        assertJson(new QueryFacetBucket("mylabel", new PhraseQuery("a","b"), 11));
    }

    @Test
    public void testDecimalBucket() throws Exception {
        System.err.println("testDecimalBucket()");
        // The trailing zeros in "5.5000" test a decimal bucket value through JSON and Java
        // serialization.
        FacetBucket expected = new FacetBucket(new BigDecimal("5.5000"), 5);
        AssertUtils.assertSerializable(assertJson(expected));
    }

    @Test
    public void testPointBucket() throws Exception {
        System.err.println("testPointBucket()");
        FacetBucket expected = new FacetBucket(new Point(1,0), 5);
        expected = assertJson(expected);
        // The bucket's value must still come back as a Point after JSON, checked through
        // pointValue.
        Assert.assertEquals(new Point(1,0), expected.pointValue());
    }

    @Test
    public void testStringBucket() throws Exception {
        FacetResponse facet = new FacetResponse("test");
        FacetFilter expected = facet.getFacetFilter(new FacetBucket("value", 5));
        // A filter built from facet "test" and a bucket with value "value" and count 5 equals the
        // text form "name:value=count".
        Assert.assertEquals(expected, FacetFilter.valueOf("test:value=5"));
        // A quoted value parses to the same filter as the unquoted one.
        Assert.assertEquals(expected, FacetFilter.valueOf("test:\"value\"=5"));
        // The count after "=" is not part of equality: 6 still matches a filter built with count
        // 5, while a different value or facet name does not.
        Assert.assertTrue(expected.equals(FacetFilter.valueOf("test:value=6")));
        Assert.assertFalse(expected.equals(FacetFilter.valueOf("test:value1=5")));
        Assert.assertFalse(expected.equals(FacetFilter.valueOf("test1:value=5")));

        // With count 0, the matching text has no "=count" part.
        expected = facet.getFacetFilter(new FacetBucket("value", 0));
        Assert.assertEquals(expected, FacetFilter.valueOf("test:value"));
        Assert.assertEquals(expected, FacetFilter.valueOf("test:\"value\""));

        // The cast selects the String constructor, so this checks a bucket with a null value.
        AssertUtils.assertSerializable(assertJson(new FacetBucket((String) null, 5)));
        
        try {
            // Text with no colon between facet name and value must be rejected.
            FacetFilter.valueOf("testthis");
            Assert.fail("Expected Exception");
        } catch (IllegalArgumentException ex) {
            
        }
        // An unmatched leading quote stays in the value, so this equals a filter for a bucket
        // whose value is the literal "this with a quote.
        Assert.assertEquals(facet.getFacetFilter(new FacetBucket("\"this",0)), FacetFilter.valueOf("test:\"this" ));
    }

    @Test
    public void testIntegerRangeBucket() throws Exception {
        System.err.println("testIntegerRangeBucket()");
        FacetResponse facet = new FacetResponse("test");
        FacetBucket bucket = new FacetBucket(new FacetRange("1 to 2", 1, 2), 5);
        bucket = assertJson(bucket);

        // The result is not checked; the call only has to run without throwing for a bucket
        // restored from JSON.
        facet.getFacetFilter(bucket);

        RangeFacetBucket rangeBucket = new RangeFacetBucket(new FacetRange("1 to 2", 1, 2), 5);
        assertJson(rangeBucket);
        FacetRange range = new FacetRange("1 to 2", 1, 2);
        assertJson(range);

    }

    @Test
    public void testDecimalRangeBucket() throws Exception {
        System.err.println("testDecimalRangeBucket()");
        FacetResponse facet = new FacetResponse("test");
        FacetBucket bucket = new FacetBucket(new FacetRange("1.52 to 5.99", new BigDecimal("1.52"), new BigDecimal("5.99")), 5);
        // The FacetBucket overload reads this back as FacetBucket, so the JSON must rebuild the
        // range value for equality to hold.
        bucket = assertJson(bucket);

        FacetFilter expected = facet.getFacetFilter(bucket);
        AssertUtils.assertSerializable(expected);
        AssertUtils.assertSerializable(bucket);

        FacetRange range = new FacetRange("1.52 to 5.99", new BigDecimal("1.52"), new BigDecimal("5.99"));
        assertJson(range);

    }

    /**
     * A single mapper from JsonSerializer.createObjectMapper serves every test and every
     * assertJson overload.
     */
    private static final ObjectMapper mapper = JsonSerializer.createObjectMapper();
    
    @Test
    public void testFilterJson() throws Exception {
        // The input is a JSON string literal holding the compact text form; filter=label(query)
        // becomes a FilterBasedFacetRequest entry with a PhraseQuery.
        FacetRequest actual = mapper.readValue("\"author(filter=small('Bob'))\"", FacetRequest.class);
        FilterBasedFacetRequest expected = new FilterBasedFacetRequest("author");
        expected.add("small",new PhraseQuery("Bob"));
        Assert.assertEquals(expected, actual);
        assertJson(expected);
    }

    @Test
    public void testRangeJson() throws Exception {
        System.err.println("testRangeJson()");
        // Each range=(label,low,high) becomes a FacetRange in order, and primarySort=ASC becomes
        // SortOrder.ASCENDING.
        FacetRequest actual = mapper.readValue("\"size(range=('<150',0,150),range=('>150',150,500),sortBy=COUNT, primarySort=ASC)\"", FacetRequest.class);
        RangeFacetRequest expected = new RangeFacetRequest("size");
        expected.add(new FacetRange("<150", 0, 150));
        expected.add(new FacetRange(">150", 150, 500));
        expected.setPrimarySortOrder(Sort.SortOrder.ASCENDING);
        
        Assert.assertEquals(expected, actual);
        assertJson(expected);
    }
    private <T> T assertJson(T expected) throws Exception {
        // getClass() returns Class<?>, so the unchecked cast is needed to read the JSON back as
        // the object's own runtime class.
        return assertJson(expected, (Class<? extends T>)expected.getClass());
    }

    /**
     * Chosen whenever the static type is FacetRequest, so subclasses read back as FacetRequest
     * only compare equal if the JSON restores the subtype.
     */
    private FacetRequest assertJson(FacetRequest expected) throws Exception {
        return assertJson(expected, FacetRequest.class);
    }


    private FacetBucket assertJson(FacetBucket expected) throws Exception {
        return assertJson(expected, FacetBucket.class);
    }

    /**
     * Prints the JSON to stderr for inspection and returns the deserialized copy, not the input,
     * so callers can test what came back.
     */
    private <T> T assertJson(T expected, Class<? extends T> type) throws Exception {
        String json = mapper.writeValueAsString(expected);
        System.err.println("JSON:");
        System.err.println(json);
        T output = mapper.readValue(json, type);
        Assert.assertEquals(expected, output);
        return output;
    }

    @Test
    public void testChildRequests() throws Exception {
        //test XML serialization of non-root requests
        FacetRequest request = new FacetRequest("test");
        // Each step replaces the one child facet on the same root request with another request
        // type, then checks XML output, Java serialization and JSON.
        request.setChildFacet(new FacetRequest("children"));
        System.err.println(XMLSerializer.getInstance().serialize(request));
        AssertUtils.assertSerializable(request);
        // The static type is FacetRequest, so the JSON is read back as FacetRequest whatever child
        // is set.
        assertJson(request);
        request.setChildFacet(new RangeFacetRequest("children"));
        System.err.println(XMLSerializer.getInstance().serialize(request));
        AssertUtils.assertSerializable(request);
        assertJson(request);
        request.setChildFacet(new DateFacetRequest("children"));
        System.err.println(XMLSerializer.getInstance().serialize(request));
        AssertUtils.assertSerializable(request);
        assertJson(request);
        request.setChildFacet(new SchemaFacetRequest("children"));
        System.err.println(XMLSerializer.getInstance().serialize(request));
        AssertUtils.assertSerializable(request);
        assertJson(request);
        request.setChildFacet(new FilterBasedFacetRequest("children"));
        System.err.println(XMLSerializer.getInstance().serialize(request));
        AssertUtils.assertSerializable(request);
        assertJson(request);
    }
    
    @Test
    public void testChildren() throws Exception {
        FacetBucket bucket = new FacetBucket("test", 5);
        FacetBuckets children = new FacetBuckets();
        children.setAttribute("attr1", "one");
        children.setField("fieldName");
        children.setName("facetName");
        children.setDisplayName("displayName");
        children.add(new FacetBucket("sub1", 1));
        children.add(new FacetBucket("sub2", 2));
        bucket.setChildren(children);
        // Only Java serialization is checked for a bucket carrying named, attributed child
        // buckets.
        AssertUtils.assertSerializable(bucket);
    }

    @Test
    public void testLongRangeBucket() throws Exception {
        FacetResponse facet = new FacetResponse("test");
        FacetBucket bucket = new FacetBucket(new FacetRange("1 to 2", 1L, 2L), 5);
        // Long bounds only have to build a filter without throwing; the result is not compared.
        facet.getFacetFilter(bucket);

    }

    @Test
    public void testRangeBucket() throws Exception {
        FacetResponse facet = new FacetResponse("test");
        FacetFilter expected = facet.getFacetFilter(new FacetBucket(new FacetRange("1 to 2", 1, 2), 5));
        // All four bracket combinations equal the filter built from the range, so bracket style
        // does not change equality for these bounds.
        Assert.assertEquals(expected, FacetFilter.valueOf("test:[1 TO 2]=5"));
        Assert.assertEquals(expected, FacetFilter.valueOf("test:[1 TO 2}=5"));
        Assert.assertEquals(expected, FacetFilter.valueOf("test:{1 TO 2]=5"));
        Assert.assertEquals(expected, FacetFilter.valueOf("test:{1 TO 2}=5"));

        expected = facet.getFacetFilter(new FacetBucket(new FacetRange("1 to 2", 1, 2), 0));
        Assert.assertEquals(expected, FacetFilter.valueOf("test:[1 TO 2]"));
        Assert.assertEquals(expected, FacetFilter.valueOf("test:[1 TO 2}"));
        Assert.assertEquals(expected, FacetFilter.valueOf("test:{1 TO 2]"));
        Assert.assertEquals(expected, FacetFilter.valueOf("test:{1 TO 2}"));

        // A range with a null label must still be serializable.
        AssertUtils.assertSerializable(new FacetBucket(new FacetRange(null, 1, 2), 5));

        // "*" in the text matches a null bound in the FacetRange, giving an open-ended range.
        Assert.assertEquals(facet.getFacetFilter(new FacetBucket(new FacetRange("1 to *", 1, null), 0)), FacetFilter.valueOf("test:[1 TO *]" ));
        Assert.assertEquals(facet.getFacetFilter(new FacetBucket(new FacetRange("* to 2", null, 2), 0)), FacetFilter.valueOf("test:[* TO 2]" ));

        try {
            // A range without "TO" is rejected.
            FacetFilter.valueOf("test:[1 2]" );
            Assert.fail("Expected Exception");
        } catch (IllegalArgumentException ex) {

        }
        try {
            // Round brackets are not accepted on either side of a range.
            FacetFilter.valueOf("test:(1 TO 2]" );
            Assert.fail("Expected Exception");
        } catch (IllegalArgumentException ex) {

        }
        try {
            FacetFilter.valueOf("test:[1 TO 2)" );
            Assert.fail("Expected Exception");
        } catch (IllegalArgumentException ex) {

        }

    }

}
