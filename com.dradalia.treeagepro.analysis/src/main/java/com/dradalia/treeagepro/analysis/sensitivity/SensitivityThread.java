/*
 * Specializes the analysis worker thread for sensitivity runs. The public constructor builds a
 * sensitivity processor from the local flag, thread index and batch sizes, and the getters narrow
 * the inherited master and processor to their sensitivity types. attachToServer converts the
 * server name, builds a remote slave from it and stores it with setServer, logging any
 * RemoteException instead of throwing it.
 */
package com.dradalia.treeagepro.analysis.sensitivity;

import com.dradalia.treeagepro.analysis.remote.DistributedSlave;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensitivityBatchSizeInfo;
import com.dradalia.treeagepro.analysis.threads.AnalysisThread;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.io.Serializable;
import java.rmi.RemoteException;

public class SensitivityThread extends AnalysisThread
	{
	/**
	 * Leaves analysisProcessor unset, so a subclass must assign it before run(), which calls
	 * advanceState on it.
	 */
	protected SensitivityThread(SensitivityMaster master, int threadIndex)
		{
		super(master, threadIndex);
		}
	
	public SensitivityThread(SensitivityMaster master, boolean local, int threadIndex, SensitivityBatchSizeInfo batches)
		{
		super(master, threadIndex);
		analysisProcessor = SensitivityProcessor.createSensitivityProcessor(this, local, threadIndex, batches);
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
			}
					);
        	}
			catch (RemoteException e) { LoggingUtil.getLog().error("", e);}
		}

	private String toServerAddress(String server) {
		return null;
	}
	
	@Override
	public SensitivityMaster getAnalysisMaster() {
		// The cast holds because both constructors accept only a SensitivityMaster.
		return (SensitivityMaster) analysisMaster;
	};
	
	@Override
	public SensitivityProcessor getAnalysisProcessor() { return (SensitivityProcessor) analysisProcessor; }
	}
