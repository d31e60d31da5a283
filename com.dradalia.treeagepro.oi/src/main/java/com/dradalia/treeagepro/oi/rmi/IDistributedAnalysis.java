package com.dradalia.treeagepro.oi.rmi;

import com.dradalia.treeagepro.oi.DistributedAnalysisState;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * Interface for OI analysis server
 * <p>
 * Note: All methods must throw RemoteException
 */
public interface IDistributedAnalysis extends Remote {

    // Name of RMI registry
    String REGISTRY_NAME = "com.dradalia.treeagepro.oi.DistributedAnalysis";

    /**
     * Start a new analysis session
     */
    void startSession() throws RemoteException;

    /**
     * Set model to be used for analysis
     */
    void setModel(byte[] model, boolean compressed) throws RemoteException;

    /**
     * Set node to perform analysis from
     */
    void setSelectedNode(String nodeName) throws RemoteException;

    /**
     * Set model state, such as parameter values
     */
    void setParameters(Map<String, Object> parameterValues, Map<String, Object> userParamValues)
            throws RemoteException;

    /**
     * Set analysis type to run
     */
    void setAnalysisType(String analysisType) throws RemoteException;

    /**
     * Start new analysis, based on current state
     */
    void runAnalysis(Serializable progressObj) throws RemoteException;

    /**
     * Retrieve analysis results
     */
    Serializable getResults() throws RemoteException;

    /**
     * Stop analysis session
     */
    void stopSession() throws RemoteException;

    /**
     * Mark server as busy
     */
    boolean makeBusy() throws RemoteException;

    /**
     * Mark server as free, available
     */
    void makeFree() throws RemoteException;

    /**
     * Return current state of remote object
     */
    DistributedAnalysisState getState() throws RemoteException;

}
