/*
 * Shared base for license storages that keeps a serial and three keys in up to two Eclipse
 * secure-preference stores, a per-user one and a program-wide one, which subclasses open through
 * openStorage and assign to the two fields. Writes go to each open store and flush it. Reads
 * prefer a non-empty user value and otherwise fall back to the program store. consumeKeys reads
 * the primary and secondary keys and removes them, so a later call on the same stores gets the
 * ":0-0" fallback instead.
 */
package com.dradalia.treeagepro.license.online;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.slf4j.LoggerFactory;

public abstract class AbstractLicenseStorage implements LicenseStorage {

  private static final char[] passwordChars = { 'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E' };
  /**
   * Both stores start as null and are assigned by subclasses; a null store is skipped on write,
   * and a null user store is skipped on read.
   */
  ISecurePreferences userPreferences;
  ISecurePreferences programPreferences;
	
	public AbstractLicenseStorage() {
		super();
	}
	
	@Override
	public String consumeKeys() {
		String keys = "";
		try {
			if(userPreferences != null)
				keys = readKeysAndClear(userPreferences);
			if(programPreferences != null)
				keys = readKeysAndClear(programPreferences);
		} catch (Exception e) {
			LoggerFactory.getLogger(AbstractLicenseStorage.class).error("", e);
		}
		return keys;
	}

	/**
	 * The result is the first 29 characters of the primary key, then '#', then the secondary key.
	 * For example, a 35-character primary key with secondary "ab" gives its first 29 characters
	 * followed by "#ab".
	 */
	private static String readKeysAndClear(ISecurePreferences p) {
		String keys = "";
		try {
			keys = p.get("key42", "0").substring(0, 29) + "#" + p.get("key2","");
			p.remove("key42");
			p.remove("key");
			p.remove("key2");
			p.flush();
		} catch(Exception e) {
			// A missing primary key yields the default "0", which is shorter than 29, so substring
			// throws and the result is ":0-0". A failure after the text is built, such as in
			// flush, appends ":0-0" to that text instead.
			keys += ":0-0";
		}
		return keys;
	}
	
	@Override
	final public String getSerial() throws StorageException {
		String s = getValue("serial");
		if (s != null && !s.isEmpty()) {
			// Whitespace is stripped on read as well as on write, so a value stored with spaces
			// still comes back compact.
			s = s.replaceAll("\\s","");
		}
		return s;
	}
	
	@Override
	public void setSerial(String s) throws StorageException {
		if (s != null && !s.isEmpty()) {
			s = s.replaceAll("\\s","");
		} else {
			s = "";
		}
		putValue("serial", s);
	}
	
	@Override
	final public String getPrimaryKey() throws StorageException {
		return getValue("key42");
	}
	
	@Override
	public void setPrimaryKey(String key) throws StorageException {
		putValue("key42", key);
	}

	@Override
	final public String getSecondaryKey() throws StorageException {
		return getValue("key2");
	}	

	@Override
	public void setSecondaryKey(String key) throws StorageException {
		putValue("key2", key);
	}	
	
	@Override
	final public void setTertiaryKey(String key) throws StorageException{
	  putValue("key3", key);
	}
	
	@Override
	final public String getTertiaryKey() throws StorageException {
	  return getValue("key3");
	}
	
  // Only a failure on the program storage is reported
  private void putValue(String key, String value) throws StorageException {
    StorageException error;
	
    try {
      error = null;
      writeValue(userPreferences, key, value);
    } catch (StorageException ex) {
      error = ex;
    }
    try {
      // Resetting error before the second write is what drops a user-store failure once the
      // program store has been tried.
      error = null;
      writeValue(programPreferences, key, value);
    } catch (StorageException ex) {
      error = ex;
    }
    if (error != null)
      throw new StorageException(0, "license storage not initialized (p) " + error.getCause().getMessage());
  }
	
	/**
	 * A null store is a no-op, so putValue can pass both fields unconditionally. The true argument
	 * asks the secure store to encrypt the value. A flush IOException is logged and rethrown
	 * wrapped in a StorageException.
	 */
	private static void writeValue(ISecurePreferences p, String key, String value) throws StorageException {
    if (p == null)
      return;
    p.put(key, value, true);
    try {
      p.flush();
    } catch (IOException e) {
      LoggerFactory.getLogger(AbstractLicenseStorage.class).error("", e);
      throw new StorageException(0, e);
    }
  }
	
	/**
	 * An empty user value counts as absent, so user "" with program "X" gives "X". This throws
	 * only when the user value is empty or missing and no program store is open.
	 */
	private String getValue(String key) throws StorageException {
		String value;
		if(userPreferences != null) {
			value = userPreferences.get(key, "");
			if(!value.isEmpty()) {
				return value;
			}
		}
    if(programPreferences != null)
			return programPreferences.get(key, "");
		else
			throw new StorageException(0, "license storage not initialized (g)");
	}
	
	/**
	 * Supplies a built-in default password through the Equinox defaultPassword option as a PBE key
	 * spec when opening the store at url.
	 */
	protected static ISecurePreferences openStorage(URL url) throws IOException {
		return SecurePreferencesFactory.open(url, Collections.singletonMap("org.eclipse.equinox.security.storage.defaultPassword", new PBEKeySpec(passwordChars)));
	}
}
