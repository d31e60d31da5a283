/*
 * Renders an influence-diagram node in the shape its type calls for, with matching connection
 * anchors and a hover tooltip. fillShape dispatches on the node type: rectangle for decisions,
 * oval for chance, double oval for deterministic and diamond for value nodes, each filled with the
 * figure background and outlined in a type colour. getConnectionAnchor chooses an anchor that
 * follows the same outline, and updateTooltip rebuilds the tooltip text from the node's branches
 * or variable.
 */
package com.dradalia.treeagepro.indx.editor.figure;

import com.dradalia.treeagepro.diagram.editor.fugure.NodeFigure;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
import com.dradalia.treeagepro.indx.model.Variable;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.swt.graphics.Color;

public class InfluenceNodeFigure extends NodeFigure {
    private final InfluenceNode node;

    public InfluenceNodeFigure(NodeView view) {
        this.node = (InfluenceNode) view.getNode();
    }

    @Override
    protected void fillShape(Graphics g) {
        // Set once here so every shape fills with the figure background, while each draw method
        // sets its own outline colour.
        g.setBackgroundColor(getBackgroundColor());
        switch (node.getType()) {
            case DECISION -> drawDecision(g);
            case CHANCE -> drawChance(g);
            case DETERMINISTIC -> drawDeterministic(g);
            case VALUE -> drawValue(g);
        }
    }

    private void drawDecision(Graphics g) {
        g.setForegroundColor(ColorConstants.blue);
        g.setLineWidth(2);
        // Insetting by one pixel per side keeps the 2-pixel stroke, which straddles the path,
        // inside the client area; the other shapes use the same inset.
        g.fillRectangle(getClientArea().shrink(1, 1));
        g.drawRectangle(getClientArea().shrink(1, 1));
    }

    private void drawValue(Graphics g) {
        g.setForegroundColor(ColorConstants.red);
        g.setLineWidth(2);
        var pointList = getValuePointList(1);
        g.fillPolygon(pointList);
        g.drawPolygon(pointList);
    }

    private void drawChance(Graphics g) {
        g.setForegroundColor(ColorConstants.darkGreen);
        g.setLineWidth(2);
        g.fillOval(getClientArea().shrink(1, 1));
        g.drawOval(getClientArea().shrink(1, 1));
    }

    private void drawDeterministic(Graphics g) {
        g.setForegroundColor(new Color(null, 128, 0, 128));
        g.setLineWidth(2);
        g.fillOval(getClientArea().shrink(1, 1));
        g.drawOval(getClientArea().shrink(1, 1));
        // An extra oval inset by 6 pixels per side gives deterministic nodes their double ring.
        g.drawOval(getClientArea().shrink(6, 6));
    }

    /**
     * Returns the side midpoints of the inset bounds in order left, top, right, bottom, repeating
     * the left one to close the diamond. A 40x20 client area at the origin shrinks to x=1, y=1,
     * w=38, h=18, giving (1,10), (20,1), (39,10), (20,19), (1,10).
     */
    private PointList getValuePointList(int shrinkFactor) {
        var bounds = getClientArea().shrink(shrinkFactor, shrinkFactor);
        return new PointList(new int[]{
                bounds.x, bounds.y + bounds.height / 2,
                bounds.x + bounds.width / 2, bounds.y,
                bounds.right(), bounds.y + bounds.height / 2,
                bounds.x + bounds.width / 2, bounds.bottom(),
                bounds.x, bounds.y + bounds.height / 2,
        });
    }

    public ConnectionAnchor getConnectionAnchor() {
        // Built from the node type on the first call and cached, so later calls return the same
        // anchor even if the type changes.
        if (connectionAnchor == null) {
            connectionAnchor = switch (node.getType()) {
                case DECISION -> new ChopboxAnchor(this);
                case CHANCE, DETERMINISTIC -> new EllipseAnchor(this);
                case VALUE -> new DiamondAnchor(this);
            };
        }
        return connectionAnchor;
    }

