/*
 * Builds, during a tree walk, per-generation lists of polygon areas in absolute coordinates:
 * between areas stacked among a parent's children, before strips left of each child and after
 * strips right of the parent's output. visit adds one area of each kind per child whose parent
 * allows appending, visitEnd closes that run of children with a last between area below the final
 * child, and visitEmpty puts one between area beside a node without children. visitEnd depends on
 * visit having created that generation's between list and set lastNodeBounds. Results are read
 * after the walk through the to-Areas and get-Offsets methods.
 */
package com.dradalia.treeagepro.ui.editors.diagram.walker;

import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.Area;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.layout.TreeLayout;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.gmf.runtime.notation.Node;

/**
 * The three offset lists and the three area lists grow in lockstep, so offset list i always has
 * the same size as its area list and entry i of one belongs to entry i of the other.
 */
public class AreasBuilderVisitor implements TreeVisitor
{

    /**
     * Host figure of all walked nodes
     */
    private final IFigure hostFigure;

    /**
     * Supplies the ruler guide positions that the lines of between areas run to.
     */
    private final TreeLayout treeLayout;

    /**
     * The position {@link List} of before areas, indexed by generations.
     */
    private final List<Integer> beforeOffsets = new LinkedList<Integer>();

    /**
     * The position {@link List} of between areas, indexed by generations.
     */
    private final List<Integer> betweenOffsets = new LinkedList<Integer>();

    /**
     * The position {@link List} of after areas, indexed by generations.
     */
    private final List<Integer> afterOffsets = new LinkedList<Integer>();

    /**
     * The area {@link List} of before areas, indexed by generations.
     */
    private final List<List<Area>> areasTreeBefore = new LinkedList<List<Area>>();

    /**
     * The area {@link List} of between areas, indexed by generations.
     */
    private final List<List<Area>> areasBetween = new LinkedList<List<Area>>();

    /**
     * The area {@link List} of after areas, indexed by generations.
     */
    private final List<List<Area>> areasTreeAfter = new LinkedList<List<Area>>();

    /**
     * The bounds of last visited node
     */
    private Rectangle lastNodeBounds;

    /**
     * hostFigure turns figure-relative bounds and points into absolute coordinates, so every
     * polygon shares one coordinate space.
     */
    public AreasBuilderVisitor(TreeLayout treeLayout, IFigure hostFigure)
    {
        this.treeLayout = treeLayout;
        this.hostFigure = hostFigure;
    }

    public void visitBegin(TreeNodeEditPart tnpart, int directSubtreesCount)
    {
        // do nothing
    }

    /**
     * Answers with the figure's visibility, so a hidden node is refused and gets no areas.
     */
    public boolean aboutVisit(TreeNodeEditPart tnpart, TreeNodeEditPart parent, int beforeCount, int afterCount)
    {
        return tnpart.getTreeNodeFigure().isVisible();
    }

