/*
 * Property sheet section that edits Markov data for the selected tree node, switching among three
 * panes held in a StackLayout on each refresh. A Markov node that is not a DES node gets a tab
 * folder with Health States, Markov Node, Transition Rewards and PartSA tabs. A node on a Markov
 * subtree gets a single two-column info table, and anything else, or a multiple selection, gets a
 * red error text. Preference listeners are attached in aboutToBeShown, removed in aboutToBeHidden,
 * and trigger a refresh on change. Expanded groups are kept in a static map and reapplied
 * asynchronously after each refresh, while refreshEnabled suppresses refreshes during expand and
 * collapse handling.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.google.common.collect.Maps;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovBinding;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.StateReward;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoManager;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoPrefs.ParentIndexChild;
import com.dradalia.treeagepro.preferences.PrefConst.CalcType;
import com.dradalia.treeagepro.ui.dialogs.DefineMarkovDialog;
import com.dradalia.treeagepro.ui.dialogs.DefineStateRewardDialog;
import com.dradalia.treeagepro.ui.dialogs.DefineTerminationDialog;
import com.dradalia.treeagepro.ui.dialogs.DefineTransRewardDialog;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.EditTableColumnsDialog;
import com.dradalia.treeagepro.ui.dialogs.ShownStatesDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.AbstractModelListeningPropertySection;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.PropertiesBrowserPageEx;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Tabbed Property section to edit Markov Info and Markov Subtrees nodes<br>
 * contains programmatically created table created through {@link TreeViewer}
 * and custom
 * {@link com.dradalia.treeagepro.ui.editors.diagram.sheets.markov.MarkovSubtreeLabelProvider}
 * and
 * {@link com.dradalia.treeagepro.ui.editors.diagram.sheets.markov.MarkovSubtreeEditingSupport}
 * which define labels and text cell editors<br>
 * Additionally implements listener for calculation method change.
 */
public class MarkovSubtreeNodePropsSection extends AbstractModelListeningPropertySection {

    /**
     * Decides which of markovNodePane, pane or errorPane is visible; refresh sets its topControl,
     * and a StackLayout can only show children of the composite it lays out, so all three panes
     * are created on the same parent.
     */
    private StackLayout stackLayout;
    /**
     * Read-only red message inside errorPane; refresh resets it from getErrorMessage whenever it
     * falls through to the error case.
     */
    private Text errorText;

    /**
     * Pane for a Markov node itself: a toolbar with the tree-preferences link placed above the tab
     * folder.
     */
    private Composite markovNodePane;
    /**
     * Pane for a node inside a Markov subtree, holding the edit toolbar above the two-column table
     * of treeViewerMarkovTab.
     */
    private Composite pane;
    private Composite errorPane;

    /**
     * Enumerates the reward and state fields shown in the health states tab.<br>
     * WCC trees use STARTUP, CYCLE and EVENT in place of INITIAL, INCREMENTAL
     * and FINAL.
     */
    public enum MarkovField {
        /**
         * The label serves as the row text for the probability and tunnel rows and as the prefix
         * passed to getRewardLabel for the reward rows; reward constants take the short name of
         * the matching MarkovStateRewardType.
         */
        INITIAL(
                MarkovState.MarkovStateRewardType.INITIAL_REWARD.getShort()),
        INCREMENTAL(
                MarkovState.MarkovStateRewardType.INCREMENTAL_REWARD.getShort()),
        FINAL(MarkovState.MarkovStateRewardType.FINAL_REWARD.getShort()),
        INITPROB("Initial Probability"),
        INITPROBTEMP("Initial Prob for Temp State"),
        TUNNELMAX("TunnelMax"),
        STARTUP(MarkovState.MarkovStateRewardType.STARTUP_WCC_REWARD.getShort()),
        CYCLE(MarkovState.MarkovStateRewardType.CYCLE_REWARD.getShort()),
        EVENT(MarkovState.MarkovStateRewardType.EVENT_REWARD.getShort());

        /**
         * Display text; the two-argument Element2 constructor copies it as the row value.
         */
        final String label;

        MarkovField(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

    }

    /**
     * Container for displaying element in table.<br>
     * Holds a label, the node it belongs to, its child rows and a payoff set.
     */
    public static class Element {
        /**
         * Group caption; for the Markov Node and Health States tabs it is also the key into
         * EXPAND_STATE.
         */
        String           value;
        /**
         * In the health tab every group gets the first visible Markov state; in the Markov Node
         * tab the two group rows leave it null and each termination child gets the Markov node.
         */
        TreeNode         node;
        /**
         * Child rows: Element2 objects in the health tab, Element objects in the Markov Node tab.
         */
        List<Object> elements = new ArrayList<>();
        /**
         * Termination condition index of a child row in the Markov Node tab; stays 0 elsewhere.
         */
        int payoffSet;
    }

    /**
     * Child row of an {@link Element}: a field with its label and reward set.
     */
    public static final class Element2 {
        /**
         * Row text; reward rows get it from getRewardLabel or the field label plus " Rwd",
         * probability rows get the bare field label.
         */
        String value;
        MarkovField type;
        /**
         * Payoff set the row edits; the probability and tunnel rows take the section's main
         * payoff, which is -1 under multi-attribute calculation.
         */
        int rewardSet;

        private Element2(String value, MarkovField type, int rewardSet) {
            this.value = value;
            this.rewardSet = rewardSet;
            this.type = type;
        }

        private Element2(MarkovField type, int rewardSet) {
            this.value = type.getLabel();
            this.rewardSet = rewardSet;
            this.type = type;
        }
    }

    //literal names refer to property file
    private static final String[] COLUMN_NAMES = {
            Messages.dlg_MarkovSubtreeNodePropsSection_ColumnhdrName,
            Messages.dlg_MarkovSubtreeNodePropsSection_ColumnHdrValue};

    /**
     * Table shown in pane for nodes on a Markov subtree; child rows are ParentIndexChild objects,
     * while top-level items carry string keys such as the rewards keys in EXPAND_STATE.
     */
    private TreeViewer treeViewerMarkovTab;
    /**
     * Health States tab table; its columns are disposed and rebuilt for the current states on
     * every refresh that reaches the Markov node branch.
     */
    private TreeViewer treeViewerHealthTab;
    /**
     * Markov Node tab table holding the active and inactive termination condition groups.
     */
    private TreeViewer treeViewerMarkovNodeTab;

    /**
     * Parallel to COLUMN_NAMES, one entry per column of treeViewerMarkovTab; refresh pushes the
     * selected node into each entry and into contentProvider.
     */
    private MarkovSubtreeEditingSupport[]  editingSupports;
    private MarkovSubtreeLabelProvider[]   labelProviders;
    private MarkovSubtreeContentProvider   contentProvider;

    /**
     * One listener shared by all eight watched preference keys; non-null from its creation in
     * aboutToBeShown until aboutToBeHidden detaches and clears it.
     */
    private PropertyChangeListener calculationMethodPropertyListener;

    /**
     * Column widths by index for the Markov Node tab, kept across column rebuilds so a user's
     * resizing survives a refresh.
     */
    private final List<Integer> columnSizesMarkov = new ArrayList<>();
    /**
     * Column widths by index for the Health States tab, the Element column first, kept across
     * rebuilds in the same way.
     */
    private final List<Integer> columnsSizesHealth = new ArrayList<>();
    /**
     * One bold read-only label per tab toolbar, each set to the current Markov node's name in
     * refresh.
     */
    private final List<Text> markovLabels = new ArrayList<>();

