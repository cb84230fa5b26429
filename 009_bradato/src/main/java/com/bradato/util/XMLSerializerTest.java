/*
 * JUnit tests that send SDK objects through XMLSerializer and check what comes back. Most tests
 * serialize an object to XML, often parse the text with XMLUtils into a dom4j Document and count
 * elements by XPath, then deserialize it and compare against the original by equals, by getters,
 * or by serializing again and comparing the text. ApiInit is constructed once before any test
 * runs. The serializer field is shared by all tests, while each test builds its own data. The
 * remaining tests check which exceptions null streams, null documents and an unsupported class
 * produce.
 */
package com.bradato.util;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.BradatoIOException;
import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.error.ErrorCode;
import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.error.PlatformError;
import com.bradato.sdk.esb.MessageHistory;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.search.QueryFeedback;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchDocumentList;
import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.facet.FacetBucket;
import com.bradato.sdk.search.facet.FacetRequest;
import com.bradato.sdk.search.facet.FacetResponse;
import com.bradato.sdk.search.facet.RangeFacetRequest;
import com.bradato.sdk.search.query.JoinQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.phrase.RegexTerm;
import com.bradato.util.serialization.ApiInit;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.StreamException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JUnit tests for XMLSerializer.
 */
@SuppressWarnings("deprecation")
public class XMLSerializerTest {

    /**
     * Shared by every test; some tests call XMLSerializer.getInstance() directly instead, and the
     * two are used interchangeably.
     */
    final XMLSerializer serializer = XMLSerializer.getInstance();
    
    // for debugging
    private final boolean debug = false;
    
    /**
     * Runs ApiInit's no-arg constructor through reflection once, before any test in the class. The
     * new object is discarded, so only the constructor's side effects matter; Class.newInstance is
     * deprecated, which the class-level suppression covers.
     */
    @BeforeClass
    public static void init() throws Exception {
        ApiInit.class.newInstance();
    }
    
    /**
     * Expects serializing Thing to throw some Exception, of any type. Assert.fail throws an
     * AssertionError, which is not an Exception, so the catch cannot swallow a missing failure.
     */
    @Test
    public void testBadSerializer() throws Exception {
        try {
            System.err.println(serializer.serialize(new Thing()));
            Assert.fail("should not have been able to serialize Thing class");    //$NON-NLS-1$
        } catch (Exception e) {
            // good
        }
        // A Date must serialize without throwing; its output is printed, not checked.
        System.err.println(serializer.serialize(new Date()));
    }
    
    @Test
    public void testBradatoException() throws Exception {
        // The empty Object[] supplies no message arguments, so the message "bar" is used as given.
        BradatoException ae1 = new BradatoException(KernelError.CODE_ERROR, new IllegalArgumentException("foo"), "bar", new Object[0]);    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String xml = serializer.serialize(ae1);
        BradatoException ae2 = (BradatoException)serializer.deserialize(xml);
        // The round trip is checked two ways: equality of the exceptions, and identical XML when
        // the copy is serialized again.
        Assert.assertEquals(ae1, ae2);
        Assert.assertEquals(xml, serializer.serialize(ae2));
    }
    
    @Test
    public void testBradatoIOException() throws Exception {
        BradatoIOException ae1 = new BradatoIOException(KernelError.CODE_ERROR, new IllegalArgumentException("foo"), "bar");    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String xml = serializer.serialize(ae1);
        BradatoIOException ae2 = (BradatoIOException)serializer.deserialize(xml);
        Assert.assertEquals(ae1, ae2);
        Assert.assertEquals(xml, serializer.serialize(ae2));
    }
    
    @Test
    public void testBradatoIOExceptionFormat() throws Exception {
        // The message contains a percent sign that a format call could read as a conversion; the
        // round trip must keep the text unchanged.
        BradatoIOException ae1 = new BradatoIOException(KernelError.CODE_ERROR, new IllegalArgumentException("foo"), "bar%foo");    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String xml = serializer.serialize(ae1);
        BradatoIOException ae2 = (BradatoIOException)serializer.deserialize(xml);
        Assert.assertEquals(ae1, ae2);
        Assert.assertEquals(xml, serializer.serialize(ae2));
    }
    
