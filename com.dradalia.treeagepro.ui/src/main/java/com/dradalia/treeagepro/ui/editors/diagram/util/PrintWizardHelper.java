/*
 * Splits the active tree diagram into printable page groups of node edit parts and measures the
 * bounds of each group. Paging works in one of two ways: a recursive splitter that packs subtrees
 * into page-sized groups by width and height, or fixed layouts (strategies, Markov subtrees,
 * custom breaks, one page). The collapse-aware splitter expands and collapses nodes through an
 * ICollapseHelper while it runs, and passes each group to a callback at the moment the diagram
 * layout matches it. The image builders run that splitter twice: once to measure groups for a
 * common scale, then again to render them. runLayout applies print preferences inside an undoable
 * command around a caller's work and restores the editor afterwards.
 */
package com.dradalia.treeagepro.ui.editors.diagram.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Streams;
import com.google.common.graph.Traverser;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.PrintWizardPreferences;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramRootEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.ExpectedValueEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.layout.TreeDiagramScrollingGraphicalViewer;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.saveimage.DiagramGenerator;
import com.dradalia.treeagepro.util.Pair;

import io.atlassian.fugue.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Stateless static helpers; every page builder reads the currently active tree diagram editor and
 * its active root node.
 */
@SuppressWarnings("deprecation")
public class PrintWizardHelper {

	/**
	 * Applies the wizard's preferences to the tree, lays out the diagram, runs the caller's work,
	 * then undoes the preferences and restores collapse state and scroll position.
	 * ExecutionException comes from executing or undoing the preference command.
	 */
	public static void runLayout(PrintWizardPreferences printWizardPreferences, Runnable runnable) throws ExecutionException {
		TreeDiagramEditor activeTreeDiagramEditor = EditorsUtil.getActiveTreeDiagramEditor();
		TreeDiagramScrollingGraphicalViewer treeDiagramGraphicalViewer = (TreeDiagramScrollingGraphicalViewer) activeTreeDiagramEditor.getDiagramGraphicalViewer();
		TreeDiagramRootEditPart rootEditPart = (TreeDiagramRootEditPart) treeDiagramGraphicalViewer.getRootEditPart().getRoot();
		Map<String, Object> currentTreePrefs = printWizardPreferences.saveToMap();
		Map<String, Object> iniTreePrefs = printWizardPreferences.loadMapFromTreePrefs();
		Viewport viewport = ((FigureCanvas) treeDiagramGraphicalViewer.getControl()).getViewport();
		Point viewLocation = viewport.getViewLocation();
		TreeDocumentProxy treeDocumentProxy = TreeDocumentProxy.getAdapter((TreeDocument) activeTreeDiagramEditor.getAdapter(TreeDocument.class));
		// Captured before the command runs, so the same decision holds for both execute and undo.
		boolean isRollbackOn = treeDocumentProxy.isRollbackOn();
		// Toggles rollback off and on again so the proxy recomputes under the changed preferences.
		// The editor's rollback flag is cleared during the toggle, and failures are only logged.
		Runnable rollbackRunnable = () -> {
			if (isRollbackOn) {
				try {
					activeTreeDiagramEditor.setRollback(false);
					treeDocumentProxy.toggleRollback(new NullProgressMonitor());
					activeTreeDiagramEditor.setRollback(true);
				} catch (Exception _e) {
					LoggingUtil.getLog().error("", _e);
				}
			}
		};
		// On undo, the tree prefs are put back from the ini map, then the wizard object is
		// reloaded from the map saved at entry, so the user's wizard settings survive the round
		// trip.
		AbstractTransactionalCommand transactionalCommand = SemanticUtil.newTransactionalCommand(EditorsUtil.getActiveTreeDiagramEditor().getEditingDomain(),
				"Print Wizard Change Tree Preferences", () -> {
					printWizardPreferences.applyToTreePrefs();
					rollbackRunnable.run();
					return CommandResult.newOKCommandResult();
				}, () -> {
					printWizardPreferences.loadFromMap(iniTreePrefs).applyToTreePrefs();
					printWizardPreferences.loadFromMap(currentTreePrefs);
					rollbackRunnable.run();
					return Status.OK_STATUS;
				});
		// Collapsed nodes visible before the preference change, in post-order, so they can be
		// collapsed again after undo.
		List<TreeNodeEditPart> expandedCollapsedNodes = Streams.stream(TreeEditUtil.getUncollapsedTreeNodeEditPartTraverser().depthFirstPostOrder(EditorsUtil.getActiveTreeDiagramRootNode()))
				.filter(TreeEditUtil::isCollapsed).collect(Collectors.toList());
		transactionalCommand.execute(null, null);
		// Updates stay off while the caller's work runs; the refresh, update, flush and layer
		// validation below force one up-to-date layout first.
		treeDiagramGraphicalViewer.enableUpdates(false);
		treeDiagramGraphicalViewer.getRootEditPart().refresh();
		treeDiagramGraphicalViewer.getLightweightSystem().getUpdateManager().performUpdate();
		treeDiagramGraphicalViewer.flush();
		rootEditPart.getLayer(LayerConstants.PRINTABLE_LAYERS).invalidateTree();
		rootEditPart.getLayer(LayerConstants.PRINTABLE_LAYERS).validate();
		// Flushes pending SWT paint work so the caller's work sees the final layout.
		Display.getCurrent().update();
		runnable.run();
		transactionalCommand.undo(null, null);
		// Undo can leave these nodes expanded; collapsing them again restores the diagram the user
		// had.
		new CollapseHelper().collapseAll(expandedCollapsedNodes);
		treeDiagramGraphicalViewer.enableUpdates(true);
		rootEditPart.getLayer(LayerConstants.PRINTABLE_LAYERS).validate();
		// Layout changes can scroll the viewport, so the saved view location is set back last.
		viewport.setViewLocation(viewLocation);
	}

