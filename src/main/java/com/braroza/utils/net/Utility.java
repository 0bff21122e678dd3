/*
 * Thin static pass-throughs to AuroraHttpRequest that HttpRequestExt uses to build query strings
 * and HTTP clients, so both SDKs encode and connect the same way.
 */
package com.braroza.utils.net;

import android.content.Context;

import com.prinorio.aurora.util.net.AuroraHttpRequest;

import java.util.HashMap;

import org.apache.http.client.HttpClient;

/**
 * Query strings and HTTP clients for HttpRequestExt; the same as the Aurora SDK's, so it uses
 * AuroraHttpRequest's.
 */
public class Utility {

	/**
	 * UTF-8 URL-encoded "key=value" pairs joined by "&". Values must not be null.
	 */
	public static String encodeParameters(HashMap<String, Object> params) {
		return AuroraHttpRequest.encodeParameters(params);
	}

	/**
	 * A new client with the given timeouts in milliseconds.
	 */
	public static HttpClient getNewHttpClient(Context context, int socketTimeout, int connectTimeout) {
		return AuroraHttpRequest.createHttpClient(socketTimeout, connectTimeout);
	}
}
