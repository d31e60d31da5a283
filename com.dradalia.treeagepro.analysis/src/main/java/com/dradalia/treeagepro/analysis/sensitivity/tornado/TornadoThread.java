/*
 * Runs tornado batches on a thread built on SensitivityThread: the constructor wires in a tornado
 * processor, and the getters narrow the inherited processor and master to tornado types.
 * attachToServer wraps an address in a DistributedSlave stored with setServer; a RemoteException
 * is logged and rethrown unchecked.
 */
package com.dradalia.treeagepro.analysis.sensitivity.tornado;

import com.dradalia.treeagepro.analysis.remote.DistributedSlave;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityThread;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensitivityBatchSizeInfo;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.io.Serializable;
import java.rmi.RemoteException;

public class TornadoThread extends SensitivityThread
	{
	/**
	 * Calls the bare SensitivityThread constructor so that only a tornado processor is created,
	 * not a sensitivity one as well.
	 */
	public TornadoThread(TornadoMaster tornMaster, boolean local, int threadIndex, SensitivityBatchSizeInfo batches)
		{
		super(tornMaster, threadIndex);
		// Fills the inherited field that run(), isError and the narrowed getter read, passing the
		// local flag and batch sizes to the processor.
		analysisProcessor = TornadoProcessor.createTornadoProcessor(this, local, threadIndex, batches);
		}
	
	@Override
	public void attachToServer(String server)
		{
		String serv = toServerAddress(server);
		
		try
			{
			setServer(new DistributedSlave(serv) {
				@Override
				public Serializable getOutputs() throws RemoteException {
					return null;
				}

				@Override
				public void setupAnalysis() throws Exception {
				}

				@Override
				protected TreeDocumentProxy getTreeDocument() {
					return null;
				}
			});
			}
		catch (RemoteException e) {
        LoggingUtil.getLog().error("", e);
        // An unchecked exception lets the failure leave attachToServer, which declares no checked
        // exceptions.
        throw new IllegalStateException("Could not attach to server " + serv, e);
		}
		}
	
	private String toServerAddress(String server) {
		return null;
	}

	public Object GetServer() {
		return null;
	}
	
	/**
	 * The cast holds while analysisProcessor is assigned only in the constructor, which stores a
	 * TornadoProcessor.
	 */
	@Override
	public TornadoProcessor getAnalysisProcessor() { return (TornadoProcessor) analysisProcessor; }
	
	@Override
	public TornadoMaster getAnalysisMaster() {
		// This cast always holds because the constructor accepts only a TornadoMaster.
		return (TornadoMaster) analysisMaster;
		}
	}
