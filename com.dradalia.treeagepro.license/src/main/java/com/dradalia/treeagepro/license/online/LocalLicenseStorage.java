/*
 * Local storage backed by two secure-preference files named "tlic". One sits under the
 * configuration location, or under its parent when there is one; the other sits under the user
 * location. load first opens only files that already exist and, if no program store results, opens
 * again with creation forced. When both stores are opened for a single user, an existing file is
 * copied over the other, with the program file winning when both exist. The boolean system
 * property tlsRunning turns the user store off.
 */
package com.dradalia.treeagepro.license.online;

import com.dradalia.treeagepro.usage.UsageDataCollector;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.osgi.service.datalocation.Location;
import org.slf4j.LoggerFactory;

public final class LocalLicenseStorage extends AbstractLicenseStorage {

  @Override
  public final boolean load() throws StorageException {
    boolean running = Boolean.getBoolean("tlsRunning");
    initStorage(false, !running);
    // The second pass forces opening; only this path returns true.
    if (programPreferences == null) {
      initStorage(true, !running);
      return true;
    }
    return false;
  }

	/**
	 * Both fields are cleared first, so a skipped or failed open leaves them null. Stores are
	 * opened only when forced or when a file already exists; otherwise a no-license usage event is
	 * logged.
	 */
	private void initStorage(boolean flush, boolean isSingleUser) throws StorageException {
		userPreferences = null;
		programPreferences = null;
		try {
			URL programUrl = getConfigurationLocationUrl(), userUrl = getUserLocationUrl();
			boolean hasUserFile = isSingleUser && new File(userUrl.getPath()).exists();
			boolean hasProgramFile = programUrl != null && new File(programUrl.getPath()).exists();

			LicenseStorageLogger.logLocation("program location", programUrl);
			LicenseStorageLogger.logLocation("user location", userUrl);
			if(flush || hasUserFile || hasProgramFile) {
				programPreferences = programUrl != null ? openStorage(programUrl) : null;
				ISecurePreferences u = programPreferences;
				
				LicenseStorageLogger.traceOpened();
				if(isSingleUser) {
					userPreferences = openStorage(userUrl);
					u = userPreferences;

					LicenseStorageLogger.traceOpened();
					// If only the user file exists, the user store is copied into the program
					// store. If the program file exists, it is copied into the user store. If
					// neither exists, as on a forced first open, nothing is copied.
					if(hasUserFile && !hasProgramFile && programUrl != null) {
						LicenseStorageLogger.traceFailure();
						syncPreferences(programPreferences, userPreferences);
					} else if(hasProgramFile) {
						LicenseStorageLogger.traceFailure();
						syncPreferences(userPreferences, programPreferences);
					}
				}
			} else {
				new UsageDataCollector().logActionAsync(UsageDataCollector.UsageDataAction.NO_LICENSE);
			}
		} catch(MalformedURLException  ex) {
			String errorMessage = "MalformedURLException" + ex.getMessage();
			LicenseStorageLogger.traceFailure();
			throw new StorageException(0, "License storage init failed url:\n" +  Platform.getUserLocation().getURL().toString() + ";\n " +
					Platform.getConfigurationLocation().getURL().toString() + ";\n " + ex.getMessage());
		} catch(IOException ex) {
			String errorMessage = "IOException: " + ex.getMessage();
			LicenseStorageLogger.traceFailure();
			throw new StorageException(0, "License storage init failed io: \n" + "programNode: " + (programPreferences != null ? programPreferences.absolutePath() : "null") 
          + ";\n" + "userNode: " + (userPreferences != null ? userPreferences.absolutePath() : "null") 
          + ";\n" +  Platform.getUserLocation().getURL().toString() 
          + ";\n " + Platform.getConfigurationLocation().getURL().toString() + ";\n " + ex.getMessage());
		}
	}

	/**
	 * The target is cleared before copying, and only keys shorter than 30 characters are copied,
	 * encrypted. A failure is logged and swallowed, so the target may be left cleared or partly
	 * filled.
	 */
	private static void syncPreferences(ISecurePreferences to, ISecurePreferences from) {
		try {
			to.clear();
			for(String k : from.keys()) {
				if(k.length() < 30)
					to.put(k, from.get(k, null), true);
			}
			to.flush();
		} catch(Exception ex) {
			LoggerFactory.getLogger(LocalLicenseStorage.class).error("", ex);
			String errorMessage = "License storage not synched";
			LicenseStorageLogger.traceFailure();
			LoggerFactory.getLogger(LocalLicenseStorage.class).error(errorMessage, new StorageException(0, errorMessage));
		}
	}

	/**
	 * Returns null when there is no user location. The user directory is created if missing; if
	 * that fails, a "user" subdirectory under the configuration location is used instead, and a
	 * StorageException is thrown if that cannot be created either.
	 */
	private static URL getUserLocationUrl() throws MalformedURLException, StorageException {
		Location location = Platform.getUserLocation();

		if(location == null)
			return null;

		URL url = location.getURL();
		File dir = new File(url.getPath());


		boolean  wrongPath = false;
		try {
			wrongPath = !dir.exists() && !dir.mkdirs();
		} catch(Exception ex) {
			wrongPath = true;
		}

		String userLoc = "user" + File.separator;
		if(wrongPath) {
			url = new URL( String.valueOf(Platform.getConfigurationLocation().getURL() ) +  userLoc);
			dir = new File(url.getPath());
			if(!dir.exists() && !dir.mkdirs()) {
				throw new StorageException(0, "License storage init failed: \n" +  Platform.getUserLocation().getURL().toString() + ";\n "
						+ url +";\n ");
			}
		}
		// "tlic" is appended to the URL text directly, so the file lands inside the directory only
		// if the URL ends with a separator.
		return new URL(url + "tlic");
	}

	private static URL getConfigurationLocationUrl() throws MalformedURLException {
		Location location = Platform.getConfigurationLocation();

		if(location == null)
			return null;

		Location parent = location.getParentLocation();
		if(parent != null)
			location = parent;
		return new URL(String.valueOf(location.getURL()) + "tlic");
	}

  @Override
  public final void release() {
  }

}