    /**
     * Between lists are keyed by the children's generation computed from the parent's notation
     * node; before and after lists are keyed by the walker's level.
     */
    public void visit(TreeNodeEditPart tnpart, TreeNodeEditPart parent, int index, int level)
    {
        TreeNodeFigure figure = tnpart.getTreeNodeFigure();

        // Copied so the translation below does not move the figure's own bounds; sized to the main
        // size, from which all areas here are measured.
        Rectangle r = figure.getBounds().getCopy();
        r.setSize(figure.getMainSize());
        IFigure hostFigure = getHostFigure();

        hostFigure.translateToAbsolute(r);

        // One fifth of the node width insets the areas from the node edges, e.g. width 100 gives
        // 20.
        int indentHorizontal = r.width / 5;
        int betweenParentLevel = level;
        if (parent != null && parent.getNotationNode() != null)
        {
            final Node parentNode = parent.getNotationNode();
            final int parentRootLevel = TreeViewUtil.getGeneration(parentNode);
            final int parentRootLevelGap = TreeViewUtil.getGenerationGap(parentNode);
            // A parent at generation 2 with gap 1 puts its children in between list 4; without a
            // parent notation node the walker's level is kept.
            betweenParentLevel = 1 + parentRootLevelGap + parentRootLevel;
        }
        // All three lists are fetched before the early return, so each visible node's generation
        // gets a list and offset even when no areas are added.
        List<Area> listBetween = getAreasBetween(betweenParentLevel, r.right() - indentHorizontal);

        List<Area> listBefore = getAreasBefore(level, r.x + indentHorizontal);
        List<Area> listTree = getAreasAfter(level, r.x);

        // Root nodes and children of parents that refuse new children add no areas, and
        // lastNodeBounds keeps its previous value.
        if (parent == null || !TreeEditUtil.isAppendChildAllowed(parent))
        {
            return;
        }

        PointList areaBetween = new PointList(4);
        PointList areaBefore = new PointList(4);
        PointList areaAfter = new PointList(4);

        TreeNodeFigure parentFigure = parent.getTreeNodeFigure();

        // Output and input points are translated the same way as r, keeping all points in absolute
        // coordinates.
        Point parentPoint = parentFigure.getOutput();
        hostFigure.translateToAbsolute(parentPoint);
        Point connInPoint = figure.getInput();

        hostFigure.translateToAbsolute(connInPoint);

        Point childPoint = figure.getOutput();
        hostFigure.translateToAbsolute(childPoint);

        // Halfway between the parent's output and the child's input, e.g. x 100 and 200 give 150;
        // it splits the before strip from the after strip.
        Point middlePoint = new Point(parentPoint.x + ((connInPoint.x - parentPoint.x) / 2), connInPoint.y);
        int middlelineX = middlePoint.x;

        // top line points
        if (index == 0)
        {
            // The first child's between area starts at the node's top edge, inset from its input
            // and output x.
            areaBetween.addPoint(connInPoint.x + indentHorizontal, r.y);
            areaBetween.addPoint(childPoint.x - indentHorizontal, r.y);
        }
        else
        {
            // Later children start at the previous between area's lower corners, so consecutive
            // between areas share that edge.
            addPreviousCorners(areaBetween, listBetween);
        }
        // left line
        areaBefore.addPoint(middlelineX, r.y);
        // The before strip runs from the middle line to just right of the child's input, over the
        // node's height.
        areaBefore.addPoint(connInPoint.x + indentHorizontal, r.y);
        areaBefore.addPoint(connInPoint.x + indentHorizontal, r.y + r.height);
        areaBefore.addPoint(middlelineX, r.y + r.height);

        // Points 2 and 3, at the child's connection height, become the next sibling's top corners
        // in addPreviousCorners, so their order (right, then left) matters.
        areaBetween.addPoint(childPoint.x - indentHorizontal, childPoint.y);

        // last point
        areaBetween.addPoint(connInPoint.x + indentHorizontal, connInPoint.y);

        // right line
        areaAfter.addPoint(parentPoint.x - indentHorizontal, parentPoint.y - r.height);
        // The after strip runs from just left of the parent's output to the middle line, one node
        // height above and below the output.
        areaAfter.addPoint(middlelineX, parentPoint.y - r.height);
        areaAfter.addPoint(middlelineX, parentPoint.y + r.height);
        areaAfter.addPoint(parentPoint.x - indentHorizontal, parentPoint.y + r.height);

        // Before and after lines hold one point each, the child input and the parent output; the
        // between line runs from the child input to a ruler guide.
        PointList pn = new PointList(2);
        PointList pbefore = new PointList(2);
        PointList pafter = new PointList(2);
        pbefore.addPoint(connInPoint.x, connInPoint.y);
        pafter.addPoint(parentPoint.x, parentPoint.y);

        pn.addPoint(connInPoint.x, connInPoint.y);
        Node parentNotation = parent.getNotationNode();
        // Guide index for the children's generation, lowered until it fits: with 3 guides and slu
        // 4, l starts at 5 and drops to 2, the last guide.
        int slu = TreeViewUtil.getGeneration(parentNotation) + TreeViewUtil.getGenerationGap(parentNotation);

        int l = slu + 1;
        while (getTreeLayout().getRulerProvider().getGuidePositions().length <= l)
        {
            l--;
        }
        Point p = new Point(getTreeLayout().getRulerProvider().getGuidePositions()[l], 0);
        // Guide positions are converted from device to logical units before the absolute
        // translation; y is then aligned with the child's output.
        IMapMode mm = MapModeUtil.getMapMode(parentFigure);
        mm.DPtoLP(p);
        hostFigure.translateToAbsolute(p);
        p.setLocation(p.x, childPoint.y);
        pn.addPoint(p);
        // First child: the line moves up to the node top. Later children: it moves by half the
        // distance to the previous corner, e.g. corner y 40 and input y 100 shift it by -30, to y
        // 70.
        pn.translate(0, index == 0 ? r.y - connInPoint.y : (areaBetween.getPoint(0).y - connInPoint.y) / 2);

        // construct area

        Area aParent = new Area(parent, index,
                index == 0 ? null : getPreviousNodeBetween(listBetween), tnpart, areaBetween, pn, parentPoint);

        // The between area gets, as its preceding node, the node recorded by the last between
        // area, or null for the first child; before and after areas pass the parent there.
        listBetween.add(aParent);
        listBefore.add(new Area(parent, index, parent, tnpart, areaBefore, pbefore));
        listTree.add(new Area(parent, index, parent, tnpart, areaAfter, pafter));

        // Kept for visitEnd, which places the closing between area below this node.
        lastNodeBounds = r;
    }

