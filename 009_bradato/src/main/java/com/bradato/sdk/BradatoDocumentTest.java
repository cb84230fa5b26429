/*
 * Tests SearchDocument and IngestDocument behaviour: deep cloning, the reserved ".id" and ".score"
 * fields, field renaming, appending values, and whether typed values keep their classes. Most
 * tests build a document and hand it to one of the two static assertSerialize overloads. Each
 * overload writes the document and reads it back five times through a binary serializer, then once
 * through the XMLSerializer singleton, and each result must equal the input. Only the
 * SearchDocument overload also does a JSON round trip, using the shared Jackson mapper. checkType
 * instead goes through AssertUtils.assertSerializable and then inspects the classes of the
 * deserialized values.
 */
package com.bradato.sdk;

import com.bradato.AssertUtils;
import com.bradato.client.streaming.DocumentSerializer;
import com.bradato.client.streaming.SearchDocumentSerializer;
import com.bradato.sdk.ingest.ByteArrayContentPointer;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestField;
import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchFieldValue;
import com.bradato.sdk.search.relevancy.RelevancyFeatureVector;
import com.bradato.sdk.token.TokenList;
import com.bradato.util.XMLSerializer;
import com.bradato.util.serialization.json.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.junit.Assert;
import org.junit.Test;

public class BradatoDocumentTest {
  
  /**
   * Built once by JsonSerializer.createObjectMapper so the JSON round trip uses the library's own
   * mapper setup; only the SearchDocument overload of assertSerialize reads it.
   */
  private static final ObjectMapper mapper ;
  
  static {
    mapper = JsonSerializer.createObjectMapper();
  }
  
  @Test
  public void testClone() {
    SearchDocument doc = new SearchDocument("test");
    doc.setChildDocuments(new SearchDocument[] { new SearchDocument("child") });
    SearchDocument clone = doc.clone();
    Assert.assertTrue(clone != doc);
    Assert.assertTrue(clone.getChildDocument(0) != doc.getChildDocument(0));
  }
  
  @Test
  public void testFieldFeatures() throws Exception {
    System.err.println("testFieldFeatures()");
    SearchDocument doc = new SearchDocument("test");
    SearchFieldValue value = new SearchFieldValue("testValue");
    // The weights include a fraction and zeros, so the serialized forms must keep non-integer and
    // zero feature values intact.
    value.setFeatures(RelevancyFeatureVector.valueOf("a=1,b=0.5,c=2,d=0"));
    doc.addValue("testField", value);
    // Puts a plain int field next to the featured string field, so both kinds of value travel
    // through each format in one document.
    doc.addValue("intField", 500);
    assertSerialize(doc);
  }

  @Test
  public void testId() throws Exception {
    SearchDocument doc = new SearchDocument();
    doc.addValue(".id", "hello");
    Assert.assertEquals("hello", doc.getId());
    
    doc = new SearchDocument();
    doc.addValues(".id", new String[] { "hello", "world"});
    Assert.assertEquals("", doc.getId());
    
    doc = new SearchDocument();
    doc.addValue(".id", 55);
    Assert.assertEquals("55", doc.getId());
    
    doc = new SearchDocument("hello");
    doc.addValue(".id", "world");
    Assert.assertEquals("", doc.getId());
  }
  
