package com.dradalia.treeagepro.license.network;

import com.dradalia.treeagepro.license.LicenseException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * As a Remote interface, every method must declare RemoteException, and arguments such as
 * NetworkClient cross the wire, so they must be serializable or remote objects.
 */
@SuppressWarnings({"UtilityClass"})
public interface INetworkLicenseManager extends Remote
{
    // Compile-time constant, so its value is copied into code that uses it; clients and server
    // must be rebuilt together when it changes.
    public final static int RMI_PORT = 11099;

    /**
     * This is the call that client code should invoke to get a license token.
     * All calls to getLicense from the same client should be fulfilled with a call to
     * {@link INetworkLicenseManager#releaseLicense}.
     *
     * @param clientID the client that is requesting the token
     *
     * @return the license token
     *
     * @throws IllegalArgumentException
     * @throws RemoteException
     * @throws LicenseException
     */
    @SuppressWarnings({"BooleanMethodNameMustStartWithQuestion"})
    public String getLicense(final NetworkClient clientID)
            throws LicenseException, IllegalArgumentException, RemoteException;

    /**
     * This is the call to release the clients reference to a token. This marks the client as no long in use so the
     * server can reuse the token for another client.
     *
     * @param clientID the client that has finished using the token
     *
     * @return true if operation was correctly performed and the client had a valid release
     *
     * @throws IllegalArgumentException
     * @throws RemoteException
     */
    @SuppressWarnings({"BooleanMethodNameMustStartWithQuestion"})
    public boolean releaseLicense(final NetworkClient clientID)
            throws IllegalArgumentException, RemoteException;

    /**
     * This call returns the number of available tokens the server will allow
     *
     * @return number of available tokens
     *
     * @throws RemoteException
     */
    public int getAvailableTokens() throws RemoteException;
}
