/*
 * Checks that a QueryFrame survives both clone and a JSON round trip through the project's
 * ObjectMapper, first with only a name set and then with a wide range of properties filled in.
 */
package com.bradato.sdk.search;

import com.bradato.sdk.search.facet.FacetFilter;
import com.bradato.sdk.search.fields.FieldRequest;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.util.serialization.json.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.Locale;

import org.junit.Assert;
import org.junit.Test;

public class QueryFrameTest {
    /**
     * One mapper from JsonSerializer.createObjectMapper is shared by both tests; a configured
     * Jackson ObjectMapper can be reused across calls.
     */
    private static final ObjectMapper mapper = JsonSerializer.createObjectMapper();

    /**
     * Asserts equality against the clone and against the object read back from JSON, so the check
     * relies on QueryFrame.equals covering the fields that were set. The JSON goes to stderr for
     * inspection when a test fails, and the clone is returned.
     */
    protected QueryFrame assertSerializable(QueryFrame frame) throws Exception {
        QueryFrame clone = frame.clone();
        Assert.assertEquals(frame, clone);

        String json = mapper.writeValueAsString(frame);
        System.err.println("JSON: ");
        System.err.println(json);

        Assert.assertEquals(frame, mapper.readValue(json, QueryFrame.class));

        return clone;
    }

    @Test
    public void testMinimal() throws Exception {
        // Only the name is set, so this checks that unset properties serialize and read back as
        // equal.
        QueryFrame frame = new QueryFrame("frameName");
        assertSerializable(frame);
    }

    @Test
    public void testComplete() throws Exception {
        QueryFrame frame = new QueryFrame("frameName");
        frame.setParents(new String[] {"parentName", "parent2"});
        // The l suffix makes these long literals; 10898349872349 is beyond the int range, while
        // 893829834 fits in an int and is widened.
        frame.setLastModified(new Date(10898349872349l));
        frame.setStartTime(new Date(893829834));
        frame.setEndTime(new Date(3892734899823l));
        frame.setCompiled(true);
        frame.setPublished(true);
        frame.setLocale(new Locale("en"));

        frame.setQuery(new PhraseQuery("test", "query"));
        frame.setFilters(new Query[] {
            new PhraseQuery("test", "filter"),
            new PhraseQuery("test", "filter2")
        });
        frame.setFacetFilters(new FacetFilter[] {
            new FacetFilter("a", "A Label", new PhraseQuery("a")),
            new FacetFilter("b", "B Label", new PhraseQuery("b"))
        });

        frame.setInput(new PhraseQuery("test", "input"));
        frame.addEntity("requiredTerm1", new PhraseQuery("test", "required1"));
        frame.addEntity("requiredTerm2", new PhraseQuery("test", "required2"));
        frame.addField(new FieldRequest(new StoredField("foo"), "bar"));
        frame.addField(new FieldRequest(new StoredField("noname")));
        // Parameter values are string arrays, one single-valued and one multi-valued, so both
        // shapes pass through the round trip.
        frame.setParameter("param.name", new String[] {"param.value"});
        frame.setParameter("param.multi", new String[] {"value.1", "value.2"});
        frame.setRelevancyModels(new String[] {"a", "b"});
        frame.setSort(new Sort[] {
            new Sort("a", Sort.SortOrder.ASCENDING),
            new Sort("b", Sort.SortOrder.DESCENDING)
        });
        frame.setTopDocuments(new String[] {"doc1", "doc2"});
        FieldCollapse collapse = new FieldCollapse("domain");
        collapse.setSort("sortField", Sort.SortOrder.ASCENDING);
        collapse.setRows(10);
        collapse.setFacet(false);
        collapse.setMode(FieldCollapse.Mode.TWO_DIMENSIONAL);
        frame.setCollapse(collapse);

        QueryFeedback feedback = new QueryFeedback("a", "b", "c");
        feedback.setProperty("prop1", "value1");
        feedback.setProperty("prop2", "value2");
        frame.addFeedback(feedback);

        assertSerializable(frame);
        // Prints the frame's toString for inspection once the round trip has passed.
        System.err.println("FRAME: " + frame);
    }
}
