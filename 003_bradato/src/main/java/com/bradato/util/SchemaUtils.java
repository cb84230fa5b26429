package com.bradato.util;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.ConfigurationError;
import com.bradato.sdk.error.ErrorCode;
import com.bradato.sdk.error.SchemaError;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaApi;
import com.bradato.sdk.schema.SchemaField;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks the schemas of one {@link SchemaApi} and deploys them to another. Each rule a schema
 * breaks is reported to the {@link StatusListener} as an error, and a schema with an error is not
 * deployed; doubtful but working set-ups are reported as warnings.
 */
public final class SchemaUtils {

    /** Field properties whose values must be integers. */
    private static final Set<String> INTEGER_PROPERTIES = new HashSet<>(Arrays.asList(
        "facet.maxNumBuckets", "facet.minCutoff", "facet.distributedMaxNumBuckets",
        "facet.distributedMinCutoff", "index.maxTokens"));

    /** Field properties whose values must be one of a list. */
    private static final Map<String, List<String>> ENUM_PROPERTIES = new HashMap<>();

    static {
        // A highlight.method value must match one of these exactly, case included, because
        // List.contains compares with equals.
        ENUM_PROPERTIES.put("highlight.method", Arrays.asList("index", "offsets"));
    }

    private SchemaUtils() {
    }

    /**
     * Checks every schema of {@code source} and adds each one that has no error to
     * {@code target}. Warns when there is no default schema.
     *
     * @param listener receives the errors, warnings and progress
     * @param source the api whose schemas are deployed
     * @param target the api the schemas are deployed to
     * @throws BradatoException if an api fails
     */
    public static void deploy(StatusListener listener, SchemaApi source, SchemaApi target) throws BradatoException {
        // Every name is checked, the default schema's included; a missing default schema only
        // warns and does not stop the deploy.
        List<String> names = source.getSchemaNames();
        if (!names.contains(Schema.DEFAULT_SCHEMA_NAME)) {
            listener.warn(SchemaError.CONFIG_WARNING, "There is no '%s' schema", Schema.DEFAULT_SCHEMA_NAME);
        }
        for (String name : names) {
            Schema schema = source.getSchema(name);
            // A schema with an error is skipped without ending the loop, so the other schemas are
            // still deployed.
            if (check(listener, schema)) {
                target.addSchema(schema);
                listener.info("Deployed schema '%s'", name);
            }
        }
    }

    /**
     * @return true if the schema has no error
     */
    private static boolean check(StatusListener listener, Schema schema) {
        boolean ok = true;
        // A default search field missing from the schema only warns; it does not make ok false.
        if (schema.getField(schema.getDefaultSearchField()) == null) {
            listener.warn(SchemaError.CONFIG_WARNING, "The default search field '%s' of schema '%s' is not in the schema",
                schema.getDefaultSearchField(), schema.getName());
        }
        for (SchemaField field : schema) {
            // &= rather than && so that every field is checked and every error reported, not just
            // the first.
            ok &= checkField(listener, schema, field);
        }
        // One report of a cycle is enough; every field on it would report it again.
        for (SchemaField field : schema) {
            // Each start field gets a fresh path; the first cycle found fails the schema at once.
            if (!checkCircularIncludes(listener, schema, field, new HashSet<>())) {
                return false;
            }
        }
        return ok;
    }

    private static boolean checkField(StatusListener listener, Schema schema, SchemaField field) {
        boolean ok = true;
        if (field.getType() == SchemaField.Type.TEXT && field.getTokenizeMode() == SchemaField.TokenizeMode.NO) {
            ok = error(listener, ConfigurationError.FIELD_CONFIGURATION_ERROR,
                "Text field '%s' of schema '%s' must be tokenized", field.getName(), schema.getName());
        }
        for (Map.Entry<String, String> property : field.getProperties().entrySet()) {
            if (!isLegalValue(property.getKey(), property.getValue())) {
                ok = error(listener, SchemaError.ILLEGAL_PROPERTY_VALUE, "Illegal value '%s' of property '%s' of field '%s'",
                    property.getValue(), property.getKey(), field.getName());
            }
        }
        // Duplicates first: a field included twice is a configuration error whether or not it
        // exists.
        Set<String> seen = new HashSet<>();
        for (String include : field) {
            // Includes are compared without case, so 'Title' and 'title' count as one field; the
            // first duplicate ends this field's check, and missing includes are then not reported.
            if (!seen.add(include.toLowerCase())) {
                return error(listener, ConfigurationError.FIELD_CONFIGURATION_ERROR,
                    "Field '%s' includes '%s' more than once", field.getName(), include);
            }
        }
        // An include names a declared field, or a dynamic field by its pattern, never a name that a
        // pattern matches.
        for (String include : field) {
            if (!schema.containsField(include)) {
                ok = error(listener, ConfigurationError.FIELD_NOT_IN_SCHEMA,
                    "Field '%s' includes '%s', which is not in schema '%s'", field.getName(), include, schema.getName());
            }
        }
        return ok;
    }

    private static boolean isLegalValue(String property, String value) {
        if (INTEGER_PROPERTIES.contains(property)) {
            try {
                // Surrounding spaces are allowed, so " 10 " is legal; a null value or one outside
                // the int range, such as 3000000000, is illegal.
                Integer.parseInt(value.trim());
            } catch (NullPointerException | NumberFormatException e) {
                return false;
            }
        }
        // A property in neither table takes any value; a property in both tables would have to
        // pass both checks.
        List<String> values = ENUM_PROPERTIES.get(property);
        return values == null || values.contains(value);
    }

    /**
     * Follows the includes from {@code field} and reports a path that leads back to a field on it.
     *
     * @param path the lower-cased names of the fields on the path so far
     * @return true if no include path from the field comes back to the path
     */
    private static boolean checkCircularIncludes(StatusListener listener, Schema schema, SchemaField field, Set<String> path) {
        // Names are lower-cased, so an include that differs only in case still closes a cycle.
        if (!path.add(field.getName().toLowerCase())) {
            return error(listener, ConfigurationError.FIELD_CONFIGURATION_ERROR,
                "Field '%s' of schema '%s' includes itself through its include fields", field.getName(), schema.getName());
        }
        boolean ok = true;
        for (String include : field) {
            SchemaField included = schema.containsField(include) ? schema.getField(include) : null;
            // Once a cycle has been reported, the remaining includes are not followed, so one
            // start field reports at most one cycle.
            if (included != null && ok) {
                ok = checkCircularIncludes(listener, schema, included, path);
            }
        }
        // Taken off the path on the way back, so a field reached along two separate paths, as in a
        // diamond, is not mistaken for a cycle.
        path.remove(field.getName().toLowerCase());
        return ok;
    }

    private static boolean error(StatusListener listener, ErrorCode code, String message, Object... args) {
        // Always returns false, so a caller can report and set its result in one step, as in ok =
        // error(...).
        listener.error(code, null, message, args);
        return false;
    }
}
