package com.dramevik.selralia.api.util.network;

import java.util.Map;

import org.json.JSONObject;

public abstract class JsonUtil {

	/**
	 * Nested maps become nested objects and collections arrays; a null value stays as JSON null.
	 */
	public static JSONObject mapToJson(Map<?, ?> map) {
		return new JSONObject(map);
	}
}
