/*
 * Checks that BradatoPrincipalConverter turns a BradatoPrincipal into fixed XML and back, and that
 * principals survive the shared XMLSerializer round trip. The private helpers testConverter,
 * testSid and testInvalidSid each build a fresh converter. They feed it either a dom4j element to
 * write into or a parsed document to read from, through the XStream Dom4J writer and reader. The
 * @Test methods call those helpers with the constant XML strings, or serialize principals
 * directly: alone, with properties, with a correlation id, or nested in a QueryRequest.
 */
package com.bradato.util.serialization.security;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertFalse;
import static junit.framework.Assert.assertTrue;
import static junit.framework.Assert.fail;

import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.security.BradatoGroupMembership;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.BradatoPrincipal.PrincipalType;
import com.bradato.sdk.security.BradatoPrincipalAlias;
import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.util.StringUtils;
import com.bradato.util.XMLSerializer;
import com.bradato.util.XMLUtils;
import com.thoughtworks.xstream.io.xml.Dom4JReader;
import com.thoughtworks.xstream.io.xml.Dom4JWriter;

import java.util.UUID;

import junit.framework.Assert;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.junit.Test;

/**
 * Tests the {@link BradatoPrincipalConverter} class.
 */
public class BradatoPrincipalConverterTest {
	/**
	 * Expected output for a principal with no group memberships; the single space after the XML
	 * declaration matches what StringUtils.compressWhitespace leaves in testConverter, so
	 * comparison is an exact string match.
	 */
	private static final String MARSHALLED_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> <principal realm-id=\"realm-id\" "
	        + "principal-id=\"prin-id\" principal-name=\"prin\" principal-type=\"user\"/>";

	/**
	 * Expected output after one alias and two memberships are added; the alias is written as an
	 * alias element and memberships as association elements, in the order they were added
	 * (alias-id, then prin3-id, then prin2-id).
	 */
	private static final String MARSHALLED_XML_2 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> "
	        + "<principal realm-id=\"realm-id\" principal-id=\"prin-id\" "
	        + "principal-name=\"prin\" principal-type=\"user\">"
	        + "<associations>"
	        + "<alias>"
	        + "<subject realm-id=\"realm-id\" principal-id=\"prin-id\"/>"
	        + "<predicate>is-member-of</predicate>"
	        + "<object realm-id=\"realm-id\" principal-id=\"alias-id\"/>"
	        + "</alias>"
	        + "<association>"
	        + "<subject realm-id=\"realm-id\" principal-id=\"prin-id\"/>"
	        + "<predicate>is-member-of</predicate>"
	        + "<object realm-id=\"realm-id\" principal-id=\"prin3-id\"/>"
	        + "</association>"
	        + "<association>"
	        + "<subject realm-id=\"realm-id\" principal-id=\"prin-id\"/>"
	        + "<predicate>is-member-of</predicate>"
	        + "<object realm-id=\"realm-id\" principal-id=\"prin2-id\"/>"
	        + "</association>" + "</associations></principal>";

	private static final String MARSHALLED_XML_3 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> "
	        + "<principal realm-id=\"realm-id\" principal-id=\"prin-id\" "
	        + "principal-name=\"prin\" principal-type=\"user\"/>";

	/**
	 * Carries the id as principal-id-data rather than principal-id; testSid asserts this
	 * unmarshals to the principal id "S-1-0-0".
	 */
	private static final String MARSHALLED_XML_4 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> "
	        + "<principal realm-id=\"realm-id\" "
	        + "principal-id-data=\"0100000000000000\" "
	        + "principal-name=\"prin\" principal-type=\"user\"/>";

	/**
	 * Same shape as MARSHALLED_XML_4, but the test expects the principal-id-data value "Anonymous"
	 * to come back unchanged as the principal id.
	 */
	private static final String MARSHALLED_EVERYONE_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> "
	        + "<principal realm-id=\"Anonymous\" "
	        + "principal-id-data=\"Anonymous\" "
	        + "principal-name=\"Anonymous\" principal-type=\"user\"/>";

	/**
	 * Both invalid inputs use principal-id-data; testInvalidSid requires unmarshalling them to
	 * throw IllegalArgumentException.
	 */
	private static final String INVALID_MARSHALLED_SID = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> "
	        + "<principal realm-id=\"realm-id\" "
	        + "principal-id-data=\"bogus\" "
	        + "principal-name=\"prin\" principal-type=\"user\"/>";

	private static final String INVALID_MARSHALLED_SID_2 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> "
	        + "<principal realm-id=\"realm-id\" "
	        + "principal-id-data=\"1000\" "
	        + "principal-name=\"prin\" principal-type=\"user\"/>";

	/**
	 * Being final and false, the marshalled-form print in testConverter never runs unless this is
	 * edited.
	 */
	private final boolean debug = false;

