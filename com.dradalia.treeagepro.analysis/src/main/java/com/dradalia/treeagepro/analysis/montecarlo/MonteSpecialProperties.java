/*
 * Looks up, once at construction, which of eleven reserved Monte Carlo keywords the root node
 * defines as variables, and later evaluates each defined keyword at a fixed point of a simulation
 * run. The trial, sample and info-sample hooks always parse at the root node proxy, while the
 * cycle, cycle-trial and stop-cycle hooks parse at whatever node the caller passes. A keyword the
 * tree does not define is stored as null, and its hook then does nothing. Parse errors are not
 * thrown but recorded on the shared CalcRequirements, together with the tree node where evaluation
 * happened.
 */
package com.dradalia.treeagepro.analysis.montecarlo;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.core.util.NodeStrings;
import com.dradalia.treeagepro.core.util.SemanticUtil;

/**
 * Class is for top level "special properties": the Monte Carlo keyword expressions defined at the tree root node, evaluated before and after
 * trials, samples and cycles, and for the early termination condition.
 */
public class MonteSpecialProperties {
    /**
     * Each keyword field holds either its reserved keyword name or null, and null turns the
     * matching public hook into a no-op.
     */
    private final String preTrialEval;
    private final String postTrialEval;

    private final String preSampleEval;
    private final String postSampleEval;

    private final String preInfoSampleEval;
    private final String postInfoSampleEval;

    private final String preCycleEval;
    private final String postCycleEval;
    private final String preCycleTrialEval;
    private final String postCycleTrialEval;

    private final String stopCycleEval;

    /**
     * Root node proxy captured at construction; the root-level hooks evaluate against it, not
     * against any node passed in.
     */
    private final IAnalysisNodeProxy rootNodeProxy;
    private final AnalysisBase.CalcRequirements calcRequirements;


    // returns the keyword only if the tree defines it as a variable
    private static String checkDefinition(TreeNode rootNode, String keyword) {
        return (SemanticUtil.findVariableDefinition(rootNode, keyword) != null) ? keyword : null;
    }

    public MonteSpecialProperties(AnalysisBase.CalcRequirements cr) {
        calcRequirements = cr;
        // The root proxy and its master TreeNode must be available when this object is built,
        // since every definition lookup below runs against the root.
        rootNodeProxy = cr.getTreeDoc().getRootAnalysisNode();
        TreeNode rootNode = rootNodeProxy.getTreeNodeMaster();
        // For example, if the root defines _monte_pre_trial_eval but not _monte_post_trial_eval,
        // preTrialEval keeps the keyword and postTrialEval stays null, so postTrialEval() returns
        // without parsing anything.
        preTrialEval = checkDefinition(rootNode, "_monte_pre_trial_eval");
        postTrialEval = checkDefinition(rootNode, "_monte_post_trial_eval");
        preSampleEval = checkDefinition(rootNode, "_monte_pre_sample_eval");
        postSampleEval = checkDefinition(rootNode, "_monte_post_sample_eval");
        preInfoSampleEval = checkDefinition(rootNode, "_monte_pre_info_sample_eval");
        postInfoSampleEval = checkDefinition(rootNode, "_monte_post_info_sample_eval");
        preCycleEval = checkDefinition(rootNode, "_monte_pre_cycle_eval");
        postCycleEval = checkDefinition(rootNode, "_monte_post_cycle_eval");
        preCycleTrialEval = checkDefinition(rootNode, "_monte_pre_cycle_trial_eval");
        postCycleTrialEval = checkDefinition(rootNode, "_monte_post_cycle_trial_eval");
        stopCycleEval = checkDefinition(rootNode, "_monte_stop_cycle_eval");
    }

    public void preInfoSampleEval() {
        evaluateKeywordAtRoot(preInfoSampleEval);
    }

    public void preSampleEval() {
        evaluateKeywordAtRoot(preSampleEval);
    }

    public void preTrialEval() {
        evaluateKeywordAtRoot(preTrialEval);
    }

    /**
     * Cycle hooks take the node from the caller, so the keyword is parsed in that node's context
     * rather than at the root.
     */
    public void preCycleEval(IAnalysisNodeProxy node) {
        evaluateKeyword(preCycleEval, node);
    }

    public void preCycleTrialEval(IAnalysisNodeProxy node) {
        evaluateKeyword(preCycleTrialEval, node);
    }

    public void postCycleEval(IAnalysisNodeProxy node) {
        evaluateKeyword(postCycleEval, node);
    }

    public void postCycleTrialEval(IAnalysisNodeProxy node) {
        evaluateKeyword(postCycleTrialEval, node);
    }

    public void postTrialEval() {
        evaluateKeywordAtRoot(postTrialEval);
    }

    public void postSampleEval() {
        evaluateKeywordAtRoot(postSampleEval);
    }

    public void postInfoSampleEval() {
        evaluateKeywordAtRoot(postInfoSampleEval);
    }

    public void stopCycleEval(IAnalysisNodeProxy node) {
        evaluateKeyword(stopCycleEval, node);
    }

    /**
     * The parser bag is built at the root and labelled with the monte-keyword string from
     * NodeStrings rather than the keyword itself; the parse-and-report step is then shared with
     * the node variant.
     */
    private void evaluateKeywordAtRoot(String keyword) {
        if (keyword != null) {
            ParserBag pb = ParserBagFactory.getParserBag(
                    rootNodeProxy,
                    calcRequirements,
                    NodeStrings.whatString(NodeStrings.PWhat.pwhat_monteKeyword));
            evaluateKeyword(keyword, rootNodeProxy, pb);
        }
    }

    /**
     * Unlike the root variant, the parser bag is created for the supplied node and labelled with
     * the keyword name.
     */
    private void evaluateKeyword(String keyword, IAnalysisNodeProxy nodeProxy) {
        if (keyword != null) {
            ParserBag pb = ParserBagFactory.getParserBag(
                    nodeProxy,
                    calcRequirements,
                    keyword);
            evaluateKeyword(keyword, nodeProxy, pb);
        }

    }

    /**
     * Parsing the keyword is what evaluates it; a failure is passed to setError with the parser's
     * error details and the master TreeNode of the node evaluated at, and the method returns
     * normally.
     */
    private void evaluateKeyword(String keyword, IAnalysisNodeProxy nodeProxy, ParserBag pb) {
        pb.parse(keyword);
        if (pb.isError()) {
            String message = pb.getParserErrorInfo().getErrorDetails();
            calcRequirements.setError(message, nodeProxy.getTreeNodeMaster());
        }
    }
}
