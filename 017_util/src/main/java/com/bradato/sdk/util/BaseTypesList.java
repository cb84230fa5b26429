package com.bradato.sdk.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list whose elements are only base types, as {@link BaseTypesMap} takes them.
 */
public class BaseTypesList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    /**
     * @throws IllegalArgumentException if the element is not of a base type
     */
    @Override
    public boolean add(E element) {
        BaseTypesMap.checkBaseType(element);
        return super.add(element);
    }

    @Override
    public boolean addAll(Collection<? extends E> elements) {
        // Every element is checked before any is added, so a failing element leaves the list
        // unchanged.
        elements.forEach(BaseTypesMap::checkBaseType);
        return super.addAll(elements);
    }

    /** A copy whose nested maps and lists are copies too. */
    @Override
    @SuppressWarnings("unchecked")
    public BaseTypesList<E> clone() {
        // The copy goes through add, so each element is checked again. Only nested maps and lists
        // are copied; other values, dates and arrays among them, are shared.
        BaseTypesList<E> clone = new BaseTypesList<>();
        for (E element : this) {
            clone.add((E) BaseTypesMap.cloneValue(element));
        }
        return clone;
    }
}
