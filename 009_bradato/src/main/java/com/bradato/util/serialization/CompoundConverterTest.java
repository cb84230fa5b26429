/*
 * Checks that XMLSerializer keeps object identity and not just equality. An instance referenced
 * several times in a graph must come back as one shared instance, compared with ==, and graphs
 * that contain themselves must serialize and deserialize. Each test builds a graph of lists,
 * documents, metadata or queries and passes it through the protected convert helper. The helper
 * serializes, prints the XML, deserializes and optionally asserts equals. The self-referencing
 * cases pass false and rely only on identity checks.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.esb.MessageList;
import com.bradato.sdk.esb.MessageMetadata;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchDocumentList;
import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.BooleanOrQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.util.XMLSerializer;
import com.bradato.util.XMLUtils;

import java.util.Iterator;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.junit.Assert;
import org.junit.Test;

/**
 * Test various converters for recursion handling and reference migration.
 */
public class CompoundConverterTest {

  private XMLSerializer serializer = XMLSerializer.getInstance();
  
  @Test
  public void testDocumentList() throws Exception {
    DocumentList list = new DocumentList();
    IngestDocument one = new IngestDocument("1");
    IngestDocument two = new IngestDocument("2");

    //Make IngestDocument shared instances.
    list.add(two);
    list.add(one);
    list.add(two);

    // With our included converter, we maintain shared reference state.
    DocumentList converted = this.convert(list);
    // Index 0 and index 2 both held `two` before the round trip. Being the same object afterwards
    // shows the repeated entry was resolved as a reference and not copied.
    Assert.assertTrue(converted.get(0) == converted.get(2));
  }
  
  @Test
  public void testMessageList() throws Exception {
    UUID clientId = UUID.randomUUID();
    MessageList list = new MessageList(clientId);
    MessageList inner = new MessageList(clientId);
    DocumentList one = new DocumentList();
    DocumentList two = new DocumentList();

    inner.add(two);
    list.add(one);
    list.add(two);
    list.add(one);
    list.add(inner);

    MessageList converted = this.convert(list);
    Assert.assertTrue(converted.get(0) == converted.get(2));
    // `two` sits at outer index 1 and also at index 0 of the nested `inner` list. This checks that
    // shared references are resolved across nesting levels, not only within one list.
    Assert.assertTrue(converted.get(1) == ((MessageList)converted.get(3)).get(0));
  }

  @Test
  public void testRecursiveMessageList() throws Exception {
    // A message list that contains itself.
    MessageList list = new MessageList(UUID.randomUUID());
    // The list holds itself as its only element, so the serializer must detect the cycle instead
    // of descending forever.
    list.add(list);

    MessageList converted = this.convert(list, false);
    Assert.assertTrue(converted == converted.get(0));
  }


  @Test
  public void testMessageMetadata() throws Exception {
    // Test the serialization of MessageMetadata.
    
    MessageMetadata metas = new MessageMetadata();
    // The metadata holds itself as a property value, which gives the map form of the
    // self-reference case.
    metas.setProperty("recursive", metas);
    metas.setProperty("testKey", "testValue");
    
    MessageMetadata converted = this.convert(metas, false);
    Assert.assertTrue(converted == converted.getProperty("recursive"));
    
    String mmXml = serializer.serialize(metas);
    
    Document xmlmm = (Document) XMLUtils.parse(mmXml);
    Element mmelem = xmlmm.getRootElement();
    // Exactly one metadata element is expected even though the map contains itself, so the nested
    // value must be written as a reference and not as another metadata element.
    Assert.assertEquals("1 node", 1, mmelem.selectNodes("//metadata").size());
    // The first property element written is expected to be "recursive", the first key set above.
    Assert.assertEquals("property", "recursive", ((Node)mmelem.selectNodes("//metadata/property/@name").get(0)).getStringValue());
    
    MessageMetadata mm2 = (MessageMetadata) serializer.deserialize(mmXml);
    
    // The second copy is compared by size and by the plain string value instead of equals.
    Assert.assertEquals("size", metas.size(), mm2.size());
    Assert.assertEquals("property", metas.getProperty("testKey"), mm2.getProperty("testKey"));
    
  }
  
  @Test
  public void testResponseDocumentList() throws Exception {
    SearchDocumentList list = new SearchDocumentList();
    SearchDocument one = new SearchDocument("1");
    SearchDocument two = new SearchDocument("2");

    //Make SearchDocument shared instances.
    list.add(two);
    list.add(one);
    list.add(two);
    
    // With our included converter, we maintain shared reference state.
    SearchDocumentList converted = this.convert(list);
    Assert.assertTrue(converted.get(0) == converted.get(2));
  }

