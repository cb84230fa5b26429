package com.bradato.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The locales the platform supports, and locale names.
 */
public final class LocaleUtils {
    /** Chinese in traditional (TC) and simplified (SC) script, as the platform names them. */
    private static final Locale[] PLATFORM_LOCALES = { new Locale("zh"), new Locale("zh", "TC"), new Locale("zh", "SC") };

    private LocaleUtils() {
    }

    /** The JVM's locales and the platform's own Chinese locales. */
    public static Locale[] getSupportedLocales() {
        // A LinkedHashSet drops locales the JVM already has and keeps the JVM's order first.
        Set<Locale> locales = new LinkedHashSet<>(Arrays.asList(Locale.getAvailableLocales()));
        locales.addAll(Arrays.asList(PLATFORM_LOCALES));
        // The JVM's locales include ROOT, which has an empty language and no display name.
        locales.remove(Locale.ROOT);
        return locales.toArray(new Locale[0]);
    }

    /** The supported locales sorted by their English display names. */
    public static List<Locale> getSortedLocaleListByLanguage() {
        List<Locale> locales = new ArrayList<>(Arrays.asList(getSupportedLocales()));
        locales.sort(Comparator.comparing((Locale l) -> l.getDisplayName(Locale.ENGLISH)));
        return locales;
    }

    /**
     * The locale of a name such as "en", "en_US" or "en-US".
     *
     * @return the locale, or the default when the name is blank
     */
    public static Locale toLocale(String name, Locale defaultLocale) {
        if (StringUtils.isBlank(name)) {
            return defaultLocale;
        }
        // A limit of 3 keeps the rest in the variant, so "de_DE_x_y" gives variant "x_y". Locale
        // lower-cases the language and upper-cases the country, so "en-us" gives en_US.
        String[] parts = name.trim().split("[_-]", 3);
        switch (parts.length) {
        case 1:
            return new Locale(parts[0]);
        case 2:
            return new Locale(parts[0], parts[1]);
        default:
            return new Locale(parts[0], parts[1], parts[2]);
        }
    }
}
