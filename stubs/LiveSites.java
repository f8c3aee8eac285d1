/*
 * Stand-in for the live sites, which cannot be reached from here. It serves the pages that the
 * user lays in DIR, and is the HTTP proxy that the program is pointed at:
 *
 *   java stubs/LiveSites.java DIR PORT
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT -jar target/live-crawler-1.0-SNAPSHOT.jar
 *
 * http://HOST/PATH?QUERY is answered with the file DIR/HOST/PATH?QUERY, a path ending in "/" with
 * DIR/HOST/PATH/index.html, and 404 when there is no such file. It holds no pages of its own.
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LiveSites {
	public static void main(String[] args) throws IOException {
		final File dir = new File(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				URI uri = exchange.getRequestURI();
				String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
				String path = uri.getRawPath().endsWith("/") ? uri.getRawPath() + "index.html" : uri.getRawPath();
				if( uri.getRawQuery() != null )
					path += "?" + uri.getRawQuery();
				File file = new File(new File(dir, host), path);
				System.out.println(exchange.getRequestMethod() + " " + uri + " -> " + (file.isFile() ? file : "404"));
				// Every request method gets the same answer, the stored file or a plain "Not
				// Found" 404, and no Content-Type header is set, whereas a real site may answer
				// otherwise.
				byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "Not Found".getBytes("UTF-8");
				exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.out.println("LiveSites: serving " + dir + " on 127.0.0.1:" + args[1]);
	}
}
