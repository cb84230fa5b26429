/*
 * Registers a word-list provider with the mock autocomplete API and checks three things:
 * suggestions for a query app come from that provider, a resource change reaches it, and an
 * unknown app gives an empty list.
 */
package com.bradato.sdk.client;

import com.bradato.sdk.autocomplete.AutoCompleteSuggestion;
import com.bradato.sdk.autocomplete.SharedResourceAutoCompleteProvider;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.service.ServiceFactoryFactory;
import com.bradato.sdk.test.SdkRule;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

public class MockAutoCompleteApiTest {

	@Rule
	public SdkRule sdk = new SdkRule();

	private static AutoCompleteApi api() throws Exception {
		return ServiceFactoryFactory.get().getService(AutoCompleteApi.class);
	}

	/** Suggests the words of its resource that start with the typed text, and rereads it when told. */
	private static class WordProvider implements SharedResourceAutoCompleteProvider {
		/**
		 * The field is not final, so resourceModified can swap in a longer list that later queries
		 * then see.
		 */
		List<String> words = Arrays.asList("search", "seal");
		final List<URI> modified = new ArrayList<>();

		@Override
		public List<AutoCompleteSuggestion> getSuggestions(QueryRequest req) {
			List<AutoCompleteSuggestion> found = new ArrayList<>();
			for (String word : words) {
				// This is a case-sensitive prefix test, so "sea" matches "search" and "seal", in
				// the list's order.
				if (word.startsWith(req.getQueryString())) {
					found.add(new AutoCompleteSuggestion(word));
				}
			}
			return found;
		}

		@Override
		public void resourceModified(URI uri) {
			modified.add(uri);
			words = Arrays.asList("search", "seal", "season");
		}
	}

	@Test
	public void providerSuggests() throws Exception {
		WordProvider words = new WordProvider();
		MockAutoCompleteApi.addProvider("words", words);
		Assert.assertTrue(api().getProviderNames().contains("words"));

		List<AutoCompleteSuggestion> found = api().getSuggestions("words", new QueryRequest("sea"));
		Assert.assertEquals(2, found.size());
		Assert.assertEquals("search", found.get(0).getValue());

		// The API takes a string, while the provider receives it as a URI, as the next assert
		// checks.
		api().resourceModified("file:/words.txt");
		Assert.assertEquals(Arrays.asList(URI.create("file:/words.txt")), words.modified);
		// After the reread, "season" also matches, which gives 3.
		Assert.assertEquals(3, api().getSuggestions("words", new QueryRequest("sea")).size());
	}

	@Test
	public void unknownQueryAppSuggestsNothing() throws Exception {
		// An unknown app yields an empty list rather than null or an exception.
		Assert.assertEquals(Collections.emptyList(), api().getSuggestions("nowhere", new QueryRequest("sea")));
	}
}