  @Test
  public void testScore() throws Exception {
    SearchDocument doc = new SearchDocument();
    doc.addValues(".score", new Number[] { 55f});
    Assert.assertEquals(55.0, doc.getScore(), 0.001f);
    
    doc = new SearchDocument();
    doc.addValues(".score", new Number[] { 55, 56});
    Assert.assertEquals(0.0, doc.getScore(), 0.001f);
    
    doc = new SearchDocument();
    doc.addValues(".score", new String[] { "foo"});
    // The empty catch is the passing path; reaching Assert.fail means the string "foo" was not
    // parsed as a number.
    try {
      doc.getScore();
      Assert.fail("Expected number format exception");
    } catch (NumberFormatException e) {
    }
  }

  
  @Test
  public void testRenameField() {
    IngestDocument doc = getDoc();
    doc.addValue("title", "abc");
    doc.addValues("text", new String[] { "a", "b" });
    String[] s = {"a", "b", "c", "d"};
    doc.addValues("text3", s);
    doc.renameField("title", "author");
    doc.renameField("text", "text2");    
    Assert.assertEquals(null, doc.getField("title"));
    Assert.assertEquals(1, doc.getField("author").size());
    Assert.assertEquals("abc", doc.getFirstValue("author").stringValue());
    Assert.assertEquals(null, doc.getField("text"));
    Assert.assertEquals(2, doc.getField("text2").size());
    Assert.assertEquals("a", doc.getField("text2").getValue(0).stringValue());
    Assert.assertEquals("b", doc.getField("text2").getValue(1).stringValue());
    Assert.assertEquals(4, doc.getField("text3").size());
    Assert.assertEquals("a", doc.getField("text3").getValue(0).stringValue());
    Assert.assertEquals("b", doc.getField("text3").getValue(1).stringValue());
    Assert.assertEquals("c", doc.getField("text3").getValue(2).stringValue());
    Assert.assertEquals("d", doc.getField("text3").getValue(3).stringValue());

  }

  @Test
  public void testDefaultFieldFactory() throws Exception {
    IngestDocument doc = getDoc();
    doc.addValue("int", 1);
    checkType(Integer.class, doc, "int");
    doc.addValue("double", 1.0);
    checkType(Double.class, doc, "double");
    doc.addValue("float", 1.0f);
    checkType(Float.class, doc, "float");
    doc.addValue("long", 1l);
    checkType(Long.class, doc, "long");
    doc.addValue("date", new Date());
    checkType(Date.class, doc, "date");
    assertSerialize(doc);
  }
  
  @SuppressWarnings("rawtypes")
  private void checkType(Class c, IngestDocument doc, String fieldName) throws Exception {
    checkType(c, doc, fieldName, true);
  }
  
  /**
   * Protected, so a subclass can override it and run the same tests on another IngestDocument;
   * here it yields id "123".
   */
  protected IngestDocument getDoc() {
    return new IngestDocument("123");
  }
  
  @SuppressWarnings("rawtypes")
  private void checkType(Class c, IngestDocument doc, String fieldName, boolean checkEquals) throws Exception {
    // Reassigns the parameter to the copy returned by assertSerializable, so the type checks below
    // run on deserialized values rather than on the original ones.
    doc = AssertUtils.assertSerializable(doc, checkEquals);    
    IngestField f = doc.getField(fieldName);
    for (Iterator<IngestFieldValue> i=f.iterator(); i.hasNext();) {
      IngestFieldValue v = i.next();
      System.out.println(c+" : " + f.getClass());
      // Compares classes with equals, so a subclass or a widened type fails; every value in the
      // field must be exactly class c.
      Assert.assertTrue(c.equals(v.getValue().getClass()));
    }
  }
  
  @Test
  public void testSetField() {
    IngestDocument doc = new IngestDocument("1");
    doc.addValue("blah", "foo");
    IngestField field = doc.getField("blah");
    Assert.assertEquals("blah", field.getName());
    Assert.assertEquals(1, field.size());
    Assert.assertEquals("foo", field.getFirstValue().getValue());
    
    doc.addValues("Tvalue", new Number[] {2, 5});
    field = doc.getField("Tvalue");
    Assert.assertEquals("Tvalue", field.getName());
    Assert.assertEquals(2, field.size());
    // The literal 2 autoboxes to Integer, so this passes only if the stored value is still an
    // Integer.
    Assert.assertEquals(2, field.getValue(0).getValue());
    Assert.assertEquals(5, field.getValue(1).getValue());
  }
  
  
  
  @Test
  public void addToFieldTest() throws Exception {
    IngestDocument doc = new IngestDocument("123");
    doc.addValue("foo", "1");
    Assert.assertEquals("1", doc.getFirstValue("foo").getValue());
    doc.addValue("foo", "2");
    Assert.assertEquals("1", doc.getFirstValue("foo").getValue());
    Assert.assertEquals("2", doc.getField("foo").getValue(1).getValue());
    assertSerialize(doc);
  }
  
