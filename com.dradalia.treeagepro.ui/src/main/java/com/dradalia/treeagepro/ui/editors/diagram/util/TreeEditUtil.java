/*
 * Static helpers that answer structural questions about tree diagram edit parts, decide whether
 * edits such as appending children, changing node type, collapsing, expanding, and attaching or
 * detaching clones are allowed, and convert between nodes and index paths. Parent and child
 * navigation mostly goes through each edit part's getSemantic() view rather than the GEF
 * hierarchy; connectChildParent uses the viewer's registry instead. The request helpers store what
 * they derive in the request's extended data, so later calls for the same request reuse it. The
 * last two methods build Guava Functions that evaluate expressions or build identifier tables,
 * logging failures and returning null.
 */
package com.dradalia.treeagepro.ui.editors.diagram.util;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.graph.Traverser;
import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.NodeEvaluator;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.ExpectedValueEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.NoteEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeExplorerEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.walker.EditPartVisitor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.ui.util.ICustomData;
import org.eclipse.gmf.runtime.diagram.core.DiagramEditingDomainFactory;
import org.eclipse.gmf.runtime.diagram.ui.requests.PasteViewRequest;
import org.eclipse.gmf.runtime.emf.clipboard.core.ClipboardUtil;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public final class TreeEditUtil {
	
	/**
	 * Keeps only children whose semantic node is not strategy-excluded; the prediction paths in
	 * getTreePath and getTreeNodeByPath skip the same siblings, so their indices agree.
	 */
	public static final Predicate<TreeNodeEditPart> INCLUDED_STRATEGIES = new Predicate<TreeNodeEditPart>() {
		
		@Override
		public boolean apply(TreeNodeEditPart input) {
			return input.getSemanticNode().isStrategyExcluded()==false;
		}
	};
	
	/**
	 * Follows getSemantic().getChildren() and ignores collapse state; see
	 * getUncollapsedTreeNodeEditPartTraverser for the variant that stops at collapsed nodes.
	 */
	public static final Traverser<TreeNodeEditPart> TREE_NODE_EDIT_PART_TRAVERSER = Traverser.forTree(p->p.getSemantic().getChildren());
	/**
	 * Unlike the traverser above, follows GEF edit-part children, keeping only
	 * TreeNodeExplorerEditPart instances.
	 */
	public static final Traverser<TreeNodeExplorerEditPart> TREE_NODE_EXPLORER_EDIT_PART_TRAVERSER = Traverser.forTree(p->Iterables.filter(p.getChildren(), TreeNodeExplorerEditPart.class));
	
	private TreeEditUtil() {
		
	}

	/**
	 * A null child gives null instead of throwing.
	 */
	public static TreeNodeEditPart getParent(TreeNodeEditPart child) {
		return child == null ? null : child.getSemantic().getParent();
	}
	
	/**
	 * A null parent gives an immutable empty list instead of null.
	 */
	public static List<TreeNodeEditPart> getChildren(TreeNodeEditPart parent) {
		return parent == null ? Collections.emptyList() : parent.getSemantic().getChildren();
	}
	
	/**
	 * Unlike getChildren, this does not guard against null and throws NullPointerException for a
	 * null parent.
	 */
	public static int getChildrenCount(TreeNodeEditPart parent) {
		return parent.getSemantic().getChildrenCount();
	}
	
	public static boolean hasChildren(TreeNodeEditPart part) {
		return !getChildren(part).isEmpty();
	}

	public static boolean isDisconnected(TreeNodeEditPart part) {
		return part.getSemantic().isDisconnected();
	}
	
	/**
	 * Inclusive: the walk starts at node itself, so a node counts as its own descendant. A null
	 * node or null parent yields false, because the loop stops on null before comparing.
	 */
	public static boolean isDescendant(TreeNodeEditPart node, TreeNodeEditPart parent) {
		TreeNodeEditPart parentNode = node;
		while (parentNode != null) {
			if (parentNode == parent) {
				return true;
			}
			parentNode = getParent(parentNode);
		}
		return false;
	}
	
	public static int getNodeIndex(TreeNodeEditPart node) {
		return node.getSemantic().getIndex();
	}
	
	/**
	 * Builds the BranchSet for the request's edit parts once and stores it in extended data under
	 * a fixed key, so repeated calls for the same request return the same object.
	 */
	@SuppressWarnings("unchecked")
	public static BranchSet getBranches(GroupRequest request) {
		Map<Object, Object> extendedData = request.getExtendedData();
		BranchSet branches = (BranchSet) extendedData.get("treeagepro.param.branches");
		if (branches == null) {
			branches = BranchSet.create(request.getEditParts(), 2, 2);
			extendedData.put("treeagepro.param.branches", branches);
		}
		return branches;
	}
	
	/**
	 * Same caching as getBranches: the first call parses the clipboard data through
	 * peekPasteViews, and later calls reuse the stored list, even when it is empty.
	 */
	@SuppressWarnings("unchecked")
	public static List<View> getPasteViews(PasteViewRequest request) {
		Map<Object, Object> extendedData = request.getExtendedData();
		List<View> views = (List<View>) extendedData.get("treeagepro.param.pasteViews");
		if (views == null) {
			views = peekPasteViews(request);
			extendedData.put("treeagepro.param.pasteViews", views);
		}
		return views;
	}

	/**
	 * Parses the clipboard data into a throwaway resource in a fresh editing domain and keeps only
	 * its top-level View objects. The finally block disposes of the domain whether or not the
	 * command succeeds.
	 */
	private static List<View> peekPasteViews(PasteViewRequest request) {
		final List<View> views = new LinkedList<>();
		final TransactionalEditingDomain editingDomain = DiagramEditingDomainFactory.getInstance().createEditingDomain();
		try {
			final ICustomData[] data = request.getData();
			AbstractTransactionalCommand readPasteData = new AbstractTransactionalCommand(editingDomain, "", Collections.emptyList()) {
				@Override
				protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
					// All data entries are pasted into this one resource, so views from every
					// entry accumulate in a single contents list.
					final Resource resource = editingDomain.createResource("null:/temp");
					for (ICustomData viewData : data) {
						// new String(byte[]) decodes the bytes with the platform default charset.
						String buffer = new String(viewData.getData());
						ClipboardUtil.pasteElementsFromString(buffer, resource, null, null);
					}
					List<EObject> contents = resource.getContents();
					for (EObject e : contents) {
						if (e instanceof View)
							views.add((View) e);
					}
					// The resource is emptied and unloaded before returning, while the collected
					// views remain in the list the caller receives.
					contents.clear();
					resource.unload();
					return CommandResult.newOKCommandResult();
				}
			};
			try {
				// Runs the command directly, with no operation history, passing null for both the
				// monitor and the info.
				readPasteData.execute(null, null);
			} catch (ExecutionException ee) {
				// ignored, the views collected so far are returned
			}
		} finally {
			editingDomain.dispose();
		}
		return views;
	}

	public static boolean isAppendChildAllowed(TreeNodeEditPart part) {
		return isAppendChildAllowed(part, 1);
	}

	/**
	 * Every condition must hold: the node is visible, neither soft- nor hard-collapsed, not a
	 * clone, not at or inside an external subtree, connected, not a clone root, and has room for
	 * the extra children. Example: a label node with one child and additionalCount 1 gives 1 + 1
	 * <= 1, which is false.
	 */
	public static boolean isAppendChildAllowed(TreeNodeEditPart part, int additionalCount) {
		Node node = part.getNotationNode();
		return node.isVisible() && 
			    !isCollapsed(part) &&
			    !part.isClone() &&
			    !isExternalSubtreeNode(part) &&
				!SemanticUtil.isInExternalSubtree(part.getSemanticNode()) && 
			    !isDisconnected(part) && 
				!TreeViewUtil.isCloneRoot(node) && 
				getChildrenCount(part) + additionalCount <= getMaxChildrenCount(part);
	}
	
	/**
	 * Compares the current child count with the new type's limit, so a node that has children
	 * cannot become a terminal node (limit 0).
	 */
	public static boolean isTypeChangeAllowed(TreeNodeEditPart part, NodeType newNodeType) {
		return getChildrenCount(part) <= getMaxChildrenCount(newNodeType)
				&& !part.isClone()
				&& !isDisconnected(part)
				&& !isExternalSubtreeNode(part)
				&& !SemanticUtil.isInExternalSubtree(part.getSemanticNode());
	}
	
	public static boolean isCoherenceTypeChangeAllowed(TreeNodeEditPart part, FlexType newFlexType) {
		return true;
	}

	public static boolean isNodeHasProbCoherence(TreeNode node) {
		 return node.getNodeType().equals(NodeType.MARKOV_NODE) || node.getNodeType().equals(NodeType.CHANCE_NODE);
	}	
	
	public static int getMaxChildrenCount(TreeNodeEditPart part) {
		return getMaxChildrenCount(part.getSemanticNode().getNodeType());
	}

	public static boolean isExternalSubtreeNode(TreeNodeEditPart part) {
		return SemanticUtil.isExternalSubtreeNode(part.getSemanticNode()); 
	}
	
	/**
	 * Terminal nodes allow no children, label nodes at most one, and every other type is
	 * effectively unbounded.
	 */
	public static int getMaxChildrenCount(NodeType nodeType) {
		if (nodeType.equals(NodeType.TERMINAL_NODE)) {
			return 0;
		} else if (nodeType.equals(NodeType.LABEL_NODE)) {
			return 1;
		} else {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Collapsed means either that the notation node's own flag is set or that the model has
	 * children the view does not show (hard collapse).
	 */
	public static boolean isCollapsed(TreeNodeEditPart part) {
		return TreeViewUtil.isCollapsed((Node) part.getModel()) || isHardCollapsed(part);
	}

	public static boolean isHardCollapsed(TreeNodeEditPart part) {
		return !getHiddenNodes(part).isEmpty();
	}

	/**
	 * Returns the model children only when the semantic view shows none but the TreeNode has some.
	 * Every other case, including a null semantic node, gives an empty list. Example: 3 model
	 * children and 0 shown returns those 3.
	 */
	public static List<TreeNode> getHiddenNodes(TreeNodeEditPart part) {
		if (part.getSemanticNode()!=null) {
			if (part.getSemantic().getChildren().size()==0) {
				if (part.getSemanticNode().getChildren().size()>0) {
					return part.getSemanticNode().getChildren();
				}
			}
		}
		return Collections.emptyList();
	}
	
	/**
	 * Checks only the notation flag, so a hard-collapsed node may still be collapsed;
	 * isExpandAllowed, by contrast, accepts either kind of collapse.
	 */
	public static boolean isCollapseAllowed(TreeNodeEditPart part) {
		Node notationNode = (Node) part.getModel();
		return TreeViewUtil.isCollapsible(notationNode) && 
				!TreeViewUtil.isCollapsed(notationNode);
	}

	public static boolean isExpandAllowed(TreeNodeEditPart part) {
		return isCollapsed(part);
	}

	/**
	 * Requires a non-root node with no children whose clone-master index and
	 * attach-to-clone-master value are both 0 or below.
	 */
	public static boolean isAttachCloneAllowed(TreeNodeEditPart part) {
		TreeNode node = part.getSemanticNode();
		return node.getParent() != null && node.getChildren().isEmpty() &&
				node.getCloneMasterIndex() <= 0 && node.getAttachToCloneMaster() <= 0;
	}

	
	public static boolean isRoot(TreeNodeEditPart part) {
		if (part.getSemantic().getParent() == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only a clone root that is not itself a clone can be detached; a missing semantic node gives
	 * false.
	 */
	public static boolean isDetachCloneAllowed(TreeNodeEditPart part) {
		if (part.getSemanticNode()!=null) {
			Node notationNode = part.getNotationNode();
			return TreeViewUtil.isCloneRoot(notationNode) && !part.isClone();
		}
		else return false;
	}

	/**
	 * Positions the expected-value label to the right of the node's output point and raises it in
	 * proportion to the height difference. Example: a label height of 100 and a figure height of
	 * 300 move y up by 200 * 100 / 500 = 40, and x moves right by 500.
	 */
	public static Point getExpectedValueLocation(ExpectedValueEditPart part) {
		TreeNodeEditPart treeNodeEditPart = part.getTreeNodeEditPart();
		if (treeNodeEditPart == null) {
			// With no owning tree node edit part, the result is the origin (0, 0).
			return new Point();
		}
		TreeNodeFigure treeNodeFigure = treeNodeEditPart.getTreeNodeFigure();
		Point point = treeNodeFigure.getOutput();
		double labelHeight = treeNodeFigure.getLabelFontHeight();
		double figureHeight = part.getFigure().getBounds().height;
		if (labelHeight > 0 && figureHeight>labelHeight) {
			point.y -= (int) ((figureHeight - labelHeight) * labelHeight / 500);
		}
		point.x += 500;
		return point;
	}

	/**
	 * A null part gives false instead of throwing.
	 */
	public static boolean isTerminalNodeEditPart(TreeNodeEditPart part) {
		if (part!=null && part.getSemanticNode().getNodeType()==NodeType.TERMINAL_NODE) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Hands each semantic child to accept with a visitor that follows semantic children and looks
	 * for a NoteEditPart among each visited part's GEF children. The visitor throws to stop at the
	 * first note, and the catch turns that into true.
	 */
	public static boolean hasSubtreeBoundNotes(TreeNodeEditPart part) {
		try {
			List<TreeNodeEditPart> children = part.getSemantic().getChildren();
			for (TreeNodeEditPart child : children) {
				child.accept(new EditPartVisitor() {
					@Override
					public List<TreeNodeEditPart> getChildren(TreeNodeEditPart treeNode) {
						return treeNode.getSemantic().getChildren();
					}
					
					@Override
					public void visit(TreeNodeEditPart treeNode) {
						List<?> children = treeNode.getChildren();
						for (Object o : children) {
							if (o instanceof NoteEditPart) {
								throw new UnsupportedOperationException(); // aborts the traversal as soon as a note is found
							}
						}
					}
				});
			}
			return false;
		}
		catch(UnsupportedOperationException ooe) {
			return true;
		}
	}

	/**
	 * Finds the parent through the notation tree and the viewer's registry rather than through
	 * getSemantic(). A semantic root gives null, and so does a notation parent with no registered
	 * edit part.
	 */
	public static TreeNodeEditPart connectChildParent(TreeNodeEditPart child) {
		if (child.getSemanticNode().getParent() == null) {
			return null;
		} 
		java.util.Map<?, ?> registry = child.getViewer().getEditPartRegistry();
		return (TreeNodeEditPart) registry.get(TreeViewUtil.getParent(child.getNotationNode()));
	}

	/**
	 * Builds the list of child indices from the root down to treeNodePart by climbing parents and
	 * pushing each index onto the front. It returns null when the part has no GEF parent, or when
	 * the climb ends at a node whose semantic view is not a root.
	 */
	public static Deque<Integer> getTreePath(TreeNodeEditPart treeNodePart, boolean forPrediction) {
		if (treeNodePart.getParent()!=null) {
			// This deque belongs to the document edit part and is cleared and refilled on every
			// call, so the next call for the same document overwrites a path returned earlier.
			Deque<Integer> path = ((TreeDocumentTreeEditPart)treeNodePart.getParent()).treePath;
			path.clear();
			while (true) {
				TreeNodeEditPart parent = treeNodePart.getSemantic().getParent();
				if (parent!=null) {
					// Example: with siblings A, B (strategy-excluded) and C, the index for C is 2
					// normally and 1 with forPrediction.
					int index = 0;
					for (TreeNodeEditPart child : parent.getSemantic().getChildren()) {
						if (child==treeNodePart) {
							break;						
						}
						else {
							if (forPrediction && child.getSemanticNode().isStrategyExcluded()) {
								continue;
							}
							else index++;
						}
					}
					path.offerFirst(index);
					treeNodePart = parent;
				}
				else {
					if (treeNodePart.getSemantic().isRoot()) {
						return path;
					}
					else {
						return null;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Walks the indices down from rootNode; with forPrediction, each index counts only included
	 * strategies, matching getTreePath. An empty path returns rootNode, and an out-of-range index
	 * or any other exception gives null.
	 */
	public static TreeNodeEditPart getTreeNodeByPath(List<Integer> treePath, TreeNodeEditPart rootNode, boolean forPrediction) {
		try {
			TreeNodeEditPart treeNode = rootNode;
			for (int index : treePath) {
				if (forPrediction) {
					treeNode = FluentIterable.from(treeNode.getSemantic().getChildren()).filter(INCLUDED_STRATEGIES).get(index);
				}
				else {
					treeNode = treeNode.getSemantic().getChildren().get(index);
				}
			}
			return treeNode;
		}
		catch(Exception e) {
			return null;
		}
	}

	/**
	 * Collapsed nodes report no children, so traversal visits a collapsed node but not anything
	 * below it.
	 */
	public static Traverser<TreeNodeEditPart> getUncollapsedTreeNodeEditPartTraverser() {
		return Traverser.forTree(treeNode->isCollapsed(treeNode)?List.of():treeNode.getSemantic().getChildren());
	}
	
	/**
	 * The returned function evaluates an expression at the active diagram's root node: it looks up
	 * the analysis node for that node's prediction path, clears its calculation request, and runs
	 * a NodeEvaluator. Evaluator errors and thrown exceptions go to errorHandler when one is
	 * present, and the result is then null.
	 */
	public static Function<String, Object> getCurrentNodeEvaluatorFunction(Optional<Consumer<String>> errorHandler) {
		return (expression)->{
			try {
				TreeNodeEditPart rootNodeEditPart = EditorsUtil.getActiveTreeDiagramRootNode();
				AnalysisNode analysisNode = TreeNodeProxyUtilities.getAnalysisNodeByTreePath(rootNodeEditPart.getSemanticNode(), getTreePath(rootNodeEditPart, true));
				analysisNode.setCalcReq(null);
				NodeEvaluator evaluator = new NodeEvaluator(analysisNode);
				Object result = evaluator.evaluate(expression);
				if (evaluator.getErrorData()!=null && evaluator.getErrorData().isError()) {
					errorHandler.ifPresent(callback->callback.accept(evaluator.getErrorData().getErrorDetails()));
					return null;
				}
				else {
					return result;
				}
			} catch (Exception e) {
				LoggingUtil.getLog().error("Evaluation error", e);
				errorHandler.ifPresent(callback->callback.accept(e.getMessage()));
				return null;
			}
		};
	}

	/**
	 * Each call to the returned function builds fresh identifier tables for the given tree node;
	 * failures are logged and give null instead of propagating.
	 */
	public static Function<TreeNode, ParserIdentifierTables> getParserIdentifierTablesSupplier() {
		return (treeNode)->{
			try {
				return TreeNodeProxyUtilities.newIdentifierTables(treeNode);
			} 
			catch (Exception e) {
				LoggingUtil.getLog().error("Error creating ident. tables", e);
				return null;
			}
		};
	}
}
