/*
 * Draws the line from a node's figure to its parent's figure: a right-angled pair of segments, a
 * quarter arc for steep branches in Markov trees, or else the plain polyline. connectionLayout
 * sets both ends from the anchors' reference points, but between layouts only the source anchor is
 * listened to, so anchorMoved moves just the start. Colour comes from three flags checked in the
 * order optimal, non-optimal, excluded strategy, else a default set by clone. Setters recolour and
 * revalidate only on a real change. Outside Markov trees, a double hash mark is added when the
 * branch is non-optimal in rollback or its strategy is excluded.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.util.math.GeometryUtils.LineSegment;

import org.eclipse.draw2d.AnchorListener;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;

/**
 * Connection from a node to its parent.
 */
public class TreeNodeConnection extends Polyline implements AnchorListener {

    /**
     * Handed to Graphics at the start of every paint; SWT.DEFAULT leaves the choice to the
     * graphics context.
     */
    private int antialias = SWT.DEFAULT;
    
    /**
     * Shared by all connections; each is created once when the class loads.
     */
    private static final Color OPTIMAL_COLOR = new Color(null, 15, 196, 29);
    private static final Color NON_OPTIMAL_COLOR = new Color(null, 196, 15, 29);
    private static final Color EXCLUDED_STRATEGY_COLOR = new Color(null, 128, 128, 128);
    private static final Color CLONE_COLOR = new Color(null, 192, 192, 192);

    private final ConnectionAnchor sourceAnchor;
    private final ConnectionAnchor targetAnchor;
    private boolean useBranchLinesAt90;
    private boolean rollbackNonOptimalHash;
    private boolean rollbackOptimal;
    private boolean excludeStrategyHash;
    private final boolean isInMarkovTree;
    
    /**
     * Selects the light grey default colour instead of black; it is fixed at construction.
     */
    private final boolean clone;

    public TreeNodeConnection(ConnectionAnchor sourceAnchor, ConnectionAnchor targetAnchor,
                              boolean isInMarkovTree, boolean clone) {
        this.sourceAnchor = sourceAnchor;
        this.targetAnchor = targetAnchor;
        this.clone = clone;
        // The target anchor's owner must be a TreeNodeFigure, or this cast fails. The
        // excluded-strategy flag starts true only when that node's own parent is a decision node
        // and the node is strategy-excluded; after this it changes only through
        // setExcludeStrategyHash.
        TreeNode parent = ((TreeNodeFigure)targetAnchor.getOwner()).getEditPart().getSemanticNode();
        excludeStrategyHash = parent.getParent() != null && parent.getParent().getNodeType().equals(NodeType.DECISION_NODE) && 
                              parent.isStrategyExcluded();
        this.isInMarkovTree = isInMarkovTree;
        // Only the source anchor gets a listener, and removeAnchorListener detaches this same one.
        sourceAnchor.addAnchorListener(this);
        // Gives the point list a first and a last point before the first layout, since paintFigure
        // and primTranslate read them.
        setEndpoints(new Point(), new Point());
        refreshForegroundColor();
    }

    protected void connectionLayout() {
        Point start = sourceAnchor.getReferencePoint();
        Point end = targetAnchor.getReferencePoint();
        // Reference points are absolute, so they are converted into this figure's coordinate space
        // before being stored.
        translateToRelative(start);
        translateToRelative(end);
        setEndpoints(start, end);
    }

    /**
     * @see org.eclipse.draw2d.Figure#primTranslate(int, int)
     */
    @Override
    public void primTranslate(int dx, int dy) {
        // Only the end point is shifted; the start keeps the position anchorMoved gave it.
        Point p = getEnd().getCopy();
        p.translate(dx, dy);
        setEnd(p);
    }

