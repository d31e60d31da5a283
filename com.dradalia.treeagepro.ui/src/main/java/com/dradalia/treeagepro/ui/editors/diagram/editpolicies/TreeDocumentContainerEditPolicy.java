package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.google.common.base.Optional;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.impl.TreeDocumentImpl;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.ui.editors.diagram.commands.ChangeGenerationCommand;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DeferredCommand;
import com.dradalia.treeagepro.ui.editors.diagram.commands.IdentityCommand;
import com.dradalia.treeagepro.ui.editors.diagram.commands.SetCommand;
import com.dradalia.treeagepro.ui.editors.diagram.edithelpers.TreeDocumentEditHelper;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.providers.EditDiagramGlobalActionHandler;
import com.dradalia.treeagepro.ui.editors.diagram.providers.SubtreeClipboard;
import com.dradalia.treeagepro.ui.editors.diagram.requests.PasteViewRequestEx;
import com.dradalia.treeagepro.ui.editors.diagram.requests.RefreshRulersRequest;
import com.dradalia.treeagepro.ui.editors.diagram.requests.RequestParameters;
import com.dradalia.treeagepro.ui.editors.diagram.util.Branch;
import com.dradalia.treeagepro.ui.editors.diagram.util.BranchSet;
import com.dradalia.treeagepro.ui.editors.diagram.util.CommandUtil;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.diagram.walker.EditPartVisitor;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.diagram.core.commands.DeleteCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.commands.DuplicateViewsCommand;
import org.eclipse.gmf.runtime.diagram.ui.requests.DuplicateRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.PasteViewRequest;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * the container edit policy, describe the opearation to be executed on top of the tree document container
 * 调用Tree Document 对应的Editpart，编辑和删除命令和其他的一些操作,如下
 * @see TreeDocumentTreeEditPart
 */
public class TreeDocumentContainerEditPolicy extends ContainerEditPolicy {

	/**
	 * 分要编辑的目标是 TreeDocumentTreeEditPart
	 * the edit part for the policy host
	 * @see TreeDocumentTreeEditPart
	 */
	private TreeDocumentTreeEditPart treeDocumentTree;
	
	/**
	 * Initializes the member <code>treeDocumentTree</code> from the host edit part.
	 */
	@Override
	public void activate() {
		EditPart host = getHost();
		// The cast below throws on other host types even when assertions are disabled.
		assert(host instanceof TreeDocumentTreeEditPart) : "unsupported edit part type"; //$NON-NLS-1$
		this.treeDocumentTree = (TreeDocumentTreeEditPart)host;
	}

	/**
	 * 处理请求
	 * Checks whether the policy support the supplied <code>request</code>:
	 * the delete nodes and delete subtree requests, otherwise whatever
	 * <code>super.understandsRequest(Request)</code> accepts.
	 * @see ContainerEditPolicy#understandsRequest(Request)
	 */
	@Override
	public boolean understandsRequest(Request request) {
		// The two delete request types are handled here in addition to whatever super accepts.
		if (!TreeDocumentContainerEditPolicy.DELETE_TREE_NODES_ACTION.equals(request.getType())
			&& !TreeDocumentContainerEditPolicy.DELETE_SUBTREE_ACTION.equals(request.getType())
			&& !super.understandsRequest(request)) return false;
		
		return true;
	}
	
	/**
	 * 根据请求获取删除、复制和其他命令
	 * Returns command for the passed request.
	 * @see ContainerEditPolicy#getCommand(Request)
	 */
	@Override
	public Command getCommand(Request request) {
		// Both custom delete types must arrive as GroupRequests, or the cast throws.
		if (TreeDocumentContainerEditPolicy.DELETE_TREE_NODES_ACTION.equals(request.getType()))
			return getDeleteNodesWithCloneSupportCommand((GroupRequest)request);
		else if (TreeDocumentContainerEditPolicy.DELETE_SUBTREE_ACTION.equals(request.getType()))
			return getDeleteSubtreeWithCloneSupportCommand((GroupRequest)request);
		else
			return super.getCommand(request);
	}