    /**
     * Edit button of the subtree table toolbar; the selection listener enables it when exactly one
     * ParentIndexChild row is selected and the section is enabled.
     */
    private ToolItem editItem;

    /**
     * Labels of states the user chose to hide; getStatesList and initHealthStatestab drop states
     * whose label matches an entry.
     */
    private List<String> disabledStates = new ArrayList<>();

    /**
     * Group captions that double as EXPAND_STATE keys for the Markov Node and Health States tabs.
     */
    private static final String MARKOV_REWARD_ACT = "Rewards (Active Sets)";
    private static final String MARKOV_REWARD_ADD = "Rewards (Additional Sets)";
    private static final String MARKOV_REWARD_PROBES_AND_TUNNELS = "Initial Probabilities and Tunnel Max";
    private static final String MARKOV_TERM_COND_ACT = "Termination Condition Active";
    private static final String MARKOV_TERM_COND_INACT = "Termination Condition Inactive";

    /**
     * Static, so the recorded expand state is shared by every instance of this section and
     * survives switching between nodes.
     */
    private static final Map<String, Boolean> EXPAND_STATE = Maps.newHashMap();
    /**
     * Its title is switched between Event Rewards and Transition Rewards in aboutToBeShown
     * depending on whether the tree uses the WCC method.
     */
    private MarkovTransitionRewardsTab transRewardsTab;

    /**
     * PartSA tab; re-initialised with the node and its visible states on each refresh of a Markov
     * node.
     */
    private MarkovPartSATab markovPartSATab;

    // when false, refresh() does nothing
    private boolean refreshEnabled = true;

    static{
        // Defaults: active rewards and active termination conditions open; the additional sets,
        // inactive conditions and probabilities closed. saveExpandState overwrites these as the
        // user expands or collapses groups.
        EXPAND_STATE.put(MARKOV_REWARD_ACT, true);
        EXPAND_STATE.put(MARKOV_TERM_COND_ACT, true);
        EXPAND_STATE.put(MARKOV_REWARD_ADD, false);
        EXPAND_STATE.put(MARKOV_TERM_COND_INACT, false);
        EXPAND_STATE.put(MARKOV_REWARD_PROBES_AND_TUNNELS, false);

        // These two keys match the top-level item data of the subtree table rather than a group
        // caption.
        EXPAND_STATE.put("MarkovSubtreeNodePropsSection_RewardsActive", true);
        EXPAND_STATE.put("MarkovSubtreeNodePropsSection_RewardsMulti", false);
    }

    /**
     * Sets the transition rewards tab title, then attaches the preference listener to the
     * calculation type, the payoff selections, attribute weights and the enabled payoff count.
     * Because createCalculationMethodPropertyListener returns false while a listener exists,
     * showing twice without a hide in between does not attach it again.
     */
    @Override
    public void aboutToBeShown() {
        super.aboutToBeShown();

        if (getTreePreferences().isWCCMethod()) {
            transRewardsTab.setText("Event Rewards");
        } else {
            transRewardsTab.setText("Transition Rewards");
        }


        // The same listener instance is attached under each key, so aboutToBeHidden must detach it
        // under exactly these eight keys.
        if (getTreePreferences() != null &&
                createCalculationMethodPropertyListener()) {
            // attach property change listener for calculation method and payoff preferences
            getTreePreferences().attach("calcType",
                    calculationMethodPropertyListener);
            getTreePreferences().attach("mainPayoff",
                    calculationMethodPropertyListener);

            getTreePreferences().attach("bcBenPayoff",
                    calculationMethodPropertyListener);
            getTreePreferences().attach("bcCostPayoff",
                    calculationMethodPropertyListener);
            getTreePreferences().attach("ceCostPayoff",
                    calculationMethodPropertyListener);
            getTreePreferences().attach("ceEffPayoff",
                    calculationMethodPropertyListener);
            getTreePreferences().attach("useAttributesWeights",
                    calculationMethodPropertyListener);
            getTreePreferences().attach("numberOfEnabledPayoffs",
                    calculationMethodPropertyListener);
        }
    }

    /**
     * Detaches under the same keys used in aboutToBeShown before the superclass hook runs last.
     */
    @Override
    public void aboutToBeHidden() {
        if (getTreePreferences() != null &&
                calculationMethodPropertyListener != null) {
            getTreePreferences().detach("calcType",
                    calculationMethodPropertyListener);
            getTreePreferences().detach("mainPayoff",
                    calculationMethodPropertyListener);

            getTreePreferences().detach("bcBenPayoff",
                    calculationMethodPropertyListener);
            getTreePreferences().detach("bcCostPayoff",
                    calculationMethodPropertyListener);
            getTreePreferences().detach("ceCostPayoff",
                    calculationMethodPropertyListener);
            getTreePreferences().detach("ceEffPayoff",
                    calculationMethodPropertyListener);
            getTreePreferences().detach("useAttributesWeights",
                    calculationMethodPropertyListener);
            getTreePreferences().detach("numberOfEnabledPayoffs",
                    calculationMethodPropertyListener);

            // Clearing the field is what lets createCalculationMethodPropertyListener return true
            // and attach a fresh listener on the next show.
            calculationMethodPropertyListener = null;
        }
        super.aboutToBeHidden();
    }

    @Override
    protected String getErrorMessage() {
        // multipleNodes comes from the superclass; a multi-selection gets the single-node message,
        // anything else the message about Markov info.
        return multipleNodes ? Messages.dlg_MarkovBindsSection_ErrSelectSingleNode :
               Messages.dlg_MarkovSubtreeNodePropsSection_ErrNodeMarkovInfo;
    }

