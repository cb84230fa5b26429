/*
 * Single-method interface that FakePooledClient implements.
 */
package com.bradato.service;

public interface FakePoolInterface {

  boolean exists();
}
