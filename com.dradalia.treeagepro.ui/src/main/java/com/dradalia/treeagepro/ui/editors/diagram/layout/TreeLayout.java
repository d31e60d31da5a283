/*
 * Positions the figures of a tree diagram in vertical columns, one per generation, with optional
 * terminal cell columns to their right. getWorkData measures the visible children and caches
 * column rectangles, spacing and terminal cell widths until invalidate marks them stale;
 * calculatePreferredSize and layout both read this cache. layout resets the per-column bottom
 * markers, then layoutBranch walks the tree depth-first from the root. Each node is placed below
 * the lowest bottom of the columns it spans, and each parent is centered on its children.
 * layoutTerminalColumns then places the terminal cells, using constraints whose x is the cell's
 * column index and y its row.
 */
package com.dradalia.treeagepro.ui.editors.diagram.layout;

import com.google.common.base.Strings;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TerminalNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.diagram.ui.internal.ruler.DiagramRulerProvider;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.gmf.runtime.gef.ui.figures.DefaultSizeNodeFigure;
import org.eclipse.gmf.runtime.gef.ui.figures.NodeFigure;
import org.eclipse.gmf.runtime.notation.Guide;

public class TreeLayout extends AbstractLayout {
    private static final Trace TRACE = Trace.getInstance("TreeLayout");
    /**
     * Gap in device units between stacked nodes, converted through the map mode before use; it is
     * also the top margin of the first column.
     */
    public static final int VERTICAL_SPACING = 10;
    private static final int DEFAULT_HORIZONTAL_SPACING = 25;

    private final TreeDocumentTreeEditPart tree;
    /**
     * Only terminal cell constraints are read from here: x is the column index (negative means not
     * a column cell) and y is the row, 0 for the header cell.
     */
    private final Map<IFigure, Rectangle> constraints = new WeakHashMap<IFigure, Rectangle>();
    private DiagramRulerProvider rulerProvider;
    /**
     * Cached measurements shared by calculatePreferredSize, layout, layoutBranch and
     * translateChildren; getWorkData rebuilds them when null or invalidated.
     */
    private WorkData data;
    private boolean invalidated;

    /**
     * Measurements for one layout in logical units. cols and bottoms are indexed by generation and
     * have equal length; prefs is set by layout after getWorkData, and layoutBranch reads it, so
     * it must be set first.
     */
    protected static class WorkData {
        LayoutPrefs prefs = null;
        private Rectangle[] cols;
        /**
         * Next free y per generation column; layoutBranch raises entries as it places nodes.
         */
        private int[] bottoms;
        private int horizontalSpacing;
        private int verticalSpacing;

        /**
         * Room reserved above the first node for the terminal column note, fixed when the cache is
         * built.
         */
        private int colHeadersNoteSpace;
        private int minGenerationWidth;
        /**
         * Widest estimated cell per terminal column index, used both to size cells and to offset
         * later columns.
         */
        private final Map<Integer, Integer> terminalColumnWidths = new HashMap<>();
    }

    public TreeLayout(TreeDocumentTreeEditPart tree) {
        this.tree = tree;
    }

    public DiagramRulerProvider getRulerProvider() {
        return rulerProvider;
    }

    public void setRulerProvider(DiagramRulerProvider rulerProvider) {
        this.rulerProvider = rulerProvider;
    }

    /**
     * Width is the sum of column widths plus one horizontal spacing between each adjacent pair,
     * and height is the tallest column; columns 100 and 80 wide with spacing 25 give 205. With no
     * columns the size is zero.
     */
    @Override
    protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
        boolean showTerminalColumns = false;
        // Terminal column widths are only evaluated if "Show terminal node columns" is
        // enabled in rollback mode
        try {
            TreePreferences pref = EditorsUtil.getTreePreferences(tree);
            showTerminalColumns = tree.isRollbackMode() && pref.getBoolean("showTerminalColumn");
        } catch (Exception e) {
            // unlikely to happen
        }
        WorkData wData = getWorkData(container, showTerminalColumns ? 0 : null);
        Dimension d = null;
        if (wData.cols.length != 0) {
            d = wData.cols[0].getSize();
            for (int g = 1; g < wData.cols.length; g++) {
                Rectangle col = wData.cols[g];
                d.width += wData.horizontalSpacing + col.width;
                d.height = Math.max(d.height, col.height);
            }
        } else {
            d = new Dimension();
        }

