/*
 * Sends a ByteArrayContentPointer through XMLSerializer and back, checking that its id and bytes
 * are unchanged. Three payloads are used: the five UTF-8 bytes of "hello", an empty array and a
 * null array. assertArrayEquals treats two nulls as equal but fails on a null paired with an empty
 * array, so each payload must return in the same form it went in.
 */
package com.bradato.util.serialization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bradato.sdk.ingest.ByteArrayContentPointer;
import com.bradato.util.XMLSerializer;

import org.junit.Test;

/**
 * This class provides unit tests for verifying that the xml serialization
 * of a ByteArrayContentPointer works as expected.
 *
 */
public class ByteArrayContentPointerConverterTest {

    @Test
    public void testBytes() throws Exception {
        // Prints the stack trace and then rethrows, so the failure is still reported to JUnit.
        try {
            String input = "hello";
            byte[] bytes = input.getBytes("UTF-8");
            ByteArrayContentPointer cp = new ByteArrayContentPointer("123", bytes);

            String xml = XMLSerializer.getInstance().serialize(cp);
            System.err.println(xml);

            ByteArrayContentPointer cp2 = (ByteArrayContentPointer) XMLSerializer.getInstance().deserialize(xml);
            assertEquals(cp.getId(), cp2.getId());
            assertArrayEquals(cp.getBytes(), cp2.getBytes());
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Test
    public void testEmptyBytes() throws Exception {
        try {
            // An empty array must come back as an empty array, not as null.
            byte[] bytes = new byte[0];
            ByteArrayContentPointer cp = new ByteArrayContentPointer("123", bytes);

            String xml = XMLSerializer.getInstance().serialize(cp);
            System.err.println(xml);

            ByteArrayContentPointer cp2 = (ByteArrayContentPointer) XMLSerializer.getInstance().deserialize(xml);
            assertEquals(cp.getId(), cp2.getId());
            assertArrayEquals(cp.getBytes(), cp2.getBytes());
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Test
    public void testNullBytes() throws Exception {
        try {
            // A null array must come back as null.
            byte[] bytes = null;
            ByteArrayContentPointer cp = new ByteArrayContentPointer("123", bytes);

            String xml = XMLSerializer.getInstance().serialize(cp);
            System.err.println(xml);

            ByteArrayContentPointer cp2 = (ByteArrayContentPointer) XMLSerializer.getInstance().deserialize(xml);
            assertEquals(cp.getId(), cp2.getId());
            assertArrayEquals(cp.getBytes(), cp2.getBytes());
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
