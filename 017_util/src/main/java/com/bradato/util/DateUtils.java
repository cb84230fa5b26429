package com.bradato.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time zones, date formats and durations.
 */
public final class DateUtils {
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private DateUtils() {
    }

    /**
     * The time zone of an ID, such as "EST", "Brazil/Acre" or "GMT-03:30".
     *
     * @return the zone, or null when the ID names none
     */
    public static TimeZone getTimeZone(String id) {
        TimeZone zone = TimeZone.getTimeZone(id);
        // An unknown ID comes back as GMT; only a GMT name may mean it.
        if (zone.getID().equals("GMT") && !id.startsWith("GMT")) {
            return null;
        }
        return zone;
    }

    public static String formatDate(Date date, String pattern, TimeZone zone) {
        // A new format is made on each call because SimpleDateFormat is not thread-safe and must
        // not be shared.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(zone);
        return format.format(date);
    }

    /**
     * Parses a date in the platform's text form.
     *
     * @deprecated use {@link BradatoDateFormat#parse(String)}
     * @throws IllegalArgumentException if the text is null, empty or not a date
     */
    @Deprecated
    public static Date parseDate(String text) {
        // Null is rejected here, before parsing.
        if (text == null) {
            throw new IllegalArgumentException("No date given");
        }
        return BradatoDateFormat.parse(text);
    }

    /**
     * Parses a date in the given pattern and zone.
     *
     * @throws IllegalArgumentException if the text does not match the pattern
     */
    public static Date parseDate(String text, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(zone);
        // With lenient parsing off, "2020-02-30" is rejected instead of rolling over into March.
        format.setLenient(false);
        try {
            // Text after a matching date is ignored.
            return format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(String.format("Date format error: date(\"%s\", \"%s\")", text, pattern), e);
        }
    }

    /**
     * A duration in words, its two largest units that are not zero, such as "1 hr, 23 sec".
     */
    public static String formatDuration(long millis) {
        // Units run largest first, so each remainder is counted in the next smaller unit.
        long[] sizes = { DAY, HOUR, MINUTE, SECOND };
        String[] names = { "day", "hr", "min", "sec" };
        StringBuilder buffer = new StringBuilder();
        int shown = 0;
        long rest = millis;
        // Stops after two non-zero units, and smaller units are dropped, not rounded. For example,
        // 3_723_000 ms is 1 hr 2 min 3 sec and gives "1 hr, 2 min".
        for (int i = 0; i < sizes.length && shown < 2; i++) {
            long count = rest / sizes[i];
            rest %= sizes[i];
            if (count > 0) {
                buffer.append(shown++ > 0 ? ", " : "").append(count).append(' ').append(names[i]);
            }
        }
        // Anything below one second, negatives included, gives "0 sec".
        return shown == 0 ? "0 sec" : buffer.toString();
    }

    /**
     * The time from start to end in milliseconds, as "1h 0m 0s", from the largest unit that is not
     * zero; milliseconds are dropped.
     */
    public static String timeDifference(long start, long end) {
        // For example, 3_661_500 ms gives 3661 s and "1h 1m 1s". Hours are not folded into days,
        // so 90_000 s gives "25h 0m 0s".
        long seconds = (end - start) / SECOND;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format("%dh %dm %ds", hours, minutes, seconds);
        }
        if (minutes > 0) {
            return String.format("%dm %ds", minutes, seconds);
        }
        return seconds + "s";
    }
}
