// Server stand-in: the one HTTP server that answers, on this machine, every host name the code
// uses (stubs/hosts maps them to 127.0.0.1). Tests and the start runner start it in-process; each
// service is a handler on its own path.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
	private static HttpServer server;

	private StandInServer() {
	}

	/**
	 * Starts the server on 127.0.0.1:80 once per JVM; later calls do nothing.
	 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new AvatarStore());
		server.createContext("/echo", new EchoService());
		server.createContext("/appmaptile", new TileService());
		server.createContext("/files/", new FileService());
		server.createContext("/message/", new MessageCounts());
		final KalaUserService kalaUser = new KalaUserService();
		final AuroraService aurora = new AuroraService(kalaUser);
		// the Aurora server and the Kala user API share /account/ on their own hosts
		server.createContext("/account/", exchange -> (("." + exchange.getRequestHeaders().getFirst("Host")).endsWith(".api.example")
				? aurora : kalaUser).handle(exchange));
		server.createContext("/register/", kalaUser);
		server.createContext("/vcode.php", kalaUser);
		server.createContext("/trade/", aurora);
		KalaPayService pay = new KalaPayService(kalaUser);
		server.createContext("/googlePlay/", pay);
		server.createContext("/order/", pay);
		KalaPageService pages = new KalaPageService();
		server.createContext("/forum/", pages);
		server.createContext("/detail/", pages);
		server.start();
	}

	/**
	 * The request's parameters: the query string and, for a form body, the form fields.
	 */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body(exchange), "UTF-8"), params);
		}
		return params;
	}

	static byte[] body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		}
		return out.toByteArray();
	}

	private static void parse(String encoded, Map<String, String> params) throws IOException {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} else if (!pair.isEmpty()) {
				params.put(URLDecoder.decode(pair, "UTF-8"), "");
			}
		}
	}

	static String text(byte[] value) {
		return value == null ? "" : new String(value, StandardCharsets.UTF_8);
	}

	/** Form or query fields, or the parts of a multipart/form-data body, by name. */
	static Map<String, byte[]> fields(HttpExchange exchange) throws IOException {
		Map<String, byte[]> fields = new HashMap<String, byte[]>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			for (Map.Entry<String, String> param : params(exchange).entrySet()) {
				fields.put(param.getKey(), param.getValue().getBytes(StandardCharsets.UTF_8));
			}
			return fields;
		}
		byte[] body = body(exchange);
		byte[] delimiter = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		List<Integer> starts = new ArrayList<Integer>();
		for (int i = indexOf(body, delimiter, 0); i >= 0; i = indexOf(body, delimiter, i + delimiter.length)) {
			starts.add(i);
		}
		for (int p = 0; p + 1 < starts.size(); p++) {
			int start = lineEnd(body, starts.get(p));
			int end = starts.get(p + 1);
			// the line break before the next delimiter belongs to it
			end -= end > 1 && body[end - 2] == '\r' ? 2 : 1;
			int headerEnd = start;
			while (headerEnd < end && body[headerEnd] != '\r' && body[headerEnd] != '\n') {
				headerEnd = lineEnd(body, headerEnd);
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int name = headers.indexOf("name=\"");
			int dataStart = lineEnd(body, headerEnd);
			if (name >= 0 && dataStart <= end) {
				byte[] value = new byte[end - dataStart];
				System.arraycopy(body, dataStart, value, 0, value.length);
				fields.put(headers.substring(name + 6, headers.indexOf('"', name + 6)), value);
			}
		}
		return fields;
	}

	/** Where the line that holds position from ends, past its line break. */
	private static int lineEnd(byte[] data, int from) {
		int i = from;
		while (i < data.length && data[i] != '\n') {
			i++;
		}
		return i + 1;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * Sends a whole reply.
	 */
	static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
