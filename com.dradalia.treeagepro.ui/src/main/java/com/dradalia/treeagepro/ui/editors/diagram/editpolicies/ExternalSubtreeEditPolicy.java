/*
 * Builds the commands that detach, attach, add, load and unload external subtrees for requests
 * forwarded to the tree edit part that hosts this policy. getCommand screens the sender and then
 * routes by request type. Each builder combines semantic SetCommands, view creation or deletion,
 * and a ruler refresh into one command. Views for a loaded subtree are added by addNodeView, which
 * recurses through deferred commands because a node's edit part exists only after its view
 * creation has run. The host is stored in activate, which must run before any command is
 * requested.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.commands.AttachSubtreeCommand;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DeferredCommand;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DetachSubtreeCommand;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DoneCommand;
import com.dradalia.treeagepro.ui.editors.diagram.commands.SetCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeExpectedValuesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.requests.RefreshRulersRequest;
import com.dradalia.treeagepro.ui.editors.diagram.util.BranchSet;
import com.dradalia.treeagepro.ui.editors.diagram.util.CommandUtil;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.diagram.walker.EditPartVisitor;
import com.dradalia.treeagepro.ui.editors.subtree.SubtreeEditUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.requests.ForwardedRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.diagram.core.commands.DeleteCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Handles attachment and detachment of external subtrees
 *
 */
public class ExternalSubtreeEditPolicy extends AbstractEditPolicy {
	/**
	 * The host cast to its concrete type; it stays null until activate runs.
	 */
	private TreeDocumentTreeEditPart treeEP;

	@Override
	public void activate() {
		treeEP = (TreeDocumentTreeEditPart) getHost();
	}

	@Override
	public Command getCommand(Request request) {
		// The sender check runs before dispatch. A forwarded request from a non-node, or from a
		// node inside an external subtree, is therefore refused even if its type is not one this
		// policy handles.
		if (request instanceof ForwardedRequest) {
			EditPart sender = ((ForwardedRequest) request).getSender();
			if (sender == null || !(sender instanceof TreeNodeEditPart)
					|| SemanticUtil.isInExternalSubtree(((TreeNodeEditPart) sender).getSemanticNode())) {
				// Only tree nodes outside of external subtrees are handled by this policy
				return UnexecutableCommand.INSTANCE;
			}
		}
		if (request.getType() == "detach_subtree") {
			final TreeNodeEditPart treeNode = (TreeNodeEditPart) ((ForwardedRequest) request).getSender();
			// A root node cannot be detached.
			if (!SemanticUtil.isRoot(treeNode.getSemanticNode())) {
				return getDetachSubtreeCommand(request);
			} else {
				return UnexecutableCommand.INSTANCE;
			}

		} else if (request.getType() == "attach_subtree") {
			return getAttachSubtreeCommand(request);

		} else if (request.getType() == "add_subtree") {
			return getAddSubtreeCommand(request);

		} else if (request.getType() == "load_subtree") {
			return getLoadSubtreeCommand(request);

		} else if (request.getType() == "unload_subtree") {
			return getUnloadSubtreeCommand(request);

		} else {
			return null;
		}
	}

