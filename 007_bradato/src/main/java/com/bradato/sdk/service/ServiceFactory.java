package com.bradato.sdk.service;

import com.bradato.sdk.BradatoException;

import java.util.Map;

/**
 * Hands out the implementation of a service interface. {@link ServiceFactoryFactory} gives the
 * factory of the running process.
 */
public interface ServiceFactory {

    <T> T getService(Class<T> clazz) throws BradatoException;

    /** @param timeout how long to wait for the service, in milliseconds */
    <T> T getService(Class<T> clazz, long timeout) throws BradatoException;

    /** @param nodeName the node whose service is wanted */
    <T> T getService(Class<T> clazz, String nodeName) throws BradatoException;

    <T> T getService(Class<T> clazz, String nodeName, long timeout) throws BradatoException;

    /** @param attributes the attributes the service must have */
    <T> T getService(Class<T> clazz, Map<String, String> attributes, long timeout) throws BradatoException;
}
