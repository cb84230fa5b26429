package com.bradato.sdk.util;

import java.util.Locale;

/**
 * Something that works in a locale.
 */
public interface LocaleAware {
    Locale getLocale();

    void setLocale(Locale locale);
}
