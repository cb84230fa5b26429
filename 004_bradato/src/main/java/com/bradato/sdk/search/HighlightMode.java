package com.bradato.sdk.search;

/**
 * How a teaser or scope field marks the matches in its text: not at all (TEXT), as the stored
 * text with its markup (RAW), or with XML or HTML markup.
 */
public enum HighlightMode {
    /**
     * TEXT leaves matches unmarked; RAW keeps the stored markup as it is.
     */
    TEXT, RAW, XML, HTML
}
