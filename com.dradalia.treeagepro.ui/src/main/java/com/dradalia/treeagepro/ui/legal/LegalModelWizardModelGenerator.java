/*
 * Turns the legal model wizard's state list into a decision tree or an influence diagram, then
 * either saves it to a new temporary file and opens it in the matching editor, or copies the tree
 * to the clipboard. The tree path runs createTree, which recurses from the first state through
 * createStateNode and createTransition. It then runs buildTree, which lays out the diagram and
 * attaches notes collected in a shared node-to-text map. The influence path fills a Container with
 * nodes and arcs and saves it through DiagramViewBuilder. Each entry point catches any Exception,
 * logs it, shows an error dialog and returns false.
 */
package com.dradalia.treeagepro.ui.legal;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeDiagramBuilder;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.viewmodel.util.DiagramViewBuilder;
import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.Container;
import com.dradalia.treeagepro.indx.model.IndxFactory;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.wizards.ModelWizardDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

final class LegalModelWizardModelGenerator {

	/**
	 * notesMap is filled by createTree and read by buildTree, so the same instance must be passed
	 * to both.
	 */
	static boolean generateLegalTree(List<LegalModelWizardState> stateList) {
		try {
			final Map<TreeNode, String> notesMap = new HashMap<TreeNode, String>();
			final TreeDocument doc = createTree(stateList, notesMap);
			return saveTreeAndOpenFile(doc, notesMap);
		} catch (Exception e) {
			logAndShowError(e);
			return false;
		}
	}

	static boolean copyLegalModelToClipboard(List<LegalModelWizardState> stateList) {
		try {
			final Map<TreeNode, String> notesMap = new HashMap<TreeNode, String>();
			final TreeDocument doc = createTree(stateList, notesMap);
			
			ModelWizardDialog.copyTreeToClipboard(buildTree(doc, notesMap));			
			return true;
		} catch (Exception e) {
			logAndShowError(e);			
			return false;
		}
	}
	
	private static TreeDocument createTree(List<LegalModelWizardState> stateList, Map<TreeNode, String> notesMap) {
		TreeDocument doc = SemanticUtil.createEmptyDocument();

		// Only the first state becomes the root; other states appear only when reached through
		// toState, and a state reached from several transitions is copied into each subtree. An
		// empty list makes getFirst throw NoSuchElementException, which the caller catches.
		final TreeNode root = createStateNode(stateList.getFirst(), notesMap);		
		doc.getRoots().add(root);

		return doc;
	}

	/**
	 * The state's name is stored as a note on its Yes child, not on the state node itself; for
	 * example, A with Yes leading to B puts note A on B's chance node.
	 */
	private static TreeNode createStateNode(LegalModelWizardState state, Map<TreeNode, String> notesMap) {
		final TreeNode stateNode = TreeFactory.eINSTANCE.createTreeNode();
		stateNode.setNodeType(NodeType.CHANCE_NODE);

		final TreeNode yesNode = createTransition(state.yesTransition, notesMap);
		final TreeNode noNode = createTransition(state.noTransition, notesMap);

		yesNode.setLabel("Yes");
		noNode.setLabel("No");
		stateNode.getChildren().addAll(List.of(yesNode, noNode));

		notesMap.put(yesNode, state.name);
		
		return stateNode;
	}

	/**
	 * Chooses the branch subtree: a recursive state node when toState is set, else one terminal
	 * when endPathwayWith1Value is true, else a chance node with High, Medium and Low terminals,
	 * which is also what a transition with neither flag set gets.
	 */
	private static TreeNode createTransition(LegalModelWizardTransition transition, Map<TreeNode, String> notesMap) {
		final TreeNode toNode;
		if (transition.toState != null) {
			// Transition to other state.
			toNode = createStateNode(transition.toState, notesMap);
		} else {
			// Transition to terminal node(s).
			if (transition.endPathwayWith1Value) {
				toNode = TreeFactory.eINSTANCE.createTreeNode();
				toNode.setNodeType(NodeType.TERMINAL_NODE);
			} else {
				toNode = TreeFactory.eINSTANCE.createTreeNode();
				toNode.setNodeType(NodeType.CHANCE_NODE);
				toNode.getChildren().add(createTerminalNodeWithProbability("High <value>"));
				toNode.getChildren().add(createTerminalNodeWithProbability("Medium <value>"));
				toNode.getChildren().add(createTerminalNodeWithProbability("Low <value>"));
			}
		}
		return toNode;
	}

	private static TreeNode createTerminalNodeWithProbability(String name) {
		final TreeNode terminalNode = TreeFactory.eINSTANCE.createTreeNode();
		terminalNode.setNodeType(NodeType.TERMINAL_NODE);
		terminalNode.setLabel(name);
		return terminalNode;
	}

	private static boolean saveTreeAndOpenFile(TreeDocument doc, Map<TreeNode, String> notesMap) throws Exception {
        final IFile treeFile = ResourcesManager.getInstance().createTempFile(ResourcesManager.getInstance().getTempFileName() + ".trex", null); //$NON-NLS-1$

        buildTree(doc, notesMap).save(treeFile.getLocation().toOSString());
        
        // The cast needs this editor id to open a TreeDiagramEditor; a ClassCastException would
        // reach generateLegalTree's catch.
        final TreeDiagramEditor diagramEditor = (TreeDiagramEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new FileEditorInput(treeFile), "com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor", true); //$NON-NLS-1$
        diagramEditor.setDirtyResource(true);
        
		return true;
	}

