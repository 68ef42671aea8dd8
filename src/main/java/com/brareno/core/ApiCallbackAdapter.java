package com.brareno.core;

/**
 * Receives the answer of a call to the SDK's server.
 */
public class ApiCallbackAdapter<T> extends PPCallbackAdapter<T> {
}
