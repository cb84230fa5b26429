package com.bradato.sdk.client.audit;

import java.io.Closeable;

/**
 * An iteration over results that may hold a resource (such as an open store cursor); the caller
 * closes it when done.
 *
 * @param <T> the type of the elements
 */
public interface CloseableIterable<T> extends Iterable<T>, Closeable {
}
