/*
 * Stand-in for the ad server, which is not rebuilt here: over HTTPS on 127.0.0.1 port 443, with
 * the key pair that the build makes for adserver.example, it answers POST /device with the ad
 * settings read from stubs/ad.json (or the file named by the property adserver.answer) and
 * serves GET /static/<name> from stubs/static.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer {

	/** The body of the last POST /device, for a test to read. */
	public static volatile String lastRequest;

	public static HttpServer start() throws IOException {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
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

	/** The test JVM trusts the same key store that holds the server's key. */
	private static SSLContext sslContext() throws IOException {
		try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
