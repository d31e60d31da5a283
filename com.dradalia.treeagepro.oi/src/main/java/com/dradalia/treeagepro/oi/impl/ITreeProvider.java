/*
 * Gives analysis code access to one open tree document. It covers opening and saving local files,
 * node selection, rollback and collapse state, running EMF operations, and running code on the
 * provider's thread.
 */
package com.dradalia.treeagepro.oi.impl;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.workspace.AbstractEMFOperation;

/**
 * @exclude
 */
public interface ITreeProvider {

	public boolean openLocalTree(String path) throws Exception;

	public void saveLocalTree(String path) throws Exception;

	public boolean close();

	public boolean delete();

	public TreeDocument getTreeDocument();

	public String getTreeName();

	public IPath getFileName();

	/**
	 * Returns an int count or status; the shown code does not define which.
	 */
	public int selectTreeNodes(TreeNode... ids);

	public boolean selectRootNode();
	
	public TreeNode getSelectedNode();

	public boolean isRollback();
	public void setRollback(boolean rollback);

	public boolean isCollapsed(TreeNode node);
	public void setCollapsed(TreeNode id, boolean c);

	public IStatus executeCommand(AbstractEMFOperation cmd) throws ExecutionException;

	public void runInProviderThread(Runnable r);

	/**
	 * Adds no members; it only marks a Runnable type.
	 */
	public interface SyncRunnable extends Runnable {
	}
}