	/**
	 * 删除节点和克隆的结合命令
	 * Returns combined command for deleting nodes and supporting operations with clones.
	 */
	private Command getDeleteNodesWithCloneSupportCommand(GroupRequest request) {
		final List<TreeNodeEditPart> nodesToDelete = request.getEditParts();
		
		// create command for deleting the selected nodes
		CompoundCommand command = new CompoundCommand(
				nodesToDelete.size() == 1
					? Messages.cmd_TreeDocumentContainerEditPolicy_DeleteNode
					: Messages.cmd_TreeDocumentContainerEditPolicy_DeleteNodes);
		
		// prepare additional delete connection request in case of deletion tree root node with associated clone
		for (TreeNodeEditPart node : nodesToDelete) {
			// Clone views are skipped; only clone roots and clone master roots get the extra
			// detach or destroy command.
			if (node.isClone()) continue;
			
			if (TreeViewUtil.isCloneMasterRoot(node.getNotationNode()))
				command.add(node.getCommand(new Request("destroy_clone_master"))); //$NON-NLS-1$
			else if (TreeViewUtil.isCloneRoot(node.getNotationNode()))
				command.add(node.getCommand(new Request("detach_clone"))); //$NON-NLS-1$
		}
		
		// delete nodes
		if (command.isEmpty()) {
			// fast way, simple delete
			command.add(getDeleteNodesCommand(this.treeDocumentTree, nodesToDelete));
		} else {
			// slow way, delete nodes after the clone commands have been executed
			command.add(new DeferredCommand(Messages.dlg_TreeDocumentContainerEditPolicy_DeleteNodes) {
				@Override
				protected Command createCommand() { return getDeleteNodesCommand(treeDocumentTree, nodesToDelete); }
			});
		}
		
		// unwrap returns the only contained command directly when there is just one.
		return command.unwrap();
	}
	/**
	 * Returns command for deleting subtree with clones support.
	 */
	private Command getDeleteSubtreeWithCloneSupportCommand(GroupRequest request) {
		// Only the first edit part of the request is used.
		final TreeNodeEditPart treeNode = (TreeNodeEditPart)request.getEditParts().get(0);
		// A node that can be neither collapsed nor expanded cannot have its subtree deleted.
		if (!TreeEditUtil.isCollapseAllowed(treeNode) && !TreeEditUtil.isExpandAllowed(treeNode))
			return UnexecutableCommand.INSTANCE;
		
		final TransactionalEditingDomain domain = treeNode.getEditingDomain();

		final CompositeTransactionalCommand cloneCommand = new CompositeTransactionalCommand(domain,
				Messages.cmd_CollapsibleNodeEditPolicy_cmd_collapseSubtree);
		// Transaction nesting is disabled for this composite.
		cloneCommand.setTransactionNestingEnabled(false);

		// The children list is cleared first, so the semantic subtree is cut off before its
		// notation views are deleted.
		cloneCommand.add(new SetCommand(domain, treeNode.getSemanticNode(), TreePackage.Literals.TREE_NODE__CHILDREN, Collections.emptyList(), 0));

		BranchSet subtree = BranchSet.createSubtree(treeNode);
		// Clone roots inside the subtree are visited only when the document has clone masters.
		// Clones, nodes inside an external subtree, and external subtree nodes that still have
		// children get no clone command.
		if (((TreeDocumentImpl)treeNode.getSemanticNode().getDocument()).getCloneMasters().size() > 0) {
			final Request destroyCloneMasterRequest = new Request("destroy_clone_master"); //$NON-NLS-1$
			final Request detachCloneRequest = new Request("detach_clone"); //$NON-NLS-1$
			subtree.accept(new EditPartVisitor() {
				@Override
				public boolean aboutVisit(TreeNodeEditPart node, TreeNodeEditPart notationParent, int notationIndex, int level) {
					// fast way
					if (node.isClone()  ||  SemanticUtil.isInExternalSubtree(node.getSemanticNode())) return false;

					// we don't want to cut subtree from external tree node
					if (SemanticUtil.isExternalSubtreeNode(node.getSemanticNode()) && node.getSemanticNode().getChildren().size() > 0)
						return false;

					if (TreeViewUtil.isCloneMasterRoot(node.getNotationNode()))
						cloneCommand.add(new CommandProxy(node.getCommand(destroyCloneMasterRequest)));
					else if (TreeViewUtil.isCloneRoot(node.getNotationNode()))
						cloneCommand.add(new CommandProxy(node.getCommand(detachCloneRequest)));
					return true;
				}
			});
		}

		// Every non-clone notation view in the subtree is deleted, after the clone commands queued
		// above.
		subtree.accept(new EditPartVisitor() {
			@Override
			public void visit(TreeNodeEditPart node) {
				if (!node.isClone())
					cloneCommand.add(new DeleteCommand(domain, node.getNotationView()));
			}
		});

		// refresh the rulers of the tree after the subtree is removed
		cloneCommand.add(new CommandProxy(new DeferredCommand(
				Messages.cmd_AttachSubtreeCommand_RefreshRulersOfTree) {
					
					@Override
					protected Command createCommand() {
						// The ruler refresh is built only when it runs, so it sees the tree after
						// the subtree is removed.
						return treeDocumentTree.getCommand(new RefreshRulersRequest(treeNode));
					}
				}));

		return new ICommandProxy(cloneCommand.reduce());
	}

