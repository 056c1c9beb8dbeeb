package com.pushwoosh.function;

/**
 * Stand-in for Pushwoosh's call result: the data of a call that succeeded, or the exception of one
 * that failed.
 */
public class Result<T> {
	private final T data;
	private final Exception exception;

	public Result(T data, Exception exception) {
		this.data = data;
		this.exception = exception;
	}

	public boolean isSuccess() {
		return exception == null;
	}

	public T getData() {
		return data;
	}
}
