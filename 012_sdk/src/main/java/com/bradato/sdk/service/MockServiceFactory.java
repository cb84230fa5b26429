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
 * This is an implementation of a {@link ServiceFactory} that does not instantiate
 * regular service implementations. Instead it looks up the bradato.test.json file
 * on the classpath. In the test json file there should be a part that looks like:
 * 
 * <code>
 * "testAssociations" : {
 *    "IngestClient" : "com.bradato.sdk.ingest.IngestContentRunner",
 *    ...
 * }
 * </code>
 * 
 * The key should be the simple name of the service interface and the value an implementation
 * name. Instances of implementation class names will be cached so that only one instance will
 * be created per factory.
 */
public class MockServiceFactory implements ServiceFactory {
  
  private TestInfo testInfo;
  /**
   * Static and replaced by each constructor and by reset, so all factories share whichever cache
   * was created last.
   */
  private static Map<String,Object> cache;
  
  /**
   * Resets the test factory.  This will clear out all cached objects (from the testInfo file)
   */
  public static void reset() {
	  // Drops cached service instances so the next lookup creates new ones; testInfo associations
	  // are kept.
	  cache = new HashMap<>();
  }
  
  /**
   * Constructs a new {@link MockServiceFactory} with test info.
   * 
   * @throws BradatoRuntimeException if the test info file cannot be read
   */
  public MockServiceFactory() {
    // every new factory starts with an empty cache
    cache = new HashMap<>();
    
    // A missing file yields a null URL, which fails on the next line with a NullPointerException
    // rather than the wrapped error below.
    URL testUrl = ServiceFactoryFactory.class.getResource("/bradato.test.json");
    try {
      URI testUri = testUrl.toURI();
      // Plain files are read directly; files inside a jar need a zip file system opened for the
      // jar URI.
      if (testUri.getScheme().equals("file")) {
        testInfo = TestInfo.fromJson(new String(Files.readAllBytes(Paths.get(testUri))));
      } else if (testUri.getScheme().equals("jar")) {
        Map<String, Object> env = new HashMap<>();
        // The jar file system is closed after reading, so a second factory can open it again
        // without a FileSystemAlreadyExistsException.
        try (FileSystem fs = FileSystems.newFileSystem(testUri, env)) {
          testInfo = TestInfo.fromJson(new String(Files.readAllBytes(fs.provider().getPath(testUri))));
        }
      } else {
        Logger.getRootLogger().warn("Unable to load /bradato.test.json from " + testUrl.getPath() + ".  Unrecogized scheme " + testUri.getScheme() + ".  Using default test info.");
        testInfo = new TestInfo();
      }
    } catch (IOException | URISyntaxException e) {
      // Read failures are wrapped unchecked so the constructor declares no checked exceptions.
      throw new BradatoRuntimeException(ServiceFactoryFactory.ServiceFactoryError.INSTANTIATION_EXCEPTION, e, "Cannot read bradato test file at location %s", testUrl.getPath());
    }
    
    // putIfAbsent lets entries from the json file override these defaults; only missing keys are
    // filled.
    testInfo.getTestAssociations().putIfAbsent("IngestClient", "com.bradato.client.ContentFeeder");
    testInfo.getTestAssociations().putIfAbsent("IngestApi", "com.bradato.sdk.service.MockIngestApi");
    testInfo.getTestAssociations().putIfAbsent("EventStoreApi", "com.bradato.service.MockUnclusteredEventStore");
    testInfo.getTestAssociations().putIfAbsent("IngestionHistoryApi", "com.bradato.service.MockUnclusteredIngestionHistory");
    testInfo.getTestAssociations().putIfAbsent("SearchClient", "com.bradato.client.MockSearchClient");
    testInfo.getTestAssociations().putIfAbsent("SignalTrackingApi", "com.bradato.sdk.client.MockSignalTrackingService");
    testInfo.getTestAssociations().putIfAbsent("RelevancyModelApi", "com.bradato.sdk.client.MockRelevancyModelApi");
    testInfo.getTestAssociations().putIfAbsent("SchemaApi", "com.bradato.sdk.schema.MockSchemaApi");
    testInfo.getTestAssociations().putIfAbsent("SearchProfileApi", "com.bradato.sdk.search.MockSearchProfileApi");
    // Both audit interfaces map to the same class name and so share one cached instance.
    testInfo.getTestAssociations().putIfAbsent("AuditWriterApi", "com.bradato.sdk.service.MockIngestAuditApi");
    testInfo.getTestAssociations().putIfAbsent("AuditReaderApi", "com.bradato.sdk.service.MockIngestAuditApi");
    testInfo.getTestAssociations().putIfAbsent("ContentStoreClient", "com.bradato.sdk.service.MockContentStoreClient");
    testInfo.getTestAssociations().putIfAbsent("DocumentStoreApi", "com.bradato.sdk.service.MockDocumentStore");
    testInfo.getTestAssociations().putIfAbsent("ConnectorHistoryApi", "com.bradato.platform.store.MockConnectorHistory");
    testInfo.getTestAssociations().putIfAbsent("ContentStoreProvider", "com.bradato.sdk.service.MockContentStoreProvider");
    testInfo.getTestAssociations().putIfAbsent("AutoCompleteApi", "com.bradato.sdk.client.MockAutoCompleteApi");
    testInfo.getTestAssociations().putIfAbsent("DocumentProcessorApi", "com.bradato.sdk.service.MockDocumentProcessorApi");
    testInfo.getTestAssociations().putIfAbsent("TransportDefinitionStore", "com.bradato.sdk.service.MockTransportDefinitionStore");
    testInfo.getTestAssociations().putIfAbsent("ConfigurationApi", "com.bradato.admin.api.MockConfigurationApi");
  }
  
