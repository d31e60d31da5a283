/*
 * Supplies the text and checkbox images for each cell of the tree elements table. getColumnText
 * sends distribution samplers to one column layout and variables, functions, trackers and
 * categories to another. getColumnImage draws checked or unchecked icons for the boolean columns,
 * using the editor's tree type, preferences, active root node and optional tree node. Mean and
 * range text needs calculation requirements set through setCalcRequirements and is recomputed from
 * a new distribution analysis on every call.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements;

import com.google.common.collect.Lists;
import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Function;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.analysis.reports.model.internal.DistributionsReportDataManager;
import com.dradalia.treeagepro.core.ui.Activator;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public final class TreeElementsLabelProvider extends LabelProvider implements ITableLabelProvider {

    private final JFaceTreeElementsEditor treeElementsEditor;
    /**
     * Null until setCalcRequirements is called; while null, the mean and range columns stay blank.
     */
    private AnalysisBase.CalcRequirements calcReq;

    public void setCalcRequirements(AnalysisBase.CalcRequirements calcReq) {
        this.calcReq = calcReq;
    }

    public TreeElementsLabelProvider(JFaceTreeElementsEditor treeElementsEditor) {
        this.treeElementsEditor = treeElementsEditor;
    }

    /**
     * Shared by every boolean column: true maps to the checked icon and false to the unchecked
     * one.
     */
    public static Image getImage(boolean checked) {
        return checked ? Activator.getPlugin().getImage("icons/checked.png")
                : Activator.getPlugin().getImage("icons/unchecked.png");
    }

    @Override
    public String getColumnText(Object element, int column) {
        if (element instanceof DistributionSampler) {
            return getDistributionColumnText((DistributionSampler) element, column);
        }
        return getVariableOrTrackerColumnText(element, column);
    }

    /**
     * Columns 8 and 9, resample and debug, fall to the default and show only an image.
     */
    private String getDistributionColumnText(DistributionSampler ds, int col) {
        switch (col) {
            case 0:
                return Integer.toString(ds.getIndex());
            case 1:
                return ds.getNameID();
            case 2:
                return ds.getType().getLiteral();
            case 3:
                return getMeanOrRangeText(ds, true);
            case 4:
                return getMeanOrRangeText(ds, false);
            case 6:
                return ds.getLabel();
            case 7:
                return getCategoriesLabel(ds);
            case 5:
                // The sampling rate's integer value indexes the label array, so the array's order
                // has to follow the enum values.
                return TreeSheetsConst.DIST_SAMPLING_RATE_TYPES[ds.getSamplingRate().getValue()];
            default:
                return "";
        }
    }

    /**
     * ev selects the expected value when true and the range when false; both read component 0 of
     * the distribution.
     */
    private String getMeanOrRangeText(DistributionSampler ds, boolean ev) {
        if (calcReq == null) {
            return "";
        }
        try {
            ITreeGlobalsCache cache = calcReq.getTreeGlobalsCacheCurrent();
            DistSamplerAnalyze dsa = new DistSamplerAnalyze(ds, cache.getIdentifierTables().getTables(), calcReq,
                    calcReq.getTreeDoc().getRootAnalysisNode());
            // A multivariate distribution has no single mean or range to show, so the cell stays
            // blank.
            if (dsa.getDistribution().multiVariate() > 0) {
                return "";
            }
            NumericFormatting nf = cache.getIdentifierTables().getNumericFormattingHelper();
            return ev ? DistributionsReportDataManager.formatEV(nf, dsa.getDistribution().expVal(0))
                    : DistributionsReportDataManager.formatRange(nf, dsa.getDistribution().range(0, false));
        } catch (RuntimeException e) {
            return "";
        }
    }

    private String getVariableOrTrackerColumnText(Object val, int col) {
        switch (col) {
            case 0:
                // Category rows fill only this column, with their name.
                return val instanceof Function ? SemanticUtil.formatFunctionHeader((Function) val)
                        : val instanceof TreeElement ? ((TreeElement) val).getNameID()
                                : val instanceof Category ? ((Category) val).getName() : "";
            case 1:
                return val instanceof TreeElement ? ((TreeElement) val).getLabel() : "";
            case 3:
                return val instanceof Variable ? SemanticUtil.getVariableRootDefinition(((Variable) val))
                        : val instanceof Function ? ((Function) val).getBody() : "";
            // The tracker default value appears here only in the global trackers table, where the
            // cell modifier treats column 2 as the initial value; in other tables column 2 is the
            // show-in-tree image.
            case 2:
                return val instanceof Tracker
                        && treeElementsEditor.getTreeType() == TreeSheetsConst.TreeType.GLOBAL_TRACKERS_TREE
                        ? Double.toString(((Tracker) val).getDefaultValue())
                        : "";
            // Column 4 shows categories for variables but the default value for trackers.
            case 4:
                return val instanceof Variable ? getCategoriesLabel((Variable) val)
                        : val instanceof Tracker ? Double.toString(((Tracker) val).getDefaultValue()) : "";
            case 5:
                return val instanceof Tracker ? getCategoriesLabel((Tracker) val) : "";
            default:
                return "";
        }
    }

    /**
     * Joins category names with a comma and a space, for example Costs and Utility give "Costs,
     * Utility"; an element with no categories gives an empty string.
     */
    private static String getCategoriesLabel(TreeElement treeElem) {
        return String.join(", ",
                Lists.transform(treeElem.getCategories(), c -> c.getName()));
    }

    @Override
    public Image getColumnImage(Object val, int column) {
        // Trackers get a show-in-tree box only in TRACKERS_TREE, because the global trackers table
        // shows text in this column.
        if (column == 2) {
            return (val instanceof Variable) ? getImage(((Variable) val).isShowInTree())
                    : ((val instanceof Function) ? getImage(((Function) val).isShowInTree())
                            : ((val instanceof Tracker
                                    && treeElementsEditor.getTreeType() == TreeSheetsConst.TreeType.TRACKERS_TREE)
                                    ? getImage(((Tracker) val).isShowInTree())
                                    : null));
        }

        if (column == 3) { // show tracker in rankings
            return val instanceof Tracker
                    ? getImage(TreePreferencesUtils.showTrackerInRankings(
                            treeElementsEditor.getTreePreferences().getPrefsSet(), (Tracker) val))
                    : null;
        }

        if (column == 5) {// show variable debug flag
            if (val instanceof Variable) {
                // The debug flag is read from the variable's definition at the active root; with
                // no root or no definition, no image is drawn.
                TreeNode root = treeElementsEditor.getTreeDocument().getActiveRootNode();
                if (root == null) {
                    return null;
                }
                VariableDefinition vd = root.findVariableDefinition((Variable) val);
                return vd == null ? null : getImage(vd.isDebug());
            }
            return null;
        }
        // No resample box is drawn when column 8 has no cell editor or there is no tree node,
        // since the cell modifier can only toggle the flag on a node.
        if (column == 8 && val instanceof DistributionSampler
                && (treeElementsEditor.treeViewer.getCellEditors()[column] == null
                        || !treeElementsEditor.getTreeNode().isPresent())) {
            return null;
        }
        if (column == 8 && val instanceof DistributionSampler) {
            if (treeElementsEditor.getTreeNode().isPresent()) {
                boolean checked = treeElementsEditor.getTreeNode().get().getResampledDistributions()
                        .contains(val);
                return getImage(checked);
            }
        }
        if (column == 9 && val instanceof DistributionSampler) {
            return getImage(((DistributionSampler) val).isDebug());
        }
        return null;
    }
}
