/*
 * Keeps clone copies of tree nodes in step with their clone masters by answering clone-related
 * requests on the tree document edit part it is installed on. getCommand routes each request to a
 * builder that assembles GMF composite commands. Many steps are wrapped in DeferredCommand so that
 * edit parts which exist only after earlier steps run can be looked up in the viewer's registry at
 * execution time. Most builders share the host captured in activate and its ClonesGraph, which
 * records masters, clones and their receivers. addCloneNodesCommand is the common core that walks
 * a master subtree, duplicates its views and adds expected-value entries, and detaching with a
 * copy goes through the nested handler's copy and paste actions instead.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.ui.commands.DuplicateViewsCommandEx;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DeferredCommand;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DoneCommand;
import com.dradalia.treeagepro.ui.editors.diagram.commands.EditCommand;
import com.dradalia.treeagepro.ui.editors.diagram.commands.SetCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeExpectedValuesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.providers.EditDiagramGlobalActionHandler;
import com.dradalia.treeagepro.ui.editors.diagram.requests.ReplaceSemanticElementRequest;
import com.dradalia.treeagepro.ui.editors.diagram.requests.RequestParameters;
import com.dradalia.treeagepro.ui.editors.diagram.util.Branch;
import com.dradalia.treeagepro.ui.editors.diagram.util.BranchSet;
import com.dradalia.treeagepro.ui.editors.diagram.util.ClonesGraph;
import com.dradalia.treeagepro.ui.editors.diagram.util.CommandUtil;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.requests.ForwardedRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.core.command.ICompositeCommand;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalActionId;
import org.eclipse.gmf.runtime.common.ui.services.action.global.GlobalActionContext;
import org.eclipse.gmf.runtime.common.ui.services.action.global.IGlobalActionContext;
import org.eclipse.gmf.runtime.diagram.core.commands.DeleteCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ConnectionEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewAndElementRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.DuplicateRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.PasteViewRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.RefreshConnectionsRequest;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;

/**
 * Every builder except the static orphan guard reaches the ClonesGraph through treeDocumentTree,
 * so commands must only be requested after activate has set it.
 */
public final class CloneSynchronizerEditPolicy extends AbstractEditPolicy {
	/**
	 * A single handler instance, reused by the destroy-master and detach-clone builders to add
	 * copy and paste steps to their composites.
	 */
	private final CloneActionHandler detachCloneHandler = new CloneActionHandler();

	/**
	 * Turns a detach into the editor's global copy and paste actions, so the detached node
	 * receives independent nodes instead of clone links; the paste request it creates carries the
	 * detached-copy flag.
	 */
	private final class CloneActionHandler extends EditDiagramGlobalActionHandler {

		/**
		 * The context ties the selection to the given editor and action id (copy or paste) under
		 * the detach label, and the inherited command builders read it.
		 */
		private IGlobalActionContext getContext(StructuredSelection selection, TreeDiagramEditor editor, String actionId) {
			return new GlobalActionContext(editor, selection,
					Messages.cmd_CloneSynchronizerEditPolicy_detachCloneCopy, actionId);
		}

		/**
		 * Adds two steps in order: a deferred step that calls setCloneClipboard when it runs, then
		 * the copy of the master root's whole subtree. The copy command itself is built right
		 * away, so the master root is resolved from the graph at build time.
		 */
		private void getDetachCopyCloneCommand(ICompositeCommand command, final TreeNodeEditPart copySource) {
			command.add(
				new CommandProxy(new DeferredCommand(Messages.cmd_Clone_detachClone) {

					@Override
					protected Command createCommand() {

						EditDiagramGlobalActionHandler.setCloneClipboard();

						return new ICommandProxy(new DoneCommand(CommandResult.newOKCommandResult()));
					}

				})

			);

			// The copy is taken from the master root, not from the node itself
			ICommand makeAndRegisterCopyCommand = getCopyCommand(copySource);
			command.add(makeAndRegisterCopyCommand);
		}

		/**
		 * Adds only a deferred paste, so the paste command is built after the preceding copy step
		 * has run; if the inherited builder returns null, a done command stands in so the
		 * composite still executes.
		 */
		private void getDetachPasteCloneCommand(ICompositeCommand command, final TreeNodeEditPart pasteHere) {

			command.add(new CommandProxy(new DeferredCommand(Messages.cmd_Clone_detachClone) {

				@Override
				protected Command createCommand() {

					ICommand pasteCommand = getPasteCommand(pasteHere);

					return new ICommandProxy(pasteCommand == null ? new DoneCommand(CommandResult.newOKCommandResult())
							: pasteCommand);
				}
			}));
		}