	/**
	 * Tests the {@link BradatoPrincipalConverter} class.
	 * 
	 * @throws DocumentException
	 *             Dom4J exception
	 */
	@Test
	public void testBradatoPrincipalConverter() throws DocumentException {
		BradatoPrincipalKey prinKey = new BradatoPrincipalKey("realm-id",
		        "prin-id");
		BradatoPrincipal principal = new BradatoPrincipal(prinKey, "prin",
		        PrincipalType.USER);

		testConverter(principal, MARSHALLED_XML);

		// Repeats the same round trip; the second pass must yield exactly the same XML, so
		// marshalling and unmarshalling must not alter the principal.
		testConverter(principal, MARSHALLED_XML);

		// An alias is added through the same addGroupMembership call as ordinary memberships, yet
		// the converter must still write it under its own alias element.
		principal.addGroupMembership(new BradatoPrincipalAlias(prinKey,
		        new BradatoPrincipalKey("realm-id", "alias-id")));
		principal.addGroupMembership(new BradatoGroupMembership(prinKey,
		        new BradatoPrincipalKey("realm-id", "prin3-id")));
		principal.addGroupMembership(new BradatoGroupMembership(prinKey,
		        new BradatoPrincipalKey("realm-id", "prin2-id")));

		testConverter(principal, MARSHALLED_XML_2);

		testSid("S-1-0-0", MARSHALLED_XML_4);

		testSid("Anonymous", MARSHALLED_EVERYONE_XML);

		// Exceptions are matched by exact class-name string, so a subclass of
		// IllegalArgumentException would fail the test.
		testInvalidSid("java.lang.IllegalArgumentException", INVALID_MARSHALLED_SID);

		testInvalidSid("java.lang.IllegalArgumentException", INVALID_MARSHALLED_SID_2);
	}

	/**
	 * Tests the reading and writing of properties in the BradatoPrincipal object.
	 * 
	 * @throws ClassNotFoundException
	 */
	@Test
	public void testPropertiesInPrincipal() throws ClassNotFoundException {
		BradatoPrincipal role = new BradatoPrincipal("realm", "role1", "role1",
		        PrincipalType.GROUP);
		role.setProperty("property1", "value1");
		role.setProperty("property2", "value2");
		// A null value must survive the round trip; the check below compares getProperties().get
		// results, so a missing key on the other side would also read back as null.
		role.setProperty("property3", null);
		// A String[] value exercises multi-valued properties, which the loop below compares
		// element by element.
		role.setProperty("multivalprop", new String[] { "multi1", "multi2",
		        "multi3" });
		String xml = XMLSerializer.getInstance().serialize(role);
		System.err.println(xml);
		BradatoPrincipal role2 = (BradatoPrincipal) XMLSerializer.getInstance().deserialize(xml);
		Assert.assertEquals(role, role2);
		for (String key : role.getProperties().keySet()) {
			Object val = role.getProperty(key);
			Object val2 = role2.getProperty(key);
			if (val instanceof String[]) {
				Assert.assertTrue(val2 instanceof String[]);
				String[] vals = (String[]) val;
				String[] vals2 = (String[]) val2;
				// Only the first vals.length entries are compared, using the original array's
				// length.
				for (int i = 0; i < vals.length; i++) {
					Assert.assertEquals(vals[i], vals2[i]);
				}
			} else {
				Assert.assertEquals(role.getProperties().get(key),
				        role2.getProperties().get(key));
			}
		}
	}

	/**
	 * Test that correlation IDs are properly serialized and deserialized.
	 * 
	 * @throws ClassNotFoundException
	 */
	@Test
	@SuppressWarnings("null")
	public void testCorrelationId() throws ClassNotFoundException {
		BradatoPrincipal p1 = new BradatoPrincipal("r1", "p1", "n1", PrincipalType.USER);
		String xml = XMLSerializer.getInstance().serialize(p1);
		BradatoPrincipal p2 = (BradatoPrincipal) XMLSerializer.getInstance().deserialize(xml);
		Assert.assertEquals(p1, p2);
		// With no correlation id set, deserialization must still yield null rather than some
		// default.
		Assert.assertNull(p2.getCorrelationId());

		p1 = new BradatoPrincipal("r1", "p1", "n1", PrincipalType.USER);
		// A random UUID is used so the equality check below can only pass if the actual value was
		// written and read back.
		p1.setCorrelationId(UUID.randomUUID());
		xml = XMLSerializer.getInstance().serialize(p1);
		p2 = (BradatoPrincipal) XMLSerializer.getInstance().deserialize(xml);
		Assert.assertEquals(p1, p2);
		Assert.assertEquals(p1.getCorrelationId(), p2.getCorrelationId());
	}