	/**
	 * Notes are inserted after build() and keyed by the TreeNode objects from createTree, so doc
	 * and notesMap must come from the same call; HashMap iteration inserts them in no defined
	 * order.
	 */
	private static TreeDiagramBuilder buildTree(TreeDocument doc, Map<TreeNode, String> notesMap) {
		final TreeDiagramBuilder b = new TreeDiagramBuilder(doc);
        b.build();
        notesMap.forEach((n, noteString) -> b.insertNote(noteString, n));
		return b;
	}
	
	static boolean generateInfluenceDiagram(List<LegalModelWizardState> stateList) {
		try {
			return saveInfluenceDiagramAndOpenFile(createInfluenceDiagram(stateList));
		} catch (Exception e) {
			logAndShowError(e);
			return false;
		}
	}

	/**
	 * The first loop adds one node per state in list order, so container index n matches stateList
	 * index n. Value nodes are appended later, at indices from stateList.size() upward, which
	 * keeps that match. Example: [A, B] with both of A's branches leading to B gives one arc named
	 * Yes/No from index 0 to index 1.
	 */
	private static Container createInfluenceDiagram(List<LegalModelWizardState> stateList) {
		Container container = IndxFactory.eINSTANCE.createContainer();

		// Create nodes for each state and add 'Yes' and 'No' branches.
		for (final LegalModelWizardState state : stateList) {
			final InfluenceNode node = addInfluenceNode(container, state.name, InfluenceNodeType.CHANCE);
			addBranch(node, "Yes");
			addBranch(node, "No");
		}

		// Create arcs for each state.
		for (int n = 0; n < stateList.size(); n++) {
			final LegalModelWizardState state = stateList.get(n);
			final DiagramNode node = container.getNodes().get(n);
			if (state.yesTransition.toState != null && state.yesTransition.toState == state.noTransition.toState) {
				addArc(container, stateList, n, state.yesTransition, "Yes/No");
			} else {
				if (state.yesTransition.toState != null) {
					addArc(container, stateList, n, state.yesTransition, "Yes");
				}
				if (state.noTransition.toState != null) {
					addArc(container, stateList, n, state.noTransition, "No");
				}
			}
			// Add end nodes for terminal transitions.
			if (state.yesTransition.endPathwayWith1Value) {
				addArc(container, "Yes", node, addInfluenceNode(container, "Single Value", InfluenceNodeType.VALUE));
			} else if (state.yesTransition.endPathwayWith3Values) {
				addArc(container, "Yes", node, addInfluenceNode(container, "High/Med/Low Values", InfluenceNodeType.VALUE));
			}
			if (state.noTransition.endPathwayWith1Value) {
				addArc(container, "No", node, addInfluenceNode(container, "Single Value", InfluenceNodeType.VALUE));
			} else if (state.noTransition.endPathwayWith3Values) {
				addArc(container, "No", node, addInfluenceNode(container, "High/Med/Low Values", InfluenceNodeType.VALUE));
			}
		}
		
		return container;
	}
	
	private static InfluenceNode addInfluenceNode(Container container, String name, InfluenceNodeType type) {
		final InfluenceNode influenceNode = IndxFactory.eINSTANCE.createInfluenceNode();
		influenceNode.setType(type);
		influenceNode.setName(name);		
		container.getNodes().add(influenceNode);
		return influenceNode;
	}
	
	private static void addBranch(InfluenceNode node, String name) {
		Branch branch = IndxFactory.eINSTANCE.createBranch();
		branch.setName(name);
		node.getBranches().add(branch);
	}
	
	/**
	 * indexOf compares states by identity, since LegalModelWizardState defines no equals. A target
	 * missing from the list gives -1, and get(-1) throws IndexOutOfBoundsException.
	 */
	private static void addArc(Container container, List<LegalModelWizardState> stateList, int stateIndex, LegalModelWizardTransition transition, String name) {
		final int toStateIndex = stateList.indexOf(transition.toState);
		final DiagramNode source = container.getNodes().get(stateIndex);
		final DiagramNode target = container.getNodes().get(toStateIndex);
		addArc(container, name, source, target);		
	}
	
	private static void addArc(Container container, String name, DiagramNode source, DiagramNode target) {
		final InfluenceArc arc = IndxFactory.eINSTANCE.createInfluenceArc();
		arc.setSource(source);
		arc.setTarget(target);
		arc.setName(name);		
		container.getConnections().add(arc);
	}
	
	/**
	 * Saves to the file's location URI string, where the tree path uses an OS path, then opens the
	 * influence diagram editor on that file.
	 */
	private static boolean saveInfluenceDiagramAndOpenFile(Container input) throws Exception {
        final IFile diagramFile = ResourcesManager.getInstance().createTempFile(ResourcesManager.getInstance().getTempFileName() + ".indx", null); //$NON-NLS-1$
		DiagramViewBuilder builder = new DiagramViewBuilder(input);
		builder.build();
		builder.save(diagramFile.getLocationURI().toString());
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new FileEditorInput(diagramFile), "com.dradalia.treeagepro.indx.editor.InfluenceDiagramEditor", true);
		return true;
	}
	
	/**
	 * Display.getCurrent() is null off the UI thread, so this must run on it; the log entry has an
	 * empty message and the dialog shows the exception's own message.
	 */
	private static void logAndShowError(Exception e) {
		LoggingUtil.getLog().error("", e); //$NON-NLS-1$
        MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", e.getMessage());		
	}
}
