package com.bradato.sdk.security;

import java.io.Serializable;
import java.util.Objects;

/**
 * A role a principal holds, by name, within a subgroup ("*" for every subgroup).
 */
public class BradatoRole implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String subgroup;

    /**
     * A role that holds in every subgroup ("*").
     *
     * @param name the role's name
     */
    public BradatoRole(String name) {
        // "*" is stored as plain text. This class does not expand it or treat it apart from any
        // other subgroup name.
        this(name, "*");
    }

    /**
     * @param name the role's name; may be null
     * @param subgroup the subgroup it holds in; may be null
     */
    public BradatoRole(String name, String subgroup) {
        this.name = name;
        this.subgroup = subgroup;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Name and subgroup both feed hashCode. A role that is changed while held in a hash-based
        // set stays filed under its old hash.
        this.name = name;
    }

    public String getSubgroup() {
        return subgroup;
    }

    public void setSubgroup(String subgroup) {
        this.subgroup = subgroup;
    }

    @Override
    public int hashCode() {
        // A null name or subgroup is allowed, since Objects.hash and Objects.equals handle nulls.
        return Objects.hash(name, subgroup);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BradatoRole)) {
            return false;
        }
        BradatoRole other = (BradatoRole) obj;
        return Objects.equals(name, other.name) && Objects.equals(subgroup, other.subgroup);
    }

    @Override
    public String toString() {
        return "BradatoRole [name=" + name + ", subgroup=" + subgroup + "]";
    }
}
