/*
 * Lets the user choose which launch pad entries appear on the "create" and "open" tabs, each shown
 * as a checkbox tree of entries grouped under their row label. createControls builds both trees
 * and fills them from LaunchPadHandlerConfig.findConfigs(false). fillFields then checks every
 * entry not listed in the comma-separated "launchPadBlockedItems" preference, and saveFields
 * stores the command ids of unchecked entries back into it.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage;
import com.dradalia.treeagepro.ui.intro.LaunchPadHandlerConfig;
import com.dradalia.treeagepro.ui.widgets.AdvancedCheckboxTreeViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

public class LaunchPadPage extends AbstractPreferencesPage
{
    public static final String ID = "launchPad";

    private AdvancedCheckboxTreeViewer createTree;
    private AdvancedCheckboxTreeViewer openTree;

    public LaunchPadPage()
    {
        super("Launch Pad");
    }

    @Override
    protected Control createControls(Composite parent)
    {
        final Composite root = new Composite(parent, SWT.NONE);
        GridLayout rootLayout = new GridLayout();

        root.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        root.setLayout(rootLayout);

        new Label(root, SWT.NONE).setText("\"Create new\" tab");
        createTree = new AdvancedCheckboxTreeViewer(root, false);
        createTree.getTree().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label label = new Label(root, SWT.NONE);
        label.setText("\"Open\" tab");
        label.setLayoutData(GridDataFactory.swtDefaults().indent(0, 10).create());
        openTree = new AdvancedCheckboxTreeViewer(root, false);
        openTree.getTree().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        fillTrees();

        return null;
    }

    /**
     * Keeps the configs whose tabId matches and sorts them by rowIndex, then groups them by
     * rowLabel in a TreeMap, so groups appear in label order while entries inside each group keep
     * rowIndex order.
     */
    private void fillTree(TreeViewer tabContent, List<LaunchPadHandlerConfig> allConfigs, String tabId)
    {
        List<LaunchPadHandlerConfig> configs = allConfigs.stream()
                .filter(c -> tabId.equals(c.tabId))
                .sorted(Comparator.comparing(c -> c.rowIndex))
                .collect(Collectors.toList());

        List<TreeNode> result = new ArrayList<>();

        TreeMap<String, List<LaunchPadHandlerConfig>> groups = configs.stream()
                .collect(Collectors.groupingBy(c -> c.rowLabel, TreeMap::new, Collectors.toList()));
        groups.values().forEach(c -> {
            // A group node's configId is null, so fillFields never finds it in the blocked list,
            // and the nonNull filter in saveFields skips it.
            TreeNode group = new MyTreeNode(c.get(0).rowLabel, null);
            group.setChildren(c.stream()
                    .map((LaunchPadHandlerConfig e) -> new MyTreeNode(e.preferencesLabel, e.commandId))
                    .toArray(TreeNode[]::new));
            result.add(group);
        });

        tabContent.setInput(result.toArray(new TreeNode[0]));
        // The input array itself is passed back as the expanded elements, so every group starts
        // expanded.
        tabContent.setExpandedElements((TreeNode[]) tabContent.getInput());
    }

    private void fillTrees()
    {
        List<LaunchPadHandlerConfig> allConfigs = LaunchPadHandlerConfig.findConfigs(false);
        fillTree(createTree, allConfigs, "create");
        fillTree(openTree, allConfigs, "open");
    }

    @Override
    protected void fillFields()
    {
        // An empty preference splits to a single empty string, which matches no non-empty command
        // id, so every entry starts checked.
        List<String> blocked = Arrays.asList(PlatformUI.getPreferenceStore().getString("launchPadBlockedItems").split(","));

        // Checked means shown: an item is checked unless its config id is in the blocked list.
        getAllItems().forEach(item -> item.setChecked(!blocked.contains(((MyTreeNode) item.getData()).configId)));

        createTree.refresh();
        openTree.refresh();
    }

    @Override
    protected void saveFields()
    {
        // For example, with entries a, b and c where b and c are unchecked, the stored value is
        // "b,c"; unchecked group nodes add nothing because their id is null.
        String blocked = getAllItems().filter(item -> !item.getChecked())
                .transform(e -> ((MyTreeNode) e.getData()).configId)
                .filter(Objects::nonNull)
                .join(Joiner.on(','));

        PlatformUI.getPreferenceStore().setValue("launchPadBlockedItems", blocked);
    }

    private FluentIterable<TreeItem> getAllItems()
    {
        // Items of both trees are combined, so one preference covers both tabs.
        return FluentIterable.concat(createTree.getAllItems(), openTree.getAllItems());
    }

    /**
     * Tree node that also carries the command id of its launch pad entry, or null for a group
     * heading.
     */
    static class MyTreeNode extends TreeNode
    {
        final String configId;

        public MyTreeNode(String value, String configId)
        {
            super(value);
            this.configId = configId;
        }

        /**
         * Equality is by identity rather than the inherited comparison of values, so entries with
         * the same label stay separate items in the viewer.
         */
        @Override
        public boolean equals(Object o)
        {
            if (o == this)
            {
                return true;
            }
            return false;
        }
    }
}
