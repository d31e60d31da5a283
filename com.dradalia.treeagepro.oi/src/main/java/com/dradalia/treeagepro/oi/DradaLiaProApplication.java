package com.dradalia.treeagepro.oi;

import com.dradalia.treeagepro.oi.rmi.IApplication;
import com.dradalia.treeagepro.oi.rmi.INode;
import com.dradalia.treeagepro.oi.rmi.ITree;
import com.dradalia.treeagepro.oi.rmi.client.RMIClient;

import java.rmi.RemoteException;

/**
 * Owns the three remote service stubs, together with the last error (status and exception) and a
 * validity flag. The public methods return null or false, or do nothing, once the flag is false.
 */
public class DradaLiaProApplication {
    private ITree treeService;
    private INode nodeService;
    private IApplication appService;
    private Status lastStatus = Status.OK;
    private Exception lastException;
    /**
     * This starts true because the constructors call isExcelModuleLicensed(), which returns false
     * while valid is false. With a false start, every connection would report a missing licence.
     */
    private boolean valid = true;

    /**
     * Connect with locally-running DradaLiaPro. If the connection
     * fails, isValid() will return false.
     */
    public DradaLiaProApplication() {
        this(null);
    }

    /**
     * Connect with the DradaLiaPro at specified host on port
     * RMIClient.localRmiPort. If the connection fails, isValid() will return false.
     *
     * @param hostname
     */
    public DradaLiaProApplication(String hostname) {
        this(hostname, RMIClient.localRmiPort);
    }

    /**
     * Connect with the DradaLiaPro at specified host and port. If
     * the connection fails, isValid() will return false.
     *
     * @param hostname
     * @param port
     */
    public DradaLiaProApplication(String hostname, int port) {
        try {
            RMIClient client = new RMIClient(hostname, port);
            // Availability is probed before any lookup. The client's error is thrown into the
            // catch below so it is recorded like any other failure.
            client.checkAvailability();
            if (!client.isAvailable()) {
                throw client.getError();
            }
            appService = (IApplication) client.lookupRemoteObject("com.dradalia.treeagepro.oi.Application");
            treeService = (ITree) client.lookupRemoteObject("com.dradalia.treeagepro.oi.Tree");
            nodeService = (INode) client.lookupRemoteObject("com.dradalia.treeagepro.oi.Node");
            // The result is discarded. The call is a round trip proving the stub answers, and a
            // RemoteException here marks the application NO_CONNECTION.
            appService.getServerVersion();

            // A missing licence sets the status only; lastException keeps whatever it held before.
            if (!this.isExcelModuleLicensed()) {
                lastStatus = Status.NO_EXCEL_MODULE_LICENSE;
                valid = false;
                return;
            }
            valid = true;
        } catch (Exception e) {
            // A RemoteException gives NO_CONNECTION, and any other exception gives ERROR. valid
            // ends false either way.
            setError(e, "Cannot start DradaLiaPro Application");
            valid = false;
        }
    }

    /**
     * Connect with the DradaLiaPro at default host and port 1099, using the given namespace.
     * If the connection fails, isValid() will return false. If the namespace cannot be created,
     * getLastException and getLastStatus will return information about the problem.
     *
     * @param lastCommand namespace to create and use
     * @param strictLicense flag passed to the server when creating the namespace
     */
    public DradaLiaProApplication(String lastCommand, boolean strictLicense) {
        // 1099 is the standard RMI registry port. A null host is passed on to RMIClient.
        this(null, RMIClient.REGISTRY_PORT_MIN, lastCommand, strictLicense);
    }

    /**
     * Connect to the DradaLiaPro server at endpoint hostname:port, using the given namespace.
     * If the connection fails, isValid() will return false. If the namespace cannot be created,
     * getLastException and getLastStatus will return information about the problem.
     *
     * @param hostname
     * @param port
     * @param lastCommand namespace to create and use
     * @param strictLicense flag passed to the server when creating the namespace
     */
    public DradaLiaProApplication(String hostname, int port, String lastCommand, boolean strictLicense) {
        try {
            RMIClient client = new RMIClient(hostname, port);
            // Unlike the (hostname, port) constructor, there is no availability probe; the first
            // failure surfaces at lookup.
            appService = (IApplication) client.lookupRemoteObject("com.dradalia.treeagepro.oi.Application");
            appService.getServerVersion();
            // A null or empty namespace uses the base binding names.
            if (lastCommand == null || lastCommand.isEmpty()) {
                treeService = (ITree) client.lookupRemoteObject("com.dradalia.treeagepro.oi.Tree");
                nodeService = (INode) client.lookupRemoteObject("com.dradalia.treeagepro.oi.Node");
            } else {
                try {
                    // services of a namespace are bound under the base name plus "." and the namespace
                    appService.createNamespace(lastCommand, strictLicense);
                    String namespaceSuffix = "." + lastCommand;
                    appService = (IApplication) client.lookupRemoteObject("com.dradalia.treeagepro.oi.Application" + namespaceSuffix);
                    treeService = (ITree) client.lookupRemoteObject("com.dradalia.treeagepro.oi.Tree" + namespaceSuffix);
                    nodeService = (INode) client.lookupRemoteObject("com.dradalia.treeagepro.oi.Node" + namespaceSuffix);
                } catch (Exception e) {
                    // The failure is recorded but construction continues. Services looked up
                    // before the failure keep their new values, and the rest keep their earlier
                    // ones. If it was a RemoteException, valid is already false, so the licence
                    // check below sets lastStatus to NO_EXCEL_MODULE_LICENSE while lastException
                    // keeps this failure.
                    setError(e, "Cannot get namespace protected Application");
                }
            }
            if (!this.isExcelModuleLicensed()) {
                lastStatus = Status.NO_EXCEL_MODULE_LICENSE;
                valid = false;
                return;
            }
            valid = true;
        } catch (Exception e) {
            setError(e, "Cannot start DradaLiaPro Application");
            valid = false;
        }
    }

