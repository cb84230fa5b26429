/*
 * Checks that a builder over a three-byte stream hands out one stream that reads, marks, resets
 * and skips, and that asking the builder for a second stream throws IOException.
 */
package com.bradato.util;

import com.bradato.util.stream.NonRestartableInputStreamBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import junit.framework.Assert;

import org.junit.Test;

public class NonRestartableInputStreamBuilderTest {

    @Test
    public void testMethods() throws Exception {
        ByteArrayInputStream bos = new ByteArrayInputStream("foo".getBytes());
        NonRestartableInputStreamBuilder builder = new NonRestartableInputStreamBuilder(bos);
        InputStream in = builder.createInputStream();
        Assert.assertEquals(3, in.available());
        Assert.assertEquals('f', (char) in.read());
        Assert.assertTrue(in.markSupported());
        in.mark(1);
        in.reset();
        in.skip(1);
        try {
            // The one stream has already been created above, so this second request is expected to
            // throw IOException; reaching the empty catch is the pass.
            builder.createInputStream();
            Assert.fail("should have failed");
        } catch (IOException e) { }
    }

}
