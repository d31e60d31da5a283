package com.dradalia.treeagepro.license;

import com.dradalia.treeagepro.license.a.f;

import java.io.FileNotFoundException;

import org.eclipse.equinox.security.storage.StorageException;

/**
 * <p>
 * Interface for saving and retrieving cryptographic keys.
 * </p>
 */
public interface ILicenseStorage {

    /**
     * Base name under which the license data is stored.
     */
    String FILE_NAME = "tlic";

    /**
     * name of property in ILicenseStorage signaling TLS is running and thus
     * should prevent even another instance from running.
     */
    String TLS_RUNNING = "tlsRunning";

    /**
     * Initializing the license storage.
     */
    boolean init() throws LicenseException, FileNotFoundException, f, StorageException;

    String getOldSerial() throws StorageException;

    void setOldSerial(String oldSerial) throws StorageException;

    String getSerial() throws StorageException;

    void setSerial(String serial) throws StorageException;

    String getActivationKey() throws StorageException;

    void setActivationKey(String actKey) throws StorageException;

    String getKey2() throws StorageException;

    void setKey2(String key) throws StorageException;

    /**
     * Returns a Long rather than a long, so no recorded trial can be reported as null.
     * setTrialExpiration always takes a value.
     */
    Long isPreviousTrialStarted() throws StorageException;

    void setTrialExpiration(long date) throws StorageException;

    /**
     * A plain boolean, so unlike the trial date there is no unset state.
     */
    boolean isLicenseHiddenKilled() throws StorageException;

    void setLicenseHiddenKilled(boolean isKilled) throws StorageException;

    String killLicense();

    /**
     * @return true if necessary to connect to another system to write/read the
     * license information
     */
    boolean isNetworkStorage();

    /**
     * Pairs with isNetworkStorage(), which says whether another system holds the license data.
     */
    String getNetworkServer();

    void dispose();

}