	/**
	 * Allowed only on an external subtree node that already has children. It cuts the loaded
	 * subtree off in the model and deletes its views.
	 */
	private Command getUnloadSubtreeCommand(Request request) {
		EditPart sender = ((ForwardedRequest) request).getSender();
		if (!TreeEditUtil.isExternalSubtreeNode((TreeNodeEditPart) sender) || !TreeEditUtil.hasChildren((TreeNodeEditPart) sender)) {
			return UnexecutableCommand.INSTANCE;
		}

		final TreeNodeEditPart part = (TreeNodeEditPart) sender;

		BranchSet set = BranchSet.createSubtree(part);

		final CompositeCommand delCmd = new CompositeCommand(""); //$NON-NLS-1$
		delCmd.add(new SetCommand(part.getEditingDomain(), part.getSemanticNode(), TreePackage.Literals.TREE_NODE__CHILDREN,
				Collections.emptyList(), 0));
		// The first child is looked up when the command is built, not when it runs, so the node
		// must have a child at that point.
		delCmd.add(new SetCommand(part.getEditingDomain(), (EObject) part.getSemanticNode().getChildren().get(0), TreePackage.Literals.TREE_NODE__PARENT,
				null, Integer.MIN_VALUE));

		// Queues one view deletion for each edit part the branch set visits, using the host's
		// editing domain.
		set.accept(new EditPartVisitor() {
			@Override
			public boolean aboutVisit(TreeNodeEditPart original, TreeNodeEditPart parent, int index, int depth) {
				delCmd.add(new DeleteCommand(treeEP.getEditingDomain(), original
						.getNotationView()));
				return true;
			}
		});

		// The ruler refresh is added last, after all model and view changes.
		delCmd.add(new CommandProxy(treeEP.getCommand(new RefreshRulersRequest(part))));

		return new ICommandProxy(delCmd);
	}

	/**
	 * Allowed only on an external subtree node that has no children yet. A missing uri gives a
	 * cancelled result instead of an unexecutable command.
	 */
	private Command getLoadSubtreeCommand(Request request) {
		EditPart sender = ((ForwardedRequest) request).getSender();
		if (!TreeEditUtil.isExternalSubtreeNode((TreeNodeEditPart) sender) || TreeEditUtil.hasChildren((TreeNodeEditPart) sender)) {
			return UnexecutableCommand.INSTANCE;
		}

		if (!request.getExtendedData().containsKey("uri")) { //$NON-NLS-1$
			return new ICommandProxy(
					new DoneCommand(CommandResult.newCancelledCommandResult()));
		}

		final TreeNodeEditPart part = (TreeNodeEditPart) sender;

		CompositeCommand cmd = new CompositeCommand("add root node to external subtree"); //$NON-NLS-1$
		try {
			// The subtree document is loaded here, while the command is being built. A load
			// failure is caught below, logged, and turned into an unexecutable command.
			TreeDocument treeDoc = SubtreeEditUtil.loadSubtreeDocument(part.getEditingDomain(), part.getSemanticNode(), (URI) request.getExtendedData()
					.get("uri"), part.getEditingDomain().getResourceSet()); //$NON-NLS-1$
			TreeDocument doc = part.getSemanticNode().getDocument();

			TreeNode subtreeRoot = treeDoc.getActiveRootNode();
			// Both sides of the link are set: the loaded root joins the node's children, and the
			// node becomes the root's parent.
			cmd.add(new SetCommand(part.getEditingDomain(), part
					.getSemanticNode(), TreePackage.Literals.TREE_NODE__CHILDREN, subtreeRoot,
					Integer.MIN_VALUE));
			cmd.add(new SetCommand(part.getEditingDomain(), subtreeRoot, TreePackage.Literals.TREE_NODE__PARENT,
					part.getSemanticNode()));

			// The node acts both as the template for view creation and as the parent of the new
			// root view.
			addNodeView(cmd, doc, part, part, subtreeRoot);

			cmd.add(new CommandProxy(treeEP.getCommand(new RefreshRulersRequest(part))));

		} catch (Exception e) {
			LoggingUtil.getLog().error("", e); //$NON-NLS-1$
			return UnexecutableCommand.INSTANCE;
		}

		return new ICommandProxy(cmd);
	}

