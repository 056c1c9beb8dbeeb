/*
 * IOException whose message submit keeps when converting to ATError 504.
 */
package com.dramevik.selralia.api.util.network;

import java.io.IOException;

public class NetworkException extends IOException {
	public NetworkException(String message) {
		super(message);
	}
}
