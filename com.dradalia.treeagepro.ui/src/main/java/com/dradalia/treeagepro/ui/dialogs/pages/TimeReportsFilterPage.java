/*
 * Preferences page that chooses which payoffs, distributions and trackers a tree's time reports
 * include, with checkboxes to turn reports on and to skip node-ID changes. createControls maps
 * each distribution's name ID to its index and builds the checkbox tree. fillFields reads three
 * comma-separated preference strings and checks the matching tree nodes, and saveFields writes the
 * checked nodes back in the same formats. Payoffs are stored as 1-based positions, distributions
 * as index strings found through the map, and trackers as lowercased values. The map and the
 * preference cache come from createControls, so it must run before fillFields or saveFields.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.google.common.collect.Sets;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.widgets.AttributesChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class TimeReportsFilterPage extends TreePreferencesPage {

    /**
     * Used both to split stored preference strings and to join saved ones, so what saveFields
     * writes is what fillFields can read.
     */
    private static final String DELIMETER = ",";

    private AttributesChecker tree;
    private Button enabledButton;
    private Button skipNodeidChanges;
    /**
     * Keys are distribution name IDs, which tree node values are compared against; values are the
     * index strings kept in the timeReportDistributions preference.
     */
    private final Map<String, String> distNameToIndexMap = new HashMap<>();
    /**
     * Shared with the AttributesChecker, and read by fillFields to get the active payoffs.
     */
    private TreePreferencesCache prefs;

    public TimeReportsFilterPage() {
        super(Messages.TimeReportsFilterPage_Title);
    }

    @Override
    protected Control createControls(final Composite parent) {
        TreeDocument treeDocument = ((TreePreferencesDialog) getContainer()).getTreeDocument();

        // A distribution at index 3 is stored as "3"; if two distributions share a name ID, the
        // later one's index wins.
        for (DistributionSampler distributionSampler : treeDocument.getDistributions()) {
            distNameToIndexMap.put(distributionSampler.getNameID(), Integer.toString(distributionSampler.getIndex()));
        }

        Composite tableComposite = new Composite(parent, SWT.NONE);
        GridLayout tableCompositeLayout = new GridLayout();
        tableCompositeLayout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
        tableCompositeLayout.verticalSpacing = convertVerticalDLUsToPixels(3);
        tableCompositeLayout.marginWidth = 0;
        tableCompositeLayout.marginHeight = 0;
        tableComposite.setLayout(tableCompositeLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableComposite.setLayoutData(gridData);
        enabledButton = DialogUtilities.createCheckBox(tableComposite, Messages.TimeReportsFilterPage_check1, false);
        skipNodeidChanges = DialogUtilities.createCheckBox(tableComposite, Messages.TimeReportsFilterPage_check2, false);

        new Label(tableComposite, SWT.NONE).setText("Choose which values to track:");
        prefs = new TreePreferencesCache(getPrefSet());
        tree = new AttributesChecker(tableComposite, treeDocument, prefs);

        return parent;
    }

    @Override
    protected void relateControls() {
        // Only the enable checkbox drives related controls; refreshControls derives the tree's and
        // skip checkbox's enabled state from it.
        enabledButton.addSelectionListener(new AbstractPreferencesPage.RelationListener());
    }

    protected void refreshControls() {
        // The tree and the skip checkbox can be used only while time reports are enabled.
        boolean isEnabled = enabledButton.getSelection();
        tree.getTree().setEnabled(isEnabled);
        skipNodeidChanges.setEnabled(isEnabled);
        super.refreshControls();
    }

    @Override
    protected void fillFields() {
        enabledButton.setSelection(Boolean.parseBoolean(get("timeReportsEnabled")));
        skipNodeidChanges.setSelection(Boolean.parseBoolean(get("timeReportSkipNodeID")));
        // Attributes are refreshed before check states are set, so the loops below walk the
        // current nodes.
        tree.refreshAttributes();

        List<Integer> activePayoffs = TreePreferencesUtils.getActivePayoffs(prefs);

        Set<String> timeReportPayoffs = getTimeReportPref("timeReportPayoffs");
        Set<String> timeReportDistributions = getTimeReportPref("timeReportDistributions");
        Set<String> timeReportTrackers = getTimeReportPref("timeReportTrackers");

        // When all three stored sets are empty, for example before anything was saved, payoffs
        // fall back to the active payoffs; distributions and trackers then stay unchecked.
        boolean forceUseActive = timeReportPayoffs.isEmpty() && timeReportDistributions.isEmpty()
                && timeReportTrackers.isEmpty();

        // Payoff nodes are matched by 1-based position: the second node is checked if "2" is
        // stored, or, in fallback, if 2 is among the active payoffs.
        int payoffIndex = 1;
        for (TreeNode treeNode : tree.elements[0]) {
            tree.setChecked(
                    treeNode, forceUseActive
                            ? activePayoffs.contains(payoffIndex)
                            : timeReportPayoffs.contains(Integer.toString(payoffIndex)));
            payoffIndex++;
        }
        for (TreeNode treeNode : tree.elements[1]) {
            tree.setChecked(treeNode, timeReportDistributions.contains(distNameToIndexMap.get(treeNode.getValue())));
        }
        for (TreeNode treeNode : tree.elements[2]) {
            // Compared in lowercase to match the lowercase form saveFields writes.
            tree.setChecked(treeNode, timeReportTrackers.contains(treeNode.getValue().toString().toLowerCase()));
        }
    }

    @Override
    protected void saveFields() {
        List<String> includedPayoffs = new ArrayList<>();
        // Same 1-based numbering as fillFields; checking the first and third payoffs saves "1,3".
        int payoffIndex = 1;
        for (TreeNode treeNode : tree.elements[0]) {
            if (tree.getChecked(treeNode)) {
                includedPayoffs.add(Integer.toString(payoffIndex));
            }
            payoffIndex++;
        }
        set("timeReportPayoffs", String.join(DELIMETER, includedPayoffs));

        Iterator<TreeNode> iterator;

        List<String> includedDistributions = new ArrayList<>();
        // Checked distributions are saved as their index strings from the map, not as their names.
        for (iterator = Arrays.stream(tree.elements[1]).iterator(); iterator.hasNext();) {
            TreeNode treeNode = iterator.next();
            if (tree.getChecked(treeNode)) {
                includedDistributions.add(distNameToIndexMap.get(treeNode.getValue()));
            }
        }
        set("timeReportDistributions", String.join(DELIMETER, includedDistributions));

        List<String> includedTrackers = new ArrayList<>();
        for (TreeNode treeNode : tree.elements[2]) {
            if (tree.getChecked(treeNode)) {
                includedTrackers.add(treeNode.getValue().toString().toLowerCase());
            }
        }
        set("timeReportTrackers", String.join(DELIMETER, includedTrackers));

        // Reports are saved as enabled only if the box is ticked and at least one item is checked;
        // a ticked box with nothing checked saves "false".
        setValue(
                "timeReportsEnabled",
                Boolean.toString(enabledButton.getSelection()
                        && (!includedPayoffs.isEmpty()
                                || !includedDistributions.isEmpty()
                                || !includedTrackers.isEmpty())));
        set("timeReportSkipNodeID", skipNodeidChanges);
    }

    /**
     * An empty stored value gives an empty set, where splitting would give a set holding one empty
     * string; "1,3" gives {"1", "3"}.
     */
    private Set<String> getTimeReportPref(String pref) {
        String stringValue = get(pref);
        return stringValue.isEmpty() ? Set.of() : Sets.newHashSet(stringValue.split(DELIMETER));
    }

    @Override
    public String getDescription2() {
        return Messages.TimeReportsFilterPage_description2;
    }
}