	/**
	 * Builds one image per page at a single scale that fits the largest page onto the paper.
	 */
	public static List<Image> createImagesList(Point paperSizeInPixels, ICollapseHelper collapseHelper, Consumer<Double> setUserScale,
			Function<List<TreeNodeEditPart>, Optional<Image>> createImageFromEditParts) {
		List<Image> imagesList = new ArrayList<Image>();
		List<Rectangle> rectanglesList = new ArrayList<Rectangle>();
		collapseHelper.collapseAll();
		// First pass only measures: each group's bounds go to rectanglesList.
		getEditPartsGroups(paperSizeInPixels.x, paperSizeInPixels.y, collapseHelper, group -> rectanglesList.add(calculateTreeNodeEditPartsRect(group, 0d)));
		// Example: groups 2000x1000 and 800x1600 on 1000x800 paper give scales 0.5 and 0.5, so 0.5
		// is used.
		setUserScale.accept(getBestUserScale(rectanglesList, paperSizeInPixels));
		// The second pass must start from the same collapsed state as the first, so it yields the
		// same groups.
		collapseHelper.collapseAll();
		// Images are made inside the callback because the collapse state changes between groups;
		// rendering from the returned list later would see the wrong layout.
		getEditPartsGroups(paperSizeInPixels.x, paperSizeInPixels.y, collapseHelper, group -> createImageFromEditParts.apply(group).ifPresent(imagesList::add));
		return imagesList;
	}

	/**
	 * Same two passes as createImagesList, but the pages follow the breaks the user made by
	 * collapsing nodes. With a null setUserScale, the measuring pass and the scale change are
	 * skipped.
	 */
	public static List<Image> createImageListCustomBreaks(Point paperSizeInPixels, ICollapseHelper collapseHelper, Consumer<Double> setUserScale,
			Function<List<TreeNodeEditPart>, Optional<Image>> createImageFromEditParts) {
		List<Image> imagesList = new ArrayList<Image>();
		List<Rectangle> rectanglesList = new ArrayList<Rectangle>();
		if (setUserScale != null) {
			createCustomBreaksPages(collapseHelper, group -> rectanglesList.add(calculateTreeNodeEditPartsRect(group, 0d)));
			setUserScale.accept(getBestUserScale(rectanglesList, paperSizeInPixels));
		}
		createCustomBreaksPages(collapseHelper, group -> createImageFromEditParts.apply(group).ifPresent(imagesList::add));
		return imagesList;
	}

	/**
	 * Emits one group per collapsed node, plus one for the root, using the current collapse state
	 * as page breaks.
	 */
	private static void createCustomBreaksPages(ICollapseHelper collapseHelper, Consumer<List<TreeNodeEditPart>> processFunction) {
		TreeNode rootNode = EditorsUtil.getActiveTreeDiagramDocument().getActiveRootNode();
		TreeNodeEditPart rootEditPart = EditorsUtil.getEditPart(EditorsUtil.getActiveTreeDiagramEditor(), rootNode);
		// Post-order, so each break is reached after every break below it. Each break is collapsed
		// again once its page has been emitted.
		List<TreeNodeEditPart> totalCollapsedEditPartsList = Streams
				.stream(TreeEditUtil.TREE_NODE_EDIT_PART_TRAVERSER.depthFirstPostOrder(rootEditPart)).filter(TreeEditUtil::isCollapsed).collect(Collectors.toList());
		// Checked before expandAll, which clears the collapsed flags.
		boolean isRootCollapsedToStart = totalCollapsedEditPartsList.contains(rootEditPart);
		collapseHelper.expandAll();
		while (!totalCollapsedEditPartsList.isEmpty()) {
			// With all breaks below a node already collapsed again, subtree stops at them, so the
			// page holds just this break's own part.
			TreeNodeEditPart treeNodeEditpart = totalCollapsedEditPartsList.get(0);
			totalCollapsedEditPartsList.remove(treeNodeEditpart);
			List<TreeNodeEditPart> subtree = subtree(treeNodeEditpart);
			processFunction.accept(subtree);
			collapseHelper.collapse(treeNodeEditpart);
		}
		// a root that was collapsed at the start has already been emitted in the loop above
		if (!isRootCollapsedToStart) {
			List<TreeNodeEditPart> rootSubTree = subtree(rootEditPart);
			processFunction.accept(rootSubTree);
		}
	}

