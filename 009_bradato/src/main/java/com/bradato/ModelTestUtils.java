package com.bradato;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.ErrorCode;
import com.bradato.sdk.esb.MessageId;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.facet.FacetBucket;
import com.bradato.sdk.search.facet.FacetResponse;
import com.bradato.sdk.search.query.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.Assert;

/** This class contains a number of convenience methods that make the system tests easier to write. */
public class ModelTestUtils {

	/**
	 * Random once per JVM run. Every list built by createDocumentList carries this same client id.
	 */
	public static final UUID TEST_CLIENT_ID = UUID.randomUUID();
	
	/** 
	 * Determine if the error code given is the error code embedded in the BradatoException. 
	 * @param ex the exception to check.
	 * @param code the error code to compare to the exception's code.
	 */
	public static void assertErrorCode(BradatoException ex, ErrorCode code) {
		// code must not be null. The stack trace is printed before failing so the original cause
		// shows in the test output.
		if (!code.equals(ex.getErrorCode())) {
			ex.printStackTrace();
			Assert.fail(String.format("Exception's error code != %s", code));
		}
	}
	
	/** Returns the first search filter in the Request associated with the response. */
	public static Query getFirstQueryFilter(QueryResponse response) {
		return getFirstQueryFilter(response.getQueryRequest());
	}

	/** Returns the first search filter in the given request. */
	public static Query getFirstQueryFilter(QueryRequest request) {
		// Returns the first filter in iteration order, or null when there are none.
		for (Query filter : request.getFilters()) {
			return filter;
		}
		return null;
	}
	
	/**
	 * Asserts the response has the given document Ids as the documents.
	 * @param response the query response to examine.
	 * @param ids the document Ids expected to be in the query response.
	 * @return the response examined.
	 */
	public static QueryResponse assertDocSet(QueryResponse response, String... ids) throws BradatoException {
		// The response's own document count is passed as sz, so the number of distinct ids must
		// equal the number of returned documents.
		assertSearchDocSet(response.getDocuments(), response.getDocuments().size(), ids);
		return response;
	}

	/**
	 * Asserts the response has the given number of buckets in the 'field' facet.
	 * @param response the query response to examine.
	 * @param field the field to get facets from.
	 * @param buckets the number of buckets expected.
	 * @return the corresponding facet response.
	 */
	public static FacetResponse assertBuckets(QueryResponse response, String field, int buckets) {
		FacetResponse facet = response.getFacet(field);
		Assert.assertNotNull(String.format("%s facet does not exist", field), facet);
		Assert.assertEquals(buckets, facet.size());
		return facet;
	}

	/**
	 * Asserts the facet the associated response has the correct count for the given bucket name. If the count passed in is -1,
	 * assert there is no bucket available for the given query.
	 * @param facet the facet to get the facet bucket from.
	 * @param label the label of the bucket.
	 * @param count the count expected in the bucket.
	 * @return the corresponding facet bucket, or null.
	 */
	public static FacetBucket assertBucketCount(FacetResponse facet, String label, long count) {
		FacetBucket bucket = facet.getBucket(label);
		// Any negative count, e.g. -1, asserts instead that no bucket with this label exists.
		if (count > -1) {
			Assert.assertNotNull(String.format("facet missing bucket %s", label), bucket);
			Assert.assertEquals(String.format("facet has wrong count for bucket %s", label), count, bucket.getCount());
		} else {
			Assert.assertNull(bucket);
		}
		return bucket;
	}

	/** 
	 * Asserts the response has the correct count for the given bucket name in the given field. If the count passed in is -1,
	 * assert there is no bucket available for the given query.
	 * @param response the query response to examine.
	 * @param field the field of the facet to be examined.
	 * @param bucket the label of the bucket to be examined.
	 * @param count the count expected for the bucket.
	 */
	public static void assertBucketCount(QueryResponse response, String field, String bucket, int count) {
		FacetResponse facet = response.getFacet(field);
		Assert.assertNotNull(String.format("%s facet does not exist", field), facet);
		FacetBucket b = facet.getBucket(bucket);
		if (count > -1) {
			Assert.assertNotNull(String.format("%s facet missing bucket %s", field, bucket), b);
			Assert.assertEquals(String.format("%s facet has wrong count for bucket %s", field, bucket), count, b.getCount());
		} else {
			Assert.assertNull(b);
		}
	}

