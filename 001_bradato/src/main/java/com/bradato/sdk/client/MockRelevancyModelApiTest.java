/*
 * Exercises the relevancy model API that the service factory hands out. Models are added (which
 * returns a version), published, found and refused. Features are added, listed, looked up and
 * deleted by name regardless of case. Static models installed through setRelevancyModels are found
 * but can't be updated.
 */
package com.bradato.sdk.client;

import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.search.relevancy.FieldBoostFeature;
import com.bradato.sdk.search.relevancy.RelevancyFeatureDef;
import com.bradato.sdk.search.relevancy.RelevancyModel;
import com.bradato.sdk.service.ServiceFactoryFactory;
import com.bradato.sdk.test.SdkRule;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

public class MockRelevancyModelApiTest {

	@Rule
	public SdkRule sdk = new SdkRule();

	private static RelevancyModelApi api() throws Exception {
		return ServiceFactoryFactory.get().getService(RelevancyModelApi.class);
	}

	@Test
	public void modelIsAddedPublishedAndFound() throws Exception {
		RelevancyModel model = new RelevancyModel("news");
		model.addWeight("title", 2.0f);

		// The version returned here is the one that publish and the later lookups use.
		long version = api().addRelevancyModel(model);
		api().publishRelevancyModel("news", version);

		// Several names may be given: "other" matches nothing, and "News" finds the model added as
		// "news", so names match regardless of case.
		RelevancyModel found = api().findRelevancyModel("other", "News");
		Assert.assertNotNull(found);
		Assert.assertEquals("news", found.getName());
		Assert.assertEquals(version, found.getVersion());
		Assert.assertEquals(model.getWeights(), found.getWeights());
		// The publish time reads -1 even after the model has been published.
		Assert.assertEquals(-1, api().getRelevancyModelPublishTime("news", version));
	}

	@Test
	public void featureIsAddedListedAndDeleted() throws Exception {
		FieldBoostFeature feature = new FieldBoostFeature("Price", new StoredField("price"));
		api().addFeature(feature);

		// The feature was added as "Price" and is found as "price"; the delete below uses "PRICE".
		Assert.assertEquals(feature, api().getFeature("price"));
		Assert.assertEquals(feature, api().getFeatures().iterator().next());

		api().deleteFeature("PRICE");
		Assert.assertNull(api().getFeature("price"));
		Assert.assertFalse(api().getFeatures().iterator().hasNext());
	}

	@Test
	public void unknownModelIsRefused() throws Exception {
		RelevancyModelApi api = api();
		Assert.assertNull(api.findRelevancyModel("missing"));
		// Looking up an unknown model gives null, while publishing, deleting or updating one
		// throws IllegalStateException.
		Assert.assertThrows(IllegalStateException.class, () -> api.publishRelevancyModel("missing", 1));
		Assert.assertThrows(IllegalStateException.class, () -> api.deleteRelevancyModel("missing", 1));
		Assert.assertThrows(IllegalStateException.class, () -> api.updateRelevancyModel(new RelevancyModel("missing", 1)));
	}

	@Test
	public void staticModelCannotBeUpdated() throws Exception {
		((MockRelevancyModelApi) api()).setRelevancyModels(new RelevancyModel("fixed"));

		// The model comes from the static list installed just above, so it reports Source.STATIC,
		// and even its own clone is refused as an update.
		RelevancyModel found = api().findRelevancyModel("fixed");
		Assert.assertEquals(RelevancyModel.Source.STATIC, found.getSource());
		Assert.assertThrows(IllegalStateException.class, () -> api().updateRelevancyModel(found.clone()));
	}

	@Test
	public void duplicateOrUnknownFeatureIsRefused() throws Exception {
		RelevancyModelApi api = api();
		RelevancyFeatureDef feature = new FieldBoostFeature("price", new StoredField("price"));
		api.addFeature(feature);
		// "PRICE" collides with "price" even though it boosts another field, so the name alone
		// decides what counts as a duplicate.
		Assert.assertThrows(IllegalStateException.class, () -> api.addFeature(new FieldBoostFeature("PRICE", new StoredField("cost"))));
		Assert.assertThrows(IllegalStateException.class, () -> api.updateFeature(new FieldBoostFeature("weight", new StoredField("weight"))));
		Assert.assertThrows(IllegalStateException.class, () -> api.deleteFeature("weight"));
		// The refused calls leave the first feature in place.
		Assert.assertEquals(feature, api.getFeature("price"));
	}
}
