package com.bradato.sdk.service;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.error.ErrorCode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class functions as a factory for a ServiceFactory.
 * <br>If ServiceFactoryFactory determines that the process is being run in a test, it will return a mock ServiceFactory;
 * otherwise it will return a remote ServiceFactory.
 * <br>By default, ServiceFactoryFactory looks for the ServiceFactoryObject class
 * in the SDK Runtime module.
 */
public class ServiceFactoryFactory {

  private static Method paramsMethod;
  private static ServiceFactory serviceFactory;
  public static final String BRADATO_TEST_FILE_RESOURCE = "/bradato.test.json";
  public static final String BRADATO_INTERNAL_TEST_CLASS_RESOURCE = "/com/bradato/service/TestCuratorFrameworkBuilder.class";

  private static final Logger log = LoggerFactory.getLogger(ServiceFactoryFactory.class);

  static {
    // The static block runs once, when the class loads. If init throws, the JVM wraps the error in
    // ExceptionInInitializerError, and every later use of this class fails.
    init();
  }

  /**
   * Insantiates and populate the ServiceFactory according to the type of process (test or not)
   */
  protected static void init() {
    Class<?> serviceFactoryClass = null;
    // The leading slash resolves both resources from the classpath root, not from this package.
    // Only the presence of each resource is checked, never its content.
    boolean testProcess = ServiceFactoryFactory.class.getResource(BRADATO_TEST_FILE_RESOURCE) != null;
    boolean internalTestProcess = ServiceFactoryFactory.class.getResource(BRADATO_INTERNAL_TEST_CLASS_RESOURCE) != null;

    // The internal-test marker takes precedence. When both resources are present the mock is not
    // chosen, and the runtime factory below is loaded instead.
    if(testProcess && !internalTestProcess) {
      log.info("Process determined to be a test, ServiceFactory will return mock services");
      try {
        serviceFactoryClass = Class.forName("com.bradato.sdk.service.MockServiceFactory");
      } catch (ClassNotFoundException e) {
        throw new BradatoRuntimeException(new BradatoException(ServiceFactoryError.INSTANTIATION_EXCEPTION,
            "Cannot find the all dependencies needed for testing, make the classpath includes the testingutil jar. " +
                "If this is not meant to be a test, make sure the bradato.test.json file is NOT present as a resource on your classpath"));
      }
    } else if(internalTestProcess) {
      // serviceFactoryClass stays null on this branch, so internal tests still load the runtime
      // ServiceFactoryObject.
      log.info("Process determined to be an internal test, ServiceFactory will return internal mock services");
    }
    // paramsMethod is set only on this runtime path. With the mock factory it stays null, and the
    // parameterised getters return the factory unconfigured.
    if(serviceFactoryClass == null) {
      try {
        log.info("Initializing the runtime ServiceFactory");
        serviceFactoryClass = Class.forName("com.bradato.service.ServiceFactoryObject");
        // The lookup needs an exact public signature of (String, String, String, Object). Any
        // other parameter list ends in NoSuchMethodException.
        paramsMethod = serviceFactoryClass.getMethod("setParams", String.class, String.class, String.class, Object.class);
      } catch (ClassNotFoundException | NoSuchMethodException e) {
        throw new BradatoRuntimeException(new BradatoException(ServiceFactoryError.INSTANTIATION_EXCEPTION,
            "Cannot find the ServiceFactoryObject, make sure the sdk version matches the install version " +
                "and that the aie-sdk-runtime.jar is on your classpath." +
                "If this error has occured during a junit test, make sure that the bradato.test.json file is present as a resource in your project"));
      }
    }

    // instantiates a new ServiceFactory
    try {
      // This needs an accessible no-arg constructor, and the class must implement ServiceFactory
      // for the cast.
      serviceFactory = ServiceFactory.class.cast(serviceFactoryClass.newInstance());
    } catch (InstantiationException | IllegalAccessException e) {
      throw new BradatoRuntimeException(new BradatoException(ServiceFactoryError.INSTANTIATION_EXCEPTION,
          "Cannot find the ServiceFactoryObject, make sure the sdk version matches the install version " +
              "and that the aie-sdk-runtime.jar is on your classpath." +
              "If this error has occured during a junit test, make sure that the bradato.test.json file is present as a resource in your project"));
    }
  }

