package com.bradato;

import com.bradato.sdk.error.ErrorCode;
import com.bradato.util.BradatoLogger;
import com.bradato.util.StringUtils;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Assert;

/**
 * Abstract JUnit test providing general purpose helper methods.
 */
public class AbstractKernelTest extends Assert {

	/**
	 * The trailing braces make each constant an instance of its own anonymous subclass of
	 * ErrorCode. They tag the two error logs written by deleteDirectory.
	 */
	protected static final ErrorCode TEST_ERROR_1 = new ErrorCode("TEST", 1L) {};
	protected static final ErrorCode TEST_ERROR_2 = new ErrorCode("TEST", 2L) {};

	/**
	 * Static and shared by every subclass. It is created lazily by getLog, and the first caller
	 * fixes the logger's name.
	 */
	protected static BradatoLogger log = null;

	/**
	 * Asserts that accessing the bean's properties does not cause exceptions or
	 * crash the JVM. This is a very simple method that will not cover every
	 * class, but can detect some cases of recursive toString, hashCode,
	 * or Object.equals
	 * 
	 * @param bean
	 *            bean to assert
	 * @return bean to simplify assertBean(new MyBean());
	 */
	public static <T> T assertBean(T bean) {
		// A null bean is returned unchanged. Any exception while listing properties is turned into
		// a test failure rather than propagated.
		try {
			if (bean == null) {
				return bean;
			}
			assertObject(bean);
			// Each property is checked on its own; assertBeanProperty fails the test itself on an
			// unexpected error.
			for (PropertyDescriptor d : PropertyUtils.getPropertyDescriptors(bean)) {
				assertBeanProperty(bean, d.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail("Failed to read bean properties");
		}
		return bean;
	}

	/**
	 * Asserts that accessing the object's methods does not cause exceptions.
	 * This is a very simple method that will not cover every class, but can
	 * detect some cases of recursive toString, hashCode, or equals
	 * 
	 * @param object
	 *            object to assert
	 * @return the object
	 */
	public static <T> T assertObject(T object) {
		if (object == null) {
			return object;
		}

		// The toString and hashCode results are discarded. The calls only have to finish without
		// throwing, which is how a recursive implementation shows up.
		object.toString();

		object.hashCode();

		// Checks that equals is reflexive, is false for null and is false for an unrelated plain
		// Object.
		Assert.assertEquals(object, object);
		assertFalse(object.equals(null));
		assertFalse(object.equals(new Object()));

		// Cloneable alone does not make clone callable. getMethod finds only public methods, so a
		// Cloneable class without a public clone fails here.
		if (object instanceof Cloneable) {
			try {
				Method method = object.getClass().getMethod("clone");
				Object clone = method.invoke(object);
				Assert.assertEquals(object, clone);
			} catch (Exception e) {
				e.printStackTrace();
				Assert.fail(object + " is not really cloneable");
			}
		}

		return object;
	}

	/**
	 * Asserts that setting and then getting a bean property value is equal,
	 * if the property is a true read-write pair. If the property is
	 * read-only, just ensure that the property can be read and printed without
	 * error.
	 * 
	 * @param bean
	 *            object to test
	 * @param property
	 *            property to test
	 */
	public static void assertBeanProperty(Object bean, String property) {
		// A property with this name is never tested, on any bean.
		if ("recentLogMessages".equals(property)) {
			return;
		}
		String id = String.format("Bean property: %s.%s", bean.getClass().getName(), property);

		try {
			// Read-write pair: writing back the value just read must leave the property equal to
			// that value.
			if (PropertyUtils.isReadable(bean, property) && PropertyUtils.isWriteable(bean, property)) {
				Method r = PropertyUtils.getReadMethod(PropertyUtils.getPropertyDescriptor(bean, property));
				Method w = PropertyUtils.getWriteMethod(PropertyUtils.getPropertyDescriptor(bean, property));

				// A deprecated getter or a deprecated setter skips the whole property.
				if (r != null && r.isAnnotationPresent(Deprecated.class)) {
					getLog().trace("assertBean: Skipping deprecated rw property for bean testing %s", id);
				} else if (w != null && w.isAnnotationPresent(Deprecated.class)) {
					getLog().trace("assertBean: Skipping deprecated rw property for bean testing %s", id);
				} else {
					// read, write, compare values
					getLog().trace("assertBean: Testing %s", id);
					Object value = PropertyUtils.getProperty(bean, property);
					PropertyUtils.setProperty(bean, property, value);
					// Uses this class's assertEquals, so int[] and Object[] values compare by
					// content rather than by identity.
					assertEquals(id, value, PropertyUtils.getProperty(bean, property));
				}
			} else if (PropertyUtils.isReadable(bean, property)) {
				Method m = PropertyUtils.getReadMethod(PropertyUtils.getPropertyDescriptor(bean, property));
				if (m != null && m.isAnnotationPresent(Deprecated.class)) {
					getLog().trace("assertBean: Skipping deprecated ro property for bean testing %s", id);
				} else {
					// just ensure printable
					getLog().trace("assertBean: Testing Read Only %s", id);
					// Read-only property: reading must succeed. The value is cut to 30 characters
					// plus "..." only for the trace log.
					Object value = PropertyUtils.getProperty(bean, property);
					String svalue = value == null ? "<NULL>" : value.toString();
					if (svalue.length() > 30) {
						svalue = svalue.substring(0, 30) + "...";
					}
					getLog().trace("assertBean: --> Value: %s", svalue);
				}
			}
		} catch (UnsupportedOperationException e) {
			// ignored
		} catch (NoSuchMethodException e) {
			// ignored
		} catch (IllegalArgumentException illegalEx) {
			// An IllegalArgumentException is tolerated only when its message names a type mismatch
			// or a ClassCastException, i.e. the setter takes a different type than the getter
			// returns. A blank message fails.
			String msg = illegalEx.getMessage();
			if (StringUtils.isNotBlank(msg)) {
				if ((msg.contains("argument type mismatch") || msg.contains("java.lang.ClassCastException"))) {
					// this is OK. the property requires a different
					// input type than the value read back.
				} else {
					illegalEx.printStackTrace();
					Assert.fail("Failed to test " + id);
				}
			} else {
				illegalEx.printStackTrace();
				Assert.fail("Failed to test " + id);
			}
		} catch (Exception e) {
			// Any other exception fails the test, naming the class and property.
			e.printStackTrace();
			Assert.fail("Failed to test " + id);
		}
	}

	/**
	 * Asserts that two beans are equals which.
	 * 
	 * @param expected
	 *            First bean to compare.
	 * @param actual
	 *            Second bean to compare.
	 */
	public static void assertEquals(Object expected, Object actual) {
		// A null message makes JUnit show only the values.
		assertEquals(null, expected, actual);
	}

	/**
	 * Asserts that two beans are equals which.
	 * 
	 * @param name
	 *            Message to show on failure.
	 * @param expected
	 *            First bean to compare.
	 * @param actual
	 *            Second bean to compare.
	 */
	public static void assertEquals(String name, Object expected, Object actual) {
		// The runtime type of expected picks the comparison: int[] and Object[] compare element by
		// element, and everything else goes to Assert.assertEquals.
		if (expected instanceof int[]) {
			Assert.assertTrue(name, Arrays.equals((int[]) expected, (int[]) actual));
		} else if (expected instanceof Object[]) {
			Assert.assertTrue(name, Arrays.equals((Object[]) expected, (Object[]) actual));
		} else {
			Assert.assertEquals(name, expected, actual);
		}
	}

	/**
	 * @return an BradatoLogger for testing.
	 */
	public static BradatoLogger getLog() {
		return getLog(null);
	}

	/**
	 * @param instance
	 *            The object whose class is used to initialize the logger. The logger is lazy instantiated
	 * @return an BradatoLogger for testing.
	 */
	public static BradatoLogger getLog(Object instance) {
		// Created once. Only the first call's instance decides the logger name; later arguments
		// are ignored.
		if (log == null) {
			if (instance == null) {
				log = BradatoLogger.getLogger("AbstractBradatoTest");
			} else {
				log = BradatoLogger.getLogger(instance.getClass());
			}
		}

		return log;
	}

	/**
	 * Deletes a data directory, handling windows file deletion problems.
	 *
	 * @param root
	 * 		the directory to delete.
	 * @param retries
	 * 		the number of attempts to delete the file.
	 */
	public static void deleteDirectory(File root, long retries) {
		// Each failed attempt logs, sleeps 5 s, requests a GC and decrements retries. Example:
		// retries = 2 gives three attempts and about 15 s of sleeping before the method returns.
		while (true) {
			try {
				// commons-io throws FileNotFoundException when the path does not exist; that
				// counts as already deleted.
				FileUtils.forceDelete(root);
				return;
			} catch (final FileNotFoundException e) {
				// already gone. done.
				return;
			} catch (final IOException ioe) {
				getLog().error(TEST_ERROR_1, ioe, "Could not delete data directory %s at end of test", root);
				try {
					// An interrupted sleep is swallowed and the retry goes on.
					Thread.sleep(5000);
				} catch (final InterruptedException e) {
				}
				Runtime.getRuntime().gc(); // force JVM to drop file locks
				retries -= 1;
				if (retries <= -1) {
					if (retries == 0) {
						getLog().error(TEST_ERROR_2, "Could not delete data directory %s at end of test after retries", root);
						throw new AssertionError("Could not delete data directory at end of test.");
					} else {
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Asserts that str contains the expected substring.
	 * @param message failure message
	 * @param str full string to test
	 * @param expected substring to look for
	 */
	public static void assertContains(String message, String str, String expected) {
		// A null str or a null expected fails the assertion instead of throwing
		// NullPointerException.
		if (str == null || expected == null || !str.contains(expected)) {
			fail(message);
		}
	}

	/**
	 * Asserts that str contains the expected substring.
	 * @param str full string to test
	 * @param expected substring to look for
	 */
	public static void assertContains(String str, String expected) {
		assertContains("Expected [" + str + "] to contain [" + expected + "]", str, expected);
	}
	
	/**
	 * Counts the number of times expected occurs in the lines of list.
	 * Assumes expected occurs at least once.
	 * 
	 * @param list to count instances of expected in
	 * @param expected what to count occurrences of
	 */
	public static void assertListContains(List<String> list, String expected) {
		// At least one occurrence, with no upper bound.
		assertListContains(list, expected, 1, -1);
	}
	
	
	/**
	 * Counts the number of times expected occurs in the lines of list.
	 * @param list to count instances of expected in
	 * @param expected what to count occurrences of
	 * @param min minimum number of occurrences
	 * @param max maximum number of occurrences (-1 means unbounded)
	 */
	public static void assertListContains(List<String> list, String expected, int min, int max) {
		int cnt = listContains(list, expected);

		// -1 disables either bound, and min = 0 allows no occurrences at all. Example: min 1, max
		// 2 with three matching lines fails here.
		if (max != -1 && cnt > max) {
			fail("Expected between " + min + " and " + max + " but saw " + cnt + " occurrences starting with '"
					+ expected + "' in input '" + Arrays.toString(list.toArray()) + "'");
		}
		if (min != -1 && cnt < min) {
			fail("Expected between " + min + " and " + max + " but saw " + cnt + " occurrences starting with '"
					+ expected + "' in input '" + Arrays.toString(list.toArray()) + "'");
		}

	}

	/**
	 * Counts the number of lines in list that contain expected.
	 * 
	 * @param list
	 * @param expected
	 */
	public static int listContains(List<String> list, String expected) {
		int cnt = 0;
		// Counts lines, not occurrences: a line containing expected twice adds one.
		for (String ln : list) {
			if (ln.contains(expected)) {
				cnt++;
			}
		}
		return cnt;
	}
	
	/**
	 * Counts the number of times expected starts a line in list. 
	 * Assumes expected occurs at least once.
	 * 
	 * @param list to count instances of expected in
	 * @param expected what to count occurrences of
	 */
	public static void assertListStartsWith(List<String> list, String expected) {
		assertListStartsWith(list, expected, 1, -1);
	}
	
	/**
	 * Counts the number of times expected starts a line in list.
	 * @param list to count instances of expected in
	 * @param expected what to count occurrences of
	 * @param min minimum number of occurrences
	 * @param max maximum number of occurrences (-1 means unbounded)
	 */
	public static void assertListStartsWith(List<String> list, String expected, int min, int max) {
		int cnt = listStartsWith(list, expected);

		if (max != -1 && cnt > max) {
			fail("Expected between " + min + " and " + max + " but saw " + cnt + " occurrences starting with '"
					+ expected + "' in input '" + Arrays.toString(list.toArray()) + "'");
		}
		if (min != -1 && cnt < min) {
			fail("Expected between " + min + " and " + max + " but saw " + cnt + " occurrences starting with '"
					+ expected + "' in input '" + Arrays.toString(list.toArray()) + "'");
		}

	}
	
	/**
	 * Counts the number of times expected starts a line in list.
	 * 
	 * @param list
	 * @param expected
	 */
	public static int listStartsWith(List<String> list, String expected) {
		int cnt = 0;
		for (String ln : list) {
			// Only the start of each line is compared.
			if (ln.startsWith(expected)) {
				cnt++;
			}
		}
		return cnt;
	}
	
	/**
	 * Counts the number of times expected appears verbatim in list,
	 * assuming at least once. No globbing is performed.
	 * @param list to count instances of expected in
	 * @param expected what to count occurrences of
	 */
	public static void assertListEquals(List<String> list, String expected) {
		assertListEquals(list, expected, 1, -1);
	}
	
	/**
	 * Counts the number of times expected appears verbatim in list.
	 * No globbing is performed.
	 * @param list to count instances of expected in
	 * @param expected what to count occurrences of
	 * @param min minimum number of occurrences
	 * @param max maximum number of occurrences (-1 means unbounded)
	 */
	public static void assertListEquals(List<String> list, String expected, int min, int max) {
		int cnt = listEquals(list, expected);

		if (max != -1 && cnt > max) {
			fail("Expected between " + min + " and " + max + " but saw " + cnt + " occurrences starting with '"
					+ expected + "' in input '" + Arrays.toString(list.toArray()) + "'");
		}
		if (min != -1 && cnt < min) {
			fail("Expected between " + min + " and " + max + " but saw " + cnt + " occurrences starting with '"
					+ expected + "' in input '" + Arrays.toString(list.toArray()) + "'");
		}

	}
	
	/**
	 * Counts the number of times expected occurs verbatim in list.
	 * 
	 * @param list
	 * @param expected
	 */
	public static int listEquals(List<String> list, String expected) {
		int cnt = 0;
		for (String ln : list) {
			// Exact, case-sensitive equality with the whole line.
			if (ln.equals(expected)) {
				cnt++;
			}
		}
		return cnt;
	}
	
	/**
	 * Counts the number of times expected matches in list, assuming at least once.
	 * Regex globbing is performed, not shell globbing
	 * @param list to count instances of expected in
	 * @param expected what to count occurrences of
	 */
	public static void assertListRegex(List<String> list, String expected) {
		assertListRegex(list, expected, 1, -1);
	}
	
	/**
	 * Counts the number of times expected matches as a regex in list.
	 * @param list to count instances of expected in
	 * @param expected regex to count matches of
	 * @param min minimum number of occurrences
	 * @param max maximum number of occurrences (-1 means unbounded)
	 */
	public static void assertListRegex(List<String> list, String expected, int min, int max) {
		int cnt = listRegex(list, expected);

		if (max != -1 && cnt > max) {
			fail("Expected between " + min + " and " + max + " but saw " + cnt + " occurrences starting with '"
					+ expected + "' in input '" + Arrays.toString(list.toArray()) + "'");
		}
		if (min != -1 && cnt < min) {
			fail("Expected between " + min + " and " + max + " but saw " + cnt + " occurrences starting with '"
					+ expected + "' in input '" + Arrays.toString(list.toArray()) + "'");
		}
	}
	
	/**
	 * Counts the number of times expected matches as a regex in list.
	 * 
	 * @param list
	 * @param expected
	 */
	public static int listRegex(List<String> list, String expected) {
		int cnt = 0;
		// Compiled once per call; an invalid pattern throws PatternSyntaxException. find() matches
		// anywhere in the line unless the pattern is anchored, so "b" matches "abc".
		Pattern exRe = Pattern.compile(expected);
		for (String ln : list) {
			Matcher lnMatcher = exRe.matcher(ln);
			if (lnMatcher.find()) {
				cnt++;
			}
		}
		return cnt;
	}
	
	/**
	 * Prints an empty line to standard output and standard error after the test class.
	 */
	@AfterClass public static void surefirePluginHelp() {
		// Runs once after all tests of the class and prints a blank line on each output stream.
		System.out.println();
		System.err.println();
	}
}
