package com.dradalia.stubs.vendorweb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * STAND-IN for the vendor's web services (not available). Listens on localhost only and serves a
 * site folder; the program reaches it through system properties that replace the vendor's
 * addresses with {@link #url()}:
 * <ul>
 * <li>{@code com.dradalia.introLocation} (intro view's browser): {@code /} is the site's
 * {@code index.html}, or a page listing the videos the site holds.</li>
 * <li>{@code com.dradalia.videoLocation} (intro video list): {@code /NAME.xml} lists the
 * {@code *.mp4} files of the site folder {@code NAME} as
 * {@code <videos><video text=".." link=".." imageLink=".."/></videos>}, the image being the
 * {@code .png} of the same name; the files themselves are served from the site.</li>
 * <li>{@code com.dradalia.updatesLocation} (weekly update check):
 * {@code /_licensemgr/getBuild.asp} answers {@code <build><version>V</version></build>} with the
 * build last given to {@link #publishBuild}, or 404 while none is published.</li>
 * <li>{@code com.dradalia.errorReportLocation} (error report):
 * {@code /support/uploads/errorReport.asp} takes a multipart/form-data POST, records its fields
 * and files (see {@link #errorReports()}) and answers 200; any other body gets 400.</li>
 * </ul>
 */
public final class VendorWebStandIn implements AutoCloseable {

	/** One received error report: its text fields and its files (field name to bytes). */
	public record ErrorReport(Map<String, String> fields, Map<String, byte[]> files) {
	}

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	private final HttpServer server;
	private final Path site;
	private final List<ErrorReport> errorReports = Collections.synchronizedList(new ArrayList<>());
	private volatile String build;

	/**
	 * Starts the stand-in on localhost, serving the given site folder; port 0 takes a free port.
	 */
	public VendorWebStandIn(int port, Path site) throws IOException {
		this.site = site.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/_licensemgr/getBuild.asp", this::answerBuild);
		server.createContext("/support/uploads/errorReport.asp", this::receiveErrorReport);
		server.createContext("/", this::serveSite);
		server.start();
	}

	/** The base URL to give as the properties' value. */
	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/** Makes the update check answer this build version from now on. */
	public void publishBuild(String version) {
		build = version;
	}

	/** The error reports received so far, oldest first. */
	public List<ErrorReport> errorReports() {
		synchronized (errorReports) {
			return new ArrayList<>(errorReports);
		}
	}

	private void answerBuild(HttpExchange exchange) throws IOException {
		log(exchange);
		String version = build;
		if (version == null) {
			answer(exchange, 404, "text/plain", "no build published".getBytes(StandardCharsets.UTF_8));
		} else {
			answer(exchange, 200, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<build><version>" + escape(version)
					+ "</version></build>\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	private void receiveErrorReport(HttpExchange exchange) throws IOException {
		log(exchange);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.startsWith("multipart/form-data") || at < 0) {
			answer(exchange, 400, "text/plain", "a multipart/form-data POST is expected".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ErrorReport report = parseMultipart(body, type.substring(at + "boundary=".length()).replace("\"", "").trim());
		errorReports.add(report);
		if (Boolean.getBoolean("standin.verbose")) {
			System.out.println("error report " + report.fields() + " files " + report.files().keySet());
		}
		answer(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Splits a multipart/form-data body (RFC 7578) at its boundary lines. Bytes map one to one onto
	 * ISO-8859-1 characters, so the search runs on a string and the contents come back as bytes.
	 */
	private static ErrorReport parseMultipart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		Map<String, String> fields = new LinkedHashMap<>();
		Map<String, byte[]> files = new LinkedHashMap<>();
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int partStart = start + delimiter.length();
			if (text.startsWith("--", partStart)) {
				break; // closing delimiter
			}
			int next = text.indexOf("\r\n" + delimiter, partStart);
			if (next < 0) {
				break;
			}
			String part = text.substring(partStart, next);
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd >= 0) {
				String headers = part.substring(0, headersEnd);
				byte[] content = part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
				Matcher name = NAME.matcher(headers);
				if (name.find()) {
					if (FILE_NAME.matcher(headers).find()) {
						files.put(name.group(1), content);
					} else {
						fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			start = next + 2;
		}
		return new ErrorReport(fields, files);
	}

	private void serveSite(HttpExchange exchange) throws IOException {
		log(exchange);
		String path = exchange.getRequestURI().getPath();
		Path file = site.resolve(path.substring(1)).normalize();
		if (!file.startsWith(site)) {
			answer(exchange, 404, "text/plain", new byte[0]);
		} else if (path.equals("/") && !Files.isRegularFile(site.resolve("index.html"))) {
			answer(exchange, 200, "text/html", introPage().getBytes(StandardCharsets.UTF_8));
		} else if (Files.isDirectory(file)) {
			serveFile(exchange, file.resolve("index.html"));
		} else if (path.endsWith(".xml") && Files.isDirectory(site.resolve(path.substring(1, path.length() - 4)))) {
			answer(exchange, 200, "text/xml", videoList(path.substring(1, path.length() - 4)).getBytes(StandardCharsets.UTF_8));
		} else {
			serveFile(exchange, file);
		}
	}

	private void serveFile(HttpExchange exchange, Path file) throws IOException {
		if (!Files.isRegularFile(file)) {
			answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = file.getFileName().toString();
		String type = name.endsWith(".html") ? "text/html" : name.endsWith(".xml") ? "text/xml"
				: name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		answer(exchange, 200, type, Files.readAllBytes(file));
	}

	/** The mp4 files of a site folder, by file name. */
	private List<String> videos(String folder) throws IOException {
		Path dir = site.resolve(folder);
		if (!Files.isDirectory(dir)) {
			return List.of();
		}
		try (Stream<Path> files = Files.list(dir)) {
			return files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".mp4")).sorted().toList();
		}
	}

	private String videoList(String folder) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<videos>\n");
		for (String video : videos(folder)) {
			String base = video.substring(0, video.length() - 4);
			xml.append("  <video text=\"").append(escape(base)).append("\" link=\"")
					.append(escape(url() + "/" + encode(folder) + "/" + encode(video))).append("\" imageLink=\"")
					.append(escape(url() + "/" + encode(folder) + "/" + encode(base + ".png"))).append("\"/>\n");
		}
		return xml.append("</videos>\n").toString();
	}

	/** The page at / when the site has no index.html: the videos of each folder of the site. */
	private String introPage() throws IOException {
		StringBuilder html = new StringBuilder("<html><head><title>News</title></head><body><h1>News and videos</h1>\n");
		try (Stream<Path> files = Files.isDirectory(site) ? Files.list(site) : Stream.empty()) {
			for (Path dir : files.filter(Files::isDirectory).sorted().toList()) {
				String folder = dir.getFileName().toString();
				for (String video : videos(folder)) {
					html.append("<p><a href=\"/").append(escape(encode(folder) + "/" + encode(video))).append("\">")
							.append(escape(video.substring(0, video.length() - 4))).append("</a></p>\n");
				}
			}
		}
		return html.append("</body></html>\n").toString();
	}

	/** A path segment as a URL holds it (a space becomes %20). */
	private static String encode(String segment) {
		return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void log(HttpExchange exchange) {
		if (Boolean.getBoolean("standin.verbose")) {
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		}
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type.startsWith("text/") ? type + "; charset=UTF-8" : type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/**
	 * Runs the stand-in until stopped: {@code java ... VendorWebStandIn [port [site [build]]]}.
	 */
	public static void main(String[] args) throws IOException {
		System.setProperty("standin.verbose", "true");
		Path site = Path.of(args.length > 1 ? args[1] : "vendor-web");
		Files.createDirectories(site);
		VendorWebStandIn standIn = new VendorWebStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0, site);
		if (args.length > 2) {
			standIn.publishBuild(args[2]);
		}
		System.out.println("vendor web stand-in at " + standIn.url() + " serving " + site.toAbsolutePath());
	}
}
