package com.dradalia.treeagepro.ui.editors.diagram.commands;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.BranchSet;
import com.dradalia.treeagepro.ui.editors.diagram.walker.EditPartVisitor;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;

/**
 * Writes the subtree under the given edit part's node into a new document saved as XMI to the
 * given file.
 */
public class DetachSubtreeCommand extends AbstractTransactionalCommand {

	private TreeNodeEditPart treeNode;
	private IFile file;

	public DetachSubtreeCommand(TransactionalEditingDomain domain) {
		super(domain, Messages.cmd_DetachSubtreeCommand_detachSubtree, Collections.EMPTY_LIST);
	}

	public DetachSubtreeCommand(TransactionalEditingDomain domain, TreeNodeEditPart node, IFile file) {
		this(domain);
		this.treeNode = node;
		this.file = file;
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// The assertion holds only with assertions enabled; a null file cancels the command
		// instead of failing.
		assert treeNode != null : "null edit part";
		if (file == null)
			return CommandResult.newCancelledCommandResult();
	
		// The resource URI is the file's location on disk.
		XMIResourceImpl resource = new XMIResourceImpl(URI.createURI(file.getLocationURI().toString()));
		HashMap<Object,Object> options = new HashMap<Object, Object>();
		options.put(XMLResource.OPTION_ENCODING, "UTF-8"); //$NON-NLS-1$

		// A copy of the label node's only child becomes the new document's root (the subtree itself is deleted after,
		// leaving the label node linked to the file). The active preferences set is copied, so the source document keeps its own.
		TreeDocument newDoc = 
			SemanticUtil.createDocument(EcoreUtil.copy(treeNode.getSemanticNode().getChildren().get(0)), EcoreUtil.copy(treeNode.getSemanticNode().getDocument().getActivePreferencesSet()));
		resource.getContents().add(newDoc);
		
		HashMap<String, Variable> variables = new HashMap<String, Variable>();
		// Every variable of the source document is copied into the new one, not only those the
		// subtree uses; copies are keyed by name ID, so a later duplicate ID replaces an earlier
		// one in the map.
		Iterator<Variable> it = treeNode.getSemanticNode().getDocument().getVariables().iterator();
		while (it.hasNext()) {
			Variable var = EcoreUtil.copy(it.next());
			variables.put(var.getNameID(), var);
			newDoc.getVariables().add(var);
		}
		final Map<String, TreeNode> cloneMasters = new HashMap<String, TreeNode>();
		BranchSet branch = BranchSet.createSubtree(treeNode);
		// Collects the clone master of each subtree node that is attached to one; masters
		// with the same name ID are kept once.
		EditPartVisitor visitor = new EditPartVisitor() {
			@Override
			public boolean aboutVisit(TreeNodeEditPart treeNode, TreeNodeEditPart parent, int level, int count) {
				TreeNode node = treeNode.getSemanticNode();
				if (node.getCloneMaster() != null) {
					TreeNode clone = node.getCloneMaster();
					cloneMasters.put(clone.getNameID(), clone);
				}
				return true;
			}
		};
		branch.accept(visitor);
		// A master outside the copied subtree is copied into the new document as a further root, so
		// the copied clones find it by its index.
		for (TreeNode master : cloneMasters.values()) {
			if (!EcoreUtil.isAncestor(treeNode.getSemanticNode().getChildren().get(0), master))
				newDoc.getRoots().add(EcoreUtil.copy(master));
		}
		// The workspace is refreshed after saving so the new file shows up. Save and refresh
		// errors go to ErrorHandler, and the command still reports OK.
		try {
			resource.save(options);
			ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			ErrorHandler.wrap(e);
		} catch (FileNotFoundException e) {
			ErrorHandler.wrap(e);
		} catch (IOException e) {
			ErrorHandler.wrap(e);
		}
		return CommandResult.newOKCommandResult();
	}
}
