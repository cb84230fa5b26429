/*
 * Exercises the XMLUtils helpers on small documents and strings built inside each test: slash-path
 * joining, resolving and splitting, XPath selection and text access, escaping, XSLT
 * transformation, parsing through pooled SAX readers, file writing and schemaLocation merging.
 * Each test builds its own input, so the tests can run in any order. The one piece of shared state
 * is the static exception field. Worker threads started by parseSimultaneously write to it, and
 * the test thread reads it only after every worker has been joined.
 */
package com.bradato.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.InvalidXPathException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * This class tests some of the functionality in the XMLUtils class used to
 * process XPath expressions.
 */
public class XMLUtilsTest {

    /**
     * Used only by multithreadedUseTest, to report the reader pool count after each round of
     * parsing.
     */
    private static final BradatoLogger log = BradatoLogger.getLogger(XMLUtilsTest.class);

    /**
     * Test method for {@link com.bradato.util.XMLUtils#escape(java.lang.String)}.
     */
    @Test
    public void escapeTest() {
        // Mixes the characters escape is expected to rewrite (<, >, & and ') with ones it must
        // leave alone (backslash and comma).
        String contents = "the <quick> \\brown fox, 'is' &quick";
        String escaped = XMLUtils.escape(contents);
        // Only the five markup characters are rewritten; the backslash and comma pass through
        // unchanged, and the apostrophe becomes the numeric reference &#039; rather than a named
        // entity.
        assertTrue(escaped.equals("the" + " &lt;quick&gt; \\brown fox, &#039;is&#039; &amp;quick"));
    }

    /**
     * Test method for {@link com.bradato.util.XMLUtils#joinPath(java.lang.String[])}.
     */
    @Test
    public void joinPathTest() {
        // The trailing slash on "dog/" must not produce "//". Each segment is joined to the next
        // by exactly one slash.
        assertTrue(XMLUtils.joinPath("/hello", "world", "dog/", "cat").equals("/hello/world/dog/cat"));
        assertTrue(XMLUtils.joinPath("/hello/world", "dog/cat").equals("/hello/world/dog/cat"));
        // A segment that begins with "/" restarts the path, so "/dog" discards "/hello/world" and
        // the result is "/dog/cat".
        assertTrue(XMLUtils.joinPath("/hello", "world", "/dog", "cat").equals("/dog/cat"));
    }

    /**
     * Test method for {@link com.bradato.util.XMLUtils#resolvePath(java.lang.String[])}.
     */
    @Test
    public void resolvePathTest() {
        // ".." removes "there" and "." removes nothing, which leaves "/hello" with no trailing
        // slash.
        assertTrue(XMLUtils.resolvePath("/hello/there/../.").equals("/hello"));
        assertTrue(XMLUtils.resolvePath("/hello/there/../dog/").equals("/hello/dog"));
        // The empty segment between "//" is dropped and ".." removes "dog", giving "/hello/there".
        assertTrue(XMLUtils.resolvePath("/hello//there/dog/..").equals("/hello/there"));
    }

    @Test
    public void splitAttributeTest() {
        String[] s = new String[] { "/hello/there", "friend" };
        String[] s2 = new String[] { "/hello/there", "friend[1]" };
        // The path is split at "/@". The element path comes first, and the attribute name follows
        // without its "@". Any predicate such as "[1]" stays attached to the name.
        assertArrayEquals(XMLUtils.splitAttribute("/hello/there/@friend"), s);
        assertArrayEquals(XMLUtils.splitAttribute("/hello/there/@friend[1]"), s2);
    }

    @Test
    public void splitLastTest() {
        String[] s = new String[] { "/hello/there/..", "." };
        String[] s2 = new String[] { "/hello//there/dog", ".." };
        String[] s3 = new String[] { "/hello//there", "friend[1]" };
        // splitLast cuts at the last separator only and drops that separator. It does no
        // resolving, so "..", "." and an earlier "//" are returned exactly as written.
        assertArrayEquals(XMLUtils.splitLast("/hello/there/../.", '/'), s);
        assertArrayEquals(XMLUtils.splitLast("/hello//there/dog/..", '/'), s2);
        assertArrayEquals(XMLUtils.splitLast("/hello//there/friend[1]", '/'), s3);
    }

