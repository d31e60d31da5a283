/*
 * Works out where a dragged or newly created node would land in the tree diagram, using the cursor
 * position over three kinds of hit areas. A between area appends a node as a child at a given
 * index. A before area inserts a node between a parent and one of its children. An after area
 * inserts a node between a node and all of that node's children. The areas and their column
 * offsets are built lazily by walking the tree with an AreasBuilderVisitor, and a layout listener
 * discards them after every layout. calculateCurrentArea sets at most one of the three
 * current-area fields. showTargetFeedback and getCreateCommand recompute those fields and read
 * them, while getMoveChildrenCommand reads whatever the last calculation left there.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.figures.CreationMarker;
import com.dradalia.treeagepro.ui.editors.diagram.figures.InsertionMarker;
import com.dradalia.treeagepro.ui.editors.diagram.layout.TreeLayout;
import com.dradalia.treeagepro.ui.editors.diagram.util.Branch;
import com.dradalia.treeagepro.ui.editors.diagram.util.BranchSet;
import com.dradalia.treeagepro.ui.editors.diagram.util.CommandUtil;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.diagram.walker.AreasBuilderVisitor;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeEditPart;
import org.eclipse.gmf.runtime.diagram.ui.figures.LayoutHelper;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewAndElementRequest;
import org.eclipse.gmf.runtime.draw2d.ui.geometry.PointListUtilities;

/**
 * Edit policy of the tree document edit part that supplies drop feedback, placement data for node
 * creation, and reconnect commands for moving nodes.
 */
public class TreeLayoutEditPolicy extends LayoutEditPolicy {

    /**
     * Location of the undefined layout rectangle
     */
    public static final Point UNDEFINED_POINT = LayoutHelper.UNDEFINED
            .getLocation();

    /**
     * The cached areas depend on figure geometry, so every completed layout drops all three caches
     * and current areas; the next lookup then rebuilds them from the new positions.
     */
    private final LayoutListener layoutListener = new LayoutListener.Stub() {

        public void postLayout(IFigure figure) {
            // clear every time after layouting
            areasTreeBetween = null;
            areasTreeBefore = null;
            areasTreeAfter = null;

            colsBetween = null;
            colsBefore = null;
            colsAfter = null;

            currentAreaBetween = Area.NONE;
            currentAreaBefore = Area.NONE;
            currentAreaAfter = Area.NONE;
        }
    };

    /**
     * Set in activate from the host edit part; the area walks start from this part.
     */
    private TreeDocumentTreeEditPart treeDocumentTree;

    /** areas of the whole tree */
    private Area[/* col */][/* row */] areasTreeBefore;
    /**
     * Indexed first by column and then by row; null means the between areas have not been built
     * since the last layout.
     */
    private Area[/* col */][/* row */] areasTreeBetween;
    private Area[/* col */][/* row */] areasTreeAfter;

    /** x-offsets of the area columns */
    private int[] colsBefore;
    /**
     * One x-offset per column of the matching area array, used to skip columns left of the cursor.
     */
    private int[] colsBetween;
    private int[] colsAfter;

    /* area where the cursor currently is */
    private Area currentAreaBetween = Area.NONE;
    /**
     * Area.NONE marks that the cursor is over no usable area of that kind; after
     * calculateCurrentArea at most one of the three fields differs from NONE.
     */
    private Area currentAreaBefore = Area.NONE;
    private Area currentAreaAfter = Area.NONE;

    // feedback
    private CreationMarker creationFeedbackFigure;
    /**
     * Markers are created on first feedback, then added to or removed from the feedback layer;
     * each kind of insertion has an above and an under marker.
     */
    private InsertionMarker beforeInsertionFeedbackFigureAbove;
    private InsertionMarker beforeInsertionFeedbackFigureUnder;
    private InsertionMarker afterInsertionFeedbackFigureAbove;
    private InsertionMarker afterInsertionFeedbackFigureUnder;

