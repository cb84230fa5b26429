/*
 * Tests two date helpers. BradatoDateFormat parses timestamps with fractions, offsets or zone
 * names. DateUtils formats and parses dates, resolves time zones and renders elapsed times. The
 * two testDate overloads are helpers the @Test methods call: one parses and reformats a string
 * against an expected text, the other round-trips a Date at seconds precision in UTC and checks
 * that bad input throws.
 */
package com.bradato.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Assert;
import org.junit.Test;

public class DateUtilsTest {
	/**
	 * Test parsing and printing a date with annoying fractional seconds and timezones.
	 */
	public void testDate(String s, String expected) {
		// The expected text is the formatted form, not the input: fractions are dropped and the
		// year is padded to four digits.
		Date d = BradatoDateFormat.parse(s);
		String s2 = BradatoDateFormat.format(d);

		System.err.printf("source=%s, date=%s, string=%s\n", s, d, s2);
		Assert.assertEquals(expected, s2);	
	}
	
	/**
	 * Passes only if parse throws some RuntimeException. Assert.fail throws an AssertionError,
	 * which is not a RuntimeException, so it escapes this catch.
	 */
	private void assertInvalidDate(String value) {
		try {
			BradatoDateFormat.parse(value);
			Assert.fail("Expected Exception Parsing: " + value);
		}
		catch (RuntimeException e) {
			// Do Nothing
		}
	}
	
	private void assertDateEquals(String a, String b) {
		// Compares the parsed instants, so two texts in different zones are equal when they name
		// the same moment.
		Assert.assertEquals(BradatoDateFormat.parse(a), BradatoDateFormat.parse(b));
	}

	@Test
	public void testBradatoDateFormat() {
		// Each case ends in text that is not a complete fraction, zone or offset: trailing
		// letters, a lone sign, an offset with a stray character, or an unrecognised zone name
		// after a space.
		assertInvalidDate("1999-01-01T12:55:01foo");
		assertInvalidDate("1999-01-01T12:55:01.000foo");
		assertInvalidDate("1999-01-01T12:55:01Zf");
		assertInvalidDate("1999-01-01T12:55:01+");
		assertInvalidDate("1999-01-01T12:55:01-");
		assertInvalidDate("1999-01-01T12:55:01-01f");
		assertInvalidDate("1999-01-01T12:55:01-01:f");
		assertInvalidDate("1999-01-01T12:55:01-01:02c");
		assertInvalidDate("1999-01-01T12:55:01-0102c");
		assertInvalidDate("1999-01-01T12:55:01 FLN");
	}

	/**
	 * Every pair names 18:30 UTC: 22:30 at +04 minus 4 hours, 11:30 at -0700 plus 7, 15:00 at
	 * -03:30 plus 3.5, and 13:30 EST plus 5. The final check shows that a text with no zone takes
	 * the TimeZone passed to parse.
	 */
	@Test
	public void testTimeZone() {
		// +04
		assertDateEquals("1999-01-01T18:30Z","1999-01-01T22:30+04");
		
		// -0700
		assertDateEquals("1999-01-01T18:30Z","1999-01-01T11:30-0700");

		// -03:30
		assertDateEquals("1999-01-01T18:30Z","1999-01-01T15:00-03:30");
		
		// EST
		assertDateEquals("1999-01-01T18:30Z","1999-01-01T13:30 EST");
		
		// GMT
		assertDateEquals("1999-01-01T18:30Z","1999-01-01T18:30 GMT");
		
		// Use as default timezone
		Assert.assertEquals(BradatoDateFormat.parse("1999-01-01T18:30Z"), BradatoDateFormat.parse("1999-01-01T13:30", TimeZone.getTimeZone("EST")));
	}
	

