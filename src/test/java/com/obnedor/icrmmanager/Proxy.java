package com.obnedor.icrmmanager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands between the app and the stub server: notes what the pattern's group finds in each request, holds a
 * request whose note equals {@code held} (up to 10 s) and, while {@code down}, answers 503.
 */
final class Proxy {

	final List<String> tries = new CopyOnWriteArrayList<>();
	volatile boolean down;
	volatile String held;
	private final HttpServer http;

	Proxy(String target, String noted) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes(), reply = new byte[0];
			Matcher note = Pattern.compile(noted).matcher(new String(body, "UTF-8"));
			String n = note.find() ? note.group(1) : null;
			if (n != null) tries.add(n);
			for (int i = 0; i < 500 && n != null && n.equals(held); i++) {
				try { Thread.sleep(20); } catch (InterruptedException e) { break; }
			}
			int status = 503;
			if (!down) {
				HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
				c.setDoOutput(true);
				c.setRequestProperty("SOAPAction", ex.getRequestHeaders().getFirst("SOAPAction"));
				c.getOutputStream().write(body);
				status = c.getResponseCode();
				reply = c.getInputStream().readAllBytes();
			}
			ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		http.start();
	}

	/** The endpoint the app is pointed at instead of the server's. */
	String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/Service.asmx";
	}

	void stop() {
		http.stop(0);
	}
}
