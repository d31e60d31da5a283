/*
 * Creates an RMI registry on the first port of a range that accepts one, listening on loopback
 * only. It exports the main Application, Tree and Node objects on that same port under fixed base
 * names. Namespaced applications are later bound through bindApplicationObjects with a name
 * suffix. Every exported object is tracked in boundObjects, so destroy can unbind all registry
 * names and unexport them. The chosen port is published to RMIClient.localRmiPort only after
 * binding succeeds.
 */
package com.dradalia.treeagepro.oi.server.internal;

import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.oi.rmi.client.RMIClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;

public class RMIServer {
    private Registry registry;
    private int port;
    private Application application;
    private List<Remote> boundObjects = new ArrayList<Remote>();
    /**
     * The registry and every exported object use this factory, so all their sockets bind to the
     * loopback address. A backlog of 0 makes ServerSocket use its default.
     */
    private final RMIServerSocketFactory serverSocketFactory = new RMIServerSocketFactory() {
        @Override
        public ServerSocket createServerSocket(int listenPort) throws IOException {
            return new ServerSocket(listenPort, 0, InetAddress.getLoopbackAddress());
        }
    };
    
    public RMIServer(int start, int end) throws Exception {
        createRegistry(start, end);
    }
    
    private void createRegistry(int start, int end) throws Exception {
        Registry tmpRegistry = null;
        port = start;
        // The property is set only when it is not already set, so stubs carry the loopback address
        // unless it was configured elsewhere.
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", InetAddress.getLoopbackAddress().getHostAddress());
        }
        
        // try each port of the range until a registry can be created
        while (port <= end) {
            // With start 1099 and end 1101, if 1099 is taken, the RemoteException moves the
            // attempt to 1100. If all three ports fail, port ends at 1102 and tmpRegistry stays
            // null.
            try {
                tmpRegistry = LocateRegistry.createRegistry(port, null, serverSocketFactory);
                break;
            } catch (RemoteException re) {
                port++;
            }
        }

        if (tmpRegistry == null) {
            throw new Exception("Could not start RMI registry on any port in a range (" + start + "-" + end);
        }
        registry = tmpRegistry;
        // If binding fails, destroy undoes the registry and exports. A cleanup failure is attached
        // as suppressed, so the original exception is still thrown.
        try {
            bindObjects();
        } catch (Exception e) {
            try {
                destroy();
            } catch (Exception cleanup) {
                e.addSuppressed(cleanup);
            }
            throw e;
        }
        ConsoleManager.getInstance().getRemoteConsole().write("ObjectInterface: RMI Server listening on port " + port + ".", false);
        // The port is published only after all objects are bound.
        RMIClient.localRmiPort = port;
    }
    
    private void bindObjects() throws Exception {
        ConsoleManager.getInstance().getRemoteConsole().write("Register external interfaces", false);

        boundObjects = new ArrayList<Remote>();
        
        application = new Application();
        bindApplicationObjects(application, "");
        
        // The analysis bundle is started after the main objects are bound.
        Platform.getBundle("com.dradalia.treeagepro.analysis").start();
    }
    
    public void bindApplicationObjects(Application app, String binder) throws RemoteException {
        // This back-reference lets Application.createNamespace bind further namespaces through
        // this server.
        app.rmiServer = this;
    	// rebind replaces any existing binding of the same name, and the objects share the
    	// registry's port and socket factory.
    	registry.rebind("com.dradalia.treeagepro.oi.Application" + binder, UnicastRemoteObject.exportObject(app, port, null, serverSocketFactory));
        boundObjects.add(app);
        
        // getTreeService and getNodeService create their services lazily, so each application gets
        // its own Tree and Node on first binding.
        Tree tree = app.getTreeService(); 
        registry.rebind("com.dradalia.treeagepro.oi.Tree" + binder, UnicastRemoteObject.exportObject(tree, port, null, serverSocketFactory));
        boundObjects.add(tree);
        
        Node node = app.getNodeService(); 
        registry.rebind("com.dradalia.treeagepro.oi.Node" + binder, UnicastRemoteObject.exportObject(node, port, null, serverSocketFactory));
        boundObjects.add(node);
    }
    
    public void destroy() throws Exception {
        if (registry != null) {
            // Every name in the registry is unbound, including the namespace bindings.
            for (String name : registry.list()) {
                registry.unbind(name);
            }
        }
        for (Remote r : boundObjects) {
            // Forced unexport removes each object even while calls are in progress.
            UnicastRemoteObject.unexportObject(r, true);
        }
        boundObjects.clear();
        UnicastRemoteObject.unexportObject(registry, true);
        registry = null;
    }

    public int getPort() {
        return port;
    }


}
