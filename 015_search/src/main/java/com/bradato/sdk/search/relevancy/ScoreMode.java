package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.search.query.Query;

import javax.xml.bind.annotation.XmlEnum;

/**
 * Encapsulate the different score modes.
 */
@XmlEnum
public enum ScoreMode {
    /**
     * The default mode uses term frequency and inverse document frequency.
     */
    TFIDF,
    /**
     * The constant mode gives all documents the same score.
     */
    CONSTANT,
    /**
     * The position-based score mode.
     */
    POSITION,
    BM11,
    BM15;
    
    /**
     * Reads the score mode from the query's "score" parameter, falling back to TFIDF
     * when the parameter is missing or unknown.
     */
    public static ScoreMode valueOf(final Query query) {
        final String mode = query.getParameter("score", (String)null);
        if (mode == null) {
            return ScoreMode.TFIDF;
        }
        // Matching ignores case, so "position" gives POSITION. Enum.valueOf throws for an unknown
        // name such as "foo", which then falls back to TFIDF.
        try {
            return ScoreMode.valueOf(mode.toUpperCase());
        } catch(RuntimeException e) {
            return ScoreMode.TFIDF;
        }
    }
}
