/*
 * Converts an old-format tree or package file into a new diagram file, doing all the work on the
 * caller's thread from the constructor. run opens the archive with a package or document proxy
 * importer chosen by extension and may split root children or clone masters into separate .subx
 * files. It then hides node definitions for large trees and has TreeDiagramBuilder build and save
 * the diagram. The job passes itself to the builder and the package importer as the source of
 * collapse thresholds and a package ID. Errors from opening, building or saving end in an error
 * dialog, while extraction errors are rethrown unchecked.
 */
package com.dradalia.treeagepro.v200x.importing;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.impl.TreeDocumentImpl;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.v200x.importing.importutils.DradaLia200xImporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocumentProxyImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.TreePackageProxyImporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;

public class ImportOldFileJob extends Job implements IImportTreeFileJob, IImportTreeFileJob.IImportProtectedPackageHandler {
	
	/**
	 * NONE and any unknown value skip extraction. SUBTREE writes each root child to its own file,
	 * but switches to clone extraction when the document has clone masters. CLONES always extracts
	 * clone masters.
	 */
	public static final int OPTION_NONE = 0;
	static final int OPTION_EXTRACT_SUBTREE = 1;
	static final int OPTION_EXTRACT_CLONES = 2;
	
	private final String oldFilePath;
	private final String newFilePath;
	private final int extractOption;
	private final int dynamicCollapseThreshold;
	private int hardCollapseThreshold;
	private final NullProgressMonitor nullProgressMonitor;
	private TreeDocumentImpl treeDocument;
	private TreeDocumentProxyImporter treeDocumentImporter;
	private boolean hideCloneCopies;

	public ImportOldFileJob(String oldFilePath, String newFilePath, int extractOption, IPreferenceStore prefStore) {
		super("Open old file");
		this.oldFilePath = oldFilePath;
		this.newFilePath = newFilePath;
		this.extractOption = extractOption;

		dynamicCollapseThreshold = prefStore.getInt("dynamicCollapseNodeThresh");
		hardCollapseThreshold = prefStore.getInt("hardCollapseNodeThresh");
		// An unset key reads as 0 unless the store registers a default. A hard threshold of 1 or
		// less, including that 0, becomes 2000, while the dynamic threshold is used as read.
		if (hardCollapseThreshold <= 1) {
			hardCollapseThreshold = 2000;
		}
		// Monitor handed to the importer. Progress calls are ignored, and isCanceled reports the
		// last value given to setCanceled, starting false. Any setCanceled call also cancels this
		// job, even one passing false.
		nullProgressMonitor = new NullProgressMonitor() {

			private boolean canceled = false;

			@Override
			public void beginTask(String name, int totalWork) {
			}
			

			@Override
			public void setCanceled(boolean value) {
				this.canceled = value;
				ImportOldFileJob.this.cancel();
			}

			@Override
			public boolean isCanceled() {
				return canceled;
			}

			@Override
			public void subTask(String name) {
			}
			
			@Override
			public void internalWorked(double work) {
			}
			
			@Override
			public void done() {
			}						
		};
	
		// run is called directly rather than scheduled, so the import ends before the constructor
		// returns and its status is discarded. Callers see failures only through logs, dialogs or
		// an unchecked exception.
		run(nullProgressMonitor);
	}

    @Override
	public String getPackageID() {
		return null;
	}

