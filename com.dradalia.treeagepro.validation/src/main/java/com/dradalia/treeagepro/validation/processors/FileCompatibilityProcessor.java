/*
 * Scans a tree document for features that its warning messages describe as needing a later
 * release, and adds a warning status for each occurrence found. The features are certain node
 * types and subtypes, nodes with non-default probability coherency, the wccEnabled preference,
 * startup rewards under DES nodes, certain distribution types, global trackers, distSampleCond
 * calls, and the DistByName and DistTransProb checks that CompatibilityHelper runs over all
 * expressions. Every check reports through the addStatus collection inherited from
 * ValidationProcessor. Node warnings carry the node as extended data, while distribution and
 * global-tracker warnings carry a ValidationContext built from the name ID. Formula checks parse
 * expression text with the document's numeric formatting and walk the resulting AST.
 */
package com.dradalia.treeagepro.validation.processors;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.dradalia.model.tree.DESTransitionData;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.StateReward;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TransitionReward;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.ast.AST;
import com.dradalia.treeagepro.ast.ASTFunction;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.compatibility.CompatibilityHelper;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.functions.DistFunctions;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationContext;
import com.dradalia.treeagepro.validation.ValidationStatus;
import com.dradalia.treeagepro.validation.l10n.Messages;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.impl.DiagramImpl;

public class FileCompatibilityProcessor extends ValidationProcessor {

    public FileCompatibilityProcessor(ValidationConfig config){
        super(config);
    }

    @Override
    protected void validate(EObject input) {

        // The input must be a GMF diagram whose element is a TreeDocument; any other input fails
        // these casts with a ClassCastException before any check runs.
        DiagramImpl diagram = (DiagramImpl) input;
        TreeDocument treeDocument = (TreeDocument) diagram.getElement();

        // Warnings for Nodes

        // Summation Nodes
        for (TreeNode node : CompatibilityHelper.getNodesByType(treeDocument, NodeType.SUMMATION_NODE))
            addStatus(createNodeWarningStatus(node, Messages.FileCompatibilityProcessor_sumNode));

        // Time Nodes
        for (TreeNode node : CompatibilityHelper.getNodesByType(treeDocument, NodeType.TIME_NODE))
            addStatus(createNodeWarningStatus(node, Messages.FileCompatibilityProcessor_timeNode));


        // DES Nodes
        for (TreeNode node : CompatibilityHelper.getNodesBySubtype(treeDocument, NodeSubtype.DES_NODE))
            addStatus(createNodeWarningStatus(node, Messages.FileCompatibilityProcessor_desNode));

        // Entry Nodes
        for (TreeNode node : CompatibilityHelper.getNodesBySubtype(treeDocument, NodeSubtype.ENTRY_NODE))
            addStatus(createNodeWarningStatus(node, Messages.FileCompatibilityProcessor_entryNode));

        // Stop Nodes
        for (TreeNode node : CompatibilityHelper.getNodesBySubtype(treeDocument, NodeSubtype.STOP_NODE))
            addStatus(createNodeWarningStatus(node, Messages.FileCompatibilityProcessor_stopNode));

        // PartSA Nodes
        for (TreeNode node : CompatibilityHelper.getNodesByType(treeDocument, NodeType.PART_SA_NODE))
            addStatus(createNodeWarningStatus(node, Messages.FileCompatibilityProcessor_partSANode));

        // Custom Probabilities warnings
        for (TreeNode node : getCustomProbNodes(treeDocument)) {
            // Candidates come from getCustomProbNodes, which keeps every node under the active
            // root whose probability coherency is anything other than FlexType.DEFAULT.
            addStatus(createCustomProbWarningStatus(node));
        }

        // WCC Enabled
        if (TreePreferencesUtils.getBoolean(treeDocument.getActivePreferencesSet(), "wccEnabled"))
            addStatus(new ValidationStatus(ValidationStatus.Status.WARNING, Messages.FileCompatibilityProcessor_WCC, null));

        // Startup rewards
        if (treeDocument.getActiveRootNode() != null) {
            // Startup rewards are searched only from the active root, and the search is skipped
            // entirely when there is none.
            validateStartupRewards(treeDocument.getActiveRootNode());
        }

        // Gompertz Distributions          
        for (DistributionSampler distribution : getDistributionsByType(treeDocument, DistributionType.GOMPERTZ))
        	addStatus(createDistributionWarningStatus(distribution, Messages.FileCompatibilityProcessor_GompertzDistribution));

        // General Gamma Distributions
        for (DistributionSampler distribution : getDistributionsByType(treeDocument, DistributionType.GENERALIZED_GAMMA))
        	addStatus(createDistributionWarningStatus(distribution, Messages.FileCompatibilityProcessor_GeneralizedGammaDistribution));

        // Table Prob Distributions
        for (DistributionSampler distribution : getDistributionsByType(treeDocument, DistributionType.TABLE_PROB))
        	addStatus(createDistributionWarningStatus(distribution, Messages.FileCompatibilityProcessor_TableProbDistribution));
        
        // MultiNormal Distributions
        for (DistributionSampler distribution : getDistributionsByType(treeDocument, DistributionType.MULTI_NORMAL))
        	addStatus(createDistributionWarningStatus(distribution, "MultiNormal distribution (matrix). Requires DradaLia Pro 2019, R2.0 or later"));
        
        // PERT Distributions
        for (DistributionSampler distribution : getDistributionsByType(treeDocument, DistributionType.PERT))
        	addStatus(createDistributionWarningStatus(distribution, "PERT distribution. Requires DradaLia Pro 2020, R1.0 or later"));

        // Hazard Distributions
        for (DistributionSampler distribution : getDistributionsByType(treeDocument, DistributionType.HAZARD_TABLE))
        	addStatus(createDistributionWarningStatus(distribution, "Hazard table distribution. Requires DradaLia Pro 2023, R2.0 or later"));
        // Hazard tables and hazard expressions are separate distribution types, so each needs its
        // own pass even though the two messages name the same requirement.
        for (DistributionSampler distribution : getDistributionsByType(treeDocument, DistributionType.HAZARD_EXPRESSION))
        	addStatus(createDistributionWarningStatus(distribution, "Hazard expression distribution. Requires DradaLia Pro 2023, R2.0 or later"));
        	
        // Globals
        for (Tracker global : treeDocument.getGlobals())
        	addStatus(createGlobalTrackerWarningStatus(global, Messages.FileCompatibilityProcessor_Global));

        // distSampleCond formula
        if (treeDocument.getActiveRootNode() != null) {
            // The document's numeric formatting is passed to every parse, so formula text is read
            // with the same number format the document uses.
            NumericFormatting format = TreeDocumentProxy.getAdapter(treeDocument).getNumericFormatting();
            // The function name is taken from the FN_DISTSAMPLECOND enum entry rather than written
            // out here; matching against it ignores case.
            validateFunction(treeDocument.getActiveRootNode(), DistFunctions.DistFunctionID.FN_DISTSAMPLECOND.funcName, format, Messages.FileCompatibilityProcessor_DistSampleCondFunction);
        }
        
        // Expressions
        List<ASTNode> formulas = CompatibilityHelper.getAllExpressions(treeDocument);

        // DistByName
        if (CompatibilityHelper.useDistByName(formulas))
            addStatus(new ValidationStatus(ValidationStatus.Status.WARNING, Messages.FileCompatibilityProcessor_DistByName, null));

        // DistTransProb
        if (CompatibilityHelper.useDistTransProb(formulas))
            addStatus(new ValidationStatus(ValidationStatus.Status.WARNING, Messages.FileCompatibilityProcessor_DistTransProb, null));

        // Made it all the way through the checks without error or warning - return "success"
        if (noWarningsAndErrors())
            addStatus(ValidationStatus.SUCCESS_STATUS);

    }

