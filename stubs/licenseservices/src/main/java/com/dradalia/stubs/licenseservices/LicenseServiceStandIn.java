package com.dradalia.stubs.licenseservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the vendor's online licence web service (not available). Listens on localhost
 * only; the program reaches it through -Dcom.dradalia.allowLSLocationOverride=true
 * -Dcom.dradalia.LSLocation=http://localhost:PORT.
 * <ul>
 * <li>{@code /license/*.asp} (activation, release, availability, serial preliminaries, user info):
 * holds no serial, so it refuses every request with {@code result=-22} (serial not valid).</li>
 * <li>{@code /usagedata/dataCollect.asp}: records each posted usage form and answers {@code OK}.</li>
 * </ul>
 * Every request is recorded (see {@link #requests()}).
 */
public final class LicenseServiceStandIn implements AutoCloseable {

	/** One received request: the path and its decoded form fields. */
	public record Request(String path, Map<String, String> form) {
	}

	private final HttpServer server;
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Starts the stand-in on localhost; port 0 takes a free port.
	 */
	public LicenseServiceStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/license/", exchange -> answer(exchange, "result=-22\nmessage=The serial number is not known to this license service.\n"));
		server.createContext("/usagedata/dataCollect.asp", exchange -> answer(exchange, "OK\n"));
		server.start();
	}

	/** The base URL to give as com.dradalia.LSLocation. */
	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/** The requests received so far, oldest first. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	private void answer(HttpExchange exchange, String body) throws IOException {
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Request request = new Request(exchange.getRequestURI().getPath(), parseForm(text));
		requests.add(request);
		if (Boolean.getBoolean("standin.verbose")) {
			System.out.println(request);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parseForm(String text) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Runs the stand-in until stopped: {@code java ... LicenseServiceStandIn [port]}. */
	public static void main(String[] args) throws IOException {
		System.setProperty("standin.verbose", "true");
		LicenseServiceStandIn standIn = new LicenseServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("licence service stand-in at " + standIn.url());
	}
}