	/**
	 * Size-driven pages without changing expansion; the raw cast widens the element type for Pair.
	 */
	public static List<Pair<List<GraphicalEditPart>, Rectangle>> createPagesList(Point paperSizeInPixels) {
		return getEditPartsGroups(paperSizeInPixels.x, paperSizeInPixels.y).stream().map(l -> new Pair<List<GraphicalEditPart>, Rectangle>((List) l, calculateTreeNodeEditPartsRect(l, 0d))).toList();
	}

	/**
	 * For a decision root: first a page with only the root, then one page per child's visible
	 * subtree in pre-order. Any other root type yields an empty list.
	 */
	public static List<Pair<List<GraphicalEditPart>, Rectangle>> createDecWithStrategiesPages() {
		List<List<TreeNodeEditPart>> partsGroups = new ArrayList<List<TreeNodeEditPart>>();
		TreeNode rootNode = EditorsUtil.getActiveTreeDiagramDocument().getActiveRootNode();
		NodeType nodeType = rootNode.getNodeType();
		if (nodeType == NodeType.DECISION_NODE) {
			TreeNodeEditPart rootNodeEP = EditorsUtil.getEditPart(EditorsUtil.getActiveTreeDiagramEditor(), rootNode);
			partsGroups.add(List.of(rootNodeEP));
			rootNodeEP.getSemantic().getChildren().stream().map(c -> ImmutableList
					.copyOf(TreeEditUtil.getUncollapsedTreeNodeEditPartTraverser().depthFirstPreOrder(c))).forEach(partsGroups::add);
		}
		return partsGroups.stream().map(l -> new Pair<List<GraphicalEditPart>, Rectangle>((List) l, calculateTreeNodeEditPartsRect(l, 0d))).toList();
	}

	/**
	 * One page for the tree above the Markov nodes, then one page per Markov node found there.
	 */
	public static List<Pair<List<GraphicalEditPart>, Rectangle>> createSeparateMarkovPages() {
		List<List<TreeNodeEditPart>> partsGroups = new ArrayList<List<TreeNodeEditPart>>();
		TreeNode rootNode = EditorsUtil.getActiveTreeDiagramDocument().getActiveRootNode();
		TreeNodeEditPart rootNodeEP = EditorsUtil.getEditPart(EditorsUtil.getActiveTreeDiagramEditor(), rootNode);
		// Breadth-first from the root, not descending past collapsed or Markov nodes. Those nodes
		// stay in the root page as leaves.
		List<TreeNodeEditPart> rootGroup = ImmutableList.copyOf(Traverser.forTree(
				(TreeNodeEditPart t) -> TreeEditUtil.isCollapsed(t) || MarkovStructuralUtil.isMarkovNode(t.getSemanticNode()) ? List.of() : t.getSemantic().getChildren())
				.breadthFirst(rootNodeEP));
		partsGroups.add(rootGroup);
		// Each Markov node is repeated: a leaf on the root page and the top of its own page, which
		// holds its whole visible subtree.
		rootGroup.stream().filter(n -> MarkovStructuralUtil.isMarkovNode(n.getSemanticNode()))
				.map(n -> ImmutableList.copyOf(TreeEditUtil.getUncollapsedTreeNodeEditPartTraverser().breadthFirst(n))).forEach(partsGroups::add);
		return partsGroups.stream().map(l -> new Pair<List<GraphicalEditPart>, Rectangle>((List) l, calculateTreeNodeEditPartsRect(l, 0d))).toList();
	}

	/**
	 * The whole visible tree as a single group in pre-order.
	 */
	public static List<Pair<List<GraphicalEditPart>, Rectangle>> createOnePageList() {
		TreeNode rootNode = EditorsUtil.getActiveTreeDiagramDocument().getActiveRootNode();
		TreeNodeEditPart rootNodeEP = EditorsUtil.getEditPart(EditorsUtil.getActiveTreeDiagramEditor(), rootNode);
		List<List<TreeNodeEditPart>> partsGroups = List.of(
				ImmutableList.copyOf(TreeEditUtil.getUncollapsedTreeNodeEditPartTraverser().depthFirstPreOrder(rootNodeEP)));
		return partsGroups.stream().map(l -> new Pair<List<GraphicalEditPart>, Rectangle>((List) l, calculateTreeNodeEditPartsRect(l, 0d))).toList();
	}

