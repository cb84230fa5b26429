/*
 * Writes three objects back to back into one buffer with ObjectOutputSerializer, reads them back
 * in the same order, and expects deserialize to return null once the stream is exhausted.
 */
package com.bradato.client.streaming;

import com.bradato.sdk.search.query.PhraseQuery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import junit.framework.Assert;

import org.junit.Test;

public class ObjectOutputSerializerTest {

	@Test
	public void test() throws Exception {
	
		ObjectOutputSerializer ser = new ObjectOutputSerializer();
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ser.serialize(new PhraseQuery("foo"), out);
		ser.serialize(new PhraseQuery("bar"), out);
		// The int is boxed to Integer, which the read side compares with Integer.valueOf(7).
		ser.serialize(7, out);
		
		// Prints the raw bytes decoded as UTF-8 for inspection; nothing is asserted on them.
		System.err.println(out.toString("UTF-8"));
		
		ByteArrayInputStream bis = new ByteArrayInputStream(out.toByteArray());
		Assert.assertEquals(new PhraseQuery("foo"), ser.deserialize(bis));
		Assert.assertEquals(new PhraseQuery("bar"), ser.deserialize(bis));
		Assert.assertEquals(Integer.valueOf(7), ser.deserialize(bis));
		Assert.assertNull(ser.deserialize(bis));
	}
}
