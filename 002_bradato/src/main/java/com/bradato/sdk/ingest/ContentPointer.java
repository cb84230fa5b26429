package com.bradato.sdk.ingest;

import java.io.InputStream;

/**
 * Points at content kept in a content store, by the store's name and the content's id.
 */
public interface ContentPointer {
  /**
   * Together with getId, this names where the pointed-at content is kept.
   */
  String getStoreName();

  String getId();

  /**
   * @return the content's size in bytes
   */
  long getSize();

  /**
   * @return a new stream of the content
   */
  InputStream getStream();
}
