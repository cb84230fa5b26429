package com.bradato.example;

import com.bradato.client.MockSearchClient;
import com.bradato.sdk.client.SearchClient;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.service.ServiceFactoryFactory;
import com.bradato.util.parser.QueryParsers;

/**
 * The SDK's short example: starts the SDK in test mode (bradato.test.json is on the test
 * classpath), adds two documents through the search client, searches them, and parses a query.
 */
public class SearchExample {

  public static void main(String[] args) throws Exception {
    // The implementation returned depends on how the SDK is configured; the printed class name
    // shows which one it is.
    SearchClient client = ServiceFactoryFactory.get().getService(SearchClient.class);
    System.out.println("search client: " + client.getClass().getName());

    // The constructor argument is the document id printed below.
    SearchDocument first = new SearchDocument("doc1");
    first.addValue("title", "Hello search");
    SearchDocument second = new SearchDocument("doc2");
    second.addValue("title", "Hello world");
    // in test mode the search client is the in-memory mock, which takes documents directly
    ((MockSearchClient) client).add(first, second);

    QueryResponse response = client.search("title:hello");
    System.out.println("found " + response.getTotalRows() + " documents");
    for (SearchDocument doc : response.getDocuments()) {
      // Both documents were given a title, so each one found has a first title value.
      System.out.println("  " + doc.getId() + ": " + doc.getFirstValue("title").getValue());
    }

    // In this syntax and() and or() take comma-separated sub-queries, and a bare term has no
    // field.
    Query query = new QueryParsers().parseQuery("and(title:hello, or(search, world))");
    System.out.println("parsed query: " + query);
  }
}
