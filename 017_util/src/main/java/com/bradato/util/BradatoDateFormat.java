package com.bradato.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The platform's date text: "yyyy-MM-dd'T'HH:mm:ss.SSS" with a zone, where everything after the
 * year may be left off, dots may stand for the dashes after a four-digit year (as in the query
 * language's date tokens), a space may stand for the 'T', and the zone is "Z", an offset such as
 * "+04", "-0700" or "-03:30", or a zone name after a space. A date without a zone is in UTC, or in
 * the zone given.
 */
public final class BradatoDateFormat {
    /**
     * Groups: 1 year, 2 month, 3 day, 4 hour, 5 minute, 6 second, 7 the first three fraction
     * digits (the rest are dropped), 8 zone. A year of other than four digits must be followed by
     * '-', so dots follow only a four-digit year.
     */
    private static final Pattern DATE = Pattern.compile(
            "(\\d{4}|\\d+(?=-))(?:[-.](\\d{1,2})(?:[-.](\\d{1,2})(?:[T ](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:\\.(\\d{1,3})\\d*)?)?)?)?)?"
            + "(Z|[+-]\\d{2}(?::?\\d{2})?| ?[A-Za-z][A-Za-z_/]*)?");

    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private BradatoDateFormat() {
    }

    /** A date as it is, or its text parsed. */
    public static Date parse(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        return parse(value == null ? null : value.toString(), DateUtils.UTC);
    }

    public static Date parse(String text) {
        return parse(text, DateUtils.UTC);
    }

    /**
     * @param zone the zone of a date that names none
     * @throws IllegalArgumentException if the text is not a date
     */
    public static Date parse(String text, TimeZone zone) {
        // The text is trimmed before matching; null fails the same way as text that does not
        // match.
        Matcher m = text == null ? null : DATE.matcher(text.trim());
        if (m == null || !m.matches()) {
            throw new IllegalArgumentException("Invalid date: " + text);
        }
        String zoneText = m.group(8);
        if (zoneText != null) {
            // A zone written in the text wins over the zone argument.
            zone = parseZone(zoneText.trim(), text);
        }
        Calendar calendar = new GregorianCalendar(zone);
        // clear keeps unset fields from holding the current time. Non-lenient parsing makes values
        // such as month 13 or day 31 of a 30-day month throw from getTime instead of rolling over.
        calendar.clear();
        calendar.setLenient(false);
        calendar.set(Calendar.YEAR, Integer.parseInt(m.group(1)));
        // The text counts months from 1, but Calendar counts from 0.
        calendar.set(Calendar.MONTH, field(m, 2, 1) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, field(m, 3, 1));
        calendar.set(Calendar.HOUR_OF_DAY, field(m, 4, 0));
        calendar.set(Calendar.MINUTE, field(m, 5, 0));
        calendar.set(Calendar.SECOND, field(m, 6, 0));
        String millis = m.group(7);
        // The fraction is padded to three digits on the right: ".5" is 500 ms and ".05" is 50 ms.
        calendar.set(Calendar.MILLISECOND, millis == null ? 0 : Integer.parseInt((millis + "00").substring(0, 3)));
        try {
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid date: " + text, e);
        }
    }

    private static int field(Matcher m, int group, int defaultValue) {
        // A number too long for an int throws NumberFormatException, which is itself an
        // IllegalArgumentException.
        return m.group(group) == null ? defaultValue : Integer.parseInt(m.group(group));
    }

    private static TimeZone parseZone(String zoneText, String text) {
        if (zoneText.equals("Z")) {
            return DateUtils.UTC;
        }
        if (zoneText.charAt(0) == '+' || zoneText.charAt(0) == '-') {
            // The pattern ensures at least two digits. "+04" becomes GMT+04:00, "-0700" becomes
            // GMT-07:00 and "-03:30" becomes GMT-03:30.
            String digits = zoneText.substring(1).replace(":", "");
            String minutes = digits.length() > 2 ? digits.substring(2) : "00";
            return TimeZone.getTimeZone("GMT" + zoneText.charAt(0) + digits.substring(0, 2) + ":" + minutes);
        }
        // A name the lookup does not know comes back null and is refused with the whole text in
        // the message.
        TimeZone zone = DateUtils.getTimeZone(zoneText);
        if (zone == null) {
            throw new IllegalArgumentException("Invalid time zone in date: " + text);
        }
        return zone;
    }

    /** The date in UTC, to the second. */
    public static String format(Date date) {
        // Milliseconds are dropped.
        return DateUtils.formatDate(date, FORMAT, DateUtils.UTC);
    }

    /** The date in UTC, with its milliseconds when they are not zero. */
    public static String formatMillisecondsOptional(Date date) {
        // Any remainder other than zero, including a negative one before 1970, adds ".SSS".
        return DateUtils.formatDate(date, date.getTime() % 1000 == 0 ? FORMAT : FORMAT + ".SSS", DateUtils.UTC);
    }
}
