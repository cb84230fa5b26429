package com.bradato.sdk.search.facet;

/**
 * The density mode of a facet: whether it counts over every matching document (POPULATION) or
 * over a sample of them (SAMPLE).
 */
public enum ShallowMode {
    /**
     * SAMPLE counts over a sample only, so its counts can differ from POPULATION's.
     */
    POPULATION, SAMPLE
}
