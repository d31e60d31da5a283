/*
 * Draws one node of a tree diagram as a horizontal shelf line that ends in a type marker, with
 * optional figures arranged around it: note and name above the marker, variables and probability
 * below it, a clone index under it, a payoff label or collapser to its right and a comments flag
 * over it. getPreferredSize and setMainSize work out the node's size from the labels present.
 * layout then places each present child from mainSize and generationGapWidth, or from the client
 * area when no main size was set. The input anchor sits at the shelf start and the output anchor
 * at the marker's right edge, so connections, including the optional source connection from a
 * clone master, follow the figure as it moves. Subclasses supply only the marker shape.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.ApplicationPreferencesManager;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.draw2d.ui.figures.WrappingLabel;
import org.eclipse.gmf.runtime.gef.ui.figures.NodeFigure;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 *         This class implements tree node framework
 */
public abstract class TreeNodeFigure extends NodeFigure {
    /**
     * Keys under which initAnchors registers the input and output anchors in the anchor map.
     */
    static final public String INPUT_ANCHOR = "input";
    static final public String OUTPUT_ANCHOR = "output";
    /**
     * Base shelf length in logical units; getPreferencesAdjustedMinShelfLength scales it by a
     * percentage preference.
     */
    static final public int MIN_SHELF_LENGTH = 100;

    static final public int CLONE_MASTER_SHELF_THICK = 3;
    static final public int MARKER_SIZE = 18;
    static final public int COLLAPSER_SIZE = 11;
    static final public int GAP = 7;
    private static final Dimension NULL_SIZE = new Dimension(0, 0);
    /**
     * Used in two ways: it is added to the variables label height as extra space, and
     * calcLabelSize subtracts it from every width hint before a label is measured.
     */
    private static final int VARIABLES_PADDING = 100;

    /**
     * Created lazily by getMapModeConstants; setWidth and some layout steps read the field
     * directly, so the constructor fills it before anything else.
     */
    private MapModeConstants mapModeConstants;

    private WrappingLabelEx nodeLabel;
    private WrappingLabelEx probabilityLabel;
    private WrappingLabelEx variablesLabel;
    private WrappingLabel payoffLabel;
    private IFigure collapsedMarker;
    private WrappingLabelEx cloneMasterIndexLabel;
    private Polyline shelf;
    private RectangleFigure box;
    private TreeNodeConnection sourceConnection;
    private Shape marker;
    private boolean selected;
    private ConnectionAnchor inputAnchor;
    private ConnectionAnchor outputAnchor;
    /**
     * Size of the node without the generation gap and without the payoff/collapser column; stays
     * null until setMainSize or the first layout, which then derives it from the client area.
     */
    private Dimension mainSize;
    /**
     * Extra shelf length in front of the main part; added to the preferred width and to the shelf
     * length in layout.
     */
    private int generationGapWidth;
    private IFigure commentsFlag;
    private IFigure note;


    // Preferences adjusted minimum length of shelf line (minimum length of a generation) in "logical" units.
    public static int getPreferencesAdjustedMinShelfLength(
            final TreePreferences prefs
    ) {
        // The preference is a percentage clamped to 50..200, so the result lies between 50 and
        // 200: a setting of 30 gives 100 * 50 / 100 = 50, and 150 gives 150. Without preferences,
        // or if reading the value throws, the base of 100 is returned.
        int res = MIN_SHELF_LENGTH;
        if (prefs != null) {
            try {
                res = MIN_SHELF_LENGTH * // base
                        Math.min(Math.max(prefs.getInt("minimumGenerationWidth"),
                                50), // restricted preferences specified value
                                200) /
                        100; // percentage
            } catch (Exception e) {
                LoggingUtil.getLog().error("", e);
            }
        }
        return res;
    }


    /**
     * Antialias value used for the shelf, the marker and the source connection, read from the UI
     * preference store by resetAntialias.
     */
    private int antialias = SWT.ON;
    /**
     * Line width in logical units set by setWidth; used for new shelves, markers and source
     * connections, and as the normal shelf width in layout.
     */
    private int width = 1;
    private final TreeNodeEditPart editPart;

    public TreeNodeEditPart getEditPart() {
        return editPart;
    }

