/*
 * Builds a property-sheet tab that shows DES information for one selected tree node as a
 * two-column name/value tree with a toolbar. createControls builds the toolbar and viewer once.
 * Each setInput then hands the selected node to the content provider, label providers and editing
 * supports, switches the top layout and keeps the expansion of top-level rows across the refresh.
 * Values are edited in cells or through dialogs opened by double-click or the edit button, chosen
 * by the string key of the selected row's parent group. The viewer is refreshed after each dialog.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.google.common.collect.Maps;
import com.dradalia.model.tree.DESTransitionData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.StateReward;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoPrefs.ParentIndexChild;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.dialogs.DefineMarkovDialog;
import com.dradalia.treeagepro.ui.dialogs.DefineStateRewardDialog;
import com.dradalia.treeagepro.ui.dialogs.DefineTerminationDialog;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.AbstractModelListeningPropertySection;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.Map;

import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Node-based properties tab for DES subtrees.
 *
 */
public class DESSubtreeNodePropsSection extends AbstractModelListeningPropertySection {

    /**
     * Header texts double as column identifiers: each label provider and editing support receives
     * the full array plus its own name to know which column it serves.
     */
    private static final String[] COLUMN_NAMES = new String[] {
        Messages.dlg_MarkovSubtreeNodePropsSection_ColumnhdrName,
        Messages.dlg_MarkovSubtreeNodePropsSection_ColumnHdrValue
    };

    private Composite desPane;
    private TreeViewer treeViewerDESInfo;
    /**
     * Created in createDESInfoTables and given the current node in setInput, so setInput must run
     * after createControls.
     */
    private MarkovSubtreeContentProvider contentProvider;