    @Test
    public void selectElementTest() {
        Node doc = XMLUtils.createDocument();
        Element element = ((Document) doc).addElement("hello");
        Element element2 = element.addElement("there");
        element2.addElement("friend");
        // "/hello/there/../." selects the hello element. The test requires selectElements and
        // getNodes to return equal results for the same expression.
        assertTrue(XMLUtils.selectElements(doc, "/hello/there/../.").equals(XMLUtils.getNodes(doc, "/hello/there/../.")));
    }

    @Test
    public void getFirstNodeTest() {
        Node doc = XMLUtils.createDocument();
        Element element = ((Document) doc).addElement("hello");
        Element element2 = element.addElement("there");
        element2.addElement("friend");
        // getFirstNode returns the node inside doc itself, so setText changes the document and the
        // following getFirstNodeValue reads "test".
        XMLUtils.getFirstNode(doc,"/hello/there/friend").setText("test");
        assertTrue(XMLUtils.getFirstNodeValue(doc,"/hello/there/friend").equals("test"));
    }

    @Test
    public void selectElementNegTest() {
    	Node doc = XMLUtils.createDocument();
    	Element element = ((Document) doc).addElement("hello");

    	element = null;
    	// Passes a null node. The test fails only if this call throws.
    	XMLUtils.selectElements((Node) element, "/hello/there/../.");

    	try {
    		// An empty expression must raise InvalidXPathException. The fail() call is reached
    		// only if nothing is thrown.
    		XMLUtils.selectElements(doc, "");
    		fail("Expected invalid path exception");
    	} catch (InvalidXPathException e) {
    		// expected
    	}

    	// Empty and null input must not throw, for both resolvePath and escape. The returned
    	// values are not checked.
    	XMLUtils.resolvePath("");
    	XMLUtils.resolvePath((String) null);

    	XMLUtils.escape("");
    	XMLUtils.escape(null);
    }

