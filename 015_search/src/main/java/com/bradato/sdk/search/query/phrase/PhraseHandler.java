package com.bradato.sdk.search.query.phrase;

/**
 * A callback for each phrase of a phrase tree, as {@link Phrase#rewrite(PhraseHandler)} calls it.
 * It returns the phrase to use in place of the one given, or null to drop it.
 */
public interface PhraseHandler {
    Phrase handlePhrase(Phrase phrase);
}