	/**
	 * Without a file there is nothing to detach, so an already completed OK command is returned.
	 */
	private Command getDetachSubtreeCommand(Request request) {
		final TreeNodeEditPart treeNode = (TreeNodeEditPart) ((ForwardedRequest) request).getSender();
		IFile file = (IFile) request.getExtendedData().get("file"); //$NON-NLS-1$
		if (file == null) { // No file - nothing to detach
			return new ICommandProxy(
					new DoneCommand(CommandResult.newOKCommandResult()));
		}

		final CompoundCommand cmd = new CompoundCommand(Messages.cmd_MarkovExternalSubtreeEP_detachSubtree);
		// Order matters: the detach runs first, then the node's resource path is set to the file's
		// location URI, and then the old views are deleted.
		cmd.add(new ICommandProxy(new DetachSubtreeCommand(treeEP.getEditingDomain(), treeNode,
				file)));
		cmd.add(new ICommandProxy(new SetCommand(treeNode.getEditingDomain(), treeNode
				.getSemanticNode(), TreePackage.Literals.TREE_NODE__RESOURCE_PATH, file.getLocationURI().toString())));
		// Deferred so the subtree views are deleted after the detach
		cmd.add(new DeferredCommand("Delete detached subtree") {
			@Override
			protected Command createCommand() {
				// The branch set is taken at execution time, after the detach, and each visited
				// part contributes its own delete command.
				BranchSet set = BranchSet.createSubtree(treeNode);
				final CompoundCommand delCmd = new CompoundCommand();
				set.accept(new EditPartVisitor() {
					@Override
					public boolean aboutVisit(TreeNodeEditPart original, TreeNodeEditPart parent, int index, int depth) {
						delCmd.add(original.getCommand(new GroupRequest("delete"))); //$NON-NLS-1$
						return true;
					}
				});
				return delCmd;
			}
		});

		return cmd;
	}

	/**
	 * A missing uri cancels the request. If the node's current subtree can be unloaded, that
	 * unload is queued before the attach so the old subtree is removed first.
	 * getUnloadSubtreeCommand is built twice: once only to test canExecute and once to add it.
	 */
	private Command getAttachSubtreeCommand(Request request) {
		EditPart sender = ((ForwardedRequest) request).getSender();
		if (sender == null || !(sender instanceof TreeNodeEditPart)
				|| !TreeEditUtil.isExternalSubtreeNode((TreeNodeEditPart) sender)) {
			return UnexecutableCommand.INSTANCE;
		}

		if (!request.getExtendedData().containsKey("uri")) { //$NON-NLS-1$
			return new ICommandProxy(
					new DoneCommand(CommandResult.newCancelledCommandResult()));
		}

		TreeNodeEditPart part = (TreeNodeEditPart) sender;
		CompoundCommand cc = new CompoundCommand();
		if (getUnloadSubtreeCommand(request).canExecute()) {
			cc.add(getUnloadSubtreeCommand(request));
		}
		cc.add(new ICommandProxy(new AttachSubtreeCommand(part, (URI) request.getExtendedData().get(
				"uri")))); //$NON-NLS-1$

		// unwrap returns the attach command directly when no unload was added.
		return cc.unwrap();
	}

	/**
	 * Requires a node that may take a child. It creates no node; it only records the given path as
	 * the sender node's resource path. A missing path cancels the request.
	 */
	private Command getAddSubtreeCommand(Request request) {
		EditPart sender = ((ForwardedRequest) request).getSender();
		if (!TreeEditUtil.isAppendChildAllowed((TreeNodeEditPart) sender)) {
			return UnexecutableCommand.INSTANCE;
		}

		if (!request.getExtendedData().containsKey("path")) { //$NON-NLS-1$ // No path - nothing to add
			return new ICommandProxy(
					new DoneCommand(CommandResult.newCancelledCommandResult()));
		}

		TreeNodeEditPart part = (TreeNodeEditPart) sender;
		String resPath = (String) request.getExtendedData().get("path"); //$NON-NLS-1$

		return new ICommandProxy(new SetCommand(part.getEditingDomain(), part
				.getSemanticNode(), TreePackage.Literals.TREE_NODE__RESOURCE_PATH, resPath));
	}

