package com.bradato.sdk.client;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gives a stream of some content each time one is asked for, so the content can be read more than
 * once.
 */
public interface InputStreamBuilder {

  /**
   * @return a new stream of the content, which the caller closes
   * @throws IOException if the stream cannot be opened
   */
  InputStream createInputStream() throws IOException;
}
