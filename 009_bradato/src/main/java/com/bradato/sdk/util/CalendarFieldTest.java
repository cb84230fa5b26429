/*
 * Parameterized test of CalendarField. Each row gives a field, a date string and the value get
 * should return, plus optional dates expected after adding 1 and 2 of that field. The constructor
 * parses the strings, and test reads the field from a UTC calendar, then applies each add from the
 * original date. The data method builds the rows through the small Tests list.
 */
package com.bradato.sdk.util;

import com.bradato.util.BradatoDateFormat;
import com.bradato.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class CalendarFieldTest {

	private final CalendarField field;
	private final Date date;
	private final Date plus1;
	private final Date plus2;
	private final int expected;
	
	/**
	 * Parameters arrive in the order Tests.add packs them into each Object[]; a null plus date
	 * means that addition is not checked.
	 */
	public CalendarFieldTest(CalendarField field, String date, int expected, String plus1, String plus2) {
		this.expected = expected;
		this.field = field;
		this.date = BradatoDateFormat.parse(date);
		this.plus1 = plus1 != null ? BradatoDateFormat.parse(plus1) : null;
		this.plus2 = plus2 != null ? BradatoDateFormat.parse(plus2) : null;
	}
	
	@Test
	public void test() throws Exception {
		// The calendar is fixed to UTC rather than the default zone, so the field read is the UTC
		// value of the parsed instant.
		Calendar c = Calendar.getInstance(DateUtils.UTC);
		c.setTimeInMillis(date.getTime());
		Assert.assertEquals(expected, field.get(c));
		if(plus1 != null) {
			// add mutates the calendar, so it is reset to the original date before each addition;
			// without this the plus2 check would start from plus1.
			c.setTimeInMillis(date.getTime());
			field.add(c, 1);
			Assert.assertEquals(plus1.getTime(), c.getTimeInMillis());
		}
		if(plus2 != null) {
			c.setTimeInMillis(date.getTime());
			field.add(c, 2);
			Assert.assertEquals(plus2.getTime(), c.getTimeInMillis());
		}
	}
	
	@Parameterized.Parameters
	public static Collection<Object[]> data() {
		Tests tests = new Tests();
		tests.add(CalendarField.HOUR,"2011-01-01T11:12:13",11,"2011-01-01T12:12:13","2011-01-01T13:12:13");
		tests.add(CalendarField.HOUR,"2011-01-01T00:12:13",0);
		tests.add(CalendarField.MINUTE,"2011-01-01T11:12:13",12,"2011-01-01T11:13:13","2011-01-01T11:14:13");
		tests.add(CalendarField.SECOND,"2011-01-01T11:12:13",13,"2011-01-01T11:12:14","2011-01-01T11:12:15");
		tests.add(CalendarField.YEAR,"2011-01-01T11:12:13", 2011, "2012-01-01T11:12:13","2013-01-01T11:12:13");
		// The row expects 1 for January, a month counted from 1, unlike Calendar.MONTH, which
		// starts at 0.
		tests.add(CalendarField.MONTH,"2011-01-01T11:12:13", 1, "2011-02-01T11:12:13","2011-03-01T11:12:13");
		tests.add(CalendarField.DAYOFYEAR,"2011-01-01T11:12:13", 1, "2011-01-02T11:12:13","2011-01-03T11:12:13");
		tests.add(CalendarField.DAYOFYEAR,"2011-02-01T11:12:13", 32);
		tests.add(CalendarField.DAYOFMONTH,"2011-01-01T11:12:13", 1, "2011-01-02T11:12:13","2011-01-03T11:12:13");
		tests.add(CalendarField.DAYOFMONTH,"2011-01-02T11:12:13", 2);
		tests.add(CalendarField.DAYOFMONTH,"2011-01-03T11:12:13", 3);
		// Adding one week moves the date seven days, from 1 January to 8 January, and 8 January
		// falls in week 2.
		tests.add(CalendarField.WEEK,"2011-01-01T11:12:13", 1, "2011-01-08T11:12:13","2011-01-15T11:12:13");
		tests.add(CalendarField.WEEK,"2011-01-08T11:12:13", 2);
		// 1 January 2011 is a Saturday and yields 7, while Sunday yields 1, matching the numbering
		// of Calendar.DAY_OF_WEEK.
		tests.add(CalendarField.DAYOFWEEK,"2011-01-01T11:12:13", 7, "2011-01-02T11:12:13","2011-01-03T11:12:13");
		tests.add(CalendarField.DAYOFWEEK,"2011-01-02T11:12:13", 1);
		tests.add(CalendarField.DAYOFWEEK,"2011-01-03T11:12:13", 2);
		tests.add(CalendarField.DAYOFWEEK,"2011-01-04T11:12:13", 3);
		tests.add(CalendarField.DAYOFWEEK,"2011-01-05T11:12:13", 4);
		tests.add(CalendarField.DAYOFWEEK,"2011-01-06T11:12:13", 5);
		tests.add(CalendarField.DAYOFWEEK,"2011-01-07T11:12:13", 6);
		// Quarters group months three at a time, so months 1 to 3 give 1 and months 10 to 12 give
		// 4; adding one quarter moves 1 January to 1 April.
		tests.add(CalendarField.QUARTER,"2011-01-01T11:12:13", 1,"2011-04-01T11:12:13","2011-07-01T11:12:13");
		tests.add(CalendarField.QUARTER,"2011-02-01T11:12:13", 1);
		tests.add(CalendarField.QUARTER,"2011-03-01T11:12:13", 1);
		tests.add(CalendarField.QUARTER,"2011-04-01T11:12:13", 2);
		tests.add(CalendarField.QUARTER,"2011-05-01T11:12:13", 2);
		tests.add(CalendarField.QUARTER,"2011-06-01T11:12:13", 2);
		tests.add(CalendarField.QUARTER,"2011-07-01T11:12:13", 3);
		tests.add(CalendarField.QUARTER,"2011-08-01T11:12:13", 3);
		tests.add(CalendarField.QUARTER,"2011-09-01T11:12:13", 3);
		tests.add(CalendarField.QUARTER,"2011-10-01T11:12:13", 4);
		tests.add(CalendarField.QUARTER,"2011-11-01T11:12:13", 4);
		tests.add(CalendarField.QUARTER,"2011-12-01T11:12:13", 4);
		return tests;
	}
	
	/**
	 * Extends ArrayList so data can return it directly as the collection of parameter arrays.
	 */
	private static class Tests extends ArrayList<Object[]> {
		private static final long serialVersionUID = 1L;
		/**
		 * Rows built this way carry null plus dates, so only get is checked.
		 */
		public void add(CalendarField field, String date, int expected) {
			add(field,date,expected,null,null);
		}
		public void add(CalendarField field, String date, int expected, String plus1, String plus2) {
			add(new Object[]{field,date,expected,plus1,plus2});
		}
	}
	
	
	
}
