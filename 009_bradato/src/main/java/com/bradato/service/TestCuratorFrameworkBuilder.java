package com.bradato.service;

import com.bradato.junit.rules.CleanupHooksRule;
import com.bradato.platform.util.ReflectionUtils;
import com.bradato.sdk.BradatoException;
import com.bradato.util.BradatoLogger;

import java.util.HashSet;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.curator.framework.CuratorFramework;

/**
 * Testing specific implementation of the {@link CuratorFrameworkBuilder} interface.
 * 
 */
public class TestCuratorFrameworkBuilder implements CuratorFrameworkBuilder {

    /**
     * Prefix for mock client based services.
     */
    public static final String mockPrefix = "clientbased.mock.";
    
    /**
     * Store the mock APIs so they don't get re-instantiated all the time.
     * 
     * Map is from class -> API Implementation
     */
    @SuppressWarnings({"javadoc"})
    private static ConcurrentHashMap<Class<?>, Object> mockApis =  new ConcurrentHashMap<Class<?>, Object>();

    /**
     * Static so the cleanup hook is registered only once across all builder instances; volatile so
     * other threads see the change.
     */
    private static volatile boolean registeredHooks = false;
    private ZookeeperCuratorFrameworkBuilder zbuilder = new ZookeeperCuratorFrameworkBuilder();

    /**
     * {@inheritDoc}
     */
    public synchronized CuratorFramework curator(String connectionString) {
        try {
            // A configured connection takes precedence; the embedded test server is started only
            // when none is set.
            String zoohost = CuratorHelper.getConnectionInfo(false);
            if(zoohost == null) {
                zoohost = TestingConfigServer.instance().getConnectString();
            }
            BradatoLogger.getLogger(TestCuratorFrameworkBuilder.class).info(
                    "TEST TEST TEST - Test Service Discovery is enabled: %s", zoohost);
            CuratorFramework res = zbuilder.curator(zoohost); 

            // The check and the set happen inside this synchronized method, so two calls on one
            // instance cannot both register.
            if (!registeredHooks) {
                CleanupHooksRule.registerAfterHook(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Takes the same lock as curator() so a reset cannot interleave with
                        // creating a client on this instance.
                        synchronized (TestCuratorFrameworkBuilder.this) {
                            System.clearProperty("AIE_ZOOKEEPER");
                            mockApis.clear();
                            mockBlacklist.clear();
                            CuratorHelper.reset(true, null, null, null, null);
                            
                            BradatoLogger.getLogger(TestCuratorFrameworkBuilder.class).info(
                                    "TEST TEST TEST - Test Service Discovery RESET");
                        }
                        return null;
                    }
                });
                registeredHooks = true;
            }
            return res;
        } catch (Exception ex) {
            throw new RuntimeException("Could not start testing Zookeeper server", ex);
        }
    }

    /**
     * Per thread, so each "Using ... for API" message is logged once per thread instead of on
     * every lookup.
     */
    private ThreadLocal<HashSet<String>> mockWarnings = new ThreadLocal<HashSet<String>>() {
        @Override
        protected HashSet<String> initialValue() {
            return new HashSet<String>();
        }    	
    };
    
    
    /**
     * Returns null when the exact class was registered as a full service, so that registration
     * wins over a client-based one.
     */
    private <T> Class<?> lookupClientBased(Class<T> clazz) {
    	Class<?> res = zbuilder.lookupClientBasedService(clazz);
    	
    	if(res != null) {
    		return res;
    	}
    	if (ServiceFactory.lastRegistration.containsKey(clazz.getName())) {
            /*
             * Found a full class registration.
             */
            return null;
        }

        // If we don't find an exact match check for an implements match and use that
        // for the equivalent client side impl
        for (Class<?> superClazz : clazz.getInterfaces()) {
        	Class<?> superObj = lookupClientBased(superClazz);

        	if((superObj != null) && clazz.isAssignableFrom(superObj)) {
        		res = superObj;
        		break;
        	}
        }

    	if(res != null) {
    		String name = res.toString();
    		if(mockWarnings.get().add(name)) {
    			BradatoLogger.getLogger(TestCuratorFrameworkBuilder.class).info(
    					"Using %s for API %s", name, clazz);
    		}
    	}
    	return res;
    }
    
    /**
     * Blacklisted mocks are skipped only on the exact match; an interface match is tried next and
     * loaded against clazz.
     */
    private String lookupMockImplementation(Class<?> clazz) {
        String res = zbuilder.lookupClass(mockPrefix, clazz);
        if((res != null) && !mockBlacklist.containsKey(res)) {
            return res;
        }

        // If we don't find an exact match check for an implements match and use that
        // for the equivalent client side impl
        for (Class<?> superClazz : clazz.getInterfaces()) {
            String superImplName = lookupMockImplementation(superClazz);
            if (superImplName != null) {
                try {
                    ReflectionUtils.forName(superImplName, clazz);
                    return superImplName;
                } catch (BradatoException ex) {
                    return null;
                }
            }
        }
        return null;
    }
    
	/**
	 * Client-based services take precedence over mocks; the mock class is used only when none is
	 * found.
	 */
	public <T> Class<?> lookupClientBasedService(Class<T> clazz) {
    	Class<?> res = lookupClientBased(clazz);
    	if(res != null) {
    		return res;
    	}
    	
    	String className = lookupMockImplementation(clazz);
        if (className == null) {
            return null;
        }

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // We found a mock, but no implementation
            return null;
        }
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void setProperties(Properties props) {
        zbuilder.setProperties(props);
    }
    
    public boolean allowProjectlessServices() {
        return true;
    }
    
    /**
     * Registered mock implementations that have been "removed".
     */
    private static ConcurrentHashMap<String, Object> mockBlacklist = new ConcurrentHashMap<>();
    
    /**
     * Remove a registered mock implementation {@code mockClass}.  Mock implementations
     * specified in using the standard service discovery still get used.
     * 
     * @param mockClass the mock class name.
     */
    public static void removeMock(Class<?> mockClass) {
        // Only the name is recorded; the value is never read. The list is cleared by the cleanup
        // hook after each test.
        mockBlacklist.put(mockClass.getName(), new Object());
    }
}
