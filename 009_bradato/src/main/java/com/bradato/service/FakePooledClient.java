/*
 * Minimal pooled-client implementation of FakePoolInterface whose exists always returns true.
 */
package com.bradato.service;

import com.bradato.sdk.client.PooledClient;

@PooledClient
public class FakePooledClient implements FakePoolInterface {

  public FakePooledClient() {
  // noop
  }

  @Override
  public boolean exists() {
    return true;
  }
}
