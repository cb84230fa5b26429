package com.bradato.sdk.search.facet;

/**
 * Whether a facet's statistics treat the counted values as the whole population or as a sample of
 * it.
 */
public enum ShallowMode {
    POPULATION, SAMPLE
}