    /**
     * Moves the start point along with the source anchor, unless the anchor's
     * owner is hidden.
     */
    public void anchorMoved(ConnectionAnchor anchor) {
        if (!anchor.getOwner().isVisible()) {
            return;
        }
        Point p = anchor.getReferencePoint();
        translateToRelative(p);
        setStart(p);
    }

    @Override
    public void setCursor(Cursor cursor) {
        // cursor changes are ignored
    }

    /** draw2d 3.2's Shape keeps no antialias setting: the connection keeps it and paints with it. */
    public void setAntialias(int antialias) {
        this.antialias = antialias;
        repaint();
    }

    @Override
    public void paintFigure(Graphics graphics) {
        graphics.setAntialias(antialias);

        PointList points = getPoints();
        Point start = points.getFirstPoint();
        Point end = points.getLastPoint();
        // Example: start (0,0) and end (100,-30) give branchHeight -30, absBranchHeight 30, upperY
        // -30 and horizDistance 100.
        int branchHeight = end.y - start.y;
        int absBranchHeight = Math.abs(branchHeight);
        int upperY = start.y - absBranchHeight;
        int horizDistance = end.x - start.x;

        graphics.setLineWidth(getLineWidth());
        graphics.setLineStyle(getLineStyle());
        
        if (useBranchLinesAt90) {
            // The bend uses the start's x and the end's y, so the line runs vertically first and
            // then horizontally.
            Point bendPoint = new Point(start.x, end.y);
            graphics.drawLine(start, bendPoint);
            graphics.drawLine(bendPoint, end);

            if (isHashNeeded()) {
                drawHash(graphics, start, end, 2000);
            }

        } else {

            // The ellipse box is centred at (start.x + horizDistance, start.y). Sweeping 90
            // degrees counter-clockwise from 180 runs from start down to end; sweeping from 90
            // runs from end, at the top, back to start. With horizDistance 100, the arc is used
            // only when the height exceeds 10.
            if (isInMarkovTree && absBranchHeight > horizDistance / 10) {
                // for Markov trees, more natural looking arcs
                graphics.drawArc(new Rectangle(start.x, upperY, 2 * horizDistance, 2 * absBranchHeight),
                                 branchHeight > 0 ? 180 : 90, 90);
            } else {
                graphics.drawPolyline(getPoints());
            }

            if (isHashNeeded()) {
                drawHash(graphics, start, end, 1500);
            }
        }

    }

    /**
     * Calling isRollbackNonOptimalHash here can clear both rollback flags while painting.
     */
    private boolean isHashNeeded() {
        return !isInMarkovTree && (isRollbackNonOptimalHash() || excludeStrategyHash);
    }

    private static void drawHash(Graphics graphics, Point start, Point end, int hashWidth) {
        LineSegment branch = new LineSegment(start.x, start.y, end.x, end.y);

        // hashWidth / 3 is integer division (1500 gives 500). For a branch 1000 long, hashBar =
        // 0.25 * 500 / 1000 = 0.125, a fraction of the branch length.
        double hashBar = .25 * (hashWidth / 3) / branch.length;
        LineSegment hash1, hash2;
        // Vertical branches, and branches long enough that hashBar falls below 0.025 (over 5000
        // for width 1500), get the marks near the end. For hashBar 0.02, short_adj is about 8.94,
        // so hash1 spans fractions of about 0.70 to 0.78.
        if (start.x == end.x || hashBar < .025) {
            // 's'ize from 0 to 1, just make hash mark near the end
            double short_adj = 8 / Math.sqrt(hashBar * 5 * 8);
            hash1 =
                new LineSegment(branch.getArbitraryPoint(1 - hashBar * (short_adj + 3 * 2)),
                    branch.getArbitraryPoint(1 - hashBar * (short_adj + 1 * 2)));
            hash2 =
                new LineSegment(branch.getArbitraryPoint(1 - hashBar * (short_adj + 2 * 2)),
                    branch.getArbitraryPoint(1 - hashBar * (short_adj + 0.5 * 0)));
        } else {
            // make hash mark in middle
            hash1 =
                new LineSegment(branch.getArbitraryPoint(0.5 - hashBar * 3),
                    branch.getArbitraryPoint(0.5 + hashBar * 1));
            hash2 =
                new LineSegment(branch.getArbitraryPoint(0.5 - hashBar * 1),
                    branch.getArbitraryPoint(0.5 + hashBar * 3));
        }

        LineSegment perpHash1 = hash1.getPerpendicular();
        LineSegment perpHash2 = hash2.getPerpendicular();

        // Coordinates are truncated to ints; the drawn marks are the perpendiculars of the two
        // segments.
        graphics.drawLine((int)perpHash1.pt1.x(), (int)perpHash1.pt1.y(), (int)perpHash1.pt2.x(),
            (int)perpHash1.pt2.y());
        graphics.drawLine((int)perpHash2.pt1.x(), (int)perpHash2.pt1.y(), (int)perpHash2.pt2.x(),
            (int)perpHash2.pt2.y());
    }