    /**
     * Expects the between list of the children's generation to exist and lastNodeBounds to be set
     * by an earlier visit; both are used without being created here.
     */
    public void visitEnd(TreeNodeEditPart tnpart, int index, int level)
    {
        if (!TreeEditUtil.isAppendChildAllowed(tnpart))
        {
            return;
        }

        int betweenLevel = level;
        if (tnpart != null && tnpart.getNotationNode() != null)
        {
            final Node node = tnpart.getNotationNode();
            final int rootLevel = TreeViewUtil.getGeneration(node);
            final int rootLevelGap = TreeViewUtil.getGenerationGap(node);
            betweenLevel = 1 + rootLevelGap + rootLevel;
        }

        // Plain get: no list is created here, so the level must already exist from a child's
        // visit.
        List<Area> listBetween = areasBetween.get(betweenLevel);

        PointList areaBetween = new PointList(4);

        TreeNodeFigure parentFigure = tnpart.getTreeNodeFigure();

        Point parentPoint = parentFigure.getOutput();
        hostFigure.translateToAbsolute(parentPoint);

        // top line points
        addPreviousCorners(areaBetween, listBetween);

        // The closing area's top is the last child's connection-height corners and its bottom is
        // the last visited node's main rectangle edge, inset by width/5.
        Point bottomRight = lastNodeBounds.getBottomRight();
        Point bottomLeft = lastNodeBounds.getBottomLeft();
        int indentHorizontal = lastNodeBounds.width / 5;
        areaBetween.addPoint(bottomRight.x - indentHorizontal, bottomRight.y);

        areaBetween.addPoint(bottomLeft.x + indentHorizontal, bottomLeft.y);

        PointList pn = new PointList(2);
        pn.addPoint(lastNodeBounds.x, bottomLeft.y);
        pn.addPoint(bottomRight);
        // The line lies along that bottom edge, shifted down by a quarter of the horizontal
        // spacing preference, e.g. 40 gives 10.
        int vSpacing = TreeLayout.getPreferencesHorizontalSpacing(EditorsUtil.getTreePreferences(tnpart));
        pn.translate(0, vSpacing / 4);

        // construct area

        Area aParent = new Area(tnpart, index,
                getPreviousNodeBetween(listBetween), null, areaBetween, pn, parentPoint);

        // Null is passed where visit passes the child, since no node follows this area.
        listBetween.add(aParent);

        // Cleared, so a later visitEnd works only from bounds set by a newer visit.
        lastNodeBounds = null;
    }

