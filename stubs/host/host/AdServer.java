// Stand-in for the ad and promo server (outside the app): one HTTP server on this machine's
// loopback, port 8080, that the code's host name reaches through stubs/hosts. It serves the promo
// list and the ads from the data files beside it, takes sessions, and counts tracker hits. It prints
// each request it gets.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdServer {
	private static final Path DATA = Paths.get("stubs", "host");
	private static HttpServer server;

	/** Every request served, as "METHOD path?query", with a POST's body after a space. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private AdServer() {
	}

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
		server.createContext("/", AdServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().toString();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(exchange.getRequestMethod() + " " + uri + (body.isEmpty() ? "" : " " + body));
		System.out.println("server got: " + exchange.getRequestMethod() + " " + uri
				+ (body.isEmpty() ? "" : " " + body.substring(0, Math.min(body.length(), 60))));
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/selfpromo")) {
			answer(exchange, 200, new String(Files.readAllBytes(DATA.resolve("promo.json")), StandardCharsets.UTF_8));
		} else if (path.equals("/ad")) {
			String unit = query(exchange, "unit");
			JsonElement ad = JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve("ads.json")),
					StandardCharsets.UTF_8)).getAsJsonObject().get(unit);
			if (ad == null)
				answer(exchange, 500, "no ad for the unit " + unit);
			else
				answer(exchange, 200, ad.toString());
		} else {
			// the session and the show and click trackers
			answer(exchange, 200, "{}");
		}
	}

	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "="))
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
