/*
 * Checks how annotated methods are judged for JMX exposure, both one method at a time through the
 * JMXUtils validity checks and whole classes through the BradatoMBeanInfo constructor, which must
 * throw IllegalArgumentException for each inner bean holding a rejected method. Most inner beans
 * pair a method marked Bad with one marked Good, and getMethodByAnnotation uses those markers to
 * pick out the method under test.
 */
package com.bradato.client.exposedapi;

import com.bradato.junit.runners.TestCategories;
import com.bradato.junit.runners.TestCategory;
import com.bradato.sdk.client.exposedapi.jmx.JmxInvokable;
import com.bradato.sdk.client.exposedapi.jmx.JmxManageable;
import com.bradato.sdk.client.exposedapi.jmx.JmxReadable;
import com.bradato.sdk.client.exposedapi.jmx.JmxWritable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import junit.framework.Assert;

import org.junit.Test;

public final class BradatoMBeanInfoTest {
	
	/**
	 * Class literals of the inner beans, shared by the validity checks and the constructor tests.
	 */
	Class<BadManageableBeanWithBadGetter> badGetterClass = BadManageableBeanWithBadGetter.class;
	Class<BadManageableBeanWithBadSetter> badSetterClass = BadManageableBeanWithBadSetter.class;
	Class<BadManageableBeanWithBadInvokable> badInvokableClass = BadManageableBeanWithBadInvokable.class;
	Class<BadManageableBeanWithBadEverything> badEverythingClass = BadManageableBeanWithBadEverything.class;

	/**
	 * Tagged as a manual test, it asserts nothing and only prints either the built info or the
	 * rejection message.
	 */
	@Test
	@TestCategories(TestCategory.MANUAL)
	public void testMessage() throws Exception {
		try {
			BradatoMBeanInfo info = new BradatoMBeanInfo(badGetterClass);
			System.out.println(info);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return;
		}
	}
	
	@Test
	public void testMethodsValidness() throws Exception {
		// Each readable or writable pair differs in one respect: a getter taking a parameter
		// against one taking none, and a setter returning a value against a void one. The
		// invokable pair differs in both visibility and parameters.
		Assert.assertFalse(JMXUtils.isValidReadable(getMethodByAnnotation(Bad.class, badGetterClass)));
		Assert.assertTrue(JMXUtils.isValidReadable(getMethodByAnnotation(Good.class, badGetterClass)));
		
		Assert.assertFalse(JMXUtils.isValidWritable(getMethodByAnnotation(Bad.class, badSetterClass)));
		Assert.assertTrue(JMXUtils.isValidWritable(getMethodByAnnotation(Good.class, badSetterClass)));

		Assert.assertFalse(JMXUtils.isValidInvokable(getMethodByAnnotation(Bad.class, badInvokableClass)));
		Assert.assertTrue(JMXUtils.isValidInvokable(getMethodByAnnotation(Good.class, badInvokableClass)));
	}

	/**
	 * Returns the first declared method carrying the marker; getDeclaredMethods has no fixed
	 * order, which is why each bean here carries at most one method per marker. Only annotations
	 * retained at runtime are seen, and no match raises NoSuchMethodException.
	 */
	private Method getMethodByAnnotation(Class<? extends Annotation> anno, Class<?> clazz) throws NoSuchMethodException {
		Method[] methods = clazz.getDeclaredMethods();
		for(Method method : methods) {
			if (method.getAnnotation(anno) != null) {
				return method;
			}
		}
		
		throw new NoSuchMethodException(String.format("Method with annotation %s not found in class %s", anno, clazz));
	}
	
	/**
	 * The fail call runs only if construction did not throw, and its AssertionError does not match
	 * the expected type, so the test then fails.
	 */
	@Test(expected=IllegalArgumentException.class)
	public void testBadReadableMethods() throws Exception {
		BradatoMBeanInfo info = new BradatoMBeanInfo(badGetterClass);
		System.out.println(info);
		Assert.fail("Expecting exception.");
	}
	
	@Test(expected=IllegalArgumentException.class)
	public void testBadWritableMethods() throws Exception {
		// Builds from the setter class, whose non-void setter must be rejected.
		BradatoMBeanInfo info = new BradatoMBeanInfo(badSetterClass);
		System.out.println(info);
		Assert.fail("Expecting exception.");
	}

	@Test(expected=IllegalArgumentException.class)
	public void testBadInvokable() throws Exception {
		BradatoMBeanInfo info = new BradatoMBeanInfo(badInvokableClass);
		System.out.println(info);
		Assert.fail("Expecting exception.");
	}
	
	@Test(expected=IllegalArgumentException.class)
	public void testGoodAndBadEverything() throws Exception {
		BradatoMBeanInfo info = new BradatoMBeanInfo(badEverythingClass);
		System.out.println(info);
		Assert.fail("Expecting exception.");
	}
	
	/**
	 * No exception is expected, so this passes only if a class without JmxManageable, whose
	 * writable setter takes varargs, that is an Object[], is accepted at construction.
	 */
	@Test
	public void testReadableWithObjectArrayInput() {
		BradatoMBeanInfo info = new BradatoMBeanInfo(WRTArgumentAsArray.class);
		System.out.println(info);
	}
	
	@JmxManageable
	public class BadManageableBeanWithBadGetter {
		
		private String intriguingString = "July 10th.";
		
		String crazyString = "a piece of water.";
		
		@Bad
		@JmxReadable
		public String badGetterForIntriguingString(String input) {
			return intriguingString + input;
		}
		
		@Good
		@JmxReadable
		public String goodGetterForIntriguingString() {
			return intriguingString;
		}
	}
	
	@JmxManageable
	public class BadManageableBeanWithBadSetter {
		
		private String intriguingString = "July 10th.";
		
		@Bad
		@JmxWritable
		public String badSetterForIntriguingString(String input) {
			String temp = intriguingString;
			intriguingString = input;
			return temp;
		}
		
		@Good
		@JmxWritable
		public void goodSetterForIntriguingString(String input) {
			intriguingString = input;
		}
	}
	
	
	@JmxManageable
	public class BadManageableBeanWithBadInvokable {
		
		private String intriguingString = "July 10th.";
		
		@Bad
		@JmxInvokable
		protected String badInvokableForIntriguingString(String input) {
			return intriguingString + input;
		}
		
		@Good
		@JmxInvokable
		public String goodInvokableForIntriguingString() {
			return intriguingString;
		}
	}
	
	@JmxManageable
	public class BadManageableBeanWithBadEverything {
		
		private String intriguingString = "July 10th.";
		
		@JmxReadable
		private String badGetterForIntriguingString(String input) {
			return intriguingString + input;
		}
		
		@JmxWritable
		protected void badSetterForIntriguingString(String str) {
			intriguingString = str;
		}
		
		@JmxInvokable
		private void badInvokableForIntriguingString(String str) {
			intriguingString = str;
		}
		
	}
	
	/**
	 * Carries no JmxManageable annotation, yet is still passed to BradatoMBeanInfo.
	 */
	public class WRTArgumentAsArray {
		
		@JmxWritable
		public void setObjectArray(Object... obj) {
			
		}
	}
}