    /**
     * Adds the single between area of a node with no children, placed to the right of the node.
     */
    public void visitEmpty(TreeNodeEditPart tnpart, int level)
    {
        if (!TreeEditUtil.isAppendChildAllowed(tnpart))
        {
            return;
        }

        int betweenLevel = level;
        if (tnpart != null && tnpart.getNotationNode() != null)
        {
            final Node parentNode = tnpart.getNotationNode();
            final int parentRootLevel = TreeViewUtil.getGeneration(parentNode);
            final int parentRootLevelGap = TreeViewUtil.getGenerationGap(parentNode);
            betweenLevel = 1 + parentRootLevelGap + parentRootLevel;
        }

        TreeNodeFigure figure = tnpart.getTreeNodeFigure();

        Rectangle r = figure.getBounds().getCopy();
        IFigure hostFigure = getHostFigure();
        hostFigure.translateToAbsolute(r);

        final int emptyGen = 10;
        // The area starts 10 units past the node's right edge and is as wide as the minimum shelf
        // length, e.g. x 0 with width 80 gives x 90.
        r.translate(r.width + emptyGen, 0);

        r.setSize(figure.getMinShelfLength(), r.height);

        // The offset is the area's right edge, stored only if this call creates the level's list.
        List<Area> areaList = getAreasBetween(betweenLevel, r.right());

        PointList areaBetween = new PointList(4);

        Point parentPoint = figure.getOutput();
        hostFigure.translateToAbsolute(parentPoint);
        areaBetween.addPoint(r.getTopLeft());
        areaBetween.addPoint(r.getTopRight());
        areaBetween.addPoint(r.getBottomRight());
        areaBetween.addPoint(r.getBottomLeft());

        PointList pn = new PointList(2);
        int prevLevel = betweenLevel - 1;
        int[] guidePositions = getTreeLayout().getRulerProvider().getGuidePositions();
        // next generation's guide, or one minimal generation width past the last guide
        int guideX;
        // With 3 guides, betweenLevel 2 takes guide 2, while betweenLevel 3 takes the last guide
        // plus the minimum generation width.
        if (prevLevel < guidePositions.length - 1)
        {
            guideX = guidePositions[prevLevel + 1];
        }
        else
        {
            TreePreferences preferences = EditorsUtil.getTreePreferences(tnpart);
            guideX = guidePositions[guidePositions.length - 1]
                    + TreeLayout.getPreferencesMinGenerationWidth(preferences);
        }
        Point p = new Point(guideX, 0);
        IMapMode mm = MapModeUtil.getMapMode(figure);
        mm.DPtoLP(p);
        hostFigure.translateToAbsolute(p);
        p.setLocation(p.x, parentPoint.y);
        // The line runs at the output's height from the area's left edge to the guide x.
        pn.addPoint(r.x, parentPoint.y);
        pn.addPoint(p);

        // construct area

        Area aParent = new Area(tnpart, 0, null, null, areaBetween, pn, parentPoint);

        // Stored with index 0 and no neighbouring nodes.
        areaList.add(aParent);
    }

    /**
     * Pads both lists with nulls up to level and creates the level's list on first use; the offset
     * is stored only then, so the first caller's offset wins.
     */
    private List<Area> getAreasBefore(int level, int offset)
    {
        while (areasTreeBefore.size() <= level)
        {
            areasTreeBefore.add(null);
            beforeOffsets.add(null);
        }
        List<Area> list = areasTreeBefore.get(level);
        if (list == null)
        {
            beforeOffsets.set(level, offset);

            list = new LinkedList<Area>();
            areasTreeBefore.set(level, list);
        }

        return list;
    }

    /**
     * Same padding and first-offset rule as getAreasBefore; generations skipped by a gap stay null
     * in both lists.
     */
    private List<Area> getAreasBetween(int level, int offset)
    {
        while (areasBetween.size() <= level)
        {
            areasBetween.add(null);
            betweenOffsets.add(null);
        }
        List<Area> list = areasBetween.get(level);
        if (list == null)
        {
            betweenOffsets.set(level, offset);

            list = new LinkedList<Area>();
            areasBetween.set(level, list);
        }

        return list;
    }

