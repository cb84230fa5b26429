package com.bradato.sdk.test;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The content of bradato.test.json: which class the test mode hands out for each service
 * interface, by the interface's simple name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestInfo {
    /**
     * One shared mapper; ObjectMapper can be shared across threads once it is configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private Map<String, String> testAssociations = new HashMap<>();

    public static TestInfo fromJson(String json) throws IOException {
        // Unknown properties are ignored. A missing testAssociations leaves the empty map.
        return MAPPER.readValue(json, TestInfo.class);
    }

    public Map<String, String> getTestAssociations() {
        return testAssociations;
    }

    public void setTestAssociations(Map<String, String> value) {
        // A null becomes an empty map, so the getter never returns null. The copy keeps later
        // changes to the caller's map out.
        this.testAssociations = value == null ? new HashMap<>() : new HashMap<>(value);
    }
}
