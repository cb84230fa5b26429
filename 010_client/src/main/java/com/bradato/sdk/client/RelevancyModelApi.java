package com.bradato.sdk.client;

import com.bradato.sdk.client.exposedapi.ExposedApi;
import com.bradato.sdk.client.exposedapi.jmx.JmxInvokable;
import com.bradato.sdk.client.exposedapi.jmx.JmxManageable;
import com.bradato.sdk.search.relevancy.RelevancyFeatureDef;
import com.bradato.sdk.search.relevancy.RelevancyModel;

import java.util.List;

/**
 *
 * Provides the ability to manage and train relevancy machine learning models and manage features for use in those models.
 */
@JmxManageable
public interface RelevancyModelApi extends ExposedApi {
	
	/**
	 * The name of the default model. 
	 */
	public final static String DEFAULT_RELEVANCY_MODEL_NAME = "default";
	/**
	 * The name of the no-op model.
	 */
	public final static String NOOP_RELEVANCY_MODEL_NAME = "noop";
	
	/**
	 * @return An iteration over all of the known relevancy features.
	 */
	@JmxInvokable
	public Iterable<RelevancyFeatureDef> getFeatures();
	
	/**
	 * @param name The name of the feature to get.
	 * @return The feature requested or null if it does not exist.
	 */
	@JmxInvokable
	public RelevancyFeatureDef getFeature(String name);
	
	/**
	 * Add a new relevancy feature.
	 * @param feature The feature to add.
	 * @throws IllegalArgumentException if the feature definition is invalid.
	 */
	@JmxInvokable
	public void addFeature(RelevancyFeatureDef feature);
	
	/**
	 * Update the feature definition for an existing relevancy feature.
	 * @param feature the feature to update.
	 * @throws IllegalArgumentException if the feature does not exist or the updated definition is invalid.
	 */
	@JmxInvokable
	public void updateFeature(RelevancyFeatureDef feature);
	
	/**
	 * Remove a relevancy feature.
	 * @param name The name of the feature to remove.
	 * @throws IllegalArgumentException if the feature does not exist.
	 */
	@JmxInvokable
	public void deleteFeature(String name);
	
	/**
	 * @param name The name of the feature to check.
	 * @return true if the named feature is static, false if it is not static or if it does not exist.
	 */
	@JmxInvokable
	public boolean isFeatureStatic(String name);
	
	/**
	 * @return A list of the names of all known relevancy models. 
	 */
	@JmxInvokable
	public List<String> getRelevancyModelNames();
	
	/**
	 * @param names The names or globs to match for the desired relevancy model
	 * @return The latest published relevancy model matching the given name or null if there is none.
	 */
	@JmxInvokable
	public RelevancyModel findRelevancyModel(String... names);
	
	/**
	 * @param name The name of the model to load.
	 * @param version The specific version of the model to load or, use SchemaElement.SCHEMA_VERSION_EDIT for the model being edited,
	 * or use SchemaElement.SCHEMA_VERSION_PUBLISH for the latest published model.
	 * @return The requested model or null if it does not exist.
	 */
	@JmxInvokable
	public RelevancyModel getRelevancyModel(String name, long version);
	
	/**
	 * @param name The relevancy model name
	 * @return A list of all known versions of one relevancy model. 
	 */
	@JmxInvokable
	public List<RelevancyModel> getRelevancyModels(String name);
	
	/**
	 * Add a new relevancy model.
	 * @param model The model to add.
	 * @throws IllegalArgumentException if the model definition is invalid.
	 * @return the newly created version
	 */
	@JmxInvokable
	public long addRelevancyModel(RelevancyModel model);
	
	/**
	 * Update an existing relevancy model.
	 * @param model the model to update.
	 * @throws IllegalArgumentException if the model definition does not exist or is invalid.
	 */
	@JmxInvokable
	public void updateRelevancyModel(RelevancyModel model);
	
	/**
	 * Remove a relevancy model.
	 * @param name The name of the model.
	 * @param version the version to remove.
	 * @throws IllegalArgumentException if the model does not exist or is a default model.
	 */
	@JmxInvokable
	public void deleteRelevancyModel(String name, long version);
	
	/**
	 * Trains a model.
	 * 
	 * @param model the definition of the model to train
	 * 
	 * @return the train spec version number for the model you requested
	 */
	@JmxInvokable
	public long trainRelevancyModel(RelevancyModel model);

	/**
	 * Makes the version of the specified model the active and current version.
	 * 
	 * @param name of the the relevancy model to publish
	 * @param version the version of the specified relevancy model to publish
	 */
	@JmxInvokable
	public void publishRelevancyModel(String name, long version);
	
	/**
	 * @param name The name of the relevancy model.
	 * @param version the version of the specified relevancy model
	 * @return the time the model was last published.
	 */
	@JmxInvokable
	public long getRelevancyModelPublishTime(String name, long version);
}