    @Test
    public void testBradatoRuntimeException() throws Exception {
        BradatoRuntimeException ae1 = new BradatoRuntimeException(KernelError.CODE_ERROR, new IllegalArgumentException("foo"), "bar", new Object[0]);    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String xml = serializer.serialize(ae1);
        BradatoRuntimeException ae2 = (BradatoRuntimeException)serializer.deserialize(xml);
        Assert.assertEquals(ae1, ae2);
        Assert.assertEquals(xml, serializer.serialize(ae2));
    }
    
    /**
     * Used for unit testing.
     */
    public static final class Thing {
        /**
         * Thing has no fields; testBadSerializer relies on serializing an instance of it to throw.
         */
        public Thing() {
            // nothing
        }
    }
    
    /**
     * Default output is pretty-printed with newlines and two-space indentation, and a String[]
     * gets the root tag string-array. Passing true as the second argument produces the same
     * elements with no whitespace between them.
     */
    @Test
    public void compactTest() {
        String[] foo = { "bar" };   //$NON-NLS-1$
        String xml = XMLSerializer.getInstance().serialize(foo);
        Assert.assertEquals("<string-array>\n  <string>bar</string>\n</string-array>", xml);  //$NON-NLS-1$
        xml = XMLSerializer.getInstance().serialize(foo, true);
        Assert.assertEquals("<string-array><string>bar</string></string-array>", xml);  //$NON-NLS-1$
    }

    
    /**
     * In compact mode a null must serialize to text that deserializes back to null rather than
     * failing; testDataTypes shows the non-compact form is <null/>.
     */
    @Test
    public void testNull_PLAT_8736() throws Exception {
        String xml = XMLSerializer.getInstance().serialize(null, true);
        System.err.println(xml);
        
        Object o = XMLSerializer.getInstance().deserialize(xml);
        Assert.assertNull(o);
    }

    /**
     * Boxed Character and Byte values get the short root tags char and byte, with the value as
     * element text.
     */
    @Test
    public void testDataTypes() {
        XMLSerializer ser = XMLSerializer.getInstance();
        Assert.assertEquals("<char>c</char>", ser.serialize('c'));

        Assert.assertEquals("<byte>7</byte>", ser.serialize((byte)7));

        Assert.assertEquals("<null/>", ser.serialize(null));

    }

