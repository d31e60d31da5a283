/*
 * Starts the bundle by saving its context and the shared instance, then schedules a background job
 * that starts the RMI server on the first free port of the client's port range and then a JSON-RPC
 * server. start returns before either server exists. The job writes failures to the remote console
 * and the log, and returns an error status that carries the exception. stop closes the JSON-RPC
 * server, then tears down the RMI server, and skips whichever of the two was never created.
 */
package com.dradalia.treeagepro.oi.server;

import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.console.IConsole;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.oi.rmi.client.RMIClient;
import com.dradalia.treeagepro.oi.server.internal.RMIServer;
import com.dradalia.treeagepro.oi.server.jsonrpc.JsonRpcServer;
import com.dradalia.treeagepro.oi.server.l10n.Messages;

import java.net.BindException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 * 
 * 
 */
public class OIServerPlugin extends Plugin {

	// The plug-in ID
	private static final String PLUGIN_ID = "com.dradalia.treeagepro.rmi.server"; //$NON-NLS-1$

	// The shared instance
	private static OIServerPlugin plugin;

	/**
	 * The constructor
	 */
	public OIServerPlugin() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.context = context;
		plugin = this;

		// The Job keeps socket setup off the activation thread. Its returned status carries either
		// the start error or the RMI port that was finally chosen.
		final Job job = new Job(Messages.OIServerPlugin_StartRMIServer) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IConsole remoteConsole = ConsoleManager.getInstance()
						.getRemoteConsole();
				remoteConsole.write(Messages.OIServerPlugin_StartRMIServer,
						false);
				try {
					server = new RMIServer(RMIClient.REGISTRY_PORT_MIN, RMIClient.REGISTRY_PORT_MAX);
					jsonRpcServer = new JsonRpcServer();
					jsonRpcServer.start();
				} catch (BindException be) {
					// The JSON-RPC server is created only after the RMI server constructor
					// succeeds, so a failure there leaves jsonRpcServer null.
					remoteConsole
							.write(Messages.OIServerPlugin_ErrorDuringStart
									+ ": " //$NON-NLS-1$
									+ Messages.OIServerPlugin_OnlyOneInstance,
							false);
					LoggingUtil.getLog().error("", be); //$NON-NLS-1$
					return new Status(IStatus.ERROR, PLUGIN_ID,
							Messages.OIServerPlugin_ErrorDuringStart, be);
				} catch (Exception be) {
					remoteConsole
							.write(Messages.OIServerPlugin_ErrorDuringStart,
									false);
					LoggingUtil.getLog().error("", be); //$NON-NLS-1$
					return new Status(IStatus.ERROR, PLUGIN_ID,
							Messages.OIServerPlugin_ErrorDuringStart, be);
				}
				return new Status(IStatus.OK, PLUGIN_ID,
						"RMI server started on localhost:" + server.getPort());
			}
		};
		job.schedule();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// The null checks cover a start job that failed or has not finished yet, since both fields
		// are assigned only on the job thread.
		super.stop(context);
		this.context = null;
		// JSON-RPC is closed before the RMI server is destroyed.
		if (jsonRpcServer != null) {
			jsonRpcServer.close();
		}
		if (server != null) {
			server.destroy();
		}
		if (server != null) {
			LoggingUtil.getLog().info("RMI server stopped on localhost:{}",
					server.getPort());
		}
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static OIServerPlugin instance() {
		// This is null until start has run.
		return plugin;
	}

	private RMIServer server;
	private JsonRpcServer jsonRpcServer;
	private BundleContext context;

	public BundleContext getContext() {
		return context;
	}
}