	/**
	 * Returns command for deleting the given nodes through the <code>host</code> edit part:
	 * their children are orphaned first, then the node views are deleted.
	 */
	private Command getDeleteNodesCommand(TreeDocumentTreeEditPart host, final List<?> nodes) {
		// A null host or null node list yields null.
		if (null == host  ||  null == nodes) return null;

		GroupRequest request = new GroupRequest(org.eclipse.gef.RequestConstants.REQ_ORPHAN_CHILDREN);
		request.setEditParts(nodes);
		Command cmd = host.getCommand(request);
		// A missing or non-executable orphan command makes the whole delete return null.
		if (null == cmd  ||  !cmd.canExecute()) return null;
		
		// set title depend on node count
		final CompoundCommand command = new CompoundCommand(nodes.size() == 1
				? Messages.cmd_TreeDocumentContainerEditPolicy_DeleteNode
				: Messages.cmd_TreeDocumentContainerEditPolicy_DeleteNodes);	
		command.add(cmd);
		// add deferred command to delete node notations
		command.add(new DeferredCommand(command.getLabel()) {
			@Override
			protected Command createCommand() {
				CompoundCommand cmd = new CompoundCommand();

				// destroy only selected notations (previous operation orphaned all children)
				GroupRequest request = new GroupRequest(org.eclipse.gef.RequestConstants.REQ_DELETE);
				for (Iterator<TreeNodeEditPart> itr = (Iterator<TreeNodeEditPart>)nodes.iterator(); itr.hasNext();)
					cmd.add(itr.next().getCommand(request));

				return cmd.unwrap();
			}
		});
		
		// support updating left (orphan in new context) node parent and children links
		if (nodes.size() == 1) {
			TreeNodeEditPart ceNode = (TreeNodeEditPart)nodes.get(0);
			if (TreeEditUtil.isRoot(ceNode) && !ceNode.getSemantic().getChildren().isEmpty()) {
				final TreeNodeEditPart ep = ceNode.getSemantic().getChildren().get(0);
				if (!ep.getSemantic().getChildren().isEmpty())
					command.add(new DeferredCommand(command.getLabel()) {
						@Override
						protected Command createCommand() {
							CompoundCommand cc = new CompoundCommand();
							for (TreeNodeEditPart child : ep.getSemantic().getChildren()) {
								ICommand cmd = CommandUtil.getCreateRelationshipCommand(ep, child,
										ep.getSemantic().getDocument().getViewer(), Collections.EMPTY_MAP);
								cc.add(new ICommandProxy(cmd));
							}
							return cc.unwrap();
						}
					});
			}				
		}

		return command.unwrap();
	}

	
	/**
	 * Returns command for breaking up the branches out of selection.
	 */
	public Command getOrphanChildrenCommand(GroupRequest request) {
		List editParts = request.getEditParts();
		// special request recursively propagated from TreeNodeEditPolicy
		for (Iterator itr = editParts.iterator(); itr.hasNext();) {
			Object child = itr.next();
			if  (!(child instanceof TreeNodeEditPart)) return null;
			
			// only connected nodes of this document are handled here
			TreeNodeEditPart cd = (TreeNodeEditPart)child;
			// Parts that are not tree nodes, not direct children of this document, or disconnected
			// make this policy decline with null. Other policies handle them.
			if (cd.getParent() != this.treeDocumentTree  ||  TreeEditUtil.isDisconnected(cd)) return null;
		}
		
		final BranchSet branches = TreeEditUtil.getBranches(request);
		// If any branch forbids deletion, the whole request is unexecutable.
		if (!branches.isDeleteAllowed()) return UnexecutableCommand.INSTANCE;
		
		CompoundCommand command = new CompoundCommand(Messages.cmd_TreeDocumentContainerEditPolicy_OrphanChildsNodes);
		for (Iterator<Branch> it = branches.getBranches().iterator(); it.hasNext();) {
			final Branch cb = it.next();
			// orphan outputs of selected nodes (another cases will be processed by children parent policy)
			final List<TreeNodeEditPart> outputs = cb.getOutputs();
			// An orphan branch must have no outputs.
			if (cb.isOrphan())
				assert outputs.isEmpty() : "invalid orphan branch"; //$NON-NLS-1$
			else if (cb.isTreeRoot()) {
				if (!outputs.isEmpty()) {
					// remove root node from document and connect its children to the nearest parent
					assert outputs.size() <= 1 : "illegal root group to move"; //$NON-NLS-1$
					command.add(new ICommandProxy(new AbstractTransactionalCommand(outputs.get(0).getEditingDomain(),
							Messages.dlg_TreeDocumentContainerEditPolicy_ReconnectRootNode, Collections.EMPTY_LIST) {
						@Override
						protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
							TreeNodeEditPart outputPart = outputs.get(0);
							// Read before the parent's children are cleared, because the Markov
							// check needs the old parent.
							boolean isMarkovSubtree = outputPart.getSemanticNode().getParent().getNodeType() == NodeType.MARKOV_NODE;
							
							// disconnect from document
							outputPart.getSemanticNode().getParent().getChildren().clear();
							outputPart.getSemanticNode().getDocument().getRoots().add(outputPart.getSemanticNode());
							
							if (isMarkovSubtree)
								SemanticUtil.refreshMarkovData(outputPart.getSemanticNode());

							return CommandResult.newOKCommandResult();
						}
					}));
				}
			} else {
				if (outputs.isEmpty()) continue;
				
				// re-connect to branch parent, setting an index according to place of the branch root
				TreeNodeEditPart parent = cb.getParent();
				// Outputs take consecutive indices starting at the branch root's index. For
				// example, a root at index 2 with three outputs links them at 2, 3 and 4.
				int index = cb.getRoot().getSemantic().getIndex();
				for (Iterator<TreeNodeEditPart> itr = outputs.iterator(); itr.hasNext();) {
					TreeNodeEditPart output = itr.next();
					Command cmd = CommandUtil.getCreateRelationshipCommand(parent, output, index);
					command.add(cmd);
					
					++index;
				}
			}
		}
		