        return d;
    }

    /**
     * Snapshot of the layout-related tree preferences, taken once per layout call.
     */
    private static class LayoutPrefs {
        final boolean alignEndnodes;
        final boolean showTerminalColumns;
        final boolean showTerminalColumnNote;
        final boolean minimizeEmpty;
        final boolean useBranchLinesAt90;
        final String note;

        private LayoutPrefs(TreePreferences pref) {
            showTerminalColumns = pref.getBoolean("showTerminalColumn");
            showTerminalColumnNote = pref.getBoolean("showTerminalColNote");
            note = pref.get("terminalColNote");
            alignEndnodes = pref.getBoolean("alignEndNodes");
            minimizeEmpty = pref.getBoolean("minimizeEmptySpace");
            useBranchLinesAt90 = pref.getBoolean("branchesLinesAt");
        }
    }

    /**
     * Nothing is laid out without a root figure, or while the document part has layout paused and
     * the tree part has more than 20 children.
     */
    public void layout(IFigure parent) {
        TreeNodeFigure figure = (TreeNodeFigure) tree.getTreeRoot();
        if (figure == null) {
            return;
        }
        tree.isNeedLayout();
        tree.setNeedLayout(false);
        if (((TreeDocumentEditPart) tree.getParent()).isLayoutPaused() && tree.getChildren().size() > 20) {
            return;
        }
        int colHeadersNoteSpace = 0;
        boolean showTerminalColumns = false;
        LayoutPrefs prefs = null;
        TreePreferences pref = EditorsUtil.getTreePreferences(tree);
        if (pref != null) {
            prefs = new LayoutPrefs(pref);
            showTerminalColumns = tree.isRollbackMode() && prefs.showTerminalColumns;
            if (showTerminalColumns) {
                if (prefs.showTerminalColumnNote && prefs.note != null && !prefs.note.isEmpty()) {
                    // Reserves 400 logical units per note line plus one extra: a two-line note
                    // reserves 400 * 3 = 1200.
                    colHeadersNoteSpace += 400 * (1 + prefs.note.split("\n").length);
                } // else colHeadersNoteSpace is zero
            }
        }
        // null tells getWorkData to skip terminal cell measurement if it rebuilds the cache.
        WorkData wData = getWorkData(parent, showTerminalColumns ? colHeadersNoteSpace : null);
        wData.prefs = prefs;

        // The first column starts below the spacing and the note space; the other columns start at
        // 0 and rise as branches are placed.
        wData.bottoms[0] = wData.verticalSpacing + wData.colHeadersNoteSpace;
        for (int g = 1; g < wData.bottoms.length; g++) {
            wData.bottoms[g] = 0;
        }
        layoutBranch(figure, 0);
        if (showTerminalColumns) {
            // Runs after the branches because terminal cells take their y from the terminal nodes
            // placed by layoutBranch.
            layoutTerminalColumns(parent, wData);
        }
        tree.getTree().setLocation(figure.getInput());
    }

    /**
     * Once the cache exists, the argument is ignored, so the note space and terminal widths stay
     * as first measured until invalidate. Otherwise columns start from the ruler guides, grow from
     * each visible tree node and then get x positions.
     */
    private WorkData getWorkData(IFigure container, Integer colHeadersNoteSpace) {
        if ((data == null) || invalidated) {
            WorkData wData = new WorkData();
            IMapMode mm = MapModeUtil.getMapMode(container);
            TreePreferences pref = EditorsUtil.getTreePreferences(tree);

            List<String> headers = null;
            if ((pref != null) && pref.getBoolean("showTerminalColumn")) {
                headers = new ArrayList<>();
                String header;
                int id = 1;
                // Reads header1, header2, ... until the first missing or empty one; list index n
                // holds header n+1 and is looked up with a cell's column index.
                while (!Strings.isNullOrEmpty(header = pref.get("header" + id))) {
                    String custom = pref.get("numericFormatCustom" + id);
                    // Only the length is used for width estimation, so a longer custom number
                    // format replaces the header text.
                    if (!Strings.isNullOrEmpty(custom) && custom.length() > header.length()) {
                        header = custom;
                    }
                    headers.add(header);
                    id++;
                }
            }

            // Preference values are in device units; converting here keeps every stored
            // measurement in logical units.
            wData.minGenerationWidth = mm.DPtoLP(getPreferencesMinGenerationWidth(pref));
            wData.horizontalSpacing = mm.DPtoLP(getPreferencesHorizontalSpacing(pref));
            wData.verticalSpacing = mm.DPtoLP(VERTICAL_SPACING);
            if (colHeadersNoteSpace != null) {
                wData.colHeadersNoteSpace = colHeadersNoteSpace.intValue();
            }

            // Build initial structure
            List<Rectangle> colsList = createColumns(mm, wData);
            // Count of nodes reaching each column, starting at zero for guide columns; a column
            // left at zero gets no x position.
            List<Integer> vCounts = new ArrayList<>();
            for (int i = colsList.size(); i > 0; i--) {
                vCounts.add(0);
            }

            // Evaluate column sizes
            for (IFigure child : (List<IFigure>) container.getChildren()) {
                if (!child.isVisible()) {
                    continue;
                }
                if (child instanceof TreeNodeFigure) {
                    TreeNodeFigure cFigure = (TreeNodeFigure) child;
                    Object cPart = cFigure.getEditPart().getSemanticNode();
                    if (cPart != null) {
                        int min = tree.getGeneration(cFigure);
                        int max = min + tree.getGenerationGap(cFigure);
                        // Maintain count of visible nodes of generations
                        for (int i = 0; i <= max; i++) {
                            if (vCounts.size() <= i) {
                                vCounts.add(1);
                            } else {
                                vCounts.set(i, vCounts.get(i).intValue() + 1);
                            }
                        }

                        while (colsList.size() <= max) {
                            // A width of -1 marks a column that no node has widened; it is
                            // replaced by the minimum generation width below.
                            colsList.add(new Rectangle(0, 0, -1, 0));
                        }
                        // Only the node's starting column is widened and heightened, and the
                        // height adds one vertical spacing per node.
                        Rectangle col = colsList.get(min);
                        TreeNodeFigure figure = cFigure;
                        Dimension size = ((TreeDocumentTreeEditPart) figure.getEditPart().getParent())
                        		.getTreeNodeFigureSize(figure, col.width, false);
                        col.width = Math.max(size.width, col.width);
                        col.height += wData.verticalSpacing + size.height;
                    }
                } else if ((colHeadersNoteSpace != null) && (child instanceof DefaultSizeNodeFigure)) {
                    // Expects a Rectangle constraint to have been set for each such figure.
                    int listNo = constraints.get(child).x;
                    if (listNo >= 0) {
                        // Estimate needed terminal column width
                        Dimension prefSize = child.getPreferredSize();
                        // The factor is 1 without headers, else 0.9 plus 0.025 per header
                        // character beyond 10: a 30-character header gives 0.9 + 20 * 0.025 = 1.4,
                        // so a preferred width of 100 needs 140.
                        double mwidth = 1;
                        if (headers != null) {
                            mwidth = 0.9;
                            String header = headers.get(listNo);
                            if (header != null) {
                                mwidth += Math.max(0, header.length() - 10) * 0.025;
                            }
                        }
                        int requiredWidth = (int) (mwidth * prefSize.width);

                        Integer oldWidth = wData.terminalColumnWidths.get(listNo);
                        // Keeps the largest estimate among the cells of the same column.
                        if ((oldWidth == null) || (oldWidth.intValue() < requiredWidth)) {
                            wData.terminalColumnWidths.put(listNo, requiredWidth);
                        }
                        tree.getTerminalColumnsTextReport().setColumnsReportHeader(pref, listNo);
                    }
                }
            }

            int x = 0;
            int index = 0;
            for (Rectangle col : colsList) {
                // Used columns are laid left to right with one horizontal spacing before each.
                // With spacing 25 and widths 100 and 80, the columns get x 25 and 150. Unused
                // columns keep x 0 and do not advance x.
                if ((vCounts.get(index) != null) && (vCounts.get(index).intValue() != 0)) {
                    if (col.width < 0) {
                        col.width = wData.minGenerationWidth;
                    }
                    col.x = x + wData.horizontalSpacing;
                    x = col.right();
                }
                ++index;
            }

            wData.cols = colsList.toArray(new Rectangle[colsList.size()]);
            wData.bottoms = new int[colsList.size()];
            data = wData;
            invalidated = false;
            TRACE.log("{0}\n\tcols: {1}", new Object[] { wData, colsList });
        }
        return data;
    }
    /**
     * Each ruler guide becomes a column as wide as the distance from the previous guide in logical
     * units, less one horizontal spacing. Guides at 100 and 250 with an identity map mode and
     * spacing 25 give widths 75 and 125. Without a ruler provider the list starts empty.
     */
    @SuppressWarnings("unchecked")
    private List<Rectangle> createColumns(IMapMode mm, WorkData wData) {
        List<Rectangle> colsList = new LinkedList<Rectangle>();

        if (rulerProvider != null) {
            int lastVal = 0;
            List<Guide> guides = rulerProvider.getGuides();
            for (Guide guide : guides) {
                int val = guide.getPosition();
                colsList.add(new Rectangle(0, 0, mm.DPtoLP(val - lastVal) - wData.horizontalSpacing, 0));
                lastVal = val;
            }
        }

        return colsList;
    }

    /**
     * Recursively layout the branch whose root is given by <code>figure</code>.
     * Return position offset
     * 
     * @param figure the root of the branch
     * @param min the generation of <code>figure</code>
     * @return the offset of the new bottom from the starting bottom
     */
    private int layoutBranch(TreeNodeFigure figure, int min) {
        int bottom = data.bottoms[min];
        assert figure.isVisible() : "Unable to layout invisible node";
        TRACE.log("figure: {0}\ngeneration: {1}\noffsetY: {2}",
                new Object[] { figure, Integer.valueOf(min), Integer.valueOf(bottom) });
        // Generations beyond the measured columns are not placed and report no offset.
        if (min >= data.cols.length) {
            return 0;
        }

        LinkedList<TreeNodeFigure> children = tree.getVisibleChildren(figure);
        boolean alignEndnode = false;
        // Only terminal leaves are end-aligned, and only with the alignEndNodes preference.
        if (children.isEmpty() && data.prefs.alignEndnodes) {
            TreeNode cNode = (TreeNode) figure.getEditPart().getNotationView().getElement();
            alignEndnode = (cNode.getNodeType() == NodeType.TERMINAL_NODE);
        }

        Rectangle col = data.cols[min];
        int max = min + tree.getGenerationGap(figure);
        if (alignEndnode) {
            max = data.cols.length - 1;
            // An aligned end node spans to the last column whose right edge is not left of its own
            // column's right edge; scanning back stops at min at worst.
            while ((max > min) && (data.cols[max].right() < col.right())) {
                max--;
            }
        }

        // Unless minimizeEmpty is set, a node goes below the lowest bottom of all columns, so each
        // node gets its own row; otherwise only the columns it spans are checked.
        boolean noSkip = !data.prefs.minimizeEmpty;
        for (int g = min; g <= max; g++) {
            bottom = Math.max(bottom, data.bottoms[g]);
        }
        if (noSkip) {
            for (int g = 0; g < data.bottoms.length; g++) {
                bottom = Math.max(bottom, data.bottoms[g]);
            }
        }
        // The distance between the right edges of the last spanned column and its own column:
        // rights 125 and 330 give 205, and a node in one column gets 0.
        int width = ((min == max) ? 0 : data.cols[max].right() - col.right());
        figure.setGenerationGapWidth(width);

        // Adjust size of node to actual
        ((TreeDocumentTreeEditPart) figure.getEditPart().getParent())
        		.getTreeNodeFigureSize(figure, col.width, true);

        // Place the figure below the lowest bottom of the spanned columns
        Point loc = new Point(col.x, bottom);
        for (int g = min; g <= max; g++) {
            loc.y = Math.max(loc.y, data.bottoms[g]);
        }

        // A leaf, or a node whose first visible child has no parent figure, is placed directly. A
        // terminal node is pushed down when the column after its span is lower than its bottom, by
        // the gap between that column's bottom and its own column's bottom.
        if (children.isEmpty() || (children.getFirst().getParent() == null)) {
            // In case of a leaf, just set the location.
            if ((figure instanceof TerminalNodeFigure) && (max + 1 < data.bottoms.length) && (bottom < data.bottoms[max + 1])) {
                loc.translate(0, data.bottoms[max + 1] - data.bottoms[min]);
            }
            figure.setLocation(loc);
        } else {
            figure.validate();
            for (TreeNodeFigure child : children) {
                if (child.getParent() != null) {
                    // Children go in the column after the last spanned one; with noSkip their
                    // offsets accumulate into loc.y, tracking how far the subtree grew.
                    int offset = layoutBranch(child, max + 1);
                    if (noSkip) {
                        loc.translate(0, offset);
                    }
                }
            }
            // Center the node vertically between its first and last child, but not above
            // the current bottom.
            Point base = figure.getBase();
            // fix aligns the base with the column x, shift centers the base between the first and
            // last children's bases, and columnOffset keeps the top at bottom. With children bases
            // 100 and 200 and own base 40, shift is 110; bounds.y 50 and bottom 60 give
            // columnOffset 10, and the node moves down 110.
            int fix = loc.x - base.x;
            int shift = (children.getFirst().getBase().y + children.getLast().getBase().y) / 2 - base.y;
            int columnOffset = bottom - figure.getBounds().y;
            int property = (columnOffset - shift);
            figure.translateEx(fix, Math.max(shift, columnOffset));

            // When the bottom wins, say columnOffset 120 against shift 110, the node moves 120 and
            // the subtree moves property = 10, so the node stays centered on its children.
            if (property >= 0) {
                // Shift all descendants
                translateChildren(figure, property, max);
                loc.translate(0, property);
            }
        }
        if (figure.getSourceConnection() != null) {
            figure.getSourceConnection().setUseBranchLinesAt90(data.prefs.useBranchLinesAt90);
        }
        figure.validate();
        // The new bottom is just below the node, or with noSkip at least the accumulated loc.y
        // covering its subtree.
        int tmp = Math.max(figure.getBounds().bottom() + data.verticalSpacing, (noSkip == false) ? 0 : loc.y);

        // A terminal node also claims the column after its span, clamped to the last column.
        int i = (figure instanceof TerminalNodeFigure) ? max + 1 : max;

        for (int g = min; g <= Math.min(i, data.bottoms.length - 1); g++) {
            data.bottoms[g] = tmp;
        }

        // Measured from bottom as raised above, not from the column's starting bottom.
        return tmp - bottom;
    }

    /**
     * Cells start right of the widest visible figure in the TreeExpectedValues part. Row 0 is the
     * header, spanning the summed width of all terminal columns at y 10. Each other row is offset
     * by the widths of the earlier columns and centered on its terminal node's output point, and
     * needs a measured width for its column.
     */
    private void layoutTerminalColumns(IFigure parent, WorkData wData) {
        List<IFigure> children = ((TreeDocumentEditPart) tree.getParent()).getChildBySemanticHint("TreeExpectedValues")
                .getFigure().getChildren();
        int x0 = 0;
        for (IFigure child : children) {
            if (child.isVisible()) {
                x0 = Math.max(x0, child.getBounds().right());
            }
        }
        int verticalSpacing = 10;
        for (IFigure child : (List<IFigure>) parent.getChildren()) {
            if (!child.isVisible()) {
                continue;
            }
            if (child instanceof DefaultSizeNodeFigure) {
                int x = x0;
                int y;
                int w;
                int h = 10;
                int nRows = constraints.get(child).y;
                if (nRows == 0) {
                    w = 0;
                    for (Integer tcw : wData.terminalColumnWidths.values()) {
                        w += (tcw == null) ? 0 : tcw;
                    }
                    y = verticalSpacing;
                } else {
                    int col = constraints.get(child).x;
                    for (int i = 0; i < col; i++) {
                        Integer tcw = wData.terminalColumnWidths.get(i);
                        x += (tcw == null) ? 0 : tcw;
                    }
                    IFigure terminalNodeFigure = tree.getTerminalNodeFigure(nRows);
                    // Rows without a terminal node go just below the note space.
                    if (terminalNodeFigure == null) {
                        // No terminal node for this row
                        y = h + wData.colHeadersNoteSpace;
                    } else {
                        y = ((TreeNodeFigure) terminalNodeFigure).getOutput().y - child.getPreferredSize().height / 2;
                    }
                    w = wData.terminalColumnWidths.get(col).intValue();
                    if (child.getBorder() == null) {
                        child.setBorder(new LineBorder());
                    }
                }
                child.setLocation(new Point(x, y));
                Dimension size = child.getPreferredSize();
                child.setSize(w, size.height);
            }
        }
    }

    /**
     * Moves each visible descendant down by shift, depth first. With minimizeEmpty, each figure
     * that has children also raises the bottom of the column after min; min starts at the top
     * figure's last spanned column and grows by one per level.
     */
    private void translateChildren(NodeFigure figure, int shift, int min) {
        List<TreeNodeFigure> children = tree.getVisibleChildren(figure);
        for (TreeNodeFigure child : children) {
            child.translate(0, shift);
            translateChildren(child, shift, min + 1);
        }
        if (data.prefs.minimizeEmpty && !children.isEmpty()) {
            data.bottoms[min + 1] += shift;
        }
    }

    /**
     * Besides the superclass invalidation, makes getWorkData rebuild its measurements on next use.
     */
    @Override
    public void invalidate() {
        TRACE.log(data);
        super.invalidate();
        invalidated = true;
    }

    /**
     * Rectangle constraints are kept for terminal cell lookup; every constraint still goes to the
     * superclass.
     */
    @Override
    public void setConstraint(IFigure figure, Object constraint) {
        if (constraint instanceof Rectangle) {
            constraints.put(figure, (Rectangle) constraint);
        }
        super.setConstraint(figure, constraint);
    }

    /**
     * Returns device units: 25, or 3 when branchesLinesAt is set, scaled by the percentage clamped
     * to 50..200 with integer division, so 25 at 150 gives 37 and 3 at 50 gives 1. Null
     * preferences give 25; after an exception the value reached so far is logged and returned.
     */
    public static int getPreferencesHorizontalSpacing(TreePreferences tp) {
        int result = DEFAULT_HORIZONTAL_SPACING;
        try {
            if (tp != null) {
                if (tp.getBoolean("branchesLinesAt")) {
                    result = 3;
                }
                int percentage = tp.getInt("horizontalGenerationSpacing");
                result *= Math.min(Math.max(percentage, 50), 200);
                result /= 100;
            }

        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
        }
        return result;
    }

    /**
     * The adjusted minimum shelf length plus 18, in device units; getWorkData converts it to
     * logical units.
     */
    public static int getPreferencesMinGenerationWidth(TreePreferences tp) {
        return TreeNodeFigure.getPreferencesAdjustedMinShelfLength(tp) + 8 + 10 + 0;
    }
}
