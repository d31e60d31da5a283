/*
 * Storage backed by a license served over RMI. load looks up "server" in the registry at the given
 * host on port 11099 and fetches the license text for this client. When that text changes, load
 * writes it to a temporary file and opens it as the program store. The user store is never opened,
 * so the base-class reads come from the program store, and every setter except the tertiary key
 * throws. A daemon timer re-runs the license manager's init every minute, and release returns the
 * license and cancels that task.
 */
package com.dradalia.treeagepro.license.online;

import com.google.common.io.Files;
import com.dradalia.treeagepro.license.LicenseException;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.license.network.INetworkLicenseManager;
import com.dradalia.treeagepro.license.network.NetworkClient;

import java.io.File;
import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.equinox.security.storage.StorageException;
import org.slf4j.LoggerFactory;

public final class NetworkLicenseStorage extends AbstractLicenseStorage {

  private INetworkLicenseManager networkManager;
  private final TimerTask refreshTask;
  private final NetworkClient client;
  private final String serverHost;
  private String lastLicense;

  /**
   * The client carries the given id and the local host name, or "UNKNOWN" when the name cannot be
   * resolved.
   */
  public NetworkLicenseStorage(String host, String id) {
    serverHost = host;
    client = new NetworkClient();
    client.setId(id);
    try {
      client.setHostName(InetAddress.getLocalHost().getHostName());
    } catch (Exception ex) {
      client.setHostName("UNKNOWN");
    }

    refreshTask = new TimerTask() {
      public final void run() {
        try {
          LicenseManager.getManager().init();
        } catch (LicenseException e) {
          LoggerFactory.getLogger(NetworkLicenseStorage.class).error("", e);
        }
      }
    };
    // The timer thread is a daemon, so it does not keep the JVM alive; its first run comes after
    // 60 seconds, then every 60 seconds.
    new Timer(true).schedule(refreshTask, 60000L, 60000L);
  }

  @Override
  public final boolean load() throws LicenseException, StorageException {
    try {
      if (networkManager == null) {
        networkManager = (INetworkLicenseManager)LocateRegistry.getRegistry(serverHost, 11099).lookup("server");
      }
      // Unchanged text leaves the current store in place; load returns false on both this path and
      // the reopen path.
      String newLicense = networkManager.getLicense(client);
      if (newLicense.equals(lastLicense)) {
        return false;
      }
      lastLicense = newLicense;

      File tempFile = File.createTempFile("tlic", null);
      Files.asByteSink(tempFile).write(lastLicense.getBytes());
      programPreferences = openStorage(tempFile.toURI().toURL());
      tempFile.delete();
    } catch (LicenseException ex) {
      // Any failure clears the cached server reference, so the next load looks up the registry
      // again.
      networkManager = null;
      throw ex;
    } catch (Exception ex) {
      networkManager = null;
      throw new StorageException(0, ex);
    }
    return false;
  }

  @Override
  public final String consumeKeys() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void setPrimaryKey(String key) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void setSecondaryKey(String key) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void setSerial(String s) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void release() {
    if (networkManager != null) {
      try {
        // A failed release is only logged, and the refresh task is cancelled either way.
        networkManager.releaseLicense(client);
      } catch (Exception ex) {
        LoggerFactory.getLogger(NetworkLicenseStorage.class).error("", ex);
      }
    }
    refreshTask.cancel();
  }
}
