package com.dradalia.treeagepro.oi.rmi.client;

import com.dradalia.treeagepro.oi.rmi.IApplication;

import java.net.URL;
import java.rmi.RMISecurityManager;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.security.Policy;

public class RMIClient {
  private final String host;
  private final int port;

  public static volatile int localRmiPort = 1099;

  public final static int REGISTRY_PORT_MIN = 1099;
  public final static int REGISTRY_PORT_MAX = 1109;

  private final Registry registry;

  private boolean available = false;

  private Exception error;

  // Default is registry is running on same machine as client
  // and it is on port 1099
  public RMIClient() throws RemoteException {
    this(null);
  }

  // Specified system and port 1099
  public RMIClient(String host) throws RemoteException {
    this(host, REGISTRY_PORT_MIN);
  }

  public RMIClient(String host, int port) throws RemoteException {
    // The security manager is installed only once per JVM, and only if none is set yet; a missing
    // security.policy resource stops construction.
    if (System.getSecurityManager() == null) {
      URL policy = this.getClass().getResource("/security.policy");
      if (policy == null) {
        throw new RuntimeException("Cannot find the security.policy file when starting RMI client");
      }
      // Force JVM reload cached security policy file
      System.setProperty("java.security.policy", policy.toExternalForm());
      // Refresh so a policy the JVM already loaded is re-read from the property set above.
      Policy.getPolicy().refresh();

      try {
        System.setSecurityManager(new RMISecurityManager());
      } catch (UnsupportedOperationException e) {
        // Java 18+ refuses a security manager unless started with -Djava.security.manager=allow
        // (24+ always): the client then connects without one.
      }
    }
    this.host = host;
    // A port of zero or below is stored as 1099.
    this.port = port > 0 ? port : REGISTRY_PORT_MIN;
    // getRegistry makes no connection, so an unreachable host shows up only at lookup time.
    registry = LocateRegistry.getRegistry(host, port);
  }

  public Remote lookupRemoteObject(String remoteObjectName) throws Exception {
    return registry.lookup(remoteObjectName);
  }

  // Validation whether remote server is available
  public boolean isAvailable() {
    return available;
  }

  public boolean checkAvailability(String expectedVersion) {
    try {
      // Cleared first so getError reflects only the latest check.
      error = null;
      IApplication ai = (IApplication) registry.lookup("com.dradalia.treeagepro.oi.Application");
      String serverVersion = ai.getServerVersion();
      // A null expected version skips the version comparison.
      if (expectedVersion != null && !serverVersion.equals(expectedVersion))
        throw new Exception(
            String.format(
                "Master/slave product versions mismatch. Master version: %s, slave version: %s",
                expectedVersion, serverVersion));
      // if we reach here then server is available
      available = true;
    } catch (Exception e) {
      // Lookup, cast and version mismatch failures all end here and leave the client unavailable.
      error = e;
      // remote server not available if we catch an exception
      available = false;
    }
    return available;
  }


  public boolean checkAvailability(){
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
    return port == REGISTRY_PORT_MIN;
  }
}
