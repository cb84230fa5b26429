package com.bradato;

import com.bradato.sdk.BradatoException;
import com.bradato.util.XMLSerializer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Assert;
import org.junit.ComparisonFailure;

public class AssertUtils {
	
	/**
	 * One serializer instance is shared by every serialization assertion.
	 */
	private static final XMLSerializer serializer = XMLSerializer.getInstance();

	/**
	 * Asserts that first value is less than second.
	 * 
	 * @param msg
	 *            Additional comments (ignored if null).
	 * @param expected
	 *            Lesser value.
	 * @param actual
	 *            Greater value.
	 * @throws ComparisonFailure
	 *             If those aren't the case.
	 */
	public static void assertLessThan(String msg, long expected, long actual) {
		// Strict: equal values fail. In the double version a NaN on either side also fails,
		// because every comparison with NaN is false.
		if (!(expected < actual)) {
			throw new ComparisonFailure(msg, String.format("%d < %d", expected, actual), String.format("%d NOT < %d", expected, actual));
		}
	}

	/**
	 * Asserts that first value is less than second.
	 * 
	 * @param expected
	 *            Smaller value.
	 * @param actual
	 *            Bigger value
	 * @throws ComparisonFailure
	 *             If those aren't the case.
	 */
	public static void assertLessThan(long expected, long actual) {
		assertLessThan(null, expected, actual);
	}

	/**
	 * Asserts that first value is less than second.
	 * 
	 * @param msg
	 *            Message to show (ignored if null).
	 * @param expected
	 *            Smaller value.
	 * @param actual
	 *            Bigger value
	 * @throws ComparisonFailure
	 *             If those aren't the case.
	 */
	public static void assertLessThan(String msg, double expected, double actual) {
		if (!(expected < actual)) {
			throw new ComparisonFailure(msg, String.format("%f < %f", expected, actual), String.format("%f NOT < %f", expected, actual));
		}
	}

	/**
	 * Asserts that first value is less than second.
	 * 
	 * @param expected
	 *            Smaller value.
	 * @param actual
	 *            Bigger value
	 * @throws ComparisonFailure
	 *             If those aren't the case.
	 */
	public static void assertLessThan(double expected, double actual) {
		assertLessThan(null, expected, actual);
	}

	/**
	 * Asserts that two beans are not equals which.
	 * 
	 * @param o1
	 *            First bean to compare.
	 * @param o2
	 *            Second bean to compare.
	 */
	public static void assertNotEquals(Object o1, Object o2) {
		// Exactly one null means the values differ, so the assertion passes.
		if (o1 == null && o2 != null) {
			return;
		}
		if (o1 != null && o2 == null) {
			return;
		}
		if (o1.equals(o2)) {
			throw new ComparisonFailure(null, String.format("%s NOT EQUAL TO %s", o1, o2), String.format("%s EQUALS %s", o1, o2));
		}
	}
	
	/**
	 * Asserts that two collections contain the same set of elements.
	 * Does not consider duplicate elements
	 * 
	 * @param expected collection with the expected set of items
	 * @param actual collection with the actual set of items
	 */
	public static <T> void assertCollectionEquals(Collection<T> expected, Collection<T> actual) {
		// Compares as sets, so duplicates collapse. Only the final size check sees them: [1, 1, 2]
		// against [1, 2] passes both set checks and then fails on size 3 != 2.
		Set<T> ea = new HashSet<T>(expected);
		ea.removeAll(actual);
		if (ea.size() > 0) {
			Assert.fail(String.format("Elements %s are missing from the expected set", ea.toString()));
		}
		
		ea = new HashSet<T>(actual);
		ea.removeAll(expected);
		if (ea.size() > 0) {
			Assert.fail(String.format("Elements %s were not expected", ea.toString()));
		}
		
		if (expected.size() != actual.size()) {
			throw new ComparisonFailure("Collections are of different sizes: " + expected.size() + " != " + actual.size(),
					expected.toString(), actual.toString());
		}
	}
	
	/**
	 * Asserts that two maps contain the same set of elements (key/value pairs).
	 * 
	 * @param expected map with the expected set of items
	 * @param actual map with the actual set of items
	 */
	public static <K,V> void assertMapEquals(Map<K,V> expected, Map<K,V> actual) {
		
		// With equal sizes, finding every expected key in actual is enough to prove both key sets
		// are the same, so one loop covers both directions.
		if (expected.size() != actual.size()) {
			throw new ComparisonFailure("Maps are of different sizes", expected.toString(), actual.toString());
		}
		
		// loop through one map
		for (Map.Entry<K,V> expEntry : expected.entrySet()) {
			
			// ensure the other map has the key
			V actualVal = actual.get(expEntry.getKey());
			// A key whose actual value is null counts as missing.
			if (actualVal == null) {
				throw new ComparisonFailure("At least one expected key [" + expEntry.getKey().toString() + "] not found in map",
						expected.toString(), actual.toString());
			}
			
			// ensure values are equal
			Assert.assertEquals("At least one value different in maps.  One difference found in value for " +
					expEntry.getKey().toString(), expEntry.getValue(), actualVal);
		}
		
	}
	
	/**
	 * Tests that the supplied object can be serialized and deserialized via
	 * XStream, and that the deserialized object equals() the original object.
	 * 
	 * @param bean object to test
	 * @return deserialized object after assert
	 * @throws BradatoException
	 */
	public static <T> T assertSerializable(T bean) throws BradatoException {
		return assertSerializable(bean, true);
	}
	
	/**
	 * Tests that the supplied object can be serialized and deserialized via
	 * XStream.  Optionally tests that the deserialized object equals() the
	 * original object.
	 * 
	 * @param bean object to test
	 * @param testEquals true if you want to perform equals(), false to just confirm that the
	 * object is serializable
	 * @return deserialized object after assert
	 * @throws BradatoException
	 */
	@SuppressWarnings("unchecked")
	public static <T> T assertSerializable(T bean, boolean testEquals) throws BradatoException {
		// Round trip through XML. The XML is printed to stderr before the failing assertEquals so
		// the mismatch can be read.
		try {
			String xml = serializer.serialize(bean);
			T value = (T) serializer.deserialize(xml);
			if (testEquals && !bean.equals(value)) {
				System.err.println("Deserialized Object Does Not Equal Original:");
				System.err.println(xml);
				Assert.assertEquals("XStream", bean, value);
			}
			return value;
		} catch (ClassNotFoundException e) {
			Assert.fail(String.format("Could not serialize object of type %s: %s", bean.getClass(), e));
			// Assert.fail always throws; this throw only gives the compiler a path that does not
			// return.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Asserts that the second String matches the regex pattern in the first.
	 * @param expectedRegex String containing regex
	 * @param actualString String to match the supplied regex
	 */
	public static void assertMatches(String expectedRegex, String actualString) {
		// String.matches must match the whole string, unlike listRegex's find(). "a.c" matches
		// "abc" but not "xabc".
		if (!actualString.matches(expectedRegex)) {
			throw new ComparisonFailure("string does not match expected regex", expectedRegex, actualString);
		}
	}
}