	/**
	 * Smallest per-page scale, so every page fits the paper.
	 */
	public static double getBestUserScale(List<Rectangle> rectanglesList, Point paperSizeInPixels) {
		if (paperSizeInPixels == null)
			return 1f;
		// An empty list yields 0; a null paper size returns 1 without looking at the list.
		return rectanglesList.stream().map(r -> getUserScale(r, paperSizeInPixels)).reduce(Double::min).orElse(0d);
	}

	/**
	 * Edit parts of the root's children when the root is a decision node; otherwise empty.
	 */
	public static List<TreeNodeEditPart> getStrategiesEditParts() {
		List<TreeNodeEditPart> strategiesList = new ArrayList<TreeNodeEditPart>();
		TreeNode rootNode = EditorsUtil.getActiveTreeDiagramDocument().getActiveRootNode();
		NodeType nodeType = rootNode.getNodeType();
		if (nodeType == NodeType.DECISION_NODE) {
			rootNode.getChildren().stream().map(n -> EditorsUtil.getEditPart(EditorsUtil.getActiveTreeDiagramEditor(), n)).forEach(strategiesList::add);
		}
		return strategiesList;
	}

	/**
	 * Entry point for the recursive splitter below, starting at the active root.
	 */
	public static List<List<TreeNodeEditPart>> getEditPartsGroups(int pageWidth, int pageHeight) {
		List<List<TreeNodeEditPart>> resultEditPartsGroups = new ArrayList<List<TreeNodeEditPart>>();
		TreeNode rootNode = EditorsUtil.getActiveTreeDiagramDocument().getActiveRootNode();
		getEditPartsGroups(resultEditPartsGroups, EditorsUtil.getEditPart(EditorsUtil.getActiveTreeDiagramEditor(), rootNode), pageWidth, pageHeight);
		return resultEditPartsGroups;
	}

	/**
	 * Entry point for the collapse-aware splitter; groups go to processTheLastGroup as they are
	 * added.
	 */
	public static List<List<TreeNodeEditPart>> getEditPartsGroups(int pageWidth, int pageHeight, ICollapseHelper collapseHelper, Consumer<List<TreeNodeEditPart>> processTheLastGroup) {
		List<List<TreeNodeEditPart>> resultEditPartsGroups = new ArrayList<List<TreeNodeEditPart>>();
		TreeNode rootNode = EditorsUtil.getActiveTreeDiagramDocument().getActiveRootNode();
		getEditPartsGroups(resultEditPartsGroups, EditorsUtil.getEditPart(EditorsUtil.getActiveTreeDiagramEditor(), rootNode),
				pageWidth, pageHeight, collapseHelper, processTheLastGroup);
		return resultEditPartsGroups;
	}

