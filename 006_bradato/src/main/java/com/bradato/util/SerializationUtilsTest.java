package com.bradato.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class SerializationUtilsTest {
	/**
	 * Definition used by readUTF:
	 * Second, we will read only <tt>utflen</tt> bytes. If it happens that byte <tt>k</tt>
	 * (where <tt>1 &lt;= k &lt;= utflen</tt>) is the first byte of a multibyte character, then at
	 * least the next <tt>2</tt> bytes are read and used to compute the value of the character, as
	 * specified above. The next byte, <tt>k+1</tt>, is considered to be the beginning of the next
	 * multibyte character, and so on, up to and including byte <tt>utflen+1</tt>, which is the last
	 * byte of the character currently being considered.
	 * 
	 * @throws Exception
	 */
	private void testChar(char c) throws Exception {
		ByteArrayOutputStream a = new ByteArrayOutputStream();
		// writeUTF puts a two-byte length first; it is skipped below so only the char's bytes are
		// compared, and for 'A' that leaves the single byte 0x41.
		new DataOutputStream(a).writeUTF(Character.toString(c));
		
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		
		SerializationUtils.writeCharUTF(new DataOutputStream(b), c);
		
		Assert.assertArrayEquals("UTF Serialization of '" + c + "' 0x" + Integer.toHexString(c), Arrays.copyOfRange(a.toByteArray(), 2, a.toByteArray().length), b.toByteArray());
		
		ByteArrayInputStream in = new ByteArrayInputStream(b.toByteArray());
		
		Assert.assertEquals(c, SerializationUtils.readCharUTF(new DataInputStream(in)));
	}

	@Test
	public void testUTF() throws Exception {
		// Covers every char below Character.MAX_VALUE, including char 0 and lone surrogate halves,
		// each as a separate round trip.
		for (int i = 0; i < Character.MAX_VALUE; i++) {
			testChar((char) i);
		}
	}

}