    /**
     * Builds every pane once: the disabled Markov toolbar, markovNodePane with its tab folder,
     * pane with the subtree table, and errorPane. Each of the four tab composites gets a
     * navigation toolbar from createToolBar with its tab number. The Markov Node and Health States
     * items are both inserted at index 0, so Markov Node ends up first and Health States second,
     * ahead of any items already in the folder.
     */
    @Override
    public void createControls(final Composite parent,
                               final TabbedPropertySheetPage tabbedPropertySheetPage) {
        // Only a PropertiesBrowserPageEx page is told to stop resizing its scrolled composite;
        // other page types are left untouched.
        if ((Object) tabbedPropertySheetPage instanceof PropertiesBrowserPageEx) {
            ((PropertiesBrowserPageEx) (Object) tabbedPropertySheetPage)
                    .setResizeScrolledComposite(false);
        }

        super.createControls(parent, tabbedPropertySheetPage);

        // Replacing the parent's layout with the StackLayout means only the pane picked by refresh
        // is visible.
        stackLayout = new StackLayout();
        parent.setLayout(stackLayout);

        ToolBar bar = DialogUtilities.createToolBar(parent);

        ToolItem markovItem = new ToolItem(bar, SWT.PUSH);
        markovItem.setText("Markov");
        markovItem.setEnabled(false);

        markovNodePane = new Composite(parent, SWT.NONE);
        markovNodePane.setLayout(
                GridLayoutFactory.fillDefaults().margins(0, 3).spacing(0, 5)
                        .create());
        markovNodePane.setLayoutData(new GridData(GridData.FILL_BOTH));

        ToolBar bar2 = DialogUtilities.createToolBar(markovNodePane);
        createTreePreferencesLinkItem(bar2, "TreePreferences_Markov",
                Messages.OpenMarkovTreePreferences);

        TabFolder folder = new TabFolder(markovNodePane, SWT.FLAT);
        folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        pane = new Composite(parent, SWT.NONE);
        pane.setLayout(
                GridLayoutFactory.fillDefaults().margins(0, 3).spacing(0, 5)
                        .create());
        pane.setLayoutData(new GridData(GridData.FILL_BOTH));

        // pane holds the edit toolbar above the subtree table.
        createToolBarMarkov(pane);
        createPropertiesTable(pane);

        errorPane = new Composite(parent, SWT.NONE);
        errorPane.setLayout(new GridLayout());
        errorPane.setLayoutData(new GridData(GridData.FILL_BOTH));
        errorText = new Text(errorPane, SWT.WRAP);
        errorText.setBackground(errorPane.getBackground());
        errorText.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
        errorText.setEditable(false);
        // Initial text only; refresh replaces it with the current message.
        errorText.setText(getErrorMessage());

        Composite healthStatescomposite = new Composite(folder, SWT.NONE);
        healthStatescomposite.setLayout(new GridLayout());
        healthStatescomposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Tab number 1 adds the Show/Hide States button to this toolbar.
        createToolBar(healthStatescomposite, 1);

        createHealthStatesTables(healthStatescomposite);

        Composite markovNodeComposite = new Composite(folder, SWT.NONE);
        markovNodeComposite.setLayout(new GridLayout());
        markovNodeComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        createToolBar(markovNodeComposite, 2);

        createMarkovNodeTables(markovNodeComposite);

        Composite transRewardsComposite = new Composite(folder, SWT.NONE);
        transRewardsComposite.setLayout(new GridLayout());
        transRewardsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // The toolbar is kept so MarkovTransitionRewardsTab can add its own items to it.
        ToolBar toolbarTransRewards = createToolBar(transRewardsComposite, 3);

        Composite partSAComposite = new Composite(folder, SWT.NONE);
        partSAComposite.setLayout(new GridLayout());
        partSAComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Tab number 4 adds the edit-columns button, whose handler reads markovPartSATab, assigned
        // on the next line.
        createToolBar(partSAComposite, 4);
        markovPartSATab = new MarkovPartSATab(folder, partSAComposite);
        markovPartSATab.setText("PartSA");

        // setRefreshEnabled is handed over so the transition rewards tab can pause and resume this
        // section's refresh.
        transRewardsTab =
                new MarkovTransitionRewardsTab(this, folder, transRewardsComposite, this::setRefreshEnabled);
        transRewardsTab.setText("Transition Rewards");
        transRewardsTab.createToolbar(toolbarTransRewards);

        // Both items go to index 0: Health States first, then Markov Node pushes it to index 1.
        TabItem healthStates = new TabItem(folder, SWT.NULL, 0);
        healthStates.setText("Health States");
        healthStates.setControl(healthStatescomposite);

        TabItem markovNode = new TabItem(folder, SWT.NULL, 0);
        markovNode.setText("Markov Node");
        markovNode.setControl(markovNodeComposite);

        // Selects the item at index 0, the Markov Node tab.
        folder.setSelection(0);
        setDataComposite(folder);

        // Double-click opens the matching definition dialog only for a ParentIndexChild row and
        // only while the section is enabled.
        treeViewerMarkovTab.addDoubleClickListener(event -> {
            if (getExistingElement() != null) {
                if (isEnabled()) {
                    openDefinitionDialog();
                }
            }
        });

        // Initial top control; the first refresh replaces it with one of the three panes.
        stackLayout.topControl = folder;

        // Shared by all three tables. Saving is deferred with asyncExec so the item flags are read
        // after the current expand or collapse event has been handled; refresh is re-enabled after
        // the health and Markov Node tables disabled it in handleTreeExpand or handleTreeCollapse.
        ITreeViewerListener listener = new ITreeViewerListener() {

            @Override
            public void treeExpanded(TreeExpansionEvent event)  {
                EditorsUtil.asyncExec(() -> saveExpandState());
                setRefreshEnabled(true);
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                EditorsUtil.asyncExec(() -> saveExpandState());
                setRefreshEnabled(true);
            }
        };
        treeViewerMarkovTab.addTreeListener(listener);
        treeViewerHealthTab.addTreeListener(listener);
        treeViewerMarkovNodeTab.addTreeListener(listener);

        folder.pack();
    }

    /**
     * Sets the flag through postUpdateRequest rather than directly. During an expand in the health
     * or Markov Node table, handleTreeExpand posts false before super fires treeExpanded, whose
     * listener then posts true, so the two requests are posted in that order.
     */
    private void setRefreshEnabled(boolean enabled) {
        postUpdateRequest(() -> {
            refreshEnabled = enabled;
        });
    }

    /**
     * Returning false tells the tabbed property page not to hand this section extra vertical
     * space.
     */
    @Override
    public boolean shouldUseExtraSpace() {
        return false;
    }