	@SuppressWarnings("deprecation")
	public void testDate(Date d) {
		// Formatting keeps whole seconds in UTC, so any milliseconds in d are lost; new Date(0)
		// has none.
		String s = DateUtils.formatDate(d, "yyyy-MM-dd'T'HH:mm:ss", DateUtils.UTC);
		// The parsed Date matches d only down to the second, which is why the check below divides
		// both times by 1000.
		Date d2 = DateUtils.parseDate(s);
		
		// Format with second granularity.
		String s2 = DateUtils.formatDate(d2, "yyyy-MM-dd'T'HH:mm:ss", DateUtils.UTC);

		System.err.println(d);
		System.err.println(d2);
		System.err.println(s);
		System.err.println(s2);
		
		// Compare only the second.
		Assert.assertEquals(d.getTime()/1000,d2.getTime() / 1000);
		
		// But after formatting, they look the same.
		Assert.assertEquals(s, s2);
		
		// The catch sets this flag and finally asserts it. The same pattern repeats for null,
		// empty and garbage input, and each of them must raise IllegalArgumentException.
		boolean gotException = false;
		
		try {
			DateUtils.parseDate(null);
		}
		catch (IllegalArgumentException e) {
			gotException = true;
		}
		finally {
			Assert.assertTrue("Did null produce exception", gotException);
		}

		gotException = false;
		try {
			DateUtils.parseDate("");
		}
		catch (IllegalArgumentException e) {
			gotException = true;
		}
		finally {
			Assert.assertTrue("Did \"\" produce exception", gotException);
		}

		gotException = false;
		try {
			DateUtils.parseDate("2342km23csd23");
		}
		catch (IllegalArgumentException e) {
			gotException = true;
		}
		finally {
			Assert.assertTrue("Did random crap produce exception", gotException);
		}
	}

	@Test
	public void parseAndFormatDate() throws Exception {
		
		// Test Dates
		testDate(new Date(0));
				
		// Full date is always required
		try {
			// A parse that succeeds reaches Assert.fail, whose AssertionError passes this
			// IllegalArgumentException catch and fails the test.
			testDate("hello there", "");
			Assert.fail("Expected exception");
		}
		catch (IllegalArgumentException e) {
			// Ignore
		}

		// Full date is always required
		try {
			// A bare two-digit year is rejected, as is the five-digit one below, although a
			// four-digit year alone parses further down.
			testDate("85", "0085-01-01T00:00:00");
			Assert.fail("Expected exception");
		}
		catch (IllegalArgumentException e) {
			// Ignore
		}

		// Full date is always required
		try {
			testDate("37685", "37685-01-01T00:00:00");
			Assert.fail("Expected exception");
		}
		catch (IllegalArgumentException e) {
			// Ignore
		}
		
		// We do not require an exact length for any of the year, month, or day fields.
		// So you can have 37685 years.
		testDate("37685-02-11T18:00:00","37685-02-11T18:00:00");

		// A short year is accepted inside a full timestamp and padded to four digits on output, so
		// 85 becomes 0085.
		testDate("85-02-11T18:00:00","0085-02-11T18:00:00");
		testDate("1985-02-11T18:00:00","1985-02-11T18:00:00");
		

		// Milliseconds are dropped when formatting
		testDate("1985-02-11T18:00:00.999", "1985-02-11T18:00:00");

		// A four-digit year alone parses to January 1st
		testDate("1985", "1985-01-01T00:00:00");

		// Zero-offset GMT variants all have the same rules as GMT.
		Assert.assertTrue(DateUtils.GMT.hasSameRules(DateUtils.getTimeZone("GMT")));
		// Zero offsets written with any number of digits, with or without a colon or sign, have
		// the same rules as GMT; one minute off, as in -00:01, does not.
		Assert.assertTrue(DateUtils.GMT.hasSameRules(DateUtils.getTimeZone("GMT+0")));
		Assert.assertTrue(DateUtils.GMT.hasSameRules(DateUtils.getTimeZone("GMT+00")));
		Assert.assertTrue(DateUtils.GMT.hasSameRules(DateUtils.getTimeZone("GMT+000")));
		Assert.assertTrue(DateUtils.GMT.hasSameRules(DateUtils.getTimeZone("GMT+0000")));
		Assert.assertTrue(DateUtils.GMT.hasSameRules(DateUtils.getTimeZone("GMT+00:00")));
		Assert.assertTrue(DateUtils.GMT.hasSameRules(DateUtils.getTimeZone("GMT-0")));
		Assert.assertTrue(DateUtils.GMT.hasSameRules(DateUtils.getTimeZone("GMT-00")));
		Assert.assertTrue(DateUtils.GMT.hasSameRules(DateUtils.getTimeZone("GMT-000")));
		Assert.assertTrue(DateUtils.GMT.hasSameRules(DateUtils.getTimeZone("GMT-0000")));
		Assert.assertTrue(DateUtils.GMT.hasSameRules(DateUtils.getTimeZone("GMT-00:00")));
		Assert.assertFalse(DateUtils.GMT.hasSameRules(DateUtils.getTimeZone("GMT-00:01")));

		// null and non null
		Assert.assertNull("Null on invalid format", DateUtils.getTimeZone("QZA"));
		// getTimeZone returns null for an unknown id, and it returns a zone for both an
		// abbreviation and a region id.
		Assert.assertNotNull("Non-Null on valid format", DateUtils.getTimeZone("EST"));
		Assert.assertNotNull("Non-Null on valid format", DateUtils.getTimeZone("Brazil/Acre"));
	}
	