    /**
     * One editing support and one label provider per column, indexed like COLUMN_NAMES, so
     * setInput can hand each the selected node.
     */
    private MarkovSubtreeEditingSupport[] editingSupports;
    private MarkovSubtreeLabelProvider[] labelProviders;
    private ToolItem editItem;
    /**
     * Static, so remembered expansion is shared by every instance of this section and survives
     * switching between nodes; only the keys seeded here are tracked, starting with the
     * active-rewards group expanded and the multiple-rewards group collapsed.
     */
    private static final Map<String, Boolean> EXPAND_STATE = Maps.newHashMap();
    static {
        EXPAND_STATE.put("MarkovSubtreeNodePropsSection_RewardsActive", true);
        EXPAND_STATE.put("MarkovSubtreeNodePropsSection_RewardsMulti", false);
    }

    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        // The toolbar is created before the viewer so editItem exists before the viewer's
        // selection listener can use it.
        desPane = new Composite(parent, SWT.NONE);
        desPane.setLayout(new GridLayout());
        desPane.setLayoutData(new GridData(GridData.FILL_BOTH));
        createToolBar(desPane);
        createDESInfoTables(desPane);
        setDataComposite(desPane);
        // Double-click opens a dialog only on a row wrapping a ParentIndexChild and only while the
        // section is enabled.
        treeViewerDESInfo.addDoubleClickListener(event -> {
            if(getExistingElement() != null && isEnabled()) {
                openDefinitionDialog();
            }
        });
    }

    /**
     * Create {@link TreeViewer}
     *
     * @param parent {@link Composite}
     */
    private void createDESInfoTables(Composite parent) {
        treeViewerDESInfo = new TreeViewer(parent, SWT.FULL_SELECTION) {
            @Override
            protected void triggerEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                // Cell editors open only while the section is enabled, so a disabled section stays
                // read-only.
                if (DESSubtreeNodePropsSection.this.isEnabled()) {
                    super.triggerEditorActivationEvent(event);
                }
            }
        };
        ISelectionChangedListener listener1 = event -> {
            // The edit button follows the selection: it is enabled for exactly one
            // ParentIndexChild row while the section is enabled.
            editItem.setEnabled(getExistingElement() != null && isEnabled());
        };
        treeViewerDESInfo.addSelectionChangedListener(listener1);
        treeViewerDESInfo.getTree().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        treeViewerDESInfo.getTree().setLinesVisible(true);
        treeViewerDESInfo.getTree().setHeaderVisible(true);
        contentProvider = new MarkovSubtreeContentProvider();
        editingSupports = new MarkovSubtreeEditingSupport[COLUMN_NAMES.length];
        labelProviders = new MarkovSubtreeLabelProvider[COLUMN_NAMES.length];
        treeViewerDESInfo.setContentProvider(contentProvider);
        treeViewerDESInfo.setSorter(new ViewerSorter() {
            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                // ParentIndexChild rows sort by ascending index, e.g. indexes 2, 0, 1 show as 0,
                // 1, 2; any other pair falls back to the default ViewerSorter comparison.
                if(e1 instanceof ParentIndexChild && e2 instanceof ParentIndexChild) return ((ParentIndexChild)e1).getIndex() - ((ParentIndexChild)e2).getIndex();
                return super.compare(viewer, e1, e2);
            }
        });
        // Each column is 200 pixels wide and gets its own label provider and editing support keyed
        // by its header text.
        for (int i = 0; i < COLUMN_NAMES.length; i++) {
            String columnName = COLUMN_NAMES[i];
            TreeViewerColumn column = new TreeViewerColumn(treeViewerDESInfo, SWT.NONE);
            column.getColumn().setText(COLUMN_NAMES[i]);
            column.getColumn().setWidth(200);
            labelProviders[i] = new MarkovSubtreeLabelProvider(COLUMN_NAMES, columnName);
            column.setLabelProvider(labelProviders[i]);
            editingSupports[i] = new MarkovSubtreeEditingSupport(columnName, COLUMN_NAMES, treeViewerDESInfo);
            column.setEditingSupport(editingSupports[i]);
        }
    }

    protected void createToolBar(Composite parent) {
        ToolBar toolBar = DialogUtilities.createToolBar(parent);
        editItem = DialogApplicationUtilities.createEditToolItem(toolBar);
        // The button does not recheck the selection here; openDefinitionDialog itself ignores
        // anything but a single ParentIndexChild row.
        editItem.addSelectionListener((SimpleSelectionListener) () ->  {
            openDefinitionDialog();
            treeViewerDESInfo.refresh();
        });
        // Adds a toolbar item that links to the tree preferences identified by this key.
        createTreePreferencesLinkItem(toolBar, "TreePreferences_Markov", "Open DES Tree Preferences");
    }

    private void openDefinitionDialog() {
        if(treeViewerDESInfo.getTree().getSelection().length == 1){
            final TreeItem treeItem = treeViewerDESInfo.getTree().getSelection()[0];
            if (treeItem.getData() instanceof ParentIndexChild) {
                final ParentIndexChild dataItem = (ParentIndexChild) treeItem.getData();
                // The parent of a data row is a String group key, and that key decides which
                // dialog opens.
                final String parent = (String) dataItem.getParent();
                // Startup, time and event reward rows open the state-reward dialog with every
                // reward of the row's set, so all reward kinds of that set are edited together.
                if(parent.equals("MarkovSubtreeNodePropsSection_StartupReward") ||
                   parent.equals("DESSubtreeNodePropsSection_TimeReward") ||
                   parent.equals("MarkovSubtreeNodePropsSection_EventReward")){
                    DefineStateRewardDialog dlg = new DefineStateRewardDialog(getTreeNode(), this.getSetStateRewards(treeItem, dataItem), dataItem.getIndex());
                    dlg.open();
                }
                else if (parent.equals("MarkovSubtreeNodePropsSection_TerminationCondition")){
                    // Termination rows need the tree's calculation method from the preferences;
                    // every other row opens the general definition dialog with just this row.
                    PrefConst.CalcType calculationMethod = this.getTreePreferences().getCalculationMethod();
                    DefineTerminationDialog dlg = new DefineTerminationDialog(getTreeNode(), calculationMethod, dataItem);
                    dlg.open();
                }
                else{
                    DefineMarkovDialog dlg = new DefineMarkovDialog(getTreeNode(), new ParentIndexChild[]{dataItem});
                    dlg.open();
                }
                // Refreshes so values changed in the dialog show at once.
                treeViewerDESInfo.refresh();
            }
        }
    }

    /**
    *
    * Get the set of selected state rewards
    *
    * @param subitem
    *            The item selected by the user
    * @param dataItem
    *            Data item in a StateRewards Set
    * @return the state rewards of the same set, one per reward kind
    */
    private ParentIndexChild[] getSetStateRewards(TreeItem subitem, ParentIndexChild dataItem) {
        // Transition data and time nodes change how many reward kinds exist, so both feed
        // rewardsSize and the slot layout below.
        final boolean isTransition = this.getTreeNode().getMarkovData() instanceof DESTransitionData;
        final ParentIndexChild[] rewards = new ParentIndexChild[DefineStateRewardDialog.rewardsSize(true, isTransition, this.getTreeNode().getNodeType() == NodeType.TIME_NODE)];
        // Only siblings under the same top-level group as the clicked row are scanned.
        final TreeItem item = subitem.getParentItem();
        // The clicked row's index is the reward set number being collected.
        final int set = dataItem.getIndex();

        for (TreeItem itemx : treeViewerDESInfo.getTree().getItems()) {
            if (itemx == item) {
                for (TreeItem subitemx : itemx.getItems()) {
                    Object data = subitemx.getData();
                    if(data instanceof ParentIndexChild) {
                        final ParentIndexChild d = (ParentIndexChild) data;
                        final Object obj = d.getChild();
                        if(obj instanceof StateReward) {
                            StateReward reward = (StateReward) obj;
                           // A reward not contained in a StateRewards counts as set 0.
                           int s = 0;
                            if(reward.getContainer() instanceof StateRewards) {
                                s = ((StateRewards)reward.getContainer()).getSet();
                            }
                            if(set == s) {
                                final String category = (String) d.getParent();
                                // Slots: for transitions the event reward is 0 and the time reward
                                // 1; otherwise startup is 0, event 1, time 2. A kind with no row
                                // in this set leaves its slot null, e.g. set 1 with only an event
                                // row on a non-transition node fills only slot 1.
                                if(isTransition) {
                                    if(category.equals("MarkovSubtreeNodePropsSection_EventReward")) {
                                        rewards[0] = d;
                                    }
                                    else if(category.equals("DESSubtreeNodePropsSection_TimeReward")) {
                                        rewards[1] = d;
                                    }
                                }
                                else {
                                    if(category.equals("MarkovSubtreeNodePropsSection_StartupReward")) {
                                        rewards[0] = d;
                                    }
                                    else if(category.equals("MarkovSubtreeNodePropsSection_EventReward")) {
                                        rewards[1] = d;
                                    }
                                    else if(category.equals("DESSubtreeNodePropsSection_TimeReward")) {
                                        rewards[2] = d;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return rewards;
    }

    @Override
    protected String getErrorMessage() {
        // The inherited multipleNodes flag selects between the single-node error and the
        // missing-DES-info error.
        return multipleNodes
                ? Messages.dlg_MarkovBindsSection_ErrSelectSingleNode
                : Messages.dlg_MarkovSubtreeNodePropsSection_ErrNodeDESInfo;
    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        // Expansion is saved before the viewer gets new input, because setInput rebuilds the rows
        // and would lose it; restoreExpandState runs last to reapply it.
        saveExpandState();
        contentProvider.setSelectedNode(getTreeNode());
        for (int i = 0; i < COLUMN_NAMES.length; i++) {
            labelProviders[i].setSelectedNode(getTreeNode());
            editingSupports[i].setSelectedNode(getTreeNode());
        }
        treeViewerDESInfo.setInput(getTreeNode());
        // The DES layout is shown only for a single node that MarkovStructuralUtil reports as DES
        // or on a DES; otherwise it is switched off.
        if (multipleNodes || getTreeNode() == null) {
            switchTopLayout(false);
        } else {
            switchTopLayout(MarkovStructuralUtil.isDESOrOnDES(getTreeNode()));
        }
        // New input can leave zero or several rows selected, so the edit button is disabled then;
        // otherwise it keeps the state the selection listener last set.
        if(treeViewerDESInfo.getTree().getSelection().length != 1){
            editItem.setEnabled(false);
        }
        restoreExpandState();
    }

    /**
     * Gets the element that represents selected row in the tree
     */
    private Object getExistingElement() {
        // Only a single selected row wrapping a ParentIndexChild counts; group rows and multiple
        // selections give null.
        if(treeViewerDESInfo.getTree().getSelection().length == 1){
            Object obj = treeViewerDESInfo.getTree().getSelection()[0].getData();
            if(obj instanceof ParentIndexChild) {
                return obj;
            }
        }
        return null;
    }

    private void saveExpandState() {
        for(final TreeItem item:treeViewerDESInfo.getTree().getItems()) {
            // Only top-level rows whose data is a seeded key are recorded; others are ignored.
            if(EXPAND_STATE.containsKey(item.getData())) {
                EXPAND_STATE.put((String) item.getData(), item.getExpanded());
            }
        }
    }

    private void restoreExpandState() {
        // Each top-level row whose data equals a remembered key is expanded one level or
        // collapsed, according to the stored flag.
        for(final TreeItem item:treeViewerDESInfo.getTree().getItems()) {
            for(final Map.Entry<String, Boolean> entry:EXPAND_STATE.entrySet()) {
                if(entry.getKey().equals(item.getData())) {
                    if(entry.getValue() == true) {
                        treeViewerDESInfo.expandToLevel(item.getData(), 1);
                    }
                    else {
                        treeViewerDESInfo.collapseToLevel(item.getData(), 0);
                    }
                }
            }
        }
    }

}
