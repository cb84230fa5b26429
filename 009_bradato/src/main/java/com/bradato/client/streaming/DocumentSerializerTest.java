/*
 * Checks that DocumentSerializer round-trips IngestDocument values. JUnit's Parameterized runner
 * calls data() once, builds one test instance per returned array and passes its single element to
 * the constructor. test writes the document to a byte buffer, reads it back and asserts equality,
 * five times on the same serializer, so that state kept between calls would show. The cases cover
 * document metadata, scalar, multi-value and geometric field values, a very large field count,
 * null values and locales set at field and value level.
 */
package com.bradato.client.streaming;

import com.bradato.sdk.geo.Circle;
import com.bradato.sdk.geo.Ellipse;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.geo.Polygon;
import com.bradato.sdk.geo.Rectangle;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestField;
import com.bradato.sdk.ingest.IngestFieldValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.UUID;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class DocumentSerializerTest {
	
	private final IngestDocument doc;
	
	public DocumentSerializerTest(IngestDocument doc) {
		this.doc = doc;
	}
	
	@Test
	public void test() throws Exception {
		DocumentSerializer ds = new DocumentSerializer();
		
		// Five rounds share one serializer instance while each round uses fresh streams.
		for (int i = 0; i < 5; i++) {
			// write
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ds.writeIngestDocument(out, doc);
			
			// read
			ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
			// The assertion that follows uses the document id as its message, so a failure names
			// the case.
			IngestDocument result = ds.readIngestDocument(in);
			
			// test
			Assert.assertEquals(doc.getId(), doc, result);
		}
	}
	
	@Parameterized.Parameters
	public static Collection data() {
		LinkedList<Object[]> args = new LinkedList<Object[]>();
		IngestDocument doc;
		
		// basic docs for all formats
		add(args, new IngestDocument("Simple Test"));
		doc = new IngestDocument("Document Metadata"); doc.setLocale(Locale.US); add(args, doc);
		doc = new IngestDocument("");                  add(args, doc); // empty id!
		doc = new IngestDocument("Correlation ID");    doc.setCorrelationId(UUID.randomUUID()); add(args, doc);

		// simple fields
		doc = new IngestDocument("Simple Fields");
		doc.addValue("string",   "value");
		doc.addValue("double",   0.30d);
		doc.addValue("integer",  100);
		doc.addValue("long",     1001L);
		doc.addValue("float",    3.5f);
		doc.addValue("boolean",  Boolean.FALSE);
		doc.addValue("boolean2", Boolean.TRUE);
		// new Date() takes the current time, so this value differs between runs but stays fixed
		// within one.
		doc.addValue("date",     new Date());
		add(args, doc);

		// more fields!
		doc = new IngestDocument("Multi Value Fields");
		doc.addValues("string", new String[] {"value", "value2"});
		add(args, doc);

		// geo fields
		doc = new IngestDocument("Point Field");
		doc.addValue("point", new Point(5.5, 8.8));
		add(args, doc);
		doc = new IngestDocument("Rectangle Field");
		doc.addValue("rectangle", new Rectangle(1, 2, 3, 4));
		add(args, doc);
		doc = new IngestDocument("Circle Field");
		doc.addValue("circle", new Circle(new Point(0, 3.5), 2.3));
		add(args, doc);
		doc = new IngestDocument("Ellipse Field");
		doc.addValue("ellipse", new Ellipse(new Point(0, 3.5), 2.3, 9.8));
		add(args, doc);
		doc = new IngestDocument("Polygon Field");
		doc.addValue("polygon", new Polygon(new Point[] { new Point(0, 0), new Point(1.3, 3.9), new Point(5.8, 99.d) } ));
		add(args, doc);

		// lots of fields
		doc = new IngestDocument("LOTS OF FIELDS");
		// 70000 fields is more than 65535, the largest count an unsigned 16-bit value can hold.
		for (int i = 0; i < 70000; i++) {
			doc.addValue(Integer.toString(i), i);
		}
		add(args, doc);

		// java types
		doc = new IngestDocument("Object Fields");
		doc.addValue("point",    new Point(5.5, 8.8));
		doc.addValue("string",   "value");
		doc.addValue("double",   0.30d);
		doc.addValue("integer",  100);
		doc.addValue("long",     1001L);
		doc.addValue("float",    3.5f);
		doc.addValue("boolean",  Boolean.FALSE);
		doc.addValue("boolean2", Boolean.TRUE);
		doc.addValue("date",     new Date());
		doc.addValue("bigint",   new BigInteger("892734987298347928347982348932"));
		doc.addValue("decimal",  new BigDecimal("98347928347.9900"));
		
		add(args, doc);
		
		//nulls
		doc = new IngestDocument("ListIterator.set(null)");
		doc.addValue("value", "1");
		doc.addValue("value", "2");
		// After next() returns the first value, set(null) replaces it, leaving null then "2".
		ListIterator<IngestFieldValue> iter = doc.getField("value").iterator();
		iter.next();
		iter.set(null);
		add(args, doc);
		
		doc = new IngestDocument("ListIterator.add(null)");
		doc.addValue("value", "1");
		doc.addValue("value", "2");
		// add(null) inserts after the value just returned, leaving "1", null, "2".
		iter = doc.getField("value").iterator();
		iter.next();
		iter.add(null);
		add(args, doc);
		
		// locale on field
		doc = new IngestDocument("Field Locale");
		// The locale is set on the field itself, after its value was added.
		IngestField f = new IngestField("foo");
		f.addValue("value");
		f.setLocale(Locale.JAPAN);
		doc.setField(f);
		add(args, doc);
		
		// locale on field value
		doc = new IngestDocument("Field Value Locale");
		f = new IngestField("foo");
		IngestFieldValue v = new IngestFieldValue("value");
		v.setLocale(Locale.GERMAN);
		f.addValue(v);
		doc.setField(f);
		add(args, doc);
		return args;
	}
	
	/**
	 * Wraps the varargs into the Object[] row that Parameterized passes as constructor arguments;
	 * each row here holds one document.
	 */
	private static void add(LinkedList<Object[]> result, Object... args) {
		result.add(args);
	}
}
