/*
 * Tests SecurityUtils.getSidString, which turns a byte-array SID into an "S-" string. Valid cases
 * go through verifyValidSid, which times the conversion, logs it at trace level and compares the
 * result with the expected string. Invalid cases go through verifyInvalidSid, which passes only if
 * an IllegalArgumentException with a message is thrown.
 */
package com.bradato.sdk.security;

import com.bradato.sdk.BradatoException;
import com.bradato.util.BradatoLogger;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class SecurityUtilsTest {
    /**
     * Used only for the per-conversion timing trace in verifyValidSid.
     */
    private final BradatoLogger log = BradatoLogger.getLogger(SecurityUtilsTest.class);

    @Test
    public void testInvalidSids() throws BradatoException {
        // A null SID
        verifyInvalidSid(null);
        
        // A bad SID
        verifyInvalidSid(new byte[] {0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 });
        
        // Too Long (extra trailing byte)
        verifyInvalidSid(new byte[] {0x01, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 
                                0x05, (byte)0x15, 0x00, 0x00, 0x00, (byte)0xaf, 0x18, 
                                0x22, (byte)0xf5, 0x28, (byte)0xeb, 0x3f, 0x34, 
                                0x28, 0x79, 0x20, (byte)0xf8, (byte)0xdc, 0x12, 
                                0x03, 0x00, 0x63});
        
        // Too Short (missing last byte)
        verifyInvalidSid(new byte[] {0x01, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 
                                0x05, (byte)0x15, 0x00, 0x00, 0x00, (byte)0xaf, 0x18, 
                                0x22, (byte)0xf5, 0x28, (byte)0xeb, 0x3f, 0x34, 
                                0x28, 0x79, 0x20, (byte)0xf8, (byte)0xdc, 0x12, 
                                0x03});
        
        // An unsupported revision
        verifyInvalidSid(new byte[] {0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 });
    }
    
    @Test
    public void testWellKnownAuthorities() throws BradatoException {
        // Each array here is eight bytes long, differs from the others only in its last byte, and
        // is matched against a different expected string.
        verifyValidSid("S-1-0-0", new byte[] {0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
        verifyValidSid("S-1-1-0", new byte[] {0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01});
        verifyValidSid("S-1-2-0", new byte[] {0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x02});
        verifyValidSid("S-1-3-0", new byte[] {0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x03});
        verifyValidSid("S-1-5-0", new byte[] {0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x05});
        verifyValidSid("S-1-16-0", new byte[] { 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x10});
    }
    
    @Test
    public void testValidSids() throws BradatoException {
                
        // Valid SIDs
        verifyValidSid("S-1-5-21-4112652463-876604200-4162877736-201436", new byte[] {
                0x01, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 
                0x05, 0x15, 0x00, 0x00, 0x00, (byte)0xaf, 0x18, 
                0x22, (byte)0xf5, 0x28, (byte)0xeb, 0x3f, 0x34, 
                0x28, 0x79, 0x20, (byte)0xf8, (byte)0xdc, 0x12, 
                0x03, 0x00});

    }

    private void verifyValidSid(String expected, byte[] sid) {
        // Only the difference between two nanoTime readings is meaningful, not either reading
        // alone.
        long startTime = System.nanoTime();
        String actual = SecurityUtils.getSidString(sid);
        long elapsed = System.nanoTime() - startTime;
        // Dividing by 1000 gives whole microseconds and truncates the rest; for example, 2500 ns
        // is logged as 2 us.
        log.trace(Long.toString(elapsed / 1000) + " us elapsed to convert " + expected);
        Assert.assertEquals("SID value mismatch, ", expected, actual);      
    }

    private void verifyInvalidSid(byte[] sid) {
        try {
            SecurityUtils.getSidString(sid);
            // Reached only if no exception was thrown. Arrays.toString prints "null" for a null
            // input, so the failure message stays readable.
            Assert.fail("getSidString did not throw IllegalArgumentException for invalid sid "+Arrays.toString(sid));
        }
        catch(IllegalArgumentException e) {
            // Any IllegalArgumentException is accepted as long as it carries a message. Other
            // exception types are not caught, so they fail the test as errors.
            Assert.assertNotNull("IllegalArgumentException message",e.getMessage());
        }
    }      
}
