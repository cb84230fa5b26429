/*
 * Round-trips SearchDocument through three encodings and asserts equality after each:
 * SearchDocumentSerializer write and read, five times on one serializer, then the shared
 * XMLSerializer, then standard Java object serialization. Each message is prefixed with the
 * encoding name. Parameterized calls data() and builds one test per document. Beyond field values
 * and geometry, the cases add a document built without an id, total-children metadata, child
 * documents, and relevancy feature vectors holding several, one and no features.
 */
package com.bradato.client.streaming;

import com.bradato.sdk.geo.Circle;
import com.bradato.sdk.geo.Ellipse;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.geo.Polygon;
import com.bradato.sdk.geo.Rectangle;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.relevancy.RelevancyFeatureVector;
import com.bradato.util.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class SearchDocumentSerializerTest {
	
	private final SearchDocument doc;
	
	public SearchDocumentSerializerTest(SearchDocument doc) {
		this.doc = doc;
	}
	
	@Test
	public void test() throws Exception {
		SearchDocumentSerializer ds = new SearchDocumentSerializer();
		// Fresh byte streams each round, so only the serializer object carries over between
		// rounds.
		for (int i = 0; i < 5; i++) {
			// write
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ds.write(out, doc);
			
			// read
			ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
			SearchDocument result = ds.read(in);
			
			// test
			Assert.assertEquals(doc.getId(), doc, result);
		}
		
		// XStream
		XMLSerializer xs = XMLSerializer.getInstance();
		Assert.assertEquals("XSTREAM " + doc.getId(), doc, xs.deserialize(xs.serialize(doc)));
		
		// Java
		ByteArrayOutputStream ob = new ByteArrayOutputStream();
		// writeObject needs the document and every value it holds to be Serializable, otherwise it
		// throws NotSerializableException.
		ObjectOutputStream oos = new ObjectOutputStream(ob);
		oos.writeObject(doc);
		// Closing flushes the stream's buffered bytes into ob before toByteArray copies them.
		oos.close();
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(ob.toByteArray()));
		Assert.assertEquals("JAVA " + doc.getId(), doc, ois.readObject());
	}
	
	@Parameterized.Parameters
	public static Collection data() {
		LinkedList<Object[]> args = new LinkedList<Object[]>();
		SearchDocument doc;
		
		// basic docs for all formats
		add(args, new SearchDocument());
		add(args, new SearchDocument("Simple Test"));
		doc = new SearchDocument("Document Metadata");
		doc.setTotalChildren(500L); add(args, doc);
		
		// with children
		doc = new SearchDocument("Children");
		// Child documents go in as an array of two, each with only an id.
		doc.setChildDocuments(new SearchDocument[] {new SearchDocument("child 1"), new SearchDocument("child 2") }); add(args, doc);
		
		// simple fields
		doc = new SearchDocument("Simple Fields");
		doc.addValue("string",   "value");
		doc.addValue("double",   0.30d);
		doc.addValue("integer",  100);
		doc.addValue("long",     1001L);
		doc.addValue("float",    3.5f);
		doc.addValue("boolean",  Boolean.FALSE);
		doc.addValue("boolean2", Boolean.TRUE);
		doc.addValue("date",     new Date());
		add(args, doc);

		// more fields!
		doc = new SearchDocument("Multi Value Fields");
		doc.addValues("string", new String[] {"value", "value2"});
		add(args, doc);

		// features!
		doc = new SearchDocument("Multiple Features");
		doc.setFeatures(new RelevancyFeatureVector());
		doc.getFeatures().addFeature("a", 5.f);
		doc.getFeatures().addFeature("b", 0.5f);
		add(args, doc);

		doc = new SearchDocument("One Feature");
		doc.setFeatures(new RelevancyFeatureVector());
		doc.getFeatures().addFeature("a", 5.f);
		add(args, doc);

		// An empty feature vector, unlike the earlier documents, where setFeatures is never
		// called.
		doc = new SearchDocument("Zero Features");
		doc.setFeatures(new RelevancyFeatureVector());
		add(args, doc);
		
		// geo fields
		doc = new SearchDocument("Point Field");
		doc.addValue("point", new Point(5.5, 8.8));
		add(args, doc);
		doc = new SearchDocument("Rectangle Field");
		doc.addValue("rectangle", new Rectangle(1, 2, 3, 4));
		add(args, doc);
		doc = new SearchDocument("Circle Field");
		doc.addValue("circle", new Circle(new Point(0, 3.5), 2.3));
		add(args, doc);
		doc = new SearchDocument("Ellipse Field");
		doc.addValue("ellipse", new Ellipse(new Point(0, 3.5), 2.3, 9.8));
		add(args, doc);
		doc = new SearchDocument("Polygon Field");
		doc.addValue("polygon", new Polygon(new Point[] { new Point(0, 0), new Point(1.3, 3.9), new Point(5.8, 99.d) } ));
		add(args, doc);

		// lots of fields
		doc = new SearchDocument("LOTS OF FIELDS");
		// More than 65535 fields, past any unsigned 16-bit count.
		for (int i = 0; i < 70000; i++) {
			doc.addValue(Integer.toString(i), i);
		}
		add(args, doc);

		// java types
		doc = new SearchDocument("Object Fields");
		doc.addValue("point",    new Point(5.5, 8.8));
		doc.addValue("string",   "value");
		doc.addValue("double",   0.30d);
		doc.addValue("integer",  100);
		doc.addValue("long",     1001L);
		doc.addValue("float",    3.5f);
		doc.addValue("boolean",  Boolean.FALSE);
		doc.addValue("boolean2", Boolean.TRUE);
		doc.addValue("date",     new Date());
		// A BigInteger beyond long range, then a BigDecimal with trailing zeros in its scale,
		// whose equals compares scale as well as value.
		doc.addValue("bigint",   new BigInteger("892734987298347928347982348932"));
		doc.addValue("decimal",  new BigDecimal("98347928347.9900"));
		
		add(args, doc);
		
		return args;
	}
	
	/**
	 * Wraps the varargs into one Parameterized row holding a single document.
	 */
	private static void add(LinkedList<Object[]> result, Object... args) {
		result.add(args);
	}
}
