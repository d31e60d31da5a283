/*
 * Client side of the RMI connection: holds a registry stub for a host and port, looks up remote
 * objects by name, and probes the server by fetching IApplication and comparing its version. The
 * outcome of the last probe stays in available and error.
 */
package com.dradalia.treeagepro.oi.rmi.client;

import com.dradalia.treeagepro.oi.rmi.IApplication;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class RMIClient {
	public static volatile int localRmiPort = 1099;
	public static final int REGISTRY_PORT_MIN = 1099;
	public static final int REGISTRY_PORT_MAX = 1109;

	private final Registry registry;

	private final String host;
	private final int port;
	private boolean available;
	private Exception error;

	public RMIClient() throws RemoteException {
		this(null);
	}

	public RMIClient(String sHost) throws RemoteException {
		this(sHost, REGISTRY_PORT_MIN);
	}

	public RMIClient(String sHost, int iPort) throws RemoteException {
		super();
		host = sHost;
		// A port of zero or less becomes 1099, matching LocateRegistry's own default for such
		// ports, so getPort and isDefaultPort report the port actually used. For example, 0 gives
		// 1099.
		port = iPort <= 0 ? REGISTRY_PORT_MIN : iPort;
		// getRegistry only builds a stub and contacts nothing, so an unreachable registry shows up
		// later, in lookup or checkAvailability.
		registry = LocateRegistry.getRegistry(sHost, iPort);
	}

	public Remote lookupRemoteObject(String sInterfaceRegistryName) throws Exception {
		return registry.lookup(sInterfaceRegistryName);
	}

	public boolean isAvailable() {
		return available;
	}

	/**
	 * A null required version skips the comparison. Any failure, whether lookup, cast, remote call
	 * or mismatch, sets available to false and keeps the exception for getError.
	 */
	public boolean checkAvailability(String sRequiredVersion) {
		try {
			error = null;
			IApplication app = (IApplication) registry.lookup(IApplication.REGISTRY_NAME);
			String sVersion = app.getServerVersion();
			if (sRequiredVersion != null && !sVersion.equals(sRequiredVersion)) {
				throw new Exception(String.format("Master/slave product versions mismatch. Master version: %s, slave version: %s", sRequiredVersion,
						sVersion));
			}
			available = true;
		} catch (Exception ex) {
			error = ex;
			available = false;
		}
		return available;
	}

	public boolean checkAvailability() {
		return checkAvailability(null);
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public Exception getError() {
		return error;
	}

	public boolean isDefaultPort() {
		if (port == REGISTRY_PORT_MIN) {
			return true;
		}
		return false;
	}

}