    @Test
    public void transformTest() throws Exception {
        // Stylesheet that just passes through the original xml.
        String xslt = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
                + "<xsl:stylesheet version=\"1.0\" "
                + "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n"
                + "<xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>"
                + "</xsl:stylesheet>";

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The value 7 is turned into <int>7</int> before the identity stylesheet copies it
        // unchanged. The expected output has a UTF-8 declaration followed directly by the root,
        // with no newline between them. The stylesheet is plain ASCII, so its ISO-8859-1
        // declaration and the UTF-8 bytes decode the same way.
        XMLUtils.transform(7, new ByteArrayInputStream(xslt.getBytes("UTF-8")), bos);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><int>7</int>",
                new String(bos.toByteArray(), "UTF-8"));
    }

    /**
     * Written by whichever worker thread fails last. Thread.join makes every write visible to the
     * test thread once parseSimultaneously returns.
     */
    private static Exception multithreadedTestException;

    @Test
    public void multithreadedUseTest() throws Exception {
        // Builds a root holding 200 identical empty elements, so each parse does enough work for
        // the threads to overlap.
        StringBuilder foo = new StringBuilder("<multiple>");
        for (int x = 0; x < 200; ++x) {
            foo.append("<threads okay=\"true\"/>");
        }
        foo.append("</multiple>");

        parseSimultaneously(foo.toString(), 100);

        log.info("100 threads, pool count %d", XMLUtils.getSAXReaderPoolCount());
        // The pool must never hold more readers than there were parses running at the same time.
        // That is at most 100 here and at most 200 after the second round.
        assertTrue(100 >= XMLUtils.getSAXReaderPoolCount());

        parseSimultaneously(foo.toString(), 200);

        log.info("200 threads, pool count %d", XMLUtils.getSAXReaderPoolCount());
        assertTrue(200 >= XMLUtils.getSAXReaderPoolCount());

        if (multithreadedTestException != null) {
            throw multithreadedTestException;
        }
    }

    /**
     * Creates every thread before starting any, starts them all, then joins them all, so the
     * parses run concurrently and the method returns only once every thread has finished. An
     * exception inside run cannot reach the caller, so it is kept in the static field instead.
     */
    private void parseSimultaneously(final String data, int count) throws InterruptedException {
        Thread[] threads = new Thread[count];
        multithreadedTestException = null;
        for (int i = 0; i < count; ++i) {
            threads[i] = new Thread() {
                @Override
                public void run() {
                    try {
                        XMLUtils.parse(data);
                    } catch (Exception e) {
                        multithreadedTestException = e;
                    }
                }
            };
        }
        for (Thread t : threads) {
            t.start();
        }
        for (Thread t : threads) {
            t.join();
        }
    }


    @Test
    public void parseInputSourceTest() throws DocumentException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<test><doc>text</doc></test>";
        InputSource is = new InputSource(new StringReader(xml));
        // Parses from an InputSource instead of a String, then reads the element text back by
        // XPath.
        Document doc = XMLUtils.parse(is, false);
        assertEquals("text", XMLUtils.getFirstNodeValue(doc, "/test/doc"));
    }

    @Test
    public void testWriteXmlToFile() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<test><doc>666</doc></test>";
        InputSource is = new InputSource(new StringReader(xml));

        final Document doc = XMLUtils.parse(is, false);

        // Relative to the working directory. The file is deleted at the end only if every
        // assertion before that passes.
        final String path = "target/test/com.bradato.util.XMLUtils.output.xml";
        final File outputFile = new File(path);
        XMLUtils.writeXmlToFile(outputFile, doc, null) ;

        assertTrue(outputFile.exists());

        is = new InputSource(new FileReader(path)) ;

        // Parses the written file again so the test checks the full round trip, not just that a
        // file exists.
        final Document doc2 = XMLUtils.parse(is, false);
        assertEquals("666", XMLUtils.getFirstNodeValue(doc2, "/test/doc"));

        //clean-up
        assertTrue(outputFile.delete());

    }

    @Test
    public void pooledSaxReaderTest() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<test><doc>666</doc></test>";

        // Times 100 parses through XMLUtils against 100 parses that each build a new SAXReader.
        // Both timings only go to stderr, and nothing is asserted.
        long start = System.currentTimeMillis();
        for(int i = 0; i < 100; i++){
            XMLUtils.parse(xml);
        }
        long stop = System.currentTimeMillis();
        System.err.println("Pooled: " + (stop - start));

        start = System.currentTimeMillis();
        for(int i = 0; i < 100; i++){
            SAXReader reader = new SAXReader();
            reader.read(new StringReader(xml));
        }
        stop = System.currentTimeMillis();
        System.err.println("Straight: " + (stop - start));
    }


    @Test
    public void testCData_PLAT_9050() throws Exception {
        String xml = "<test>bad stuff</test>";
        // Parses plain text content and then the same text as a CDATA section. The test passes as
        // long as neither parse throws.
        XMLUtils.parse(xml);
        System.err.println("done with #1");

        xml = "<test><![CDATA[bad stuff]]></test>";
        XMLUtils.parse(xml);
        System.err.println("done with #2");
    }

    @Test
    public void testCData_PLAT_9050_try2() throws Exception {
        String xml = "<test>bad stuff</test>";
        // One reader is reused for both reads, which checks that a single configured reader can
        // handle a CDATA document after a plain one.
        SAXReader reader = createSAXReader();
        reader.read(new StringReader(xml));
        System.err.println("done with #1");

        xml = "<test><![CDATA[bad stuff]]></test>";
        reader.read(new StringReader(xml));
        System.err.println("done with #2");
    }

    /**
     * Builds the reader the same way for the test above: an XMLUtils.SinglyConfiguredSAXReader
     * created with false, plus the shared NonValidatingEntityResolver instance.
     */
    public SAXReader createSAXReader() throws Exception {
        SAXReader reader = new XMLUtils.SinglyConfiguredSAXReader(false);
        reader.setEntityResolver(XMLUtils.NonValidatingEntityResolver.getInstance());
        return reader;
    }

    @Test
    public void testMergeSchemas() throws Exception {
        Document d1 = DocumentHelper.createDocument() ;
        d1.setRootElement(DocumentHelper.createElement("root1")) ;

        Document d2 = DocumentHelper.createDocument() ;
        d2.setRootElement(DocumentHelper.createElement("root2")) ;

        // Confirms d2 starts with no schemaLocation attribute, so the later check depends only on
        // what gets merged in.
        assertFalse(d2.asXML().contains("schemaLocation")) ;
        System.err.println(d2.asXML()) ;

        d1.getRootElement().addAttribute(XMLUtils.SCHEMA_LOCATION, "foo bar") ;
        d2.getRootElement().addAttribute(XMLUtils.SCHEMA_LOCATION, "abc def") ;
        // d1's value "foo bar" is appended to d2's existing "abc def" with a single space between
        // them. Only d2, the second argument, is checked afterwards.
        XMLUtils.mergeSchemaLocations(d1, d2);

        assertTrue(d2.asXML().contains("schemaLocation")) ;
        assertTrue(d2.asXML().contains("abc def foo bar")) ;
        System.err.println(d2.asXML()) ;
    }

}