		// An identity command is returned when there is nothing to do, so the request still counts
		// as handled.
		if (command.isEmpty()) return IdentityCommand.INSTANCE;
		return command.unwrap();
	}
	
	/**
	 * @see ContainerEditPolicy#getDuplicateCommand(DuplicateRequest)
	 */
	@Override
	protected Command getDuplicateCommand(DuplicateRequest request) {
		Command cmd = super.getDuplicateCommand(request);
		
		// the target type parameter forces a new node type for the duplicated nodes
		Object newType = request.getExtendedData().get("treeagepro.param.targetType"); //$NON-NLS-1$
		if (newType != null  ) {
			cmd = wrapDuplicateViewsCommand(cmd, (NodeType)newType);
		}
		
		return cmd;
	}

	/**
	 * Wraps the duplicate command so that the duplicated nodes get the new type
	 * @param sourceCommand the original duplicate command
	 * @param newType target type
	 * @return fixed command
	 */
	private Command wrapDuplicateViewsCommand(Command sourceCommand, NodeType newType) {
		// The command from super is assumed to be an ICommandProxy over a CompositeCommand. Other
		// casts would throw.
		final ICommandProxy cp = (ICommandProxy)sourceCommand;
		final CompositeCommand command = new CompositeCommand(cp.getLabel());
		
		DuplicateViewsCommand duplicateViewsCommand = null;
		for (Iterator iter = ((CompositeCommand)cp.getICommand()).iterator(); iter.hasNext();) {
			ICommand cmd = (ICommand)iter.next();
			if (cmd instanceof DuplicateViewsCommand) {
				duplicateViewsCommand = (DuplicateViewsCommand)cmd;
				
				// wrap duplicate command to change node type for each duplicated node after it completes
				cmd = CommandUtil.getDuplicateViewsAndChangeTypeCommand((DuplicateViewsCommand)cmd, newType);
			}
			// Subcommands keep their order; only the DuplicateViewsCommand is replaced by its
			// type-changing wrapper.
			command.add(cmd);
		}
		assert duplicateViewsCommand != null; 

		return new ICommandProxy(command);
	}
	
	/**
	 * @see ContainerEditPolicy#getPasteCommand(PasteViewRequest)
	 */
	@Override
	protected Command getPasteCommand(PasteViewRequest request) {
		Command cmd = super.getPasteCommand(request);
		if (cmd == null) return null;
		
		// clipboard contains nodes only
		List<View> clipboard = TreeEditUtil.getPasteViews(request);
		// The count stops at 2, so 0 means no root nodes, 1 means exactly one, and 2 means more
		// than one.
		int roots = getClipboardAvailableBranchesCount(request, clipboard);
		if (roots == 0) return null;
		
		// check target points
		List nodes = this.treeDocumentTree.getChildren();
		Map ext = request.getExtendedData();
		TreeNodeEditPart nodeParent = (TreeNodeEditPart)ext.get("treeagepro.param.nodeParent"); //$NON-NLS-1$
		boolean createDetachedCloneCopy = false;
		if (nodeParent != null) {
			// pasting nodes in already structured document to selected node as parent
			boolean isPasteAvailable = TreeEditUtil.isAppendChildAllowed(nodeParent, roots);
			boolean pasteDetachedClone = RequestParameters.parameterIsTrue(ext, "treeagepro.param.createDetachedCloneCopy"); //$NON-NLS-1$
			// When a plain append is refused, the paste is still accepted as a detached clone copy
			// if the request asks for one and the parent is attached to a clone master (value
			// above 0).
			if (!isPasteAvailable  &&  pasteDetachedClone
					&&  nodeParent.getSemanticNode().getAttachToCloneMaster() > 0) {
				createDetachedCloneCopy = pasteDetachedClone;
				isPasteAvailable = true;
			}
			if (!isPasteAvailable) return UnexecutableCommand.INSTANCE;
			
			// check insert allowance for each node
			for (Iterator itr = clipboard.iterator(); itr.hasNext();) {
				View pasteNodeView = (View)itr.next();
				NodeType pasteNodeType = SemanticUtil.getNodeTypeByName(pasteNodeView.getType());
				boolean pasteRuleViolated = DiagramUtil.isNodeRestrictionViolated(pasteNodeType,
						NodeSubtype.getByName(pasteNodeView.getType()), nodeParent);
				if (pasteRuleViolated) return UnexecutableCommand.INSTANCE;
				
				if (pasteNodeView.getElement() instanceof TreeNode  &&  ((TreeNode)pasteNodeView.getElement()).getAttachToCloneMaster() > 0) {
					boolean pasteClonesRuleViolated = DiagramUtil.isClonesRestrictionViolated(nodeParent,
							((TreeNode)pasteNodeView.getElement()).getAttachToCloneMaster());
					// A clone recursion is reported through an executable command that opens an
					// error dialog when run, so the user sees the reason instead of a silently
					// disabled paste.
					if (pasteClonesRuleViolated) return new Command() { @Override public void execute() {
						MessageDialog.openError(CommonEditorsUtil.getActivePage().getActivePart().getSite().getShell(),
								Messages.dlg_Clone_attach_confirm_title, Messages.dlg_Clone_attach_no_recursion_text);
					}};
				}
			}
		} else if (!nodes.isEmpty()  ||  roots > 1)
			// pasted nodes in not empty document or more than one node
			return UnexecutableCommand.INSTANCE;

		// paste nodes to empty document or selected node as parent
		// fix original paste command for right working with children (links and copy command)
		int pasteNodesToMake = clipboard.size();
		// pasteNodesToMake counts every clipboard view, not only roots. When the remaining node
		// allowance says no, the command goes through the license check instead of being fixed up.
		Optional<Boolean> pasteAvailable = DiagramUtil.getRemainingNodesAllowed(nodeParent, pasteNodesToMake);
		if (pasteAvailable.isPresent() && !pasteAvailable.get() ) {
			cmd = TreeDocumentEditHelper.checkLicense(cmd, pasteNodesToMake, nodeParent);
		} else {
			// The pasted views are known only after the paste has run, so relinking, generation
			// changes and metadata import are chained as a deferred command built from the paste's
			// command result.
			cmd = cmd.chain(fixPastedNodesCommands(request, (ICommandProxy)cmd, nodeParent, nodes));
			
			// reset the parent's clone attachment for detached clone pastes
			if (createDetachedCloneCopy) {
				// For a detached clone copy, the parent's clone attachment is set to 0 and the
				// parent is unregistered from the clones graph before the paste runs, and
				// unregistered again after it.
				cmd = new ICommandProxy(new SetCommand(this.treeDocumentTree.getEditingDomain(), nodeParent.getNotationView().getElement(),
						TreePackage.Literals.TREE_NODE__ATTACH_TO_CLONE_MASTER, 0))
						.chain(new ICommandProxy(this.treeDocumentTree.getClonesGraph().getUnregisterCloneCommand(nodeParent)))
						.chain(cmd)
						.chain(new ICommandProxy(this.treeDocumentTree.getClonesGraph().getUnregisterCloneCommand(nodeParent)));
			}
		}
		
		return cmd;
	}
	
	/**
	 * Fixes paste command adding create connections link commands for selected document parent node.
	 * 增加树节点之间的链接
	 * @param pasteViewRequest the pasting request
	 * @param commandProxy the original copy command
	 * @param parent the <code>TreeNodeEditPart</code> parent's copied nodes will be attached to
	 * @param nodes the document children list
	 * @return the reference to the <code>DeferredCommand</code> to be execute after copy command
	 */
	private DeferredCommand fixPastedNodesCommands(final PasteViewRequest pasteViewRequest, 
				final ICommandProxy commandProxy, final TreeNodeEditPart parent, final List<?> nodes) {
		DeferredCommand defferedCommand = new DeferredCommand(Messages.dlg_TreeDocumentContainerEditPolicy_CreateRelationshipForPastedNodes) {
			@Override
			protected Command createCommand() {
				List<Integer> gaps = EditDiagramGlobalActionHandler.getSelectedGaps();
				
				@SuppressWarnings("unchecked")
				final List<View> pastedViews = (List<View>)commandProxy.getICommand().getCommandResult().getReturnValue();
				// With no pasted views, nothing is relinked.
				if (pastedViews == null  ||  pastedViews.isEmpty()) return IdentityCommand.INSTANCE;

				Map<View, TreeNodeEditPart> nodesMap = treeDocumentTree.getViewer().getEditPartRegistry();
				TransactionalEditingDomain editingDomain = treeDocumentTree.getEditingDomain();
				CompositeTransactionalCommand compCommand = new CompositeTransactionalCommand(editingDomain, null);
				// The fix-up joins the paste's running transaction instead of opening a nested
				// one.
				compCommand.setReuseParentTransaction(true);
				compCommand.setTransactionNestingEnabled(false);
				
				// update request state for new node paste
				if (pasteViewRequest instanceof PasteViewRequestEx)
					((PasteViewRequestEx)pasteViewRequest).getPastedViews().addAll(pastedViews);
				
				if (parent != null) {
					// build ordered map of new roots to set nodes order, not the clipboard order
					TreeMap<Integer, Node> oMap = getOrderedRootsMap(pastedViews);

					// connect network notation roots to parent
					int nextIndex = parent.getSemanticNode().getChildren().size();
					for (Iterator<Map.Entry<Integer, Node>> mapItr = oMap.entrySet().iterator(); mapItr.hasNext();) {
						Map.Entry<Integer, Node> cEntry = mapItr.next();
						Node cNode = cEntry.getValue();
						TreeNodeEditPart cNodePart = nodesMap.get(cNode);
						Command cmd = CommandUtil.getCreateRelationshipCommand(parent, cNodePart, cEntry.getKey() + nextIndex);
						compCommand.add(new CommandProxy(cmd));

						// apply generation
						int index = pastedViews.indexOf(cNode);
						if (index < gaps.size()) {
							Integer gap = gaps.get(index);
							if (gap != null  &&  gap > 0)
								compCommand.add(new ChangeGenerationCommand(editingDomain, cNode, gap));
						}
					}
				} else {
					// connect all roots to document and all children to their parents
					for (int index = 0; index < pastedViews.size(); ++index) {
						Node childView = TreeViewUtil.getNode(pastedViews.get(index));
						TreeNodeEditPart childNode = nodesMap.get(childView);
						TreeNodeEditPart parentNode = nodesMap.get(TreeViewUtil.getParent(childView));
						
						// Views whose part or notation parent part is not in the registry, such as
						// pasted roots, are not linked. Each linked child is appended at the end
						// of its parent's children.
						if (null != childNode  &&  null != parentNode) {
							Command cmd = CommandUtil.getCreateRelationshipCommand(parentNode, childNode, parentNode.getSemanticNode().getChildren().size());
							compCommand.add(new CommandProxy(cmd));
						}

						// apply generation
						if (index < gaps.size()) {
							Integer gap = gaps.get(index);
							if (gap != null  &&  gap > 0)
								compCommand.add(new ChangeGenerationCommand(editingDomain, childView, gap));
						}
					}
				}
				
				// import variables and trackers into documents from clipboard metadata
				SubtreeClipboard clipboard = EditDiagramGlobalActionHandler.getActiveSubtreeClipboard();
				TreeDocument document = (TreeDocument)((Node)treeDocumentTree.getModel()).getElement();
				// Variables and trackers are imported only when the clipboard's tree hash differs
				// from this document's hashCode, meaning the nodes came from another document.
				boolean sourceChanged = clipboard.getPastingMetadata() != null && clipboard.getPastingMetadata().getTreeHash() != document.hashCode();

				Iterator<View> pasteNodeItr = pastedViews.iterator();
				for (; pasteNodeItr.hasNext();) {
					View pastedView = pasteNodeItr.next();
					Node pastedNode = TreeViewUtil.getNode(pastedView);
					if (pastedNode == null) continue;

					EObject sElement = pastedNode.getElement();
					if (!(sElement instanceof TreeNode)) continue;
					TreeNode sNode = (TreeNode)sElement;

					// paste variables and trackers
					if (sourceChanged) {
						if (sNode.getVariableDefinitionsOrNull() != null) {
							for (Iterator itr = sNode.getVariableDefinitionsOrNull().iterator(); itr.hasNext();) {
								VariableDefinition vd = (VariableDefinition)itr.next();
								// Names already defined in this document are kept as they are. The
								// clipboard maps are looked up by lower-cased name.
								if (document.findVariable(vd.getVariable()) != null) continue; // skip existence variable

								Variable var = clipboard.getPastingMetadata().getVars().get(vd.getVariable().toLowerCase());
								compCommand.add(new SetCommand(editingDomain, document, TreePackage.Literals.TREE_DOCUMENT__VARIABLES, var));
							}
						}

						if (sNode.getTrackerModificationsOrNull() != null) {
							for (Iterator itr = sNode.getTrackerModificationsOrNull().iterator(); itr.hasNext();) {
								TrackerModification tm = (TrackerModification)itr.next();
								if (document.findTracker(tm.getTracker()) != null) continue; // skip existence trackers

								Tracker var = clipboard.getPastingMetadata().getTrackers().get(tm.getTracker().toLowerCase());
								compCommand.add(new SetCommand(editingDomain, document, TreePackage.Literals.TREE_DOCUMENT__TRACKERS, var));
							}
						}
					}

					// add all pasted views to treeExpectedValues
					compCommand.add(new CommandProxy(CommandUtil.getCreateExpectedValueCommand(new EObjectAdapter(pastedView), treeDocumentTree.getTreeExpectedValuesEditPart())));
					
					// remove cloneMasterIndex from the notation node
					TreeNodeEditPart tnNode = nodesMap.get(pastedNode);
					// A pasted copy must not stay a clone master. Its index is unset, its name is
					// emptied, and its clone master marker view is deleted if present.
					if (sNode.isSetCloneMasterIndex()) {
						compCommand.add(new AbstractTransactionalCommand(editingDomain, 
								Messages.cmd_TreeDocumentContainerEditPolicy_UnsetCloneMaster, Collections.emptyList()) {
							@Override
							protected CommandResult doExecuteWithResult(IProgressMonitor monitor,
									IAdaptable info) throws ExecutionException {
								sNode.unsetCloneMasterIndex();
								sNode.setCloneMasterName(""); //$NON-NLS-1$

								return CommandResult.newOKCommandResult();
							}
						});
						IGraphicalEditPart cloneMarker = tnNode.getChildBySemanticHint("TreeNode_CloneMasterIndex"); //$NON-NLS-1$
						if (cloneMarker != null)
							compCommand.add(new DeleteCommand(editingDomain, cloneMarker.getNotationView()));
					}
				}
				
				// An empty fix-up becomes an identity command.
				if (compCommand.isEmpty()) return IdentityCommand.INSTANCE;
				return new ICommandProxy(compCommand.reduce());
			}
		};
		
		return defferedCommand;
	}
	
	/**
	 * Finds roots of pasted from clipboard nodes and places them into map ordered by name id.
	 * It is used while paste command to preserve nodes order, not the clipboard random order.
	 * @param pastedViews list of pasted nodes
	 * @return the ordered by name id roots map
	 */
	private TreeMap<Integer, Node> getOrderedRootsMap(List<View> pastedViews) {
		ArrayList<String> oMap = EditDiagramGlobalActionHandler.getPastedTopBranchesNameIDs();
		TreeMap<Integer, Node> roots = new TreeMap<Integer, Node>();
		TreeMap<Integer, Node> children = new TreeMap<Integer, Node>(); // not used
		for (int index = 0; index < pastedViews.size(); ++index) {
			Node childView = TreeViewUtil.getNode(pastedViews.get(index));
			if (childView == null) continue;
			
			Node parentView = TreeViewUtil.getParent(childView);
			// Only views without a notation parent count as roots.
			if (parentView == null) {
				EObject sElement = childView.getElement();
				if (sElement instanceof TreeNode) 
					roots.put(oMap.indexOf(((TreeNode)sElement).getNameID()), childView);
				else
					children.put(index, childView);
			}
		}

		return roots;
	}

	/**
	 * Gets the count of pasted nodes from clipboard that are considered as branches -
	 * nodes that have no parents in pasted nodes
	 * @param pasteRequest the PasteViewRequest instance which contains state data to determine
	 * root nodes from new (unhandled) clipboard
	 * @param pasteViews the list of pasted views
	 * @return the count of pasted roots
	 */
	private int getClipboardAvailableBranchesCount(PasteViewRequest pasteRequest, List<View> pasteViews) {
		int roots = 0;
		for (Iterator itr = pasteViews.iterator(); itr.hasNext();) {
			EObject sElement = ((View)itr.next()).getElement();
			if (sElement instanceof TreeNode) {
				// Only nodes without a semantic parent count as branch roots.
				if (((TreeNode)sElement).getParent() == null) {
					++roots;
					// Counting stops at 2, because callers only need to tell one root from
					// several.
					if (roots > 1)
						break;
				}
			}
		}
		
		return roots;
	}

	
	/** delete subtree command name */
	private static final String DELETE_SUBTREE_ACTION = "delete subtree nodes"; //$NON-NLS-1$

	/** delete tree nodes command name */
	private static final String DELETE_TREE_NODES_ACTION = "delete tree nodes"; //$NON-NLS-1$
}
