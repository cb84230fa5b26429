/*
 * Stores relevancy models in memory under a lowercase "name#version" key, next to a map from
 * lowercase name to the published version. New versions are numbered one above the highest
 * existing version of that name. A lookup by bare base name resolves to the published version, or
 * to version 0 when none is published. Each model carries a source that limits what may change.
 * Models loaded through setRelevancyModels become STATIC and cannot be updated, and TRAINING
 * models can be neither published nor switched to any source except TRAINED. Features are kept in
 * their own map, also keyed by lowercase name.
 */
package com.bradato.sdk.client;

import com.bradato.sdk.search.relevancy.RelevancyFeatureDef;
import com.bradato.sdk.search.relevancy.RelevancyModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementation of a relevancy model store. This is not likely the most efficient implementation, and only
 * guarantees the uniqueness of {@link #addRelevancyModel(RelevancyModel)},
 * {@link #trainRelevancyModel(RelevancyModel)}.
 *
 * This is a fully functional in-memory implementation of the store,
 * suitable for use in client testing instead of other mock or spy based approaches.
 *
 */
public class MockRelevancyModelApi implements RelevancyModelApi {

	/**
	 * Map of ALL relevancy models (including active and historic models).
	 */
	private final Map<String, RelevancyModel> models = new ConcurrentHashMap<>();		/* (key,value) = ("name#version", RelevancyModel) */

	/**
	 * Map of the currently ACTIVE model version or null if no version is active.
	 */
	private final Map<String, Long> active = new ConcurrentHashMap<>();		/* (ident,value) = (RelevancyModel.getBaseName(), version) */

	/**
	 * Map of all features.
	 */
	private final Map<String, RelevancyFeatureDef> features = new ConcurrentHashMap<>();

	/**
	 * Names come from getName, deduplicated by the set, sorted, and returned as a fixed-size list.
	 * Case is kept as given, so two spellings that differ only in case both appear.
	 */
	public List<String> getRelevancyModelNames() {
		Set<String> names = new HashSet<>();
		for(RelevancyModel m : models.values()) {
			names.add(m.getName());
		}
		String[] result = names.toArray(new String[names.size()]);
		Arrays.sort(result);
		return Arrays.asList(result);
	}

	public static String resolveKey(String baseName, long version) {
		// For example, ("Rank", 3) gives "rank#3". Lowercasing the name makes every key lookup
		// case-insensitive on the name.
		return baseName.toLowerCase() + "#" + version;
	}

	private String searchKey(String query) {
		if (RelevancyModel.isBaseName(query)) {
			Long version = active.get(query.toLowerCase());
			// For example, with "rank" published at version 4, "Rank" resolves to "rank#4"; with
			// nothing published, it resolves to "rank#0".
			return version != null ? resolveKey(query, version) : resolveKey(query, 0);
		}
		else {
			return resolveKey(RelevancyModel.getBaseName(query), RelevancyModel.getVersion(query));
		}
	}

	public RelevancyModel getRelevancyModel(String name, long version) {
		return models.get(resolveKey(name, version));
	}

	public List<RelevancyModel> getRelevancyModels(String name) {
		if(name != null) {
			List<RelevancyModel> result = new ArrayList<>();
			for (RelevancyModel model : models.values()) {
				if (name.equalsIgnoreCase(model.getName())) {
					result.add(model);
				}
			}
			// Sorted with RelevancyModel's natural ordering.
			Collections.sort(result);
			return result;
		}
		else {
			throw new IllegalArgumentException("Model name cannot be null");
		}
	}

	/**
	 * The first query that resolves to a stored model wins, and null entries are skipped. Returns
	 * null when nothing matches.
	 */
	public RelevancyModel findRelevancyModel(String... query) {
		if(query != null) {
			for(String name : query) {
				if(name != null) {
					final RelevancyModel model = models.get(searchKey(name));
					if(model != null) {
						return model;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A linear scan over every key. Numbering starts at 1, so the first model of a name gets
	 * version 1 and this method never hands out version 0. For example, existing keys rank#1 and
	 * rank#3 give 4.
	 */
	private long nextVersion(String name) {
		long version = 1;
		for(String key : models.keySet()) {
			String baseName = RelevancyModel.getBaseName(key);
			if(baseName.equalsIgnoreCase(name)) {
				version = Math.max(version, RelevancyModel.getVersion(key) + 1);
			}
		}
		return version;
	}

	public RelevancyModel testRelevancyModel(RelevancyModel model) {
		return model;
	}

	@Override
	public synchronized long trainRelevancyModel(RelevancyModel model) {
		if(model != null) {
			// Inspect existing set of keys and find next version to create when saving.
			long version = nextVersion(model.getName());
			// Add model at key.
			RelevancyModel clone = model.clone();
			clone.setSource(RelevancyModel.Source.TRAINED);
			clone.setVersion(version);
			clone.setLastModified(System.currentTimeMillis());
			// Weights are cleared only on the stored copy; the caller's model is left as passed.
			clone.setWeights(null);
			models.put(resolveKey(model.getName(), version), clone);
			return version;
		}
		throw new IllegalArgumentException("Model must not be null");
	}

	@Override
	public synchronized long addRelevancyModel(RelevancyModel model) {
		if(model != null) {
			// Inspect existing set of keys and find next version to create when saving.
			long version = nextVersion(model.getName());
			// Add model at key.
			RelevancyModel clone = model.clone();
			clone.setSource(RelevancyModel.Source.DYNAMIC);
			clone.setVersion(version);
			clone.setLastModified(System.currentTimeMillis());
			// Stored as DYNAMIC with weights kept, unlike trainRelevancyModel, which stores the
			// copy as TRAINED and clears its weights.
			models.put(resolveKey(model.getName(), version), clone);
			return version;
		}
		throw new IllegalArgumentException("Model must not be null");
	}

	@Override
	public void updateRelevancyModel(RelevancyModel model) {
		if(model != null) {
			// Inspect existing key and fail if not found.
			String key = resolveKey(model.getName(), model.getVersion());
			RelevancyModel previous = models.get(key);
			if(previous != null) {
				// Fail if modifying static models.
				if(previous.getSource() == RelevancyModel.Source.STATIC) {
					throw new IllegalStateException("Cannot modify static model: " + previous.getName() + ", version=" + previous.getVersion());
				}
				// Fail if a model in training is updated to any source other than TRAINED.
				if(previous.getSource() == RelevancyModel.Source.TRAINING && model.getSource() != RelevancyModel.Source.TRAINED) {
					throw new IllegalStateException("Cannot change source of model during training: " + model.getName() + ", version=" + model.getVersion());
				}
				// Source must not be STATIC or TRAINING
				if(model.getSource() == RelevancyModel.Source.STATIC) {
					throw new IllegalArgumentException("Cannot set source to STATIC during update: " + model.getName() + ", version=" + model.getVersion());
				}
				if(model.getSource() == RelevancyModel.Source.TRAINING) {
					throw new IllegalArgumentException("Cannot set source to TRAINING during update: " + model.getName() + ", version=" + model.getVersion());
				}

				RelevancyModel clone = model.clone();
				clone.setLastModified(System.currentTimeMillis());
				// The three-argument replace succeeds only if the entry is still the one read
				// above. If another writer changed it in between, ConcurrentModificationException
				// is thrown.
				if (!models.replace(key, previous, clone)) {
					throw new ConcurrentModificationException();
				}
				return;
			}
			throw new IllegalStateException("Model does not exist: " + model.getName() + ", version=" + model.getVersion());
		}
		throw new IllegalArgumentException("Model must not be null");
	}

	@Override
	public void deleteRelevancyModel(String name, long version) {
		if(name != null) {
			String key = resolveKey(name, version);
			// If model publish time is set, only allow deletion when no other version of the model exists.
			if(getRelevancyModelPublishTime(name, version) != 0) {
				for(final RelevancyModel model : models.values()) {
					final String check = resolveKey(model.getName(), model.getVersion());
					if(key.equals(check) || !name.equalsIgnoreCase(model.getName())) {
						continue;
					}
					throw new IllegalStateException("Model is active: " + name + ", version=" + version);
				}
			}
			final RelevancyModel model = models.remove(key);
			if(model != null) {
				// The two-argument remove clears the published entry only if it still points at
				// the deleted version.
				active.remove(name.toLowerCase(), version);
			}
			else {
				throw new IllegalStateException("Model does not exist: " + name + ", version=" + version);
			}
		}
		else {
			throw new IllegalArgumentException("Model name must not be null");
		}
	}

	@Override
	public void publishRelevancyModel(String name, long version) {
		if(name != null) {
			final RelevancyModel model = models.get(resolveKey(name, version));
			if(model != null) {
				if(model.getSource() == RelevancyModel.Source.TRAINING) {
					throw new IllegalStateException("Cannot publish model during training: " + name + ", version=" + version);
				}
				// Publishing version 0 clears the entry, so base-name lookups fall back to "#0".
				if(version != 0) {
					active.put(name.toLowerCase(), version);
				}
				else {
					active.remove(name.toLowerCase());
				}
			}
			else {
				throw new IllegalStateException("Model does not exist: " + name + ", version=" + version);
			}
		}
		else {
			throw new IllegalArgumentException("Model name must not be null");
		}
	}

	@Override
	public long getRelevancyModelPublishTime(String name, long version) {
		if(name != null) {
			Long activeVersion = active.get(name.toLowerCase());
			// For example, with "rank" published at version 4, version 4 returns -1 and every
			// other version 0. With nothing published, only version 0 returns -1.
			if (activeVersion != null ? activeVersion == version : version == 0) {
				return -1;
			} else {
				return 0;
			}
		}
		else {
			throw new IllegalArgumentException("Model name must not be null");
		}
	}

	@Override
	public Iterable<RelevancyFeatureDef> getFeatures() {
		return features.values();
	}

	@Override
	public RelevancyFeatureDef getFeature(String name) {
		// Lowercased to match the keys used by addFeature.
		return features.get(name.toLowerCase());
	}

	@Override
	public boolean isFeatureStatic(String name) {
		return false;
	}

	@Override
	public void addFeature(RelevancyFeatureDef feature) {
		if(feature != null) {
			// A copy is stored. putIfAbsent keeps the first feature under a name and reports the
			// clash.
			if(features.putIfAbsent(feature.getName().toLowerCase(), feature.clone()) != null) {
				throw new IllegalStateException("Feature already exists: " + feature.getName());
			}
		}
		else {
			throw new IllegalArgumentException("Feature must not be null");
		}
	}

	@Override
	public void updateFeature(RelevancyFeatureDef feature) {
		if(feature != null) {
			String key = feature.getName().toLowerCase();
			RelevancyFeatureDef previous = features.get(key);
			if(previous != null) {
				// The replace succeeds only if the entry is unchanged since the get above.
				if (!features.replace(key, previous, feature.clone())) {
					throw new ConcurrentModificationException();
				}
				return;
			}
			throw new IllegalStateException("Feature does not exist: " + feature.getName());
		}
		throw new IllegalArgumentException("Feature must not be null");
	}

	@Override
	public void deleteFeature(String name) {
		if(name != null) {
			if(features.remove(name.toLowerCase()) == null) {
				throw new IllegalStateException("Feature does not exist: " + name);
			}
		}
		else {
			throw new IllegalArgumentException("Feature name must not be null");
		}
	}
	
	public void setRelevancyModels(RelevancyModel... value) {
		setRelevancyModels(Arrays.asList(value));
	}
	
	public void setRelevancyModels(Iterable<RelevancyModel> value) {
		// Clears all models but leaves the published versions and the features as they are. The
		// caller's objects are themselves marked STATIC and stored without copying.
		models.clear();
		for(RelevancyModel m : value) {
			m.setSource(RelevancyModel.Source.STATIC);
			models.put(resolveKey(m.getName(), m.getVersion()), m);
		}
	}
}