  @Test
  public void testBigDecimal() throws Exception {
    System.err.println("testBigDecimal()");
    IngestDocument doc = new IngestDocument("1");
    // The decimal fraction 55.99 must survive each format exactly.
    doc.addValue("test", new BigDecimal("55.99"));
    assertSerialize(doc);
  }
  
  @Test
  public void testBigInteger() throws Exception {
    System.err.println("testBigInteger()");
    IngestDocument doc = new IngestDocument("1");
    // This 48-digit value is far beyond long range, so every serializer must carry BigInteger
    // without narrowing it.
    doc.addValue("test", new BigInteger("892374987230987492879483274983274982347923847938"));
    assertSerialize(doc);
  }
  
  @Test
  public void testNullField() throws Exception {
    System.err.println("testNullField()");
    IngestDocument doc = new IngestDocument("1");
    // The field has no values, so the serializers must handle and round-trip an empty field.
    doc.setField(new IngestField("test"));
    assertSerialize(doc);
  }
  
  @Test
  public void testDocumentMode() throws Exception {
    // Each of the four DocumentMode constants is round-tripped to check that the mode is written
    // and restored.
    assertSerialize(new IngestDocument("1", DocumentMode.ADD));
    assertSerialize(new IngestDocument("1", DocumentMode.DELETE));
    assertSerialize(new IngestDocument("1", DocumentMode.CREATE));
    assertSerialize(new IngestDocument("1", DocumentMode.PARTIAL));
  }
  
  @Test
  public void testCorrelationId() throws Exception {
    IngestDocument doc = new IngestDocument("5");
    // A random UUID gives a different correlation id on each run, and it must survive both
    // formats.
    doc.setCorrelationId(UUID.randomUUID());
    assertSerialize(doc);
  }
  
  @Test
  public void testDocumentLocale() throws Exception {
    IngestDocument doc = new IngestDocument("5");
    doc.setLocale(Locale.ENGLISH);
    assertSerialize(doc);
  }
  
  @Test
  public void testByteArrayContentPointer() throws Exception {
    IngestDocument doc = new IngestDocument("5");
    // The byte array contains a zero byte, and both the pointer id and the raw bytes must
    // round-trip.
    doc.addValue("cp", new ByteArrayContentPointer("myid", new byte[] {5, 6, 11, 0, 1}));
    assertSerialize(doc);
  }
  
