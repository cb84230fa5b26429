/*
 * Identifies a trigger dictionary by an optional namespace plus a name, and converts to and from
 * the text form "namespace:name" through toString and valueOf. Every path that sets a field goes
 * through the setters, which normalize input: a null name becomes "" and a null or empty namespace
 * becomes null. Because of that, equals can compare the name directly and the namespace with
 * null-safe equality. Copies come from the shallow Object.clone.
 */
package com.bradato.sdk.client.trigger;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Unique name of a trigger dictionary.<p>
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement
@JsonPropertyOrder({"namespace", "name"})
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class TriggerDictionaryName implements Cloneable, Serializable {
    /**
     * The namespace of the trigger dictionary, or null if not explicitly specified.
     */
    @XmlAttribute
    protected String namespace = null;

    /**
     * The name of the trigger dictionary, or the empty string if not set.
     */
    @XmlAttribute
    protected String name = "";

    public TriggerDictionaryName() {
    }

    public TriggerDictionaryName(final String name) {
        this(null, name);
    }

    // Going through the setters rather than assigning fields applies the same null and empty
    // normalization as later setter calls.
    public TriggerDictionaryName(final String namespace, final String name) {
        setNamespace(namespace);
        setName(name);
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String value) {
        this.name = (value != null) ? value : "";
    }

    public String getNamespace() {
        return this.namespace;
    }

    public void setNamespace(final String value) {
        this.namespace = (value == null || value.length() == 0) ? null : value;
    }

    // Only the name is hashed, which stays consistent with equals because equal objects always
    // have equal names; "a:x" and "b:x" share a hash.
    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public String toString() {
        if (this.namespace != null) {
            return this.namespace + ":" + this.name;
        } else {
            return this.name;
        }
    }

    @Override
    public boolean equals(final Object other) {
        if (other instanceof TriggerDictionaryName) {
            final TriggerDictionaryName o = (TriggerDictionaryName) other;
            return this.name.equals(o.name) && Objects.equals(this.namespace, o.namespace);
        }
        return false;
    }

    // Object.clone copies both String fields by reference, which is enough here because Strings
    // are immutable.
    @Override
    public TriggerDictionaryName clone() {
        try {
            return (TriggerDictionaryName) super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new RuntimeException(e);    // Should never happen
        }
    }

    // Splits at the first colon only. For example, "ns:d:x" gives namespace "ns" and name "d:x",
    // and ":abc" gives an empty namespace that setNamespace turns into null with name "abc". Text
    // without a colon becomes a name with no namespace, and null input returns null.
    public static TriggerDictionaryName valueOf(final String value) {
        if (value != null) {
            final int pos = value.indexOf(':');
            if (pos != -1) {
                return new TriggerDictionaryName(value.substring(0, pos), value.substring(pos + 1));
            } else {
                return new TriggerDictionaryName(value);
            }
        } else {
            return null;
        }
    }
}