	/** 
	 * Asserts the response has a document with the given document Id.
	 * @param response the query response to examine.
	 * @param id the document Id to be looked for in the response Documents.
	 * @return the corresponding document.
	 */
	public static SearchDocument assertDocument(QueryResponse response, String id) {
		SearchDocument doc = response.getDocuments().getDocument(id);
		Assert.assertNotNull(String.format("response does not contain %s", id), doc);
		return doc;
	}

	/**
	 * sz is checked against the number of distinct ids, not against docs: ids "a", "a" count as 1.
	 * Each doc id must be expected and seen only once, and every expected id must appear.
	 */
	public static void assertIngestDocSet(Iterable<IngestDocument> docs, int sz, String... ids) throws BradatoException {
		HashSet<String> seen = new HashSet<String>();
		HashSet<String> set = new HashSet<String>();
		for (String id : ids) {
			set.add(id);
		}
		Assert.assertEquals("got expected number of hits", set.size(), sz);
		System.out.println(docs);
		System.out.println(Arrays.toString(ids));
		for (IngestDocument doc : docs) {
			Assert.assertTrue("Docid '" + doc.getId() + "' in set?", set.contains(doc.getId()));
			Assert.assertFalse(seen.contains(doc.getId()));
			seen.add(doc.getId());
		}
		Assert.assertEquals("All items were seen", set.size(), seen.size());
		// TODO assert the field values, too
	}
	
	/**
	 * Same rules as assertIngestDocSet, applied to search documents.
	 */
	public static void assertSearchDocSet(Iterable<SearchDocument> docs, int sz, String... ids) throws BradatoException {
		HashSet<String> seen = new HashSet<String>();
		HashSet<String> set = new HashSet<String>();
		for (String id : ids) {
			set.add(id);
		}
		Assert.assertEquals("got expected number of hits", set.size(), sz);
		System.out.println(docs);
		System.out.println(Arrays.toString(ids));
		for (SearchDocument doc : docs) {
			Assert.assertTrue("Docid '" + doc.getId() + "' in set?", set.contains(doc.getId()));
			Assert.assertFalse(seen.contains(doc.getId()));
			seen.add(doc.getId());
		}
		Assert.assertEquals("All items were seen", set.size(), seen.size());
		// TODO assert the field values, too
	}
	
	/** 
	 * Asserts that the response contains the documents in the same order as the expected Ids. 
	 * @param response the query response to be examined.
	 * @param ids the document Ids expected to be found in the same order in the query response.
	 * @return the response examined.
	 */
	public static QueryResponse assertDocIDs(QueryResponse response, String... ids) throws BradatoException{
		// Order-sensitive and exact: extra, missing or reordered ids all fail.
		String[] actual = new String[response.getDocuments().size()];
		for (int i = 0; i < actual.length; i++) {
			actual[i] = response.getDocuments().get(i).getId();
		}
		Assert.assertEquals("assertDocIDs", Arrays.asList(ids), Arrays.asList(actual));
		return response;
	}

	/** Asserts that the response contains 'rows' total rows. */
	public final static QueryResponse assertTotalRows(QueryResponse response, int rows) {
		// Widens to long so both overloads share one assertion.
		assertTotalRows(response, (long)rows);
		return response;
	}

	/** Asserts that the response contains 'rows' total rows. */
	public final static QueryResponse assertTotalRows(QueryResponse response, long rows) {
		// The failure message includes the query string and every returned document id.
		Assert.assertEquals(response.getQueryRequest().getQueryString() + " returned: " + getAllDocIds(response), rows, response.getTotalRows());
		return response;
	}
	
	public static List<String> getAllDocIds(QueryResponse resp) {
		List<String> ids = new ArrayList<String>();
		// A null document list yields an empty id list.
		if (resp.getDocuments() != null) {
			for (SearchDocument doc : resp.getDocuments()) {
				ids.add(doc.getId());
			}
		}
		return ids;
	}
	
	/**
	 * A negative id leaves the message id unset but is still used as the document id, so -1 gives
	 * document "-1". The workflow queue is set only when workflows are given.
	 */
	public static DocumentList createDocumentList(int id,  String... workflows) {
		DocumentList sm = new DocumentList();
		if (id >= 0) {
			sm.setMessageId(new MessageId(new int[]{id}));
		}
		sm.setClientId(TEST_CLIENT_ID);
		IngestDocument doc = new IngestDocument(Integer.toString(id));
		sm.add(doc);
		if (workflows.length > 0) {
			sm.setWorkflowQueue(workflows);
		}
		return sm;
	}

}
