/*
 * Client-side link that configures a remote Monte Carlo calculation from a local MonteMaster. The
 * constructor copies the master's parent user parameters. setupAnalysis then sends the analysis
 * type, the model, the selected node name and the report parameters to the remote stub, in that
 * order. getOutputs reads the stub's results back as distributed output.
 */
package com.dradalia.treeagepro.analysis.remote;

import com.dradalia.treeagepro.analysis.montecarlo.MonteMaster;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.oi.rmi.IDistributedAnalysis;
import com.dradalia.treeagepro.report.ReportParameters;

import java.rmi.RemoteException;

public class MonteCarloDistributedSlave extends DistributedSlave {
	/**
	 * Transient, so it is not serialized; init sets it to null, after which getTreeDocument and
	 * setupAnalysis cannot use it.
	 */
	private transient MonteMaster mm;
	
	public MonteCarloDistributedSlave(String name, MonteMaster mm) throws RemoteException {
		super(name);
		this.mm = mm;
		setStoredAnalysisParams(mm.getParentAnalysis().getUserParams());
	}
	
	@Override
	public MonteCarloDistributedOutput getOutputs() throws RemoteException {
		return (MonteCarloDistributedOutput)getRemoteCalc().getResults();
	}

	@Override
	protected void init() {
		super.init();
		mm = null;
	}
	
	@Override
	protected TreeDocumentProxy getTreeDocument() {
		return mm.getTreeDocument();
	}
	
	@Override
	public void startSession() throws RemoteException {
		getRemoteCalc().startSession();
		setSessionStarted(true);
	}
	
	@Override
	public void setupAnalysis() throws Exception {
		IDistributedAnalysis stub = getRemoteCalc();
		// Checked only when assertions are enabled.
		assert stub != null : "Server is not connected";
		stub.setAnalysisType(getStoredAnalysisParams().getAnalysisType().getSummaryName());
		setModel();
		stub.setSelectedNode(mm.getNode().getTreeNodeMaster().getNameID());
		ReportParameters serializableParams = mm.getParentAnalysis().getSerializableReportParameters();
		// drop the distributedServers entry before passing the parameters to the remote server
		serializableParams.getDataProviderParameters().remove("distributedServers");
		stub.setParameters(serializableParams.getReportDesignParameters(), serializableParams.getDataProviderParameters());
	}
}
