/*
 * Supplies service implementations for tests. The constructor reads test associations from
 * /bradato.test.json on the classpath, whether the file lies in a directory or inside a jar. It
 * then adds a default implementation class name for each known interface not already mapped.
 * getService looks up the interface's simple name, creates the named class by reflection once and
 * keeps it in a static cache, so all factories share instances until reset or a new factory clears
 * the cache. Every overload ignores its timeout, node and attribute arguments.
 */
package com.bradato.sdk.service;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.test.TestInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Resolves a service by its interface's simple name to an implementation class name taken from
 * /bradato.test.json or the defaults below.
 */
public class MockServiceFactory implements ServiceFactory {
	private TestInfo testInfo;
	/**
	 * The cache is static and keyed by implementation class name, so interfaces mapped to the same
	 * class, such as AuditWriterApi and AuditReaderApi, receive one shared instance.
	 */
	private static Map<String, Object> cache;
	public static void reset() { cache=new HashMap<>(); }
	
	public MockServiceFactory() {
		// Constructing a factory discards instances made by any earlier factory.
		cache=new HashMap<>();
		URL testUrl=ServiceFactoryFactory.class.getResource("/bradato.test.json");
		try {
			URI testUri=testUrl.toURI();
			if (testUri.getScheme().equals("file")) {
				testInfo=TestInfo.fromJson(new String(Files.readAllBytes(Paths.get(testUri))));
			} else if(testUri.getScheme().equals("jar")) {
				Map<String, Object> env = new HashMap<>();
	            // A resource inside a jar can only be read through a zip file system opened on the
	            // jar URI; try-with-resources closes it as soon as the file is read.
	            try (FileSystem fs = FileSystems.newFileSystem(testUri, env)) {
	            	testInfo=TestInfo.fromJson(new String(Files.readAllBytes(fs.provider().getPath(testUri))));
	            }
			} else {
				// A resource under any other scheme is not read, and lookups then rely only on the
				// defaults added below.
				Logger.getRootLogger().warn("Unable to load /bradato.test.json from " + testUrl.getPath() + ".  Unrecogized scheme " + testUri.getScheme() + ".  Using default test info.");
				testInfo=new TestInfo();
			}
		} catch (IOException | URISyntaxException e) {
			throw new BradatoRuntimeException(ServiceFactoryFactory.ServiceFactoryError.INSTANTIATION_EXCEPTION, e, "Cannot read bradato test file at location %s", testUrl.getPath());
		}
		// putIfAbsent lets entries from the JSON file override these defaults. Because keys are
		// simple names, interfaces with the same simple name in different packages share one
		// entry.
		testInfo.getTestAssociations().putIfAbsent("IngestClient","com.bradato.client.ContentFeeder");
		testInfo.getTestAssociations().putIfAbsent("IngestApi","com.bradato.sdk.service.MockIngestApi");
		testInfo.getTestAssociations().putIfAbsent("EventStoreApi","com.bradato.service.MockUnclusteredEventStore");
		testInfo.getTestAssociations().putIfAbsent("IngestionHistoryApi","com.bradato.service.MockUnclusteredIngestionHistory");
		testInfo.getTestAssociations().putIfAbsent("SearchClient","com.bradato.client.MockSearchClient");
		testInfo.getTestAssociations().putIfAbsent("SignalTrackingApi","com.bradato.sdk.client.MockSignalTrackingService");
		testInfo.getTestAssociations().putIfAbsent("RelevancyModelApi","com.bradato.sdk.client.MockRelevancyModelApi");
		testInfo.getTestAssociations().putIfAbsent("SchemaApi","com.bradato.sdk.schema.MockSchemaApi");
		testInfo.getTestAssociations().putIfAbsent("AuditWriterApi","com.bradato.sdk.service.MockIngestAuditApi");
		testInfo.getTestAssociations().putIfAbsent("AuditReaderApi","com.bradato.sdk.service.MockIngestAuditApi");
		testInfo.getTestAssociations().putIfAbsent("ContentStoreClient","com.bradato.sdk.service.MockContentStoreClient");
		testInfo.getTestAssociations().putIfAbsent("DocumentStoreApi","com.bradato.sdk.service.MockDocumentStore");
		testInfo.getTestAssociations().putIfAbsent("ConnectorHistoryApi","com.bradato.sdk.service.MockConnectorHistory");
		testInfo.getTestAssociations().putIfAbsent("ContentStoreProvider","com.bradato.sdk.service.MockContentStoreProvider");
		testInfo.getTestAssociations().putIfAbsent("AutoCompleteApi","com.bradato.sdk.client.MockAutoCompleteApi");
	}

	@Override
	public <T> T getService(Class<T> clazz) throws BradatoException {
		// The lookup uses the simple name; for example, SearchClient.class looks up "SearchClient"
		// and by default resolves to com.bradato.client.MockSearchClient.
		String implClazzName=(String) testInfo.getTestAssociations().get(clazz.getSimpleName());
		if (implClazzName==null) {
			throw new BradatoException(ServiceFactoryFactory.ServiceFactoryError.SERVICE_NOT_FOUND_EXCEPTION, "Cannot find service implementation for %s", clazz);
		}
		Object impl=cache.get(implClazzName);
		try {
			if (impl==null) {
				// The named class needs an accessible no-argument constructor, otherwise
				// InstantiationException or IllegalAccessException is rethrown below.
				impl=Class.forName(implClazzName).newInstance();
				cache.put(implClazzName, impl);
			}
			// If the configured class does not implement clazz, the cast throws
			// ClassCastException, which the catch below does not convert into a BradatoException.
			return clazz.cast(impl);
		} catch (InstantiationException | IllegalAccessException |ClassNotFoundException e) {
			throw new BradatoException(ServiceFactoryFactory.ServiceFactoryError.SERVICE_NOT_FOUND_EXCEPTION, e, "Cannot instantiate service implementation %s for %s", implClazzName, clazz);
		}
	}

	@Override
	public <T> T getService(Class<T> clazz, long timeout) throws BradatoException {
		return getService(clazz);
	}

	@Override
	public <T> T getService(Class<T> clazz, String nodeName) throws BradatoException {
		return getService(clazz);
	}

	@Override
	public <T> T getService(Class<T> clazz, String nodeName, long timeout) throws BradatoException {
		return getService(clazz);
	}

	@Override
	public <T> T getService(Class<T> clazz, Map<String, String> attributes, long timeout) throws BradatoException {
		return getService(clazz);
	}

	/**
	 * Returns the loaded associations, including the defaults added by the constructor.
	 */
	public TestInfo getTestInfo() {
		return testInfo;
	}

}