	/**
	 * Creates the view for node under parent. Deferred commands then connect it to parent, add its
	 * expected-value entry, and recurse into node's children.
	 */
	@SuppressWarnings("unchecked")
	private void addNodeView(final CompositeCommand gf_cmd, final TreeDocument treeDoc, final TreeNodeEditPart templNode, final TreeNodeEditPart parent, final TreeNode node) {
		final CreateViewRequest.ViewDescriptor viewDesc = new CreateViewRequest.ViewDescriptor(new EObjectAdapter(node),
				Node.class, node.eClass().getName(),
				templNode.getDiagramPreferencesHint());
		final CreateViewRequest req = new CreateViewRequest(viewDesc);
		// A node with no parent at build time, such as a freshly loaded subtree root, takes the
		// template's own index. Any other node takes its position among its parent's children, for
		// example 2 for a third child.
		final int idx = node.getParent() == null ? templNode.getSemantic().getIndex() : node.getParent().getChildren().indexOf(node);
		req.setLocation(null);
		req.getExtendedData().put("treeagepro.param.nodeParent", parent); //$NON-NLS-1$
		req.getExtendedData().put("treeagepro.param.nodeIndex", idx); //$NON-NLS-1$

		// The view is created through the document edit part reached from the template.
		gf_cmd.add(new CommandProxy(templNode.getSemantic().getDocument().getCommand(req)));

		gf_cmd.add(new CommandProxy(new DeferredCommand("create connection to parent node and update expected values view") {
			@Override
			protected Command createCommand() {

				// req.getNewObject is read only here, after the view creation has run, which is
				// why this step is deferred.
				View newNotationView = ((List<CreateViewRequest.ViewDescriptor>) req.getNewObject()).get(0).getAdapter(View.class);
				TreeNodeEditPart newEP = (TreeNodeEditPart) templNode.getSemantic().getDocument().getViewer().getEditPartRegistry().get(newNotationView);

				CompositeCommand subCC = new CompositeCommand(""); //$NON-NLS-1$

				// Connect the new node to its parent edit part
				subCC.add(CommandUtil.getCreateRelationshipCommand(parent, newEP, parent.getViewer(), Collections.singletonMap("treeagepro.param.nodeIndex", idx))); //$NON-NLS-1$

				// The expected-values part is found by its semantic hint under the document's
				// parent, and the new view gets an entry there.
				TreeExpectedValuesEditPart evEP = (TreeExpectedValuesEditPart) ((TreeDocumentEditPart) templNode.getSemantic().getDocument().getParent()).getChildBySemanticHint("TreeExpectedValues"); //$NON-NLS-1$
				Command ev_req = CommandUtil.getCreateExpectedValueCommand(new EObjectAdapter(newNotationView), evEP);
				subCC.add(new CommandProxy(ev_req));

				return new ICommandProxy(subCC);
			}
		}));

		gf_cmd.add(new CommandProxy(new DeferredCommand("Adds views") { //$NON-NLS-1$
			@Override
			protected Command createCommand() {
				CompositeCommand cc = new CompositeCommand(""); //$NON-NLS-1$
				// The OK command keeps the composite non-empty when node has no children.
				cc.add(new DoneCommand(CommandResult.newOKCommandResult()));

				View newNotationView = ((List<CreateViewRequest.ViewDescriptor>) req.getNewObject()).get(0).getAdapter(View.class);
				TreeNodeEditPart newEP = (TreeNodeEditPart) templNode.getSemantic().getDocument().getViewer().getEditPartRegistry().get(newNotationView);

				// Now add views for children
				for (Iterator iterator = node.getChildren().iterator(); iterator.hasNext();) {
					TreeNode tn = (TreeNode) iterator.next();
					// Each child gets newEP as its parent, so the subtree is built one level at a
					// time, from the top down.
					addNodeView(cc, treeDoc, templNode, newEP, tn);
				}

				return new ICommandProxy(cc);
			}
		}));
	}
}