    public TreeNodeFigure(TreeNodeEditPart editPart) {
        super();

        this.editPart = editPart;
        // Shares the layout manager of the parent edit part's figure; the parent edit part must be
        // a GraphicalEditPart or the cast fails.
        setLayoutManager(((GraphicalEditPart) editPart.getParent()).getFigure().getLayoutManager());
        // Must run before resetAntialias, because setWidth reads the mapModeConstants field
        // directly.
        getMapModeConstants();
        resetAntialias();
        // The shelf and marker copy the width when they are created, so the preference is read
        // first. The shelf is added before the marker so the marker paints over it.
        add(getShelf());
        resetMarker();
        initAnchors();
        // The shelf and marker were created with the width set by resetAntialias; later source
        // connections and the shelf width applied in layout use this value instead.
        setWidth(1);
    }


    /**
     * Calculates preferences based on preferences adjusted length of shelf line (minimum length of a generation) in "logical" units.
     *
     * @return preferences adjusted length.
     */
    public int getMinShelfLength() {
        // Preferences are looked up through the edit part; null preferences give the base length
        // of 100.
        final TreePreferences prefs = EditorsUtil.getTreePreferences(editPart);
        return getPreferencesAdjustedMinShelfLength(prefs);
    }


    private MapModeConstants getMapModeConstants() {
        if (mapModeConstants == null) {
            mapModeConstants = MapModeConstants.getMapModeConstants(editPart);
        }
        return mapModeConstants;
    }

    /**
     * Anchor that ignores the reference point: both its location and its reference point are the
     * shelf start (input) or the marker's right middle (output), in absolute coordinates. They are
     * recomputed on every call, so the anchor follows layout and moves.
     */
    private class MyConnectionAnchor extends AbstractConnectionAnchor {
        private final boolean isInput;

        private MyConnectionAnchor(boolean isInput) {
            super(TreeNodeFigure.this);
            this.isInput = isInput;
        }

        public Point getLocation(Point reference) {
            return getReferencePoint();
        }

        public Point getReferencePoint() {
            PrecisionPoint pt = new PrecisionPoint(isInput ? getInput() : getOutput());
            TreeNodeFigure.this.translateToAbsolute(pt);
            return pt;
        }
    }

    private void initAnchors() {
        inputAnchor = new MyConnectionAnchor(true);
        outputAnchor = new MyConnectionAnchor(false);
        // Registered by name so they can be found through the node's anchor map as well as through
        // getSourceConnectionAnchorAt and getTargetConnectionAnchorAt.
        getConnectionAnchors().put(INPUT_ANCHOR, inputAnchor);
        getConnectionAnchors().put(OUTPUT_ANCHOR, outputAnchor);
    }

    public WrappingLabelEx getNodeLabel() {
        return nodeLabel;
    }

    public void setNodeLabel(WrappingLabelEx nodeLabel) {
        // Like the other setters below, it removes the previous child before adding the new one,
        // so a new label replaces the old one and passing null only removes it.
        if (this.nodeLabel != null) {
            remove(this.nodeLabel);
        }
        this.nodeLabel = nodeLabel;
        if (this.nodeLabel != null) {
            nodeLabel.setTextWrap(true);
            nodeLabel.setAlignment(PositionConstants.TOP | PositionConstants.LEFT);
            nodeLabel.setTextAlignment(PositionConstants.TOP);
            nodeLabel.setTextJustification(1);
            add(nodeLabel);
        }
    }

    public WrappingLabelEx getProbabilityLabel() {
        return probabilityLabel;
    }

    public WrappingLabelEx getVariablesLabel() {
        return variablesLabel;
    }

    public void setProbabilityLabel(WrappingLabelEx probabilityLabel) {
        boolean wrapLabels = false;
        // Does nothing when the same label is set again and its wrapping is already off; otherwise
        // the label is removed and re-added with wrapping forced off.
        if ((this.probabilityLabel == probabilityLabel) &&
                (probabilityLabel != null) &&
                (probabilityLabel.isTextWrapOn() == wrapLabels)) {
            return;
        }
        if (this.probabilityLabel != null) {
            remove(this.probabilityLabel);
        }
        this.probabilityLabel = probabilityLabel;
        if (probabilityLabel != null) {
            probabilityLabel.setTextWrap(wrapLabels);
            probabilityLabel.setAlignment(PositionConstants.TOP | PositionConstants.CENTER);
            probabilityLabel.setTextAlignment(PositionConstants.TOP);
            add(probabilityLabel);
        }
    }

