package com.dradalia.treeagepro.d3js;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The page template, scripts and styles of the JavaScript charts, kept in this bundle under
 * templates/, and the d3 library they draw with.
 */
public final class D3JS {

	private static final String D3_LIBRARY = "d3.min.js";

	private static final Map<String, Optional<String>> CACHE = new ConcurrentHashMap<>();

	private D3JS() {
	}

	/**
	 * The text of the template with this file name (e.g. "template.html", "common.js",
	 * "standard-xy.css"), or empty when the bundle has none.
	 */
	public static Optional<String> getTemplate(String name) {
		return CACHE.computeIfAbsent(name, D3JS::read);
	}

	/**
	 * The d3 library's script.
	 */
	public static String getD3Library() {
		return getTemplate(D3_LIBRARY).orElseThrow(() -> new IllegalStateException("The d3 library is missing from the bundle"));
	}

	private static Optional<String> read(String name) {
		try (InputStream in = D3JS.class.getResourceAsStream("/templates/" + name)) {
			if (in == null)
				return Optional.empty();
			return Optional.of(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
