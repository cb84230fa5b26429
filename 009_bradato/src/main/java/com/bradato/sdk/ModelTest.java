/*
 * JUnit tests that build SDK model objects and check their behaviour: error codes and the three
 * exception types (serializability and error context), ingest documents and field values, schema
 * fields (property parsing and type inference), external-string parsing for the query, facet and
 * sort enums, search document lists, tokens, entity type lookup and null message metadata. Many
 * checks go through assertBean and AssertUtils.assertSerializable. Each test creates its own
 * objects, so tests share no state and need no order.
 */
package com.bradato.sdk;

import com.bradato.AbstractKernelTest;
import com.bradato.AssertUtils;
import com.bradato.sdk.error.ErrorCode;
import com.bradato.sdk.error.PlatformError;
import com.bradato.sdk.esb.ExceptionResponse;
import com.bradato.sdk.esb.StringMessage;
import com.bradato.sdk.ingest.EntityTypes;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.schema.SchemaField.Type;
import com.bradato.sdk.search.QueryRequest.FacetFinderMode;
import com.bradato.sdk.search.QueryRequest.SpellCheckMode;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchDocumentList;
import com.bradato.sdk.search.Sort.SortOrder;
import com.bradato.sdk.search.facet.FacetRequest;
import com.bradato.sdk.search.facet.FacetRequest.SortBy;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.token.Token;
import com.bradato.sdk.token.TokenList;
import com.bradato.util.XMLUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

@SuppressWarnings("deprecation")
public class ModelTest extends AbstractKernelTest {
  
  byte [] blah = {'b', 'l', 'a', 'h'}; 
  
  /**
   * Minimal ErrorCode subclass that supplies a fixed code name and takes its number from the
   * caller, so tests can create codes freely.
   */
  public static class TestErrorCode extends ErrorCode {

    private static final long serialVersionUID = 1L;

    public TestErrorCode(long num) {
      super("TEST_ERROR_CODE_BLAH_BLAH_BLAH", num);
    }
    
  }

  
  @Test
  public void testErrorCode() {
    assertBean(PlatformError.MULE_EXCEPTION);
    // The same number is constructed twice. The second attempt sits in a try whose catch is empty,
    // so the test passes whether or not ErrorCode rejects a repeated number.
    new ModelTest.TestErrorCode(1);
    
    try {
      new ModelTest.TestErrorCode(1);
    } catch (Exception e) {
    
    }
  }
  
  @Test
  public void testExceptions() throws Exception {
    // An ExceptionResponse wrapping a null exception must still serialize, as well as one wrapping
    // a real BradatoException below.
    AssertUtils.assertSerializable(new ExceptionResponse(null));
    @SuppressWarnings("resource")
    BradatoException ex = new BradatoException(PlatformError.MULE_EXCEPTION, "blah");
    AssertUtils.assertSerializable(new ExceptionResponse(ex));
  }
  
  @Test
  public void testBradatoException() throws Exception {
    // The (Throwable) cast picks the constructor overload whose third argument is a cause. The
    // object returned by assertSerializable is then checked to still carry the "context" string.
    // The same pattern is repeated for the runtime and IO variants.
    BradatoException ex = AssertUtils.assertSerializable(new BradatoException("context", PlatformError.MULE_EXCEPTION, (Throwable)null, "message"));
    Assert.assertEquals("context", ex.getErrorContext());
  }

  @Test
  public void testBradatoRuntimeException() throws Exception {
    BradatoRuntimeException ex = AssertUtils.assertSerializable(new BradatoRuntimeException("context", PlatformError.MULE_EXCEPTION, (Throwable)null, "message"));
    Assert.assertEquals("context", ex.getErrorContext());
  }
  
  @Test
  public void testBradatoIOException() throws Exception {
    BradatoIOException ex = AssertUtils.assertSerializable(new BradatoIOException("context", PlatformError.MULE_EXCEPTION, (Throwable)null, "message"));
    Assert.assertEquals("context", ex.getErrorContext());
  }

