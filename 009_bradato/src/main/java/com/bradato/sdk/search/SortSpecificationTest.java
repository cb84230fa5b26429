/*
 * These tests check that Sort's text form, its parse method valueOf, XML serialization and clone
 * all agree. Each case pairs a Sort with its expected string form "field:ORDER", where the field
 * may be a function expression and an optional " NULLS FIRST" or " NULLS LAST" suffix may follow.
 */
package com.bradato.sdk.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradato.sdk.search.Sort.NullSortOrder;
import com.bradato.sdk.search.Sort.SortOrder;
import com.bradato.sdk.search.fields.GeoDistance;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.util.FieldExpressionFactory;
import com.bradato.util.XMLSerializer;

import org.junit.Test;

public class SortSpecificationTest {

    private static final FieldExpressionFactory F = FieldExpressionFactory.getInstance();
    private XMLSerializer serializer = XMLSerializer.getInstance();
    
    /**
     * Four checks per sort: parsing the given string, parsing its own toString, an XML
     * serialize/deserialize round trip, and equality with its clone.
     */
    private void assertSort(Sort sort, String value) throws Exception {
        assertEquals(sort, Sort.valueOf(value));
        assertEquals(sort, Sort.valueOf(sort.toString()));
        assertEquals(sort, serializer.deserialize(serializer.serialize(sort)));
        assertTrue(sort.equals(sort.clone()));
    }
    
    @Test
    public void test() throws Exception {

        // The relevancy sort is spelled ".score" descending.
        assertSort(Sort.relevancySort(), ".score:DESCENDING");
        assertSort(new Sort(".random", SortOrder.ASCENDING), ".random:ASCENDING");
        // Function expressions print with their arguments, such as GEODISTANCE(position, 5.5,
        // 6.8), and parse back from that text.
        assertSort(new Sort(new GeoDistance(new StoredField("position"), 5.5, 6.8), SortOrder.ASCENDING), "GEODISTANCE(position, 5.5, 6.8):ASCENDING");
        assertSort(new Sort("blah", SortOrder.DESCENDING), "blah:DESCENDING");
        assertSort(new Sort("blah2", SortOrder.ASCENDING), "blah2:ASCENDING");
        assertSort(new Sort(F.abs(F.constant(5)), SortOrder.DESCENDING), "ABS(5):DESCENDING");

        // The null-ordering suffix follows the sort order after a space.
        assertSort(new Sort("nullLast", SortOrder.ASCENDING, NullSortOrder.LAST), "nullLast:ASCENDING NULLS LAST");
        assertSort(new Sort("nullFirst", SortOrder.DESCENDING, NullSortOrder.FIRST), "nullFirst:DESCENDING NULLS FIRST");
    }
}
