/*
 * Client-side handle on a remote DistributedAnalysis, reached over RMI at a host:port address.
 * makeBusy connects on first use and reserves the remote object. Subclasses then set up the
 * analysis, setModel sends the serialized tree document, runBatch sends batch parameters and
 * getOutputs fetches results. Timers for model transfer, batch runs and output retrieval are
 * stopped in init and kept in package-visible fields. All remote calls go through remoteCalc, so
 * getState, runBatch and makeFree need a prior connect, makeBusy or setRemoteCalc.
 */
package com.dradalia.treeagepro.analysis.remote;

import com.dradalia.treeagepro.analysis.iface.IStoredAnalysisParams;
import com.dradalia.treeagepro.analysis.requirements.AnalysisBatchParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.Timers;
import com.dradalia.treeagepro.oi.DistributedAnalysisState;
import com.dradalia.treeagepro.oi.rmi.IDistributedAnalysis;
import com.dradalia.treeagepro.oi.rmi.client.RMIClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.BinaryResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

public abstract class DistributedSlave {

	private IStoredAnalysisParams storedAnalysisParams;

	/**
	 * Set to -1 by init; nothing in this class assigns it afterwards.
	 */
	int stats_index;

	// --- TIMINGS

	Timers.ElapsedTimer setModelClockTime = new Timers.ElapsedTimer();
	Timers.CPUTimer setModelCpuTime = new Timers.CPUTimer();

	Timers.ElapsedTimer runBatchClockTime = new Timers.ElapsedTimer();
	Timers.CPUTimer runBatchCpuTime = new Timers.CPUTimer();

	Timers.ElapsedTimer getOutputsClockTime = new Timers.ElapsedTimer();

	Timers.CPUTimer getOutputsCpuTime = new Timers.CPUTimer();

	private String host;

	private int port;

	private boolean sessionStarted;

	private IDistributedAnalysis remoteCalc;

	/**
	 * Expects exactly host:port; for "node:1099", host becomes node and port 1099. A string
	 * without a colon throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
	 * NumberFormatException.
	 */
	public DistributedSlave(final String hostPortString) throws RemoteException {
		init();
		String[] tmp = hostPortString.split(":");
		host = tmp[0];
		port = Integer.parseInt(tmp[1]);
	}

	/**
	 * Does nothing at this level; subclasses may override it.
	 */
	public void startSession() throws RemoteException {
	}

	public abstract void setupAnalysis() throws Exception;

	protected void setModel() throws IOException {
		// The document is saved to a temporary file through the resource's file URI and then read
		// back into memory as bytes.
		final File temp = File.createTempFile("tree", ".tmp");
		try {
		final BinaryResourceImpl binaryResource = new BinaryResourceImpl(URI.createFileURI(temp.getAbsolutePath()));
		// Saves a copy because adding an EMF object to another resource's contents would detach
		// the live document from its current container.
		binaryResource.getContents().add(EcoreUtil.copy(getTreeDocument().getTreeDocument()));
		binaryResource.save(null);
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (final FileInputStream fin = new FileInputStream(temp)) {
			int count;
			final byte[] buf = new byte[1024];
			// The loop ends when read returns -1 at end of file.
			while ((count = fin.read(buf)) > 0) {
				baos.write(buf, 0, count);
			}
		}
		// The remote side loads these bytes with BinaryResourceImpl.load, which matches this save
		// format.
		remoteCalc.setModel(baos.toByteArray(), false);
		} finally {
			// The temporary file is removed whether or not the save or the remote call succeeded.
			temp.delete();
		}
	}

	protected abstract TreeDocumentProxy getTreeDocument();

	public void runBatch(AnalysisBatchParams params) throws RemoteException {
		// Needs remoteCalc to be set first; otherwise this throws NullPointerException.
		getRemoteCalc().runAnalysis(params);
	}

	protected void init() {
		// Stops every timer and clears the session flag. The constructor calls this before host
		// and port are parsed.
		stats_index = -1;
		setModelClockTime.stop();
		setModelCpuTime.stop();
		runBatchClockTime.stop();
		runBatchCpuTime.stop();
		getOutputsClockTime.stop();
		getOutputsCpuTime.stop();

		sessionStarted = false;
	}

	protected void connect() throws Exception {
		RMIClient rmiClient = new RMIClient(host, port);
		// The binding name must match the name under which the server registered its
		// DistributedAnalysis.
		remoteCalc = (IDistributedAnalysis) rmiClient.lookupRemoteObject("com.dradalia.treeagepro.oi.DistributedAnalysis");
	}

	public void checkConnection() throws Exception {
		// Does the same lookup as connect but discards the result. It only shows that the registry
		// and binding can be reached, and an exception signals failure.
		RMIClient rmiClient = new RMIClient(host, port);
		rmiClient.lookupRemoteObject("com.dradalia.treeagepro.oi.DistributedAnalysis");
	}

	public void setRemoteCalc(IDistributedAnalysis remoteObject) {
		this.remoteCalc = remoteObject;
	}

	public IDistributedAnalysis getRemoteCalc() {
		return remoteCalc;
	}

	public void setSessionStarted(boolean sessionStarted) {
		this.sessionStarted = sessionStarted;
	}

	public boolean isSessionStarted() {
		return sessionStarted;
	}

	public void setStoredAnalysisParams(IStoredAnalysisParams storedAnalysisParams) {
		this.storedAnalysisParams = storedAnalysisParams;
	}

	public IStoredAnalysisParams getStoredAnalysisParams() {
		return storedAnalysisParams;
	}

	public DistributedAnalysisState getState() throws RemoteException {
		return getRemoteCalc().getState();
	}
	
	/**
	 * Connects if needed and asks the remote analysis to reserve itself.
	 * @return true if the remote analysis was free and is now reserved
	 * @throws Exception if the RMI call failed
	 */
	public boolean makeBusy() throws Exception {
		// Connects only once; later calls reuse the stored stub.
		if (remoteCalc == null)
			connect();
		return remoteCalc.makeBusy();
	}
	
	public void makeFree() throws RemoteException {
		// Throws NullPointerException if no connection or stub was set.
		remoteCalc.makeFree();
	}
	
	public abstract Serializable getOutputs() throws RemoteException;
}
