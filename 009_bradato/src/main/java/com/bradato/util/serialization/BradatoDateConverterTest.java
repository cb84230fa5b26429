/*
 * Checks that XMLSerializer writes a Date as UTC text with a "T" separator and milliseconds, and
 * that reading it back gives an equal Date. It also checks that BradatoDateConverter rejects a
 * string of digits.
 */
package com.bradato.util.serialization;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertTrue;

import com.bradato.util.DateUtils;
import com.bradato.util.XMLSerializer;
import com.bradato.util.XMLUtils;

import java.util.Date;

import org.dom4j.Element;
import org.junit.Test;

public class BradatoDateConverterTest {

    @Test
    public void testNormal() throws Exception {
        Date d = new Date();
        String xml = XMLSerializer.getInstance().serialize(d);
        System.err.println(xml);

        assertTrue(xml.contains("T"));

        Date d2 = (Date) XMLSerializer.getInstance().deserialize(xml);
        assertEquals(d, d2);

        Element elem = XMLUtils.parse(xml).getRootElement();
        String dateStr = elem.getText();
        // The root text must parse with this UTC, millisecond pattern back to the exact original
        // instant.
        Date d3 = DateUtils.parseDate(dateStr, "yyyy-MM-dd'T'HH:mm:ss.SSS", DateUtils.UTC);
        assertEquals(d, d3);
    }

    @Test(expected=IllegalArgumentException.class)
    public void testExceptio() throws Exception {
        BradatoDateConverter adc = new BradatoDateConverter();
        // A string of only digits must raise IllegalArgumentException.
        adc.fromString("768686");
    }
}