    /**
     * Chance and decision nodes with at least one branch list each branch name on its own indented
     * line under Outcomes or Alternatives; deterministic nodes with a variable show name = value
     * and its low-high range. Every other case, value nodes included, clears the tooltip.
     */
    public void updateTooltip() {
        String toolTipText = null;
        if (node.getType() == InfluenceNodeType.CHANCE && !node.getBranches().isEmpty()) {
            StringBuilder sb = new StringBuilder("Outcomes:");
            for (Branch branch : node.getBranches()) {
                sb.append("\n  " + branch.getName());
            }
            toolTipText = sb.toString();
        } else if (node.getType() == InfluenceNodeType.DECISION && !node.getBranches().isEmpty()) {
            StringBuilder sb = new StringBuilder("Alternatives:");
            for (Branch branch : node.getBranches()) {
                sb.append("\n  " + branch.getName());
            }
            toolTipText = sb.toString();
        } else if (node.getType() == InfluenceNodeType.DETERMINISTIC && node.getVariable() != null) {
            StringBuilder sb = new StringBuilder("Variable: ");
            Variable variable = node.getVariable();
            sb.append(variable.getName() + " = " + variable.getValue());
            sb.append("\nRange: [" + variable.getRange().getLowValue() + ", " + variable.getRange().getHighValue()
                    + "]");
            toolTipText = sb.toString();
        }
        if (toolTipText == null) {
            setToolTip(null);
        } else {
            TooltipFigure toolTip = new TooltipFigure();
            setToolTip(toolTip);
            toolTip.setMessage(toolTipText);
        }
    }

    private static final class TooltipFigure extends FlowPage {
        private final TextFlow message;

        private TooltipFigure() {
            setOpaque(true);
            setBorder(new MarginBorder(2, 5, 2, 10));
            message = new TextFlow();
            message.setText("");
            add(message);
        }

        @Override
        public Dimension getPreferredSize(int width, int height) {
            // The size hints are ignored: the text is measured unwrapped first and, only if wider
            // than 150 pixels, measured again wrapped at 150, so a 220-pixel line becomes a taller
            // 150-wide box.
            Dimension preferredSize = super.getPreferredSize(-1, -1);
            if (preferredSize.width > 150) {
                preferredSize = super.getPreferredSize(150, -1);
            }
            return preferredSize;
        }

        private void setMessage(String text) {
            message.setText(text);
            revalidate();
            repaint();
        }
    }

    /**
     * Anchors a connection on a value node's diamond outline by intersecting the line from the
     * reference point through the diamond centre with the side facing that point.
     */
    private static final class DiamondAnchor extends AbstractConnectionAnchor {

        private DiamondAnchor(IFigure owner) {
            super(owner);
        }

        @Override
        public Point getLocation(Point reference) {
            // Shared static scratch rectangle, overwritten with the owner bounds extended one
            // pixel up and left, then converted to absolute coordinates to match the reference
            // point.
            Rectangle rect = Rectangle.SINGLETON;
            rect.setBounds(getOwner().getBounds());
            rect.translate(-1, -1);
            rect.resize(1, 1);
            getOwner().translateToAbsolute(rect);

            float centerX = rect.x + 0.5f * rect.width;
            float centerY = rect.y + 0.5f * rect.height;

            // A reference directly above or below the centre would give an infinite slope, so the
            // top or bottom vertex is returned instead.
            if (reference.x - centerX == 0) {
                if (reference.y < centerY)
                    return new PrecisionPoint(centerX, rect.y);
                else
                    return new PrecisionPoint(centerX, rect.y + rect.height);
            }
            float slope = (reference.y - centerY) / (reference.x - centerX);

            float intercept = reference.y - slope * reference.x;

            float corX = centerX;
            float corY = centerY;
            // xVal and yVal pick the left or right and top or bottom vertex nearest the reference;
            // the crossed side runs from (corX, yVal) to (xVal, corY).
            float xVal = reference.x < corX ? rect.x : rect.x + rect.width;
            float yVal = reference.y < corY ? rect.y : rect.y + rect.height;
            float sideSlope = (corY - yVal) / (xVal - corX);
            float sideIntercept = yVal - sideSlope * corX;

            // Equating both line equations gives the crossing. For rect (0,0,100,100) and
            // reference (150,50): slope 0, intercept 50, side slope -1, side intercept 150, so
            // diamondX is 100 and diamondY is 50, the right vertex.
            float diamondX = (sideIntercept - intercept) / (slope - sideSlope);
            float diamondY = intercept + diamondX * slope;
            return new PrecisionPoint(diamondX, diamondY);
        }
    }
}
