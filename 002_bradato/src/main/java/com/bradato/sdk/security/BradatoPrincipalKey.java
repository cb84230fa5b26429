package com.bradato.sdk.security;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * Identifies a security principal (a user or a group) by its realm and its id within that realm.
 */
public class BradatoPrincipalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String realmId;
    private final String principalId;

    /**
     * @param realmId the realm the principal belongs to
     * @param principalId the principal's id within the realm
     */
    public BradatoPrincipalKey(String realmId, String principalId) {
        this.realmId = realmId;
        this.principalId = principalId;
    }

    public String getRealmId() {
        return realmId;
    }

    public String getPrincipalId() {
        return principalId;
    }

    /**
     * The realm and the principal id, lowercased and joined by a colon.
     */
    public String getGuid() {
        // The root locale keeps the result independent of the default locale. For example, realm
        // "Main" and id "U1" give "main:u1", and a null part shows as "null".
        return (realmId + ":" + principalId).toLowerCase(Locale.ROOT);
    }

    @Override
    public int hashCode() {
        return Objects.hash(realmId, principalId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BradatoPrincipalKey)) {
            return false;
        }
        BradatoPrincipalKey other = (BradatoPrincipalKey) obj;
        // Compared case-sensitively, so two keys can be unequal while their GUIDs match.
        return Objects.equals(realmId, other.realmId) && Objects.equals(principalId, other.principalId);
    }

    @Override
    public String toString() {
        // The GUID is shown next to the raw parts, so a difference in case between them is
        // visible.
        return "BradatoPrincipalKey [realmId=" + realmId + ", principalId=" + principalId
                + ", GUID=" + getGuid() + "]";
    }
}
