package com.bradato.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * General string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(CharSequence s) {
        return ModelStringUtils.isBlank(s);
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /** The text encoded for a URL's query, in UTF-8. */
    public static String urlEncode(String text) {
        try {
            // URLEncoder uses form encoding, so a space becomes '+', not "%20".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this is never reached.
            throw new IllegalStateException(e);
        }
    }

    /** The text of a URL's query decoded, in UTF-8. */
    public static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
