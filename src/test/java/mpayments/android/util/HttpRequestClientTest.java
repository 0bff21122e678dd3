/*
 * Sends one HttpRequestClient, carrying one header and two query parameters, to the echo server of
 * StandInServer, first in mode 1 (echoed as GET) and then in mode 2 (echoed as POST with a form
 * content type). The header and parameters stay set between sends. Each echoed body starts with
 * the method, then has one name=value line per parameter, and lists the request headers in lower
 * case. A last send to an unknown path must give 404 with its reason phrase.
 */
package mpayments.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestClientTest {

	/**
	 * Finds a response header by case-insensitive name, or gives null when none matches;
	 * getHeaders yields untyped objects, so each one is cast to NameValuePair.
	 */
	private static String header(HttpRequestClient client, String name) {
		for (Object pair : client.getHeaders()) {
			if (((NameValuePair) pair).getName().equalsIgnoreCase(name)) {
				return ((NameValuePair) pair).getValue();
			}
		}
		return null;
	}

	@Test
	public void getSendsQueryAndPostSendsFormWithHeaders() throws Exception {
		StandInServer.start();
		HttpRequestClient client = new HttpRequestClient(RuntimeEnvironment.getApplication(), "http://localhost/echo");
		client.addHeader("X-Api-Key", "key-1");
		client.addQueryParam("msisdn", "381 60");
		client.addQueryParam("lang", "EN");
		client.send(1);
		assertEquals(200, client.getStatusCode());
		assertEquals("OK", client.getReasonPhrase());
		assertEquals("text/plain; charset=UTF-8", header(client, "Content-Type"));
		String body = client.getBody();
		// lang is expected before msisdn although it was added after it, and the space in "381 60"
		// must come back as a plain space.
		assertTrue(body, body.startsWith("GET\nlang=EN\nmsisdn=381 60\n"));
		assertTrue(body, body.contains("\nx-api-key: key-1\n"));
		assertTrue(body, body.contains("\nuser-agent: CENTILI-LIB/1.0.0\n"));

		client.send(2);
		body = client.getBody();
		assertTrue(body, body.startsWith("POST\nlang=EN\nmsisdn=381 60\n"));
		assertTrue(body, body.contains("\ncontent-type: application/x-www-form-urlencoded; charset=UTF-8\n"));
		assertTrue(body, body.contains("\nx-api-key: key-1\n"));

		client.setUrl("http://localhost/none");
		client.send(1);
		assertEquals(404, client.getStatusCode());
		assertEquals("Not Found", client.getReasonPhrase());
	}
}
