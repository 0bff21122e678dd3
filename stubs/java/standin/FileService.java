// Stand-in for a download host (the Kala SDK's SimpleThreadDownloader): GET /files/<name> serves
// the file <name> from the folder target/download-host, whole (200) or, for "Range: bytes=N-",
// from byte N on (206). It sends 4 KB every 10 ms, as a slow link would, so that a download can
// be paused midway. A missing file gets 404 with a short text body, as file hosts send.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

final class FileService implements HttpHandler {
	private static final File FOLDER = new File("target/download-host");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		File file = new File(FOLDER, exchange.getRequestURI().getPath().substring("/files/".length()));
		if (!file.isFile()) {
			StandInServer.reply(exchange, 404, "text/plain", "404 Not Found\n".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.matches("bytes=\\d+-");
		long from = partial ? Long.parseLong(range.substring(6, range.length() - 1)) : 0;
		long length = file.length();
		if (partial && from >= length) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
			StandInServer.reply(exchange, 416, "text/plain", new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		if (partial) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		}
		exchange.sendResponseHeaders(partial ? 206 : 200, length == 0 ? -1 : length - from);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(from);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				out.flush();
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the client went away (a paused or cancelled download)
		}
	}
}