	/**
	 * Tests the BradatoPrincipal converter on a given principal and a marshalled
	 * form
	 * 
	 * @param principal
	 *            - the BradatoPrincipal to test
	 * @param marshalledXml
	 *            - the marshalled form of the principal
	 * @throws DocumentException
	 *             Dom4J error
	 */
	private void testConverter(BradatoPrincipal principal, String marshalledXml)
	        throws DocumentException {
		// A new converter per call means no converter state carries over between checks.
		BradatoPrincipalConverter conv = new BradatoPrincipalConverter();
		assertTrue(conv.canConvert(BradatoPrincipal.class));
		assertFalse(conv.canConvert(String.class));

		Document dom = XMLUtils.createDocument();
		// The converter writes attributes and child elements into this pre-made principal root, so
		// the expected XML's top element comes from here, not from the converter.
		Element root = dom.addElement("principal");
		Dom4JWriter writer = new Dom4JWriter(root);
		// A null marshalling context is passed; the round trip only passes if the converter
		// handles these principals without one.
		conv.marshal(principal, writer, null);

		// Whitespace is collapsed so formatting from asXML does not break the exact comparison
		// with the constants.
		String xmlString = StringUtils.compressWhitespace(dom.asXML());

		if (debug) {
			System.out.println("marshalledForm: " + xmlString);
		}

		assertEquals(marshalledXml, xmlString);

		dom = XMLUtils.createDocument(marshalledXml);
		// From the document node, the relative path principal selects the root element, which the
		// reader then walks.
		Element topEl = (Element) dom.selectSingleNode("principal");
		Dom4JReader reader = new Dom4JReader(topEl);
		BradatoPrincipal principal2 = (BradatoPrincipal) conv.unmarshal(reader,
		        null);
		System.out.println(principal2);
		// Equality after unmarshal closes the round trip: XML written from the principal, then
		// read from the expected string, must give an equal principal.
		assertEquals(principal, principal2);
	}

	/**
	 * Test unmarshalling of the SID from the BradatoPrincipalConverter.
	 * 
	 * @param expectedSid
	 *            The expected SID to test for
	 * @param marshalledXml
	 *            the marshalled XML being tested
	 * @throws DocumentException
	 */
	private void testSid(String expectedSid, String marshalledXml)
	        throws DocumentException {
		BradatoPrincipalConverter conv = new BradatoPrincipalConverter();
		Document dom = XMLUtils.createDocument(marshalledXml);
		Element topEl = (Element) dom.selectSingleNode("principal");
		Dom4JReader reader = new Dom4JReader(topEl);
		BradatoPrincipal principal = (BradatoPrincipal) conv.unmarshal(reader,
		        null);
		// Only the principal id is checked, which is where principal-id-data ends up after
		// unmarshalling.
		String actualSid = principal.getPrincipalId();
		assertEquals("getPrincipalId", expectedSid, actualSid);
	}

	/**
	 * Test that unmarshalling an invalid SID fails with the expected exception.
	 * 
	 * @param expectedExceptionClass
	 *            the expected exception class
	 * @param marshalledXml
	 *            the marshalled form being tested
	 */
	private void testInvalidSid(String expectedExceptionClass,
	        String marshalledXml) {
		BradatoPrincipalConverter conv = new BradatoPrincipalConverter();
		try {
			Document dom = XMLUtils.createDocument(marshalledXml);
			Element topEl = (Element) dom.selectSingleNode("principal");
			Dom4JReader reader = new Dom4JReader(topEl);
			// The inner try separates unmarshal failures, which are the expected outcome, from XML
			// parse failures in the outer catch.
			try {
				conv.unmarshal(reader, null);
				// If unmarshal returns normally, this fail throws an AssertionFailedError. That is
				// an Error, not an Exception, so the inner catch lets it through and the test
				// fails.
				fail("unmarshal did not fail as expected");
			} catch (Exception e) {
				assertEquals("Unexpected exception " + e.getClass().getName(),
				        expectedExceptionClass, e.getClass().getName());
			}
		} catch (DocumentException e) {
			// Parse errors are turned into a test failure because this helper declares no checked
			// exceptions.
			fail(e.toString());
		}
	}

	/**
	 * Test to ensure that the BradatoPrincipal is properly serialized and
	 * deserialized when store inside a QueryRequest.
	 * 
	 * @throws ClassNotFoundException
	 */
	@Test
	public void testInQueryRequest() throws ClassNotFoundException {
		BradatoPrincipalKey prinKey = new BradatoPrincipalKey("realm-id",
		        "prin-id");
		BradatoPrincipal principal = new BradatoPrincipal(prinKey, "prin",
		        PrincipalType.USER);
		// The principal is nested inside a QueryRequest, so it must be converted correctly when
		// reached as a field of another serialized object.
		QueryRequest req = new QueryRequest("*");
		req.setPrincipal(principal);
		String xml = XMLSerializer.getInstance().serialize(req);
		QueryRequest req2 = (QueryRequest) XMLSerializer.getInstance().deserialize(xml);
		Assert.assertEquals(principal, req2.getPrincipal());
	}

	/**
	 * Tests that the principal type is kept through serialization.
	 * 
	 * @throws Exception
	 */
	@Test
	public void testNullPrincipalType_PLAT_15184() throws Exception {
		BradatoPrincipal p = new BradatoPrincipal("myRealmId", "myPrinId", "myPrinName", PrincipalType.USER);
		String xml = XMLSerializer.getInstance().serialize(p);
		System.err.println(xml);
		BradatoPrincipal p2 = (BradatoPrincipal) XMLSerializer.getInstance().deserialize(xml);
		// The principal type is asserted on its own, not left to equals, so a type lost in
		// serialization shows up here directly.
		Assert.assertEquals(PrincipalType.USER, p2.getPrincipalType());
		Assert.assertEquals(p, p2);
	}
}