  @Test
  public void testResponseDocument() throws Exception {
    SearchDocument doc = new SearchDocument("1");
    SearchDocument child1 = new SearchDocument("2");
    SearchDocument child2 = new SearchDocument("3");
    // child2 appears twice in doc's children (positions 0 and 2) and again as child1's only child,
    // so one instance is reachable along three paths.
    doc.setChildDocuments(new SearchDocument[]{child2, child1, child2});
    child1.setChildDocuments(new SearchDocument[]{child2});
    SearchDocument converted = this.convert(doc);
    
    Assert.assertTrue(converted.getChildDocument(0) == converted.getChildDocument(2));
    // Position 1 is child1. Its own child must be the same object as doc's child at position 0,
    // which shows identity is kept across levels of the child tree.
    Assert.assertTrue(converted.getChildDocument(1).getChildDocument(0) == converted.getChildDocument(0));
  }

  @Test
  public void testRecursiveResponseDocument() throws Exception {
    // A document that is its own child.
    SearchDocument doc = new SearchDocument("1");
    // A document that is its own only child. The round trip has to end despite the cycle, and
    // equality is not checked.
    doc.setChildDocuments(new SearchDocument[]{doc});

    this.convert(doc, false);
    Assert.assertTrue(doc == doc.getChildDocument(0));
  }

  @Test
  public void testQuery() throws Exception {
    // A tree like:
    /*
     * a
     * or   a
     * a
     */
    BooleanAndQuery expr = new BooleanAndQuery();
    PhraseQuery a = new PhraseQuery("a");
    BooleanOrQuery b = new BooleanOrQuery();
    b.add(a);
    expr.add(a);
    expr.add(b);
    expr.add(a);
    
    BooleanAndQuery converted = this.convert(expr);
    // The array is sized from size() and filled in iteration order, so positions match the order
    // of the add calls: a, b, a.
    Query[] children = toArray(converted, new Query[converted.size()]);
    Assert.assertNotNull(children[0]);
    Assert.assertNotNull(children[1]);
    Assert.assertTrue(children[0] == children[2]);
    // The phrase inside the or-query must be the very object found at the top level, so references
    // are shared across the nested boolean queries.
    Assert.assertTrue(children[0] == getFirst((BooleanOrQuery)children[1]));
  }
  
  @Test
  public void testRecursiveQuery() throws Exception {
    // A query linking to itself.
    BooleanAndQuery expr = new BooleanAndQuery();
    // The and-query contains itself as its first clause.
    expr.add(expr);

    BooleanAndQuery converted = this.convert(expr, false);
    Assert.assertTrue(converted == getFirst(converted));
  }
  

  @Test
  public void testQueryRequest() throws Exception {
    // Test references are kept between the query and the filters.
    QueryRequest request = new QueryRequest();
    BooleanAndQuery expr = new BooleanAndQuery();
    PhraseQuery a = new PhraseQuery("a");
    expr.add(a);
    request.setQuery(expr);
    request.addFilter(a);

    QueryRequest converted = this.convert(request);
    System.err.println(converted.getFilters().get(0).getClass());
    // The phrase query reached through the main query and the one in the filter list were one
    // object. They must still be one after the round trip, so references are tracked across
    // separate fields of the request.
    Assert.assertTrue(getFirst((BooleanAndQuery)converted.getQuery()) == converted.getFilters().get(0));
      
  }
  
  /**
   * Returns the first element in iteration order. An empty iterable makes next() throw
   * NoSuchElementException under the Iterator contract.
   */
  protected <T> T getFirst(Iterable<T> collec) {
    Iterator<T> iter = collec.iterator();
    return iter.next();
  }
  
  /**
   * Copies elements into the given array in iteration order and returns that same array. It must
   * have at least as many slots as the iterable has elements, or an ArrayIndexOutOfBoundsException
   * is thrown. Extra slots are left untouched.
   */
  protected <T> T[] toArray(Iterable<T> collec, T[] array) {
    int i = 0;
    for (T t : collec) {
      array[i] = t;
      i++;
    }
    return array;
  }
  
  /**
   * Round trip with the equals check turned on.
   */
  protected <T> T convert(T message) throws Exception {
    return this.convert(message, true);
  }
  
  /**
   * The cast to T is unchecked because of erasure. A deserialized object of the wrong type only
   * fails with ClassCastException where the caller assigns the result.
   */
  @SuppressWarnings("unchecked")
  protected <T> T convert(T message, boolean testEquals) throws Exception {
    String data = this.serializer.serialize(message);
    System.err.println(data);
    T converted = (T) this.serializer.deserialize(data);
    // Callers with self-containing graphs pass false and check identity themselves instead.
    if (testEquals) {
      Assert.assertEquals(message, converted);
    }
    return converted;
  }
}