    /**
     * Same padding and first-offset rule as getAreasBefore, for after areas.
     */
    private List<Area> getAreasAfter(int level, int offset)
    {
        while (areasTreeAfter.size() <= level)
        {
            areasTreeAfter.add(null);
            afterOffsets.add(null);
        }
        List<Area> list = areasTreeAfter.get(level);
        if (list == null)
        {
            afterOffsets.set(level, offset);

            list = new LinkedList<Area>();
            areasTreeAfter.set(level, list);
        }

        return list;
    }

    /**
     * Gives the node recorded after the last between area; Assert.isLegal throws
     * IllegalArgumentException on an empty list.
     */
    private TreeNodeEditPart getPreviousNodeBetween(List<Area> areaList)
    {
        Assert.isLegal(!areaList.isEmpty(), "areas must be not empty"); //$NON-NLS-1$

        Area area = areaList.get(areaList.size() - 1);
        return area.getNodeAfter();
    }

    /**
     * Adds the bottom corners of the last area in the list, in reverse order,
     * as the top corners of the new area.
     */
    private void addPreviousCorners(PointList areaPoints, List<Area> areaList)
    {
        Assert.isLegal(!areaList.isEmpty(), "areas must be not empty"); //$NON-NLS-1$

        // In areas built by visit these two corners sit at the child's connection height, not at
        // the node bottom.
        PointList ptList = areaList.get(areaList.size() - 1).getAreaPoints();
        areaPoints.addPoint(ptList.getPoint(3));
        areaPoints.addPoint(ptList.getPoint(2));
    }

    public TreeLayout getTreeLayout()
    {
        return treeLayout;
    }

    public IFigure getHostFigure()
    {
        return hostFigure;
    }

    public int[] getBeforeOffsets()
    {
        int[] offsets = new int[beforeOffsets.size()];
        for (int i = 0; i < beforeOffsets.size(); ++i)
        {
            offsets[i] = beforeOffsets.get(i);
        }

        return offsets;
    }

    /**
     * Generations left null by padding are reported as -1.
     */
    public int[] getBetweenOffsets()
    {
        int[] offsets = new int[betweenOffsets.size()];
        for (int i = 0; i < betweenOffsets.size(); ++i)
        {
            offsets[i] = betweenOffsets.get(i) == null ? -1 : betweenOffsets.get(i);
        }

        return offsets;
    }

    public int[] getAfterOffsets()
    {
        int[] offsets = new int[afterOffsets.size()];
        for (int i = 0; i < afterOffsets.size(); ++i)
        {
            offsets[i] = afterOffsets.get(i);
        }

        return offsets;
    }

    /**
     * Null generations become empty arrays; index i matches getBetweenOffsets()[i].
     */
    public Area[][] toAreasBetween()
    {
        Area[][] result = new Area[areasBetween.size()][];

        for (int i = 0; i < betweenOffsets.size(); ++i)
        {
            List<Area> list = areasBetween.get(i);
            result[i] = list == null ? new Area[0] : list.toArray(new Area[list.size()]);
        }

        return result;
    }

    /**
     * One array per generation in list order, index matching getBeforeOffsets.
     */
    public Area[][] toAreasBefore()
    {
        Area[][] result = new Area[areasTreeBefore.size()][];

        for (int i = 0; i < beforeOffsets.size(); ++i)
        {
            List<Area> list = areasTreeBefore.get(i);
            result[i] = list.toArray(new Area[list.size()]);
        }

        return result;
    }

    /**
     * One array per generation in list order, index matching getAfterOffsets.
     */
    public Area[][] toAreasAfter()
    {
        Area[][] result = new Area[areasTreeAfter.size()][];

        for (int i = 0; i < afterOffsets.size(); ++i)
        {
            List<Area> list = areasTreeAfter.get(i);
            result[i] = list.toArray(new Area[list.size()]);
        }

        return result;
    }

}
