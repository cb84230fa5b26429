package com.bradato.test;

import com.bradato.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import junit.framework.Assert;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.log4j.xml.DOMConfigurator;

public class KernelTestUtils {

    private static final String CYGDRIVE = "/cygdrive/";
    private static final String BRADATO_TRUNK = "BRADATO_TRUNK";
    private static final String AIE_TRUNK = "AIE_TRUNK";

    private static final String[] trunkFiles = { "app", "modules", "sdk", "common" };

    private static final FilenameFilter trunkFilesFilter = new NameFileFilter(KernelTestUtils.trunkFiles);

    /**
     * Check if the directory is the trunk directory.
     *
     * @param path
     * @return true if it is the trunk directory
     */
    private static boolean isTrunkDir(File path) {
        // The filter keeps only entries named app, modules, sdk or common, so all four must be
        // present for a match.
        File[] files = path.listFiles(KernelTestUtils.trunkFilesFilter);
        // listFiles returns null when the path is not a readable directory, which counts as not
        // trunk.
        if (files != null && files.length == KernelTestUtils.trunkFiles.length) {
            return true;
        }
        return false;
    }

    /**
     * Find the trunk directory.
     *
     * @return absolute directory for trunk
     */
    @SuppressWarnings("null")
    public static File getEnvironmentTrunk() {
        // AIE_TRUNK takes precedence; BRADATO_TRUNK is read only when it is unset.
        String trunkProp = System.getenv(KernelTestUtils.AIE_TRUNK);
        if(trunkProp==null) {
            trunkProp = System.getenv(KernelTestUtils.BRADATO_TRUNK);
        }
        if (trunkProp != null) {
            // A Cygwin path is turned into a drive path, for example "/cygdrive/c/work" becomes
            // "c:/work".
            if(trunkProp.startsWith(KernelTestUtils.CYGDRIVE)) {
                trunkProp = trunkProp.substring(KernelTestUtils.CYGDRIVE.length()).replaceFirst("/", ":/");
            }
            return new File(trunkProp).getAbsoluteFile();
        }
        // With neither variable set, the current working directory is the starting point.
        return new File(System.getProperty("user.dir"));
    }

    public static File getTrunkDirectory() {
        return getTrunkDirectory(getEnvironmentTrunk());
    }

    public static File getTrunkDirectory(File baseDir) {
        // Walk up's directory from the workspace dir to find the "trunk" folder
        File td = baseDir;
        // Walks up parent by parent until a directory holding all four trunk folders is found or
        // the file system root is passed.
        while(td != null && !isTrunkDir(td)) {
            td = td.getParentFile();
        }
        if (td != null && td.exists()) {
            return td.getAbsoluteFile();
        }

        // When AIE_TRUNK is set but leads to no trunk, the search fails outright instead of
        // silently falling back.
        if (System.getenv(KernelTestUtils.AIE_TRUNK) != null) {
            // $AIE_TRUNK Specified but not working
            throw new RuntimeException("Could not locate trunk directory from base dir: " + baseDir);
        }

        // fallback to environment method
        return getEnvironmentTrunk();
    }

    /**
     * Find the method name for an invocation.
     * @return name of method that called this
     */
    public static String getMethodName() {
        try {
            // Throwing and catching gives a stack trace whose frames show who called this method.
            throw new Exception("start");
        } catch (Exception e) {
            // Frame 0 is this method, so the search starts at the caller and skips frames from
            // helper classes whose names contain "TestUtils" or "Abstract".
            int stackIdx = 1;
            String clazz = e.getStackTrace()[stackIdx].getClassName();
            while (clazz.indexOf("TestUtils") > -1 || clazz.indexOf("Abstract") > -1) {
                clazz = e.getStackTrace()[++stackIdx].getClassName();
            }
            String method = e.getStackTrace()[stackIdx].getMethodName();
            System.err.println(clazz + "-" + method);
            return clazz + "-" + method;
        }
    }