    /**
     * Uses stubs supplied by the caller, with no licence check. A null appService throws
     * NullPointerException, which is caught and recorded as ERROR.
     */
    public DradaLiaProApplication(IApplication appService, ITree treeService, INode nodeService) {
        try {
            this.appService = appService;
            this.treeService = treeService;
            this.nodeService = nodeService;
            appService.getServerVersion();
            valid = true;
        } catch (Exception e) {
            setError(e, "Cannot start DradaLiaPro Application");
            valid = false;
        }
    }

    /**
     * Return whether the connection to the DradaLiaPro application is usable.
     *
     * @return true if the application is connected and usable
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Return exception from last error
     *
     * @return last exception from last error
     */
    public Exception getLastException() {
        return lastException;
    }

    /**
     * Return status from last error
     *
     * @return status from last error
     */
    public Status getLastStatus() {
        return lastStatus;
    }

    /**
     * Return the open tree. Each call to this method returns a new Tree object.
     *
     * @return the open tree, or null if the application is not valid
     * @throws RemoteException
     */
    public Tree getTopTree() throws RemoteException {
        if (!valid) {
            return null;
        }
        // Each call makes a remote lookup and returns a new Tree object.
        return new Tree(this);
    }

    /**
     * Return the tree with file name fileName, opened on the server.
     *
     * @param fileName
     * @return the tree with file name fileName, or null if the application is not valid
     * @throws RemoteException
     */
    public Tree getTree(String fileName) throws RemoteException {
        if (!valid) {
            return null;
        }
        return new Tree(this, fileName);
    }

    /**
     * Return the version of the DradaLiaPro server.
     *
     * @return the version of the DradaLiaPro server.
     * @throws RemoteException
     */
    public String getServerVersion() throws RemoteException {
        if (!valid) {
            return null;
        }
        return appService.getServerVersion();
    }

    /**
     * Return the version of DradaLiaPro.
     *
     * @return the version of DradaLiaPro.
     * @throws RemoteException
     */
    public String getDradaLiaProVersion() throws RemoteException {
        if (!valid) {
            return null;
        }
        return appService.getDradaLiaProVersion();
    }

    /**
     * Return if the Excel module is licensed.
     *
     * @return if the Excel module is licensed.
     * @throws RemoteException
     */
    public boolean isExcelModuleLicensed() throws RemoteException {
        if (!valid) {
            return false;
        }
        return appService.isExcelModuleLicensed();
    }

    /**
     * Return the path to which the application use as the Workspace.
     *
     * @return the path to which the application use as the Workspace.
     * @throws RemoteException
     */
    public String getWorkspacePath() throws RemoteException {
        if (!valid) {
            return null;
        }
        return appService.getWorkspacePath();
    }

    /**
     * Refresh the workspace.
     *
     * @throws RemoteException
     */
    public void refreshWorkspace() throws RemoteException {
        if (!valid) {
            return;
        }
        appService.refreshWorkspace();
    }

    /**
     * Set error status in response to caught exception.
     *
     * @param throwable exception from last error
     * @param message status from last error
     */
    void setError(Exception throwable, String message) {
        // This overwrites the previous exception on every call. Only the constructors set valid to
        // true, so after a RemoteException this instance stays invalid, and a new
        // DradaLiaProApplication is needed to reconnect.
        lastException = throwable;
        if ((throwable instanceof RemoteException)) {
            throwable.printStackTrace();
            lastStatus = Status.NO_CONNECTION;
            valid = false;
        } else {
            lastStatus = Status.ERROR;
        }
    }

    /**
     * Return the application-level service
     *
     * @return the application-level service
     */
    IApplication getApplicationService() {
        return appService;
    }

    INode getNodeService() {
        return nodeService;
    }

    ITree getTreeService() {
        return treeService;
    }
}