  @Test
  public void testFieldTyping() {
    IngestDocument doc1 = new IngestDocument("1");
    // Only doc1 and doc2 contain int1, each holding one int value.
    doc1.addValue("int1", 7);

    IngestDocument doc2 = new IngestDocument("2");
    doc2.addValue("int1", 9);

    // importFields merges doc2's int1 into doc1's field of the same name. int1 goes from [7] to
    // [7, 9], hence size 2. Both values must stay Integer rather than being converted to another
    // numeric type.
    doc1.importFields(doc2);

    Assert.assertEquals(2, doc1.getField("int1").size());
    Assert.assertEquals(Integer.class, doc1.getField("int1").getValue(0).getValue().getClass());
    Assert.assertEquals(Integer.class, doc1.getField("int1").getValue(1).getValue().getClass());
  }
  
  @Test
  public void testSchema() {
    Schema schema = new Schema("foo");
    SchemaField intfield = new SchemaField("int", SchemaField.Type.INTEGER);
    schema.addField(intfield);
    
    SchemaField strField = new SchemaField("str", SchemaField.Type.STRING);
    schema.addField(strField);
    
    // A name starting with a dot, here ".id", must be refused with a RuntimeException. Reaching
    // the fail call means it was accepted.
    try {
      schema.addField(".id");
      Assert.fail("expected exception");
    } catch (RuntimeException e) {}
    
    
    SchemaField f = assertBean(new SchemaField("hello"));
    f.addProperty("arrgh", "blahs");
    f.addProperty("value", "5");
    // The field's own name is not one of its properties, so only "arrgh" is reported as contained.
    Assert.assertFalse(f.containsProperty("hello"));
    Assert.assertTrue(f.containsProperty("arrgh"));
    Assert.assertTrue(f.isSameField("hello"));
    // "long" was never set, so the 5L default comes back. Both arguments are long, which selects
    // the exact assertEquals(long, long) overload.
    Assert.assertEquals(5, f.getProperty("long", 5l));
    // The stored string "5" is parsed to 5.0 for float and double lookups. The absent "value2"
    // falls back to the 0 default.
    Assert.assertEquals(5, f.getProperty("value", 0f), 0.0001f);
    Assert.assertEquals(0, f.getProperty("value2", 0f), 0.0001f);
    Assert.assertEquals(5, f.getProperty("value", 0d), 0.0001);
    Assert.assertEquals(0, f.getProperty("value2", 0d), 0.0001);
    
    
    // The schema type is inferred from the runtime class of the value: Integer maps to INTEGER,
    // Long to LONG, and so on. An unrecognised class such as plain Object yields null rather than
    // an exception.
    Assert.assertEquals(Type.INTEGER, SchemaField.getSchemaFieldType(5));
    Assert.assertEquals(Type.LONG, SchemaField.getSchemaFieldType(5l));
    Assert.assertEquals(Type.DOUBLE, SchemaField.getSchemaFieldType(5.5d));
    Assert.assertEquals(Type.FLOAT, SchemaField.getSchemaFieldType(5.5f));
    Assert.assertEquals(Type.DATE, SchemaField.getSchemaFieldType(new Date()));
    Assert.assertEquals(Type.STRING, SchemaField.getSchemaFieldType(""));
    Assert.assertNull(SchemaField.getSchemaFieldType(new Object()));
    ArrayList<String> data = new ArrayList<String>();
    data.add("blah");

    // For a wildcard name such as "*_s", isSameField is false even for the identical string.
    f = new SchemaField("*_s");
    
    Assert.assertFalse(f.isSameField("*_s"));
  }
  
