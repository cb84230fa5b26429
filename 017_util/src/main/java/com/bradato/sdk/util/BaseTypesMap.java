package com.bradato.sdk.util;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map whose values are only base types, so that it can be written out in any of the model's
 * forms: text, numbers, booleans, dates, enums, base-type maps and lists, and arrays of these.
 */
public class BaseTypesMap<K, V> extends LinkedHashMap<K, V> implements Cloneable {
    private static final long serialVersionUID = 1L;

    public BaseTypesMap() {
    }

    public BaseTypesMap(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * @throws IllegalArgumentException if a value is not of a base type
     */
    public BaseTypesMap(Map<? extends K, ? extends V> map) {
        // This goes through putAll, so every value is checked before any is stored.
        putAll(map);
    }

    /**
     * @throws IllegalArgumentException if the value is not of a base type
     */
    @Override
    public V put(K key, V value) {
        checkBaseType(value);
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // The whole map is checked first, so a single bad value leaves this map unchanged. Keys
        // are never checked.
        map.values().forEach(BaseTypesMap::checkBaseType);
        super.putAll(map);
    }

    /** A copy whose nested maps and lists are copies too. */
    @Override
    @SuppressWarnings("unchecked")
    public BaseTypesMap<K, V> clone() {
        // Entries are copied in iteration order, so the copy keeps the insertion order.
        BaseTypesMap<K, V> clone = new BaseTypesMap<>(size());
        for (Map.Entry<K, V> entry : entrySet()) {
            clone.put(entry.getKey(), (V) cloneValue(entry.getValue()));
        }
        return clone;
    }

    static Object cloneValue(Object value) {
        if (value instanceof BaseTypesMap) {
            return ((BaseTypesMap<?, ?>) value).clone();
        }
        if (value instanceof BaseTypesList) {
            return ((BaseTypesList<?>) value).clone();
        }
        return value;
    }

    /**
     * @throws IllegalArgumentException if the value is not of a base type
     */
    static void checkBaseType(Object value) {
        // Null is allowed as a value.
        if (value == null) {
            return;
        }
        Class<?> type = value.getClass();
        // Arrays are judged by their innermost component type, so int[][] counts as int. An
        // Object[] is refused even when its elements are base types.
        while (type.isArray()) {
            type = type.getComponentType();
        }
        // char is the only primitive refused, and Character is refused too, since it is not a
        // Number. Subclasses of Number and Date pass.
        if (!(type.isPrimitive() && type != char.class) && !String.class.equals(type) && !Number.class.isAssignableFrom(type)
                && !Boolean.class.equals(type) && !Date.class.isAssignableFrom(type) && !type.isEnum()
                && !BaseTypesMap.class.isAssignableFrom(type) && !BaseTypesList.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Not a base type: " + value.getClass().getName());
        }
    }
}