		/**
		 * Selects every node of the master root's subtree through BranchSet and asks the inherited
		 * copy builder for a command in the active diagram editor, passing true as its flag.
		 */
		private ICommand getCopyCommand(TreeNodeEditPart detachNode) {

			TreeDiagramEditor editor = EditorsUtil.getActiveTreeDiagramEditor();

			TreeNodeEditPart masterRoot = getMasterRoot(detachNode);

			BranchSet branchSet = BranchSet.createSubtree(masterRoot);
			StructuredSelection selection = new StructuredSelection(branchSet.getNodes());

			IGlobalActionContext context = getContext(selection, editor, GlobalActionId.COPY);
			return super.getCopyCommand(context, editor, true);
		}

		/**
		 * Follows the semantic node's clone master and asks the graph for the edit part of that
		 * master's root, so any node inside a clone resolves to the same source.
		 */
		private TreeNodeEditPart getMasterRoot(TreeNodeEditPart detachNode) {
			TreeNode detachNodeModelElement = detachNode.getSemanticNode();

			TreeNode cloneMaster = detachNodeModelElement.getCloneMaster();

			return getClonesGraph().getCloneMasterRoot(cloneMaster);
		}

		/**
		 * Pastes with the single target node as the selection in the active editor, using the
		 * inherited command builder for the paste context.
		 */
		private ICommand getPasteCommand(TreeNodeEditPart pasteHereNode) {

			TreeDiagramEditor editor = EditorsUtil.getActiveTreeDiagramEditor();

			StructuredSelection selection = new StructuredSelection(pasteHereNode);
			IGlobalActionContext context = getContext(selection, editor, GlobalActionId.PASTE);
			return super.getCommand(context);
		}

		/**
		 * Marks every paste made by this handler with the detached-copy flag, so the receiving
		 * paste logic can tell a detached copy from a normal paste.
		 */
		@Override
		protected PasteViewRequest createPasteViewRequest() {
			PasteViewRequest pasteRequest = super.createPasteViewRequest();
			pasteRequest.getExtendedData().put(
									"treeagepro.param.createDetachedCloneCopy", true);
			return pasteRequest;
		}
	}

	/**
	 * Valid only after activate; before that treeDocumentTree is null.
	 */
	private ClonesGraph getClonesGraph() {
		return treeDocumentTree.getClonesGraph();
	}

	/**
	 * The host, cast to TreeDocumentTreeEditPart; installing this policy on any other edit part
	 * fails with a ClassCastException in activate.
	 */
	private TreeDocumentTreeEditPart treeDocumentTree;

	@Override
	public void activate() {
		treeDocumentTree = (TreeDocumentTreeEditPart) getHost();
	}

	@Override
	public void deactivate() {
		// Passes the host to ClonesGraph.remove when the policy is deactivated, the counterpart of
		// the capture in activate.
		ClonesGraph.remove(treeDocumentTree);
	}

	/**
	 * A request counts as understood whenever a builder returns any command, including
	 * UnexecutableCommand; null leaves the request to other policies. The full command is built
	 * just to answer this.
	 */
	@Override
	public boolean understandsRequest(Request request) {
		return getCommand(request) != null;
	}

	@Override
	public Command getCommand(Request request) {

		Object type = request.getType();

		// The four clone actions compare the type by reference with string literals and expect a
		// ForwardedRequest whose sender is the node the action applies to; their options travel in
		// the extended data.
		if (type == "create_clone_master") {
			return getCreateCloneMasterCommand(((ForwardedRequest) request).getSender());
		} else if (type == "destroy_clone_master") {
			return getDestroyCloneMasterCommand(((ForwardedRequest) request).getSender(),
					request.getExtendedData());
		} else if (type == "attach_clone") {
			return getAttachCloneCommand(((ForwardedRequest) request).getSender(), request.getExtendedData());
		} else if (type == "detach_clone") {
			return getDetachCloneCommand((TreeNodeEditPart) ((ForwardedRequest) request).getSender(),
					request.getExtendedData());
		} else if (request instanceof RefreshConnectionsRequest) {
			return getRefreshCloneConnectionCommand((RefreshConnectionsRequest) request);
		} else if (type == RequestConstants.REQ_ORPHAN_CHILDREN) {
			return getOrphanClonesCommand((GroupRequest) request);
		} else if (request instanceof DuplicateRequest) {
			return getDuplicateClonesCommand((DuplicateRequest) request);
		} else if (request instanceof ReplaceSemanticElementRequest) {
			return getAddCloneCommand((ReplaceSemanticElementRequest) request);
		}

		return null;
	}

