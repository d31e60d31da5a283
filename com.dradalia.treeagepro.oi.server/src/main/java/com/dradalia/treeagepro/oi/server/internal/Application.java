package com.dradalia.treeagepro.oi.server.internal;

import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.oi.impl.ITreeProvider;
import com.dradalia.treeagepro.oi.rmi.IApplication;
import com.dradalia.treeagepro.oi.server.OIServerPlugin;
import com.dradalia.treeagepro.report.util.ObjectInterfaceAnalysisRunner;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.rmi.RemoteException;
import java.util.HashMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * There is one Application per namespace. RMIServer creates the main one and binds it with an
 * empty suffix, and each namespace instance is bound with "." plus its name. Each instance creates
 * and keeps its own Tree and Node services.
 */
public class Application implements IApplication {

	/**
	 * Extension point for providing implementations of {@link ITreeProvider}
	 */
	private static final String EXTENSION_POINT_TREE_PROVIDER = "com.dradalia.treeagepro.oi.treeprovider";
	
	// Tree Service
	private Tree tree;
	// Node Service
	private Node node;
	private String namespace;
	// This is the hash used for namespaces.
	private HashMap<String, IApplication> namespaceMap;
	
	/**
	 * RMIServer.bindApplicationObjects sets this before exporting the object, and createNamespace
	 * needs it to bind new instances.
	 */
	public RMIServer rmiServer;
	// The main application this namespace belongs to; the main application refers to itself.
	private Application mainApp = this;

	// Should we close the tree on namespaceClose?
	private boolean deleteOnClose;

	public Application() {
	}

	protected String getNamespace() {
		return this.namespace;
	}

	protected boolean isDeleteOnClose() {
		return this.deleteOnClose;
	}

	/**
	 * This only removes the map entry and does not unbind anything from the registry. It returns
	 * false when no namespace was ever created or the name is unknown.
	 */
	protected boolean closeNamespace(String namespace) {
		if (namespaceMap != null) {
			IApplication a = namespaceMap.remove(namespace);
			if (a != null)
				return true;
		}
		return false;
	}

	protected Application getMainApp() {
		return mainApp;
	}

	@Override
	public IApplication createNamespace(String namespace, boolean delete) throws RemoteException {

		// The lock keeps two remote calls with the same name from both creating and binding an
		// instance. A repeated name returns the existing instance, and the new delete flag is
		// ignored.
		synchronized (this) {
			if (namespaceMap == null) {
				namespaceMap = new HashMap<String, IApplication>();
			}
			
			IApplication app = namespaceMap.get(namespace);

			if (app == null) {
				Application newApp = new Application();
				newApp.deleteOnClose = delete;
				newApp.mainApp = this;
				newApp.namespace = namespace;

				// For example, namespace "a" is bound as
				// "com.dradalia.treeagepro.oi.Application.a", with matching Tree and Node names.
				String binder = "." + namespace;
				// Binding comes before the put, so if binding throws, the map is left without the
				// entry.
				rmiServer.bindApplicationObjects(newApp, binder);
				app = newApp;
				namespaceMap.put(namespace, app);
			}
			return app;
		}
	}
	
	@Override
	public String getWorkspacePath() throws RemoteException {
		try {
			// If the workspace location cannot be read, an empty string is returned instead of an
			// error.
			return ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public void refreshWorkspace() throws RemoteException {
		try {
			ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public String getServerVersion() throws RemoteException {
		// This is the version of this server bundle, while getDradaLiaProVersion reports the bundle
		// that defines the running product.
		return OIServerPlugin.instance().getBundle().getVersion().toString();
	}

	@Override
	public String getDradaLiaProVersion() throws RemoteException {
		return Platform.getProduct().getDefiningBundle().getVersion().toString();
	}

	@Override
	public boolean isExcelModuleLicensed() {
		return (Boolean) LicenseManager.get(492833477);
	}
	
	@Override
	public Tree getTreeService() {
	    // The service is created on first use and then reused. bindApplicationObjects calls this,
	    // so the exported Tree is the same object returned later.
	    if (this.tree == null) {
	        ObjectInterfaceAnalysisRunner runner = new ObjectInterfaceAnalysisRunner();
            this.tree = new Tree(getTreeProvider(), runner, this);
        }
	    return this.tree;
	}
	
	@Override
	public Node getNodeService() {
	    if (this.node == null) {
            // Node is built on this application's own Tree service, so both use the same tree
            // provider.
            this.node = new Node(getTreeService());
        }
	    return this.node;
	}
	
	/**
     * The extension point {@link #EXTENSION_POINT_TREE_PROVIDER} must have
     * been implemented and registered in the plugin.xml of a bundle that depends on the oi plugin.
     * 
     * @return An instance of the registered {@link ITreeProvider}, 
     * or null if it could not be found.
     */
    private static ITreeProvider getTreeProvider() {
        // Any failure is passed to ErrorHandler and null is returned, so Tree can receive a null
        // provider.
        try {
            return (ITreeProvider) createExecutableExtension(EXTENSION_POINT_TREE_PROVIDER);
        } catch (Exception e) {
            ErrorHandler.wrap(e);
            return null;
        }
    }
	
	/**
	 * Extracts the first class found in the first extension found in the extension point represented by the provided id.
	 * 
	 * @param extensionPointId  Identifier for the desired extension point.
	 * @return An instance of the "class" attribute of the first configuration element found, or null if there is none.
	 * @throws CoreException
	 */
	private static Object createExecutableExtension(String extensionPointId) throws CoreException {
	    IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(extensionPointId);
        if (extensionPoint == null) {
            return null;
        }
        IExtension[] extensions = extensionPoint.getExtensions();
        if (extensions.length == 0) {
            return null;
        }
        // Only the first extension and its first configuration element are used, and any further
        // registrations are ignored.
        IConfigurationElement[] configurationElements = extensions[0].getConfigurationElements();
        if (configurationElements.length == 0) {
            return null;
        }
        return configurationElements[0].createExecutableExtension("class");
	}
}
