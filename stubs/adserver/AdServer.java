/*
 * Stand-in for the ad server, which is not rebuilt here: on 127.0.0.1 port 80 it answers
 * POST /device with the ad settings read from stubs/ad.json (or the file named by the
 * property adserver.answer) and serves GET /static/<name> from stubs/static.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdServer {

	/** The body of the last POST /device, for a test to read. */
	public static volatile String lastRequest;

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/device", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("ad server: received " + body);
			lastRequest = body;
			Path answer = Paths.get(System.getProperty("adserver.answer", "stubs/ad.json"));
			send(exchange, 200, Files.readAllBytes(answer));
		});
		server.createContext("/static/", exchange -> {
			Path file = Paths.get("stubs/static", exchange.getRequestURI().getPath().substring("/static/".length()));
			boolean found = Files.isRegularFile(file);
			System.out.println("ad server: GET " + exchange.getRequestURI() + (found ? "" : " (not found)"));
			if (found)
				send(exchange, 200, Files.readAllBytes(file));
			else
				send(exchange, 404, new byte[0]);
		});
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