	@Test
	public void testDuration() throws Exception {
		Calendar cal = Calendar.getInstance();
		
		// end stays fixed while the calendar moves back, so end-start grows by each step's amount.
		long end = cal.getTimeInMillis();
		long start = cal.getTimeInMillis();

		// +23 sec difference
		cal.add(Calendar.SECOND, -23);
		start = cal.getTimeInMillis();
		Assert.assertEquals("23 sec", DateUtils.formatDuration(end-start));

		// +23 sec, +1 hr difference
		cal.add(Calendar.HOUR, -1);
		start = cal.getTimeInMillis();
		Assert.assertEquals("1 hr, 23 sec", DateUtils.formatDuration(end-start));

		// +23 sec, +1 hr, +37 sec
		cal.add(Calendar.SECOND, -37);
		start = cal.getTimeInMillis();
		// At 1 hr 1 min 0 sec, the zero seconds are dropped.
		Assert.assertEquals("1 hr, 1 min", DateUtils.formatDuration(end-start));

		// +1 hr, +1 min, +10 sec difference
		cal.add(Calendar.SECOND, -10);
		start = cal.getTimeInMillis();
		// At 1 hr 1 min 10 sec, only the two largest units appear.
		Assert.assertEquals("1 hr, 1 min", DateUtils.formatDuration(end-start));
		
		// +2 hr, +10 sec difference
		cal.add(Calendar.MINUTE, -59);
		start = cal.getTimeInMillis();
		// 59 more minutes make 2 hr 0 min 10 sec. The zero minutes are skipped, so the two units
		// shown need not be adjacent.
		Assert.assertEquals("2 hr, 10 sec", DateUtils.formatDuration(end-start));

		// +1 day, +10 sec difference
		cal.add(Calendar.HOUR, -22);
		start = cal.getTimeInMillis();
		// 22 more hours make 24 hr, which is shown as 1 day, plus the 10 sec.
		Assert.assertEquals("1 day, 10 sec", DateUtils.formatDuration(end-start));

		// +1 day, +1 min, +10 sec difference
		cal.add(Calendar.SECOND, -60);
		start = cal.getTimeInMillis();
		Assert.assertEquals("1 day, 1 min", DateUtils.formatDuration(end-start));

		// +1 day, +1 hr, +1 min difference
		cal.add(Calendar.HOUR, -1);
		start = cal.getTimeInMillis();
		Assert.assertEquals("1 day, 1 hr", DateUtils.formatDuration(end-start));		
	}

	@Test
	public void testTimeDifference() throws Exception {

		Assert.assertEquals("1s", DateUtils.timeDifference(0, 1000));
		Assert.assertEquals("1m 1s", DateUtils.timeDifference(0, 61000));
		// Milliseconds are truncated, so 60001 ms is "1m 0s". Unlike formatDuration, each unit
		// below the largest is printed even when zero, as in "1h 0m 0s", and 0 ms gives "0s".
		Assert.assertEquals("1m 0s", DateUtils.timeDifference(0, 60001));
		Assert.assertEquals("1h 0m 0s", DateUtils.timeDifference(0, 3600001));
		Assert.assertEquals("0s", DateUtils.timeDifference(0, 0));
	}
}