  /**
   * Get the current ServiceFactory
   * @return the current ServiceFactory
   */
  public static ServiceFactory get() {
    // This returns the single shared instance as configured by the most recent get(Object) or
    // getRemote call.
    return serviceFactory;
  }

  /**
   * Get the current ServiceFactory, this will be a ServiceFactoryObject
   * @param serviceFactoryParams the ServiceFactory params.
   * @return the current ServiceFactory, this will be a ServiceFactoryObject
   */
  public static ServiceFactory get(Object serviceFactoryParams) {
    if(paramsMethod != null) {
      try {
        // This reconfigures the shared instance for every caller, with the project, environment
        // and connection arguments all null.
        paramsMethod.invoke(serviceFactory, null, null, null, serviceFactoryParams);
      } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
        throw new BradatoRuntimeException(new BradatoException(ServiceFactoryError.INVOCATION_EXCEPTION,
            "Cannot configure the ServiceFactoryObject, make sure the sdk version matches the install version " +
                "and that the aie-sdk-runtime.jar is on your classpath." +
                "If this error has occured during a junit test, make sure that the bradato.test.json file is present as a resource in your project"));
      }
    }
    return serviceFactory;
  }

  /**
   * Get the current ServiceFactory, this will be a ServiceFactoryObject
   * @param projectName the Name of the associated Bradato project if such a super data service exists.
   * @param projectEnvironment the environment (dev, test, etc.) within the specified project
   * the caller may wish to use to resolve its nodes.
   * @param zookeeperConnectionInfo the zookeeper connection string.
   * @param serviceFactoryParams other user defined ServiceFactory params.
   * @return the current ServiceFactory, this will be a ServiceFactoryObject
   */
  public static ServiceFactory getRemote(String projectName, String projectEnvironment, String zookeeperConnectionInfo, Object serviceFactoryParams) {
    if(paramsMethod != null) {
      try {
        // The parameters are applied to the one shared instance, so later get() calls see this
        // configuration as well.
        paramsMethod.invoke(serviceFactory, projectName, projectEnvironment, zookeeperConnectionInfo, serviceFactoryParams);
      } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
        throw new BradatoRuntimeException(new BradatoException(ServiceFactoryError.INVOCATION_EXCEPTION,
            "Cannot configure the ServiceFactoryObject, make sure the sdk version matches the install version " +
                "and that the aie-sdk-runtime.jar is on your classpath." +
                "If this error has occured during a junit test, make sure that the bradato.test.json file is present as a resource in your project"));
      }
    }
    return serviceFactory;
  }

  /**
   * @param projectName the Name of the associated Bradato project if such a super data service exists.
   * @param projectEnvironment the environment (dev, test, etc.) within the
   * specified project the caller may wish to use to resolve its nodes.
   * @param zookeeperConnectionInfo the zookeeper connection string.
   * @return the current ServiceFactory
   */
  public static ServiceFactory getRemote(String projectName, String projectEnvironment, String zookeeperConnectionInfo) {
    // This delegates with null user-defined params.
    return getRemote(projectName, projectEnvironment, zookeeperConnectionInfo, null);
  }

  /**
   * Error codes for the ServiceFactoryObject.
   */
  public static class ServiceFactoryError extends ErrorCode {
    private static final String CATEGORY_SERVICE_FACTORY = "SERVICE_FACTORY";

    /**
     * The constructor is private, so the only codes are the three constants below, numbered 1 to 3
     * in the SERVICE_FACTORY category.
     */
    private ServiceFactoryError(long num) {
      super(CATEGORY_SERVICE_FACTORY, num);
    }

    /**
     * Surfaces when obtaining the ServiceFactory and encountering a ClassNotFoundException or IllegalAccessException.
     */
    public static final ErrorCode INSTANTIATION_EXCEPTION = new ServiceFactoryError(1);

    /**
     * Surfaces when a service cannot be found.
     */
    public static final ErrorCode SERVICE_NOT_FOUND_EXCEPTION = new ServiceFactoryError(2);

    /**
     * Surfaces when obtaining the ServiceFactory and encountering a InvocationTargetException or IllegalAccessException or IllegalArgumentException.
     */
    public static final ErrorCode INVOCATION_EXCEPTION = new ServiceFactoryError(3);
  }
}
