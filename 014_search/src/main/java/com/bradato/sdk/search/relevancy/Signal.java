package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.util.ObjectUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

/**
 * Contains feedback data pertaining to a document returned in response to a query.
 * <p>
 * Signal data contains feedback on a document's relevancy to a given query. Relevant information
 * includes a user's security principal, the document identifier and its position (offset) in the
 * query response.
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class Signal implements Serializable, Cloneable, Comparable<Signal> {
    /**
     * A single instance serves every compareTo call, because the comparator keeps no state.
     */
    private static final Comparator<Signal> SIMPLE_CMP = new SimpleSignalCompare();

    /**
     * A conventional signal indicating document selection
     *
     * @see Signal#setType(String)
     */
    public final static String CLICK = "click";

    /**
     * A conventional signal indicating a document relevancy or preference
     *
     * @see Signal#setType(String)
     */
    public final static String RATING = "rating";

    private BradatoPrincipal principal;
    private String docId;
    /**
     * -1 marks an unknown position; setDocOrdinal maps every non-positive value to it.
     */
    private long docOrdinal = -1L;
    private RelevancyFeatureVector featureVector;
    private String query;
    private Locale locale;
    private String relevancyModelName;
    private long relevancyModelVersion;
    private String[] relevancyModelNames;
    private long queryTimestamp;
    private long signalTimestamp;
    private String type;
    private double weight;
    private boolean ttl = true; // Short for time-to-live. Set false to not expire.

    /**
     * Default constructor that sets the signal's timestamp to the current machine date/time
     */
    public Signal() {
        // The creation time is taken at construction, and any later setSignalTimestamp call
        // replaces it.
        this.signalTimestamp = System.currentTimeMillis();
    }

    /**
     * Create a signal for a document in a query response. The signal takes the document id,
     * features, the query string, principal, locale and relevancy model names of the query request,
     * and a one-based document ordinal.
     *
     * @param queryResponse the query response to which signal relates.
     * @param documentIndex the offset in the document collection returned. Range is between zero
     *        and less than the size of the collection.
     * @param signalType the type of the signal.
     * @param signalStrength the weight of the signal.
     * @see Signal#setType(String)
     * @return a Signal with the given type and weight
     */
    @SuppressWarnings("deprecation")
    public static Signal getSignal(final QueryResponse queryResponse, final int documentIndex,
            final String signalType, final double signalStrength) {
        // Only the upper bound is checked here. The index counts from the start of the returned
        // page, not from the start of the whole result set.
        if (documentIndex >= queryResponse.getDocuments().size()) {
            throw new IllegalArgumentException(String.format(
                    "Value for document index %d is out of bounds.  Number of documents in query response: %d",
                    documentIndex,
                    queryResponse.getDocuments().size()));
        }
        final SearchDocument searchDocument = queryResponse.getDocuments().get(documentIndex);
        final Signal signal = new Signal();
        signal.setDocId(searchDocument.getId());
        signal.setQuery(queryResponse.getQueryRequest().getQueryString());
        signal.setPrincipal(queryResponse.getQueryRequest().getPrincipal());
        signal.setType(signalType);
        // The document ordinal is one-based.
        signal.setDocOrdinal(queryResponse.getDocuments().getOffset() + documentIndex + 1L);
        signal.setFeatureVector(searchDocument.getFeatures());
        signal.setLocale(queryResponse.getQueryRequest().getLocale());
        signal.setRelevancyModelNames(queryResponse.getQueryRequest().getRelevancyModelNames());

        // Name and version are copied only when the request carries a model object. Otherwise they
        // stay null and 0, while the list of model names may still be set.
        if (queryResponse.getQueryRequest().getRelevancyModel() != null) {
            signal.setRelevancyModelName(queryResponse.getQueryRequest().getRelevancyModel().getName());
            signal.setRelevancyModelVersion(queryResponse.getQueryRequest().getRelevancyModel().getVersion());
        }
        signal.setQueryTimestamp(queryResponse.getQueryTimestamp());

        signal.setWeight(signalStrength);
        return signal;
    }

    /**
     * Create a signal for a document in a query response with a weight of one.
     *
     * @param queryResponse the query response to which signal relates.
     * @param documentIndex the offset in the document collection returned. Range is between zero
     *        and less than the size of the collection.
     * @param signalType the type of the signal.
     * @see Signal#setType(String)
     * @return a Signal with the given type and default magnitude
     */
    public static Signal getSignal(final QueryResponse queryResponse, final int documentIndex,
            final String signalType) {
        return getSignal(queryResponse, documentIndex, signalType, 1.0);
    }

    /**
     * Create a {@link #CLICK} signal for a document in a query response with a weight of one.
     *
     * @see Signal#setType(String)
     *
     * @param queryResponse the query response to which signal relates.
     * @param documentIndex the offset in the document collection returned.
     *        Range is between zero and less than the size of the collection.
     * @return a Signal with default type and magnitude
     */
    public static Signal getSignal(final QueryResponse queryResponse, final int documentIndex) {
        return getSignal(queryResponse, documentIndex, Signal.CLICK, 1.0);
    }

    /**
     * The type-name simply separates it from other signal types.
     * The type is null by default.
     *
     * @return null when type is not set, and a string value otherwise.
     */
    @JsonProperty
    public String getType() {
        return type;
    }

    /**
     * Set the type name for this set of feedback scores.
     *
     * @param value the simple string typed value. Null or empty values are stored as null.
     */
    public void setType(final String value) {
        // An empty type is normalized to null, so equals, hashCode and the comparator treat unset
        // and empty alike.
        this.type = (value != null && value.length() != 0) ? value : null;
    }

    /**
     * Get the weight corresponding to a type of signal. By convention, these
     * values are configured as multiples of the intrinsic magnitude for a given
     * signal, such as document selection.
     *
     * @return a numerical weight to apply to signal data mining.
     */
    @JsonProperty
    public double getWeight() {
        return weight;
    }

    /**
     * Set the weight to apply to this type of signal.
     *
     * @see #getWeight()
     * @param value the numeric weight to apply. This value is a multiplier to be
     *        applied to the intrinstic magnitude of the signal.
     */
    public void setWeight(final double value) {
        this.weight = value;
    }

    /**
     * Get flag that sets whether signal is to be included in training data (true), or stored
     * indefinitely (false).
     *
     * @return true if signal is to be included in training data; false if signal is to remain
     *         indefinitely.
     */
    @JsonProperty("ttl")
    public boolean isTTL() {
        return ttl;
    }

    /**
     * Set flag that sets whether signal is to be included in training data (true), or stored
     * indefinitely (false).
     *
     * @param value Set to true if signal is to be included in training data; set to false if
     *        signal is to remain indefinitely
     */
    public void setTTL(boolean value) {
        this.ttl = value;
    }

    /**
     * This property identifies the model name related to feedback.
     *
     * @return name that is conventionally associated with a set of weights.
     */
    @JsonProperty
    public String getRelevancyModelName() {
        return relevancyModelName;
    }

    /**
     * Set the model name related to feedback.
     *
     * @param value the name of the relevancy model.
     */
    public void setRelevancyModelName(final String value) {
        this.relevancyModelName = value;
    }

    /**
     * The version of the model. This refers to the version of
     * the model used to generate the query.
     *
     * @return relevancy model version
     */
    @JsonProperty
    public long getRelevancyModelVersion() {
        return relevancyModelVersion;
    }

    /**
     * Set the version of the model used to generate the query.
     * @param value version to use
     */
    public void setRelevancyModelVersion(final long value) {
        this.relevancyModelVersion = value;
    }

    /**
     * Get the millisecond UTC timestamp indicating when the query response
     * was given that originated the feedback scores.
     *
     * @return a millisecond GMT time stamp
     */
    @JsonProperty
    public long getQueryTimestamp() {
        return queryTimestamp;
    }

    /**
     * Set the millisecond UTC timestamp indicating when the query response
     * was given that originated the feedback scores.
     *
     * @param queryTimestamp a millisecond UTC timestamp
     */
    public void setQueryTimestamp(long queryTimestamp) {
        this.queryTimestamp = queryTimestamp;
    }

    /**
     * Get the millisecond UTC timestamp indicating when the signal was created. If not explicitly
     * set by the user, the signal timestamp is equal to the milliseconds time at object creation.
     *
     * @return signal's system timestamp
     */
    @JsonProperty
    public long getSignalTimestamp() {
        return signalTimestamp;
    }

    /**
     * Set the millisecond UTC timestamp indicating when the signal was created.
     *
     * @param signalTimestamp a millisecond UTC timestamp
     */
    public void setSignalTimestamp(long signalTimestamp) {
        this.signalTimestamp = signalTimestamp;
    }

    /**
     * Get the features serialized along with the signal response.
     *
     * @return the features associated with a response.
     */
    @JsonProperty
    public RelevancyFeatureVector getFeatureVector() {
        return featureVector;
    }

    /**
     * Sets the vector of feature names and values for the signal.
     *
     * @param featureVector A vector of feature names and values.
     */
    public void setFeatureVector(final RelevancyFeatureVector featureVector) {
        this.featureVector = featureVector;
    }

    /**
     * The security principal for the relevancy feedback.
     *
     * @see BradatoPrincipal
     * @return the owner of the signal data mining.
     */
    @JsonProperty
    public BradatoPrincipal getPrincipal() {
        return principal;
    }

    /**
     * Assign the principal identifier for this session that contains the query
     * response returned to the user.
     *
     * @param value the security principal to associate with feedback scores. May
     *        be null.
     */
    public void setPrincipal(final BradatoPrincipal value) {
        this.principal = value;
    }

    /**
     * Get the identifier of the document that was accorded these scores.
     *
     * @return a domain unique search document identifier.
     */
    @JsonProperty
    public String getDocId() {
        return docId;
    }

    /**
     * Set the identifier of the document that was accorded these scores.
     *
     * @param value a domain unique search document identifier. Null or empty values are stored
     *        as null.
     */
    public void setDocId(final String value) {
        // An empty id is normalized to null for the same equality and ordering reasons as the
        // type.
        this.docId = (value != null && value.length() != 0) ? value : null;
    }

    /**
     * Get the position for the document that was accorded these scores. This
     * offset is based on the current query and the selected document's position
     * within the query response, plus the query response offset, plus one.
     *
     * @return either -1 for an unspecified offset, or a positive number for
     *         valid document positions.
     */
    @JsonProperty
    public long getDocOrdinal() {
        return docOrdinal;
    }

    /**
     * Set the position for the document that was accorded these scores. This
     * offset is based on the current query and the selected document's position
     * within the query response, plus the query response offset, plus one.
     *
     * @param value a one-based positive number for valid document positions. Any other value
     *        is stored as -1, indicating that the offset is unspecified.
     */
    public void setDocOrdinal(final long value) {
        // Zero and negative positions collapse to -1, so an ordinal of 0 can never be stored.
        this.docOrdinal = (value > 0) ? value : -1;
    }

    /**
     * The query string sent to the engine.
     *
     * @return the query string that yielded the document scores.
     */
    @JsonProperty
    public String getQuery() {
        return query;
    }

    /**
     * Set the query string sent to the engine.
     *
     * @param value the query string that yielded the document scores. Null or empty values are
     *        stored as null.
     */
    public void setQuery(final String value) {
        // An empty query is normalized to null, as for the type and the document id.
        this.query = (value != null && value.length() != 0) ? value : null;
    }

    /**
     * Get the search locale associated with this signal's query response.
     *
     * @return the search locale
     */
    @JsonProperty
    public Locale getLocale() {
        return locale;
    }

    /**
     * Associate the search locale with this signal's query response.
     *
     * @param locale a locale
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * The set of names identifying each of the models that may compute the subject's scores.
     *
     * @see #setRelevancyModelNames(String...)
     * @return a list of relevancy model names comprising scores to be observed.
     */
    @JsonProperty
    public String[] getRelevancyModelNames() {
        return relevancyModelNames;
    }

    /**
     * Provide one to many names identifying one to many models that compute the subject's
     * scores.
     *
     * @param value variable number of string type model names. A null or empty array is stored
     *        as null.
     */
    public void setRelevancyModelNames(String... value) {
        // The array is stored as given, not copied. Later writes to the caller's array show
        // through getRelevancyModelNames.
        relevancyModelNames = (value != null && value.length != 0) ? value : null;
    }

    /**
     * Always true.
     *
     * @return true.
     * @deprecated This class doesn't exclude invalid signals.
     */
    @Deprecated
    @JsonIgnore
    public boolean isValid() {
        return true;
    }

    @Override
    public int hashCode() {
        // Only fields that equals also compares are hashed, so equal signals always share a hash.
        // Signals that differ only in timestamps, weight or features collide.
        final int prime = 31;
        int result = 1;
        result = prime * result + Objects.hashCode(docId);
        result = prime * result + Objects.hashCode(principal);
        result = prime * result + Objects.hashCode(query);
        result = prime * result + Objects.hashCode(type);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof Signal) {
            final Signal o = (Signal) obj;
            // Every stored field takes part, timestamps included, so two signals built from the
            // same response at different moments are not equal. The model names array is compared
            // by content, not by reference.
            return Objects.equals(this.docId, o.docId)
                    && Objects.equals(this.principal, o.principal)
                    && Objects.equals(this.query, o.query)
                    && this.docOrdinal == o.docOrdinal
                    && Objects.equals(this.featureVector, o.featureVector)
                    && Objects.equals(this.query, o.query)
                    && Objects.equals(this.locale, o.locale)
                    && Objects.equals(this.relevancyModelName, o.relevancyModelName)
                    && Objects.equals(this.relevancyModelVersion, o.relevancyModelVersion)
                    && Arrays.equals(this.relevancyModelNames, o.relevancyModelNames)
                    && this.queryTimestamp == o.queryTimestamp
                    && this.signalTimestamp == o.signalTimestamp
                    && this.weight == o.weight
                    && this.ttl == o.ttl
                    && Objects.equals(this.type, o.type);
        }
        return false;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        // Type and weight are always printed, even when null or zero. The remaining fields appear
        // only when set.
        buffer.append("Signal [type=").append(type).append(", weight=").append(weight);
        // ttl is printed only when false, since true is the default.
        if (!ttl) {
            buffer.append(", ttl=false");
        }
        if (signalTimestamp != 0) {
            buffer.append(", timestamp=").append(signalTimestamp);
        }
        if (query != null) {
            buffer.append(", query=").append(query);
        }
        if (docId != null) {
            buffer.append(", docId=").append(docId);
        }
        // An unset ordinal is -1, not 0, so this entry appears even when no position was given.
        if (docOrdinal != 0) {
            buffer.append(", docOrdinal=").append(docOrdinal);
        }
        if (queryTimestamp != 0) {
            buffer.append(", queryTimestamp=").append(queryTimestamp);
        }
        if (principal != null) {
            buffer.append(", principal=").append(principal);
        }

        if (locale != null) {
            buffer.append(", locale=").append(locale);
        }

        if (relevancyModelName != null) {
            buffer.append(", relevancyModelName=").append(relevancyModelName);
        }

        if (relevancyModelVersion != 0) {
            buffer.append(", relevancyModelVersion=").append(relevancyModelVersion);
        }

        if (relevancyModelNames != null) {
            buffer.append(", relevancyModelNames=").append(Arrays.toString(relevancyModelNames));
        }

        if (featureVector != null) {
            buffer.append(", features=").append(featureVector);
        }

        buffer.append("]");
        return buffer.toString();
    }

    @Override
    protected Signal clone() throws CloneNotSupportedException {
        try {
            final Signal clone = (Signal) super.clone();
            // Mutable members are cloned, so the copy can be changed independently. String fields
            // are shared because they are immutable.
            clone.principal = (principal != null) ? principal.clone() : null;
            clone.featureVector = (featureVector != null) ? featureVector.clone() : null;
            clone.relevancyModelNames = (relevancyModelNames != null) ? relevancyModelNames.clone() : null;
            clone.locale = (locale != null) ? (Locale) locale.clone() : null;
            // The copy is stamped with the current time instead of the original's creation time.
            // Because equals and compareTo both read signalTimestamp, the copy differs from the
            // original once the clock has moved.
            clone.signalTimestamp = System.currentTimeMillis();
            return clone;
        } catch (final CloneNotSupportedException e) {
            // Should never happen.
            throw new RuntimeException(e);
        }
    }

    @Override
    public int compareTo(final Signal o) {
        final int cmp = SIMPLE_CMP.compare(this, o);
        if (cmp != 0) {
            return cmp;
        }
        // Ties on the simple fields are broken by signal time with the arguments swapped, so newer
        // signals sort first: a signal stamped 2000 ranks before one stamped 1000. Weight, ttl,
        // features and model data are not compared, so this can return zero for signals that
        // equals does not consider equal.
        return Long.compare(o.signalTimestamp, this.signalTimestamp);
    }

    /**
     * Compares signals by type, query, document id and principal.
     */
    public static class SimpleSignalCompare implements Comparator<Signal> {
        @Override
        public int compare(final Signal o1, final Signal o2) {
            int result;
            // The same reference, including two nulls, compares as zero. A null signal sorts
            // before any non-null one.
            if (o1 == o2) {
                result = 0;
            } else if (o1 == null) {
                result = -1;
            } else if (o2 == null) {
                result = 1;
            } else {
                // Fields compare in the priority order type, query, docId, principal. The first
                // difference decides, and later fields are not examined.
                result = ObjectUtils.compare(o1.type, o2.type);
                if (result != 0) {
                    return result;
                }
                result = ObjectUtils.compare(o1.query, o2.query);
                if (result != 0) {
                    return result;
                }
                result = ObjectUtils.compare(o1.docId, o2.docId);
                if (result != 0) {
                    return result;
                }
                result = ObjectUtils.compare(o1.principal, o2.principal);
            }
            return result;
        }
    }

}
