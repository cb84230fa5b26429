package com.bradato.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * String helpers for printing the model's text forms: joining, repeating and quoting.
 */
public final class ModelStringUtils {

    private ModelStringUtils() {
    }

    public static boolean isBlank(CharSequence s) {
        // trim drops every character up to ' ', so control characters alone also count as blank.
        return s == null || s.toString().trim().isEmpty();
    }

    /** Joins the values' text forms with the separator between them. */
    public static String join(Iterable<?> values, String separator) {
        StringBuilder buffer = new StringBuilder();
        // The separator goes before every value but the first. No values give "", and a null value
        // is appended as "null".
        String next = "";
        for (Object value : values) {
            buffer.append(next).append(value);
            next = separator;
        }
        return buffer.toString();
    }

    public static String join(Object[] values, String separator) {
        return join(Arrays.asList(values), separator);
    }

    /** Splits at each separator; a null text gives no parts. */
    public static String[] split(String text, char separator) {
        if (text == null) {
            return new String[0];
        }
        List<String> parts = new ArrayList<>();
        int start = 0;
        // Every separator splits, so empty parts are kept: "a,,b," gives ["a", "", "b", ""], and
        // "" gives [""].
        for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
            parts.add(text.substring(start, i));
            start = i + 1;
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }

    /** Appends the text count times; a count below 1 appends nothing. */
    public static StringBuilder repeat(StringBuilder buffer, String text, int count) {
        for (int i = 0; i < count; i++) {
            buffer.append(text);
        }
        return buffer;
    }

    /** The text in double quotes, with '"' and '\' escaped by a backslash. */
    public static String quote(String text) {
        return quote(new StringBuilder(), text).toString();
    }

    public static StringBuilder quote(StringBuilder buffer, String text) {
        return quote(buffer, text, '"');
    }

    private static StringBuilder quote(StringBuilder buffer, String text, char quote) {
        buffer.append(quote);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only the quote character and the backslash are escaped. Newlines and other
            // characters pass through unchanged.
            if (c == quote || c == '\\') {
                buffer.append('\\');
            }
            buffer.append(c);
        }
        return buffer.append(quote);
    }

    /** Appends a field name, in double quotes when it is not a plain name. */
    public static StringBuilder quoteFieldName(StringBuilder buffer, String name) {
        return quoteFieldName(buffer, name, '"');
    }

    /** Appends a field name, in the given quotes when it is not a plain name. */
    public static StringBuilder quoteFieldName(StringBuilder buffer, String name, char quote) {
        // "-x" or ".x" is a query term but not a field name, so it is quoted here.
        return isFieldName(name) ? buffer.append(name) : quote(buffer, name, quote);
    }

    /** Appends a query term, in double quotes unless it is made of letters, digits, '_', '.' and '-'. */
    public static StringBuilder quoteQueryTerm(StringBuilder buffer, String term) {
        return isQueryTerm(term) ? buffer.append(term) : quote(buffer, term, '"');
    }

    /** A plain name is a plain query term that starts with a letter, digit or '_'. */
    private static boolean isFieldName(String name) {
        // charAt(0) is reached only after isQueryTerm has rejected an empty name.
        return isQueryTerm(name) && (Character.isLetterOrDigit(name.charAt(0)) || name.charAt(0) == '_');
    }

    private static boolean isQueryTerm(String term) {
        // An empty term is quoted, so it is written as "" rather than as nothing.
        if (term.isEmpty()) {
            return false;
        }
        for (int i = 0; i < term.length(); i++) {
            char c = term.charAt(i);
            // isLetterOrDigit also accepts non-ASCII letters and digits, which are then left
            // unquoted.
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '-') {
                return false;
            }
        }
        return true;
    }
}
