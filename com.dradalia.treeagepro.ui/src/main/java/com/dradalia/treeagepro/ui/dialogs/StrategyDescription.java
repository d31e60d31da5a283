/*
 * Holds a strategy's id, label and user-written description, and moves descriptions between a
 * tree's strategy nodes and a single preference string. getStrategyDescriptions lists the
 * strategies, load fills in their text from the cached string in the form "id=text; id=text", and
 * save writes that string back, commits it, refreshes the cache and copies non-empty descriptions
 * into node comments.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import java.util.List;

public class StrategyDescription {

    public String nameId;
    public String label;
    public String description;

    public StrategyDescription(String nameId, String label, String description) {
        this.nameId = nameId;
        this.label = label;
        this.description = description;
    }

    public static final String WORKBOOK_EXPORT_MODEL_DESCRIPTION = "WorkbookExportModelDescription";
    public static final String WORKBOOK_EXPORT_STRATEGY_DESCRIPTIONS = "WorkbookExportStrategyDescriptionList";

    public static List<StrategyDescription> getStrategyDescriptions(TreeNode root)
    {
        List<StrategyDescription> descriptions = Lists.newArrayList();
        // A decision root makes each non-excluded child a strategy; any other root is itself the
        // only strategy. Descriptions always start empty here.
        if (root.getNodeType() == NodeType.DECISION_NODE)
            root.getChildren().forEach(child -> {
                if (!child.isStrategyExcluded()) {
                    descriptions.add(new StrategyDescription(child.getNameID(), child.getLabelTrimmed(), ""));
                }
            });
        else
            descriptions.add(new StrategyDescription(root.getNameID(), root.getLabelTrimmed(), ""));
        return descriptions;
    }

    public static List<StrategyDescription> load(TreePreferencesCache cache, TreeNode node)
    {
        List<StrategyDescription> descriptions = getStrategyDescriptions(node);
        String descriptionsVals = cache.get(WORKBOOK_EXPORT_STRATEGY_DESCRIPTIONS);
        if (!Strings.isNullOrEmpty(descriptionsVals))
            Splitter.on(";").trimResults().split(descriptionsVals).forEach(item -> {
                List<String> values = Splitter.on("=").splitToList(item);
                if (values.size() > 1)
                    descriptions.stream().filter(d -> d.nameId.equals(values.get(0))).findFirst()
                            .ifPresent(d -> d.description = values.get(1));
            });
        return descriptions;
    }

    public static void save(List<StrategyDescription> descriptions, TreePreferences prefs, TreeDocument doc)
    {
        // Semicolons and equals signs in the text become spaces so load can split the string
        // again, e.g. "a=b;c" is stored as "a b c".
        String str = Joiner.on("; ").join(descriptions.stream()
                .map(d -> String.format("%s=%s", d.nameId, d.description.replaceAll(";", " ").replaceAll("=", " ")))
                .iterator());
        // Commit comes before the cache refresh so that a later load reading the cache sees the
        // new string.
        TreePreferencesUtils.setPref(prefs.getPrefsSet(), WORKBOOK_EXPORT_STRATEGY_DESCRIPTIONS, str);
        prefs.commit();
        prefs.updateValuesCache();
        descriptions.forEach(item -> {
            // An empty description leaves the node's existing comment untouched rather than
            // clearing it.
            if (!Strings.isNullOrEmpty(item.description))
                SemanticUtil.findNode(doc, item.nameId).setComment(item.description);
        });
    }

    public String getDescription()
    {
        return description;
    }

}
