/*
 * Remote side of a distributed analysis. A client reserves the object with makeBusy, sends a
 * serialized tree model, parameters, the selected node name and an analysis type, calls
 * runAnalysis with batch parameters and then fetches results with getResults. The setters must run
 * before runAnalysis, because the job is built from the stored document, node, parameters and
 * type. The state field moves between FREE, INIT and FINISHED: makeBusy turns FREE into INIT under
 * a lock, and makeFree returns it to FREE.
 */
package com.dradalia.treeagepro.analysis.remote;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteBatchParams;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.console.IConsole;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.oi.DistributedAnalysisState;
import com.dradalia.treeagepro.oi.impl.StoredAnalysisPrefs;
import com.dradalia.treeagepro.oi.rmi.IDistributedAnalysis;
import com.dradalia.treeagepro.report.ReportParameters;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.resource.impl.BinaryResourceImpl;

/**
 * Methods for performing remote distributed analysis.
 */
public class DistributedAnalysis implements IDistributedAnalysis {

    /**
     * Starts FREE so that the first makeBusy call can reserve this instance.
     */
    private DistributedAnalysisState state = DistributedAnalysisState.FREE;
    private TreeDocument document;
    private AnalysisNode analysisNode;
    private IConsole log;
    private ReportParameters reportParameters;
    private String analysisType;
    /**
     * Assigned only when runAnalysis sees the Monte Carlo type, and read back by getResults; it is
     * null until then.
     */
    DistributedAnalysisJob analysisJob;

    @Override
    public void setModel(byte[] model, boolean runEstimator) throws RemoteException {
        getLog().write("DistributedAnalysis: setModel()", true);

        BinaryResourceImpl inputResource = new BinaryResourceImpl();
        try {
            // The bytes must be a complete binary resource. DistributedSlave.setModel produces
            // them with BinaryResourceImpl.save.
            inputResource.load(new ByteArrayInputStream(model), null);
        }
        catch (IOException ex) {
            throw new RemoteException("Cannot load tree document model", ex);
        }
        // Takes only the first root object. An empty resource throws IndexOutOfBoundsException,
        // and a root of another type throws ClassCastException.
        document = (TreeDocument) inputResource.getContents().get(0);
        getLog().write("DistributedAnalysis: model loaded {0}", true, document);

    }

    @Override
    public void setParameters(Map<String, Object> reportDesignParams, Map<String, Object> dataProviderParams) throws RemoteException {
        // Replaces any earlier parameters with a fresh object that wraps the two maps.
        reportParameters = new ReportParameters();
        reportParameters.setReportDesignParameters(reportDesignParams);
        reportParameters.setDataProviderParameters(dataProviderParams);
    }

    @Override
    public void setSelectedNode(String selectedNodeName) throws RemoteException {
        getLog().write("DistributedAnalysis: Set selected node to {0}", true, selectedNodeName);
        // Linear search by name ID, and the first match wins. The document must already be loaded
        // by setModel. If no node matches, analysisNode keeps its previous value, which may be
        // null.
        for (TreeNode node : document.getAllNodes()) {
            if (node.getNameID().equals(selectedNodeName)) {
                analysisNode = TreeNodeProxyUtilities.getAnalysisNode(node);
                getLog().write("DistributedAnalysis: node found {0}", true, node);
                return;
            }
        }
    }

    @Override
    public void setAnalysisType(String analysisType) {
        this.analysisType = analysisType;
    }

    public void stopSession() throws RemoteException {
        getLog().write("DistributedAnalysis: stopSession()", true);

        // FINISHED is neither FREE nor INIT, so makeBusy refuses this instance until makeFree is
        // called.
        state = DistributedAnalysisState.FINISHED;
    }

    public void finalizeAnalysis() throws RemoteException {
        stopSession();
    }

    @Override
    public Serializable getResults() throws RemoteException {
        getLog().write("DistributedAnalysis: getResults()", true);

        // send results back to the master
        state = DistributedAnalysisState.INIT;
        // The state is already back to INIT here, even when the type is unsupported and an
        // exception follows. The cast relies on runAnalysis having built a
        // MonteCarloDistributedJob for the same type. A null analysisType throws
        // NullPointerException.
        if (analysisType.equals(StoredAnalysisPrefs.AnalysisType.AMONTENEW.getSummaryName())) {
            return ((MonteCarloDistributedJob) analysisJob).getResults();
        } else {
            throw new RemoteException("Unimplemented");
        }

    }

    @Override
    public void runAnalysis(Serializable batchParams) throws RemoteException {
        getLog().write("DistributedAnalysis: runAnalysis()", true);
        try {
            // set analysis depending on the analysis type chosen
            // currently only working for MC
            if (analysisType.equals(StoredAnalysisPrefs.AnalysisType.AMONTENEW.getSummaryName())) {
                // The job runs synchronously on the calling thread with a no-op monitor, so
                // runAnalysis returns only after the batch finishes. Other analysis types do
                // nothing.
                analysisJob = new MonteCarloDistributedJob("Monte Carlo", this, analysisNode, reportParameters, (MonteBatchParams)batchParams);
                NullProgressMonitor monitor = new NullProgressMonitor();
                analysisJob.run(monitor);
            }
            //TODO: implement other analyses
        }
        catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            // Any failure, including a failed cast of batchParams, becomes a RemoteException that
            // carries only the message. The full cause appears only in the log.
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public void startSession() throws RemoteException {
        getLog().write("DistributedAnalysis: startSession()", true);
        state = DistributedAnalysisState.INIT;
    }

    private IConsole getLog() {
        // The remote console is looked up on first use and then reused.
        if (log == null) {
            log = ConsoleManager.getInstance().getRemoteConsole();
        }
        return log;
    }
    
    @Override
	public boolean makeBusy() throws RemoteException {
    	// Check and set share one lock, and makeFree synchronizes on the same object. Two clients
    	// therefore cannot both reserve a FREE instance.
    	synchronized(this) {
    		if (state == DistributedAnalysisState.FREE) {
    			state = DistributedAnalysisState.INIT;
    			return true;
    		}
    		return false;
    	}
    }
    
    @Override
    public synchronized void makeFree() throws RemoteException {
        state = DistributedAnalysisState.FREE;
    }
    
    @Override
    public DistributedAnalysisState getState() throws RemoteException {
    	return state;
    }
}