	/**
	 * Drops pages that hold editPart alone, used once the parent joins a real page.
	 */
	private static void clearSingleNodes(List<List<TreeNodeEditPart>> resultEditPartsGroups, TreeNodeEditPart editPart) {
		for (Iterator<List<TreeNodeEditPart>> iterator = resultEditPartsGroups.iterator(); iterator.hasNext();) {
			List<TreeNodeEditPart> group = iterator.next();
			if (group.size() == 1 && group.contains(editPart)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Recursive splitter that does not change expansion. Each call pages editPart's direct
	 * children, and pages again any child whose subtree did not fit.
	 */
	public static void getEditPartsGroups(List<List<TreeNodeEditPart>> resultEditPartsGroups, TreeNodeEditPart editPart, int pageWidth, int pageHeight) {
		// A collapsed node is paged as a leaf.
		List<TreeNodeEditPart> children = TreeEditUtil.isCollapsed(editPart) ? List.of() : editPart.getSemantic().getChildren();
		Rectangle treeRectWhole = getTranslatedBounds(editPart, children);
		boolean isWholeMode = true;
		List<List<TreeNodeEditPart>> partedChildren;
		// If the node and its direct children alone are taller than the page, the children are cut
		// into vertical bands, and the parent no longer goes onto every band by default.
		if (treeRectWhole.height > pageHeight) {
			partedChildren = fitPartsHeight(children, pageHeight);
			isWholeMode = false;
		} else
			partedChildren = List.of(children);
		for (List<TreeNodeEditPart> singleChildrenGroup : partedChildren) {
			// Children whose subtree fits the width, then the leading run of those that still fits
			// the height.
			List<TreeNodeEditPart> fittedPartsHeight = fitSubtreesHeight(isWholeMode ? editPart : null,
					fitSubtreesWidth(isWholeMode ? editPart : null, singleChildrenGroup, pageWidth), pageHeight);
			// Children whose subtrees did not fit; they are printed here only as nodes and are
			// split in their own calls.
			List<TreeNodeEditPart> remains = singleChildrenGroup.stream().filter(n -> !fittedPartsHeight.contains(n)).collect(Collectors.toList());
			// Every child in the band is printed as a node; only the fitted ones bring their whole
			// subtree.
			List<TreeNodeEditPart> childrenToBePrinted = new ArrayList<TreeNodeEditPart>(singleChildrenGroup);
			if (isWholeMode)
				childrenToBePrinted.add(editPart);
			fittedPartsHeight.stream().flatMap(c -> subtree(c).stream()).filter(n -> !childrenToBePrinted.contains(n)).collect(Collectors.toCollection(() -> childrenToBePrinted));
			if (!childrenToBePrinted.isEmpty()) {
				// In band mode the parent is added when band and parent fit together; otherwise it
				// gets a page of its own, at most once.
				if (!isWholeMode) {
					Rectangle treeRect = getTranslatedBounds(editPart, childrenToBePrinted);
					if (treeRect.width <= pageWidth && treeRect.height <= pageHeight) {
						clearSingleNodes(resultEditPartsGroups, editPart);
						childrenToBePrinted.add(editPart);
					} else if (resultEditPartsGroups.stream().noneMatch(g -> g.contains(editPart))) {
						clearSingleNodes(resultEditPartsGroups, editPart);
						resultEditPartsGroups.add(List.of(editPart));
					}
				}
				resultEditPartsGroups.add(childrenToBePrinted);
			}
			// Leaf children need no page of their own.
			remains.stream().filter(n -> n.getSemantic().getChildren().size() != 0).forEach(n -> getEditPartsGroups(resultEditPartsGroups, n, pageWidth, pageHeight));
		}
	}

	/**
	 * Like the splitter above, but it may expand nodes to fill a page. It runs in place of the
	 * width and height fitting done there.
	 */
	public static void getEditPartsGroups(List<List<TreeNodeEditPart>> resultEditPartsGroups, TreeNodeEditPart editPart, int pageWidth, int pageHeight,
			ICollapseHelper collapseHelper, Consumer<List<TreeNodeEditPart>> processTheLastGroup) {
		// Expanded first so its children are laid out before their bounds are read.
		collapseHelper.expand(editPart);
		List<TreeNodeEditPart> children = TreeEditUtil.isCollapsed(editPart) ? List.of() : editPart.getSemantic().getChildren();
		Rectangle treeRectWhole = getTranslatedBounds(editPart, children);
		boolean isWholeMode = true;
		List<List<TreeNodeEditPart>> partedChildren;
		if (treeRectWhole.height > pageHeight) {
			partedChildren = fitPartsHeight(children, pageHeight);
			isWholeMode = false;
		} else
			partedChildren = List.of(children);
		for (List<TreeNodeEditPart> singleChildrenGroup : partedChildren) {
			Expander expander = new Expander(editPart, collapseHelper);
			List<TreeNodeEditPart> forCollapsing = Collections.emptyList();
			// Keeps expanding the next collapsed node under editPart while every child still fits.
			// It stops at the first overflow or when nothing is left to expand.
			do {
				forCollapsing = fitSubtrees(editPart, singleChildrenGroup, pageWidth, pageHeight);
			} while (forCollapsing.isEmpty() && expander.expandNext());
			// Collapses only the node expanded last, which caused the overflow; if none was
			// expanded, nothing changes.
			expander.undoLast();
			List<TreeNodeEditPart> collapsed = singleChildrenGroup.stream().filter(TreeEditUtil::isCollapsed).collect(Collectors.toList());
			// Children to page separately: those still collapsed plus those that did not fit,
			// without duplicates.
			collapsed.addAll(forCollapsing);
			collapsed = collapsed.stream().distinct().collect(Collectors.toList());
			// Adds collapsed nodes from the traversal under editPart, keeping those that
			// isDescendant does not relate to any node already listed.
			collapsed.addAll(expander.getCollapsedNotDescendents(collapsed));
			List<TreeNodeEditPart> childrenToBePrinted = new ArrayList<TreeNodeEditPart>(singleChildrenGroup);
			if (isWholeMode)
				childrenToBePrinted.add(editPart);
			List<TreeNodeEditPart> list = List.copyOf(collapsed);
			// Subtrees are added only for children not listed for separate pages.
			singleChildrenGroup.stream().filter(n -> !list.contains(n)).flatMap(c -> subtree(c).stream()).filter(n -> !childrenToBePrinted.contains(n)).collect(Collectors.toCollection(() -> childrenToBePrinted));
			if (!childrenToBePrinted.isEmpty()) {
				if (!isWholeMode) {
					Rectangle treeRect = getTranslatedBounds(editPart, childrenToBePrinted);
					if (treeRect.width <= pageWidth && treeRect.height <= pageHeight) {
						childrenToBePrinted.add(editPart);
					} else if (resultEditPartsGroups.stream().noneMatch(g -> g.contains(editPart))) {
						resultEditPartsGroups.add(List.of(editPart));
						// The callback gets each group as soon as it is added, while the diagram
						// is still in the matching state.
						processTheLastGroup.accept(resultEditPartsGroups.get(resultEditPartsGroups.size() - 1));
					}
				}
				resultEditPartsGroups.add(childrenToBePrinted);
				processTheLastGroup.accept(resultEditPartsGroups.get(resultEditPartsGroups.size() - 1));
			}
			// Each listed node with children is paged recursively, and the recursive call expands
			// it first.
			collapsed.stream().filter(n -> n.getSemantic().getChildren().size() != 0)
					.forEach(n -> getEditPartsGroups(resultEditPartsGroups, n, pageWidth, pageHeight, collapseHelper, processTheLastGroup));
		}
	}

	/**
	 * Children of the band that fail the width or height fit, in their original order.
	 */
	private static List<TreeNodeEditPart> fitSubtrees(TreeNodeEditPart rootNode, List<TreeNodeEditPart> childrenEditParts, int pageWidth, int pageHeight) {
		List<TreeNodeEditPart> fittedPartsHeight = fitSubtreesHeight(rootNode, fitSubtreesWidth(rootNode, childrenEditParts, pageWidth), pageHeight);
		return childrenEditParts.stream().filter(n -> !fittedPartsHeight.contains(n)).collect(Collectors.toList());
	}

	/**
	 * Greedy packing of children into bands no taller than the page. Example, ignoring gaps, page
	 * 700 with heights 300, 300, 500: bands are [300, 300] and then [500].
	 */
	private static List<List<TreeNodeEditPart>> fitPartsHeight(List<TreeNodeEditPart> children, int pageHeight) {
		List<List<TreeNodeEditPart>> result = new ArrayList<List<TreeNodeEditPart>>();
		List<TreeNodeEditPart> subTreeList = new ArrayList<TreeNodeEditPart>();
		TreeNodeEditPart currentEP = null;
		// currentEP holds a child still to be placed; the loop ends only when the iterator is used
		// up and the last band is flushed.
		for (Iterator<TreeNodeEditPart> iterator = children.iterator(); true;) {
			if (currentEP == null) {
				if (iterator.hasNext()) {
					currentEP = iterator.next();
				} else {
					if (!subTreeList.isEmpty()) {
						result.add(List.copyOf(subTreeList));
					}
					break;
				}
			}
			// Height of the open band with the candidate added.
			Rectangle r = getTranslatedBounds(currentEP, subTreeList);
			if (r.height <= pageHeight) {
				subTreeList.add(currentEP);
				currentEP = null;
			} else {
				// A single child taller than the page still gets a band of its own, so the loop
				// always advances.
				if (subTreeList.isEmpty()) {
					result.add(List.of(currentEP));
					currentEP = null;
				} else {
					// currentEP is kept, so the same child is tried again against the new empty
					// band.
					result.add(List.copyOf(subTreeList));
					subTreeList.clear();
				}
			}
		}
		return result;
	}

	/**
	 * Leading children whose subtrees, together with rootNode, stay below the page height. A null
	 * rootNode measures the subtrees alone.
	 */
	private static List<TreeNodeEditPart> fitSubtreesHeight(TreeNodeEditPart rootNode, List<TreeNodeEditPart> childrenEditParts, int pageHeight) {
		List<TreeNodeEditPart> filteredParts = new ArrayList<TreeNodeEditPart>();
		for (TreeNodeEditPart editPart : childrenEditParts) {
			Rectangle treeRect = getTranslatedBounds(rootNode,
					Streams.stream(Iterables.concat(filteredParts, List.of(editPart)))
							.flatMap(c -> subtree(c).stream()).toList());
			// Stops at the first overflow, so later children that would fit are not added either.
			if (treeRect.height >= pageHeight)
				break;
			filteredParts.add(editPart);
		}
		return filteredParts;
	}

	/**
	 * Each child is tested alone with rootNode, so the result can skip children in the middle;
	 * width must be strictly smaller than the page.
	 */
	private static List<TreeNodeEditPart> fitSubtreesWidth(TreeNodeEditPart rootNode, List<TreeNodeEditPart> childrenEditParts, int pageWidth) {
		List<TreeNodeEditPart> filteredParts = new ArrayList<TreeNodeEditPart>();
		for (TreeNodeEditPart editPart : childrenEditParts) {
			Rectangle treeRect = getTranslatedBounds(rootNode, subtree(editPart));
			if (treeRect.width < pageWidth)
				filteredParts.add(editPart);
		}
		return filteredParts;
	}

	/**
	 * Bounds of rootNode (when not null) plus the given parts, moved to the origin so only width
	 * and height matter.
	 */
	private static Rectangle getTranslatedBounds(TreeNodeEditPart rootNode, List<TreeNodeEditPart> childrenEditParts) {
		Stream.Builder<TreeNodeEditPart> builder = Stream.builder();
		if (rootNode != null)
			builder.add(rootNode);
		childrenEditParts.forEach(builder::add);
		Rectangle treeRect = calculateTreeNodeEditPartsRect(builder.build().toList(), 0d);
		return treeRect.translate(-treeRect.x, -treeRect.y);
	}

	/**
	 * Bounds include the visible expected-value labels of the nodes.
	 */
	public static Rectangle calculateTreeNodeEditPartsRect(List<TreeNodeEditPart> parts, double margin) {
		return DiagramGenerator.calculateImageRectangle((List) addExpectedValues(parts), 0d, new Dimension(100, 100));
	}

	/**
	 * Returns the visible expected-value edit parts of the given tree nodes first, then all the
	 * given parts.
	 */
	public static List<IGraphicalEditPart> addExpectedValues(List<? extends IGraphicalEditPart> editParts) {
		List<IGraphicalEditPart> estimates = new ArrayList<IGraphicalEditPart>();
		for (Iterator iterator = editParts.iterator(); iterator.hasNext();) {
			IGraphicalEditPart iGraphicalEditPart = (IGraphicalEditPart) iterator.next();
			if (iGraphicalEditPart instanceof TreeNodeEditPart) {
				TreeNodeEditPart tNodeEP = (TreeNodeEditPart) iGraphicalEditPart;
				// Each tree node's parent must be a TreeDocumentTreeEditPart, or this cast throws.
				TreeDocumentTreeEditPart parentEP = (TreeDocumentTreeEditPart) (tNodeEP.getParent());
				ExpectedValueEditPart ev = parentEP.getExpectedValue(tNodeEP);
				if (ev != null && ev.getFigure().isVisible() && !editParts.contains(ev))
					estimates.add(ev);
			}
		}
		estimates.addAll(editParts);
		return estimates;
	}

	/**
	 * The node and all its visible descendants in pre-order; the traversal stops at collapsed
	 * nodes.
	 */
	private static List<TreeNodeEditPart> subtree(TreeNodeEditPart tne) {
		return ImmutableList.copyOf(TreeEditUtil.getUncollapsedTreeNodeEditPartTraverser().depthFirstPreOrder(tne));
	}

	/**
	 * Scale that fits the rectangle into the page on both axes. Example: 2000x1000 on 1000x800
	 * gives min(0.5, 0.8) = 0.5.
	 */
	public static double getUserScale(Rectangle treeRect, Point pageSize) {
		double x = pageSize.x;
		double y = pageSize.y;
		x /= treeRect.width;
		y /= treeRect.height;
		return Math.min(x, y);
	}

	/**
	 * Expansion operations the page builders call while splitting pages; CollapseHelper does them
	 * on the editor.
	 */
	public static interface ICollapseHelper {
		void collapse(TreeNodeEditPart editPart);

		void expand(TreeNodeEditPart editPart);

		void collapseAll(List<TreeNodeEditPart> list);

		void expandAll();

		void collapseAll();
	}

	/**
	 * Expands collapsed nodes under rootEP one at a time and can undo the most recent one.
	 */
	public static class Expander {
		public final TreeNodeEditPart rootEP;
		/**
		 * Empty until expandNext finds a node, and empty again when a call finds none.
		 */
		private Optional<TreeNodeEditPart> lastExpandedCollapsedTreeNodeEP = Optional.empty();
		private final ICollapseHelper collapseHelper;

		public Expander(TreeNodeEditPart rootEP, ICollapseHelper collapseHelper) {
			this.rootEP = rootEP;
			this.collapseHelper = collapseHelper;
		}

		/**
		 * Collapsed nodes reachable from rootEP that isDescendant does not relate to any of the
		 * given parts.
		 */
		public List<TreeNodeEditPart> getCollapsedNotDescendents(List<TreeNodeEditPart> parts) {
			return Streams.stream(TreeEditUtil.getUncollapsedTreeNodeEditPartTraverser().breadthFirst(rootEP)).filter(TreeEditUtil::isCollapsed)
					.filter(c -> parts.stream().noneMatch(r -> TreeEditUtil.isDescendant(c, r))).collect(Collectors.toList());
		}

		/**
		 * Expands the first collapsed node in breadth-first order under rootEP; returns false when
		 * there is none.
		 */
		public boolean expandNext() {
			lastExpandedCollapsedTreeNodeEP = Streams.stream(TreeEditUtil.getUncollapsedTreeNodeEditPartTraverser().breadthFirst(rootEP)).filter(TreeEditUtil::isCollapsed).findFirst();
			return lastExpandedCollapsedTreeNodeEP.map(c -> {
				collapseHelper.expand(c);
				return true;
			}).orElse(false);
		}

		/**
		 * Only the most recent expansion is reverted; earlier ones stay in place.
		 */
		public void undoLast() {
			lastExpandedCollapsedTreeNodeEP.ifPresent(c -> collapseHelper.collapse(c));
		}
	}

	/**
	 * Runs each change as a transactional command whose undo does nothing, and logs failures
	 * instead of throwing.
	 */
	public static class CollapseHelper implements ICollapseHelper {
		/**
		 * Fixed when the helper is created, so the helper stays bound to that editor.
		 */
		private final TreeDiagramEditor treeDiagramEditor = EditorsUtil.getActiveTreeDiagramEditor();

		/**
		 * Skipped when collapsing is not allowed; validating afterwards keeps bounds current for
		 * the next measurement.
		 */
		@Override
		public void collapse(TreeNodeEditPart editPart) {
			if (TreeEditUtil.isCollapseAllowed(editPart)) {
				AbstractTransactionalCommand transactionalCommand = SemanticUtil.newTransactionalCommand(
						treeDiagramEditor.getEditingDomain(), "Print Wizard Collapser", () -> {
							ExpandCollapseUtil.collapseNode(editPart);
							return CommandResult.newOKCommandResult();
						}, () -> Status.OK_STATUS);
				execute(transactionalCommand);
				getRootEditPart().getLayer(LayerConstants.PRINTABLE_LAYERS).validate();
			}
		}

		/**
		 * Skipped when expanding is not allowed, then validates like collapse.
		 */
		@Override
		public void expand(TreeNodeEditPart editPart) {
			if (TreeEditUtil.isExpandAllowed(editPart)) {
				AbstractTransactionalCommand transactionalCommand = SemanticUtil.newTransactionalCommand(
						treeDiagramEditor.getEditingDomain(), "Print Wizard Expander", () -> {
							ExpandCollapseUtil.expandTreeNode(editPart, false);
							return CommandResult.newOKCommandResult();
						}, () -> Status.OK_STATUS);
				execute(transactionalCommand);
				getRootEditPart().getLayer(LayerConstants.PRINTABLE_LAYERS).validate();
			}
		}

		/**
		 * Expands every node where allowed, walking breadth-first from the editor's root node.
		 */
		@Override
		public void expandAll() {
			AbstractTransactionalCommand transactionalCommand = SemanticUtil.newTransactionalCommand(EditorsUtil.getActiveTreeDiagramEditor().getEditingDomain(), "Print Wizard Expander", () -> {
				Streams.stream(TreeEditUtil.TREE_NODE_EDIT_PART_TRAVERSER.breadthFirst(EditorsUtil.getTreeDiagramRootNodeEditPart(treeDiagramEditor))).filter(TreeEditUtil::isExpandAllowed)
						.forEach(c -> ExpandCollapseUtil.expandTreeNode(c, false));
				getRootEditPart().getLayer(LayerConstants.PRINTABLE_LAYERS).validate();
				return CommandResult.newOKCommandResult();
			}, () -> Status.OK_STATUS);
			execute(transactionalCommand);
		}

		/**
		 * Post-order list, so children come before their parents.
		 */
		@Override
		public void collapseAll() {
			collapseAll(ImmutableList
					.copyOf(TreeEditUtil.TREE_NODE_EDIT_PART_TRAVERSER.depthFirstPostOrder(EditorsUtil.getTreeDiagramRootNodeEditPart(treeDiagramEditor))));
		}

		/**
		 * Collapses each listed node where allowed, all in one command.
		 */
		@Override
		public void collapseAll(List<TreeNodeEditPart> editPartsList) {
			AbstractTransactionalCommand transactionalCommand = SemanticUtil.newTransactionalCommand(EditorsUtil.getActiveTreeDiagramEditor().getEditingDomain(), "Print Wizard Collapser", () -> {
				editPartsList.stream().filter(TreeEditUtil::isCollapseAllowed).forEach(ExpandCollapseUtil::collapseNode);
				getRootEditPart().getLayer(LayerConstants.PRINTABLE_LAYERS).validate();
				return CommandResult.newOKCommandResult();
			}, () -> Status.OK_STATUS);
			execute(transactionalCommand);
		}

		private TreeDiagramScrollingGraphicalViewer getViewer() {
			return (TreeDiagramScrollingGraphicalViewer) treeDiagramEditor.getDiagramGraphicalViewer();
		}

		private TreeDiagramRootEditPart getRootEditPart() {
			return (TreeDiagramRootEditPart) getViewer().getRootEditPart().getRoot();
		}

		/**
		 * On failure the exception is logged and CANCEL_STATUS is returned.
		 */
		private IStatus execute(AbstractTransactionalCommand transactionalCommand) {
			try {
				return transactionalCommand.execute(null, null);
			} catch (Exception e) {
				LoggingUtil.getLog().error("", e);
			}
			return Status.CANCEL_STATUS;
		}
	}
}