  /* (non-Javadoc)
   * @see com.bradato.sdk.service.ServiceFactory#getService(java.lang.Class)
   */
  @Override
  public <T> T getService(Class<T> clazz) throws BradatoException {
    // Lookup uses the simple name only, so two interfaces with the same simple name in different
    // packages resolve to the same implementation.
    final String implClazzName = testInfo.getTestAssociations().get(clazz.getSimpleName());
    if (implClazzName == null) {
      throw new BradatoException(ServiceFactoryFactory.ServiceFactoryError.SERVICE_NOT_FOUND_EXCEPTION, "Cannot find service implementation for %s", clazz);
    }
    
    Object impl = cache.get(implClazzName);
    
    try {
      if (impl == null) {
        // Requires a public no-argument constructor; the instance is cached by class name so every
        // interface mapped to it gets the same object.
        impl = Class.forName(implClazzName).newInstance();
        cache.put(implClazzName, impl);
      }
      // A mapped class that does not implement the interface causes a ClassCastException here,
      // which the catch below does not wrap.
      return clazz.cast(impl);
    } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
      throw new BradatoException(ServiceFactoryFactory.ServiceFactoryError.SERVICE_NOT_FOUND_EXCEPTION, e, "Cannot instantiate service implementation %s for %s", implClazzName, clazz);
    }
  }

  /**
   * The timeout, node name and attributes are ignored; every overload resolves through the
   * simple-name lookup.
   */
  public <T> T getService(Class<T> clazz, long timeout) throws BradatoException {
    return getService(clazz);
  }

  public <T> T getService(Class<T> clazz, String nodeName) throws BradatoException {
    return getService(clazz);
  }
  
  public <T> T getService(Class<T> clazz, String nodeName, long timeout) throws BradatoException {
    return getService(clazz);
  }

  public <T> T getService(Class<T> clazz, Map<String, String> attributes, long timeout) throws BradatoException {
    return getService(clazz);
  }

  /**
   * @return the testInfo
   */
  public TestInfo getTestInfo() {
    return testInfo;
  }

}