    /**
     * Get an output directory for this method under target/surefire (so it is in the maven test sandbox)
     * @return test output directory
     * @throws IOException
     */
    public final static File getTestOutputDirectory() throws IOException {
        // The nanoTime suffix keeps directories for repeated calls from the same method apart.
        File f = new File( "target/surefire/", cleanMethodName( getMethodName()) + "--" + System.nanoTime());
        FileUtils.createDirectory(f);
        return f;
    }

    /**
     * Get an output directory for this method under target/surefire (so it is in the maven test sandbox)
     * @param deleteIfExists true to delete the directory if it exists
     * @return test output directory
     * @throws IOException
     */
    @Deprecated
    public final static File getTestOutputDirectory(boolean deleteIfExists) throws IOException {
        File f = new File( "target/surefire/", cleanMethodName( getMethodName()) + "--" + System.nanoTime());
        if(deleteIfExists && f.exists()) {
            FileUtils.forceDelete(f);
        }
        FileUtils.createDirectory(f);
        return f;
    }

    private final static String cleanMethodName(String methodName) {
        if(methodName==null) {
            return null;
        }
        // Angle brackets are removed so names such as "<init>" can be used in a directory name.
        if(methodName.startsWith("<") || methodName.endsWith(">")) {
            return methodName.replace("<", "").replace(">", "");
        }
        return methodName;
    }

	 /**
     * Initialize the logging for an application.
     *
     * @param datadir The base directory; logs are written to its target/logs subdirectory.
     * @param propName The name of the property for the log directory.  If null, then the property is not set at all.
     * @param configFilename The filename for the main log4j configuration file for the application.
     * @return the log directory
     */
    public static File initializeLogging(final String datadir,
    		final String propName, final String configFilename) {
        File logdir = new File(datadir+"/target/logs");
        if (propName != null) {
            // The log file property is set only together with the directory property.
            System.setProperty(propName, logdir.getAbsolutePath());
            System.setProperty("aie.logfile", FilenameUtils.normalize(logdir + "/aie-platform.log"));
        }
        URL log4jUrl = null;
        try {
        	// The configuration is looked up on the classpath first, then under datadir/conf, and
        	// last under the trunk's app/conf.
        	log4jUrl = ClassLoader.getSystemResource(configFilename);
        	if (log4jUrl == null) {
        		File f = new File(datadir+"/conf/"+configFilename);
        		if (f.exists()) {
        			log4jUrl = f.toURI().toURL();
        		}
        	}
        	if(log4jUrl==null) {
        	    System.err.println("WARN: configuring log4j from \"trunk\"/app/conf/"+configFilename);
				log4jUrl = new File(KernelTestUtils.getTrunkDirectory(), "app/conf/" + configFilename).toURI().toURL();
			}
        } catch (MalformedURLException ex) {
            System.err.println("ERROR: could not configure log4j");
            throw new RuntimeException(ex);
        }
        System.err.println("INFO: configuring log4j from "+log4jUrl.toString());
        DOMConfigurator.configure(log4jUrl);
        return logdir;
    }

    public static void assertArrayEquals(long[] expected, long[] actual) {
        // Lengths are compared first so the element loop cannot index past the end of actual.
        Assert.assertEquals(expected.length, actual.length);
        for(int i=0; i<expected.length; i++) {
            Assert.assertEquals("element "+i, expected[i], actual[i]);
        }
    }
    public static void assertArrayEquals(double[] expected, double[] actual, double delta) {
        Assert.assertEquals(expected.length, actual.length);
        for(int i=0; i<expected.length; i++) {
            Assert.assertEquals("element "+i, expected[i], actual[i], delta);
        }
    }
    public static void assertArrayEquals(double[] expected, double[] actual) {
        // A delta of 0.0 asks for exact equality.
        assertArrayEquals(expected, actual, 0.0);
    }
}
