package com.bradato.sdk.util;

/**
 * The unit to which a date is kept or measured.
 */
public enum TimeResolution {
    MILLISECONDS, SECONDS, MINUTES, HOURS, DAYS;

    /**
     * The resolution named by the text, in any case.
     *
     * @return the named resolution, or this one when the text is blank
     * @throws IllegalArgumentException if the text names no resolution
     */
    public TimeResolution parseTimeResolution(String text) {
        if (text == null || text.trim().isEmpty()) {
            // Blank text keeps the resolution this is called on, which serves as the default.
            return this;
        }
        // Text is trimmed and upper-cased, so " days " gives DAYS.
        return valueOf(text.trim().toUpperCase());
    }
}
