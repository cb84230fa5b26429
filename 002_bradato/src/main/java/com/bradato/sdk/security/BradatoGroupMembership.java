package com.bradato.sdk.security;

import java.io.Serializable;
import java.util.Objects;

/**
 * States that a principal is a member of a group, both named by their keys.
 */
public class BradatoGroupMembership implements Serializable {

    private static final long serialVersionUID = 1L;

    private final BradatoPrincipalKey principalKey;
    private final BradatoPrincipalKey groupKey;

    /**
     * @param principalKey the member
     * @param groupKey the group it belongs to
     */
    public BradatoGroupMembership(BradatoPrincipalKey principalKey, BradatoPrincipalKey groupKey) {
        this.principalKey = principalKey;
        this.groupKey = groupKey;
    }

    @Override
    public int hashCode() {
        // Either key may be null. Objects.hash and Objects.equals accept nulls, so such a
        // membership can still sit in a set.
        return Objects.hash(principalKey, groupKey);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // An exact class match, unlike the instanceof tests of the other security classes, so a
        // subclass instance never equals a plain membership.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        BradatoGroupMembership other = (BradatoGroupMembership) obj;
        return Objects.equals(principalKey, other.principalKey) && Objects.equals(groupKey, other.groupKey);
    }

    @Override
    public String toString() {
        // Lists the group before the principal, the reverse of the constructor's order.
        return "BradatoGroupMembership [groupKey=" + groupKey + ", principalKey=" + principalKey + "]";
    }
}
