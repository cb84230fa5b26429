/*
 * Checks how BradatoLogger builds message text and what it emits. The tests cover truncation to a
 * maximum length with a three-character ellipsis, an obj[...] prefix naming the logged object by
 * hex hash, printf-style formatting with a fallback when arguments mismatch, and how many warning
 * events a call produces. The @Before hook restores the maximum length and clears the logged
 * object on the class logger before each test, so one test's settings do not change another's
 * expectations.
 */
package com.bradato.util;

import com.bradato.sdk.error.KernelError;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * JUnit test for the BradatoLogger.
 */
public class BradatoLoggerTest {
  
  @Before
  public void resetLogger() {
    BradatoLogger log = BradatoLogger.getLogger(BradatoLoggerTest.class);
    log.setMaxMessageLength(Long.MAX_VALUE);
    log.setLoggedObject(null);
  }
  
  @Test
  public void maxBufferSize() {
    BradatoLogger log = BradatoLogger.getLogger(BradatoLoggerTest.class);
    log.setMaxMessageLength(4);
    // With a limit of 4 the result keeps one character and adds "...", so the whole string is
    // exactly 4 characters. With 3 only the ellipsis is left, and 2 is rejected with
    // IllegalArgumentException.
    Assert.assertEquals("t...", log.prepareMessage("too big for the max"));
    Assert.assertEquals(4, log.getMaxMessageLength());
    
    log.setMaxMessageLength(3);
    Assert.assertEquals("...", log.prepareMessage("too big for the max"));
    Assert.assertEquals(3, log.getMaxMessageLength());
      
    try {
      log.setMaxMessageLength(2);   // should throw exception
      Assert.fail("should throw exception, cuz assumption is at least 3");
    } catch (Exception iae) {
      Assert.assertEquals(IllegalArgumentException.class, iae.getClass());
    }
  }
  
  @Test
  public void objectLogged() {
    BradatoLogger log = BradatoLogger.getLogger(this);
    
    Assert.assertEquals(this, log.getLoggedObject());
    // The test class does not override hashCode, so this is its identity hash. The Integer case
    // below expects the identity hash rather than Integer.hashCode, which would be 1.
    Assert.assertEquals(String.format("obj[%x] hello", hashCode()), log.prepareMessage("hello"));
    
    Integer foo = 1;
    log.setLoggedObject(foo);
    
    Assert.assertEquals(foo, log.getLoggedObject());
    Assert.assertEquals(String.format("obj[%x] hello", System.identityHashCode(foo)), log.prepareMessage("hello"));
  }
  
  @Test
  public void testFormatLogMessage() {
    Assert.assertEquals("a b c", BradatoLogger.formatLogMessage("a %s c", "b"));
    Assert.assertEquals("a b c", BradatoLogger.formatLogMessage("a b c"));
    Assert.assertEquals("a null c", BradatoLogger.formatLogMessage("a %s c", (Object)null));
    // A null argument array leaves the format string as it is.
    Assert.assertEquals("a b c", BradatoLogger.formatLogMessage("a b c", (Object[])null));
    Assert.assertEquals("a 7 c", BradatoLogger.formatLogMessage("a %s c", 7));
    // A %d given a String yields a fallback message naming the format and parameters instead of an
    // exception.
    Assert.assertEquals("Failed to format msg [a %s %d c] with params [b, f]", 
        BradatoLogger.formatLogMessage("a %s %d c", "b", "f"));
  }
  
  @Test
  public void throwableInParamsTest(){
    try {
      CapturingLog4jAppender appender = CapturingLog4jAppender.install(this.getClass());
      Exception e = new Exception("foo!");
      BradatoLogger log = BradatoLogger.getLogger(this);
      log.warn(KernelError.CODE_ERROR, "good1 %s", "bar");
      log.warn(KernelError.CODE_ERROR, e, "good1 %s", "bar");
      Assert.assertEquals((long)2,(long)appender.getWarningCount());
      // bad case
      log.warn(KernelError.CODE_ERROR, "badness %s", e);
      // Passing the exception as a format argument instead of as the throwable makes this one call
      // add two warning events, taking the count from 2 to 4.
      Assert.assertEquals(4, appender.getWarningCount());
    } finally {
      // Removing the appender in finally stops it from capturing events in later tests even when
      // an assertion fails.
      CapturingLog4jAppender.uninstall(this.getClass());
    }
  }
}
