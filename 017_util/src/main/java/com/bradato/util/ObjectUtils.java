package com.bradato.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Null-safe helpers for equality, hashing, comparison and value conversion.
 */
public final class ObjectUtils {
    private static final int PRIME = 31;

    private ObjectUtils() {
    }

    public static boolean equals(Object a, Object b) {
        // deepEquals compares arrays by content, nested arrays included.
        return Objects.deepEquals(a, b);
    }

    public static int hashCode(Object o) {
        return hashCode(1, o);
    }

    /** Folds the hash of o into hash; arrays hash by their contents. */
    public static int hashCode(int hash, Object o) {
        // deepHashCode of a one-element array is 31 + h(o), so subtracting 31 leaves h(o), with
        // arrays hashed by content. For example, hashCode(1, "a") is 31 * 1 + 97 = 128. Null folds
        // in as 0.
        return PRIME * hash + (o == null ? 0 : Arrays.deepHashCode(new Object[] { o }) - PRIME);
    }

    /**
     * Hashes count values of the array from offset on, stopping at the array's end.
     *
     * @throws IllegalArgumentException if the offset is negative
     */
    public static int hashCode(int[] array, int offset, int count) {
        checkOffset(offset);
        int hash = 1;
        // A count past the array's end is cut there. A count of zero or below hashes nothing and
        // gives 1.
        for (int i = offset; i < offset + count && i < array.length; i++) {
            hash = PRIME * hash + array[i];
        }
        return hash;
    }

    /** As {@link #hashCode(int[], int, int)} for doubles. */
    public static int hashCode(double[] array, int offset, int count) {
        checkOffset(offset);
        int hash = 1;
        for (int i = offset; i < offset + count && i < array.length; i++) {
            hash = PRIME * hash + Double.hashCode(array[i]);
        }
        return hash;
    }

    private static void checkOffset(int offset) {
        if (offset < 0) {
            throw new IllegalArgumentException("Negative offset: " + offset);
        }
    }

    /** Compares two comparables; a null sorts after any value. */
    @java.lang.SuppressWarnings({ "unchecked", "rawtypes" })
    public static int compareTo(Comparable a, Comparable b) {
        // Identity is checked first, so two nulls compare equal.
        if (a == b) {
            return 0;
        }
        if (a == null) {
            // Null sorts after every value, so a sort puts nulls last.
            return 1;
        }
        if (b == null) {
            return -1;
        }
        return a.compareTo(b);
    }

    /** As {@link #compareTo(Comparable, Comparable)}, for any comparable value. */
    public static <T extends Comparable<? super T>> int compare(T a, T b) {
        return compareTo(a, b);
    }

    public static String toStringValue(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    public static int toIntValue(Object value, int defaultValue) {
        // Text that does not parse gives the default, just as null does.
        Integer i = value == null ? null : parseInt(value);
        return i == null ? defaultValue : i;
    }

    public static long toLongValue(Object value, long defaultValue) {
        Long l = value == null ? null : parseLong(value);
        return l == null ? defaultValue : l;
    }

    /** As {@link #toLongValue}, with a negative number taken as 0. */
    public static long toUnsignedValue(Object value, long defaultValue) {
        long result = toLongValue(value, defaultValue);
        // The default is clamped too, so toUnsignedValue(null, -5) gives 0.
        return result < 0 ? 0 : result;
    }

    public static float toFloatValue(Object value, float defaultValue) {
        Float f = value == null ? null : parseFloat(value);
        return f == null ? defaultValue : f;
    }

    public static double toDoubleValue(Object value, double defaultValue) {
        Double d = value == null ? null : parseDouble(value);
        return d == null ? defaultValue : d;
    }

    /** A number is true when it is not zero; text must be a boolean word. */
    public static boolean toBooleanValue(Object value, boolean defaultValue) {
        if (value instanceof Number) {
            // Any non-zero number is true, 0.5 and NaN included.
            return ((Number) value).doubleValue() != 0;
        }
        Boolean b = value == null ? null : parseBoolean(value);
        return b == null ? defaultValue : b;
    }

    /** The value as an Integer, or null when its text is not one. */
    public static Integer parseInt(Object value) {
        return parse(value, Number::intValue, Integer::valueOf);
    }

    public static Long parseLong(Object value) {
        return parse(value, Number::longValue, Long::valueOf);
    }

    public static Float parseFloat(Object value) {
        return parse(value, Number::floatValue, Float::valueOf);
    }

    public static Double parseDouble(Object value) {
        return parse(value, Number::doubleValue, Double::valueOf);
    }

    /** A number converted, or the trimmed text parsed; null when the text is not a number. */
    private static <T> T parse(Object value, Function<Number, T> convert, Function<String, T> parse) {
        if (value instanceof Number) {
            // Numbers are narrowed without a check: 3.9 gives 3 as an int, and a long beyond int
            // range wraps.
            return convert.apply((Number) value);
        }
        try {
            // Text must fit the target type, so "3.9" gives null from parseInt.
            return parse.apply(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static BigDecimal parseDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            // Other numbers go through toString, so the double 0.1 gives exactly 0.1, not its
            // binary value.
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** true/yes/on or false/no/off, in any case; null for any other value. */
    public static Boolean parseBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        switch (value.toString().trim().toLowerCase()) {
        case "true":
        case "yes":
        case "on":
            return Boolean.TRUE;
        case "false":
        case "no":
        case "off":
            return Boolean.FALSE;
        default:
            return null;
        }
    }

    /**
     * Builds a map from key/value pairs.
     *
     * @throws IllegalArgumentException if the argument count is odd
     */
    @SafeVarargs
    public static <T> Map<T, T> newMap(T... keysAndValues) {
        // An odd count is rejected before anything is put into the map.
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Expected key/value pairs, got " + keysAndValues.length + " arguments");
        }
        Map<T, T> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // A repeated key replaces the earlier value and keeps the first position.
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @SafeVarargs
    public static <T> List<T> newList(T... values) {
        // Copied into an ArrayList so the result can grow, which Arrays.asList cannot.
        return new ArrayList<>(Arrays.asList(values));
    }
}
