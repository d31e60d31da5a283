package com.dradalia.treeagepro.core.util;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;

public final class SystemUtils {

	public static int numberOfProcessors() {
		// Gives the processor count the JVM reports for this process.
		return Runtime.getRuntime().availableProcessors();
	}

	/**Experimental features JVM flag.**/
	public static final String ENABLE_EXPERIMENTAL_FLAG = "com.dradalia.enableExperimentalFeatures";
	/** Flag indicating whether "experimental" features (i.e. features that are not yet fully vetted)
	 * should be enabled.
	 *
	 * @see com.dradalia.enableExperimentalFeatures */
	public static final boolean ENABLE_EXPERIMENTAL_FEATURES = Boolean.getBoolean(ENABLE_EXPERIMENTAL_FLAG);

	/**
	 * Read once at class initialisation, with the same "true"-only rule.
	 */
	private static final boolean SUPPRESS_DIALOGS = Boolean.getBoolean("suppressDialogs");

	private SystemUtils() {
		//Prevent instantiation
	}

	public static final String CONTENT_TYPE_TREE = "com.dradalia.tree";
	public static final String CONTENT_TYPE_SUBTREE = "com.dradalia.subtree";
	public static final String CONTENT_TYPE_PACKAGE = "com.dradalia.package";
	public static final String CONTENT_TYPE_GLOBAL_TABLES = "com.dradalia.tables";
	public static final String CONTENT_TYPE_REPORT_PACKAGE = "com.dradalia.report.package";
	public static final String CONTENT_TYPE_TREE_TEMPLATE = "com.dradalia.treeTemplate";
	public static final String CONTENT_TYPE_ENCRYPTED = "com.dradalia.treeEncrypted";
	public static final String CONTENT_TYPE_PLAYERMODEL = "com.dradalia.treePlayer";
	public static final String CONTENT_TYPE_COMPRESSED = "com.dradalia.treeCompressed";
	public static final String CONTENT_TYPE_DIAGX = "com.dradalia.diagx";

	public static final String CONTENT_TYPE_200X_TREE = "com.dradalia.200x.tree";
	public static final String CONTENT_TYPE_200X_PACKAGE = "com.dradalia.200x.package";
	public static final String CONTENT_TYPE_200x_GRAPH = "com.dradalia.200x.graph";
	public static final String CONTENT_TYPE_200x_INFLUENCE = "com.dradalia.200x.influence";
	public static final String CONTENT_TYPE_STATE_DIAGRAM = "com.dradalia.stdx";
	public static final String CONTENT_TYPE_INFLUENCE_DIAGRAM = "com.dradalia.indx";

	/**
	 * Returns an empty array when no content type is registered under the ID.
	 */
	public static String[] getFileExtensions(String contentTypeID) {
		IContentType contentType = Platform.getContentTypeManager().getContentType(contentTypeID);
		if(contentType != null) {
			return contentType.getFileSpecs(IContentType.FILE_EXTENSION_SPEC);
		}
		return new String[0];
	}

	/**
	 * Held in memory only and shared by all callers. The synchronized wrapper makes single get and
	 * put calls thread-safe. An unset key reads as null.
	 */
	private static final Map<String, String> properties = Collections.synchronizedMap(new HashMap<>());

	/**Get the system property associated with specified property lookup string.
	 * <b>This does not query actual JVM system properties. You muse first call
	 * {@link SystemUtils#setProperty(String, String)}.</b>
	 * This provides a central place for editor properties to be stored. It does
	 * not persist the settings when the JVM exits.**/
	public static String getProperty(String key) {
		return properties.get(key);
	}

	/**Associate the specified value to the specified uniquely identifiable lookup
	 * string. This does not actually set JVM system properties. You must call
	 * {@link SystemUtils#getProperty(String)} to retreive this data.
	 * This provides a central place for editor properties to be stored. A custom
	 * convention for lookup strings is required for convenient key management.**/
	public static void setProperty(String key, String value) {
		properties.put(key, value);
	}

	/**Get value of current <code>suppressDialogs</code> system property setting.
	 * @return <code>true</code> iff the system property is set*/
	public static boolean suppressDialogs() {
		return SUPPRESS_DIALOGS;
	}

	/**
	 * Reads the process output in the platform default charset, then blocks until it exits. A
	 * non-zero exit code raises IOException carrying the error stream text. An interrupt while
	 * waiting surfaces as an unchecked exception.
	 */
	public static String runSimpleProcess(String... cmdArray) throws IOException {
		try {
			Process process = Runtime.getRuntime().exec(cmdArray);
			String output = new String(process.getInputStream().readAllBytes());
			int returnCode = process.waitFor();
			if(returnCode != 0) { throw new IOException(new String(process.getErrorStream().readAllBytes())); }
			return output;
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

}
