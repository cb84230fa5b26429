package com.bradato.sdk.security;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A security principal (a user or a group) of a realm: its key, name and type, the groups it is a
 * member of, the roles it holds, and free-form properties. Principals sort by realm, then by name.
 */
public class BradatoPrincipal implements Comparable<BradatoPrincipal>, Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The kind of a principal; its external name is the lowercase form used in text and XML.
     */
    public enum PrincipalType {
        USER("user"),
        GROUP("group");

        private final String external;

        private PrincipalType(String external) {
            this.external = external;
        }

        /**
         * @param value an external name, e.g. "user"
         * @return the type of that name
         * @throws IllegalArgumentException if no type has that name
         */
        public static PrincipalType fromExternal(String value) {
            // The match is exact and case-sensitive, so "User" or null throws.
            for (PrincipalType type : values()) {
                if (type.external.equals(value)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown principal type: " + value);
        }

        @Override
        public String toString() {
            return external;
        }
    }

    /**
     * Only the constructor sets the key, and the key's fields are final, so realm and id never
     * change after construction.
     */
    private BradatoPrincipalKey principalKey;
    private String principalName;
    private PrincipalType principalType;
    /** Insertion order is kept. */
    private Set<BradatoGroupMembership> groupMemberships = new LinkedHashSet<BradatoGroupMembership>();
    /**
     * Adding a role equal in name and subgroup to one already held does nothing. Roles keep the
     * order of their first addition.
     */
    private Set<BradatoRole> roles = new LinkedHashSet<BradatoRole>();
    /** Not part of equality. */
    private Map<String, Object> properties = new LinkedHashMap<String, Object>();

    /**
     * @param realmId the realm; neither null nor empty
     * @param principalId the principal's id within the realm
     * @param principalName the principal's name
     * @param principalType user or group
     * @throws IllegalArgumentException if the realm is null or empty
     */
    public BradatoPrincipal(String realmId, String principalId, String principalName, PrincipalType principalType) {
        // Only the realm is checked. A null principal id, name or type is accepted; a null id
        // shows as "null" in the GUID, e.g. "main:null".
        if (realmId == null || realmId.isEmpty()) {
            throw new IllegalArgumentException("A principal needs a realm id");
        }
        this.principalKey = new BradatoPrincipalKey(realmId, principalId);
        this.principalName = principalName;
        this.principalType = principalType;
    }

    public BradatoPrincipalKey getPrincipalKey() {
        return principalKey;
    }

    public String getRealmId() {
        return principalKey.getRealmId();
    }

    public String getPrincipalId() {
        return principalKey.getPrincipalId();
    }

    public String getPrincipalName() {
        return principalName;
    }

    /**
     * The text that identifies this principal, its key's GUID (e.g. "realm:id").
     */
    public String getPrincipalString() {
        // Lowercased, so two principals whose ids differ only in case get the same string while
        // their keys stay unequal.
        return principalKey.getGuid();
    }

    public void addGroupMembership(BradatoGroupMembership membership) {
        // A membership equal to one already held is ignored. Nothing checks that the membership
        // names this principal.
        groupMemberships.add(membership);
    }

    public void addRole(BradatoRole role) {
        roles.add(role);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        // A null value is stored like any other, and getProperty then cannot tell it from a
        // missing name.
        properties.put(name, value);
    }

    /**
     * Orders by realm id, then principal name, then principal id; a null sorts last.
     */
    @Override
    public int compareTo(BradatoPrincipal o) {
        // A result of 0 does not mean equal: type, memberships and roles are not compared. The
        // name comes before the id, so the id only separates principals with the same name.
        int result = ObjectUtils.compare(getRealmId(), o.getRealmId());
        if (result == 0) {
            result = ObjectUtils.compare(principalName, o.principalName);
        }
        if (result == 0) {
            result = ObjectUtils.compare(getPrincipalId(), o.getPrincipalId());
        }
        return result;
    }

    /**
     * A copy whose memberships, roles and properties can be changed apart from this one's.
     */
    @Override
    public BradatoPrincipal clone() {
        try {
            // The key, name and type are shared with the clone. The key has only final fields, so
            // neither principal can change it for the other.
            BradatoPrincipal clone = (BradatoPrincipal) super.clone();
            // Memberships have only final fields, so a new set holding the same objects is enough.
            clone.groupMemberships = new LinkedHashSet<BradatoGroupMembership>(groupMemberships);
            clone.roles = new LinkedHashSet<BradatoRole>();
            for (BradatoRole role : roles) {
                // Roles have setters, so each one is copied. Renaming a role in the clone leaves
                // this principal's role as it was.
                clone.roles.add(new BradatoRole(role.getName(), role.getSubgroup()));
            }
            // Only the map is new. The property values themselves are shared.
            clone.properties = new LinkedHashMap<String, Object>(properties);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int hashCode() {
        // Properties are left out, as in equals. Sets hash without regard to order, so the same
        // roles added in another order give the same hash. Changing roles or memberships changes
        // the hash of a principal already held in a hash set.
        return Objects.hash(principalKey, principalName, principalType, groupMemberships, roles);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof admits subclasses, unlike the exact class test in BradatoGroupMembership.
        if (!(obj instanceof BradatoPrincipal)) {
            return false;
        }
        BradatoPrincipal other = (BradatoPrincipal) obj;
        return Objects.equals(principalKey, other.principalKey)
                && Objects.equals(principalName, other.principalName)
                && principalType == other.principalType
                && Objects.equals(groupMemberships, other.groupMemberships)
                && Objects.equals(roles, other.roles);
    }

    @Override
    public String toString() {
        // Properties are left out of the text too.
        return "BradatoPrincipal [realmId=" + getRealmId() + ", principalId=" + getPrincipalId()
                + ", principalName=" + principalName + ", principalType=" + principalType
                + ", groupMemberships=" + groupMemberships + ", roles=" + roles + "]";
    }
}