    /**
     * Builds a query request, facets, a phrase query, a full query response and search documents,
     * and round-trips each one. Because count is 1 the loop body runs once; raising count repeats
     * the whole body, and the time printed at the end becomes a rough timing measure.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void testADIDocumentAlias() throws Exception {
        long start = System.currentTimeMillis();
        int count = 1;
        // Created outside the loop, so every iteration would use the same client id.
        UUID clientId = UUID.randomUUID();
        for (int i = 0; i < count; i++) {
            QueryRequest qr = new QueryRequest("dog and cat");    //$NON-NLS-1$
            qr.addFacetField("foo", "bar");    //$NON-NLS-1$ //$NON-NLS-2$
            qr.setWorkflowQueue("wf1", "wf2");    //$NON-NLS-1$ //$NON-NLS-2$
            qr.setClientId(clientId);
            qr.incrementResubmits();
            qr.incrementResubmits();
            qr.setSpellCheckMode(QueryRequest.SpellCheckMode.SUGGEST);

            // Facet filter for field myField, built from a bucket with value myVal and count 88.
            qr.addFacetFilter(new FacetResponse("myField").getFacetFilter(new FacetBucket("myVal", 88L)));    //$NON-NLS-1$ //$NON-NLS-2$
            FacetRequest fr = new FacetRequest("field_s");    //$NON-NLS-1$
            String frxml = serializer.serialize(fr);
            Document xmlResponseDoc = XMLUtils.parse(frxml);
            Element elem = xmlResponseDoc.getRootElement();
            // The // path matches at any depth, so this requires exactly one facetRequest element
            // anywhere in the output.
            Assert.assertEquals(1, elem.selectNodes("//facetRequest").size());    //$NON-NLS-1$
            FacetRequest frq = (FacetRequest)serializer.deserialize(frxml);
            Assert.assertEquals(fr.getField(), frq.getField());
            Assert.assertEquals(fr.getMaxBuckets(), frq.getMaxBuckets());
            Assert.assertEquals(fr.toString(), frq.toString());
            qr.addFacet(fr);
            // One range request with long bounds and one with double bounds, so both constructor
            // forms go through the request's serialization.
            RangeFacetRequest nf = new RangeFacetRequest("size", 10L, 40L, 5);    //$NON-NLS-1$
            qr.addFacet(nf);
            RangeFacetRequest dfr = new RangeFacetRequest("length_d", 10.0, 40.0, 6);    //$NON-NLS-1$
            qr.addFacet(dfr);
            qr.setSort(new Sort("size"), new Sort("quantity"));    //$NON-NLS-1$ //$NON-NLS-2$
            qr.setHighlight(true);

            Query q = new PhraseQuery(new RegexTerm("test"));    //$NON-NLS-1$
            q.setParameter("field", "title");        //$NON-NLS-1$ //$NON-NLS-2$
            // Parameters of several boxed types. The matching asserts below fail if a type changes
            // on the way back, because Integer.valueOf(1).equals(Long.valueOf(1)) is false.
            q.setParameter("intParam", 1);           //$NON-NLS-1$
            q.setParameter("doubleParam", new Double(1.0));     //$NON-NLS-1$
            q.setParameter("floatParam", new Float(1.0f));      //$NON-NLS-1$
            q.setParameter("longParam", 1L);         //$NON-NLS-1$
            q.setParameter("booleanParam", true);    //$NON-NLS-1$

            String qxml = serializer.serialize(q);
            Document qDoc = XMLUtils.parse(qxml);
            Element qelem = qDoc.getRootElement();
            // Exactly two phrase elements are expected for a PhraseQuery holding a RegexTerm; the
            // count fixes the XML shape.
            Assert.assertEquals(2, qelem.selectNodes("//phrase").size());    //$NON-NLS-1$
            Query qrsp = (Query) serializer.deserialize(qxml);

            Assert.assertEquals(q, qrsp);
            Assert.assertEquals( q.getParameter("intParam"), qrsp.getParameter("intParam"));
            Assert.assertEquals( q.getParameter("doubleParam"), qrsp.getParameter("doubleParam"));
            Assert.assertEquals( q.getParameter("floatParam"), qrsp.getParameter("floatParam"));
            Assert.assertEquals( q.getParameter("longParam"), qrsp.getParameter("longParam"));
            Assert.assertEquals( q.getParameter("booleanParam"), qrsp.getParameter("booleanParam"));
            // charParam and byteParam are never set, so these two checks only compare what
            // getParameter returns for an unset name on each side.
            Assert.assertEquals( q.getParameter("charParam"), qrsp.getParameter("charParam"));
            Assert.assertEquals( q.getParameter("byteParam"), qrsp.getParameter("byteParam"));
            Assert.assertEquals(new RegexTerm("test"), ((PhraseQuery)qrsp).getPhrase());

            QueryResponse resp = new QueryResponse(qr);
            Map<String, Object> fbProps = new HashMap<>();
            fbProps.put("foo", "bar"); //$NON-NLS-1$ //$NON-NLS-2$
            // Two feedback entries, only the first with a property map; the later check that
            // get(0) is teststage1 relies on their order surviving.
            resp.addFeedback("teststage1", "msg1", "this is stage 1", fbProps); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            resp.addFeedback("teststage2", "msg1", "this is stage 2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            List<FacetResponse> facets = new ArrayList<>();
            FacetResponse fr1 = new FacetResponse("facet1");    //$NON-NLS-1$
            fr1.setDisplayName("Facet Uno");
            fr1.setFacetTime(777L);
            fr1.add(new FacetBucket("val1", 1));    //$NON-NLS-1$
            fr1.add(new FacetBucket("val2", 2));    //$NON-NLS-1$
            fr1.add(new FacetBucket("val3", 3));    //$NON-NLS-1$
            fr1.add(new FacetBucket("val4", 4));        //$NON-NLS-1$
            // A bucket whose value is Integer 4 rather than a String; the lookup below finds it
            // with the string "4".
            fr1.add(new FacetBucket(Integer.valueOf(4), 4)); // not a string

            facets.add(fr1);
            String frspxml = serializer.serialize(fr1);
            Document frpDoc = XMLUtils.parse(frspxml);
            Element frpelem = frpDoc.getRootElement();
            Assert.assertEquals(1, frpelem.selectNodes("//facetResponse").size());    //$NON-NLS-1$
            FacetResponse fresp = (FacetResponse)serializer.deserialize(frspxml);
            Assert.assertEquals(fr1.getField(), fresp.getField());
            // No bucket was added under facet1, which is the field name, so this only compares
            // what that lookup returns on both sides.
            Assert.assertEquals(fr1.getBucket("facet1"), fresp.getBucket("facet1"));
            Assert.assertEquals(fr1.getFacetTime(), fresp.getFacetTime());

            FacetBucket fb = fr1.getBucket("val1"); // a string //$NON-NLS-1$
            FacetBucket facetb2 = fr1.getBucket("4"); // not a string //$NON-NLS-1$
            String fbxml = serializer.serialize(fb);
            System.err.println(fbxml);
            // Serializing the Integer-valued bucket only has to not throw; its output is not
            // checked.
            serializer.serialize(facetb2);
            Document fbDoc = XMLUtils.parse(fbxml);
            Element fbelem = fbDoc.getRootElement();
            // FacetBucket's root element is the fully qualified class name, unlike the short
            // aliases such as facetRequest used by the other types.
            Assert.assertEquals(1, fbelem.selectNodes("//com.bradato.sdk.search.facet.FacetBucket").size());    //$NON-NLS-1$
            FacetBucket fb2 = (FacetBucket) serializer.deserialize(fbxml);
            Assert.assertEquals(fb.getCount(), fb2.getCount());
            Assert.assertEquals(fb.getDisplayValue(), fb2.getDisplayValue());
            FacetResponse fr2 = new FacetResponse("facet2");    //$NON-NLS-1$
            fr2.add(new FacetBucket("val5", 1));    //$NON-NLS-1$
            fr2.add(new FacetBucket("val6", 2));    //$NON-NLS-1$
            fr2.add(new FacetBucket("val7", 3));    //$NON-NLS-1$
            fr2.add(new FacetBucket("val8", 4));        //$NON-NLS-1$
            facets.add(fr2);
            resp.setFacets(facets);
            SearchDocumentList docs = new SearchDocumentList();
            resp.setDocuments(docs);
            // Properties of type String, Integer and Date; the asserts after the round trip expect
            // the same types back.
            resp.setProperty("foo", "bar");
            resp.setProperty("fooint", 7);
            resp.setProperty("foodate", new Date(0));
            // Two history steps, each with an empty first argument and the numbers 10 and 34.
            resp.addMessageHistory(new MessageHistory("", "step1", 10));
            resp.addMessageHistory(new MessageHistory("", "step2", 34));

            SearchDocument doc = new SearchDocument("1"); //$NON-NLS-1$
            // Multi-valued fields. The features check after the round trip compares only the first
            // value, cat.
            doc.addValues("title", new String[]{"bar1", "bar11"});    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            doc.addValues("features", new String[]{"cat", "dog", "bird"});      //$NON-NLS-1$
            docs.add(doc);
            SearchDocument doc2 = new SearchDocument("2"); //$NON-NLS-1$
            doc2.addValues("title", new String[]{"foo"});    //$NON-NLS-1$
            doc2.addValues("features", new String[]{"bar", "baz"});                    //$NON-NLS-1$
            docs.add(doc2);
            String rxml = serializer.serialize(doc);
            System.err.println(rxml);
            Document rpDoc = XMLUtils.parse(rxml);
            Element relem = rpDoc.getRootElement();
            Assert.assertEquals(1, relem.selectNodes("//searchDocument").size());    //$NON-NLS-1$
            SearchDocument rDoc = (SearchDocument)serializer.deserialize(rxml);
            Assert.assertEquals(doc.getFirstValue("features").getValue(), rDoc.getFirstValue("features").getValue());

            String rlxml = serializer.serialize(docs);
            System.err.println(rlxml);

            Document rlxDoc = XMLUtils.parse(rlxml);
            Element rlelem = rlxDoc.getRootElement();
            Assert.assertEquals(1, rlelem.selectNodes("//searchDocuments").size());    //$NON-NLS-1$
            SearchDocumentList rlDoc = (SearchDocumentList)serializer.deserialize(rlxml);
            // numberFound is never set on docs, so this compares the list's initial value on both
            // sides.
            Assert.assertEquals(docs.getNumberFound(), rlDoc.getNumberFound());
            Assert.assertEquals(docs.iterator().next().getFirstValue("title").stringValue(), 
                    ((SearchDocument)rlDoc.iterator().next()).getFirstValue("title").stringValue());

            // Whole-response round trip: serializing the deserialized copy must reproduce the
            // first XML character for character, covering facets, feedback, properties, history
            // and documents together.
            String xml = serializer.serialize(resp);
            Document qrDoc = XMLUtils.parse(xml);
            Element qrelem = qrDoc.getRootElement();
            Assert.assertEquals(1, qrelem.selectNodes("//queryResponse").size());    //$NON-NLS-1$
            QueryResponse newResp = (QueryResponse)serializer.deserialize(xml);
            // compare the serialized forms
            Assert.assertEquals(xml, serializer.serialize(newResp));
            Assert.assertEquals(2, newResp.getFeedback().size());
            Assert.assertEquals("teststage1", newResp.getFeedback().get(0).getStageName());
            Assert.assertEquals("bar", newResp.getProperty("foo"));
            // The literal 7 is boxed to Integer because getProperty returns an Object, so a
            // property that came back as a Long would fail this check.
            Assert.assertEquals(7, newResp.getProperty("fooint"));
            Assert.assertEquals(new Date(0), newResp.getProperty("foodate"));

            // serialize the feedback by itself
            QueryFeedback fback = newResp.getFeedback().get(0);
            String newfback = serializer.serialize(fback);
            Document fbackDoc = XMLUtils.parse(newfback);
            Element fbackelem = fbackDoc.getRootElement();
            Assert.assertEquals(1, fbackelem.selectNodes("//queryFeedback").size());    //$NON-NLS-1$
            // Deserializes from the parsed dom4j Document instead of from the string, which
            // exercises a different deserialize overload.
            QueryFeedback fback2 = (QueryFeedback)serializer.deserialize(fbackDoc);
            // validate that the objects are the equivalent.
            Assert.assertEquals(fback.getMessageName(), fback2.getMessageName());
            Assert.assertEquals(fback.getStageName(), fback2.getStageName());

            // These modes are set after resp's XML was produced, so they only take part in the
            // standalone request round trip below.
            qr.setStopwordsMode(QueryRequest.StopwordsMode.OFF);
            qr.setSynonymsMode(QueryRequest.SynonymsMode.ON);
            qr.setSynonymBoost(10);
            qr.setFacetFinderMode(QueryRequest.FacetFinderMode.OFF);
            qr.setFacetFinderCount(3);
            String xmlqr = serializer.serialize(qr);
            System.err.println(xmlqr);
            Document qrqDoc = XMLUtils.parse(xmlqr);
            Element qrqelem = qrqDoc.getRootElement();
            Assert.assertEquals(1, qrqelem.selectNodes("//queryRequest").size());    //$NON-NLS-1$
            QueryRequest qr2 = (QueryRequest)serializer.deserialize(qrqDoc);
            Assert.assertEquals(qr.getSynonymsMode(), qr2.getSynonymsMode());
            Assert.assertEquals(qr.getStopwordsMode(), qr2.getStopwordsMode());
            Assert.assertEquals(qr.getSynonymBoost(), qr2.getSynonymBoost());
            Assert.assertEquals(qr.getFacetFinderMode(), qr2.getFacetFinderMode());
            Assert.assertEquals(qr.getFacetFinderMode(), qr2.getFacetFinderMode());

            SearchDocumentList newDocs = newResp.getDocuments();

            // Index 0 is doc (id 1), because it was added to docs before doc2.
            SearchDocument newDoc = newDocs.get(0);
            Assert.assertEquals(doc.getId(), newDoc.getId());
            // Field names are compared without regard to order.
            assertIterableEquals(doc.getFieldNames(), newDoc.getFieldNames());

            // test hierarchical documents
            SearchDocument jd = new SearchDocument("jd1"); //$NON-NLS-1$
            // jd gets doc and doc2 as children. The absolute XPath below requires them as exactly
            // two document elements under searchDocument/children, not as nested searchDocument
            // elements.
            jd.setChildDocuments(doc, doc2);

            String jdxml = serializer.serialize(jd);
            System.err.println(jdxml);

            Document jDoc = XMLUtils.parse(jdxml);
            Element jelem = jDoc.getRootElement();
            Assert.assertEquals(2, jelem.selectNodes("/searchDocument/children/document").size());    //$NON-NLS-1$
            SearchDocument jd2 = (SearchDocument)serializer.deserialize(jdxml);

            assertIterableEquals(jd.getFieldNames(), jd2.getFieldNames());
            // jd adds no title field of its own, so this compares what getField returns for title
            // on the parent and its copy.
            Assert.assertEquals(jd.getField("title"), jd2.getField("title"));

        }
        long stop = System.currentTimeMillis();
        // Prints the elapsed milliseconds for all iterations to standard output.
        System.out.println(stop - start);
    }

    /**
     * Copies both iterables into lists and sorts them with natural ordering before comparing.
     * Order is therefore ignored, but duplicates still count: [a, a] does not equal [a]. A null
     * element makes the sort throw NullPointerException, and two empty iterables compare equal.
     */
    private void assertIterableEquals(Iterable<String> expected, Iterable<String> actual) {
        ArrayList<String> actualFieldNames = new ArrayList<>();
        for (String s : actual) {
            actualFieldNames.add(s);
        }
        ArrayList<String> expectedFieldNames = new ArrayList<>();
        for (String s : expected) {
            expectedFieldNames.add(s);
        }
        Collections.sort(actualFieldNames);
        Collections.sort(expectedFieldNames);
        Assert.assertEquals(expectedFieldNames, actualFieldNames);
    }