    /**
     * Puts the offending node in the extended data so the warning can point back to that node.
     */
    private static ValidationStatus createNodeWarningStatus(TreeNode node, String warningMsg) {
        ValidationStatus warningStatus = new ValidationStatus(ValidationStatus.Status.WARNING, warningMsg, null);
        warningStatus.setExtendedData(node);
        return warningStatus;
    }

    /**
     * Behaves like createNodeWarningStatus but always uses the flexible-probability message.
     */
    private static ValidationStatus createCustomProbWarningStatus(TreeNode node) {
        ValidationStatus warningStatus = new ValidationStatus(ValidationStatus.Status.WARNING, Messages.FileCompatibilityProcessor_probFlex, null);
        warningStatus.setExtendedData(node);
        return warningStatus;
    }

    /**
     * Distributions are identified by name ID inside a DISTRIBUTION context rather than by the
     * sampler object itself.
     */
    private static ValidationStatus createDistributionWarningStatus(DistributionSampler distribution, String warningMsg) {
        ValidationStatus warningStatus = new ValidationStatus(ValidationStatus.Status.WARNING, warningMsg, null);
        warningStatus.setExtendedData(new ValidationContext(distribution.getNameID(), ValidationContext.Context.DISTRIBUTION));
        return warningStatus;
    }
    
    /**
     * Mirrors createDistributionWarningStatus but tags the tracker's name ID as GLOBAL_TRACKER.
     */
    private static ValidationStatus createGlobalTrackerWarningStatus(Tracker tracker, String warningMsg) {
        ValidationStatus warningStatus = new ValidationStatus(ValidationStatus.Status.WARNING, warningMsg, null);
        warningStatus.setExtendedData(new ValidationContext(tracker.getNameID(), ValidationContext.Context.GLOBAL_TRACKER));
        return warningStatus;
    }

    /**
     * Returns a lazy filtered view, so the document's distribution list is re-read each time the
     * result is iterated.
     */
    private static Iterable<DistributionSampler> getDistributionsByType(TreeDocument treeDocument, DistributionType type) {
        return Iterables.filter(treeDocument.getDistributions(), sampler-> sampler.getType() == type);
    }

