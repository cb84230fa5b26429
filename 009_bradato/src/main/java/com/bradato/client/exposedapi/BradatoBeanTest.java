/*
 * Wraps an annotated inner bean in BradatoMBean and drives it through the JMX attribute calls:
 * single reads and writes, unknown names, and the bulk getAttributes and setAttributes forms,
 * whose results toMap turns into name-to-string maps.
 */
package com.bradato.client.exposedapi;

import com.bradato.sdk.client.exposedapi.jmx.JmxManageable;
import com.bradato.sdk.client.exposedapi.jmx.JmxReadable;
import com.bradato.sdk.client.exposedapi.jmx.JmxWritable;

import java.util.HashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;

import org.junit.Assert;
import org.junit.Test;

@SuppressWarnings("unused")
public class BradatoBeanTest {
	   
	/**
	 * Keys by attribute name, so a repeated name keeps its last value; a null value would fail on
	 * toString.
	 */
	private Map<String,String> toMap(AttributeList list) {
		Map<String,String> map = new HashMap<String,String>();
		for(Attribute a : list.toArray(new Attribute[list.size()])) {
			map.put(a.getName(), a.getValue().toString());
		}
		return map;
	}
	
	@Test
    public void test() throws Exception {

		BradatoMBean<Bean> bean = new BradatoMBean<Bean>(new Bean());
		try {
			bean.setAttribute(new Attribute("ReadOnly", "new-value"));
			Assert.assertEquals("read-only", bean.getAttribute("ReadOnly"));
		} catch (Exception e) { }
		try {
			// Assert.fail throws AssertionError, which catch (Exception) does not catch, so this
			// block fails the test unless getAttribute throws first.
			bean.getAttribute("BlahAttr");
			Assert.fail("expected error");
		} catch (Exception e) { }
		try {
			bean.setAttribute(new Attribute("BlahAttr", "value"));
			Assert.fail("expected error");
		} catch (Exception e) { }
		// An unknown name is dropped from the bulk result rather than raising an error, so the map
		// is empty.
		Map<String,String> attrs = toMap(bean.getAttributes(new String[]{"FunkyTime"}));
		Assert.assertEquals(0, attrs.size());	
		AttributeList setList = new AttributeList();
		setList.add(new Attribute("NoGetter", "set-no-getter"));
		// The returned list holds the attributes that were set, with their values.
		attrs = toMap(bean.setAttributes(setList));
		System.out.println(attrs);
		Assert.assertEquals(1, attrs.size());
		Assert.assertEquals("set-no-getter", attrs.get("NoGetter"));

	}
	
	@JmxManageable
	public class Bean {
		
		private String fancyString = "";
		
		@JmxReadable
		public boolean isBoolean() {
			return true;
		}
		
		@JmxWritable
		public void setNoGetter(String v) {
			fancyString = v;
		}
		
		@JmxReadable
		public String getNoGetter() {
			return fancyString;
		}
	}
}