    @Test
    public void testErrorCodes() throws ClassNotFoundException {
        // An error-code constant must deserialize to an object equal to the original constant.
        String s = XMLSerializer.getInstance().serialize(PlatformError.ASSERTION_FAILURE);
        System.err.println(s);

        ErrorCode err = (ErrorCode)XMLSerializer.getInstance().deserialize(s);

        Assert.assertEquals(PlatformError.ASSERTION_FAILURE, err);
    }
    
    /**
     * Each block checks the exception's exact class only when the call throws. A call that returns
     * normally also lets the block pass, because no block calls Assert.fail.
     */
    @Test
    public void serializedNegTest() {
        // constructing with a null driver and driver id does not fail
        new TestSerializer(null, null); 
        
        // Serializing null must not throw; the result is not checked.
        serializer.serialize(null);
        
        try {
            OutputStream nullOS = null;
            serializer.serialize("a test", nullOS);
        } catch (Exception e) {
            // getClass is compared exactly, so a subclass of NullPointerException would fail this
            // check.
            Assert.assertEquals(e.getClass(), new NullPointerException().getClass());
        }

        try {
            Writer nullWriter = null;
            serializer.serialize("a test", nullWriter);
        } catch (Exception e) {
            Assert.assertEquals(e.getClass(), new NullPointerException().getClass());
        }

        try {
            String nullStr = null;
            serializer.deserialize(nullStr);
        } catch (Exception e) {
            Assert.assertEquals(e.getClass(), new NullPointerException().getClass());
        }

        try {
            Reader nullrdr = null;
            serializer.deserialize(nullrdr);
        } catch (Exception e) {
            // A null Reader is expected to fail with XStream's StreamException rather than a
            // NullPointerException, unlike the other null inputs.
            Assert.assertEquals(StreamException.class, e.getClass());
        }

        try {
            Document nulldoc = null;
            serializer.deserialize(nulldoc);
        } catch (Exception e) {
            Assert.assertEquals(e.getClass(), new NullPointerException().getClass());
        }

        try {
            Element nullEl = null;
            serializer.deserialize(nullEl);
        } catch (Exception e) {
            Assert.assertEquals(e.getClass(), new NullPointerException().getClass());
        }

        try {
            InputStream nullIs = null;
            serializer.deserialize(nullIs);
        } catch (Exception e) {
            Assert.assertEquals(e.getClass(), new NullPointerException().getClass());
        }
    }
    
    
    @Test
    public void testJoinQuery() throws Exception {
        // A join query with one inner join must serialize and deserialize without throwing; the
        // result is not compared.
        JoinQuery q = new JoinQuery(new PhraseQuery("foo", "bar"));
        q.addInnerJoin(new PhraseQuery("a", "b"));

        String xml = XMLSerializer.getInstance().serialize(q);
        XMLSerializer.getInstance().deserialize(xml);
    }
    
