/*
 * Tests DuplicatedInputStream, which splits one source stream into several InputStream copies that
 * each deliver the full byte sequence. The main test reads one copy on a background thread and the
 * other on the test thread. Through shared atomics it checks that the background read does not
 * return until the other copy has drained the source, and that the read then holds all six bytes.
 * Further tests check that a single copy reaches end of stream after a full read, and that an
 * IOException raised by the source reaches the reader of a copy.
 */
package com.bradato.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Assert;
import org.junit.Test;

public class DuplicatedInputStreamTest {

  @Test
  public void twoCopies() throws InterruptedException, IOException {
    byte [] srcBytes = { (byte) 0, (byte) 1, (byte) 255, (byte) 3, (byte) 4, (byte) 5};
    ByteArrayInputStream bis = new ByteArrayInputStream( srcBytes );
    // The last argument sets the two-byte buffer mentioned below, so the copies advance through
    // the source two bytes at a time.
    final InputStream [] dups = DuplicatedInputStream.createStreams( bis , 2, 2);
    byte[] buf = new byte[12];
    // Atomics carry the byte count and a done flag from the reader thread back to the test thread.
    final AtomicInteger blen = new AtomicInteger(0);
    final AtomicBoolean unblocked = new AtomicBoolean(false);
    
    
    Assert.assertEquals( 2 , dups.length);
    
    Thread t = new Thread(){
        
        public void run() {
          try {
            blen.set(dups[0].read(buf));
            unblocked.set(true);
          } catch (Exception e) {
            e.printStackTrace();
          }
          
        }
    };
    t.start();
    
    // After 200 ms the read on dups[0] must still be blocked, even though the source has six bytes
    // available.
    Thread.sleep(200);
    Assert.assertFalse( unblocked.get() );
    
    // the underlying bufferedinputstream is 2 byte buffer, so we can only read 2 bytes at 
    // a time.
    
    byte [] smallbuf = new byte[2];
    
    Assert.assertEquals(2, dups[1].read(smallbuf));
    Assert.assertEquals((long)1, (long)smallbuf[1]);
    
    Assert.assertFalse( unblocked.get() );
    Assert.assertEquals(2, dups[1].read(smallbuf));
    // Byte 255 comes back as the signed value -1 in a Java byte array.
    Assert.assertEquals((long)-1, (long)smallbuf[0]);
    Assert.assertEquals((long)3, (long)smallbuf[1]);
    
    Assert.assertFalse( unblocked.get() );
    Assert.assertEquals(2, dups[1].read(smallbuf));
    Assert.assertEquals((long)5, (long)smallbuf[1]);
    
    Assert.assertFalse( unblocked.get() );
    Assert.assertEquals(-1, dups[1].read(smallbuf));
    
    // The loop waits a bounded time for the reader thread. Its single read must then have returned
    // all six bytes in order, not just the first two-byte chunk.
    long time = 2000;
    while(unblocked.get() == false && time > 0){
      Thread.sleep(50);
      time -= 100;
    }
    Assert.assertTrue( unblocked.get() );
    Assert.assertEquals(srcBytes.length, blen.get());
    
    for(int i = 0; i < srcBytes.length; i++){
      Assert.assertEquals("position " + i + "is equal", srcBytes[i], buf[i]);
    }
    
  }
  
  @Test
  public void eofFromBiggerBuffer() throws IOException {
    byte [] srcBytes = { (byte) 0, (byte) 1, (byte) 255, (byte) 3, (byte) 4, (byte) 5};
      byte[] buffer = new byte[16384];
      ByteArrayInputStream bis = new ByteArrayInputStream( srcBytes );
      final InputStream [] dups = DuplicatedInputStream.createStreams( bis ,1);
      
      // With one copy and a buffer far larger than the source, the first read returns all 6 bytes
      // and the next reports end of stream with -1.
      Assert.assertEquals(srcBytes.length, dups[0].read(buffer));
      Assert.assertEquals(-1, dups[0].read(buffer));
    
  }

  @Test
  public void eofFromSmallerBuffer() throws IOException {
    byte [] srcBytes = { (byte) 0, (byte) 1, (byte) 255, (byte) 3, (byte) 4, (byte) 5};
      byte[] buffer = new byte[100];
      ByteArrayInputStream bis = new ByteArrayInputStream( srcBytes );
      final InputStream [] dups = DuplicatedInputStream.createStreams( bis ,1);
      
      // The same check with a 100-byte buffer, still larger than the 6-byte source.
      Assert.assertEquals(srcBytes.length, dups[0].read(buffer));
      Assert.assertEquals(-1, dups[0].read(buffer));
    
  }

  @Test
  public void properlyPropagateExceptionTest() throws IOException {
      byte[] buffer = new byte[100];
      InputStream teis = new ThrowsExceptionInputStream();
      final InputStream [] dups = DuplicatedInputStream.createStreams( teis ,1);
      
      int bytes_read = 0;
      try {
        bytes_read = dups[0].read(buffer);
        Assert.fail("We should not get here - we are expecting an exception, because the input stream we are duplicating throws an exception");
      } catch(Exception e){
        // That's our expected outcome!
        Assert.assertTrue(e instanceof IOException);
        String message = e.getMessage();
        // The copy's IOException carries the source exception's toString as its message, so the
        // class name prefix is part of the expected text.
        Assert.assertEquals( "java.io.IOException: We should stop this madness!!", message );
        
      }
    
  }
  /**
   * Every read call fails, so this source never produces a byte.
   */
  private static class ThrowsExceptionInputStream extends InputStream{

    @Override
    public int read() throws IOException {
      throw new IOException("We should stop this madness!!");
    }
  }

  @Test
  public void firstExceptionIsPropagatedTest() throws IOException {
      byte[] buffer = new byte[100];
      InputStream teis = new ThrowsExceptionOnlyOnceInputStream();
      final InputStream [] dups = DuplicatedInputStream.createStreams( teis ,1);
      
      int bytes_read = 0;
      try {
        bytes_read = dups[0].read(buffer);
        Assert.fail("We should not get here - we are expecting an exception, because the input stream we are duplicating throws an exception");
      } catch(Exception e){
        // That's our expected outcome!
        Assert.assertTrue(e instanceof IOException);
        String message = e.getMessage();
        // Later reads from this source would succeed, yet the read on the copy must still fail
        // with the first exception.
        Assert.assertEquals( "java.io.IOException: We should stop this madness!!", message );
        
      }
  }
  
  /**
   * Fails on the first read and returns 4 on every later one, so this source never reaches end of
   * stream.
   */
  private static class ThrowsExceptionOnlyOnceInputStream extends InputStream{

    boolean exceptionThrownAlready = false;
    
    @Override
    public int read() throws IOException {
      if (!exceptionThrownAlready){
        exceptionThrownAlready = true;
        throw new IOException("We should stop this madness!!");
      } else {
        return 4;
      }
    }
  }
}