    /**
     * Nothing is repainted here; the new style shows on the next paint.
     */
    public void setUseBranchLinesAt90(boolean useBranchLinesAt90) {
        this.useBranchLinesAt90 = useBranchLinesAt90;
    }

    public void setRollbackNonOptimalHash(boolean rollbackNonOptimalHash) {
        if (rollbackNonOptimalHash != this.rollbackNonOptimalHash) {
            this.rollbackNonOptimalHash = rollbackNonOptimalHash;
            refreshForegroundColor();
            revalidate();
        }
    }

    public void setExcludeStrategyHash(boolean excludeStrategyHash) {
        if (excludeStrategyHash != this.excludeStrategyHash) {
            this.excludeStrategyHash = excludeStrategyHash;
            refreshForegroundColor();
            revalidate();
        }
    }
    
    public void setRollbackOptimal(boolean rollbackOptimal) {
        if (rollbackOptimal != this.rollbackOptimal) {
            this.rollbackOptimal = rollbackOptimal;
            refreshForegroundColor();
            revalidate();
        }
    }

    /**
     * When either rollback flag is set but the document edit part is not in rollback mode, both
     * flags are cleared, which also recolours the line. This needs the parent figure to be a
     * TreeNodeFigure whose edit part's parent is a TreeDocumentTreeEditPart.
     */
    public boolean isRollbackNonOptimalHash() {
        if ((rollbackNonOptimalHash || rollbackOptimal) &&
                !((TreeDocumentTreeEditPart)((TreeNodeFigure)this.getParent()).getEditPart().getParent()).isRollbackMode()) {
            setRollbackNonOptimalHash(false);
            setRollbackOptimal(false);
        }
        return rollbackNonOptimalHash;
    }

    public void refreshForegroundColor() {
        setForegroundColor(getColor());
    }

    /**
     * Order decides ties: with both rollback flags set, the line is green.
     */
    private Color getColor() {
        if (rollbackOptimal) {
            return OPTIMAL_COLOR;
        } else if (rollbackNonOptimalHash) {
            return NON_OPTIMAL_COLOR;
        } else if (excludeStrategyHash) {
            return EXCLUDED_STRATEGY_COLOR;
        }
        return this.getDefaultColor();
    }
    
    public Color getDefaultColor() {
        return clone ? CLONE_COLOR : ColorConstants.black;
    }

    /**
     * A 100x30 box grows to 110x50: 5 on the left and right, 10 on the top and bottom.
     */
    @Override
    public Rectangle getBounds() {
        // bigger bounds than the actual bounds of the line, which this figure
        // draws itself
        return super.getBounds().getCopy().expand(5, 10);
    }

    /**
     * Undoes the listener added in the constructor; without it the source anchor keeps a reference
     * to this connection.
     */
    public void removeAnchorListener() {
        sourceAnchor.removeAnchorListener(this);
    }
}
