/*
 * Checks that particular locales appear both in the array from getSupportedLocales and in the list
 * from getSortedLocaleListByLanguage, so the two sources agree on them.
 */
package com.bradato.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Assert;
import org.junit.Test;

public class LocaleUtilsTest {

	@Test
	public void testChinese() {
		// Make sure we have the same Chinese 
		List<Locale> supported = Arrays.asList(LocaleUtils.getSupportedLocales());
		List<Locale> sorted = LocaleUtils.getSortedLocaleListByLanguage();

		// Chinese is expected as the bare language and with the country codes TC and SC, each
		// matched by Locale equality.
		Assert.assertTrue(supported.contains(new Locale("zh")));
		Assert.assertTrue(supported.contains(new Locale("zh", "TC")));
		Assert.assertTrue(supported.contains(new Locale("zh", "SC")));
		
		Assert.assertTrue(sorted.contains(new Locale("zh")));
		Assert.assertTrue(sorted.contains(new Locale("zh", "TC")));
		Assert.assertTrue(sorted.contains(new Locale("zh", "SC")));
	}
	
	@Test
	public void testBengali() {
		// Make sure we have the same Bengali language
		List<Locale> supported = Arrays.asList(LocaleUtils.getSupportedLocales());
		List<Locale> sorted = LocaleUtils.getSortedLocaleListByLanguage();

		// Bengali, like Khmer below, is checked only as a bare language code.
		Assert.assertTrue(supported.contains(new Locale("bn")));
		
		Assert.assertTrue(sorted.contains(new Locale("bn")));
	}

	@Test
	public void testKhmer() {
		// Make sure we have the same Khmer language
		List<Locale> supported = Arrays.asList(LocaleUtils.getSupportedLocales());
		List<Locale> sorted = LocaleUtils.getSortedLocaleListByLanguage();

		Assert.assertTrue(supported.contains(new Locale("km")));
		
		Assert.assertTrue(sorted.contains(new Locale("km")));
	}
}
