package com.dradalia.stubs.licenseservices;

import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the vendor's network licence server (not available): an RMI registry on this
 * machine with the object {@code server} bound. The program reaches it through the tpnls setting
 * (-tpnls localhost, or the bundle property tpnls=localhost); the port is the program's
 * INetworkLicenseManager.RMI_PORT, 11099.
 * <p>
 * It holds no licence, so it refuses every token: getLicense throws the program's
 * LicenseException with code 21 (TPNLS_NOAUTH), releaseLicense answers false, getAvailableTokens
 * 0. The program's own interface and exception classes are loaded by name from the context class
 * loader, so this module does not depend on the licence bundle (whose tests use it).
 */
public final class NetworkLicenseServerStandIn implements AutoCloseable {

	public static final int RMI_PORT = 11099;
	private static final String INTERFACE = "com.dradalia.treeagepro.license.network.INetworkLicenseManager";
	private static final String EXCEPTION = "com.dradalia.treeagepro.license.LicenseException";
	private static final int TPNLS_NOAUTH = 21;

	private final Registry registry;
	private final Remote server;
	private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	public NetworkLicenseServerStandIn() throws Exception {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		Class<?> type = Class.forName(INTERFACE, true, loader);
		Class<?> exception = Class.forName(EXCEPTION, true, loader);
		server = (Remote) Proxy.newProxyInstance(loader, new Class<?>[] { type }, (proxy, method, args) -> {
			calls.add(method.getName() + (args == null ? "()" : "(" + args[0] + ")"));
			switch (method.getName()) {
			case "getLicense":
				throw (Throwable) exception.getConstructor(int.class, Object[].class).newInstance(TPNLS_NOAUTH, new Object[0]);
			case "releaseLicense":
				return false;
			case "getAvailableTokens":
				return 0;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			default:
				return "network licence server stand-in";
			}
		});
		registry = LocateRegistry.createRegistry(RMI_PORT);
		registry.bind("server", UnicastRemoteObject.exportObject(server, 0));
	}

	/** The calls received so far, e.g. {@code getLicense(host (id))}. */
	public List<String> calls() {
		synchronized (calls) {
			return new ArrayList<>(calls);
		}
	}

	@Override
	public void close() throws Exception {
		registry.unbind("server");
		UnicastRemoteObject.unexportObject(server, true);
		UnicastRemoteObject.unexportObject(registry, true);
	}

	/** Runs the stand-in until stopped (the licence bundle jar must be on the class path). */
	public static void main(String[] args) throws Exception {
		new NetworkLicenseServerStandIn();
		System.out.println("network licence server stand-in on port " + RMI_PORT);
	}
}
