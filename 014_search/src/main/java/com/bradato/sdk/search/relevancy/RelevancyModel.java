package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.util.StringParser;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Captures the list of relevancy model features used in scoring and ranking search results. The
 * result of a model training is stored as a model.
 */
@JsonPropertyOrder({"name", "source", "version", "accuracy", "lastModified", "publishThreshold", "maxHistory",
        "maxSignalAge", "signalTypes", "featureWhitelist", "featureBlacklist", "options", "weights"})
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)

public class RelevancyModel implements Iterable<RelevancyModel.FeatureWeight>, Comparable<RelevancyModel>,
        Serializable, Cloneable {

    /**
     * SystemMessage identifier. Warns incorrect usage of the API
     */
    public static final String RELEVANCY_MODEL_WARNING = "relevancymodel.warning";

    /**
     * Default for number of historical models saved.
     */
    public static final int DEFAULT_MAX_HISTORY = 0;

    /**
     * Defines how old signal data can be before it won't be used in auto-training
     */
    public static final long DEFAULT_MAX_SIGNAL_AGE = 0L;

    /**
     * The source of the relevancy model.
     */
    public enum Source {
        /** Dynamic relevancy model gathers its feature weights at runtime. */
        DYNAMIC,
        /** Static relevancy model has hard-coded feature weights. */
        STATIC,
        /** Auto-trained model is in training. */
        TRAINING,
        /** Auto-trained model is already trained/published. */
        TRAINED,
        /** A failed auto-trained model (did not augment in quality) */
        FAILED;
    }

    /**
     * Name of the model. Serves as a key in the model repository.
     */
    private String name = "";

    /**
     * The source of the relevancy model.
     */
    private Source source;

    /**
     * The version for the model.
     */
    private long version;

    /** MS from epoch to when model was last modified. */
    private long lastModified;

    /**
     * Weights for each feature key and value. Features appear in their insertion order.
     */
    private List<FeatureWeight> weights;

    /**
     * A list of option name and value pairs. Null when no options are set.
     */
    private LinkedHashMap<String, String> options;

    /**
     * The set of signal types that map to this model. A null value means to accept all signals,
     * regardless of type.
     */
    private Set<String> signalTypes;

    /**
     * Filter on which features of a document will appear within the signal.
     */
    private Set<String> featureWhitelist;

    /**
     * Filter on which features of a document will be excluded from a signal.
     */
    private Set<String> featureBlacklist;

    /**
     * Maximum number of milliseconds before signal data ages out (and is no longer used in
     * auto-training)
     */
    private long maxSignalAge;

    /**
     * Maximum number of historical models saved.
     */
    private int maxHistory;

    /**
     * Holds the threshold value for when an auto-trained model should be published as the primary
     * model for a given name.
     */
    private double publishThreshold;

    /**
     * Accuracy of this model as a result of training
     */
    private double accuracy;

    /**
     * Create an empty model.
     */
    public RelevancyModel() {
        // The empty model starts as DYNAMIC, whereas setSource(null) falls back to STATIC.
        // Optional sets and options start as null, meaning unrestricted. Weights always start as
        // an empty list.
        this.name = "";
        this.source = Source.DYNAMIC;
        this.version = 0;
        this.lastModified = 0;
        this.weights = new ArrayList<>();
        this.options = null;
        this.signalTypes = null;
        this.featureWhitelist = null;
        this.featureBlacklist = null;
        this.maxSignalAge = DEFAULT_MAX_SIGNAL_AGE;
        this.maxHistory = DEFAULT_MAX_HISTORY;
        this.publishThreshold = 0;
        this.accuracy = 0.0;
    }

    /**
     * Create a model given the name. This will be a generic relevancy model.
     *
     * @param name string name of the model.
     */
    public RelevancyModel(String name) {
        this();
        setName(name);
    }

    /**
     * Create a model given the name and version. This will be a generic relevancy model.
     *
     * @param name string name of the model.
     * @param version numeric version.
     */
    public RelevancyModel(String name, long version) {
        this();
        setName(name);
        setVersion(version);
    }

    /**
     * Getter for name property.
     *
     * @return name of the model.
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for name property.
     *
     * @param value name of the model.
     */
    public void setName(final String value) {
        // Null becomes the empty string, so hashCode, equals and compareTo can dereference name
        // without a check.
        this.name = (value != null) ? value : "";
    }

    /**
     * The model source.
     *
     * @see #setSource(Source)
     * @return the model source.
     */
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public Source getSource() {
        return source;
    }

    /**
     * The model source. A null value sets the source to {@link Source#STATIC}.
     *
     * @see #getSource()
     * @param value the model source.
     */
    public void setSource(final Source value) {
        // A null source becomes STATIC, not the DYNAMIC that the empty constructor chooses.
        this.source = (value != null) ? value : Source.STATIC;
    }

    /**
     * The version of the model. This value reflects the version number for the model.
     *
     * @return version of the this model.
     */
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public long getVersion() {
        return version;
    }

    /**
     * The version of the model.
     *
     * @param value the model version to use. Must not be negative.
     */
    public void setVersion(final long value) {
        if (value < 0) {
            // Zero is accepted; only negative versions are rejected.
            throw new IllegalArgumentException("Version must be positive");
        }
        this.version = value;
    }

    /**
     * The last modified value of the model. This value reflects the milliseconds time when the
     * model was published.
     *
     * @return last modified time of this model.
     */
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public long getLastModified() {
        return lastModified;
    }

    /**
     * The last modified value of the model. This value reflects the milliseconds time when the
     * model was published.
     *
     * @param value the last modified time to use.
     */
    public void setLastModified(final long value) {
        this.lastModified = value;
    }

    /**
     * Get the query string that identifies the name and version of this model. The string is
     * formatted as name{@link '#'}version.
     *
     * @see #getQueryString(String, long)
     * @return formatted model name and version.
     */
    @JsonIgnore
    public String getQueryString() {
        return getQueryString(name, version);
    }

    /**
     * The determined accuracy of this model as assessed by the generating algorithm.
     *
     * @return percent accuracy of the model.
     */
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public double getAccuracy() {
        return accuracy;
    }

    /**
     * The determined accuracy of this model as assessed by the generating algorithm.
     */
    public void setAccuracy(final double value) {
        this.accuracy = value;
    }

    /**
     * Getter for property that holds the threshold that must be exceeded in order for
     * auto-trained model to be promoted as the primary model for this name.
     *
     * @return publish threshold value
     */
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public double getPublishThreshold() {
        return publishThreshold;
    }

    /**
     * Setter for property that holds the threshold that must be exceeded in order for
     * auto-trained model to be promoted as the primary model for this name.
     *
     * @param value the threshold value
     */
    public void setPublishThreshold(final double value) {
        this.publishThreshold = value;
    }

    /**
     * Getter for model max history.
     *
     * @return model max history
     */
    public int getMaxHistory() {
        return maxHistory;
    }

    /**
     * Setter for model max history.
     *
     * @param value the max history value
     */
    public void setMaxHistory(final int value) {
        this.maxHistory = value;
    }

    /**
     * Getter for time since (in milliseconds) a signal's creation
     *
     * @return time in milliseconds since a signal's creation
     */
    public long getMaxSignalAge() {
        return maxSignalAge;
    }

    /**
     * Setter for time since (in milliseconds) a signal's creation
     *
     * @param value time in milliseconds since a signal's creation
     */
    public void setMaxSignalAge(final long value) {
        this.maxSignalAge = value;
    }

    /**
     * The signal types that can map to this model. A null value means to accept all signals.
     *
     * @return a set of signal type names. Null means to accept all signals.
     */
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public Set<String> getSignalTypes() {
        return signalTypes;
    }

    /**
     * The signal types that can map to this model. A null or empty value is stored as null, which
     * means to accept all signals.
     *
     * @param value a set of signal type names. Null means to accept all signals.
     */
    public void setSignalTypes(final Set<String> value) {
        this.signalTypes = asSet(value);
    }

    /**
     * The signal types that can map to this model. A null or empty value is stored as null, which
     * means to accept all signals.
     *
     * @param value a list of signal type names. Null means to accept all signals.
     */
    @JsonIgnore
    public void setSignalTypes(final String... value) {
        this.signalTypes = asSet(value);
    }

    /**
     * The set of feature names allowed for this model. A null value means to allow all features.
     *
     * @return a set of feature names to include for this model. Null means to include all features.
     */
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public Set<String> getFeatureWhitelist() {
        return featureWhitelist;
    }

    /**
     * Set the white list for signals that are to be created based on the model. A list with values
     * means to allow only the listed feature names. A null or empty value means there is no white
     * list.
     *
     * @param value a set of feature names to include for this model. Null means to include all
     *        features.
     */
    public void setFeatureWhitelist(final Set<String> value) {
        this.featureWhitelist = asSet(value);
    }

    /**
     * Set the white list for signals that are to be created based on the model. A list with values
     * means to allow only the listed feature names. A null or empty value means there is no white
     * list.
     *
     * @param value a list of feature names to include for this model. Null means to include all
     *        features.
     */
    @JsonIgnore
    public void setFeatureWhitelist(final String... value) {
        this.featureWhitelist = asSet(value);
    }

    /**
     * Get the feature blacklist for this model. It returns values only if the model contains a
     * non-empty blacklist.
     *
     * @return the set of feature names to exclude, or null if there are no excluded features.
     */
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public Set<String> getFeatureBlacklist() {
        return featureBlacklist;
    }

    /**
     * Set the blacklist for signals that are to be created based on the model. A list with
     * values means to exclude the listed feature names. A null or empty value means do not
     * exclude any feature names.
     *
     * @param value a set of feature names to exclude. Null or empty means to exclude
     *        nothing.
     */
    public void setFeatureBlacklist(final Set<String> value) {
        this.featureBlacklist = asSet(value);
    }

    /**
     * Set the blacklist for signals that are to be created based on the model. A null or
     * empty value means do not exclude any feature names.
     *
     * @param value a list of feature names to exclude. Null or empty means to exclude
     *        nothing.
     */
    @JsonIgnore
    public void setFeatureBlacklist(final String... value) {
        this.featureBlacklist = asSet(value);
    }

    /**
     * Get the value for an option name. If the named value has not been
     * specified, then null will be returned.
     *
     * @param name of the option value required.
     * @return the value for the option name given. If not set, then null is
     *         returned.
     */
    public String getOption(final String name) {
        return (options != null) ? options.get(name) : null;
    }

    /**
     * Set an option value by name.
     *
     * @param name the option name. Must not be null.
     * @param value the value to assign to the named option. A null value or one
     *        with an empty length removes the named option. If thereby no pairs
     *        exist, then the options go back to being null.
     */
    public void setOption(final String name, final String value) {
        if (name == null) {
            throw new IllegalArgumentException("Name must not be null");
        }
        // A null or empty value deletes the option instead of storing it. When the last option is
        // removed the map is dropped, so options is null exactly when none are set. That null is
        // what getOptions returns and what the JSON output leaves out.
        if (value == null || value.length() == 0) {
            if (options != null) {
                options.remove(name);
                if (options.size() == 0) {
                    options = null;
                }
            }
        } else {
            if (options == null) {
                options = new LinkedHashMap<>();
            }
            options.put(name, value);
        }
    }

    /**
     * Get the collection of named option values. If no values exist, then null
     * is returned. To add, modify, or remove options, see
     * {@link #setOption(String, String)}.
     *
     * @see #setOption(String, String)
     * @see #setOptions(Map)
     * @return the collection of option values.
     */
    public Map<String, String> getOptions() {
        // Returns the stored map itself, not a copy, or null when no options are set.
        return options;
    }

    /**
     * Replace the option set with the given key-value pairs. Retains iteration
     * order, if the parameter is stable.
     *
     * @param value the key-value pairs to use as options. If null or empty,
     *        then all options are removed.
     */
    public void setOptions(final Map<String, String> value) {
        // The argument is copied, so later changes to it do not alter the model. A LinkedHashMap
        // keeps the argument's iteration order.
        this.options = (value != null && value.size() != 0) ? new LinkedHashMap<>(value) : null;
    }

    /**
     * Construct a vector of feature names and values. The vector represents the features for the
     * entire set of configured weights.
     *
     * @return a feature vector of feature names and values for this model.
     */
    @JsonIgnore
    public RelevancyFeatureVector getFeatures() {
        if (weights != null) {
            // The vector is sized to the number of weights and filled in list order. A feature
            // that appears twice is passed to addFeature twice.
            final RelevancyFeatureVector vector = new RelevancyFeatureVector(weights.size());
            for (final FeatureWeight w : weights) {
                vector.addFeature(w.feature, w.weight);
            }
            return vector;
        }
        return null;
    }

    /**
     * Get the list of weights, of which each includes a feature name/value pair.
     *
     * @see #setWeights(List)
     * @return a list of zero or more feature data points.
     */
    public List<FeatureWeight> getWeights() {
        // Returns the live list. Changes made through it alter this model directly.
        return weights;
    }

    /**
     * Set the list of weight definitions, each a feature name/value pair. If the given list is null
     * then a new empty list is instantiated. The input is not used directly, but instead bulk
     * copied into the target list, if not null.
     *
     * @see #getWeights()
     * @see #addWeight(String, float)
     * @param value a list of zero or more feature data points. The value is bulk copied if not
     *        null.
     */
    public void setWeights(final List<FeatureWeight> value) {
        // Only the list is copied. The FeatureWeight objects are still shared with the caller, so
        // changing one afterwards still changes this model.
        this.weights = (value != null) ? new ArrayList<>(value) : new ArrayList<>();
    }

    /**
     * Add a feature weight object to the list of weights. The weight for the feature specified is
     * simply stored in the list of weights in a new wrapper for collection purposes.
     *
     * @see #setWeights(List)
     * @param feature a feature key.
     * @param weight a weight value for the feature. This is a primitive float.
     */
    public void addWeight(final String feature, final float weight) {
        // Appends without looking for an existing entry, so the same feature can appear more than
        // once. A null feature is stored as the empty string.
        this.weights.add(new FeatureWeight(feature, weight));
    }

    /**
     * Type of underlying weights iterator. This is intended for use with for(:) constructs.
     */
    @Override
    public Iterator<FeatureWeight> iterator() {
        // Iterates the live list; removing through this iterator removes the weight from the
        // model.
        return weights.iterator();
    }

    @Override
    public int hashCode() {
        // Only the name is hashed. Equal models always share a name, so this stays consistent with
        // equals; models that differ only in version land in the same bucket.
        return name.hashCode();
    }

    @Override
    public int compareTo(final RelevancyModel other) {
        if (other != null) {
            // Orders by name, then by ascending numeric version, so "news#2" sorts before
            // "news#10". A null argument ranks below this model. No other field is compared, so
            // two models with the same name and version compare as zero even when equals returns
            // false; a sorted set would keep only one of them.
            final int cmp = name.compareTo(other.name);
            return (cmp == 0) ? Long.compare(this.version, other.version) : cmp;
        }
        return +1;
    }

    @Override
    public boolean equals(final Object other) {
        if (other instanceof RelevancyModel) {
            final RelevancyModel o = (RelevancyModel) other;
            // Options take no part in equality, so models that differ only in options are equal.
            // The doubles go through Double.compare, so NaN equals NaN and 0.0 differs from -0.0.
            // Weights compare element by element in list order.
            return (this.name.equals(o.name))
                    && (this.version == o.version)
                    && (this.source == o.source)
                    && (this.lastModified == o.lastModified)
                    && (this.maxSignalAge == o.maxSignalAge)
                    && (Double.compare(this.publishThreshold, o.publishThreshold) == 0)
                    && (Double.compare(this.accuracy, o.accuracy) == 0)
                    && (this.maxHistory == o.maxHistory)
                    && (Objects.equals(this.featureWhitelist, o.featureWhitelist))
                    && (Objects.equals(this.featureBlacklist, o.featureBlacklist))
                    && (Objects.equals(this.signalTypes, o.signalTypes))
                    && (this.weights.equals(o.weights));
        }
        return false;
    }

    /**
     * Get human-readable model signature with the model name, version, and last modification date if
     * available, as well as the model's source and a list of options, signal types, feature
     * white/black lists, and weights
     */
    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        // Produces output such as "RelevancyModel(news#3, static, accuracy=87.5%, [title=2.0])".
        // Fields at zero or null are left out, but the source and the weights list always appear.
        buffer.append("RelevancyModel(").append(name).append("#").append(version);
        if (lastModified != 0) {
            buffer.append(", lastModified=").append(lastModified);
        }
        buffer.append(", ").append(source.toString().toLowerCase());
        if (accuracy > 0) {
            buffer.append(", accuracy=").append(accuracy).append('%');
        }
        if (publishThreshold > 0) {
            buffer.append(", publishThreshold=").append(publishThreshold).append('%');
        }
        if (maxHistory != 0) {
            buffer.append(", maxHistory=").append(maxHistory);
        }
        if (maxSignalAge > 0) {
            buffer.append(", maxSignalAge=").append(maxSignalAge);
        }
        if (this.options != null) {
            buffer.append(", options=").append(options);
        }

        if (this.signalTypes != null) {
            buffer.append(", signalTypes=").append(signalTypes);
        }
        if (this.featureWhitelist != null) {
            buffer.append(", featureWhitelist=").append(featureWhitelist);
        }
        if (this.featureBlacklist != null) {
            buffer.append(", featureBlacklist=").append(featureBlacklist);
        }
        buffer.append(", ").append(weights);
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Make a deep copy of this object, with new collection-typed values. Immutable values, such as
     * strings, are shared. The feature weights are cloned individually.
     */
    @Override
    public RelevancyModel clone() {
        try {
            // super.clone copies every field by reference. Each collection is then replaced, so
            // changes to the copy do not reach this model.
            final RelevancyModel clone = (RelevancyModel) super.clone();
            // Each FeatureWeight is cloned too, because the list holds mutable objects that
            // getWeights and setWeights share with callers.
            clone.weights = new ArrayList<>(this.weights.size());
            for (final FeatureWeight w : this.weights) {
                clone.weights.add(w.clone());
            }

            // Null filters stay null in the copy, which keeps the meaning of no filter.
            clone.featureWhitelist = (this.featureWhitelist != null) ? new HashSet<>(this.featureWhitelist) : null;
            clone.featureBlacklist = (this.featureBlacklist != null) ? new HashSet<>(this.featureBlacklist) : null;
            clone.signalTypes = (this.signalTypes != null) ? new HashSet<>(this.signalTypes) : null;
            // A LinkedHashMap keeps the options in insertion order in the copy.
            clone.options = (this.options != null) ? new LinkedHashMap<>(this.options) : null;

            return clone;
        } catch (final CloneNotSupportedException e) {
            // this should never happen
            throw new RuntimeException(e);
        }
    }

    /**
     * A feature weight tuple, composed of a string-typed feature key field and a float-typed weight
     * value. Instances of this class are stored within a list related to a model entry.
     */
    public static class FeatureWeight implements Cloneable, Serializable {

        /**
         * An arbitrary string representation of a feature.
         */
        private String feature;

        /**
         * A floating-point weighting factor applied to a feature value in indexed features.
         */
        private float weight;

        /**
         * Create an empty feature/weight tuple.
         */
        public FeatureWeight() {
            // The weight defaults to 1.0 and the feature to the empty string, never null, so
            // hashCode and equals can use the feature directly.
            this.feature = "";
            this.weight = 1.0f;
        }

        /**
         * Create a feature/weight tuple with the specified field values.
         *
         * @param feature an arbitrary string representation of a feature.
         * @param weight a floating-point weighting factor applied to a feature value in indexed
         *        features.
         */
        public FeatureWeight(final String feature, final float weight) {
            setFeature(feature);
            setWeight(weight);
        }

        /**
         * Get the feature key string represented by this tuple.
         *
         * @return get the feature name as a string value.
         */
        public String getFeature() {
            return feature;
        }

        /**
         * Set the feature name.
         *
         * @param value the name of the feature represented by this tuple. Null values are converted
         *        to the empty string.
         */
        public void setFeature(final String value) {
            this.feature = (value != null) ? value : "";
        }

        /**
         * Get the weight value represented by this object. The default value is one.
         *
         * @return the weight setting for this tuple.
         */
        public float getWeight() {
            return weight;
        }

        /**
         * Set the weight value for this tuple.
         *
         * @see #getWeight()
         */
        public void setWeight(final float value) {
            this.weight = value;
        }

        @Override
        public FeatureWeight clone() {
            try {
                // Copying the fields is enough, because the feature is an immutable String and the
                // weight is a primitive.
                return (FeatureWeight) super.clone();
            } catch (final CloneNotSupportedException e) {
                // this should never happen
                throw new RuntimeException(e);
            }
        }

        /**
         * Get the hash code based on the hash code of the underlying feature name string.
         */
        @Override
        public int hashCode() {
            return feature.hashCode();
        }

        @Override
        public boolean equals(final Object other) {
            if (other instanceof FeatureWeight) {
                final FeatureWeight o = (FeatureWeight) other;
                // Weights compare with ==, so NaN never equals NaN and 0.0f equals -0.0f. This
                // differs from the Double.compare used for the model's own doubles.
                return (this.feature.equals(o.feature) && (this.weight == o.weight));
            } else {
                return false;
            }
        }

        /**
         * Get a human readable string representation of this object
         */
        @Override
        public String toString() {
            return feature + "=" + weight;
        }
    }

    /**
     * Determine if the query string is a base name without a version.
     *
     * @param query to be tested.
     * @return true if the query is not a model name and version.
     */
    public static boolean isBaseName(final String query) {
        // Any '#', including a leading one, marks the query as versioned.
        return (query.indexOf('#') < 0);
    }

    /**
     * Get model property from prefixed query string. If the query has a version specified, only the
     * name portion is returned.
     *
     * @param query model name string.
     * @return the name portion of the query. May be all of the query.
     */
    public static String getBaseName(final String query) {
        final int pos = query.indexOf('#');
        // Only a '#' after at least one character splits the name. "news#12" gives "news", but
        // "#12" has '#' at position zero and is returned whole.
        return (pos > 0) ? query.substring(0, pos) : query;
    }

    /**
     * Get the version of a model specification. If the query has a version specified, then it is
     * parsed as a long interger. If the model specification does not include a version, then zero
     * is returned.
     *
     * @param query model name string.
     * @return the number value following the '#' or else zero.
     */
    public static long getVersion(final String query) {
        final int pos = query.indexOf('#');
        // Everything after the first '#' must parse as a long. "news#12" gives 12, while "news#",
        // "news#x" and "a#b#3" throw NumberFormatException. Without a '#' the result is 0, the
        // same as the version of a new empty model.
        return ((pos >= 0)) ? Long.parseLong(query.substring(pos + 1)) : 0;
    }

    /**
     * Get model name and version as a query string: the name followed by a '#' character followed
     * by the version number in text form.
     *
     * @param name of the model.
     * @param version of the model.
     * @return the name followed by a '#' followed by a number.
     */
    public static String getQueryString(final String name, final long version) {
        // For a name without '#' this is the inverse of getBaseName and getVersion: ("news", 12)
        // gives "news#12". A name that itself contains '#' does not come back unchanged.
        return name + "#" + version;
    }

    // Copies the names into a new HashSet, so later changes to the caller's array do not reach the
    // model. Duplicates collapse to one entry and the given order is not kept. A null or
    // zero-length array yields null, which the getters report as no restriction at all.
    private static Set<String> asSet(final String... value) {
        return (value == null || value.length == 0) ? null : new HashSet<>(Arrays.asList(value));
    }

    // This is the collection counterpart of the varargs helper. Null or empty becomes null;
    // anything else is copied into a new HashSet. The raw Collection type lets both overloads of
    // each setter share this path.
    private static Set<String> asSet(@SuppressWarnings("rawtypes") final Collection value) {
        return (value == null || value.size() == 0) ? null : new HashSet<>(value);
    }

    /**
     * Parse a model specification with one to many identifiers separated by commas. Each identifier
     * refers to a relevancy model.
     *
     * @param value comma-delimited multiple model names, such as "mymodel1, mymodel2"
     * @return a list of model names as strings. The returned list is mutable.
     */
    public static List<String> parseRelevancyModelNames(final String value) {
        final StringParser reader = StringParser.valueOf(value);

        // Read the first identifier, then one more for each following comma.
        final List<String> n = new ArrayList<>();
        do {
            // The body runs before the first comma test, so at least one name is read even for a
            // single-model value such as "mymodel1".
            n.add(reader.readString());
        } while (reader.expect(StringParser.TokenType.COMMA));

        // Expect the end of string following the last part of the statement.
        reader.require(StringParser.TokenType.EOS);
        return n;
    }

}
