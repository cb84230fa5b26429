package com.bradato.service;

import static com.bradato.util.ObjectUtils.newMap;
import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertNotSame;
import static junit.framework.Assert.assertNull;
import static junit.framework.Assert.assertTrue;
import static junit.framework.Assert.fail;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.PlatformError;
import com.bradato.util.ApiTestUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.nodes.PersistentEphemeralNode;
import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.ServiceInstanceBuilder;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Perform JUnit testing of {@link ServiceFactory}.
 * 
 */
public class ServiceFactoryTest {

    /**
     * Initialize logging.
     */
    @Before
    public void before() {
        ApiTestUtils.initializeLogging();
    }

    /**
     * Reset {@link ServiceFactory}.
     */
    @After
    public void after() {
        // Passing true clears the stored factory parameters as well as registrations (see
        // resetWithoutClear), so no test sees state left by another.
        ServiceFactory.reset(true);
    }

    /**
     * Register a service and then retrieve it.
     * 
     * @throws BradatoException if the service cannot be registered, found, or if any other error occurs.
     */
    @Test
    public void basicRegistration() throws BradatoException {
        // The name, priority 99 and factory class are registered under MyApi's class name;
        // getService builds the client through MyCustomFactory, whose API always answers "name".
        ServiceInstance<AieServiceInfo> service = ServiceFactory.registerService(MyApi.class,
                "test api", 99, MyCustomFactory.class);
        try {
            // Waits up to 10000 ms for a matching registration before giving up.
            MyApi api = ServiceFactory.getService(MyApi.class, 10000);
            assertEquals("name", api.name());
        } finally {
            ServiceFactory.unregisterService(service);
        }
    }

    /**
     * Register a service and then retrieve it but with the query being based on the OLD style lookup.
     * 
     * @throws BradatoException if the service cannot be registered, found, or if any other error occurs.
     */
    @Test
    @SuppressWarnings("deprecation")
    public void attributeMatchingBackwardsCompat() throws BradatoException {
        ServiceInstance<AieServiceInfo> service = ServiceFactory.registerService(MyApi.class,
                "test api", 99, MyCustomFactory.class);
        try {
            // Deprecated lookup that passes the node name as a plain string; it must still find a
            // service registered under the default "local" node.
            MyApi api = ServiceFactory.getService(MyApi.class, "local", 10000);
            assertEquals("name", api.name());
        } finally {
            ServiceFactory.unregisterService(service);
        }
    }

    /**
     * Register a service and then retrieve it but with the query being based on the NEW style lookup.
     * 
     * @throws BradatoException if the service cannot be registered, found, or if any other error occurs.
     */
    @Test
    public void attributeMatchingJustNode() throws BradatoException {
        ServiceInstance<AieServiceInfo> service = ServiceFactory.registerService(MyApi.class,
                "test api", 99, MyCustomFactory.class);
        try {
            // A single attribute is enough to match; here it is the default node attribute added
            // at registration.
            MyApi api = ServiceFactory.getService(MyApi.class,
                    newMap("nodeName", "local"), 10000);
            assertEquals("name", api.name());
        } finally {
            ServiceFactory.unregisterService(service);
        }
    }

    /**
     * Register a service with custom attributes.
     * 
     * @return the service instance.
     * @throws BradatoException if the service cannot be registered.
     */
    private ServiceInstance<AieServiceInfo> registerWithCustomAttributes() throws BradatoException {
        // Builds the info and instance separately so custom attributes can be set before the
        // instance is built and registered.
        AieServiceInfo serviceInfo = ServiceFactory.prepareServiceInfo(
                "test api", MyCustomFactory.class);
        
        // These attributes are matched by the attributeMatchingCustomAttr tests; keep the keys and
        // values in step with them.
        serviceInfo.setAttributes(newMap("foo", "bar", "boo", "baz"));

        ServiceInstanceBuilder<AieServiceInfo> serviceBuilder = ServiceFactory.prepareServiceInstanceBuilder(
                MyApi.class.getName(), serviceInfo, 99);
        return ServiceFactory.registerService(serviceBuilder.build());
    }