	/**
	 * Makes the sender a clone master by setting a name and a free index and registering it in the
	 * graph; otherwise an unexecutable command is returned.
	 */
	private Command getCreateCloneMasterCommand(EditPart sender) {
		TreeNodeEditPart node = (TreeNodeEditPart) sender;
		TreeNode semanticNode = node.getSemanticNode();

		// The negated test passes only when the node has at least one child and no master index is
		// set, so a leaf or an existing master is refused.
		if (!(semanticNode.getChildren().isEmpty() || semanticNode.isSetCloneMasterIndex())) {
			CompositeTransactionalCommand command = new CompositeTransactionalCommand(
					treeDocumentTree.getEditingDomain(), Messages.cmd_Clone_CreateMaster_title);

			// The name step is an EditCommand given a title and a message built from the node's
			// label.
			command.add(new EditCommand(node.getEditingDomain(), semanticNode,
					TreePackage.Literals.TREE_NODE__CLONE_MASTER_NAME,
					Messages.cmd_Clone_CreateMaster_title,
					NLS.bind(Messages.cmd_Clone_CreateMaster_message, StringUtil.nz(semanticNode.getLabel()))));

			// The index is taken from the document when the command is built, not when it runs.
			command.add(new SetCommand(treeDocumentTree.getEditingDomain(), semanticNode,
					TreePackage.Literals.TREE_NODE__CLONE_MASTER_INDEX,
					Integer.valueOf(semanticNode.getDocument().getFreeCloneMasterIndex())));

			// Registration in the graph follows the two model changes, and reduce collapses the
			// composite where GMF can.
			command.add(getClonesGraph().getRegisterMasterCommand(node));

			return new ICommandProxy(command.reduce());
		}
		return UnexecutableCommand.INSTANCE;
	}