    public void setVariablesLabel(WrappingLabelEx variablesLabel, boolean wrapLabel) {
        // A repeated call with the same label and the same wrap setting is ignored; any other call
        // re-applies all the settings, including a new LineBorder.
        if ((this.variablesLabel == variablesLabel) && (variablesLabel != null) && (variablesLabel.isTextWrapOn() == wrapLabel)) {
            return;
        }
        if (this.variablesLabel != null) {
            remove(this.variablesLabel);
        }
        this.variablesLabel = variablesLabel;
        if (variablesLabel != null) {
            variablesLabel.setTextWrap(wrapLabel);
            variablesLabel.setAlignment(PositionConstants.TOP | PositionConstants.LEFT);
            variablesLabel.setTextAlignment(PositionConstants.TOP);
            variablesLabel.setTextJustification(1);
            variablesLabel.setBorder(new LineBorder());
            add(variablesLabel);
        }
    }

    public void setPayoffLabel(WrappingLabel l) {
        if (payoffLabel != null) {
            remove(payoffLabel);
        }
        payoffLabel = l;
        if (payoffLabel != null) {
            payoffLabel.setTextWrap(false);
            payoffLabel.setAlignment(PositionConstants.TOP);
            payoffLabel.setTextAlignment(PositionConstants.TOP);
            add(payoffLabel);
        }
    }

    public void setCollapsedMarker(IFigure m) {
        if (m == collapsedMarker) {
            return;
        }
        if (collapsedMarker != null) {
            remove(collapsedMarker);
        }
        collapsedMarker = m;
        if (collapsedMarker != null) {
            add(collapsedMarker);
        }
    }

    public void removeCollapsedMarker(IFigure m) {
        // Removes the marker only when it is the one currently held, so a call with an older
        // figure cannot drop a newer collapser.
        if (m == collapsedMarker) {
            remove(collapsedMarker);
            collapsedMarker = null;
        }
    }

    public void removeSourceConnection() {
        if (sourceConnection != null) {
            remove(sourceConnection);
            sourceConnection = null;
        }
    }

    public void setSourceConnection(ConnectionAnchor cloneMasterConnectionAnchor, int lineStyle, boolean type, boolean dash) {
        // The connection runs from the clone master's anchor to this node's input anchor and is a
        // child of this figure, so layout reroutes it and intersects counts it.
        removeSourceConnection();
        sourceConnection = new TreeNodeConnection(cloneMasterConnectionAnchor, inputAnchor, type, dash);
        sourceConnection.setAntialias(antialias);
        sourceConnection.setLineStyle(lineStyle);
        sourceConnection.setLineWidth(width);
        add(sourceConnection);
    }

    public void setCloneMasterIndexLabel(WrappingLabelEx cloneMasterIndexLabel) {
        if (this.cloneMasterIndexLabel != null) {
            remove(this.cloneMasterIndexLabel);
        }
        this.cloneMasterIndexLabel = cloneMasterIndexLabel;
        if (this.cloneMasterIndexLabel != null) {
            cloneMasterIndexLabel.setTextWrap(false);
            cloneMasterIndexLabel.setAlignment(PositionConstants.TOP);
            cloneMasterIndexLabel.setTextAlignment(PositionConstants.TOP);
            add(cloneMasterIndexLabel);
        }
    }

    public void setCommentFlag(IFigure flag) {
        if (this.commentsFlag != null) {
            remove(this.commentsFlag);
        }
        this.commentsFlag = flag;
        if (this.commentsFlag != null) {
            add(this.commentsFlag);
        }
    }

    public void setNote(IFigure figure) {
        if (note != null) {
            remove(note);
        }
        note = figure;
        if (note != null) {
            add(note);
        }
    }

    public Point getInput() {
        // Shelf start converted to the parent's coordinates; layout keeps it xShift to the left of
        // the marker.
        Point p = getShelf().getStart();
        translateToParent(p);
        return p;
    }

    public Point getOutput() {
        // Middle of the marker's right edge, in the parent's coordinates.
        Point p = getMarker().getBounds().getRight();
        translateToParent(p);
        return p;
    }

