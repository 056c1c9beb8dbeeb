package com.pushwoosh.function;

/**
 * Stand-in for Pushwoosh's callback (its SDK at a version with the inbox is served by no registry):
 * receives the result of an asynchronous call.
 */
public interface Callback<T> {
	void process(Result<T> result);
}