	@Override
	protected org.eclipse.core.runtime.IStatus run(IProgressMonitor monitor) {
		try {
			treeDocumentImporter = openFile();
			treeDocument = treeDocumentImporter.getTreeDocument();
			if (treeDocument.getActiveRootNode() == null) {
				return Status.CANCEL_STATUS;
			}

			try {
				if (extractOption == OPTION_EXTRACT_SUBTREE && treeDocument.getCloneMasters().isEmpty()) {
					doExtractSubtree();
				} else if (extractOption == OPTION_EXTRACT_CLONES ||
						extractOption == OPTION_EXTRACT_SUBTREE && !treeDocument.getCloneMasters().isEmpty()) {
					doExtractClones();
				}
			} catch (Throwable t) {
				LoggingUtil.getLog().error("", t);
				throw new RuntimeException(t);
			}

			hideCloneCopies = TreePreferencesUtils.getBoolean(treeDocument.getActivePreferencesSet(), "hideSuppressCloneCopies");

			// hide definitions at nodes for large trees
			if (treeDocument.getActiveNodes().size() > 1000 || treeDocument.getVariables().size() > 1000) {
				// The limits are strict: exactly 1000 nodes and 1000 variables keep the current
				// setting, while 1001 of either hides definitions.
				TreePreferencesUtils.setPref(treeDocument.getActivePreferencesSet(), "displayDefinitionsAtNodes", PrefConst.V_HIDE);
			}

			TreeDiagramBuilder bulder = new TreeDiagramBuilder(treeDocument, treeDocumentImporter.getRoot(), treeDocumentImporter.getNotes(), treeDocumentImporter.getBoundNotes(), this);
			if (hideCloneCopies) {
				bulder.hideCloneCopyes();
			}
			// The importer reference is dropped once the builder holds its data, so
			// getTreeDocumentImporter returns null from here on.
			treeDocumentImporter = null;
			try {
				bulder.build();
				bulder.save(newFilePath);
			} catch (IOException ex) {
				LoggingUtil.getLog().error("", ex);
				MessageDialog.openError(null, "Error", "Problem opening tree.\n\n" + ex.getMessage());
			} catch (Exception ex) {
				ex.printStackTrace(System.err);
				Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
				MessageDialog.openError(null, "Error", "Problem opening tree.\n\n" + ex.getMessage() + " " + cause.getClass().getSimpleName());
			}
		} catch (IOException e) {
			LoggingUtil.getLog().error("", e);
			MessageDialog.openError(null, "Error", "Problem opening tree.\n\n" + e.getMessage());
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Imports the archive with a package proxy importer for a .pkg extension (in any letter case)
	 * and a document proxy importer otherwise. The file is closed in finally, even when ioImport
	 * throws. A path with no dot makes substring throw.
	 */
	private TreeDocumentProxyImporter openFile() throws IOException {
		DradaLia200xImporter importer = new DradaLia200xImporter(oldFilePath);
		zArchive arc = importer.getArc();
		String fileExtension = oldFilePath.substring(oldFilePath.lastIndexOf('.'));
		TreeDocumentProxyImporter docImporter = null;
		try {
			if (fileExtension.equalsIgnoreCase(".pkg")) {
				docImporter = new TreePackageProxyImporter(this);
			} else {
				docImporter = new TreeDocumentProxyImporter();
			}
			docImporter.ioImport(arc, nullProgressMonitor);
		} finally {
			importer.closeFile();
		}
		return docImporter;
	}

	/**
	 * Used to extract each child of the root node, with its variable definitions, into a separate subtree file.
	 */
	private void doExtractSubtree() throws IOException {
		// One-element array used as a counter starting at 1: C:/m/model.tre yields model.1.subx,
		// model.2.subx and so on, one per child in list order.
		final int[] cnt = new int[] {1};
		// Loops over a copy because createSubtree removes each child from the root's live children
		// list.
		for (TreeNode child : new ArrayList<>(treeDocument.getActiveRootNode().getChildren())) {
			String path = new Path(oldFilePath).removeFileExtension().addFileExtension("" + cnt[0]++ + ".subx").toOSString();
			createSubtree(treeDocument, path, child, null);
		}
	}
	
	/**
	 * Used to extract Clone definitions to separate files, attach a label node,
	 * set the resource path on the label node, update all clones to attach to the label node.
	 */
	private void doExtractClones() throws IOException {
		
		// create distinct file name for each clone tree
		Map<TreeNode, String> cloneMasterPathMap = new HashMap<>();
		// Names come from each master's name ID, e.g. master N5 of C:/m/model.tre maps to
		// C:/m/model.N5.subx. The map is complete before any extraction, so nested clones can
		// point at other masters' files.
		for (TreeNode cloneMaster : treeDocument.getCloneMasters()) {
			String path = new Path(oldFilePath).removeFileExtension().addFileExtension(cloneMaster.getNameID() + ".subx").toOSString();
			cloneMasterPathMap.put(cloneMaster, path);
		}
		
		// extract nodes to separate resources
		for (TreeNode cloneMaster : cloneMasterPathMap.keySet()) {
			String path = cloneMasterPathMap.get(cloneMaster);
			createSubtree(treeDocument, path, cloneMaster, cloneMasterPathMap);
		}
		treeDocument.getCloneMasters().clear();
		
		// create label nodes for clones
		for (TreeNode attachedCloneCopy : new ArrayList<>(treeDocument.getActiveNodes())) {
			if (attachedCloneCopy.getCloneMaster() != null) {
				TreeNode labelNode = TreeFactory.eINSTANCE.createTreeNode();
				labelNode.setNodeType(NodeType.LABEL_NODE);
				labelNode.setNameID(SemanticUtil.generateNodeNameID(treeDocument));
				labelNode.setLabel(attachedCloneCopy.getCloneMaster().getLabel());
				labelNode.setResourcePath(cloneMasterPathMap.get(attachedCloneCopy.getCloneMaster()));
				attachedCloneCopy.getChildren().add(labelNode);
				labelNode.setParent(attachedCloneCopy);
				attachedCloneCopy.unsetAttachToCloneMaster();
			}
		}
	}

	/**
	 * Helper method used to extract subtrees and clones
	 */
	private static void createSubtree(TreeDocument doc, String path, TreeNode subtreeRoot, Map<TreeNode, String> cloneMasterPathMap) throws IOException {
		// Builds a new document around subtreeRoot, fills it with copies of the variables the
		// subtree defines and cuts the root's own clone link. It then detaches the root from its
		// parent and saves the new document to path. The root must have a parent, or getParent()
		// fails with NullPointerException.
		TreeDocument subtreeDoc = SemanticUtil.createDocument(subtreeRoot);
		extractSubtree(doc, subtreeDoc, subtreeRoot, cloneMasterPathMap);
		subtreeRoot.unsetAttachToCloneMaster();

		subtreeRoot.getParent().getChildren().remove(subtreeRoot);
		TreeDiagramResource resource = TreeDiagramResourceFactory.createTreeDiagramResource(URI.createFileURI(path));
		TreeDiagramResourceFactory.setResourceFactory(resource.getResourceSet());
		resource.getContents().add(subtreeDoc);
		resource.save(null);
	}

	/**
	 * Walks every descendant depth-first with an explicit stack, collecting variable copies and
	 * adding them to doc once at the end. Each descendant linked to a clone master loses that
	 * link. When the map holds that master, the descendant first gets a label node child pointing
	 * at the master's file.
	 */
	private static void extractSubtree(TreeDocument seedDoc, TreeDocument doc, TreeNode subTreeRoot, Map<TreeNode, String> cloneMasterPathMap) {
		// copies of the variables used, keyed by the variable name
		Stack<TreeNode> stack = new Stack<>();
		Map<String,Variable> vars = new HashMap<String,Variable>();

		// prepare child nodes
		TreeNode node;

		copyVariables(seedDoc, subTreeRoot, vars);
		stack.addAll(subTreeRoot.getChildren());

		while (!stack.isEmpty()) {
			node = stack.pop();

			copyVariables(seedDoc, node, vars);
			// Children are pushed before any label node is added, so new label nodes are never
			// visited.
			stack.addAll(node.getChildren());
			if (node.getCloneMaster() != null) {
				if (cloneMasterPathMap != null && cloneMasterPathMap.containsKey(node.getCloneMaster())) {
					TreeNode attachedCloneCopy = TreeFactory.eINSTANCE.createTreeNode();
					attachedCloneCopy.setNodeType(NodeType.LABEL_NODE);
					attachedCloneCopy.setNameID(SemanticUtil.generateNodeNameID(doc));
					attachedCloneCopy.setLabel(node.getCloneMaster().getLabel());
					attachedCloneCopy.setResourcePath(cloneMasterPathMap.get(node.getCloneMaster()));
					node.getChildren().add(attachedCloneCopy);
				}
				node.unsetAttachToCloneMaster();
			}
		}
		doc.getVariables().addAll(vars.values());
	}

	/**
	 * For each definition on node that names a variable, copies the matching seed-document
	 * variable the first time that name appears; later definitions with the same name keep the
	 * first copy. Null definitions and definitions without a variable name are skipped.
	 */
	private static void copyVariables(TreeDocument seedDoc, TreeNode node, Map<String,Variable> vars) {
		for (VariableDefinition def : node.getDefinitions()) {
			if (def != null && def.getVariable() != null) {
				if (!vars.containsKey(def.getVariable())) {
					Variable var = seedDoc.findVariable(def.getVariable());
					var = EcoreUtil.copy(var);
					vars.put(def.getVariable(), var);
				}
			}
		}
	}

	public TreeDocumentImpl getTreeDocument() {
		return treeDocument;
	}

	public String getOldFilePath() {
		return oldFilePath;
	}

	public TreeDocumentProxyImporter getTreeDocumentImporter() {
		return treeDocumentImporter;
	}

	public boolean isHideCloneCopies() {
		return hideCloneCopies;
	}

	public NullProgressMonitor getNullProgressMonitor() {
		return nullProgressMonitor;
	}
	
	public String getNewFilePath() {
		return newFilePath;
	}

	public int getExtractOption() {
		return extractOption;
	}

	@Override
	public int getDynamicCollapseThreshold() {
		return dynamicCollapseThreshold;
	}

	@Override
	public int getHardCollapseThreshold() {
		return hardCollapseThreshold;
	}

}