  @Test
  public void testIngestFieldValue() throws Exception {
    assertBean(new IngestFieldValue(500L));
    assertBean(new IngestFieldValue(500));
    assertBean(new IngestFieldValue(5.5f));
    assertBean(new IngestFieldValue(5.5d));
    assertBean(new IngestFieldValue(new Date()));
    // The XML string is parsed and converted to a W3C DOM document, so IngestFieldValue is also
    // checked holding a DOM value.
    org.w3c.dom.Document w3cDoc = XMLUtils.createDocumentW3C(XMLUtils.createDocument("<hello/>"));
    assertBean(new IngestFieldValue(w3cDoc));
    assertBean(new IngestFieldValue("blah"));
  }

@Test
  public void testQueryRequest() throws Exception {
    
    // fromExternal accepts several spellings per mode. For example "on", "auto", "auto_correct"
    // and "autocorrect" all give AUTO_CORRECT. An unknown word must throw
    // IllegalArgumentException, whose message is printed.
    assertEquals(SpellCheckMode.OFF, SpellCheckMode.fromExternal("off"));
    assertEquals(SpellCheckMode.SUGGEST, SpellCheckMode.fromExternal("suggest"));
    assertEquals(SpellCheckMode.AUTO_CORRECT, SpellCheckMode.fromExternal("on"));
    assertEquals(SpellCheckMode.AUTO_CORRECT, SpellCheckMode.fromExternal("auto"));
    assertEquals(SpellCheckMode.AUTO_CORRECT, SpellCheckMode.fromExternal("auto_correct"));
    assertEquals(SpellCheckMode.AUTO_CORRECT, SpellCheckMode.fromExternal("autocorrect"));
    assertEquals(SpellCheckMode.AUTO_EXPAND, SpellCheckMode.fromExternal("expand"));
    assertEquals(SpellCheckMode.AUTO_EXPAND, SpellCheckMode.fromExternal("auto_expand"));
    assertEquals(SpellCheckMode.AUTO_EXPAND, SpellCheckMode.fromExternal("autoexpand"));
    try {
        SpellCheckMode.fromExternal("blah");
        Assert.fail("expected IllegalArgumentException");
    } catch (IllegalArgumentException e) {
    	// expected
        System.out.println(e.getMessage());
    }
    
    assertEquals(FacetFinderMode.OFF, FacetFinderMode.fromExternal("off"));
    // Both "corpus" and "results" map to RESULTS.
    assertEquals(FacetFinderMode.RESULTS, FacetFinderMode.fromExternal("corpus"));
    assertEquals(FacetFinderMode.RESULTS, FacetFinderMode.fromExternal("results"));
    try {
        FacetFinderMode.fromExternal("blah");
        Assert.fail("expected IllegalArgumentException");
    } catch (IllegalArgumentException e) {
        System.out.println(e.getMessage());
    }
  }

	/**
	 * Runs both bean and serialization checks on one facet request, so each sort setting below is
	 * checked the same way.
	 */
	public void assertFacetRequest(FacetRequest f) throws Exception {
	    assertBean(f);
	    AssertUtils.assertSerializable(f);
	}
  