    /**
     * Register a service and then retrieve it with attribute values (both incomplete and complete matching).
     * 
     * @throws BradatoException if the service cannot be registered, found, or if any other error occurs.
     */
    @Test
    public void attributeMatchingCustomAttr() throws BradatoException {
        ServiceInstance<AieServiceInfo> service = registerWithCustomAttributes();
        try {
            // Make sure a single match works
            MyApi api = ServiceFactory.getService(MyApi.class,
                    newMap("foo", "bar"), 10000);
            assertEquals("name", api.name());
            
            // Make sure the default attributes still work
            api = ServiceFactory.getService(MyApi.class,
                    newMap("nodeName", "local"), 10000);
            assertEquals("name", api.name());

            // Make sure a fully qualified match still works
            api = ServiceFactory.getService(MyApi.class,
                    newMap("foo", "bar", "boo", "baz"), 10000);
            assertEquals("name", api.name());            
        } finally {
            ServiceFactory.unregisterService(service);
        }
    }

    /**
     * Register a service and then try to retrieve it with non-matching attribute values.
     * 
     * @throws BradatoException if the service cannot be registered, or if any other error occurs.
     */
    @Test
    public void attributeMatchingCustomAttrNoMatch() throws BradatoException {
        ServiceInstance<AieServiceInfo> service = registerWithCustomAttributes();
        try {
            // "foo" is registered as "bar", so no instance matches and getService returns null
            // after the 5000 ms wait instead of throwing.
            MyApi api = ServiceFactory.getService(MyApi.class,
                    newMap("foo", "bean"), 5000);
            assertNull(api);
        } finally {
            ServiceFactory.unregisterService(service);
        }
    }

    /**
     * Register a service and then check that timeouts of 0 are valid.
     * 
     * @throws BradatoException if the service cannot be registered, found, or if any other error occurs.
     */
    @Test
    public void checkTimeout0() throws BradatoException {
        ServiceInstance<AieServiceInfo> service = ServiceFactory.registerService(MyApi.class,
                "test api", 99, MyCustomFactory.class);
        try {
            // A timeout of 0 must still find a service that is already registered; it must not be
            // treated as an immediate failure.
            MyApi api = ServiceFactory.getService(MyApi.class, 0);
            assertEquals("name", api.name());
        } finally {
            ServiceFactory.unregisterService(service);
        }

    }

