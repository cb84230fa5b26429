/*
 * Exercises schema XML conversion in two ways. One set of tests feeds malformed schema XML or bad
 * field names and checks the exact error raised. The other builds a Schema with typed and
 * configured fields, serializes it, and checks that deserialization restores the name, field
 * flags, field properties, include fields and schema properties.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.util.BradatoLogger;
import com.bradato.util.XMLSerializer;

import org.junit.Assert;
import org.junit.Test;

public class SchemaConverterTest {
	BradatoLogger log = BradatoLogger.getLogger(getClass());
	private XMLSerializer serializer = XMLSerializer.getInstance();

	public SchemaConverterTest() {
	}
	
	@Test
	public void testTokenizeError() throws Exception {
		// Each of the three error tests uses the same pattern: deserialize wraps the failure, and
		// the cause must be an IllegalArgumentException whose message names the attribute and the
		// offending value.
		try {
			serializer.deserialize("<schema name=\"foo\">" +
					"<fields>" +
					"<field name=\"test\" tokenize=\"bad\"/>" +
					"</fields>" +
					"</schema>");
			// Assert.fail throws an AssertionError, which is not an Exception, so the catch below
			// cannot swallow a missing failure.
			Assert.fail("Expected exception");
		} catch (Exception e) {
			Assert.assertTrue(e.getCause() instanceof IllegalArgumentException);
			Assert.assertEquals("Illegal value for 'tokenize': bad", e.getCause().getMessage());
		}
	}

	@Test
	public void testMultiValueError() throws Exception {
		try {
			serializer.deserialize("<schema name=\"foo\">" +
					"<fields>" +
					"<field name=\"test\" multivalue=\"bad\"/>" +
					"</fields>" +
					"</schema>");
			Assert.fail("Expected exception");
		} catch (Exception e) {
			Assert.assertTrue(e.getCause() instanceof IllegalArgumentException);
			Assert.assertEquals("Illegal value for 'multivalue': bad", e.getCause().getMessage());
		}
	}
	
	@Test
	public void testLowerCaseError() throws Exception {
		try {
			serializer.deserialize("<schema name=\"foo\">" +
					"<fields>" +
					"<field name=\"test\" lowercase=\"bad\"/>" +
					"</fields>" +
					"</schema>");
			Assert.fail("Expected exception");
		} catch (Exception e) {
			Assert.assertTrue(e.getCause() instanceof IllegalArgumentException);
			Assert.assertEquals("Illegal value for 'lowercase': bad", e.getCause().getMessage());
		}
	}

	@Test
	public void testValidateFieldName() throws Exception {
		try {
			// The leading dash breaks the rule for the first character, which must be a letter,
			// number or underscore.
			new SchemaField("-hello");
			Assert.fail("Expected Exception");
		} catch (IllegalArgumentException e) {
			Assert.assertEquals("Illegal field name [-hello]: Field name must start with letter, number or underscore", e.getMessage());
		}

		try {
			// Every character here is allowed except the caret, so this case reaches the second
			// rule, which governs the remaining characters.
			new SchemaField("hello^there");
			Assert.fail("Expected Exception");
		} catch (IllegalArgumentException e) {
			Assert.assertEquals("Illegal field name [hello^there]: Field name must only contain letters, numbers, underscore, period and dash characters", e.getMessage());
		}
	}	
	/**
	 * Round trip: schema property, two typed fields and one field with many settings go in; the
	 * same values must come back out.
	 */
	@Test
	public void testSchemaConverter() throws Exception {
	    Schema schema = new Schema("foo");
	    schema.setProperty("abc", "def");
	    schema.addField(new SchemaField("int", SchemaField.Type.INTEGER));
	    schema.addField(new SchemaField("str", SchemaField.Type.STRING));
	    // Built with the name only, so this field's type comes from the constructor's default.
	    SchemaField sf = new SchemaField("celticswin");
	    sf.setIndexed(true);
	    sf.setHighlight(true);
	    sf.setDynamic(true);
	    sf.setDisplayName("Celtics bBall");
	    sf.setSort(true);
	    sf.addProperty("index.tokenizer", "default");
	    sf.addIncludeField(new String[] {"title_s"});
	    schema.addField(sf);
	    
	
	    String xmlString = serializer.serialize(schema);
	    Schema sch = (Schema) serializer.deserialize(xmlString);
	    Assert.assertEquals("Schema Name", "foo", sch.getName());
	    SchemaField schF = sch.getField("celticswin");
	    // Booleans are boxed so that the message-taking assertEquals(String, Object, Object)
	    // overload applies.
	    Assert.assertEquals("Indexed", Boolean.valueOf(true), Boolean.valueOf(schF.isIndexed()));
	    Assert.assertEquals("DisplayName", "Celtics bBall", schF.getDisplayName());
	    Assert.assertEquals("Sort", Boolean.valueOf(true), Boolean.valueOf(schF.isSort()));
	    // setStored is never called above, so this checks that stored comes back true from what
	    // the field already holds after construction and the setters.
	    Assert.assertEquals("Stored", Boolean.valueOf(true), Boolean.valueOf(schF.isStored()));
	    // setHighlight(true) is expected to come back as the field property "highlight.enabled"
	    // with the string value "true".
	    Assert.assertEquals("Property", "true", schF.getProperty("highlight.enabled"));
	    Assert.assertEquals("Property2", "default", schF.getProperty("index.tokenizer"));
	    // One include field was added from a one-element array, so the count is 1.
	    Assert.assertEquals("IncludeField", 1, schF.getIncludedFieldCount());
	    Assert.assertEquals("def", sch.getProperty("abc"));
	}
}
