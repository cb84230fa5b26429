package com.bradato.sdk.test;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.util.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * JUnit TestRule for use when performing integration tests on SDK classes that require an Aie server instance
 */
public class SdkIntegrationRule extends SdkRule {

    private static final String INTEGRATION_TEST_CLASS_NAME = "com.bradato.test.rule.IntegrationTestRule";

    private static TestRule integrationTestRule;

    static {
        Class<?> integrationTestRuleClass = null;
        try {
            integrationTestRuleClass = Class.forName(INTEGRATION_TEST_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            // The install directory is used only when the rule class is not already on the
            // classpath, and BRADATO_HOME takes precedence over bradato.home.
            String home  = System.getenv("BRADATO_HOME");
            if (StringUtils.isBlank(home)) {
                home = System.getProperty("bradato.home");
            }

            // Exceptions thrown here surface as ExceptionInInitializerError, and every later use
            // of this class fails.
            if (StringUtils.isBlank(home)) {
                throw new BradatoRuntimeException(new BradatoException(SdkTestError.INSTALL_DIR_NOT_SPECIFIED, "No install directory specified"));
            }

            // Every jar in the install's lib directory; none when it has no lib directory.
            File[] installLibJars = Paths.get(home, "lib").toFile().listFiles((dir, name) -> name.endsWith(".jar"));

            BradatoInstallClassLoader loader = new BradatoInstallClassLoader(ClassLoader.getSystemClassLoader());

            for (File jar : installLibJars != null ? installLibJars : new File[0]) {
                try {
                    loader.addURL(jar.toURI().toURL());
                } catch (MalformedURLException e1) {
                    throw new BradatoRuntimeException(new BradatoException(SdkTestError.INSTALL_DIR_NOT_SPECIFIED, "No valid install directory specified"));
                }
            }

            try {
                integrationTestRuleClass = loader.loadClass(INTEGRATION_TEST_CLASS_NAME);
            } catch (ClassNotFoundException e1) {
                throw new BradatoRuntimeException(new BradatoException(SdkTestError.INSTALL_DIR_NOT_SPECIFIED, "No valid install directory specified"));
            }
        }

        try {
            integrationTestRule = (TestRule) integrationTestRuleClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new BradatoRuntimeException(new BradatoException(SdkTestError.INSTALL_DIR_NOT_SPECIFIED, "No valid install directory specified"));
        }

    }

    @Override
    public Statement apply(Statement base, Description description) {
        // The SdkRule statement runs inside the integration rule, so the integration rule's
        // behaviour surrounds SdkRule's.
        return integrationTestRule.apply(super.apply(base, description), description);
    }

    public static class BradatoInstallClassLoader extends URLClassLoader {
        public BradatoInstallClassLoader(ClassLoader parent) {
            super(new URL[0], parent);
        }

        /**
         * Widened from protected to public so the static initializer can add the install's jars.
         */
        @Override
        public void addURL(final URL url) {
            super.addURL(url);
        }
    }

}
