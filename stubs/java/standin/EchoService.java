// Stands in for a server the carrier-billing HTTP client (mpayments HttpRequestClient) talks to:
// /echo answers 200 with what it received, as text lines: the method, then each query or form
// field as name=value, then each request header as name: value (names in lower case).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class EchoService implements HttpHandler {
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		StringBuilder text = new StringBuilder(exchange.getRequestMethod()).append('\n');
		for (Map.Entry<String, String> field : new TreeMap<String, String>(StandInServer.params(exchange)).entrySet()) {
			text.append(field.getKey()).append('=').append(field.getValue()).append('\n');
		}
		for (Map.Entry<String, List<String>> header : new TreeMap<String, List<String>>(exchange.getRequestHeaders()).entrySet()) {
			for (String value : header.getValue()) {
				text.append(header.getKey().toLowerCase()).append(": ").append(value).append('\n');
			}
		}
		StandInServer.reply(exchange, 200, "text/plain; charset=UTF-8", text.toString().getBytes("UTF-8"));
	}
}