	@Test
	public void test() throws Exception {

    assertBean(new IngestDocument("5"));
    assertBean(new IngestFieldValue("blah"));
    assertBean(new QueryString("hello", "simple"));
    assertBean(new PhraseQuery("hello"));
    
    FacetRequest fr = new FacetRequest("blah");
    // One FacetRequest is changed in place through all eight combinations of SortBy and the two
    // SortOrder arguments, and re-checked after each change.
    fr.setSortOrder(SortBy.COUNT, SortOrder.ASCENDING, SortOrder.ASCENDING);
    assertFacetRequest(fr);
    fr.setSortOrder(SortBy.COUNT, SortOrder.ASCENDING, SortOrder.DESCENDING);
    assertFacetRequest(fr);
    fr.setSortOrder(SortBy.COUNT, SortOrder.DESCENDING, SortOrder.ASCENDING);
    assertFacetRequest(fr);
    fr.setSortOrder(SortBy.COUNT, SortOrder.DESCENDING, SortOrder.DESCENDING);
    assertFacetRequest(fr);
    fr.setSortOrder(SortBy.VALUE, SortOrder.ASCENDING, SortOrder.ASCENDING);
    assertFacetRequest(fr);
    fr.setSortOrder(SortBy.VALUE, SortOrder.ASCENDING, SortOrder.DESCENDING);
    assertFacetRequest(fr);
    fr.setSortOrder(SortBy.VALUE, SortOrder.DESCENDING, SortOrder.ASCENDING);
    assertFacetRequest(fr);
    fr.setSortOrder(SortBy.VALUE, SortOrder.DESCENDING, SortOrder.DESCENDING);
    assertFacetRequest(fr);
    
    // Documents are looked up by id. On an empty list, containsDocument gives false and
    // getDocument gives null, not an exception. After add, both find "blah".
    SearchDocumentList rd = new SearchDocumentList();
    Assert.assertFalse(rd.containsDocument("blah"));

    Assert.assertNull(rd.getDocument("blah"));
    rd.add(new SearchDocument("blah"));
    Assert.assertTrue(rd.containsDocument("blah"));
    Assert.assertNotNull(rd.getDocument("blah"));
    
    assertBean(new TokenList("hello", "there"));
    assertBean(new TokenList());

    assertBean(new Token("hello"));
    
    
    // Facet sort keys and sort directions parse from external strings, with "asc"/"ascending" and
    // "desc"/"descending" as synonyms. Unknown input throws IllegalArgumentException, just as the
    // query modes do.
    assertEquals(SortBy.COUNT, SortBy.fromExternal("count"));
    assertEquals(SortBy.VALUE, SortBy.fromExternal("value"));
    try {
        SortBy.fromExternal("blah");
        Assert.fail("expected IllegalArgumentException");
    } catch (IllegalArgumentException e) {
        System.out.println(e.getMessage());
    }
    
    
    assertEquals(SortOrder.ASCENDING, SortOrder.fromExternal("asc"));
    assertEquals(SortOrder.ASCENDING, SortOrder.fromExternal("ascending"));
    assertEquals(SortOrder.DESCENDING, SortOrder.fromExternal("desc"));
    assertEquals(SortOrder.DESCENDING, SortOrder.fromExternal("descending"));
    try {
        SortOrder.fromExternal("blah");
        Assert.fail("expected IllegalArgumentException");
    } catch (IllegalArgumentException e) {
        System.out.println(e.getMessage());
    }
    
  }

  
  @Test
  public void testEntityTypes() {
    // The key "ENTITY_LAT_LON" resolves to "latlon". A misspelled key returns null instead of
    // throwing.
    assertEquals("entity type lookup works", "latlon", EntityTypes.getEntityType("ENTITY_LAT_LON"));
    Assert.assertNull("entity type fails properly", EntityTypes.getEntityType("ENTTY_LAT_LON"));
  }

  @Test
  public void testIncludeFieldsPLAT3080() {
    Schema s = new Schema("foo");
    // addField(String) returns the new SchemaField, so its type can be set in the same statement.
    // strfield is given no type.
    s.addField("intfield").setType(Type.INTEGER);
    s.addField("strfield");
    
    try {
      // Adding the string field as an include of the integer field must throw. Any Exception type
      // is accepted.
      s.getField("intfield").addIncludeField("strfield");
      Assert.fail("should have failed");
    } catch (Exception e) {}
    
  }
  
  @Test
  public void testNullMetaData() {
    StringMessage msg = new StringMessage();
    // Storing a null value must not break later reads: getProperty returns null for it.
    msg.setProperty("foo", null);
    Assert.assertNull(msg.getProperty("foo"));
    // java.util.Properties is a Hashtable and cannot hold null values, so "foo" must be absent
    // after conversion.
    Properties p = msg.getMetadata().toProperties();
    Assert.assertNull(p.get("foo"));
  }


}