    public Shape getMarker() {
        if (marker == null) {
            resetMarker();
        }
        return marker;
    }

    protected void resetMarker() {
        // A replacement marker keeps the line width of the marker it replaces; only the first
        // marker takes the current width.
        int w = width;
        if (marker != null) {
            remove(marker);
            w = marker.getLineWidth();
        }
        marker = createTypeMarkerShape();
        // Left unfilled here; setSelected fills it to show selection.
        marker.setFill(false);
        marker.setLineWidth(w);
        add(marker);
    }

    protected abstract Shape createTypeMarkerShape();

    public Polyline getShelf() {
        if (shelf == null) {
            // A polyline's bounds only cover its points, which for a flat shelf is a thin strip;
            // when the bounds are not yet computed they are grown by the marker height above and
            // below.
            shelf = new Polyline() {
                public Rectangle getBounds() {
                    if (bounds == null) {
                        Rectangle r = super.getBounds();
                        r.expand(0, getMapModeConstants().markerSize.height);
                        return r;
                    } else {
                        return super.getBounds();
                    }
                }
            };
            // Starts as a zero-length line at the origin until layout sets its endpoints.
            shelf.setEndpoints(new Point(), new Point());

            // Copies the figure's current colour, style and width; later changes reach the shelf
            // through the setForegroundColor and setLineStyle overrides and through layout.
            shelf.setForegroundColor(getForegroundColor());
            shelf.setLineStyle(getLineStyle());
            shelf.setLineWidth(width);
        }
        return shelf;
    }

    public void setForegroundColor(Color fg) {
        super.setForegroundColor(fg);
        getShelf().setForegroundColor(fg);
    }

    public void setLineStyle(int v) {
        super.setLineStyle(v);
        getShelf().setLineStyle(v);
    }

    /**
     * Every connection uses the output anchor as its source and the input anchor as its target,
     * wherever the location is.
     */
    public ConnectionAnchor getSourceConnectionAnchorAt(Point loc) {
        return outputAnchor;
    }

    public ConnectionAnchor getTargetConnectionAnchorAt(Point loc) {
        return inputAnchor;
    }

    public void setSelected(boolean selected) {
        if (this.selected == selected) {
            return;
        }

        this.selected = selected;

        getMarker().setFill(selected);
    }

    public Point getBase() {
        return getInput();
    }

    /**
     * Moves the whole figure so its input point lands on p: with base (10, 20) and p (15, 20) it
     * translates by (5, 0); an equal point moves nothing.
     */
    public void setBase(Point p) {
        Point base = getBase();
        if (!base.equals(p)) {
            translate(p.x - base.x, p.y - base.y);
        }
    }

    public Dimension getMainSize() {
        return mainSize;
    }

    public void setMainSize(Dimension size) {
        mainSize = size;
        // The width of size becomes the width hint for getPreferredSize, which then adds the gap
        // and the payoff column; size must not be null.
        setSize(getPreferredSize(mainSize.width, -1));
    }

    public int getGenerationGapWidth() {
        return generationGapWidth;
    }

    public void setGenerationGapWidth(int width) {
        generationGapWidth = width;
    }

    public Rectangle getShelfWithMarkerBounds() {
        // Spans from the figure's left edge across the main width plus the gap, at the marker's y
        // and height; mainSize must be set first.
        Rectangle r = new Rectangle(getBounds().x, getMarker().getBounds().y, getMainSize().width + generationGapWidth,
                getMarker().getBounds().height);
        translateToParent(r);
        return r;
    }

    /**
     * Height of the last measured name or probability label, set as a side effect of
     * getMainPrefferedSize; the probability label wins when both exist.
     */
    private int labelFontHeight;

    public int getLabelFontHeight() {
        return labelFontHeight;
    }

