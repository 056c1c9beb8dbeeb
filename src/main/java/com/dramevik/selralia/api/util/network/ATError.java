/*
 * Error carrying a status and message, read from a JSON error body when it parses.
 */
package com.dramevik.selralia.api.util.network;

import org.json.JSONObject;

public class ATError extends Exception {

	public static String DEFAULT_ERROR_MESSAGE = "Fail to connect to server, please try again later.";
	public static String SERVER_NOT_REACHABLE = "Fail to connect to server, please try again later.";

	public int status;
	public String message;

	public ATError(String error) {
		try {
			JSONObject jo = new JSONObject(error);
			status = jo.getInt("status");
			message = jo.getString("message");
		} catch (Exception e) {
			// Text that is not JSON, or lacks status or message, keeps the raw text and status
			// 400.
			status = 400;
			message = error;
		}
	}

	public ATError(int status, String message) {
		// The message is parsed first, then the given status overrides any parsed one.
		this(message);
		this.status = status;
	}

	@Override
	public String getMessage() {
		return String.format("(E%d) %s", status, message);
	}

}