    /**
     * @see LayoutEditPolicy#activate()
     */
    @Override
    public void activate() {
        super.activate();

        // The host must be a TreeDocumentTreeEditPart, otherwise this cast fails on activation.
        treeDocumentTree = (TreeDocumentTreeEditPart) getHost();
        // Registered so that cached areas are invalidated whenever the host figure is laid out
        // again.
        getHostFigure().addLayoutListener(layoutListener);
    }

    /**
     * @see LayoutEditPolicy#deactivate()
     */
    @Override
    public void deactivate() {
        // Removed before super.deactivate so that no invalidation reaches a policy that is no
        // longer active.
        getHostFigure().removeLayoutListener(layoutListener);

        super.deactivate();
    }

    /**
     * Builds the between areas on first use after a layout, then scans the columns in order and
     * returns the first area whose polygon contains the point, or null if none does. The visitor
     * walks the whole tree, but only the between offsets and areas are kept here.
     */
    private Area findAreaBetween(Point location) {
        // init if needed
        if (areasTreeBetween == null) {
            AreasBuilderVisitor areasBuilder = new AreasBuilderVisitor(
                    (TreeLayout) getLayoutContainer().getLayoutManager(),
                    getHostFigure());
            treeDocumentTree.accept(areasBuilder);

            colsBetween = areasBuilder.getBetweenOffsets();
            areasTreeBetween = areasBuilder.toAreasBetween();
        }

        // Columns whose offset is not greater than x are skipped, but all later columns are still
        // searched. With offsets {100, 250, 400} and x = 180, column 0 is skipped and columns 1
        // and 2 are tested in that order.
        for (int col = 0; col < colsBetween.length; col++) {
            // search the columns whose offset lies right of the location x
            if (colsBetween[col] > location.x) {
                for (Area area : areasTreeBetween[col]) {
                    if (PointListUtilities.containsPoint(area.getAreaPoints(),
                            location)) {
                        return area;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same lookup as findAreaBetween, over the insert-before areas; its walk is separate and is
     * cached in its own fields.
     */
    private Area findAreaBefore(Point location) {
        // init if needed
        if (areasTreeBefore == null) {
            AreasBuilderVisitor areasBuilder = new AreasBuilderVisitor(
                    (TreeLayout) getLayoutContainer().getLayoutManager(),
                    getHostFigure());
            treeDocumentTree.accept(areasBuilder);

            colsBefore = areasBuilder.getBeforeOffsets();
            areasTreeBefore = areasBuilder.toAreasBefore();
        }

        for (int col = 0; col < colsBefore.length; col++) {
            // search the columns whose offset lies right of the location x
            if (colsBefore[col] > location.x) {
                for (Area area : areasTreeBefore[col]) {
                    if (PointListUtilities.containsPoint(area.getAreaPoints(),
                            location)) {
                        return area;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same lookup as findAreaBetween, over the insert-after areas.
     */
    private Area findAreaAfter(Point location) {
        // init if needed
        if (areasTreeAfter == null) {
            AreasBuilderVisitor areasBuilder = new AreasBuilderVisitor(
                    (TreeLayout) getLayoutContainer().getLayoutManager(),
                    getHostFigure());
            treeDocumentTree.accept(areasBuilder);

            colsAfter = areasBuilder.getAfterOffsets();
            areasTreeAfter = areasBuilder.toAreasAfter();
        }

        for (int col = 0; col < colsAfter.length; col++) {
            // search the columns whose offset lies right of the location x
            if (colsAfter[col] > location.x) {
                for (Area area : areasTreeAfter[col]) {
                    if (PointListUtilities.containsPoint(area.getAreaPoints(),
                            location)) {
                        return area;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Resets all three current areas, then picks at most one of them in priority order: between,
     * then before, then after. A candidate is taken only if it is not excluded for a move and the
     * target accepts the request.
     */
    private void calculateCurrentArea(Request request) {
        Point location = getRequestLocation(request);

        // reset
        currentAreaBefore = Area.NONE;
        currentAreaBetween = Area.NONE;
        currentAreaAfter = Area.NONE;

        // Without a usable cursor location all three areas stay NONE, so no feedback is shown and
        // no placement is recorded.
        if (location == null || UNDEFINED_POINT.equals(location)) {
            return;
        }

        // If a between area is hit but rejected, the before and after areas are not consulted at
        // all.
        Area area = findAreaBetween(location);
        if (area != null) {
            // between area found
            if (!shouldExclude(request, area)) {
                if (canAppendTo(area.getParent(), request)) {
                    currentAreaBetween = area;
                }
            }
        } else {
            // Insertions are only considered when the request as a whole can be inserted; moves
            // must pass canInsert first.
            if (canInsert(request)) {
                // check the "insert before" area
                area = findAreaBefore(location);
                if (area != null) {
                    // before area found
                    if (!shouldExclude(request, area)) {
                        // For a before area the new node goes under the area's parent and takes
                        // over the area's node after, so it must be able to hold one child.
                        if (canInsertHere(area.getParent(), false, request, area
                                .getNodeAfter())) {
                            currentAreaBefore = area;
                        }
                    }
                } else {
                    // check "insert after" area
                    area = findAreaAfter(location);
                    if (area != null) {
                        if (!shouldExclude(request, area)) {
                            // For an after area the area's node before becomes the parent, and all
                            // of its children move below the inserted node.
                            if (canInsertHere(area.getNodeBefore(), true,
                                    request, null)) {
                                currentAreaAfter = area;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides whether the given node may receive the request as a new child. For moves it checks
     * the allowed child count for the number of moved branches, the clone restriction and the
     * Markov rules. For creations it checks only the node restriction, and other requests are
     * allowed.
     */
    private boolean canAppendTo(TreeNodeEditPart editPart, Request request) {
        boolean canAppend;

        if (request instanceof ChangeBoundsRequest) {
            ChangeBoundsRequest changeBoundsRequest = (ChangeBoundsRequest) request;

            BranchSet branches = TreeEditUtil.getBranches(changeBoundsRequest);
            // Only the first node of the branch set is used as the root for the clone and Markov
            // checks.
            TreeNodeEditPart branchRoot = branches
                    .getNodes().get(0);

            // If the target is a Markov node or lies under one, the moved root must not itself be
            // a Markov node, and it must be expanded or have no Markov child.
            canAppend = TreeEditUtil.isAppendChildAllowed(editPart, branches
                    .getBranches().size())
                    && !DiagramUtil.isClonesRestrictionViolated(editPart,
                            branchRoot)
                    && (!MarkovStructuralUtil.isMarkovOrOnMarkov(editPart
                            .getSemanticNode()) || (!MarkovStructuralUtil
                            .isMarkovNode(branchRoot.getSemanticNode()) && (!TreeEditUtil
                            .isCollapsed(branchRoot) || !MarkovStructuralUtil
                            .hasMarkovNodeChild(branchRoot.getSemanticNode()))));
        } else if (request instanceof CreateViewAndElementRequest) {
            CreateViewAndElementRequest createRequest = (CreateViewAndElementRequest) request;

            canAppend = !isNodeRestrictionViolated(createRequest, editPart);
        } else {
            canAppend = true;
        }

        return canAppend;
    }

    /**
     * A move may be inserted only when its branches form a single path whose first node is not a
     * clone root; creation and other requests always pass.
     */
    private boolean canInsert(Request request) {
        if (request instanceof ChangeBoundsRequest) {
            BranchSet branches = TreeEditUtil
                    .getBranches((ChangeBoundsRequest) request);
            if (branches.hasSinglePath()
                    && !TreeViewUtil.isCloneRoot(branches
                            .iterator().next().getNotationNode())) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Checks whether the request's node can be inserted at the given position. The node type comes
     * from the moved leaf's notation type or from the creation's semantic hint. For Markov nodes
     * the structure is checked, and then the inserted type must allow as many children as it will
     * adopt.
     */
    private boolean canInsertHere(TreeNodeEditPart editPart,
            boolean isInsertAfter, Request request,
            TreeNodeEditPart nodeAfterEditPart) {
        boolean canInsert;

        String childNodeType = null;
        TreeNode nodeBeingMoved = null;
        // getMoveChildrenCommand
        if (request instanceof ChangeBoundsRequest) {
            ChangeBoundsRequest changeBoundsRequest = (ChangeBoundsRequest) request;

            List/* <TreeNodeEditPart> */leafs = TreeEditUtil.getBranches(
                    changeBoundsRequest).getLeafs();

            // The restriction is checked for the first edit part of the request, not for the leaf
            // taken below.
            if (isNodeRestrictionViolated((IGraphicalEditPart) changeBoundsRequest
                    .getEditParts().get(0), editPart)) {
                return false;
            }

            // canInsert has already required a single path; this assertion only runs when
            // assertions are enabled.
            assert leafs.size() == 1 : "invalid branch to insert";

            childNodeType = ((TreeNodeEditPart) leafs.get(0)).getNotationView()
                    .getType();
            nodeBeingMoved = ((TreeNodeEditPart) leafs.get(0))
                    .getSemanticNode();

            // getCreateCommand
        } else if (request instanceof CreateViewAndElementRequest) {
            CreateViewAndElementRequest createRequest = (CreateViewAndElementRequest) request;

            if (isNodeRestrictionViolated(createRequest, editPart)) {
                return false;
            }

            childNodeType = createRequest.getViewAndElementDescriptor()
                    .getSemanticHint();

        } else {
            // Requests other than moves and creations are inserted without any checks.
            return true;
        }

        // check markov structure
        NodeType nodeType = NodeType.getByName(childNodeType);
        // A name that is not a NodeType is treated as a subtype and mapped to its parent type.
        if (nodeType == null) {
            nodeType = SemanticUtil.getParentType(NodeSubtype
                    .getByName(childNodeType));
        }

        if (nodeType == NodeType.MARKOV_NODE) {
            // The target is the node that will become the new node's neighbour: the node itself
            // when inserting after, or the existing child when inserting before.
            TreeNode targetNode = isInsertAfter ? editPart.getSemanticNode()
                    : nodeAfterEditPart.getSemanticNode();

            /* a markov node target is only allowed if it is the node being moved */
            if (nodeBeingMoved != targetNode 
                    && targetNode.getNodeType() == NodeType.MARKOV_NODE) {
                return false;
            }

            if (MarkovStructuralUtil.hasMarkovNodeChild(targetNode,
                    nodeBeingMoved)) {
                return false;
            }
        }

        // Inserting after adopts all of the node's children, and inserting before adopts one. For
        // example, inserting after a node with 3 children needs a type whose maximum child count
        // is at least 3.
        canInsert = TreeEditUtil.getMaxChildrenCount(nodeType) >= (isInsertAfter ? editPart
                .getSemantic().getChildrenCount()
                : 1);

        return canInsert;
    }

    /**
     * For moves, rejects areas that touch any moved edit part, so a node cannot be dropped next to
     * or under itself.
     */
    private boolean shouldExclude(Request request, Area area) {
        if (request instanceof ChangeBoundsRequest) {
            List/* <EditPart> */editParts = ((ChangeBoundsRequest) request)
                    .getEditParts();
            if (editParts.contains(area.getNodeBefore())
                    || editParts.contains(area.getNodeAfter())
                    || editParts.contains(area.getParent())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The request must be a DropRequest; any other type fails this cast.
     */
    private Point getRequestLocation(Request request) {
        DropRequest dropRequest = (DropRequest) request;

        return dropRequest.getLocation();
    }

    /**
     * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#createChildEditPolicy(
     *      org.eclipse.gef.EditPart)
     */
    @Override
    protected EditPolicy createChildEditPolicy(EditPart part) {
        // Shape children use their own primary drag policy; other children get a non-resizable
        // one.
        if (part instanceof ShapeEditPart) {
            return ((ShapeEditPart) part).getPrimaryDragEditPolicy();
        } else {
            return new NonResizableEditPolicy();
        }
    }

    /**
     * Create Node request.
     * 
     * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#getCreateCommand(org.eclipse.gef.requests.CreateRequest)
     */
    @Override
    protected Command getCreateCommand(final CreateRequest request) {
        // Every path of this method returns null. It only records the target parent, child index
        // and adopted children in the request's extended data, and does so only when a placement
        // is found.
        if (treeDocumentTree.isRollbackMode()) {
            // container is in rollback state, no creation allowed
            return null;
        }

        Map/* <String, Object> */extendedData = request.getExtendedData();
        // Without a cursor location the node is placed as the first child of the selection. This
        // happens only when exactly one tree node is selected; otherwise nothing is recorded.
        if (UNDEFINED_POINT.equals(request.getLocation())) {
            // no location: create as first child of the single selected node
            List/* <EditPart> */selectedEditParts = treeDocumentTree
                    .getViewer().getSelectedEditParts();
            if (selectedEditParts.size() != 1
                    || !(selectedEditParts.get(0) instanceof TreeNodeEditPart)) {
                return null;
            }

            extendedData.put("treeagepro.param.nodeParent",
                    selectedEditParts.get(0));
            extendedData.put("treeagepro.param.nodeIndex", 0);
            extendedData.put("treeagepro.param.nodeChildren",
                    null);

            return null;
        }

        // calculate the area under the cursor every time before create node
        calculateCurrentArea(request);

        // Before area: the new node is placed at the area's index under its parent, and the single
        // node after becomes its child.
        if (currentAreaBefore != Area.NONE) {
            extendedData.put("treeagepro.param.nodeParent",
                    currentAreaBefore.getParent());
            extendedData.put("treeagepro.param.nodeIndex",
                    currentAreaBefore.getIndex());
            extendedData.put("treeagepro.param.nodeChildren",
                    Collections.singletonList(currentAreaBefore.getNodeAfter()));

            return null;
        }

        // After area: the new node becomes child 0 of the area's node before, and all of that
        // node's current children are passed on to it.
        if (currentAreaAfter != Area.NONE) {
            TreeNodeEditPart parent = currentAreaAfter.getNodeBefore();

            extendedData.put("treeagepro.param.nodeParent",
                    parent);
            extendedData
                    .put("treeagepro.param.nodeIndex", 0);
            extendedData.put("treeagepro.param.nodeChildren",
                    parent.getSemantic().getChildren());

            return null;
        }

        // Between area: plain append at the area's index, with no adopted children.
        if (currentAreaBetween != Area.NONE) {
            extendedData.put("treeagepro.param.nodeParent",
                    currentAreaBetween.getParent());
            extendedData.put("treeagepro.param.nodeIndex",
                    currentAreaBetween.getIndex());
            extendedData.put("treeagepro.param.nodeChildren",
                    null);

            return null;
        }

        return null;
    }

    /**
     * Both overloads read a type name, resolve it as a node type and as a subtype, and let
     * DiagramUtil check it against the parent.
     */
    private static boolean isNodeRestrictionViolated(IGraphicalEditPart child,
            TreeNodeEditPart parent) {
        String childNodeType = child.getNotationView().getType();

        return DiagramUtil.isNodeRestrictionViolated(SemanticUtil
                .getNodeTypeByName(childNodeType), NodeSubtype
                .getByName(childNodeType), parent);
    }

    private static boolean isNodeRestrictionViolated(
            CreateViewAndElementRequest request, TreeNodeEditPart parent) {
        String childNodeType = request.getViewAndElementDescriptor()
                .getSemanticHint();

        return DiagramUtil.isNodeRestrictionViolated(SemanticUtil
                .getNodeTypeByName(childNodeType), NodeSubtype
                .getByName(childNodeType), parent);
    }

    /**
     * Move node request.
     * 
     * @see LayoutEditPolicy#getMoveChildrenCommand(Request)
     */
    @Override
    protected Command getMoveChildrenCommand(Request request) {
        // Uses the current areas from the last calculation, normally made by showTargetFeedback,
        // and does not recompute them. The move is built as an orphan command followed by
        // create-relationship commands, and nothing is returned when orphaning is impossible.
        ChangeBoundsRequest changeBoundsRequest = (ChangeBoundsRequest) request;
        Command orphanCommand = getOrphanCommand(changeBoundsRequest);
        if (orphanCommand == null || !orphanCommand.canExecute()) {
            return null;
        }

        IGraphicalEditPart movedEditPart = (IGraphicalEditPart) changeBoundsRequest
                .getEditParts().get(0);

        CompoundCommand result = new CompoundCommand();

        // between area
        if (currentAreaBetween != Area.NONE) {
            TreeNodeEditPart targetParent = currentAreaBetween.getParent();

            if (isNodeRestrictionViolated(movedEditPart, targetParent)) {
                return null;
            }

            // At most one area is set, so the shared orphan command is added only once.
            result.add(orphanCommand);

            // Removing a branch root that sits left of the target under the same parent shifts
            // later indices down. For example, moving child 1 to between index 3 of its own parent
            // gives index 2 after orphaning.
            int movedToIndex = currentAreaBetween.getIndex();

            // correct moved node position if its on the left in tree
            BranchSet branches = TreeEditUtil
                    .getBranches(changeBoundsRequest);
            for (Branch branch : (Collection<Branch>) branches.getBranches()) {
                TreeNode movedNode = branch.getRoot().getSemanticNode();
                TreeNode currentParent = movedNode.getParent();

                // The index is decremented once for each branch whose root is an earlier sibling
                // under the target parent.
                if (currentParent != null
                        && targetParent.getSemanticNode() == currentParent
                        && currentParent.getChildren().indexOf(movedNode) < movedToIndex) {
                    movedToIndex--;
                }

                // create connection from the parent to new child
                result
                        .add(CommandUtil.getCreateRelationshipCommand(
                                targetParent, branch.getRoot(), Integer
                                        .valueOf(movedToIndex)));
            }
        }

        // insert before area
        if (currentAreaBefore != Area.NONE) {
            // For a before area the area's parent is the node the moved branch is attached under.
            TreeNodeEditPart nodeBefore = currentAreaBefore.getParent();

            if (isNodeRestrictionViolated(movedEditPart, nodeBefore)) {
                return null;
            }

            result.add(orphanCommand);

            List/* <EditPart> */targetChildren = TreeEditUtil
                    .getChildren(nodeBefore);
            int targetIndex = currentAreaBefore.getIndex();
            TreeNodeEditPart nodeAfter = currentAreaBefore.getNodeAfter();

            // connect nodeBefore to the branch root and the branch leaf to nodeAfter
            Collection branches = TreeEditUtil.getBranches(changeBoundsRequest)
                    .getBranches();
            for (Iterator i = branches.iterator(); i.hasNext();) {
                Branch branch = (Branch) i.next();

                List branchNodes = branch.getNodes();
                TreeNodeEditPart branchLeaf = (TreeNodeEditPart) branchNodes
                        .get(branchNodes.size() - 1);
                TreeNodeEditPart branchRoot = branch.getRoot();

                NodeType branchRootNodeType = branchLeaf.getSemanticNode()
                        .getNodeType();

                // disable cases that can not be reconnected
                if (NodeType.TERMINAL_NODE.equals(branchRootNodeType)
                        || (branches.size() > 1)
                        || targetChildren.get(targetIndex) == branchNodes.get(0) ||
                        (nodeBefore == branchLeaf && targetChildren.size() == 1)) {
                    beforeInsertionFeedbackFigureAbove.setVisible(false);
                    beforeInsertionFeedbackFigureUnder.setVisible(false);
                    return null;
                }

                // nodeBefore -> child
                result.add(CommandUtil.getCreateRelationshipCommand(
                        nodeBefore, branchRoot, Integer.valueOf(targetIndex)));

                // child -> nodeAfter
                result.add(CommandUtil.getCreateRelationshipCommand(
                        branchLeaf, nodeAfter, Integer.valueOf(targetIndex)));
            }
        }

        // insert after area
        if (currentAreaAfter != Area.NONE) {
            // For an after area the area's parent is the node whose children are taken over by the
            // moved branch's leaf.
            TreeNodeEditPart node = currentAreaAfter.getParent();

            if (isNodeRestrictionViolated(movedEditPart, node)) {
                return null;
            }

            result.add(orphanCommand);

            List/* <EditPart> */children = TreeEditUtil.getChildren(node);

            // connect child to node and the branch leaf to the former children
            Collection branches = TreeEditUtil.getBranches(changeBoundsRequest)
                    .getBranches();
            for (Iterator i = branches.iterator(); i.hasNext();) {
                Branch branch = (Branch) i.next();

                List branchNodes = branch.getNodes();
                TreeNodeEditPart branchLeaf = (TreeNodeEditPart) branchNodes
                        .get(branchNodes.size() - 1);
                TreeNodeEditPart branchRoot = branch.getRoot();

                NodeType branchRootNodeType = branchRoot.getSemanticNode()
                        .getNodeType();

                // disable cases that can not be reconnected
                if ((children.size() == 1)
                        || (children.size() > 1 && NodeType.LABEL_NODE
                                .equals(branchRootNodeType))
                        || NodeType.TERMINAL_NODE.equals(branchRootNodeType)
                        || (branches.size() > 1) || branchNodes.get(0) == node) {
                    afterInsertionFeedbackFigureAbove.setVisible(false);
                    afterInsertionFeedbackFigureUnder.setVisible(false);
                    return null;
                }

                // nodeBefore -> child
                result.add(CommandUtil.getCreateRelationshipCommand(node,
                        branchRoot, null));

                // child -> nodeAfter
                for (Iterator j = children.iterator(); j.hasNext();) {
                    TreeNodeEditPart child = (TreeNodeEditPart) j.next();
                    // The leaf is skipped so it is not connected to itself; each other former
                    // child keeps its own semantic index under the leaf.
                    if (child == branchLeaf)
                        continue;
                    result.add(CommandUtil.getCreateRelationshipCommand(
                            branchLeaf, child, Integer.valueOf(child
                                    .getSemantic().getIndex())));
                }
            }
        }

        // unwrap returns the single contained command directly when there is only one.
        return result.size() == 0 ? null : result.unwrap();
    }

    /**
     * Temporarily gives the request the orphan-children type, asks the host for the matching
     * command, and then restores the original type so the request can continue as a move.
     */
    private Command getOrphanCommand(GroupRequest request) {
        // temporarily turn the request into an orphan request
        Object orig = request.getType();
        request.setType("orphan children");

        Command orphanCommand = treeDocumentTree.getCommand(request);

        // put original request type back
        request.setType(orig);

        return orphanCommand;
    }

    /**
     * Only drop requests get feedback. Moves whose branches may not be deleted, and connection
     * creation, return before the current areas are recalculated, so those areas keep their
     * previous values.
     */
    public void showTargetFeedback(Request request) {
        if (request instanceof DropRequest) {
            if ((request instanceof ChangeBoundsRequest)
                    && !TreeEditUtil.getBranches(
                            (ChangeBoundsRequest) request).isDeleteAllowed()) {
                return;
            }

            // connection requests get no feedback here
            if (request instanceof CreateConnectionRequest)
                return;

            // calculate current area
            calculateCurrentArea(request);

            // "append to" type of request
            if (creationFeedbackFigure == null) {
                creationFeedbackFigure = new CreationMarker();
                addFeedback(creationFeedbackFigure);
            }

            if (currentAreaBetween != Area.NONE) {
                creationFeedbackFigure.setArea(currentAreaBetween);
                creationFeedbackFigure.setVisible(true);
            } else {
                creationFeedbackFigure.setVisible(false);
            }

            // "insert before" type of request
            if (beforeInsertionFeedbackFigureAbove == null) {
                // Create InsertionFeedbackFigure
                beforeInsertionFeedbackFigureAbove = new InsertionMarker(true); // above
                beforeInsertionFeedbackFigureUnder = new InsertionMarker(false); // under
                addFeedback(beforeInsertionFeedbackFigureAbove);
                addFeedback(beforeInsertionFeedbackFigureUnder);
            }

            // shows the InsertionFeedbackFigure
            if (currentAreaBefore != Area.NONE) {
                beforeInsertionFeedbackFigureAbove
                        .setArea(currentAreaBefore);
                beforeInsertionFeedbackFigureAbove.setVisible(true);
                beforeInsertionFeedbackFigureUnder
                        .setArea(currentAreaBefore);
                beforeInsertionFeedbackFigureUnder.setVisible(true);
            } else {
                beforeInsertionFeedbackFigureAbove.setVisible(false);
                beforeInsertionFeedbackFigureUnder.setVisible(false);
            }

            // "insert after" type of request
            if (afterInsertionFeedbackFigureAbove == null) {
                // Create InsertionFeedbackFigure
                afterInsertionFeedbackFigureAbove = new InsertionMarker(true); // above
                afterInsertionFeedbackFigureUnder = new InsertionMarker(false); // under
                addFeedback(afterInsertionFeedbackFigureAbove);
                addFeedback(afterInsertionFeedbackFigureUnder);
            }

            // shows the InsertionFeedbackFigure
            if (currentAreaAfter != Area.NONE) {
                afterInsertionFeedbackFigureAbove
                        .setArea(currentAreaAfter);
                afterInsertionFeedbackFigureAbove.setVisible(true);
                afterInsertionFeedbackFigureUnder
                        .setArea(currentAreaAfter);
                afterInsertionFeedbackFigureUnder.setVisible(true);
            } else {
                afterInsertionFeedbackFigureAbove.setVisible(false);
                afterInsertionFeedbackFigureUnder.setVisible(false);
            }
        }
    }

    /**
     * Removes each marker that exists and resets its matching current area, so the next drag
     * starts with fresh markers.
     */
    public void eraseTargetFeedback(Request request) {
        if (request instanceof DropRequest) {
            if (creationFeedbackFigure != null) {
                removeFeedback(creationFeedbackFigure);

                // erase creationFeedbackFigure
                creationFeedbackFigure = null;

                currentAreaBetween = Area.NONE;
            }

            if (beforeInsertionFeedbackFigureAbove != null) {
                removeFeedback(beforeInsertionFeedbackFigureAbove);
                removeFeedback(beforeInsertionFeedbackFigureUnder);

                // erase InsertionFeedbackFigure
                beforeInsertionFeedbackFigureAbove = null;
                beforeInsertionFeedbackFigureUnder = null;

                currentAreaBefore = Area.NONE;
            }

            if (afterInsertionFeedbackFigureAbove != null) {
                removeFeedback(afterInsertionFeedbackFigureAbove);
                removeFeedback(afterInsertionFeedbackFigureUnder);

                // erase InsertionFeedbackFigure
                afterInsertionFeedbackFigureAbove = null;
                afterInsertionFeedbackFigureUnder = null;

                currentAreaAfter = Area.NONE;
            }
        }
    }

    /**
     * Feedback is drawn on the layer registered under this name rather than on the default
     * feedback layer.
     */
    protected IFigure getFeedbackLayer() {
        return getLayer("Decoration Unprintable Layer");
    }

    /**
     * Reports the parent of the last computed between area.
     */
    public EditPart getTargetUnderCursor() {
        return currentAreaBetween.getParent();
    }

}
