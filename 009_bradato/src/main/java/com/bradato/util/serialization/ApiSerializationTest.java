/*
 * Checks that SDK API objects survive serialization by passing each one to assertSerializable.
 * Most objects are built with nulls, mixed numeric types or empty state to reach less common
 * serialization paths. The JSON mapper from JsonSerializer is used only by testQueryFeedback, to
 * print JSON and to build an object from "{}".
 */
package com.bradato.util.serialization;

import static com.bradato.AssertUtils.assertSerializable;

import com.bradato.sdk.esb.StringMessage;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.ingest.Backup;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.search.QueryFeedback;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.facet.FacetBucket;
import com.bradato.sdk.search.facet.FacetRange;
import com.bradato.sdk.search.facet.FacetResponse;
import com.bradato.sdk.search.facet.FacetStatistics;
import com.bradato.sdk.search.facet.FilterBasedFacetRequest;
import com.bradato.sdk.search.facet.QueryFacetBucket;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.relevancy.RelevancyModel;
import com.bradato.util.serialization.json.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

/**
 * Serialization tests for API classes.
 *
 */
public class ApiSerializationTest {
    /**
     * A single mapper shared by every test, which is fine because a configured Jackson
     * ObjectMapper can be reused.
     */
    private static final ObjectMapper mapper = JsonSerializer.createObjectMapper();

    private <T> T readValue(String text, Class<T> type) throws Exception {
        return mapper.readValue(text, type);
    }

    private <T> String writeValue(T value) throws Exception {
        return mapper.writeValueAsString(value);
    }

    @Test
    public void testBackup() throws Exception {
        assertSerializable(new Backup());
    }

    @Test
    public void testFacetBucket() throws Exception {
        // The same count of 5 is paired with a Point, an int, a long, a float and a double. Ranges
        // of each numeric type follow, so every value type gets its own serialization check.
        assertSerializable(new FacetBucket(new Point(0.1, 0.2), 5l));
        assertSerializable(new FacetBucket(10, 5l));
        assertSerializable(new FacetBucket(10l, 5l));
        assertSerializable(new FacetBucket(10f, 5l));
        assertSerializable(new FacetBucket(10d, 5l));
        assertSerializable(new FacetBucket(new FacetRange("Label", 5, 10), 5l));
        assertSerializable(new FacetBucket(new FacetRange("Label", 5l, 10l), 5l));
        assertSerializable(new FacetBucket(new FacetRange("Label", 5f, 10f), 5l));
        assertSerializable(new FacetBucket(new FacetRange("Label", 5d, 10d), 5l));
        assertSerializable(new QueryFacetBucket("Label", new QueryString("*:*"), 10l));
        // The query may be null.
        assertSerializable(new QueryFacetBucket("Label", null, 10l));
    }

    @Test
    public void testStringMessage() throws Exception {
        assertSerializable(new StringMessage());
    }

    @Test
    public void testFacetRequest() throws Exception {
        FilterBasedFacetRequest r = new FilterBasedFacetRequest("Test Facet");
        r.add("Label", new QueryString("*:*"));
        assertSerializable(r);
    }

    @Test
    public void testQueryResponse() throws Exception {
        QueryResponse response = new QueryResponse(new QueryRequest());
        // The request passed to the constructor is removed again, so the response is serialized
        // with no request attached.
        response.setQueryRequest(null);
        assertSerializable(response);
    }

    @Test
    public void testFacetStatistics() throws Exception {
        FacetResponse r = new FacetResponse("blah", "blah");
        FacetStatistics s = new FacetStatistics();
        s.setMin(5.0);
        s.setMax(10.0);
        r.setStatistics(s);

        // Statistics with double bounds.
        assertSerializable(r);

        // test Long
        s = new FacetStatistics();
        // The same response is reused with new statistics holding long bounds. Both numeric kinds
        // must serialize.
        s.setMin(5l);
        s.setMax(10l);
        r.setStatistics(s);
        assertSerializable(r);

    }

    @Test
    public void testQueryFeedback() throws Exception {
        QueryFeedback f = new QueryFeedback("a", "b", "c");
        // Stores a property whose value is null.
        f.setProperty("test", null);
        assertSerializable(f);

        System.err.println("JSON: " + writeValue(f));

        // An empty JSON object must produce a QueryFeedback with default field values that can
        // still be serialized.
        f = readValue("{}", QueryFeedback.class);
        assertSerializable(f);

        System.err.println("JSON: " + writeValue(f));
    }

    @Test
    public void testSort() throws Exception {
        // The cast selects the FieldExpression constructor for the null argument, so the sort has
        // an order but no field.
        Sort sort = new Sort((FieldExpression)null, Sort.SortOrder.ASCENDING);
        assertSerializable(sort);
    }

    @Test
    public void testQueryRequest() throws Exception {
        QueryRequest request = new QueryRequest("*:*");
        // Clears the query that the constructor set from "*:*", leaving a request with a null
        // query alongside fields that are all filled in.
        request.setQuery((Query) null);
        request.setPartialResults(true);
        // The model name is the four-letter string "null", not a null reference.
        request.setRelevancyModel(new RelevancyModel("null"));
        request.setSeed(583298l);
        request.addField("test");
        request.addScoreFunction("test");
        assertSerializable(request);
    }

    @Test
    public void testBradatoDocument() throws Exception {
        IngestDocument doc = new IngestDocument("1");
        // A document with an explicit mode and one value in field "a".
        doc.setMode(DocumentMode.CREATE);
        doc.addValue("a", "a");
        assertSerializable(doc);
    }

    @Test
    public void testSchema() throws Exception{
        Schema schema = new Schema("default");
        // The default search field is set to null before serializing.
        schema.setDefaultSearchField(null);
        assertSerializable(schema);
    }
}