	/**
	 * Undoes a master; it requires a semantic node with a master index set. With the detached-copy
	 * flag, the clone roots first get a pasted copy of the master subtree.
	 */
	private Command getDestroyCloneMasterCommand(EditPart sender, Map parameters) {
		final TreeNodeEditPart node = (TreeNodeEditPart) sender;
		TreeNode semanticNode = node.getSemanticNode();

		if (semanticNode != null && semanticNode.isSetCloneMasterIndex()) {
			CompositeCommand command = new CompositeCommand(Messages.cmd_Clone_destroyCloneMaster);

			if (RequestParameters.parameterIsTrue(parameters,
					"treeagepro.param.createDetachedCloneCopy")) {

				// The copy is built once, from the first clone root, then pasted into every clone
				// root in list order; with no clone roots no copy or paste steps are added.
				List<TreeNodeEditPart> cloneReceivers = getClonesGraph().getCloneRoots(node);

				if (!cloneReceivers.isEmpty()) {
					detachCloneHandler.getDetachCopyCloneCommand(command,
							cloneReceivers.get(0));

					for (TreeNodeEditPart cloneReceiver : cloneReceivers) {
						detachCloneHandler.getDetachPasteCloneCommand(command, cloneReceiver);
					}
				}
			}

			final TransactionalEditingDomain editingDomain = treeDocumentTree.getEditingDomain();

			// Unregister the clone master.
			command.add(getClonesGraph().getUnregisterMasterCommand(node));

			// Resets the index to 0 and the name to null after the graph unregister command has
			// been queued.
			command.add(new SetCommand(editingDomain, semanticNode,
					TreePackage.Literals.TREE_NODE__CLONE_MASTER_INDEX,
					Integer.valueOf(0)));
			command.add(new SetCommand(editingDomain, semanticNode,
					TreePackage.Literals.TREE_NODE__CLONE_MASTER_NAME,
					null));

			// Unregister the master in the graph when the command executes.
			command.add(new AbstractEMFOperation(editingDomain, "Unregister Clone Master") {

				@Override
				protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) {
					// Runs at execution, after the model reset above, and reports OK status only.
					getClonesGraph().unregisterMaster(node);
					return Status.OK_STATUS;
				}
			});

			return new ICommandProxy(command.reduce());
		}
		return UnexecutableCommand.INSTANCE;
	}

	/**
	 * Attaches the sender as a clone of a master. A normal request must pass isAttachCloneAllowed,
	 * while an unhide request skips that check and also skips graph registration, only writing the
	 * attach index and copying nodes.
	 */
	private Command getAttachCloneCommand(EditPart sender, Map params) {
		TreeNodeEditPart target = (TreeNodeEditPart) sender;

		// True only when the key is present and its value equals Boolean.TRUE; a missing key,
		// false or a non-Boolean value gives false.
		boolean isUnhideRequest = params.containsKey("treeagepro.param.createUnhideCloneCopy") && Boolean.TRUE.equals(params.get("treeagepro.param.createUnhideCloneCopy"));

		if (!(isUnhideRequest || TreeEditUtil.isAttachCloneAllowed(target))) {
			return UnexecutableCommand.INSTANCE;
		}

		CompositeCommand command = new CompositeCommand(Messages.cmd_Clone_attachClone);

		TreeNodeEditPart masterRootView = (TreeNodeEditPart) params.get(
				"treeagepro.param.masterRootNode");

		// Without a master in the parameters, null is returned when no masters exist, so
		// understandsRequest reports false; otherwise a no-op OK command keeps the request
		// understood.
		if (masterRootView == null) {

			if (getClonesGraph().getAllCloneMasters().isEmpty()) {
				return null;
			} else {
				return new ICommandProxy(new DoneCommand(CommandResult.newOKCommandResult()));
			}
		}

		// Otherwise create a clone copy
		TreeNode masterRootTreeNode = masterRootView.getSemanticNode();

		if (!isUnhideRequest) {
			command.add(getClonesGraph().getRegisterCloneCommand(masterRootView, target));
		}

		// The target stores the master's index, linking the semantic node to its master by number.
		command.add(
				new SetCommand(treeDocumentTree.getEditingDomain(),
						target.getSemanticNode(),
						TreePackage.Literals.TREE_NODE__ATTACH_TO_CLONE_MASTER,
						Integer.valueOf(masterRootTreeNode.getCloneMasterIndex())));

		// Nodes are copied only when the master root has children.
		if (TreeEditUtil.hasChildren(masterRootView)) {
			addCloneNodesCommand(command, target, masterRootView, false);
		}

		if (!isUnhideRequest) {
			command.add(getClonesGraph().getRegisterCloneCommand(masterRootView, target));
		}

		return new ICommandProxy(command.reduce());
	}

	/**
	 * Detaches the sender from its master, provided isDetachCloneAllowed passes and the policy is
	 * active. The copy flag chooses between pasting an independent copy of the master subtree and
	 * simply clearing the link.
	 */
	private Command getDetachCloneCommand(TreeNodeEditPart sender, Map params) {
		if (TreeEditUtil.isDetachCloneAllowed(sender)
				&& treeDocumentTree != null) {

			boolean createCopyNotClone = RequestParameters.parameterIsTrue(params,
					"treeagepro.param.createDetachedCloneCopy");

			if (TreeEditUtil.isDetachCloneAllowed(sender)) {

				CompositeCommand command = new CompositeCommand(Messages.cmd_Clone_detachClone);

				// Copy mode adds the master subtree copy, then a deferred paste into the sender
				// itself.
				if (createCopyNotClone) {
					detachCloneHandler.getDetachCopyCloneCommand(command, sender);

					detachCloneHandler.getDetachPasteCloneCommand(command, sender);
				} else {
					// note elements are not set to hidden here
					command.add(
							new SetCommand(treeDocumentTree.getEditingDomain(),
									sender.getNotationView().getElement(),
									TreePackage.Literals.TREE_NODE__ATTACH_TO_CLONE_MASTER,
									Integer.valueOf(0)));

					// The model link is reset before the graph entry is removed.
					command.add(getClonesGraph().getUnregisterCloneCommand(sender));
				}

				return new ICommandProxy(command.reduce());

			}
			else {
				return new ICommandProxy(new DoneCommand(CommandResult.newOKCommandResult()));
			}
		}

		return UnexecutableCommand.INSTANCE;
	}

	/**
	 * Guards orphaning: a request flagged isClone, as built by addRemoveClonesCommand, gets no
	 * veto from here; a request with any clone node becomes unexecutable; and one with a non-node
	 * part is ignored.
	 */
	private static Command getOrphanClonesCommand(GroupRequest req) {

		if (Boolean.TRUE.equals(req.getExtendedData().get(
				"treeagepro.param.isClone"))) {
			// Allow orphaning of clones.
			return null;
		}

		// Checks stop at the first match, so a non-node part listed before a clone makes the
		// result null.
		for (Object o : req.getEditParts()) {
			if (!(o instanceof TreeNodeEditPart)) {
				return null;
			} else if (((TreeNodeEditPart) o).isClone()) {
				return UnexecutableCommand.INSTANCE;
			}
		}

		CompositeCommand command = new CompositeCommand(
				null);

		for (Branch branch : TreeEditUtil.getBranches(req).getBranches()) {
			if (branch.isOrphan()) {
			}
		}

		// With the composite still empty here, null is returned and other policies decide.
		if (command.isEmpty()) {
			return null;
		}
		return new ICommandProxy(command.reduce());
	}

	/**
	 * The first shape decides the case; for an edit part the second shape is the target node, so
	 * those requests need at least two shapes.
	 */
	private Command getRefreshCloneConnectionCommand(RefreshConnectionsRequest request) {

		List<?> shapes = request.getShapes();

		if (!shapes.isEmpty()) {
			Object def = shapes.get(0);

			// A descriptor means a node is being created, and the new node is propagated to the
			// clones of its parent.
			if (def instanceof CreateViewAndElementRequest.ViewAndElementDescriptor) {
				return getDeferredAddCloneOfNewElementCommand((CreateViewAndElementRequest.ViewAndElementDescriptor) def);
			} else if (def instanceof TreeNodeEditPart) {
				return getAddCloneCommand((TreeNodeEditPart) def, (TreeNodeEditPart) shapes.get(1),
						request.getExtendedData());
			} else if (def instanceof ConnectionEditPart) {
				return getReconnectCloneCommand((ConnectionEditPart) def,
						(TreeNodeEditPart) shapes.get(1));
			}
		}

		return null;
	}

	/**
	 * Mirrors a replaced semantic node into the clones of the node, except for detach requests and
	 * master roots. Clone parents are captured when the command is built, because the deferred
	 * part runs after the replacement, when the new node's edit part exists.
	 */
	private Command getAddCloneCommand(ReplaceSemanticElementRequest request) {
		TreeNodeEditPart nodeEditPart = request.getNodeEditPart();
		if (!request.isDetachCloneRequest() && !TreeViewUtil.isCloneMasterRoot(nodeEditPart.getNotationNode())) {
			final List<TreeNodeEditPart> clones = getClonesGraph().getNodeClones(nodeEditPart);
			if (clones.isEmpty()) {
				return null;
			}
			final ArrayList<TreeNodeEditPart> cloneParents = new ArrayList(clones.size());
			for (TreeNodeEditPart clone : clones) {
				cloneParents.add(TreeEditUtil.getParent(clone));
			}
			return new DeferredCommand(Messages.cmd_Clone_duplicateClones) {

				@Override
				protected Command createCommand() {
					CompositeCommand command = new CompositeCommand(Messages.cmd_Clone_duplicateClones);
					// The new node's view comes from the request adapter; if getNode finds no
					// Node, the composite stays empty.
					Node newNode = TreeViewUtil.getNode(request.getNewNodeNotationAdapter().getAdapter(View.class));
					if (newNode != null) {
						TreeNodeEditPart nodeEditPart = (TreeNodeEditPart) getHost().getViewer().getEditPartRegistry().get(newNode);
						for (TreeNodeEditPart cloneParent : cloneParents) {
							addCloneNodesCommand(command, cloneParent, nodeEditPart, false);
						}
					}
					return new ICommandProxy(command.reduce());
				}
			};

		}
		return null;
	}

	/**
	 * Handles a node added under another node, only when the attachRequest flag is present and
	 * false and the moved node is not itself a clone. Its clones receive a copy of the target's
	 * original subtree.
	 */
	private Command getAddCloneCommand(TreeNodeEditPart nodeEditPart, TreeNodeEditPart targetNodeEditPart, Map extendedData) {
		// The stored value is cast and unboxed, so it must be a Boolean whenever the key is
		// present.
		if (extendedData.containsKey("treeagepro.param.attachRequest") &&
				!((Boolean) extendedData.get("treeagepro.param.attachRequest") == true) &&
				!nodeEditPart.isClone()) {
			final List<TreeNodeEditPart> sourceClones = getClonesGraph().getNodeClones(nodeEditPart);
			if (sourceClones.isEmpty()) {
				return null;
			}

			// A clone target is mapped to its original node through the graph, so copies come from
			// the master side.
			final TreeNodeEditPart original = targetNodeEditPart.isClone() ?
					getClonesGraph().getOriginalNode(targetNodeEditPart) : targetNodeEditPart;
			return new DeferredCommand(Messages.cmd_Clone_addClone) {
				@Override
				protected Command createCommand() {
					CompositeCommand command = new CompositeCommand(Messages.cmd_Clone_addClone);
					// The done command keeps the composite non-empty even when no source clone
					// passes the isClone check.
					command.add(new DoneCommand(CommandResult.newOKCommandResult()));
					for (TreeNodeEditPart sourceClone : sourceClones) {
						if (sourceClone.isClone()) {
							addCloneNodesCommand(command, sourceClone, original, false);
						}
					}
					return new ICommandProxy(command.reduce());
				}
			};
		}
		return null;
	}

	/**
	 * When a tree node is created under a parent that has clones, and clones are shown, each clone
	 * gets a copy of the new node after creation. Non-node element types, a missing parent and
	 * hidden clones give null.
	 */
	private Command getDeferredAddCloneOfNewElementCommand(final CreateViewAndElementRequest.ViewAndElementDescriptor desc) {
		IAdaptable elementAdapter = desc.getElementAdapter();
		CreateElementRequest createRequest = elementAdapter.getAdapter(CreateElementRequest.class);

		// The parent is read from a parameter on the create request and may be absent.
		EditPart parent = (EditPart) createRequest.getParameter("treeagepro.param.nodeParent");

		if (parent == null || !(parent instanceof TreeNodeEditPart) ||
				getClonesGraph() == null) {
			return null;
		}

		boolean hideClones = getClonesGraph().isHideClones();
		final List<TreeNodeEditPart> clones = getClonesGraph().getNodeClones((TreeNodeEditPart) parent);

		if (clones.isEmpty() || hideClones) {
			return null;
		}

		// isSuperTypeOf also holds for TreeNode itself, so both TreeNode and its subclasses pass.
		EClass type = createRequest.getElementType().getEClass();
		if (!TreePackage.Literals.TREE_NODE.isSuperTypeOf(type)) {
			return null;
		}

		return new DeferredCommand(Messages.cmd_Clone_createClone) {
			@Override
			protected Command createCommand() {
				CompositeCommand command = new CompositeCommand(Messages.cmd_Clone_createClone);
				// The descriptor's Node adapter is usable only after the creation step, which is
				// why the lookup sits inside createCommand.
				Node notationNode = desc.getAdapter(Node.class);
				TreeNodeEditPart nodeEditPart = (TreeNodeEditPart) getHost().getViewer().getEditPartRegistry().get(notationNode);
				for (TreeNodeEditPart clone : clones) {
					addCloneNodesCommand(command, clone, nodeEditPart, false);
				}
				return new ICommandProxy(command.reduce());
			}
		};
	}

	/**
	 * Null when addReconnectCloneCommand added nothing, that is, when neither the connection nor
	 * the target node has clones.
	 */
	private Command getReconnectCloneCommand(ConnectionEditPart connectionEditPart, TreeNodeEditPart targetNodeEditPart) {

		CompositeCommand command = new CompositeCommand(
				Messages.cmd_Clone_reconnectClone);

		addReconnectCloneCommand(command, connectionEditPart, targetNodeEditPart);

		if (command.isEmpty()) {
			return null;
		}
		return new ICommandProxy(command.reduce());
	}

	/**
	 * Handles duplication of nodes that have clones. Only the first edit part is inspected;
	 * duplicating a master root is refused outright, and nodes without clones get null.
	 */
	private Command getDuplicateClonesCommand(final DuplicateRequest request) {
		if (request.getEditParts().isEmpty()) {
			return null;
		}
		if (request.getEditParts().get(0) instanceof TreeNodeEditPart) {

			TreeNodeEditPart nodeEditPart = (TreeNodeEditPart) request.getEditParts().get(0);

			if (TreeViewUtil.isCloneMasterRoot(nodeEditPart.getNotationNode())) {
				return UnexecutableCommand.INSTANCE;
			}

			final List<TreeNodeEditPart> clones = getClonesGraph().getNodeClones(nodeEditPart);
			if (clones.isEmpty()) {
				return null;
			}

			// Parents of existing clones receive the duplicates. For example, a node with clones
			// under P1 and P2, duplicated into views V1 and V2, gives four calls to
			// addCloneNodesCommand, one per view and parent.
			final ArrayList<TreeNodeEditPart> cloneParents = new ArrayList(clones.size());
			for (TreeNodeEditPart clone : clones) {
				cloneParents.add(TreeEditUtil.getParent(clone));
			}

			return new DeferredCommand(Messages.cmd_Clone_duplicateClones) {

				@Override
				protected Command createCommand() {
					CompositeCommand command = new CompositeCommand(Messages.cmd_Clone_duplicateClones);
					// Duplicated views are known only after the duplicate runs, and views for
					// which getNode returns null are skipped.
					for (View newView : (List<View>) request.getDuplicatedViews()) {
						Node newNode = TreeViewUtil.getNode(newView);
						if (newNode != null) {
							TreeNodeEditPart nodeEditPart = (TreeNodeEditPart) getHost().getViewer().getEditPartRegistry().get(newNode);
							for (TreeNodeEditPart cloneParent : cloneParents) {
								addCloneNodesCommand(command, cloneParent, nodeEditPart, false);
							}
						}
					}
					return new ICommandProxy(command.reduce());
				}
			};
		}
		return null;

	}

	/**
	 * Brings clones in line after a connection moves: clones of the moved connection lose their
	 * target branches, and each clone of the new target node gets a copy of the connection's
	 * target.
	 */
	private void addReconnectCloneCommand(ICompositeCommand command, ConnectionEditPart connectionEditPart, TreeNodeEditPart targetNodeEditPart) {
		final List<ConnectionEditPart> connClones = getClonesGraph().getConnectionClones(
				connectionEditPart);
		// A null target means there are no node clones to update.
		final List<TreeNodeEditPart> nodeClones = targetNodeEditPart != null ? getClonesGraph().getNodeClones(targetNodeEditPart) : Collections.emptyList();

		if (!connClones.isEmpty()) {
			command.add(new CommandProxy(
					new DeferredCommand(Messages.cmd_Clone_detachMovedClones) {

						@Override
						protected Command createCommand() {

							CompositeCommand command = new CompositeCommand(
									Messages.cmd_Clone_detachMovedClones);

							// Each connection clone's target branch goes through
							// orphan-then-delete, built only when the step runs.
							for (ConnectionEditPart conn : connClones) {
								addRemoveClonesCommand(command, BranchSet
										.createBranch((TreeNodeEditPart) conn.getTarget()));
							}
							return new ICommandProxy(command.reduce());
						}

					}));
		}

		if (!nodeClones.isEmpty()) {
			for (TreeNodeEditPart baseCloneNode : nodeClones) {
				addCloneNodesCommand(command, baseCloneNode, (TreeNodeEditPart) connectionEditPart.getTarget(), false);
			}
		}
	}

	/**
	 * Builds three steps that share state: a walk that fills masterParts and parentIndexes and
	 * registers the receiver, a view duplication that fills dupMap, and expected-value creation
	 * for the duplicates. The later steps are deferred so they see what earlier steps stored, and
	 * each call uses fresh collections.
	 */
	private void addCloneNodesCommand(final ICompositeCommand command, final TreeNodeEditPart baseCloneNode,
			final TreeNodeEditPart masterRootNode, final boolean isUnhideRequest) {
		final ClonesGraph clonesGraph = treeDocumentTree.getClonesGraph();

		// dupMap keys: 0 holds the duplicated objects map, 1 the source views, 2 a separate list
		// of the same views, and 3 masterParts.
		final HashMap<Integer, Object> dupMap = new HashMap();
		final ArrayList<TreeNodeEditPart> masterParts = new ArrayList();
		final ArrayList<Integer> parentIndexes = new ArrayList();

		command.add(new CommandProxy(new Command(Messages.cmd_CloneSynchronizerEditPolicy_buildCloneMaster) {

			int counter;

			@Override
			public void execute() {

				// The walk runs only when isUnhideRequest is true; otherwise execute returns at
				// once and masterParts stays empty, so the later steps end as done commands.
				if (true && !isUnhideRequest) {
					return;
				}

				// counter restarts at -1, so the root's direct children get parent index -1 and
				// positions in masterParts start at 0.
				counter = -1;

				walkTree(masterRootNode);

				clonesGraph.setCloneReceiver(baseCloneNode, parentIndexes,
						dupMap);
			}

			// Pre-order walk: each child is appended before its own subtree, together with the
			// masterParts position of its parent. For example, a root with children A and B, where
			// A has child C, gives masterParts A, C, B and parentIndexes -1, 0, -1.
			private void walkTree(TreeNodeEditPart node) {
				TreeNode semantic = node.getSemanticNode();

				int masterIndex = semantic.getAttachToCloneMaster();
				if (masterIndex > 0) { // attached clone
					semantic.getCloneMaster();
				}

				List<TreeNodeEditPart> children = TreeEditUtil.getChildren(node);

				// A null first child is treated as a leaf, the same as no children.
				if (children == null || children.isEmpty() || children.get(0) == null) {
					return;
				}

				// Saved before the loop because counter moves on while children and their subtrees
				// are visited.
				int parentIndex = counter;

				for (TreeNodeEditPart childNode : children) {
					++counter;

					masterParts.add(childNode);
					parentIndexes.add(Integer.valueOf(parentIndex));

					walkTree(childNode);
				}
			}

		}));

		final TransactionalEditingDomain editingDomain = treeDocumentTree.getEditingDomain();

		command.add(new CommandProxy(new DeferredCommand(Messages.cmd_Clone_setVisible) {

			@Override
			protected Command createCommand() {

				// Without walk results there is nothing to duplicate.
				if (masterParts.isEmpty()) {
					return new ICommandProxy(new DoneCommand(CommandResult.newOKCommandResult()));
				}

				List<View> views = new ArrayList();
				List<View> viewsCopy = new ArrayList();
				// Each semantic element maps to itself, and this map is passed to the duplicate
				// command as its element map.
				Map<EObject, EObject> viewMap = new HashMap();
				for (TreeNodeEditPart node : masterParts) {
					View view = node.getNotationView();
					views.add(view);

					viewMap.put(view.getElement(), view.getElement());
				}
				viewsCopy.addAll(views);

				// The duplicate map is read when this step is built and stored so that the next
				// step can find the new views.
				DuplicateViewsCommandEx dupViews = new DuplicateViewsCommandEx(editingDomain, null, new DuplicateRequest(), views, viewMap, TreeLayoutEditPolicy.UNDEFINED_POINT);
				Map<EObject, EObject> dupElementsMap = dupViews.getAllDuplicatedObjectsMap();
				dupMap.put(0, dupElementsMap);
				dupMap.put(1, views);
				dupMap.put(2, viewsCopy);
				dupMap.put(3, masterParts);

				return new ICommandProxy(dupViews);
			}

		}));

		command.add(new CommandProxy(new DeferredCommand(Messages.cmd_Clone_addExpectedValues) {

			@Override
			protected Command createCommand() {
				CompoundCommand compoundCommand = new CompoundCommand(Messages.cmd_Clone_addExpectedValues);

				if (!masterParts.isEmpty()) {

					// The expected values edit part is found two levels above the base clone
					// node's semantic part, under the "TreeExpectedValues" hint.
					TreeDocumentEditPart treeEditPart = (TreeDocumentEditPart) baseCloneNode.getSemantic().getParent().getParent();
					TreeExpectedValuesEditPart exValuesEP =
						(TreeExpectedValuesEditPart) treeEditPart.getChildBySemanticHint("TreeExpectedValues");
					Map<EObject, EObject> dupElememtsMap = (Map<EObject, EObject>) dupMap.get(0);

					for (Object newObj : dupElememtsMap.values()) {
						if (newObj instanceof View) {
							View view = (View) newObj;
							// Only duplicated views placed directly in the tree container get an
							// expected value entry.
							if ("TreeDocument_Tree".equals(((View) view.eContainer()).getType())) {
								compoundCommand.add(CommandUtil.getCreateExpectedValueCommand(
										new EObjectAdapter(view), exValuesEP));
							}
						}
					}
				}

				// An empty compound is replaced by a done command, so the deferred step returns
				// something executable either way.
				return compoundCommand.isEmpty() ? new ICommandProxy(
						new DoneCommand(CommandResult.newOKCommandResult())) : compoundCommand.unwrap();

			}

		}));
	}

	/**
	 * Removes clone nodes: an orphan request flagged isClone goes through the host first, which
	 * the orphan guard above lets pass, and then each node's notation view is deleted.
	 */
	private void addRemoveClonesCommand(ICompositeCommand command, BranchSet nodes) {
		GroupRequest orphanRoots = new GroupRequest(RequestConstants.REQ_ORPHAN_CHILDREN);
		orphanRoots.setEditParts(nodes.getNodes());
		orphanRoots.getExtendedData().put("treeagepro.param.isClone", Boolean.TRUE);
		// Whatever the host returns for the orphan request is wrapped and runs before the deletes.
		command.add(new CommandProxy(treeDocumentTree.getCommand(orphanRoots)));

		// Delete the tree nodes.
		for (TreeNodeEditPart treeNodeEditPart : nodes) {
			command.add(new DeleteCommand(
					treeDocumentTree.getEditingDomain(), treeNodeEditPart.getNotationView()));
		}
	}
}
