package com.bradato.sdk.client;

import com.bradato.sdk.client.exposedapi.ExposedApi;
import com.bradato.sdk.client.exposedapi.jmx.JmxInvokable;
import com.bradato.sdk.client.exposedapi.jmx.JmxManageable;
import com.bradato.sdk.search.relevancy.RelevancyFeatureModel;
import com.bradato.sdk.search.relevancy.RelevancyFeatureSet;

import java.util.List;

/**
 * A remote API that allows access to the relevancy models and feature sets that have been configured into the Bradato Engine.
 */
@JmxManageable
public interface RelevancyModelApi extends ExposedApi {
    /**
     * Reserved model names that callers can pass to getRelevancyModel. These are compile-time
     * constants, so client code compiles the literal in and keeps the old value until it is
     * recompiled if either string changes.
     */
    public static final String DEFAULT_RELEVANCY_MODEL_NAME = "default";
    /**
     * Must stay distinct from DEFAULT_RELEVANCY_MODEL_NAME, since both name models in the same
     * namespace.
     */
    public static final String NOOP_RELEVANCY_MODEL_NAME = "noop";

    /**
     * Return the names of all known relevancy models.
     *
     * @return The names of relevancy models.
     */
    @JmxInvokable
    public List<String> getRelevancyModelNames();

    /**
     * Return the names of all known relevancy feature sets.
     *
     * @return The names of the feature sets.
     */
    @JmxInvokable
    public List<String> getFeatureSetNames();

    /**
     * Retrieve a specific relevancy model by name.
     *
     * @param relevancyModelName The name of the relevancy model to retrieve.
     * @return The relevancy model.
     */
    @JmxInvokable
    public RelevancyFeatureModel getRelevancyModel(String relevancyModelName);

    /**
     * Retrieve a specific feature set by name.
     *
     * @param featureName The name of the feature set.
     * @return The feature set.
     */
    @JmxInvokable
    public RelevancyFeatureSet getFeatureSet(String featureName);
}
