/*
 * Static debug logging helpers for license storage: one marks the end of a session, two are empty
 * trace hooks, and logLocation reports a store URL and whether its file exists.
 */
package com.dradalia.treeagepro.license.online;

import java.io.File;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseStorageLogger {
	
	public static void logSessionFinished() {
		LoggerFactory.getLogger(LicenseStorageLogger.class).debug("Session finished");
	}
	
	public static void traceOpened() {
	}

  public static void traceFailure() {
	}

	public static void logLocation(String name, URL url) {
		Logger log = LoggerFactory.getLogger(LicenseStorageLogger.class);
		// The file check runs only when debug is enabled; a null url logs "null" and "not exists".
		if(log.isDebugEnabled()) {
			boolean hasFile = url != null && new File(url.getPath()).exists();
			log.debug("{}: {}, {}", name, url == null ? "null" : url.getFile(), hasFile ? "exists" : "not exists");
		}
	}
}
