/*
 * Builds a request body as one JSON object, filled key by key through addParameter, and sends it
 * as application/json.
 */
package com.dramevik.selralia.api.util.network;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpJsonBodyManager extends OkHttpManager {
	public JSONObject jsonBody = new JSONObject();

	public OkHttpJsonBodyManager(String url) {
		super(url);
	}

	/**
	 * A repeated key replaces the earlier value.
	 */
	public void addParameter(String key, String value) {
		try {
			jsonBody.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public RequestBody getRequestBody() {
		// Serialized on each call, so every parameter added before submit is included.
		return RequestBody.create(TYPE_JSON, jsonBody.toString());
	}

	@SuppressWarnings("unchecked")
	public void addParameter(String key, Object value) {
		try {
			// Maps become nested JSON objects, and booleans and numbers keep their JSON type.
			// Anything else, null included, is stored as String.valueOf text, so null becomes
			// "null".
			if (value instanceof Map) {
				JSONObject jo = JsonUtil.mapToJson((Map) value);
				jsonBody.put(key, jo);
			} else if (value instanceof Boolean || value instanceof Number) {
				jsonBody.put(key, value);
			} else {
				jsonBody.put(key, String.valueOf(value));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final static MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

}