    /**
     * The predicate is applied to nodes under the active root only, not to every root the document
     * may hold.
     */
    private static Iterable<TreeNode> getCustomProbNodes(TreeDocument treeDocument) {
        return CompatibilityHelper.getNodesByPredicate(treeDocument.getActiveRootNode(), node -> node.getProbCoherency() != FlexType.DEFAULT);
    }

    /**
     * Walks down from the given node until it reaches a DES node, then checks only that node's
     * direct children; nodes below a DES node's children are never visited.
     */
    private void validateStartupRewards(TreeNode currentNode) {
        if (currentNode.getNodeSubtype() == NodeSubtype.DES_NODE) {
            for (TreeNode child : currentNode.getChildren()) {
                // Only children carrying MarkovStateData can hold state reward sets, so other
                // children are skipped.
                if (child.getMarkovData() instanceof MarkovStateData) {
                    MarkovStateData data = (MarkovStateData) child.getMarkovData();
                    for(StateRewards rewardSet : data.getRewards()) {
                        // One warning is added per reward set that has a startup value. A child
                        // with two such sets therefore gets two identical warnings.
                        if (rewardSet.getStartup() != null)
                            addStatus(createNodeWarningStatus(child, Messages.FileCompatibilityProcessor_startupReward));
                    }
                }

            }
        } else {
            // A node that is not a DES node is never checked itself; the search recurses into each
            // child instead.
            for (TreeNode child : currentNode.getChildren()) {
                validateStartupRewards(child);
            }
        }
    }

    /**
     * Adds one warning per node that references funcName anywhere in its expressions, so a node
     * with several references is still reported once.
     */
    private void validateFunction(TreeNode rootNode, String funcName, NumericFormatting format, String warning) {
        // The semantic traverser decides which nodes are reachable from the root; each visited
        // node is tested on its own.
        for (TreeNode node : SemanticUtil.TREE_NODE_SEMANTIC_TRAVERSER.breadthFirst(rootNode)) {
            if (hasFunctionReference(node, funcName, format)) {
                addStatus(createNodeWarningStatus(node, warning));
            }
        }
    }

    /**
     * Checks a node's expressions in a fixed order and returns true at the first match: variable
     * definitions, then Markov or DES reward expressions, then payoffs.
     */
    private static boolean hasFunctionReference(TreeNode node, String funcName, NumericFormatting format) {
        // A null definitions list is replaced by an empty list, so the loop simply does nothing
        // for such nodes.
        for (VariableDefinition varDef : MoreObjects.firstNonNull(node.getVariableDefinitionsOrNull(), ImmutableList.<VariableDefinition>of())) {
            if (hasFunctionReference(varDef.getValue(), funcName, format))
                return true; 
        }

        MarkovAnalysisData data = node.getMarkovData();
        // Markov state data and DES transition data both expose StateRewards lists, so one loop
        // handles both kinds.
        if (data instanceof MarkovStateData || data instanceof DESTransitionData) {
            final List<StateRewards> rewards = (data instanceof MarkovStateData) ?
                    ((MarkovStateData) data).getRewards() : ((DESTransitionData) data).getRewards();
            for (StateRewards world : rewards) {
                if (hasFunctionReference(world.getInit(), funcName, format)
                        || hasFunctionReference(world.getIncr(), funcName, format)
                        || hasFunctionReference(world.getFinal(), funcName, format)
                        || hasFunctionReference(world.getStartup(), funcName, format)
                        || hasFunctionReference(world.getFixed(), funcName, format)
                        || hasFunctionReference(world.getRate(), funcName, format)) {
                    return true;
                }
            }
        } else if (data instanceof MarkovTransitionData) {
            for (TransitionReward reward : ((MarkovTransitionData) data).getRewards()) {
                if (hasFunctionReference(reward.getValue(), funcName, format))
                    return true;
            }
        }

        // Payoffs are checked only on terminal nodes outside a Markov subtree; terminals inside
        // one are skipped by this check.
        if (node.getNodeType() == NodeType.TERMINAL_NODE && !MarkovStructuralUtil.isOnMarkovSubtree(node)) {
            for (Payoff payoff : node.getPayoffs()) {
                if (hasFunctionReference(payoff.getValue(), funcName, format))
                    return true;
            }
        }
        return false;
    }

    /**
     * Parses the text and searches the entire AST for a function node whose identifier equals
     * funcName, ignoring case. For example, DISTSAMPLECOND(...) matches distSampleCond.
     */
    private static boolean hasFunctionReference(String text, String funcName, NumericFormatting format) {
        // Any RuntimeException from parsing or traversal is swallowed, so unparsable text counts
        // as no reference.
        try {
            ASTNode ast = Parser.parse(text, format);
            for (ASTNode astNode : AST.TRAVERSER.breadthFirst(ast)) {
                if (astNode instanceof ASTFunction && funcName.equalsIgnoreCase(((ASTFunction) astNode).getIdentifier())) {
                    return true;
                }
            }
        } catch (RuntimeException ignored) {}
        return false;
    }

    /**
     * A missing reward short-circuits to false before its value is parsed.
     */
    private static boolean hasFunctionReference(StateReward v, String funcName, NumericFormatting format) {
        return (v != null && hasFunctionReference(v.getValue(), funcName, format));
    }

}
