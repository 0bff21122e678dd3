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
import java.util.HashMap;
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