    public Dimension getMainPrefferedSize(int wHint) {
        // Width left for the labels is the hint minus the marker width. Each present part then
        // adds its height below the previous ones and may widen the result.
        int wh = wHint - getMapModeConstants().markerSize.width;
        Dimension prefSize = new Dimension(wh, 0);
        //comment
        Dimension s;
        if (note != null) {
            s = calcLabelSize(note, prefSize.width);
            // The note widens the size to its own width when needed and adds its height plus a
            // gap.
            prefSize.expand(Math.max(s.width - prefSize.width, 0), s.height);
            prefSize.expand(0, mapModeConstants.gap);
        }
        //name
        if (nodeLabel != null) {
            s = calcLabelSize(nodeLabel, prefSize.width);
            labelFontHeight = s.height;
            // With no width hint, a name narrower than 1.3 times its height is measured again at a
            // width that squares up its area: 20 wide by 40 tall has area 800, sqrt(400) = 20, so
            // it is remeasured at 40.
            if ((wHint == -1) && (s.width < 1.3 * labelFontHeight)) {
                s = calcLabelSize(nodeLabel, (int) Math.sqrt(s.getArea() / 2) * 2);
            }
            prefSize.expand(Math.max(s.width - prefSize.width, 0), labelFontHeight);
        }
        //variables
        if (variablesLabel != null) {
            s = calcLabelSize(variablesLabel, prefSize.width);
            // The variables label adds its height plus the padding but never widens the size.
            s.expand(0, VARIABLES_PADDING);
            prefSize.expand(0, s.height);
        }
        //probability
        if (probabilityLabel != null) {
            s = calcLabelSize(probabilityLabel, prefSize.width);
            labelFontHeight = s.height;
            prefSize.expand(0, labelFontHeight);
        }
        // Adding the marker size back makes the width equal to the hint unless the note or name
        // widened it, and puts one marker height under the labels.
        prefSize.expand(getMapModeConstants().markerSize);

        return prefSize;
    }

    public boolean intersects(Rectangle rect) {
        // Includes the source connection, so a hit on the line from the clone master also counts
        // as a hit on this node.
        return super.intersects(rect) || (sourceConnection != null && sourceConnection.intersects(rect));
    }

    public Dimension getPreferredSize(int wHint, int hHint) {
        // The height hint is not used.
        Dimension prefSize = getMainPrefferedSize(wHint);

        // generation gap
        prefSize.expand(generationGapWidth, 0);
        // add payoff label and collapser preferred size
        if (payoffLabel != null || collapsedMarker != null) {
            // The payoff label and the collapser share one column right of the marker, after a
            // gap, as wide as the wider of them: payoff 40 and collapser 11 add gap + 40.
            prefSize.expand(getMapModeConstants().gap, 0);
            int w = 0;
            if (payoffLabel != null) {
                w = Math.max(w, payoffLabel.getPreferredSize().width);
            }
            if (collapsedMarker != null) {
                w = Math.max(w, getMapModeConstants().collpaserSize.width);
            }
            prefSize.expand(w, 0);
        }
        if (cloneMasterIndexLabel != null) {
            // The clone index label sits under the marker and adds its height.
            prefSize.expand(0, cloneMasterIndexLabel.getPreferredSize().height);
        }
        return prefSize;
    }

