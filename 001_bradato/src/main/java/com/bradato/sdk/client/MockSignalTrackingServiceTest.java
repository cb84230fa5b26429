/*
 * Checks the signal tracking API from the service factory using signals built from query
 * responses. The response helper makes a request with a user principal and relevancy model names,
 * answered by two documents; list drains a result iterable and closes it. The tests cover reading
 * back by model name, time and type, refusing signals without a principal, signals without a model
 * name, and signals whose query and doc id would run together.
 */
package com.bradato.sdk.client;

import com.bradato.sdk.client.audit.CloseableIterable;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.relevancy.Signal;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.service.ServiceFactoryFactory;
import com.bradato.sdk.test.SdkRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

public class MockSignalTrackingServiceTest {

	@Rule
	public SdkRule sdk = new SdkRule();

	private static SignalTrackingApi api() throws Exception {
		return ServiceFactoryFactory.get().getService(SignalTrackingApi.class);
	}

	private static QueryResponse response(String query, String... modelNames) {
		QueryRequest request = new QueryRequest(query);
		// A principal is required, since addSignal throws NullPointerException for a signal
		// without one.
		request.setPrincipal(new BradatoPrincipal("realm", "u1", "User One", BradatoPrincipal.PrincipalType.USER));
		request.setRelevancyModelNames(modelNames);
		QueryResponse response = new QueryResponse(request);
		response.getDocuments().add(new SearchDocument("doc1"));
		response.getDocuments().add(new SearchDocument("doc2"));
		return response;
	}

	private static List<Signal> list(CloseableIterable<Signal> signals) throws Exception {
		List<Signal> list = new ArrayList<>();
		// Try-with-resources closes the iterable even if forEach throws.
		try (CloseableIterable<Signal> s = signals) {
			s.forEach(list::add);
		}
		return list;
	}

	@Test
	public void signalsOfAResponseAreAddedAndReadBackByModelName() throws Exception {
		QueryResponse response = response("laptop", "news");
		Signal click = Signal.getSignal(response, 1);
		Signal rating = Signal.getSignal(response, 0, Signal.RATING, 5.0);
		api().addSignal(click);
		api().addSignal(rating);
		// This signal falls under model "shop", so the "news" query must leave it out.
		api().addSignal(Signal.getSignal(response("phone", "shop"), 0));

		Date at = new Date(response.getQueryTimestamp());
		// Both bounds are set to the query's own time and still match, so the range includes its
		// ends; the null types apply no type filter.
		List<Signal> found = list(api().getSignals("news", at, at, null));
		Assert.assertEquals(Arrays.asList(click, rating), found);
		Assert.assertEquals("doc2", found.get(0).getDocId());
		// Index 1 of the response is "doc2", and the ordinal counts from one, so it is 2.
		Assert.assertEquals(2, found.get(0).getDocOrdinal());
		Assert.assertEquals("laptop", found.get(0).getQuery());
		// With the model name and dates null, only the type filter applies, and it keeps just the
		// rating.
		Assert.assertEquals(Collections.singletonList(rating),
				list(api().getSignals("news", null, null, Collections.singleton(Signal.RATING))));
	}

	@Test
	public void badSignalsAndArgumentsAreRefusedOrSkipped() throws Exception {
		SignalTrackingApi api = api();
		Signal noPrincipal = new Signal();
		noPrincipal.setType(Signal.CLICK);
		Assert.assertThrows(NullPointerException.class, () -> api.addSignal(noPrincipal));
		Assert.assertThrows(NullPointerException.class, () -> api.importSignals(Collections.singletonList(noPrincipal)));
		// The refused signals left nothing stored.
		Assert.assertTrue(list(api.getSignals(null, null, null, null)).isEmpty());

		Signal named = Signal.getSignal(response("laptop", "news"), 0);
		api.addSignal(named);
		// This response has no model names, so its signal is stored but left out of the "news"
		// query.
		api.addSignal(Signal.getSignal(response("laptop"), 1));
		Assert.assertEquals(Collections.singletonList(named), list(api.getSignals("news", null, null, null)));

		api.deleteSignals(null);
		// deleteSignals(null) removed neither signal.
		Assert.assertEquals(2, list(api.getSignals(null, null, null, null)).size());
	}

	@Test
	public void signalsWithoutAModelAreListedButNotCounted() throws Exception {
		SignalTrackingApi api = api();
		Signal named = Signal.getSignal(response("laptop", "shop"), 0);
		named.setRelevancyModelName("shop");
		named.setRelevancyModelVersion(2);
		api.addSignal(named);
		api.addSignal(Signal.getSignal(response("phone"), 1));
		Assert.assertEquals(Collections.singletonList("shop"), api.getAllRelevancyModelNames());
		// Only the "shop" signal, version 2, is named or counted, giving one entry that maps 1 to
		// 1; the signal without a model appears in neither.
		Assert.assertEquals(Collections.singletonMap(1L, 1L), api.getModelHistogram("shop", 2));
	}

	@Test
	public void signalsWhosePartsWouldRunTogetherAreBothKept() throws Exception {
		SignalTrackingApi api = api();
		Signal first = Signal.getSignal(response("iphone 1"), 0);
		first.setDocId("15");
		// Joining query and doc id with no separator would give "iphone 115" for both signals, yet
		// they are still counted as two.
		Signal second = Signal.getSignal(response("iphone 11"), 0);
		second.setDocId("5");
		api.addSignal(first);
		api.addSignal(second);
		Assert.assertEquals(2, list(api.getSignals(null, null, null, null)).size());
	}
}
