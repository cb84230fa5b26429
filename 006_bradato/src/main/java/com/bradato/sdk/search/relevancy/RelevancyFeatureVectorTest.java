/*
 * Round-trips feature vectors through toString and valueOf, checking the exact text form and that
 * parsing that text yields an equal vector.
 */
package com.bradato.sdk.search.relevancy;

import org.junit.Assert;
import org.junit.Test;

public class RelevancyFeatureVectorTest {
	@Test
	public void testSingle() {
		RelevancyFeatureVector v = new RelevancyFeatureVector();
		v.addFeature("a", 1.0f);
		String s = v.toString();
		System.err.println("FEATURES: " + s);
		Assert.assertEquals("a=1.0", s);

		RelevancyFeatureVector v1 = RelevancyFeatureVector.valueOf(s);
		Assert.assertEquals(v, v1);
	}
	
	@Test
	public void testSpace() {
		RelevancyFeatureVector v = new RelevancyFeatureVector();
		v.addFeature("a b", 1.0f);
		v.addFeature("c d", 2.0f);
		String s = v.toString();
		System.err.println("FEATURES: " + s);
		// Features are written as name=value pairs joined by commas, and a space inside a name
		// becomes +, so "a b" with 1.0 prints as a+b=1.0.
		Assert.assertEquals("a+b=1.0,c+d=2.0", s);

		RelevancyFeatureVector v1 = RelevancyFeatureVector.valueOf(s);
		Assert.assertEquals(v, v1);
	}
	
	@Test
	public void testComma() {
		RelevancyFeatureVector v = new RelevancyFeatureVector();
		v.addFeature("a,b", 1.0f);
		v.addFeature("c,d", 2.0f);
		String s = v.toString();
		System.err.println("FEATURES: " + s);
		// A comma inside a name is written as %2C so it cannot be read as the separator between
		// features, and valueOf turns it back into a comma.
		Assert.assertEquals("a%2Cb=1.0,c%2Cd=2.0", s);

		RelevancyFeatureVector v1 = RelevancyFeatureVector.valueOf(s);
		Assert.assertEquals(v, v1);
	}
	
}