    public void layout() {
        // Places the present children inside the client area: the marker xShift to the right of
        // the left edge and below the name, the shelf running from the left edge to the marker.
        Rectangle mainBounds = getClientArea(new Rectangle());
        Rectangle markerBounds = new Rectangle();
        Rectangle nameBounds = new Rectangle();
        Rectangle payoffBounds = new Rectangle();
        Rectangle collapserBounds = new Rectangle();

        collapserBounds.setSize(getMapModeConstants().collpaserSize);

        // Without a main size the whole client area is used, minus the payoff/collapser column and
        // its gap, matching what getPreferredSize added.
        if (mainSize == null) {
            mainSize = mainBounds.getSize();
            if (payoffLabel != null || collapsedMarker != null) {
                int w = 0;
                if (payoffLabel != null) {
                    payoffBounds.setSize(calcLabelSize(payoffLabel, -1));
                    w = Math.max(w, payoffBounds.width);
                }
                if (collapsedMarker != null) {
                    w = Math.max(w, collapserBounds.width);
                }
                mainSize.expand(-w, 0);
                mainSize.expand(-getMapModeConstants().gap, 0);
            }
        } else {
            if (payoffLabel != null) {
                // With a main size, the payoff label gets the client width that remains after the
                // main width and the gap.
                int w = mainBounds.width - mainSize.width - getMapModeConstants().gap;
                payoffBounds.setSize(calcLabelSize(payoffLabel, w));
            }
        }

        markerBounds.setSize(getMapModeConstants().markerSize);
        // The marker sits at the end of the main width plus the gap: main width 120, marker 18 and
        // gap 30 give xShift = 132.
        int xShift = mainSize.width - markerBounds.width + generationGapWidth;
        markerBounds.setLocation(mainBounds.getLocation().getTranslated(xShift, 0));
        if (nodeLabel != null) {
            nameBounds.setLocation(mainBounds.getLocation());
            nameBounds.setSize(calcLabelSize(nodeLabel, mainSize.width - markerBounds.width));
            nodeLabel.setBounds(nameBounds);
            // The marker goes directly under the name.
            markerBounds.y = nameBounds.bottom();
        }
        if (note != null) {
            Rectangle commentBounds = new Rectangle(mainBounds.getLocation(),
                    calcLabelSize(note, mainSize.width - markerBounds.width));
            note.setBounds(commentBounds);
            // A note goes on top and pushes the name down by the note height plus a gap; the
            // marker then follows the moved name.
            nameBounds.translate(0, commentBounds.height + mapModeConstants.gap);
            markerBounds.y = nameBounds.bottom();
            if (nodeLabel != null) {
                nodeLabel.setBounds(nameBounds);
            }
        }
        getMarker().setBounds(markerBounds);

        Point endPoint = markerBounds.getLeft();
        // The shelf is xShift long and ends at the marker's left middle, so getInput gives the
        // client area's left edge at marker mid-height.
        Point startPoint = endPoint.getTranslated(-xShift, 0);
        getShelf().setEndpoints(startPoint, endPoint);
        // Clone masters, recognised by their clone index label, get the thick shelf; the width is
        // applied again on each layout.
        getShelf().setLineWidth(isThickShelf() ? getMapModeConstants().cloneMasterShelfThick : width);
        Rectangle variablesBounds = new Rectangle();
        if (variablesLabel != null) {
            // Variables start below the marker's middle: a marker 18 high puts them 9 + 3 = 12
            // below its top.
            variablesBounds.setSize(calcLabelSize(variablesLabel, mainSize.width - markerBounds.width).expand(0, VARIABLES_PADDING))
                    .setLocation(mainBounds.getLocation().x, markerBounds.y)
                    .translate(0, markerBounds.height / 2 + markerBounds.height / 6);
            variablesLabel.setBounds(variablesBounds);
        }
        if (probabilityLabel != null) {
            // Probability goes under the marker and under the variables box; without variables the
            // empty rectangle adds 0.
            Rectangle prBounds = new Rectangle()
                    .setSize(calcLabelSize(probabilityLabel, mainSize.width - markerBounds.width))
                    .setLocation(mainBounds.getLocation().x, markerBounds.y)
                    .translate(0, markerBounds.height + variablesBounds.height);
            probabilityLabel.setBounds(prBounds);
        }
        if (cloneMasterIndexLabel != null) {
            Rectangle cloneIndexBounds = markerBounds.getResized(calcLabelSize(cloneMasterIndexLabel, -1));
            // Centred horizontally under the marker.
            cloneIndexBounds.translate((markerBounds.width - cloneIndexBounds.width) / 2, markerBounds.height);
            cloneMasterIndexLabel.setBounds(cloneIndexBounds);
        }
        if (payoffLabel != null) {
            // The payoff label and the collapser both start one gap right of the marker's right
            // middle and are centred on it vertically, so they take the same spot.
            payoffBounds.setLocation(markerBounds.getRight())
                    .translate(getMapModeConstants().gap, -payoffBounds.height / 2);
            payoffLabel.setBounds(payoffBounds);
        }
        if (collapsedMarker != null) {
            collapserBounds.setLocation(markerBounds.getRight())
                    .translate(getMapModeConstants().gap, -collapserBounds.height / 2);
            collapsedMarker.setBounds(collapserBounds);
        }
        if (commentsFlag != null) {
            // The flag's left edge is at the marker's top middle, raised by its own height plus
            // the flag gap.
            Rectangle bounds = new Rectangle(markerBounds.getTop(), getMapModeConstants().commentsFlagSize);
            bounds.translate(0, -bounds.height - getMapModeConstants().commentsFlagGap);
            commentsFlag.setBounds(bounds);
        }
        if (sourceConnection != null) {
            // Rerouted last, after the marker and shelf have moved, since its target is the input
            // anchor.
            sourceConnection.connectionLayout();
        }
    }

