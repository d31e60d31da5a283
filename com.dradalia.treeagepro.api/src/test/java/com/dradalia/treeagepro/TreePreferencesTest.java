package com.dradalia.treeagepro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.AnalysisType;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.StoredAnalysis;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job: read and write the tree preferences of a document, as the editor's property sections and analyses do. */
class TreePreferencesTest {

    @Test
    void documentPreferencesAreReadWithDefaultsAndWrittenBack() {
        TreeNode root = TreeFactory.eINSTANCE.createTreeNode();
        root.setNodeType(NodeType.DECISION_NODE);
        TreeDocument doc = SemanticUtil.createDocument(root);

        // nothing set in the document: PrefConst's defaults answer
        TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(doc);
        assertEquals(PrefConst.CalcType.ct_simple, prefs.getCalculationMethod());
        assertEquals("Active Payoff", prefs.getPayoffName(1));

        TreePreferencesSet set = prefs.getPrefsSet();
        TreePreferencesUtils.setPref(set, PrefConst.CALCULATION_METHOD, PrefConst.V_BENEFIT_COST);
        TreePreferencesUtils.setPrefInt(set, PrefConst.NUMBER_OF_ENABLED_PAYOFFS, 3);
        TreePreferencesUtils.setPrefBoolean(set, PrefConst.USE_CUSTOM_PAYOFFS_NAMES, true);
        TreePreferencesUtils.setPref(set, PrefConst.CUSTOM_PAYOFF_NAME + 3, "QALY");
        prefs.commit();

        TreePreferences read = TreePreferencesRegistry.getTreePreferences(doc);
        assertEquals(PrefConst.CalcType.ct_benCost, read.getCalculationMethod());
        assertEquals(3, read.numberOfEnabledPayoffs());
        assertEquals("Benefit", read.getPayoffName(1));
        assertEquals("Cost", read.getPayoffName(2));
        assertEquals("QALY", read.getPayoffName(3));
        // benefit-cost computes payoffs 1 and 2; the third is an extra one, computed only when asked for
        assertEquals(List.of(1, 2), TreePreferencesUtils.getPayoffs(doc));
        TreePreferencesUtils.setPrefBoolean(doc.getActivePreferencesSet(), PrefConst.CALCULATE_EXTRA_PAYOFFS, true);
        assertEquals(List.of(1, 2, 3), TreePreferencesUtils.getPayoffs(doc));
    }

    @Test
    void namesIgnoreCaseAndAnUnchangedValueIsNoWrite() {
        TreePreferencesSet set = TreeFactory.eINSTANCE.createTreePreferencesSet();
        TreePreferencesUtils.setPref(set, "customPayoffName2", "Cost");
        assertFalse(TreePreferencesUtils.setPref(set, "customPayoffName2", "Cost"));
        TreePreferencesUtils.setPref(set, "CUSTOMPAYOFFNAME2", "Price");
        assertEquals("Price", TreePreferencesUtils.getPref(set, "customPayoffName2"));
        assertEquals(1, set.getPrefs().size());
        // a number where a number is expected; a boolean read as 0/1, and the default when unset
        assertEquals(0, TreePreferencesUtils.getInt(set, "customPayoffName2"));
        assertEquals(1, TreePreferencesUtils.getInt(set, PrefConst.ACTIVE_PAYOFF, 1));
    }

    /** A stored analysis copied and then edited, as a script runs one without its report, leaves the stored lines. */
    @Test
    void editingACopiedStoredAnalysisLeavesTheOriginal() {
        StoredAnalysis stored = new StoredAnalysis(AnalysisType.ASEQUENCE, "Steps", "", "first\nsecond", null, null);
        StoredAnalysis copy = new StoredAnalysis(stored);
        copy.setContent("other");
        assertEquals("first\nsecond\n", stored.getContent());
        assertEquals("other\n", copy.getContent());
    }

    /** The transition reward row the Markov properties offer before a reward exists, as its dialog's OK writes it. */
    @Test
    void aCommentOnATransitionRewardNotYetGivenAValueAddsNoReward() {
        TreeNode root = TreeFactory.eINSTANCE.createTreeNode();
        root.setNodeType(NodeType.DECISION_NODE);
        SemanticUtil.createDocument(root);
        TreeNode transition = TreeFactory.eINSTANCE.createTreeNode();
        transition.setNodeType(NodeType.TERMINAL_NODE);
        MarkovTransitionData data = TreeFactory.eINSTANCE.createMarkovTransitionData();
        transition.setMarkovData(data);
        root.getChildren().add(transition);

        Parseable reward = (Parseable) VariablesMarkovInfoPrefs.createRewardsList(transition, true).get(0).getChild();
        reward.setValue("");
        reward.setComment("to be costed");
        assertEquals(0, data.getRewards().size());
    }
}
