/*
 * Contract for where the license serial and its keys are kept. load reads or refreshes the backing
 * store, the getters and setters access stored values, consumeKeys takes the stored keys, and
 * release frees what load acquired.
 */
package com.dradalia.treeagepro.license.online;

import com.dradalia.treeagepro.license.LicenseException;

import org.eclipse.equinox.security.storage.StorageException;

public interface LicenseStorage {
	/**
	 * The result's meaning is left to each implementation; the local storage returns true when it
	 * had to force its stores open.
	 */
	public abstract boolean load() throws LicenseException, StorageException;

	public abstract String getSerial() throws StorageException;

	public abstract void setSerial(String serial) throws StorageException;

	public abstract String getPrimaryKey() throws StorageException;

	public abstract void setPrimaryKey(String key) throws StorageException;

	public abstract String getSecondaryKey() throws StorageException ;

	public abstract void setSecondaryKey(String key) throws StorageException;
	
	public abstract void setTertiaryKey(String key) throws StorageException;
	
	public abstract String getTertiaryKey() throws StorageException;
	
	public abstract String consumeKeys();

  public abstract void release();
}