    private Dimension calcLabelSize(IFigure figure, int width) {
        if (!figure.isVisible()) {
            // callers may expand the result, so the shared constant must not be handed out
            return NULL_SIZE.getCopy();
        } else {
            // The label is measured at the width minus the padding, then its width is forced back
            // to the requested one unless -1 was passed: width 200 measures at 100 and reports
            // 200. The height is at least the font height.
            Dimension s = figure
                    .getPreferredSize(width - VARIABLES_PADDING, -1)
                    .getCopy();
            if (width != -1) {
                s.width = width;
            }
            int iconSize = getMapModeConstants().getFontHeight(figure.getFont());
            if (s.height < iconSize) {
                s.height = iconSize;
            }
            return s;
        }
    }

    public void validate() {
        // Invisible nodes skip validation, so their children keep their old bounds until the node
        // is shown.
        if (isVisible()) {
            super.validate();
        }
    }

    protected void primTranslate(int dx, int dy) {
        super.primTranslate(dx, dy);
        getShelf().getPoints().translate(dx, dy);
        // draw2d 3.2's Polyline keeps the bounds it computed first and does not move them: setting the points again
        // drops them (so the shelf is painted where its points are) and repaints
        getShelf().setPoints(getShelf().getPoints());
    }

    public boolean isThickShelf() {
        return cloneMasterIndexLabel != null;
    }

    private void resetAntialias() {
        // A set disableAntialiasing preference turns antialiasing off; the width is then set to
        // 2.0 device units.
        antialias = ApplicationPreferencesManager.getUIPreferenceStore().getBoolean("disableAntialiasing") ? SWT.OFF : SWT.ON;
        setWidth(2.0);
    }

    public void setWidth(double w) {
        // Convert device units to logical units with two decimals of precision.
        width = mapModeConstants.DPtoLP((int) (w * 100)) / 100;
    }

    public void replace(TreeNodeFigure other) {
        // Takes over the other figure's parent, flags, box field, font and child figures. Name,
        // probability, variables and clone index labels are added as they are and keep their
        // settings, while the others go through their setters; this figure keeps its own shelf and
        // marker.
        setParent(other.getParent());
        other.setParent(null);

        flags = other.flags;

        box = other.box;

        setFont(other.getFont());

        cloneMasterIndexLabel = other.cloneMasterIndexLabel;
        if (cloneMasterIndexLabel != null) {
            add(cloneMasterIndexLabel);
        }
        setCollapsedMarker(other.collapsedMarker);
        setCommentFlag(other.commentsFlag);
        nodeLabel = other.nodeLabel;
        if (nodeLabel != null) {
            add(nodeLabel);
        }
        setNote(other.note);
        setPayoffLabel(other.payoffLabel);
        probabilityLabel = other.probabilityLabel;
        if (probabilityLabel != null) {
            add(probabilityLabel);
        }
        variablesLabel = other.variablesLabel;
        if (variablesLabel != null) {
            add(variablesLabel);
        }
    }

    public TreeNodeConnection getSourceConnection() {
        return sourceConnection;
    }

    public void paint(Graphics graphics) {
        // Only the children are painted; the figure itself draws no shape or border.
        paintChildren(graphics);
    }

    protected void paintChildren(Graphics graphics) {
        // As Figure.paintChildren, but the shelf and marker paint with the antialias value:
        // draw2d 3.2's Shape keeps no antialias setting.
        for (Object o : getChildren()) {
            IFigure child = (IFigure) o;
            // Each visible child that meets the clip is painted clipped to its own bounds;
            // restoreState afterwards drops that clip and any antialias change before the next
            // child.
            if (child.isVisible() && child.intersects(graphics.getClip(Rectangle.SINGLETON))) {
                graphics.clipRect(child.getBounds());
                if (child == shelf || child == marker) {
                    graphics.setAntialias(antialias);
                }
                child.paint(graphics);
                graphics.restoreState();
            }
        }
    }

    // Translates only when the offset is non-zero.
    public void translateEx(int dx, int dy) {
        if ((dx != 0) || (dy != 0)) {
            translate(dx, dy);
        }
    }
}
