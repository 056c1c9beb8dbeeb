package com.dramevik.selralia.api.util.network;

/**
 * Raised by submit when the server answers with a status outside 2xx. status is the HTTP code and
 * message the answer's text, read as ATError reads it; the request and the answer are kept whole.
 */
public class ApiError extends ATError {

	public final String method, url, headers, body, response;

	public ApiError(String method, String url, String headers, String body, int code, String response) {
		super(code, response);
		this.method = method;
		this.url = url;
		this.headers = headers;
		this.body = body;
		this.response = response;
	}
}
