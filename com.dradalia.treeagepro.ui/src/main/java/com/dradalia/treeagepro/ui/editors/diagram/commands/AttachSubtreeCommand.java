/*
 * Attaches an external subtree file under a subtree node of the diagram as one undoable composite.
 * Building the command with an edit part queues four steps that run in order. First, a deferred
 * step loads the external document and recursively re-parents its active root and descendants.
 * Then the node's resource path is cleared, the tree layer refreshes its rulers, and a last step
 * unloads the loaded resource, which extDoc holds between steps. The deferred steps are needed
 * because each child's views exist only after the previous create-view request has run.
 */
package com.dradalia.treeagepro.ui.editors.diagram.commands;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeExpectedValuesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.requests.RefreshRulersRequest;
import com.dradalia.treeagepro.ui.editors.diagram.util.CommandUtil;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.subtree.SubtreeEditUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public class AttachSubtreeCommand extends CompositeCommand {

	private TreeNodeEditPart treeNode;	
	private final URI uri;
	
	/**
	 * Set when the first deferred step loads the file; it stays null if loading fails, and the
	 * unload step checks for that.
	 */
	private TreeDocument extDoc;
	
	/**
	 * This constructor alone adds no steps, yet canExecute still reports true for any non-null
	 * URI.
	 */
	public AttachSubtreeCommand(URI file) {
		super(Messages.cmd_AttachSubtreeCommand_attachSubtree);
		uri = file;
	}	
	
	public AttachSubtreeCommand(TreeNodeEditPart treeNode, URI file) {
		this(file);
		this.treeNode = treeNode;
		constuctCommand();
	}

	@Override
	public boolean canExecute() {
		// Only the URI is checked here; a file that cannot be loaded is detected later, when the
		// deferred step returns an unexecutable command and DeferredCommand.execute throws.
		if (uri != null) {
			return true;
		}
		return false;
	}

	private void constuctCommand() {
		assert treeNode != null : "null edit part";//$NON-NLS-1$
		assert TreeEditUtil.isExternalSubtreeNode(treeNode) : "edit part not subtree node";//$NON-NLS-1$

		add(new CommandProxy(new DeferredCommand(Messages.cmd_AttachSubtreeCommand_SettingTreeNodesAndCloneRoots) {

			@Override
			protected Command createCommand() {

				CompositeCommand command = new CompositeCommand("");

				TreeNode externalnNode = treeNode.getSemanticNode();

				try {
					extDoc = SubtreeEditUtil.loadSubtreeDocument(treeNode
							.getEditingDomain(), externalnNode, uri,
							externalnNode.eResource().getResourceSet());
				} catch (Exception e) {
					// Any load failure yields an unexecutable command, which
					// DeferredCommand.execute turns into a RuntimeException.
					return UnexecutableCommand.INSTANCE;
				}

				TreeDocument doc = externalnNode.getDocument();
				// Only the external document's active root is attached here; its descendants
				// follow recursively through addNode.
				TreeNode root = extDoc.getActiveRootNode();

				addNode(command, doc, treeNode, root);

				return new ICommandProxy(command);
			}
		}));

		add(new SetCommand(
				treeNode.getEditingDomain(),
				treeNode.getSemanticNode(), 
				TreePackage.Literals.TREE_NODE__RESOURCE_PATH, null, 0));

		add(new CommandProxy(new DeferredCommand(Messages.cmd_AttachSubtreeCommand_RefreshRulersOfTree) {

			@Override
			protected Command createCommand() {
				// the tree layer keeps the rulers
				return treeNode.getParent().getCommand(new RefreshRulersRequest(treeNode));
			}
		}));

		// Unloading comes last, after the loaded nodes have been moved into the host document, and
		// is skipped when loading failed.
		add(new AbstractTransactionalCommand(treeNode.getEditingDomain(), "", Collections.EMPTY_LIST) { //$NON-NLS-1$

			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				if (extDoc != null) {
					extDoc.eResource().unload();
				}
				return CommandResult.newOKCommandResult();
		}});					
	}

	/**
	 * Appends five steps for one node: re-parent it, renumber it and prune its definitions, create
	 * its view, connect it to its parent, and recurse into its children with the new edit part as
	 * their parent. Example: a root with two children yields five steps, and the last one expands
	 * into five more per child at execution.
	 */
	private void addNode(final CompositeCommand command, final TreeDocument doc, final TreeNodeEditPart newParent, final TreeNode node) {
		
		command.add(new SetCommand(treeNode.getEditingDomain(), node, TreePackage.Literals.TREE_NODE__PARENT, newParent.getSemanticNode()));
		command.add(new AbstractTransactionalCommand(treeNode.getEditingDomain(), "", Collections.EMPTY_LIST) { //$NON-NLS-1$

			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				// Resolves every proxy under the node while the external resource is still loaded,
				// since the final step unloads it.
				EcoreUtil.resolveAll(node);
				// Replaces the node's name ID with one generated by the target document instead of
				// keeping the one from the external file.
				node.setNameID(SemanticUtil.generateNodeNameID(doc));
				// drop definitions of variables unknown to the target document
				for (VariableDefinition var : new ArrayList<VariableDefinition>(node.getDefinitions())) {
					if (doc.findVariable(var.getVariable()) == null) {
						node.getDefinitions().remove(var);
					}
				}
				return CommandResult.newOKCommandResult();
			}
		});
		
		final CreateViewRequest.ViewDescriptor descr = new CreateViewRequest.ViewDescriptor(new EObjectAdapter(node), Node.class, node.eClass().getName(), treeNode.getDiagramPreferencesHint());
		final CreateViewRequest req = new CreateViewRequest(descr);
		// A node without a parent takes the subtree node's index; any other node takes its
		// position among its siblings, e.g. 2 for a third child.
		final int idx = node.getParent() == null ? treeNode.getSemantic().getIndex() : node.getParent().getChildren().indexOf(node);
		req.setLocation(null);
		req.getExtendedData().put("treeagepro.param.nodeParent", newParent); //$NON-NLS-1$
		req.getExtendedData().put("treeagepro.param.nodeIndex", idx); //$NON-NLS-1$
		req.getExtendedData().put("treeagepro.param.nodeType", idx); //$NON-NLS-1$
		// The created view descriptors become readable through req.getNewObject() only after this
		// step has executed.
		command.add(new CommandProxy(treeNode.getSemantic().getDocument().getCommand(req)));
		
		//attach expected value
		command.add(new CommandProxy(new DeferredCommand(Messages.cmd_AttachSubtreeCommand_CreateConnectionToParentNode) {

			@SuppressWarnings("unchecked")
			@Override
			protected Command createCommand() {
				// Reads the view created by the previous step and finds its edit part in the
				// viewer registry, which is why this step is deferred.
				CreateViewRequest.ViewDescriptor descr = ((List<CreateViewRequest.ViewDescriptor>) req.getNewObject()).get(0);
				View view = descr.getAdapter(View.class);
				TreeNodeEditPart ep = (TreeNodeEditPart) treeNode.getSemantic().getDocument().getViewer().getEditPartRegistry().get(view);
				CompositeCommand cmd = new CompositeCommand("");
				DeferredCreateRelationshipCommand createCommand = CommandUtil.getCreateRelationshipCommand(newParent, ep, newParent.getViewer(), Collections.singletonMap(
						"treeagepro.param.nodeIndex", (Object)Integer.valueOf(idx))); //$NON-NLS-1$
				cmd.add(createCommand);
				TreeDocumentEditPart doc = (TreeDocumentEditPart) treeNode.getSemantic().getDocument().getParent();
				TreeExpectedValuesEditPart valuesEp = (TreeExpectedValuesEditPart) doc.getChildBySemanticHint("TreeExpectedValues"); //$NON-NLS-1$
				cmd.add(new CommandProxy(CommandUtil.getCreateExpectedValueCommand(new EObjectAdapter(view), valuesEp)));
				return new ICommandProxy(cmd);
			}
			
		}));		
		
		command.add(new CommandProxy(new DeferredCommand(Messages.cmd_AttachSubtreeCommand_UpdateCreateChildNopdes) {

			@SuppressWarnings("unchecked")
			@Override
			protected Command createCommand() {
				CompositeCommand cmd = new CompositeCommand("");
				// Ensures the composite holds at least one command even when the node has no
				// children.
				cmd.add(new DoneCommand(CommandResult.newOKCommandResult()));
				final CreateViewRequest.ViewDescriptor descr = ((List<CreateViewRequest.ViewDescriptor>) req.getNewObject()).get(0);
				View view = descr.getAdapter(View.class);
				TreeNodeEditPart ep = (TreeNodeEditPart) treeNode.getSemantic().getDocument().getViewer().getEditPartRegistry().get(view);
				// Each child recurses with the new edit part as its parent, so descendants are
				// attached one level per deferred execution.
				for (Iterator<TreeNode> iter = node.getChildren().iterator(); iter.hasNext();) {
					addNode(cmd, doc, ep, iter.next());
				}
				return new ICommandProxy(cmd);
			}			
		}));

	}
	
}
