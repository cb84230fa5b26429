package com.bradato.util.query;

/**
 * This is an overridable callback to be used when handling the query strings in Phrase Queries after they've been parsed.
 * It allows an optimization step to occur whereby these queries can be converted into structured queries.  This code
 * is extensible so that additional query strings can be written that may perform useful operations written in some custom syntax,
 * such as highlighting text or PhraseQuery operations.
 * @deprecated Use {@link com.bradato.sdk.search.query.phrase.PhraseHandler} instead.
 */
@Deprecated
public interface PhraseHandler extends com.bradato.sdk.search.query.phrase.PhraseHandler {

}
