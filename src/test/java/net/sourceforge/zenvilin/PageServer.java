/*
 * A JUnit rule that replaces the network for tests. Before each test it starts an HTTP server on a
 * free loopback port and sets http.proxyHost and http.proxyPort to point at it, so plain HTTP
 * connections reach it with the full URL as the request URI. Tests fill pages with bodies to serve
 * and read requests to see what was fetched. The constants are sample bodies shared by the test
 * classes.
 */
package net.sourceforge.zenvilin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

/**
 * Test page server on 127.0.0.1, set as the JVM's HTTP proxy while a test runs: answers each URL
 * with the page put for it, else 404, and records the URLs asked.
 */
public class PageServer extends ExternalResource {
	public static final String LIVETUBE_FEED = "<feed>"
		+ "<entry><id>http://h.livetube.cc/alice/show1</id><title>アリスの配信</title><author><name>alice</name></author></entry>"
		+ "<entry><id>http://h.livetube.cc/bob/show2</id><title>Bob live</title><author><name>bob</name></author></entry></feed>";
	public static final String CAVETUBE_FEED = "<feed>"
		+ "<entry><id>http://gae.cavelis.net/live/1</id><title>Cave one</title><author><name>carol</name></author>"
		+ "<viewer>30</viewer><listener>12</listener><comment_num>45</comment_num></entry>"
		+ "<entry><id>http://gae.cavelis.net/live/2</id><title>Cave two</title><author><name>dave</name></author>"
		+ "<viewer>3</viewer><listener>1</listener><comment_num>4</comment_num></entry></feed>";
	public static final String NICONAMA_URL = "http://live.nicovideo.jp/watch/lv100";
	public static final String NICONAMA_PAGE = "<title>ニコ生の番組 - ニコニコ生放送</title>\n"
		+ "<a href=\"http://com.nicovideo.jp/community/co123\" target=\"_blank\">";

	public final Map<String, String> pages = new ConcurrentHashMap<String, String>();
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	HttpServer server;

	@Override
	protected void before() throws IOException {
		// Port 0 asks the system for any free port, which is read back below for the proxy
		// setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Through a proxy the request line carries the full URL, so keys in pages must be
				// complete URLs, including any query.
				String url = exchange.getRequestURI().toString();
				requests.add(url);
				String page = pages.get(url);
				// The content length is the byte count after UTF-8 encoding, which differs from
				// the string length for the non-ASCII samples.
				byte[] body = (page == null ? "Not Found" : page).getBytes("UTF-8");
				exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@Override
	protected void after() {
		server.stop(0);
	}
}
