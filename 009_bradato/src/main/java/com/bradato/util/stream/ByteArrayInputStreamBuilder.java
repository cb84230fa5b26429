package com.bradato.util.stream;

import com.bradato.sdk.client.InputStreamBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Gives a new stream of the same bytes each time one is asked for.
 */
public class ByteArrayInputStreamBuilder implements InputStreamBuilder {
  private final byte[] bytes;

  public ByteArrayInputStreamBuilder(byte[] bytes) {
    // The array is kept, not copied, so later changes to it show up in the next stream.
    this.bytes = bytes;
  }

  @Override
  public InputStream createInputStream() {
    return new ByteArrayInputStream(bytes);
  }
}
