/*
 * Shares one set of subtree nodes among the copies of a cloned subtree. Copies are grouped by
 * clone index, and each group maps a registered proxy to a temp file, or to null when files are
 * not used. serialize registers a node and, in file mode, writes its subtree to a temp file. For a
 * registered node, deserialize then moves the kids held by another copy of the same clone, builds
 * them if no copy has any, or reads them back from the node's file and rebuilds their links.
 * Registration must come first, because deserialize returns false for an unregistered node.
 */
package com.dradalia.treeagepro.analysis.util.internal;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.internal.TreeNodeFacade;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloneSubtreeManager {
	/**
	 * The outer key is the clone index from getCloneIndexMap. Access to this outer map is
	 * synchronized, while serialize and deserialize lock each inner map.
	 */
	private final HashMap<Integer, HashMap<IAnalysisNodeProxy, File>> managedCloneCopiesInUse;
	/**
	 * When false, subtrees are handed between copies in memory; when true, each registered copy
	 * has its own temp file.
	 */
	private boolean serializeCloneFiles;

	public CloneSubtreeManager(TreeDocumentProxy proxy, boolean serializeCloneFiles) {
		super();
		managedCloneCopiesInUse = new HashMap<>();
		this.serializeCloneFiles = serializeCloneFiles;
	}

	/**
	 * Deletes every temp file still recorded when the manager is collected; null entries from
	 * in-memory mode are skipped.
	 */
	@Override
	protected void finalize() throws Throwable {
		for (HashMap<IAnalysisNodeProxy, File> map : managedCloneCopiesInUse.values()) {
			for (File f : map.values()) {
				if (f != null)
					f.delete();
			}
		}
		super.finalize();
	}
	
	/**
	 * Transfers the kids of the first other clone copy that has kids to the specified node.
	 * 
	 * e.g. for now we keep one set for all clone copies referencing the same clone master
	 * 
	 */
	public static List<IAnalysisNodeProxy> moveCloneSubtree(IAnalysisNodeProxy targetNode) {
		// Returns null when the node belongs to no clone (both indices zero), when file mode is
		// on, or when no copy of this clone is registered yet. An empty list means no other copy
		// currently has kids.
		TreeNode masterTN = targetNode.getTreeNodeMaster();
		if (masterTN.getAttachToCloneMaster() == 0 && masterTN.getCloneMasterIndex() == 0)
			return null;
		
		CloneSubtreeManager manager = targetNode.getTreeDocumentProxy().getGlobals().getCloneSubtreeManager();
		if (manager.serializeCloneFiles)
			return null;

		HashMap<IAnalysisNodeProxy, File> cloneIndexMap = manager.getCloneIndexMap(targetNode);
		if (cloneIndexMap.isEmpty())
			return null;
		
		List<IAnalysisNodeProxy> rValue = new ArrayList<>();
		// HashMap order decides which donor is picked when several copies have kids. Only the
		// first one found gives up its kids, and then the loop stops.
		for (IAnalysisNodeProxy proxy : cloneIndexMap.keySet()) {
			if (proxy != targetNode) {
				if (proxy.kidsCount() > 0) {
					List<IAnalysisNodeProxy> cloneKids = proxy.getKids();
					rValue.addAll(cloneKids);
					// At this point rValue holds only the donor's kids; each is detached, cleared
					// of parsers and reattached under the target.
					for (IAnalysisNodeProxy kid : rValue) {
						kid.setParentNode(null);
						ParserBagFactory.clearParsers(kid);
						kid.setParentNode(targetNode);
					}
					// Both the donor's kid list and its facade's tree-node kids are cleared after
					// the move.
					cloneKids.clear();
					
					TreeNodeFacade proxyFacade = (TreeNodeFacade) proxy.getTreeNodeFacade();
					List<?> realKids = proxyFacade.getTreeNodeKids();
					if (realKids != null) {
						realKids.clear();
					}
					
					break;
				}
			}
		}
		return rValue;
	}

	private HashMap<IAnalysisNodeProxy, File> getCloneIndexMap(IAnalysisNodeProxy referenceNode) {
		// The attach-to-clone-master index picks the group, falling back to the node's clone
		// master index. Attach 3 gives group 3; attach 0 with master index 5 gives group 5. The
		// group is created empty on first request.
		int cloneIndex = referenceNode.getTreeNodeMaster().getAttachToCloneMaster();
		if (cloneIndex == 0)
			cloneIndex = referenceNode.getTreeNodeMaster().getCloneMasterIndex();
		synchronized (managedCloneCopiesInUse) {
			return managedCloneCopiesInUse.computeIfAbsent(cloneIndex, index->new HashMap<IAnalysisNodeProxy, File>());
		}
	}
	
	public boolean deserialize(IAnalysisNodeProxy targetNode, List<IAnalysisNodeProxy> subTree) {
		HashMap<IAnalysisNodeProxy, File> cloneIndexMap = getCloneIndexMap(targetNode);
		// The group is locked before the node, so copies of one clone are filled one at a time.
		synchronized (cloneIndexMap) {
			synchronized (targetNode) {
				if (cloneIndexMap.containsKey(targetNode)) {
					List<IAnalysisNodeProxy> kids = moveCloneSubtree(targetNode);
					try {
						long then = System.currentTimeMillis(), elapsedMs = 0;
						if (serializeCloneFiles == false) {
							// No other copy had kids to give, so the proxy children are built
							// here.
							if (kids == null || kids.isEmpty()) {
								// Request all proxy descendants to be created here.
								kids = TreeNodeFacade.findProxyChildren(targetNode);
							}
							
							subTree.addAll(kids);
						} else {
							// The subtree is read from this node's file and appended to subTree.
							// Then the facade links, and for an AnalysisNode the analysis links,
							// are rebuilt.
							try (FileInputStream fis = new FileInputStream(cloneIndexMap.get(targetNode));
									ObjectInputStream ois = new ObjectInputStream(fis)) {
								@SuppressWarnings("unchecked")
								List<IAnalysisNodeProxy> newSubTree = (List<IAnalysisNodeProxy>) ois.readObject();
								
								subTree.addAll(newSubTree);
							}
							
							TreeNodeFacade.rebuildDeserializedTree((TreeNodeFacade) targetNode.getTreeNodeFacade());
							
							if (targetNode instanceof AnalysisNode) {
								AnalysisNodeImpl.rebuildDeserializedTree(targetNode.getTreeDocumentProxy(), (AnalysisNodeImpl) targetNode);
							}
								
						}

						// Equals now minus then: with then at 1000 ms and now at 1250 ms, the
						// timing printed in file mode is 250.
						elapsedMs -= (then - System.currentTimeMillis());
						if (serializeCloneFiles)
							System.out.println(targetNode.getLabelTrimmed() + "\t" + (double) elapsedMs);
						return true;
					
					} catch (IOException | ClassNotFoundException e) {
						LoggingUtil.getLog().error("", e);
						return false;
					}
						
				}
			}
		}
		return false;
	}
	
	/**
	 * Registers a node once; a node already in its group returns false and is not written again.
	 * On a write failure the file is deleted and the failure is logged, returning false.
	 */
	public boolean serialize(IAnalysisNodeProxy targetNode, List<IAnalysisNodeProxy> subTree) {
		HashMap<IAnalysisNodeProxy, File> cloneIndexMap = getCloneIndexMap(targetNode);
		synchronized (cloneIndexMap) {
			if (cloneIndexMap.containsKey(targetNode) == false) {
				try {
					long then = System.currentTimeMillis(), elapsedMs = 0;
					long csElapsed = 0;
					if (serializeCloneFiles == false) {
						cloneIndexMap.put(targetNode, null);
					} else {
						// The file name prefix includes the proxy's hash code. createTempFile adds
						// a unique part, so equal hash codes do not collide.
						File file = File.createTempFile("clone-" + targetNode.hashCode(), ".ser"); //$NON-NLS-1$ //$NON-NLS-2$

						try (OutputStream pos = java.nio.file.Files.newOutputStream(file.toPath()); 
								ObjectOutputStream oos = new ObjectOutputStream(pos) )
						{
							
								oos.writeObject(subTree);
						} catch (IOException e) {
							file.delete();
							throw e;
						}
						cloneIndexMap.put(targetNode, file);
					}

					elapsedMs += (System.currentTimeMillis() - then);
					if (serializeCloneFiles)
						System.out.println(targetNode.getLabelTrimmed() + "\t" + (double) elapsedMs + "\t" + csElapsed);
					return true;
				
				} catch (IOException e) {
					LoggingUtil.getLog().error("", e);
					return false;
				}
					
			}
		}
		return false;
	}
	public void setSerializeCloneFiles(boolean serializeCloneFiles) {
		this.serializeCloneFiles = serializeCloneFiles;
	}
	public boolean isSerializeCloneFiles() {
		return serializeCloneFiles;
	}
	
	/**
	 * True when no copy of this node's clone has been registered yet. The lookup itself creates
	 * the empty group if it is absent.
	 */
	public boolean isNewCloneSubtree(IAnalysisNodeProxy referenceNode) {
		HashMap<IAnalysisNodeProxy, File> cloneIndexMap = getCloneIndexMap(referenceNode);
		return cloneIndexMap.isEmpty();
	}
}
