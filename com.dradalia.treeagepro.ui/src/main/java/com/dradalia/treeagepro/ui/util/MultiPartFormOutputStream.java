package com.dradalia.treeagepro.ui.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Writes an HTTP multipart/form-data body (RFC 7578): text fields and files, each part opened by
 * the boundary line, and the closing boundary on close.
 */
public class MultiPartFormOutputStream {
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	private final DataOutputStream out;
	private final String boundary;

	public MultiPartFormOutputStream(OutputStream os, String boundary) {
		if (os == null) {
			throw new IllegalArgumentException("Output stream is required.");
		}
		if (boundary == null || boundary.isEmpty()) {
			throw new IllegalArgumentException("Boundary stream is required.");
		}
		this.out = new DataOutputStream(os);
		this.boundary = boundary;
	}

	public void writeField(String name, String value) throws IOException {
		out.writeBytes(PREFIX + boundary + LINE_END);
		out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
		out.writeBytes(LINE_END);
		if (value != null) {
			out.write(value.getBytes(StandardCharsets.UTF_8));
		}
		out.writeBytes(LINE_END);
		out.flush();
	}

	public void writeFile(String name, String mimeType, String fileName, InputStream is) throws IOException {
		if (is == null) {
			throw new IllegalArgumentException("Input stream cannot be null.");
		}
		if (fileName == null || fileName.isEmpty()) {
			throw new IllegalArgumentException("File name cannot be null or empty.");
		}
		out.writeBytes(PREFIX + boundary + LINE_END);
		out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + LINE_END);
		if (mimeType != null) {
			out.writeBytes("Content-Type: " + mimeType + LINE_END);
		}
		out.writeBytes(LINE_END);
		is.transferTo(out);
		out.writeBytes(LINE_END);
		out.flush();
	}

	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Writes the closing boundary and closes the stream.
	 */
	public void close() throws IOException {
		out.writeBytes(PREFIX + boundary + PREFIX + LINE_END);
		out.flush();
		out.close();
	}

	public String getBoundary() {
		return boundary;
	}

	/**
	 * A boundary that does not occur in ordinary text: dashes followed by the current time in hex.
	 */
	public static String createBoundary() {
		return "--------------------" + Long.toString(System.currentTimeMillis(), 16);
	}

	/**
	 * An uncached connection ready for a POST with a body.
	 */
	public static HttpURLConnection createConnection(URL url) throws IOException {
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setRequestMethod("POST");
		urlConn.setDoInput(true);
		urlConn.setDoOutput(true);
		urlConn.setUseCaches(false);
		urlConn.setDefaultUseCaches(false);
		return urlConn;
	}

	public static String getContentType(String boundary) {
		return "multipart/form-data; boundary=" + boundary;
	}
}
