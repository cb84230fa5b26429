/*
 * These tests check that QueryResponse keeps its facet time, its facets and a document count
 * beyond int range through serialization. They also check that a facet can be found by its field
 * name and that placements with different optional fields serialize.
 */
package com.bradato.sdk.search;

import static org.junit.Assert.assertEquals;

import com.bradato.AssertUtils;
import com.bradato.sdk.search.facet.FacetResponse;

import org.junit.Test;

public class QueryResponseTest {


    @Test
    public void testSerialization() throws Exception {
        
        QueryResponse response = new QueryResponse(new QueryRequest("foo"));
        response.setFacetTime(5000);
        response.setFacets(new FacetResponse[]{new FacetResponse("hello")});
        QueryResponse output = AssertUtils.assertSerializable(response);
        // The facet time set before the round trip is read from the copy, not the original.
        assertEquals(5000, output.getFacetTime());
    }

    @Test
    public void facetMadeWithItsFieldNameIsFoundByThatName() {
        QueryResponse response = new QueryResponse(new QueryRequest("foo"));
        FacetResponse author = new FacetResponse("author");
        response.setFacets(new FacetResponse[]{new FacetResponse("year"), author});
        // With two facets present, lookup by name returns the same instance that was added.
        assertEquals(author, response.getFacet("author"));
    }

    @Test
    public void test64bitTotalRows() throws Exception {

        QueryResponse response = new QueryResponse(new QueryRequest("foo"));
        // The long literal makes the product long arithmetic: 32 * 1024^4 = 2^45 = 35184372088832,
        // far above the int maximum of 2^31-1.
        response.getDocuments().setNumberFound(32 * 1024L * 1024 * 1024 * 1024 );
        assertEquals((32 * 1024L * 1024 * 1024 * 1024), response.getTotalRows());
        QueryResponse output = AssertUtils.assertSerializable(response);
        assertEquals((32 * 1024L * 1024 * 1024 * 1024), output.getTotalRows());

    }
    
    @Test
    public void testPlacements() throws Exception {
        QueryResponse response = new QueryResponse(new QueryRequest("foo"));
        // The three placements differ in which optional fields are set: none, link and image
        // fields, or markup only.
        response.addPlacement(new QueryPlacement("top"));

        QueryPlacement left = new QueryPlacement("left");
        left.setLinkUrl("http://link");
        left.setImageUrl("http://image");
        left.setLinkText("Title Text");
        response.addPlacement(left);

        QueryPlacement markup = new QueryPlacement("banner");
        markup.setMarkup("some great markup");
        response.addPlacement(markup);

        AssertUtils.assertSerializable(response);
    }

}