  @Test
  public void testTokenList() throws Exception {
    String value = "['the'@400#0~3] ['siboney'@1000#4~11] ['were'#12~16] ['the'#17~20] ['first'@1000#21~26] ['to'#27~29] "
        + "['inhabit'#30~37] ['the'#38~41] ['islands'@1000#42~49] ['of'#50~52] ['antigua'@1000#53~60, '1':'location'@23,"
        + " '-1':'location'@22, '-1':'start_location'@22, '-1':'end_location'@22, '3':'location'@23, '-1':'location'@22, "
        + "'-1':'start_location'@22] ['and'@2000#61~64, '-1':'location'@22, '-1':'in_location'@22] "
        + "['barbuda'@2000#65~72, '-1':'location'@22, '-1':'end_location'@22, '1':'location'@23, '-1':'location'@22, "
        + "'-1':'start_location'@22, '-1':'end_location'@22] ['in'#73~75] ['2400'@1000#76~80] ['b.c.'@2000#81~85] "
        + "[','@5#85~86] ['but'#87~90] ['arawak'@1000#91~97] ['indians'@2000#98~105] ['populated'#106~115] "
        + "['the'#116~119] ['islands'@1000#120~127] ['when'#128~132] ['columbus'@1000#133~141] "
        + "['landed'@2000#142~148] ['on'#149~151] ['his'#152~155] ['second'@1000#156~162] ['voyage'@2000#163~169] "
        + "['in'#170~172] ['1493'@1000#173~177] ['.'@805#177~178] ['early'@1400#179~184] ['settlements'@2000#185~196] "
        + "['by'#197~199] ['the'#200~203] ['spanish'@1000#204~211] ['and'@2000#212~215] ['french'@2000#216~222] "
        + "['were'#223~227] ['succeeded'#228~237] ['by'#238~240] ['the'#241~244] ['english'@1000#245~252] "
        + "['who'#253~256] ['formed'#257~263] ['a'#264~265] ['colony'@1000#266~272] ['in'#273~275] ['1667'@1000#276~280] "
        + "['.'@805#280~281] ['slavery'@1400#282~289] [','@5#289~290] ['established'#291~302] ['to'#303~305] ['run'#306~309] "
        + "['the'#310~313] ['sugar'@1000#314~319] ['plantations'@2000#320~331] ['on'#332~334] ['antigua'@1000#335~342, "
        + "'1':'location'@23, '-1':'location'@22, '-1':'start_location'@22, '-1':'end_location'@22] [','@5#342~343] "
        + "['was'#344~347] ['abolished'#348~357] ['in'#358~360] ['1834'@1000#361~365] ['.'@805#365~366] ['the'@400#367~370] "
        + "['islands'@1000#371~378] ['became'#379~385] ['an'#386~388] ['independent'@1000#389~400] ['state'@2000#401~406] "
        + "['within'#407~413] ['the'#414~417] ['british'@1000#418~425] ['commonwealth'@2000#426~438] ['of'#439~441] "
        + "['nations'@1000#442~449] ['in'#450~452] ['1981'@1000#453~457] ['.'@805#457~458] ['withboost'^50] ['withflags'$2020]";
    
    TokenList tokens = TokenList.valueOf(value);
    IngestDocument doc = new IngestDocument("1");
    doc.addValue("foo", "value");
    // Attaches the parsed tokens to the first value of the field just added, so the token list is
    // serialized as part of that value.
    doc.getField("foo").getFirstValue().setTokenList(tokens);
    assertSerialize(doc);
    
    doc = new IngestDocument("1");
    doc.addValue("foo", "value");
    // Repeats the check with an empty TokenList to cover a value whose token list has no entries.
    doc.getField("foo").getFirstValue().setTokenList(new TokenList());
    assertSerialize(doc);

  }
  
  public static void assertSerialize(SearchDocument doc) throws Exception {
    SearchDocumentSerializer ds = new SearchDocumentSerializer();
    // One serializer instance is reused for all five passes, with fresh streams each time, so
    // repeated writes and reads must keep yielding equal documents.
    for (int i=0; i<5; i++) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ds.write(out, doc);
      ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
      SearchDocument result = ds.read(in);
      // The format label plus the document id in the message shows which serializer and which
      // document failed.
      Assert.assertEquals("BINARY " + doc.getId(), doc, result);
    }
    
    XMLSerializer xs = XMLSerializer.getInstance();
    // Serializes to the XML form and straight back, then compares the result with the original by
    // equals.
    Assert.assertEquals("XSTREAM " + doc.getId(), doc, xs.deserialize(xs.serialize(doc)));
    
    String json = mapper.writeValueAsString(doc);
    // The JSON is printed to stderr before parsing, so the text is visible if the comparison below
    // fails.
    System.err.println("JSON: " + json);
    Assert.assertEquals("JSON " + doc.getId(), doc, mapper.readValue(json, SearchDocument.class));
  }
  
  public static void assertSerialize(IngestDocument doc) throws Exception {
    DocumentSerializer ds = new DocumentSerializer();
    // Same five binary passes as the SearchDocument overload, but through the ingest read and
    // write methods.
    for (int i=0; i<5; i++) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ds.writeIngestDocument(out, doc);
      ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
      IngestDocument result = ds.readIngestDocument(in);
      Assert.assertEquals("BINARY " + doc.getId(), doc, result);
    }
    
    XMLSerializer xs = XMLSerializer.getInstance();
    // Unlike the SearchDocument overload, there is no JSON round trip here; ingest documents are
    // checked in binary and XML form only.
    Assert.assertEquals("XSTREAM " + doc.getId(), doc, xs.deserialize(xs.serialize(doc)));
  }

}