    @Test
    public void resultTime0_plat4956() {
      // A search time of exactly zero must serialize without throwing; the XML is only printed.
      QueryResponse qr = new QueryResponse(new QueryRequest("*:*"));
      qr.setSearchTime(0);
      
      String xml = XMLSerializer.getInstance().serialize(qr);
      System.err.println(xml);
    }
    
    @Test
    public void checkDocID() throws Exception {
        // The id has a leading space plus a newline, a carriage return and a tab. It must survive
        // both the serializer's round trip and plain XML parsing of the id attribute. XML
        // attribute-value normalization turns raw newline, return and tab characters into spaces,
        // so only escaped forms keep them.
        String docID = " foo newline:\n carriage:\r tab:\t";
        IngestDocument doc = new IngestDocument(docID);
        
        DocumentList docs = new DocumentList();
        docs.add(doc);
        
        XMLSerializer ser = XMLSerializer.getInstance();
        String xml = ser.serialize(docs);
        System.err.println(xml);
        
        DocumentList docs2 = (DocumentList)XMLSerializer.getInstance().deserialize(xml);
        Assert.assertEquals(docID, docs2.get(0).getId());
        
        Document d = XMLUtils.parse(xml, false);
        // Reads the id attribute of the document element under the documents root directly from
        // the parsed XML, without the serializer.
        Assert.assertEquals(docID, d.selectSingleNode("/documents/document/@id").getText());
    }

    /**
     * Inner subclass that exposes XStreamSerializer's constructor taking a driver id and a driver;
     * serializedNegTest uses it to show that null for both does not fail at construction.
     */
    public final class TestSerializer extends XStreamSerializer {
        private TestSerializer(String driverId, HierarchicalStreamDriver driver) {
            super(driverId, driver);
        }
    }

}
