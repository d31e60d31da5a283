/*
 * Remote entry point whose methods all throw RemoteException. RMIClient.checkAvailability looks it
 * up under REGISTRY_NAME and compares getServerVersion.
 */
package com.dradalia.treeagepro.oi.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IApplication extends Remote {

	public static final String REGISTRY_NAME = "com.dradalia.treeagepro.oi.Application";

	String getServerVersion() throws RemoteException;

	String getDradaLiaProVersion() throws RemoteException;

	boolean isExcelModuleLicensed() throws RemoteException;

	String getWorkspacePath() throws RemoteException;

	void refreshWorkspace() throws RemoteException;

	/**
	 * Returns another remote IApplication rather than a plain value.
	 */
	IApplication createNamespace(String sNamespaceName, boolean bInMemory) throws RemoteException;

	ITree getTreeService() throws RemoteException;

	INode getNodeService() throws RemoteException;

}
