package com.bradato.util.serialization.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The Jackson set-up of the model's JSON form: the model classes carry their own Jackson
 * annotations; null values are left out and unknown properties are ignored on reading.
 */
public final class JsonSerializer {

    private JsonSerializer() {
    }

    /**
     * Builds a new mapper on each call, so a caller can change its settings without affecting
     * other callers.
     */
    public static ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // JSON with extra properties is read without error, and those properties are dropped.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }
}
