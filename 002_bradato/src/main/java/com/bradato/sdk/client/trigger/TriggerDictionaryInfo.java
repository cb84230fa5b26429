package com.bradato.sdk.client.trigger;

import com.bradato.util.BradatoDateFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Date;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains attributes relating to the level of processing that has been
 * applied to a trigger dictionary.<p>
 *
 * Most settings can be left the default unless you are running multiple trigger engines.<p>
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement
@JsonPropertyOrder({"namespace", "name", "compiled", "published", "lastModified", "lastCompiled", "lastPublished", "schemaName", "synonymDictionary", "triggerNameField", "triggerScoreField", "entityNameField", "entityScoreField", "triggerNameScopes", "entityNameScopes", "triggerVersionField", "triggerPayloadField"})
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class TriggerDictionaryInfo extends TriggerDictionaryName {
    /**
     * The default field in which to place matching trigger dictionary names.
     */
    public static final String DEFAULT_TRIGGER_NAME_FIELD = "trigger.names";

    /**
     * The default field in which to place the maximum score of matching
     * trigger patterns.
     */
    public static final String DEFAULT_TRIGGER_SCORE_FIELD = "trigger.score";

    /**
     * The default field in which to place entity dictionary matches.
     */
    public static final String DEFAULT_ENTITY_NAME_FIELD = "trigger.entities";

    /**
     * The default field in which to place the trigger dictionary version.
     */
    public static final String DEFAULT_TRIGGER_VERSION_FIELD = "trigger.version";

    /**
     * The default template for fields that receive entity scores.
     */
    public static final String DEFAULT_ENTITY_SCORE_FIELD = "*_score";

    /**
     * Whether to enable scoring of trigger matches by default.
     */
    public static final boolean DEFAULT_TRIGGER_NAME_SCOPES = true;

    /**
     * Whether to enable scoring of trigger entity matches by default.
     */
    public static final boolean DEFAULT_ENTITY_NAME_SCOPES = true;

    /**
     * The schema associated with the dictionary, or null for the default schema.
     */
    @XmlAttribute
    private String schemaName = null;

    /**
     * The name of the synonym dictionary.
     */
    @XmlAttribute
    private String synonymDictionary;

    /**
     * The field into which to place the list of matching {@link TriggerDictionaryEntry}
     * names. Defaults {@link #DEFAULT_TRIGGER_NAME_FIELD}.
     */
    @XmlAttribute
    private String triggerNameField = null;

    /**
     * The field into which to place the maximum score of any of the
     * {@link TriggerDictionaryEntry} items that match. Defaults to the field set in {@link #DEFAULT_TRIGGER_SCORE_FIELD}.
     */
    @XmlAttribute
    private String triggerScoreField = null;

    /**
     * The field into which to place matching entity name that matches. Defaults to the
     * field set in {@link #DEFAULT_ENTITY_NAME_FIELD}
     */
    @XmlAttribute
    private String entityNameField = null;

    /**
     * The field name template to use for each <em>document</em> names field to
     * receive the normalized score of the matching entity.
     * Defaults to the field set in {@link #DEFAULT_ENTITY_SCORE_FIELD}
     */
    @XmlAttribute
    private String entityScoreField = null;

    /**
     * Do score trigger name as a scope in the document?
     * Defaults to the field set in {@link #DEFAULT_TRIGGER_NAME_SCOPES}
     */
    @XmlAttribute
    private Boolean triggerNameScopes = null;

    /**
     * Do score entities as scopes in the document?
     * Defaults to the field set in {@link #DEFAULT_ENTITY_NAME_SCOPES}
     */
    @XmlAttribute
    private Boolean entityNameScopes = null;

    /**
     * The field to contain a string representation of the version of the dictionary.
     * Defaults to the field set in {@link #DEFAULT_TRIGGER_VERSION_FIELD}
     */
    @XmlAttribute
    private String triggerVersionField = null;

    /**
     * The field to which to add any extra payload for triggered triggers.
     */
    @XmlAttribute
    private String triggerPayloadField = null;

    /**
     * Has this dictionary been compiled?
     */
    @XmlAttribute
    private Boolean compiled;

    /**
     * Has this dictionary been published?
     */
    @XmlAttribute
    private Boolean published;

    /**
     * The last time the dictionary was updated.
     */
    @XmlAttribute
    public Date lastModified = null;

    /**
     * The last time the dictionary was compiled.
     */
    @XmlAttribute
    public Date lastCompiled = null;

    /**
     * The last time the dictionary was published.
     */
    @XmlAttribute
    public Date lastPublished = null;

    public TriggerDictionaryInfo() {
    }

    public TriggerDictionaryInfo(final String name) {
        super(name);
    }

    public TriggerDictionaryInfo(final String namespace, final String name) {
        super(namespace, name);
    }

    /**
     * Returns the schema name associated with the dictionary.
     */
    public String getSchemaName() {
        // An unset schema is stored as null and reported under the name "default", so callers
        // never see null here.
        return defaultValue(this.schemaName, "default");
    }

    public void setSchemaName(final String value) {
        // Null, "" and "default" all collapse to null, so an explicit "default" is
        // indistinguishable from an unset schema and is left out of JSON output and toString.
        this.schemaName = (value == null || value.length() == 0 || "default".equals(value)) ? null
                : value;
    }

    /**
     * @return The name of the synonym dictionary to link to this trigger dictionary.
     */
    public String getSynonymDictionary() {
        // Returns "" rather than null when no synonym dictionary is linked, which lets equals call
        // String.equals on it directly.
        return synonymDictionary != null ? synonymDictionary : "";
    }

    public void setSynonymDictionary(final String value) {
        // Stores null for an empty name, matching the "" that the getter returns for an unset
        // value.
        synonymDictionary = (value == null || value.length() == 0) ? null : value;
    }

    /**
     * The date and time the dictionary was last modified.
     */
    public Date getLastModified() {
        return this.lastModified;
    }

    public void setLastModified(final Date value) {
        this.lastModified = value;
    }

    /**
     * The date and time the dictionary was last compiled.
     */
    public Date getLastCompiled() {
        return this.lastCompiled;
    }

    public void setLastCompiled(final Date value) {
        this.lastCompiled = value;
    }

    /**
     * The date and time the dictionary was last published.
     */
    public Date getLastPublished() {
        return this.lastPublished;
    }

    public void setLastPublished(final Date value) {
        this.lastPublished = value;
    }

    /**
     * Whether the dictionary has been compiled.
     */
    public boolean isCompiled() {
        // A null flag reads as false; only true is ever stored, as Boolean.TRUE.
        return defaultValue(this.compiled, false);
    }

    public void setCompiled(final boolean value) {
        // setCompiled(false) clears the field to null instead of storing FALSE, so a not-compiled
        // dictionary carries no attribute.
        this.compiled = defaultNull(value, false);
    }

    /**
     * Whether the dictionary has been published.
     */
    public boolean isPublished() {
        return defaultValue(this.published, false);
    }

    public void setPublished(final boolean value) {
        this.published = defaultNull(value, false);
    }

    /**
     * Returns the field used to hold the payload for the trigger dictionary.
     *
     * @return the field name where the payload information is stored.
     */
    public String getTriggerPayloadField() {
        // Unlike the other field getters this returns the raw field, so it yields null when no
        // payload field has been set.
        return this.triggerPayloadField;
    }

    public void setTriggerPayloadField(final String value) {
        // Both null and "" are stored as null, so the getter returns null for either input.
        this.triggerPayloadField = defaultNull(value, "");
    }

    /**
     * Returns the field used to hold the trigger dictionary name and version.
     *
     * @return the field name used to hold the trigger dictionary name and version.
     */
    public String getTriggerVersionField() {
        return defaultValue(this.triggerVersionField, DEFAULT_TRIGGER_VERSION_FIELD);
    }

    public void setTriggerVersionField(final String value) {
        this.triggerVersionField = defaultNull(value, DEFAULT_TRIGGER_VERSION_FIELD);
    }

    /**
     * Returns the field used to hold a list of names of the matching triggers.
     *
     * @return the value of the field used to hold the list of names of the matching triggers.
     */
    public String getTriggerNameField() {
        return defaultValue(this.triggerNameField, DEFAULT_TRIGGER_NAME_FIELD);
    }

    public void setTriggerNameField(final String value) {
        this.triggerNameField = defaultNull(value, DEFAULT_TRIGGER_NAME_FIELD);
    }

    /**
     * Returns the field used to hold the maximum score of the matching triggers.
     *
     * @return the field used to hold the maximum score of the matching triggers.
     */
    public String getTriggerScoreField() {
        return defaultValue(this.triggerScoreField, DEFAULT_TRIGGER_SCORE_FIELD);
    }

    public void setTriggerScoreField(final String value) {
        this.triggerScoreField = defaultNull(value, DEFAULT_TRIGGER_SCORE_FIELD);
    }

    /**
     * Returns the field used to hold the list of matching entity names.
     *
     * @return the field used to hold the list of matching entity names.
     */
    public String getEntityNameField() {
        return defaultValue(this.entityNameField, DEFAULT_ENTITY_NAME_FIELD);
    }

    public void setEntityNameField(final String value) {
        this.entityNameField = defaultNull(value, DEFAULT_ENTITY_NAME_FIELD);
    }

    /**
     * Returns the template for constructing fields in which to place entity scores.
     *
     * @return returned the template or prefix for entity score fields
     */
    public String getEntityScoreField() {
        return defaultValue(this.entityScoreField, DEFAULT_ENTITY_SCORE_FIELD);
    }

    public void setEntityScoreField(final String value) {
        this.entityScoreField = defaultNull(value, DEFAULT_ENTITY_SCORE_FIELD);
    }

    /**
     * Whether to enable scoring of matching triggers in the documents.
     */
    public boolean isTriggerNameScopes() {
        // Null means the default of true; the field is only non-null once set to false.
        return defaultValue(this.triggerNameScopes, DEFAULT_TRIGGER_NAME_SCOPES);
    }

    public void setTriggerNameScopes(final boolean value) {
        // setTriggerNameScopes(true) stores null and setTriggerNameScopes(false) stores FALSE, so
        // only the non-default value is serialized.
        this.triggerNameScopes = defaultNull(value, DEFAULT_TRIGGER_NAME_SCOPES);
    }

    /**
     * Whether to enable scoring of entities as scopes in the documents.
     */
    public boolean isEntityNameScopes() {
        return defaultValue(this.entityNameScopes, DEFAULT_ENTITY_NAME_SCOPES);
    }

    public void setEntityNameScopes(final boolean value) {
        this.entityNameScopes = defaultNull(value, DEFAULT_ENTITY_NAME_SCOPES);
    }

    // Boolean flags are printed when their effective value is true, defaults included. String
    // settings are printed only when stored, meaning they differ from their defaults.
    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("TriggerDictionaryInfo(");
        buffer.append(super.toString());

        if (isCompiled()) {
            buffer.append(", compiled");
        }
        if (isPublished()) {
            buffer.append(", published");
        }
        if (this.lastModified != null) {
            buffer.append(", lastModified=").append(
                    BradatoDateFormat.formatMillisecondsOptional(this.lastModified));
        }
        if (this.lastCompiled != null) {
            buffer.append(", lastCompiled=").append(
                    BradatoDateFormat.formatMillisecondsOptional(this.lastCompiled));
        }
        if (this.lastPublished != null) {
            buffer.append(", lastPublished=").append(
                    BradatoDateFormat.formatMillisecondsOptional(this.lastPublished));
        }
        // Prints even when unset, because the default is true.
        if (isTriggerNameScopes()) {
            buffer.append(", triggerNameScopes");
        }
        if (isEntityNameScopes()) {
            buffer.append(", entityNameScopes");
        }
        // Reads the raw field so the implied "default" schema is not printed.
        if (this.schemaName != null) {
            buffer.append(", schema=").append(this.schemaName);
        }
        if (this.synonymDictionary != null) {
            buffer.append(", synonymDictionary=").append(this.synonymDictionary);
        }
        if (this.triggerVersionField != null) {
            buffer.append(", triggerVersionField=").append(this.triggerVersionField);
        }
        if (this.triggerNameField != null) {
            buffer.append(", triggerNameField=").append(this.triggerNameField);
        }
        if (this.triggerScoreField != null) {
            buffer.append(", triggerScoreField=").append(this.triggerScoreField);
        }
        if (this.triggerPayloadField != null) {
            buffer.append(", triggerPayloadField=").append(this.triggerPayloadField);
        }
        if (this.entityNameField != null) {
            buffer.append(", entityNameField=").append(this.entityNameField);
        }
        if (this.entityScoreField != null) {
            buffer.append(", entityScoreField=").append(this.entityScoreField);
        }
        buffer.append(")");
        return buffer.toString();
    }

    // Only the name feeds the hash; objects that are equal always share a name, so equal objects
    // still get equal hash codes.
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(final Object other) {
        if (other instanceof TriggerDictionaryInfo) {
            final TriggerDictionaryInfo o = (TriggerDictionaryInfo) other;
            // Settings are compared through their getters, so an unset field equals one that holds
            // the default value. For example, a null triggerNameField equals "trigger.names". The
            // payload field and the dates have no default and are compared as stored.
            return super.equals(o)
                    && getSynonymDictionary().equals(o.getSynonymDictionary())
                    && getSchemaName().equals(o.getSchemaName())
                    && getTriggerVersionField().equals(o.getTriggerVersionField())
                    && getTriggerNameField().equals(o.getTriggerNameField())
                    && getTriggerScoreField().equals(o.getTriggerScoreField())
                    && getEntityNameField().equals(o.getEntityNameField())
                    && getEntityScoreField().equals(o.getEntityScoreField())
                    && isTriggerNameScopes() == o.isTriggerNameScopes()
                    && isEntityNameScopes() == o.isEntityNameScopes()
                    && Objects.equals(this.lastModified, o.lastModified)
                    && Objects.equals(this.lastCompiled, o.lastCompiled)
                    && Objects.equals(this.lastPublished, o.lastPublished)
                    && Objects.equals(this.triggerPayloadField, o.triggerPayloadField)
                    && isCompiled() == o.isCompiled()
                    && isPublished() == o.isPublished();
        }
        return false;
    }

    // Strings and Booleans are immutable and can be shared by the shallow copy from super.clone().
    // Date is mutable, so each date is copied to keep changes on the clone from reaching the
    // original.
    @Override
    public TriggerDictionaryInfo clone() {
        final TriggerDictionaryInfo clone = (TriggerDictionaryInfo) super.clone();
        clone.lastModified = this.lastModified != null ? (Date) this.lastModified.clone() : null;
        clone.lastCompiled = this.lastCompiled != null ? (Date) this.lastCompiled.clone() : null;
        clone.lastPublished = this.lastPublished != null ? (Date) this.lastPublished.clone() : null;
        return clone;
    }

    // Setters store null for a value equal to its default, so the field reads as unset. For
    // example, defaultNull("trigger.score", DEFAULT_TRIGGER_SCORE_FIELD) returns null.
    private static String defaultNull(final String value, final String defaultValue) {
        return (value == null || value.equals(defaultValue)) ? null : value;
    }

    // Restores the default in getters when the stored value is null.
    private static String defaultValue(final String value, final String defaultValue) {
        return (value != null) ? value : defaultValue;
    }

    // Returns a Boolean only when the value differs from its default; otherwise it returns null.
    // For example, (true, true) gives null and (false, true) gives FALSE.
    private static Boolean defaultNull(final boolean value, final boolean defaultValue) {
        return (value != defaultValue) ? Boolean.valueOf(value) : null;
    }

    // The counterpart for flags: null reads as the default.
    private static boolean defaultValue(final Boolean value, final boolean defaultValue) {
        return (value != null) ? value.booleanValue() : defaultValue;
    }
}
