/*
 * Checks that a TransportException keeps the ErrorCode it is built with, with or without a cause,
 * and that Version.getOfficialVersion returns the "%d.%d.%d" form 5.6.0.
 */
package com.bradato;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.TransportException;
import com.bradato.sdk.Version;
import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.error.TransportError;

import org.junit.Assert;
import org.junit.Test;

public class ModelTest {
	@Test
	public void exceptionsTest() {
		BradatoException ae = new TransportException(KernelError.CODE_ERROR, new IllegalArgumentException("error"), "foo", new Object[0]);
		Assert.assertEquals(KernelError.CODE_ERROR, ae.getErrorCode());
		
		// This constructor takes no cause. The test expects the code's category to be "TRANSPORT"
		// and its number to be 3L.
		ae = new TransportException(TransportError.LIFECYCLE_STOP_ERROR, "foo", new Object[0]);
		Assert.assertEquals("TRANSPORT", ae.getErrorCode().getCategory());
		Assert.assertEquals(3L, ae.getErrorCode().getCode());
	}
	
	@Test
	public void versionTest() {
		if("".equals("")) {
			Assert.assertEquals(String.format("%d.%d.%d", 5, 6, 0), Version.getOfficialVersion());
		} else {
			Assert.assertEquals(String.format("%d.%d.%d - %s", 5, 6, 0, ""), Version.getOfficialVersion());
		}
	}
}
