/*
 * Builds and runs the transition-rewards tab of the Markov properties sheet: a TreeViewer with a
 * "Node/Path" column plus one column per enabled payoff, whose input is a tree of Element objects
 * built from a Markov node's subtree. init picks the Markov node, rebuilds all columns and then
 * builds the elements either child by child or grouped under each jump state. The choice between
 * the two layouts comes from the sort combo added by createToolbar, which sets sortByJumpState and
 * refreshes the containing section. Expand and collapse events call the refreshControl callback
 * and record which rows are open in a static set, which restoreExpandState reads back.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.TransitionReward;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoManager;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.AbstractModelListeningPropertySection;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.markov.MarkovSubtreeNodePropsSection.Element;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public final class MarkovTransitionRewardsTab {

    /**
     * Inserts the tab at index 0 of tabFolder with composite2 as its control and creates the
     * viewer inside composite2. On each expand or collapse, refreshControl is called with false
     * before the viewer handles the event and with true once the viewer's tree listeners report
     * it.
     */
    public MarkovTransitionRewardsTab(AbstractModelListeningPropertySection containmentSection, TabFolder tabFolder, Composite composite2,
            Consumer<Boolean> refreshControl) {
        this.containmentSection = containmentSection;

        this.tabItem = new TabItem(tabFolder, SWT.NONE, 0);
        tabItem.setControl(composite2);
        treeViewer = new TreeViewer(composite2, SWT.FULL_SELECTION) {

            @Override
            protected void triggerEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                // Cell editing starts only while the containing section is enabled; otherwise the
                // activation event is dropped.
                if (MarkovTransitionRewardsTab.this.containmentSection.isEnabled()) {
                    super.triggerEditorActivationEvent(event);
                }
            }

            @Override
            protected void handleTreeExpand(TreeEvent event) {
                refreshControl.accept(false);
                super.handleTreeExpand(event);
            }

            @Override
            protected void handleTreeCollapse(TreeEvent event) {
                refreshControl.accept(false);
                super.handleTreeCollapse(event);
            }

        };
        treeViewer.getTree().setLinesVisible(true);
        treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        treeViewer.getTree().setHeaderVisible(true);
        treeViewer.setContentProvider(new MarkovSubtreeTransRewContentProvider());
        
        ITreeViewerListener listener = new ITreeViewerListener() {
            @Override
            public final void treeExpanded(TreeExpansionEvent evt) {
                // Deferred with asyncExec, so the expanded flags are read after this event has
                // been handled.
                EditorsUtil.asyncExec(() -> saveExpandState());
                refreshControl.accept(true);
            }

            @Override
            public final void treeCollapsed(TreeExpansionEvent evt) {
                EditorsUtil.asyncExec(() -> saveExpandState());
                refreshControl.accept(true);
            }

        };
        treeViewer.addTreeListener(listener);
    }

    public void setText(String string) {
        tabItem.setText(string);
    }

    public Tree getControl() {
        return treeViewer.getTree();
    }

    /**
     * Does nothing unless the node is a Markov node or lies below one. The columns are disposed
     * and recreated on every call, so a change in the number of enabled payoffs shows up, while
     * widths stored in columnSizesTransition are reused by column index.
     */
    public void init(TreeNode node) {
        if (!MarkovStructuralUtil.isMarkovOrOnMarkov(node)) {
            return;
        }
        TreeNode cn;
        // A Markov node that has a clone master shows the master's subtree; a node below a Markov
        // node shows the subtree of its Markov root.
        if (MarkovStructuralUtil.isMarkovNode(node)) {
            if (node.getCloneMaster() != null) {
                cn = node.getCloneMaster();
            } else {
                cn = node;
            }
        } else {
            cn = MarkovStructuralUtil.getMarkovRoot(node);
        }

        List<String> titles = new ArrayList<String>();
        titles.add("Node/Path");
        // Payoff indexes start at 1, so with 2 enabled payoffs the titles are "Node/Path", then
        // the reward label for payoff 1, then the one for payoff 2.
        for (int i = 1; i <= containmentSection.getTreePreferences().numberOfEnabledPayoffs(); i++) {
            String name = containmentSection.getTreePreferences().getPayoffName(i);
            String title = VariablesMarkovInfoManager.getRewardLabel(name, containmentSection.getTreePreferences(), i, true);
            titles.add(title);
        }
        // Always disposes column 0 until none remain, because disposing a column shifts the rest
        // down.
        while (treeViewer.getTree().getColumnCount() > 0) {
            treeViewer.getTree().getColumns()[0].dispose();
        }
        for (int i = 0; i < titles.size(); i++) {
            TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.NONE);
            column.getColumn().setText(titles.get(i));
            // The first time a column index is seen it gets 200 for the path column or 120 for a
            // reward column, and that width is stored; later calls reuse the stored value.
            if (columnSizesTransition.size() > i) {
                column.getColumn().setWidth(columnSizesTransition.get(i));
            } else {
                column.getColumn().setWidth(i == 0 ? 200 : 120);
                columnSizesTransition.add(column.getColumn().getWidth());
            }
            column.setLabelProvider(new MarkovSubtreeTransRewLabelProvider(i, sortByJumpState));
            column.setEditingSupport(new TransitionRewardTabEditingSupport(treeViewer, i));
            final int columnIndex = i;
            // Each resize writes into this column's slot, so the width survives the next init; the
            // slot exists because it was added above or on an earlier call.
            column.getColumn().addListener(SWT.Resize, (e) -> columnSizesTransition.set(columnIndex, column.getColumn().getWidth()));
        }
        List<MarkovSubtreeNodePropsSection.Element> elements = new ArrayList<MarkovSubtreeNodePropsSection.Element>();
        // Health-state layout: one top-level element per child of the Markov node, each filled
        // with that child's whole subtree.
        if (!sortByJumpState) {
            for (TreeNode curNode : cn.getChildren()) {
                MarkovSubtreeNodePropsSection.Element element = new MarkovSubtreeNodePropsSection.Element();
                element.node = curNode;
                elements.add(element);
            }
            // Index i of elements matches child i, since the elements were added in child order
            // just above.
            for (int i = 0; i < elements.size(); i++) {
                addTransitionalRewards(cn.getChildren().get(i), elements.get(i), null);
            }
        } else {
            elements = addTransitionalRewardsByJumpState(cn);
        }
        treeViewer.setInput(elements);
    }

    /**
     * Groups the paths below the Markov node by the jump states used among its siblings.
     * 
     * @param cn the Markov node
     * @return one element per jump state
     */
    private List<MarkovSubtreeNodePropsSection.Element> addTransitionalRewardsByJumpState(TreeNode cn) {
        // jumpStates and elements stay parallel: elements.get(i) is the group header for
        // jumpStates.get(i).
        List<String> jumpStates = new ArrayList<String>();
        List<MarkovSubtreeNodePropsSection.Element> elements = new ArrayList<MarkovSubtreeNodePropsSection.Element>();
        List<TreeNode> sibilings = SemanticUtil.getAllSiblings(cn);
        // Keeps only the first sibling for each trimmed jump state name; siblings jumping to
        // "Dead", "Well", "Dead" give two headers, "Dead (Jump State)" then "Well (Jump State)".
        for (TreeNode treeNode2 : sibilings) {
            if ( (treeNode2.getMarkovData() instanceof MarkovJumpTransitionData)
                    && !jumpStates.contains(((MarkovJumpTransitionData) treeNode2.getMarkovData()).getMarkovJumpStateTrimmed())) {
                jumpStates.add(((MarkovJumpTransitionData) treeNode2.getMarkovData()).getMarkovJumpStateTrimmed());
                Element element = new MarkovSubtreeNodePropsSection.Element();
                element.value = ((MarkovJumpTransitionData) treeNode2.getMarkovData()).getMarkovJumpStateTrimmed() + " (Jump State)";
                elements.add(element);
            }
        }
        // For each group, each child of the Markov node adds its pruned subtree if some branch of
        // it reaches that jump state; a child with no such branch adds nothing.
        for (int i = 0; i < jumpStates.size(); i++) {
            for (TreeNode curNode : cn.getChildren()) {
                Element element = getTree(curNode, jumpStates.get(i), null);
                if (element != null) {
                    elements.get(i).elements.add(element);
                }
            }
        }
        return elements;
    }

    /**
     * Builds the tree below cn, keeping only the branches that end in a jump transition to the given jump state.
     * 
     * @param cn
     * @param jumpState
     * @return the tree, or null if no branch reaches the jump state
     */
    private Element getTree(TreeNode cn, String jumpState, List<TreeNode> ignoreNodes) {
        // A node whose own jump transition targets jumpState is returned as a leaf, without its
        // children being visited.
        Element element = new MarkovSubtreeNodePropsSection.Element();
        element.node = cn;
        element.value = cn.getLabelTrimmed();
        if (cn.getMarkovData() instanceof MarkovJumpTransitionData) {
            if (jumpState.equals(((MarkovJumpTransitionData) cn.getMarkovData()).getMarkovJumpStateTrimmed())) {
                return element;
            }
        }

        for (TreeNode curNode : cn.getChildren()) {
            boolean contains = false;
            // Nodes in ignoreNodes are matched by identity, and a matched node is skipped along
            // with everything below it.
            if (ignoreNodes != null) {
                for (TreeNode treeNode : ignoreNodes) {
                    if (treeNode == curNode) {
                        contains = true;
                        break;
                    }
                }
            }
            if (contains) {
                continue;
            }
            Element element2 = getTree(curNode, jumpState, ignoreNodes);
            if (element2 != null) {
                element.elements.add(element2);
            }
        }
        // A node with no matching descendant yields null, which the caller skips; this is what
        // prunes branches that never reach the jump state.
        if (element.elements.isEmpty()) {
            element = null;
        }
        return element;
    }

    /**
     * Mirrors the subtree of cn into element depth first, one child Element per child node in
     * child order, leaving out nodes found in ignoreNodes by identity together with their
     * descendants. Unlike getTree, only node is set, not value.
     */
    private void addTransitionalRewards(TreeNode cn, MarkovSubtreeNodePropsSection.Element element, List<TreeNode> ignoreNodes) {
        for (TreeNode curNode : cn.getChildren()) {
            boolean contains = false;
            if (ignoreNodes != null) {
                for (TreeNode treeNode : ignoreNodes) {
                    if (treeNode == curNode) {
                        contains = true;
                        break;
                    }
                }
            }
            if (contains) {
                continue;
            }
            MarkovSubtreeNodePropsSection.Element curElement = new MarkovSubtreeNodePropsSection.Element();
            element.elements.add(curElement);
            addTransitionalRewards(curNode, curElement, ignoreNodes);
        }
        // The element passed in is already held by the caller's list, so only its node is filled
        // in here.
        element.node = cn;
    }

    /**
     * Adds expand-all and collapse-all buttons, a separator, and a read-only combo hosted in a
     * SEPARATOR tool item, which is how SWT places a control on a toolbar. Combo index 0 is the
     * health-state layout and index 1 the jump-state layout; it starts at 0 to match the initial
     * false sortByJumpState.
     */
    public void createToolbar(ToolBar toolBar) {
        ToolItem expandAll = DialogApplicationUtilities.createToolItem(toolBar, "Expand All levels", "Markov_group_expand");
        expandAll.addSelectionListener((SimpleSelectionListener) treeViewer::expandAll);
        ToolItem collapseAll = DialogApplicationUtilities.createToolItem(toolBar, "Collapse All levels", "Markov_group_collapse");
        collapseAll.addSelectionListener((SimpleSelectionListener) treeViewer::collapseAll);

        // draw separator line:
        new ToolItem(toolBar, SWT.SEPARATOR);

        ToolItem sortToolItem = new ToolItem(toolBar, SWT.SEPARATOR);
        Combo sortCombo = new Combo(toolBar, SWT.READ_ONLY);
        sortCombo.add("Sort by Health State");
        sortCombo.add("Sort by Jump State");
        sortToolItem.setWidth(140);
        sortToolItem.setControl(sortCombo);
        sortCombo.select(0);
        sortCombo.addSelectionListener((SimpleSelectionListener) () -> {
                // Only sets the flag and refreshes the containing section; the tree layout is
                // rebuilt from the flag when init runs.
                switch (sortCombo.getSelectionIndex()) {
                case 0:
                    sortByJumpState = false;
                    containmentSection.refresh();
                    break;
                case 1:
                    sortByJumpState = true;
                    containmentSection.refresh();
                    break;
                default:
                }
            });
    }

    /**
     * Collects siblings whose Markov data is a transition with no rewards or with only empty
     * reward values: rewards "" and "" are ignored, "" and "c" are not. Siblings with other Markov
     * data are never added. The list is then narrowed by getFinalIgnoreList.
     */
    private List<TreeNode> generateIgnoreNodesList(TreeNode cn) {
        List<TreeNode> ignoreNodes = new ArrayList<TreeNode>();
        List<TreeNode> allSiblings = SemanticUtil.getAllSiblings(cn);
        for (TreeNode siblingx : allSiblings) {
            MarkovAnalysisData markovData;
            if ( (markovData = siblingx.getMarkovData()) instanceof MarkovTransitionData) {
                MarkovTransitionData markovTransitionData = (MarkovTransitionData) markovData;
                if (markovTransitionData.getRewards().isEmpty()) {
                    ignoreNodes.add(siblingx);
                    continue;
                }
                boolean trans = true;
                for (TransitionReward transitionReward : markovTransitionData.getRewards()) {
                    if (!transitionReward.getValue().isEmpty()) {
                        trans = false;
                    }
                }
                if (trans) {
                    ignoreNodes.add(siblingx);
                }
            }
        }
        return getFinalIgnoreList(ignoreNodes);
    }

    /**
     * Keeps a candidate only if nothing below it carries rewards, so a node stays shown whenever a
     * descendant still needs showing.
     */
    private List<TreeNode> getFinalIgnoreList(List<TreeNode> ignoreNodes) {
        List<TreeNode> people = new ArrayList<TreeNode>();
        for (TreeNode item : ignoreNodes) {
            if (!isChildWithRewards(item, ignoreNodes)) {
                people.add(item);
            }
        }
        return people;

    }

    /**
     * True as soon as one child is outside ignoreNodes, or is inside it but has children of its
     * own and a child with rewards below. A childless node returns false. Membership here uses
     * List.contains, i.e. equals, not the identity checks of getTree.
     */
    private boolean isChildWithRewards(TreeNode item, List<TreeNode> ignoreNodes) {
        boolean trans = false;
        for (TreeNode transition : item.getChildren()) {
            if (ignoreNodes.contains(transition)) {
                if (!transition.getChildren().isEmpty() && isChildWithRewards(transition, ignoreNodes)) {
                    trans = true;
                    break;
                }
            } else {
                trans = true;
                break;
            }
        }
        return trans;
    }

    /**
     * Selects the layout built by init: false groups by the Markov node's children, true by jump
     * state.
     */
    private boolean                 sortByJumpState             = false;

    @SuppressWarnings("unused")
    private final boolean           allNodes                    = false;

    @SuppressWarnings("unused")
    private final boolean           onlyActivePayoff            = false;

    private final AbstractModelListeningPropertySection containmentSection;

    private final TreeViewer        treeViewer;

    /**
     * Column widths indexed like the columns; grows only in init and is updated by each column's
     * resize listener.
     */
    private final List<Integer> columnSizesTransition = new ArrayList<Integer>();
    private final TabItem tabItem;

    /**
     * Static, so saved expand state is shared by every instance of this tab and outlives it. Keys
     * are TreeItem.toString() strings.
     */
    private static final Set<String> EXPAND_STATE_TRANS_REWARDS = new HashSet<String>();

    /**
     * Adds the key of each collected Element item that is expanded and removes it for each one
     * that is collapsed; items not collected keep whatever entry they had.
     */
    public void saveExpandState() {
        final List<TreeItem> items = new ArrayList<TreeItem>();
        getAllItems(treeViewer.getTree(), items);
        for (TreeItem item : items) {
            if (item.getData() instanceof Element) {
                if (item.getExpanded()) {
                    EXPAND_STATE_TRANS_REWARDS.add(item.toString());
                } else {
                    EXPAND_STATE_TRANS_REWARDS.remove(item.toString());
                }
            }
        }
    }

    /**
     * Top-level items are always collected; descent continues only below expanded ones.
     */
    private void getAllItems(Tree tree, List<TreeItem> items) {
        for (final TreeItem item : tree.getItems()) {
            items.add(item);
            if (item.getExpanded()) {
                getAllItems(item, items);
            }
        }
    }

    /**
     * Below the top level only expanded items are collected, so a collapsed nested item is neither
     * added to nor removed from the saved set.
     */
    private void getAllItems(TreeItem element, List<TreeItem> items) {
        for (final TreeItem item : element.getItems()) {
            if (item.getExpanded()) {
                items.add(item);
                getAllItems(item, items);
            }
        }
    }

    /**
     * Hides the tree while re-expanding, so the intermediate expansions are not drawn, then
     * refreshes once and shows it again.
     */
    public void restoreExpandState() {
        treeViewer.getTree().setVisible(false);
        for (final TreeItem item : treeViewer.getTree().getItems()) {
            expandTree(item, EXPAND_STATE_TRANS_REWARDS);
        }
        treeViewer.refresh();
        treeViewer.getTree().setVisible(true);
    }

    /**
     * For a saved item, expands it one level, which creates its child items, and visits each of
     * them; an item not in the set ends the descent, so everything under it stays collapsed.
     */
    private void expandTree(TreeItem element, Set<String> expandState) {
        if (expandState.contains(element.toString())) {
            treeViewer.expandToLevel(element.getData(), 1);
            treeViewer.refresh(element);
            for (final TreeItem item : element.getItems()) {
                expandTree(item, expandState);
            }
        }
    }
}