    /**
     * Creates the Markov node label and navigation toolbar of a tab.
     * @param parent
     * @param version tab number, 1 adds the states item and 4 the edit columns item
     */
    private ToolBar createToolBar(Composite parent, int version) {
        // Registered in markovLabels so refresh can show the Markov node's name on every tab.
        Text text = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
        text.setFont(JFaceResources.getFontRegistry().getBold(""));
        markovLabels.add(text);
        ToolBar result = new ToolBar(parent, SWT.HORIZONTAL);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        result.setLayoutData(gridData);
        // Both navigation buttons cycle through Markov nodes in document order on every tab; the
        // tab number only decides which extra buttons are added.
        ToolItem prevMarkov = DialogApplicationUtilities
                .createToolItem(result, "Select previous markov node",
                        "backward_nav");
        ToolItem nextMarkov = DialogApplicationUtilities
                .createToolItem(result, "Select next markov node",
                        "forward_nav");
        if (version == 1) {
            ToolItem statesMarkov = DialogApplicationUtilities
                    .createToolItem(result, "Show/Hide States",
                            "Markov_show_hide_states");

            statesMarkov.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    openStatesDialog();
                    super.widgetSelected(e);
                }
            });
        }

        // The PartSA edit button opens a column editor seeded with the current PartSA columns, the
        // count of visible states and the PartSA name validator; on OK the returned columns
        // replace the old ones.
        if (version == 4) {
            DialogApplicationUtilities.createEditToolItem(result)
                    .addSelectionListener((SimpleSelectionListener) () -> {
                        EditTableColumnsDialog dialog =
                                new EditTableColumnsDialog(getPart().getSite().getShell(),
                                        markovPartSATab.getData().getColumns(),
                                        getStatesList(getWorkingNode(getTreeNode())).size(),
                                        MarkovPartSATab::validateColumnName);
                        if (dialog.open() == IDialogConstants.OK_ID) {
                            markovPartSATab.changeColumns(dialog.getColumns());
                        }

                    });
        }

        // Collects Markov nodes in getAllNodes order, finds the current one (the selected node if
        // it is a Markov node, else its Markov root) and selects the one before it, wrapping
        // around. With three Markov nodes and the current at index 0, index 2 is selected. With a
        // single Markov node, or when the current one is not in the list, nothing happens.
        prevMarkov.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<TreeNode> nodes =
                        MarkovSubtreeNodePropsSection.this.getTreeDocument()
                                .getAllNodes();
                List<TreeNode> markovNodes = new ArrayList<>();
                for (TreeNode n : nodes) {
                    if (MarkovStructuralUtil.isMarkovNode(n)) {
                        markovNodes.add(n);
                    }
                }

                for (int i = 0; i < markovNodes.size(); i++) {
                    if (markovNodes.get(i) == (MarkovStructuralUtil
                            .isMarkovNode(getTreeNode()) ? getTreeNode() :
                            MarkovStructuralUtil.getMarkovRoot(getTreeNode())) &&
                            markovNodes.size() > 1) {
                        // The cast requires the node edit part's parent to be a
                        // TreeDocumentTreeEditPart.
                        DiagramUtil.selectTreeNodes(
                                (TreeDocumentTreeEditPart) getTreeNodeEditPart()
                                        .getParent(),
                                i > 0 ? markovNodes.get(i - 1) :
                                markovNodes.get(markovNodes.size() - 1));
                        break;
                    }
                }
            }
        });

        // Mirror of the previous handler moving forward: with three Markov nodes and the current
        // at index 2, index 0 is selected; from index 1, index 2.
        nextMarkov.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<TreeNode> allNodes =
                        MarkovSubtreeNodePropsSection.this.getTreeDocument()
                                .getAllNodes();
                List<TreeNode> markovNodes = new ArrayList<>();
                for (TreeNode n : allNodes) {
                    if (MarkovStructuralUtil.isMarkovNode(n)) {
                        markovNodes.add(n);
                    }
                }

                for (int i = 0; i < markovNodes.size(); i++) {
                    if (markovNodes.get(i) == (MarkovStructuralUtil.isMarkovNode(
                            MarkovSubtreeNodePropsSection.this.getTreeNode()) ?
                                    MarkovSubtreeNodePropsSection.this
                                            .getTreeNode() :
                                    MarkovStructuralUtil.getMarkovRoot(
                                            MarkovSubtreeNodePropsSection.this
                                                    .getTreeNode())) &&
                            markovNodes.size() > 1) {
                        DiagramUtil.selectTreeNodes(
                                (TreeDocumentTreeEditPart) getTreeNodeEditPart()
                                        .getParent(),
                                markovNodes.size() - 1 > i ?
                                        markovNodes.get(i + 1) :
                                        markovNodes.get(0));
                        break;
                    }
                }
            }
        });

        result.pack();
        return result;
    }

    /**
     * Creates first tab toolbar.
     * @param parent
     */
    private void createToolBarMarkov(Composite parent) {
        // Opens the definition dialog for the selected row, then refreshes the table so edited
        // values appear.
        ToolBar bar = DialogUtilities.createToolBar(parent);
        editItem = DialogApplicationUtilities.createEditToolItem(bar);
        editItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                super.widgetSelected(e);
                openDefinitionDialog();
                treeViewerMarkovTab.refresh();
            }
        });
        createTreePreferencesLinkItem(bar, "TreePreferences_Markov",
                Messages.OpenMarkovTreePreferences);
    }

    /**
     * Opens dialog to choose which states are hidden in the view.
     */
    private void openStatesDialog() {
        // The dialog receives the current hidden list and all states of the clone master when the
        // node is a clone, otherwise of the node itself.
        ShownStatesDialog statesDialog = new ShownStatesDialog(getPart().getSite().getShell(), disabledStates,
                MarkovStructuralUtil.getMarkovStatesList(
                        getTreeNode().getCloneMaster() != null ?
                                getTreeNode().getCloneMaster() : getTreeNode(),
                        getTreeNode()));
        // On OK the hidden list is replaced with the dialog's list and refresh rebuilds the Health
        // States columns and rows from it; Cancel leaves everything unchanged.
        if (statesDialog.open() == IDialogConstants.OK_ID) {
            this.disabledStates = statesDialog.getDisabledList();
            refresh();
        }
    }

    /**
     * Opens the definition dialog matching the selected element.
     */
    private void openDefinitionDialog() {
        // Dispatches on the group key stored as the ParentIndexChild parent: state rewards,
        // transition rewards, termination conditions, and anything else to DefineMarkovDialog. An
        // event reward counts as a state reward only when the node's Markov data is
        // MarkovStateData; otherwise it falls to the transition reward branch.
        if (treeViewerMarkovTab.getTree().getSelection().length == 1) {
            TreeItem item = treeViewerMarkovTab.getTree().getSelection()[0];
            Object data = item.getData();
            if (data instanceof ParentIndexChild) {
                ParentIndexChild element = (ParentIndexChild) data;
                // The parent must be a String here; any other type makes this cast throw
                // ClassCastException.
                String parent = (String) element.getParent();
                if (parent.equals(
                        "MarkovSubtreeNodePropsSection_InitialReward") ||
                        parent.equals(
                                "MarkovSubtreeNodePropsSection_IncrementalReward") ||
                        parent.equals(
                                "MarkovSubtreeNodePropsSection_FinalReward") ||
                        parent.equals(
                                "MarkovSubtreeNodePropsSection_StartupReward") ||
                        parent.equals(
                                "MarkovSubtreeNodePropsSection_CycleReward") ||
                        (parent.equals(
                                "MarkovSubtreeNodePropsSection_EventReward")
                                &&
                                (treeNode.getMarkovData() instanceof MarkovStateData))) {
                    // The dialog gets every reward of the clicked row's set, not just the clicked
                    // one, together with the set index.
                    new DefineStateRewardDialog(getTreeNode(),
                            getSetStateRewards(item, element), element.getIndex())
                            .open();
                } else if (parent.equals(
                        "MarkovSubtreeNodePropsSection_TransitionReward") ||
                        parent.equals(
                                "MarkovSubtreeNodePropsSection_EventReward")) {
                    new DefineTransRewardDialog(getTreeNode(), element)
                            .open();
                } else if (parent.equals(
                        "MarkovSubtreeNodePropsSection_TerminationCondition")) {
                    // The termination dialog is built for the calculation method currently set in
                    // the tree preferences.
                    CalcType calcType = getTreePreferences().getCalculationMethod();
                    new DefineTerminationDialog(getTreeNode(), calcType, element).open();
                } else {
                    new DefineMarkovDialog(getTreeNode(),
                            new ParentIndexChild[] {element}).open();
                }
                // Runs after each dialog closes so values edited in it show up in the table.
                treeViewerMarkovTab.refresh();
            }
        }
    }

    /**
     * Collects the state rewards of one set from the siblings of item. Only children of the
     * top-level item that is item's parent are scanned, and only those whose StateReward belongs
     * to the same set as element's index; a reward whose container is not StateRewards counts as
     * set 0. Slot 0 holds initial or startup, 1 incremental or cycle, 2 final or event; unmatched
     * slots stay null, as do all slots when item is itself top-level.
     */
    private ParentIndexChild[] getSetStateRewards(TreeItem item,
            ParentIndexChild element) {
        // The array length comes from DefineStateRewardDialog.rewardsSize; this method fills only
        // slots 0 to 2.
        ParentIndexChild[] result =
                new ParentIndexChild[DefineStateRewardDialog.rewardsSize(false,
                        false, false)];
        TreeItem parentItem = item.getParentItem();
        int set = element.getIndex();
        for (TreeItem i : treeViewerMarkovTab.getTree().getItems()) {
            if (i == parentItem) {
                for (TreeItem j : i.getItems()) {
                    if (j.getData() instanceof ParentIndexChild) {
                        ParentIndexChild rel = (ParentIndexChild) j.getData();
                        Object relChild = rel.getChild();
                        if (relChild instanceof StateReward) {
                            StateReward r = (StateReward) relChild;
                            int relSet = 0;
                            if (r.getContainer() instanceof StateRewards) {
                                relSet = ((StateRewards) r.getContainer())
                                        .getSet();
                            }
                            if (set == relSet) {
                                String parent = (String) rel.getParent();
                                if (parent.equals(
                                        "MarkovSubtreeNodePropsSection_InitialReward") ||
                                        parent.equals(
                                                "MarkovSubtreeNodePropsSection_StartupReward")) {
                                    result[0] = rel;
                                } else if (parent.equals(
                                        "MarkovSubtreeNodePropsSection_IncrementalReward") ||
                                        parent.equals(
                                                "MarkovSubtreeNodePropsSection_CycleReward")) {
                                    result[1] = rel;
                                } else if (parent.equals(
                                        "MarkovSubtreeNodePropsSection_FinalReward") ||
                                        parent.equals(
                                                "MarkovSubtreeNodePropsSection_EventReward")) {
                                    result[2] = rel;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Creates table using programmatically generated content<br>
     * Section behavior is defined by <i>EditingSupport, labelProvider and
     * contentProvider</i><br>
     * 
     * @param parent
     */
    private void createPropertiesTable(Composite parent) {
        // Cell editing is blocked while the section is disabled by swallowing the activation
        // event.
        treeViewerMarkovTab =
                new TreeViewer(parent, SWT.FULL_SELECTION) {
                    @Override
                    protected void triggerEditorActivationEvent(
                            ColumnViewerEditorActivationEvent event) {
                        if (MarkovSubtreeNodePropsSection.this.isEnabled()) {
                            super.triggerEditorActivationEvent(event);
                        }
                    }
                };

        // Keeps the edit button in step with each selection change.
        ISelectionChangedListener selectionChangedListener =
                event -> editItem.setEnabled(getExistingElement() != null && isEnabled());

        treeViewerMarkovTab.addSelectionChangedListener(selectionChangedListener);

        treeViewerMarkovTab.getTree().setLayoutData(GridDataFactory
                .fillDefaults().grab(true, true).create());
        treeViewerMarkovTab.getTree().setLinesVisible(true);
        treeViewerMarkovTab.getTree().setHeaderVisible(true);

        contentProvider = new MarkovSubtreeContentProvider();
        editingSupports = new MarkovSubtreeEditingSupport[COLUMN_NAMES.length];
        labelProviders = new MarkovSubtreeLabelProvider[COLUMN_NAMES.length];

        treeViewerMarkovTab.setContentProvider(contentProvider);
        // ParentIndexChild rows are ordered by ascending index, so indexes 3, 1, 2 show as 1, 2,
        // 3; any other pair falls back to the default sorter comparison.
        treeViewerMarkovTab.setSorter(new ViewerSorter() {
            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                if (e1 instanceof ParentIndexChild &&
                        e2 instanceof ParentIndexChild) {
                    return ((ParentIndexChild) e1).getIndex()-
                            ((ParentIndexChild) e2).getIndex();
                } else {
                    return super.compare(viewer, e1, e2);
                }
            }
        });

        // create all columns with their label providers and editing supports
        for (int i = 0; i < COLUMN_NAMES.length; ++i) {
            // Each column gets its own label provider and editing support, built from the full
            // name list and its own column name and stored at the same index so refresh can update
            // them.
            String column = COLUMN_NAMES[i];

            TreeViewerColumn tvColumn =
                    new TreeViewerColumn(treeViewerMarkovTab, SWT.NONE);
            tvColumn.getColumn().setText(COLUMN_NAMES[i]);
            // Fixed width; unlike the two tab tables, widths here are not remembered across
            // refreshes.
            tvColumn.getColumn().setWidth(200);

            labelProviders[i] =
                    new MarkovSubtreeLabelProvider(COLUMN_NAMES, column);
            tvColumn.setLabelProvider(labelProviders[i]);

            editingSupports[i] = new MarkovSubtreeEditingSupport(column,
                    COLUMN_NAMES, treeViewerMarkovTab);
            tvColumn.setEditingSupport(editingSupports[i]);
        }
    }

    private void createHealthStatesTables(Composite parent) {
        // Cell editing is blocked while the section is disabled, as in the subtree table.
        treeViewerHealthTab =
                new TreeViewer(parent, SWT.FULL_SELECTION) {
                    @Override
                    protected void triggerEditorActivationEvent(
                            ColumnViewerEditorActivationEvent event) {
                        if (MarkovSubtreeNodePropsSection.this.isEnabled()) {
                            super.triggerEditorActivationEvent(event);
                        }
                    }

                    // Refresh is disabled before super so the expand completes without a refresh
                    // rebuilding the columns and input underneath it; the shared tree listener
                    // re-enables it afterwards.
                    @Override
                    protected void handleTreeExpand(TreeEvent event) {
                        setRefreshEnabled(false);
                        super.handleTreeExpand(event);
                    }

                    @Override
                    protected void handleTreeCollapse(TreeEvent event) {
                        setRefreshEnabled(false);
                        super.handleTreeCollapse(event);
                    }
                };

        treeViewerHealthTab.getTree().setLinesVisible(true);
        treeViewerHealthTab.getTree().setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, true));
        treeViewerHealthTab.getTree().setHeaderVisible(true);

        // Columns and input are added later by initHealthStatestab on each refresh.
        treeViewerHealthTab
                .setContentProvider(new MarkovSubtreeHealthStatesContentProvider());
    }

    private void createMarkovNodeTables(Composite parent) {
        // Built like the health table, with editing blocked while disabled and refresh paused
        // around expand and collapse; columns and input come from initMarkovNodeTab.
        treeViewerMarkovNodeTab =
                new TreeViewer(parent, SWT.FULL_SELECTION) {
                    @Override
                    protected void triggerEditorActivationEvent(
                            ColumnViewerEditorActivationEvent event) {
                        if (MarkovSubtreeNodePropsSection.this.isEnabled()) {
                            super.triggerEditorActivationEvent(event);
                        }
                    }

                    @Override
                    protected void handleTreeExpand(TreeEvent event) {
                        setRefreshEnabled(false);
                        super.handleTreeExpand(event);
                    }

                    @Override
                    protected void handleTreeCollapse(TreeEvent event) {
                        setRefreshEnabled(false);
                        super.handleTreeCollapse(event);
                    }
                };

        treeViewerMarkovNodeTab.getTree().setLinesVisible(true);
        treeViewerMarkovNodeTab.getTree().setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, true));
        treeViewerMarkovNodeTab.getTree().setHeaderVisible(true);

        treeViewerMarkovNodeTab
                .setContentProvider(new MarkovSubtreeMarkovNodeContentProvider());
    }

    /**
     * Creates the listener for tree preference changes.
     *
     * @return true if a new listener was created
     */
    private boolean createCalculationMethodPropertyListener() {
        // Returns false when a listener already exists so aboutToBeShown does not attach a second
        // copy.
        if (calculationMethodPropertyListener != null) {
            return false;
        }
        // Refreshes the subtree table and then the whole section on any watched preference change;
        // an SWTException raised while refreshing is logged and not rethrown.
        calculationMethodPropertyListener = event -> {
            try {
                treeViewerMarkovTab.refresh();
                refresh();
            } catch (SWTException e) {
                LoggingUtil.getLog().error("", e);
            }
        };
        return true;
    }

    /**
     * Returns at once while refreshEnabled is false. Otherwise pushes the selected node into the
     * content, label and editing providers and picks a pane: a single non-DES Markov node gets the
     * tab folder with every tab rebuilt; a single node passing isMarkovOrOnMarkov with
     * isDESOrOnDES false gets the subtree table; anything else shows the error text. Expand state
     * is reapplied asynchronously at the end.
     */
    @Override
    public void refresh() {
        if (!refreshEnabled) {
            return;
        }
        super.refresh();

        // Done before the branches so the providers hold the current node when the viewers below
        // ask for content and labels.
        contentProvider.setSelectedNode(getTreeNode());
        for (int i = 0; i < COLUMN_NAMES.length; ++i) {
            labelProviders[i].setSelectedNode(getTreeNode());
            editingSupports[i].setSelectedNode(getTreeNode());
        }

        if (!multipleNodes && getTreeNode() != null &&
                MarkovStructuralUtil.isMarkovNode(getTreeNode()) &&
                getTreeNode().getNodeSubtype() != NodeSubtype.DES_NODE) {
            // Rebuilds the Markov Node tab, PartSA, transition rewards and then the health rows;
            // initHealthStatestab fills the input list before it is set on the viewer.
            initMarkovNodeTab();
            markovPartSATab.init(getTreeNode(), getStatesList(getWorkingNode(getTreeNode())));
            transRewardsTab.init(getTreeNode());
            List<Element> input = new ArrayList<>();
            initHealthStatestab(input);
            treeViewerHealthTab.setInput(input);

            stackLayout.topControl = markovNodePane;
            setDataComposite(markovNodePane);
            // Every tab label shows the same node label, and each toolbar row is laid out again to
            // fit the new text.
            for (Text text : markovLabels) {
                text.setText("Markov node: " +
                        getTreeNode().getLabelTrimmed());
                text.getParent().layout();
            }
        } else if (!multipleNodes && MarkovStructuralUtil.isMarkovOrOnMarkov(getTreeNode()) &&
                !MarkovStructuralUtil.isDESOrOnDES(getTreeNode())) {
            treeViewerMarkovTab.setInput(getTreeNode());
            stackLayout.topControl = pane;
        } else {
            // A null message leaves the previous text in place.
            String errorMessage = getErrorMessage();
            if (errorMessage != null) {
                errorText.setText(errorMessage);
                errorText.pack();
            }

            stackLayout.topControl = errorPane;
        }

        if (getTreeNode() != null) {
            // switchTopLayout gets true for a non-DES Markov node or a node on a pure Markov
            // subtree, false otherwise and when no node is selected.
            switchTopLayout((MarkovStructuralUtil.isMarkovNode(getTreeNode()) &&
                    !MarkovStructuralUtil.isDESOrOnDES(getTreeNode())) ||
                    MarkovStructuralUtil.isOnPureMarkovSubtree(getTreeNode()));
        } else {
            switchTopLayout(false);
        }

        // Disabled unless exactly one row is selected; with a single selection the state set by
        // the selection listener is kept.
        if (treeViewerMarkovTab.getTree().getSelection().length != 1) {
            editItem.setEnabled(false);
        }
        // Deferred until after the viewers have rebuilt their items; skipped when the section has
        // been disposed in the meantime.
        EditorsUtil.asyncExec(()->{
            if (!isDisposed()){
                transRewardsTab.restoreExpandState();
                restoreExpandState();
            }
        });

    }


    /**
     * A clone reads its structure from its clone master; any other node is used as is.
     */
    private static TreeNode getWorkingNode(TreeNode treeNode) {
        return treeNode.getCloneMaster() != null ?
                treeNode.getCloneMaster() : treeNode;
    }

    /**
     * Fills input with the Health States rows and rebuilds the columns: one Element column plus
     * one per visible state. Rows come in three groups: rewards of the active payoffs, rewards of
     * every other enabled payoff, and initial probabilities with tunnel max. If no visible Markov
     * state remains, the columns are still built but input stays empty.
     */
    private void initHealthStatestab(final List<Element> input) {
        if (!MarkovStructuralUtil.isMarkovOrOnMarkov(getTreeNode())) {
            return;
        }
        // States are the Markov-state children of the Markov root when the node is inside a
        // subtree, otherwise of the node itself or, for a clone, of its clone master.
        List<TreeNode> container = new ArrayList<>();
        int numberOfEnabledPayoffs = getTreePreferences().numberOfEnabledPayoffs();
        if (!MarkovStructuralUtil.isMarkovNode(getTreeNode())) {
            container.addAll(
                    MarkovStructuralUtil.getMarkovRoot(getTreeNode()).getChildren());
        } else if (getTreeNode().getCloneMaster() == null) {
            container.addAll(getTreeNode().getChildren());
        } else {
            container.addAll(getTreeNode().getCloneMaster().getChildren());
        }
        container.removeIf(node -> !MarkovStructuralUtil.isMarkovState(node));

        List<String> keyset = new ArrayList<>();

        keyset.add("Element");
        TreeNode treeNode = getWorkingNode(getTreeNode());
        keyset.addAll(getStatesList(treeNode));
        // Each hidden name removes only the first state whose trimmed label matches it.
        for (String s : disabledStates) {
            for (int i = 0; i < container.size(); i++) {
                if (s.equals(container.get(i).getLabelTrimmed())) {
                    container.remove(i);
                    break;
                }
            }
        }

        // Disposing index 0 repeatedly empties the tree of all columns before the rebuild.
        while (treeViewerHealthTab.getTree().getColumnCount() > 0) {
            // clear existing columns
            treeViewerHealthTab.getTree().getColumns()[0].dispose();
        }

        // Widths come from columnsSizesHealth when a width for that index is already known, else
        // 250 for the Element column and 150 for state columns, which are then recorded. The
        // resize listener writes back by index, so a width belongs to a position, not to a state
        // name.
        for (int i = 0; i < keyset.size(); i++) {
            TreeViewerColumn column =
                    new TreeViewerColumn(treeViewerHealthTab, SWT.NONE);
            column.getColumn().setText(keyset.get(i));
            if (columnsSizesHealth.size() > i) {
                column.getColumn().setWidth(columnsSizesHealth.get(i));
            } else {
                column.getColumn().setWidth(i == 0 ? 250 : 150);
                columnsSizesHealth.add(column.getColumn().getWidth());
            }
            // The label provider and the editing support both get the column index and the same
            // filtered state list.
            column.setLabelProvider(
                    new MarkovSubtreeHealthStatesLabelProvider(i, container));
            column.setEditingSupport(
                    new HealthStatesTabEditingSupport(treeViewerHealthTab, i, container));
            final int finalI = i;
            column.getColumn().addListener(SWT.Resize,
                    event -> columnsSizesHealth.set(finalI, column.getColumn().getWidth()));
        }

        if (container.isEmpty()) {
            return;
        }

        // Active group: simple calculation gives three rows on the active payoff;
        // cost-effectiveness gives three rows for its cost payoff then three for its effectiveness
        // payoff; any other type except multi-attribute does the same with the benefit and cost
        // payoffs; multi-attribute leaves the group without rows.
        CalcType calcType = getTreePreferences().getCalculationMethod();
        Element keyElement = new Element();
        keyElement.value = MARKOV_REWARD_ACT;
        // Every group row points at the first visible state.
        keyElement.node = container.get(0);
        List<MarkovField> fields = new ArrayList<>();

        if (calcType == CalcType.ct_simple) {
            if (SemanticUtil.isWCC(treeNode)) {
                fields.add(MarkovField.STARTUP);
                fields.add(MarkovField.CYCLE);
                fields.add(MarkovField.EVENT);
            } else {
                fields.add(MarkovField.INITIAL);
                fields.add(MarkovField.INCREMENTAL);
                fields.add(MarkovField.FINAL);
            }
            for (MarkovField mf : fields) {
                // Simple rows use the field label followed by " Rwd" instead of getRewardLabel.
                keyElement.elements.add(
                        new Element2(mf.getLabel() + " Rwd", mf,
                                getTreePreferences().activePayoff()));
            }
        } else if (calcType != CalcType.ct_multiAttr) {
            int payoffA;
            int payoffB;
            List<String> payoffnames = new ArrayList<>();
            if (calcType == CalcType.ct_costEff) {
                payoffA = getTreePreferences().costPayoffCE();
                payoffnames.add(getTreePreferences().getPayoffName(payoffA));
                payoffB = getTreePreferences().effectivenessPayoffCE();
                payoffnames.add(getTreePreferences().getPayoffName(payoffB));
            } else {
                payoffA = getTreePreferences().benefitPayoffBenCost();
                payoffnames.add(getTreePreferences().getPayoffName(payoffA));
                payoffB = getTreePreferences().costPayoffBenCost();
                payoffnames.add(getTreePreferences().getPayoffName(payoffB));
            }
            if (SemanticUtil.isWCC(treeNode)) {
                addElement2(keyElement.elements, MarkovField.STARTUP,
                        payoffnames.get(0), payoffA);
                addElement2(keyElement.elements, MarkovField.CYCLE,
                        payoffnames.get(0), payoffA);
                addElement2(keyElement.elements, MarkovField.EVENT,
                        payoffnames.get(0), payoffA);
                addElement2(keyElement.elements, MarkovField.STARTUP,
                        payoffnames.get(1), payoffB);
                addElement2(keyElement.elements, MarkovField.CYCLE,
                        payoffnames.get(1), payoffB);
                addElement2(keyElement.elements, MarkovField.EVENT,
                        payoffnames.get(1), payoffB);

            } else {
                addElement2(keyElement.elements, MarkovField.INITIAL,
                        payoffnames.get(0), payoffA);
                addElement2(keyElement.elements, MarkovField.INCREMENTAL,
                        payoffnames.get(0), payoffA);
                addElement2(keyElement.elements, MarkovField.FINAL,
                        payoffnames.get(0), payoffA);
                addElement2(keyElement.elements, MarkovField.INITIAL,
                        payoffnames.get(1), payoffB);
                addElement2(keyElement.elements, MarkovField.INCREMENTAL,
                        payoffnames.get(1), payoffB);
                addElement2(keyElement.elements, MarkovField.FINAL,
                        payoffnames.get(1), payoffB);
            }
        }
        input.add(keyElement);

        // payoff and payoffCost mark the sets already shown in the active group so the additional
        // group skips them; under multi-attribute both stay -1 and every enabled payoff is listed.
        int payoff = -1;
        int payoffCost = -1;
        if (calcType == CalcType.ct_costEff) {
            payoff = getTreePreferences().costPayoffCE();
            payoffCost = getTreePreferences().effectivenessPayoffCE();
        } else if (calcType == CalcType.ct_benCost) {
            payoff = getTreePreferences().benefitPayoffBenCost();
            payoffCost = getTreePreferences().costPayoffBenCost();
        } else if (calcType == CalcType.ct_simple) {
            payoff = getTreePreferences().activePayoff();
        }

        Element additionalActiveSets = new Element();
        additionalActiveSets.value = MARKOV_REWARD_ADD;
        additionalActiveSets.node = container.get(0);
        // Example: simple calculation with active payoff 1 and three enabled payoffs lists sets 2
        // and 3, giving six rows for a non-WCC tree.
        for (int i = 1; i <= numberOfEnabledPayoffs; i++) {
            if (i == payoff || i == payoffCost) {
                continue;
            }
            String payoffname = getTreePreferences().getPayoffName(i);
            if (SemanticUtil.isWCC(treeNode)) {
                addElement2(additionalActiveSets.elements,
                        MarkovField.STARTUP, payoffname, i);
                addElement2(additionalActiveSets.elements,
                        MarkovField.CYCLE, payoffname, i);
                addElement2(additionalActiveSets.elements,
                        MarkovField.EVENT, payoffname, i);
            } else {
                addElement2(additionalActiveSets.elements,
                        MarkovField.INITIAL, payoffname, i);
                addElement2(additionalActiveSets.elements,
                        MarkovField.INCREMENTAL, payoffname, i);
                addElement2(additionalActiveSets.elements,
                        MarkovField.FINAL, payoffname, i);
            }
        }
        input.add(additionalActiveSets);

        Element initialProbsAndTunnelMax = new Element();
        initialProbsAndTunnelMax.value = MARKOV_REWARD_PROBES_AND_TUNNELS;
        initialProbsAndTunnelMax.node = container.get(0);
        // These three rows carry payoff, which is -1 under multi-attribute calculation.
        initialProbsAndTunnelMax.elements
                .add(new Element2(MarkovField.INITPROB, payoff));
        initialProbsAndTunnelMax.elements
                .add(new Element2(MarkovField.INITPROBTEMP, payoff));
        initialProbsAndTunnelMax.elements
                .add(new Element2(MarkovField.TUNNELMAX, payoff));
        input.add(initialProbsAndTunnelMax);
    }

    /**
     * Appends one reward row whose label getRewardLabel builds from the field label, payoff name,
     * preferences and set number.
     */
    private void addElement2(List<Object> dest,
            MarkovField type, String payoffname, int payoff) {
        String label = VariablesMarkovInfoManager.getRewardLabel(
                type.getLabel(), payoffname, getTreePreferences(), payoff, true);
        dest.add(new Element2(label, type, payoff));
    }

    /**
     * Rebuilds the two columns and sets the input to two groups of termination conditions, active
     * and inactive. Widths follow columnSizesMarkov as in the health tab, defaulting to 300 and
     * 200.
     */
    private void initMarkovNodeTab() {
        if (!MarkovStructuralUtil.isMarkovOrOnMarkov(getTreeNode())) {
            return;
        }
        String[] keyset = new String[] {"Element", "Markov node"};

        while (treeViewerMarkovNodeTab.getTree().getColumnCount() > 0) {
            // clear existing columns
            treeViewerMarkovNodeTab.getTree().getColumns()[0].dispose();
        }

        for (int i = 0; i < keyset.length; i++) {
            TreeViewerColumn column = new TreeViewerColumn(treeViewerMarkovNodeTab, SWT.NONE);
            column.getColumn().setText(keyset[i]);
            if (columnSizesMarkov.size() > i) {
                column.getColumn().setWidth(columnSizesMarkov.get(i));
            } else {
                column.getColumn().setWidth(i == 0 ? 300 : 200);
                columnSizesMarkov.add(column.getColumn().getWidth());
            }
            column.setLabelProvider(
                    new MarkovSubtreeMarkovNodeLabelProvider(i));
            column.setEditingSupport(
                    new MarkovNodeTabEditingSupport(treeViewerMarkovNodeTab, i));
            final int finalI = i;
            column.getColumn().addListener(SWT.Resize, event -> columnSizesMarkov
                    .set(finalI, column.getColumn().getWidth()));
        }

        List<Element> input = new ArrayList<>();

        Element element = new Element();
        element.value = MARKOV_TERM_COND_ACT;
        Element element1 = new Element();
        element1.value = MARKOV_TERM_COND_INACT;

        // Maps the calculation method and active payoff to a termination condition index; the
        // child with that index goes into the active group.
        int activePayoff = SemanticUtil.getTerminationConditionIndex(
                getTreePreferences().getCalculationMethod(),
                getTreePreferences().activePayoff());

        TreeNode node = MarkovStructuralUtil.isMarkovNode(getTreeNode()) ? getTreeNode() : 
            MarkovStructuralUtil.getMarkovRoot(getTreeNode());
        
        // Indexes start at 0 when isCEEnabled is true, else at 1, and run to the enabled payoff
        // count inclusive. Example: isCEEnabled false, three payoffs, active index 2: Active holds
        // 2, Inactive holds 1 and 3.
        for(int i = SemanticUtil.isCEEnabled() ? 0 : 1; i <= 
                getTreePreferences().numberOfEnabledPayoffs(); i++){            
            Element ch = new Element();
            ch.value = SemanticUtil.getTerminationConditionName(i);
            ch.node = node;
            ch.payoffSet = i;
            (i == activePayoff ? element : element1).elements.add(ch);
        }

        input.add(element);
        input.add(element1);

        treeViewerMarkovNodeTab.setInput(input);
    }

    /**
     * Selects the first child of the active or additional rewards group whose ParentIndexChild
     * holds a Parseable, has index set and whose parent's string equals selectText. Only these two
     * groups are searched, and nothing is selected when no row matches.
     */
    public void selectReward(int set, String selectText) {
        for (TreeItem i : treeViewerMarkovTab.getTree().getItems()) {
            if (i.getData()
                    .equals("MarkovSubtreeNodePropsSection_RewardsActive") ||
                    i.getData()
                            .equals("MarkovSubtreeNodePropsSection_RewardsMulti")) {
                TreeItem[] children = i.getItems();
                for (TreeItem ii : children) {
                    Object data = ii.getData();
                    if (data instanceof ParentIndexChild) {
                        ParentIndexChild element = (ParentIndexChild) data;
                        if (element.getChild() instanceof Parseable &&
                                element.getIndex() == set &&
                                element.getParent().toString()
                                        .equals(selectText)) {
                            treeViewerMarkovTab.getTree().setSelection((ii));
                            return;
                        }

                    }
                }
            }
        }
    }

    /**
     * Returns the selected row's ParentIndexChild, or null when zero or several rows are selected
     * or the row holds other data; the double-click handler, the edit button and its selection
     * listener rely on this.
     */
    private Object getExistingElement() {
        if (treeViewerMarkovTab.getTree().getSelection().length == 1) {
            TreeItem item = treeViewerMarkovTab.getTree().getSelection()[0];
            Object o = item.getData();
            if (o instanceof ParentIndexChild) {
                return o;
            }
        }
        return null;
    }

    /**
     * Returns list of states names derived from the very state. If some states are set to be
     * skipped in the view, they are not included in this list.
     * @param node state
     * @return list of names of states
     */
    private List<String> getStatesList(TreeNode node){
        // Keeps the order returned by getMarkovStatesList and drops any state whose name is in
        // disabledStates; with nothing hidden every state is returned. For states A, B, C with B
        // hidden the result is A, C.
        List<String> result = new ArrayList<>();
        for (String state : MarkovStructuralUtil.getMarkovStatesList(node, node)){
            if(!disabledStates.isEmpty()){
                boolean shouldAdd = false;
                for (String exclude : disabledStates) {
                    if (exclude.equals(state)) {
                        shouldAdd = true;
                        break;
                    }
                }
                if (!shouldAdd) {
                    result.add(state);
                }
            }else{
                result.add(state);
            }
        }
        return result;
    }

    /**
     * Records the expanded flag of top-level items whose key is already in EXPAND_STATE; the
     * subtree table keys by item data, the other two tables by Element.value. Only keys present
     * from the static initializer are updated, so other groups are never stored.
     */
    private void saveExpandState() {
        for (TreeItem item : treeViewerMarkovTab.getTree().getItems()) {
            if (EXPAND_STATE.containsKey(item.getData())) {
                EXPAND_STATE.put((String) item.getData(), item.getExpanded());
            }
        }
        for (TreeItem item : treeViewerMarkovNodeTab.getTree().getItems()) {
            if (EXPAND_STATE.containsKey(
                    item.getData() instanceof Element ? ((Element) item.getData()).value : null)) {
                EXPAND_STATE.put(((Element) item.getData()).value, item.getExpanded());
            }
        }
        for (TreeItem item : treeViewerHealthTab.getTree().getItems()) {
            if (EXPAND_STATE.containsKey(
                    item.getData() instanceof Element ? ((Element) item.getData()).value : null)) {
                EXPAND_STATE.put(((Element) item.getData()).value, item.getExpanded());
            }
        }
    }

    /**
     * For each top-level item with a stored entry, true expands it one level and false passes it
     * to collapseToLevel; items without an entry keep their current state.
     */
    private void restoreExpandState() {
        for (TreeItem item : treeViewerMarkovTab.getTree().getItems()) {
            for (Map.Entry<String, Boolean> e : EXPAND_STATE.entrySet()) {
                if (e.getKey().equals(item.getData())) {
                    if (e.getValue()) {
                        treeViewerMarkovTab.expandToLevel(item.getData(), 1);
                    } else {
                        treeViewerMarkovTab.collapseToLevel(item.getData(), 0);
                    }
                }
            }
        }
        for (TreeItem item : treeViewerMarkovNodeTab.getTree().getItems()) {
            for (Map.Entry<String, Boolean> e : EXPAND_STATE.entrySet()) {
                String value = e.getKey();
                if (value.equals(
                        item.getData() instanceof Element ? ((Element) item.getData()).value : null)) {
                    if (e.getValue()) {
                        treeViewerMarkovNodeTab.expandToLevel(item.getData(), 1);
                    } else {
                        treeViewerMarkovNodeTab.collapseToLevel(item.getData(), 0);
                    }
                }
            }
        }
        for (TreeItem item : treeViewerHealthTab.getTree().getItems()) {
            for (Map.Entry<String, Boolean> e : EXPAND_STATE.entrySet()) {
                String value = e.getKey();
                if (value.equals(
                        item.getData() instanceof Element ? ((Element) item.getData()).value : null)) {
                    if (e.getValue()) {
                        treeViewerHealthTab.expandToLevel(item.getData(), 1);
                    } else {
                        treeViewerHealthTab.collapseToLevel(item.getData(), 0);
                    }
                }
            }
        }
    }

    @Override
    public NotificationFilter getFilter() {
        // A notification passes when its notifier is a MarkovBinding, MarkovAnalysisData,
        // TerminationCondition or tree preference set, or when it changes a node's terminations
        // feature; matching any one of these is enough.
        return NotificationFilter
                .createNotifierTypeFilter(MarkovBinding.class)
                .or(NotificationFilter
                        .createNotifierTypeFilter(MarkovAnalysisData.class))
                .or(NotificationFilter
                        .createNotifierTypeFilter(TerminationCondition.class))
                .or(NotificationFilter.createFeatureFilter(
                        TreePackage.Literals.TREE_NODE__TERMINATIONS))
                .or(NotificationFilter.createNotifierTypeFilter(
                        TreePackage.Literals.TREE_PREFERENCES_SET));
    }

}