    /**
     * Register a service and then retrieve it.
     * 
     * @throws BradatoException 
     */
    @Test
    public void basicRegistrationWithTimeout() throws BradatoException {

        // Nothing is registered yet, so this waits the full 1000 ms and returns null.
        MyApi api = ServiceFactory.getService(MyApi.class, 1000);
        assertNull(api);

        final AtomicReference<ServiceInstance<AieServiceInfo>> service = new AtomicReference<ServiceInstance<AieServiceInfo>>();
        // Registers after a 1000 ms delay so the following getService must wait for a registration
        // that arrives during its timeout.
        new Thread() {

            @Override
            public void run() {
                try {
                    sleep(1000);
                    service.set(ServiceFactory.registerService(MyApi.class,
                            "test api", 99, MyCustomFactory.class));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } .start();

        try {
            api = ServiceFactory.getService(MyApi.class, 10000);
            assertEquals("name", api.name());
        } finally {
            // If registration in the thread failed, service.get() is null here.
            ServiceFactory.unregisterService(service.get());
        }
    }

    /**
     * Simulate a session timeout by reconnection a {@link ZooKeeper} client with the same
     * id.
     * 
     * @param zooinfo the connection string for the zookeepr instance.
     * @throws Exception
     */
    private void timeoutSession(String zooinfo) throws Exception {
        // Reuses the session id and password of the shared client's ZooKeeper connection.
        ZooKeeper zk = CuratorHelper.curator.getZookeeperClient().getZooKeeper();
        // A second client opened with the same session id and password takes over that session;
        // closing it ends the session, so the original client sees it expire.
        ZooKeeper dupZk = new ZooKeeper(TestingConfigServer.instance().getConnectString(),
                zk.getSessionTimeout(), null, zk.getSessionId(), zk.getSessionPasswd());
        // Closing before the duplicate has connected would not affect the shared session.
        while (dupZk.getState() != ZooKeeper.States.CONNECTED) {
            Thread.sleep(100);
        }
        dupZk.close();

    }

    /**
     * Register a service under a {@link ZooKeeper} session and then timeout the session
     * and attempt to retrieve the service.
     * 
     * @throws Exception 
     */
    @Test
    public void timeoutServiceSession() throws Exception {

        // Shortens the session timeout to 1000 ms so the expiry forced below takes effect quickly;
        // it is cleared in finally so later tests get the default.
        System.setProperty("curator.default.session.timeout", "1000");
        try {
            String zooinfo = TestingConfigServer.instance().getConnectString();
            ServiceInstance<AieServiceInfo> service = ServiceFactory.registerService(MyApi.class, "test api", 99, MyCustomFactory.class);
            MyApi api = ServiceFactory.getService(MyApi.class, 10000);
            assertEquals("name", api.name());

            timeoutSession(zooinfo);
            // The registration must be restored after the session expires, or this lookup returns
            // null and the call on api fails.
            api = ServiceFactory.getService(MyApi.class, 10000);
            assertEquals("name", api.name());

            ServiceFactory.unregisterService(service);
        } finally {
            System.clearProperty("curator.default.session.timeout");
        }
    }

    /**
     * Confirm that zNodes are recreated on the same path after a session timeout.
     * 
     * @throws Exception
     */
    @Test
    public void checkPersistentEphemeral() throws Exception {
        String zooinfo = TestingConfigServer.instance().getConnectString();
        CuratorFramework curator = Platform.instance.getAieRootCurator();
        // An ephemeral node disappears when its session ends; PersistentEphemeralNode is expected
        // to create it again.
        try (PersistentEphemeralNode enode = new PersistentEphemeralNode(curator, PersistentEphemeralNode.Mode.EPHEMERAL, "/foo", "foo".getBytes())) {
            enode.start();
            assertTrue(enode.waitForInitialCreate(10, TimeUnit.SECONDS));
            Stat prestat = curator.checkExists().forPath(enode.getActualPath());

            timeoutSession(zooinfo);
            Stat poststat = null;
            // Polls until the node is recreated; this loop has no limit of its own.
            while ((poststat = curator.checkExists().forPath(enode.getActualPath())) == null) {
                Thread.sleep(100);
            }

            // A different creation transaction id shows the node was created again rather than
            // kept.
            assertTrue(prestat.getCzxid() != poststat.getCzxid());

        }
    }

    @Test
    public void checkNonStaticInnerClass() {
        try {
            // An inner class that is not static needs an enclosing instance, so the factory cannot
            // be created from its class alone; registration must fail with
            // SERVICE_REGISTRATION_FAILURE.
            ServiceFactory.registerService(MyApi.class, "", 0, MyNonStaticCustomFactory.class);
            fail("Should not be able to register a static inner class");
        } catch (BradatoException ex) {
            assertEquals(PlatformError.SERVICE_REGISTRATION_FAILURE, ex.getErrorCode());
        }
    }

    @Test
    public void resetWithoutClear() {
        String params = "params";
        ServiceFactory.setFactoryParams(params);
        assertEquals(params, ServiceFactory.getFactoryParams(String.class));
        // false keeps the factory parameters; only true clears them.
        ServiceFactory.reset(false);
        assertEquals(params, ServiceFactory.getFactoryParams(String.class));
        ServiceFactory.reset(true);
        assertNull(ServiceFactory.getFactoryParams(String.class));
    }

    /**
     * Must be a public static nested class so ServiceFactory can create it by reflection; the
     * setters take their values but keep nothing.
     */
    public static class MyCustomFactory implements RemoteClientApiFactory<MyApi> {

        public void setLocal(boolean local) {
        }

        public void setAddress(String address) {
        }

        public void setPort(Integer port) {
        }

        public void setSslPort(Integer port) {
        }

        @Override
        public MyApi getApi(Class<MyApi> clazz) {
            return new MyApi() {

                @Override
                public String name() {
                    return "name";
                }

            };
        }

        public void setDescription(String description) {
        }

        public void setFactoryParameters(Map<String, String> params) {
        }

    }

    /**
     * Deliberately not static; used only to check that registration is refused.
     */
    public class MyNonStaticCustomFactory implements RemoteClientApiFactory<MyApi> {

        public void setLocal(boolean local) {
        }

        public void setAddress(String address) {
        }

        public void setPort(Integer port) {
        }

        public void setSslPort(Integer port) {
        }

        @Override
        public MyApi getApi(Class<MyApi> clazz) {
            return null;
        }

        public void setDescription(String description) {
        }

        public void setFactoryParameters(Map<String, String> params) {
        }

    }

    private interface MyApi {
        String name();
    }

}
