/*
 * Runs the optional _pre_cohort_cycle and _post_cohort_cycle variables at the root analysis node.
 * The constructor checks once whether each variable is defined on the root's master tree node and
 * stores either its name or null. The evaluate methods parse the stored name through a parser bag
 * built for the root, and report any parse error to the calculation requirements against the
 * root's master node. A variable that is not defined makes its evaluate call do nothing.
 */
package com.dradalia.treeagepro.analysis.markov.internal;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.core.util.SemanticUtil;

public final class MarkovKeywords
{
    private final AnalysisBase.CalcRequirements calcRequirements;
    private final String preCohortCycle;
    private final String postCohortCycle;
    private final AnalysisNode rootNode;
    
    public MarkovKeywords(AnalysisBase.CalcRequirements calcRequirements)
    {
        this.calcRequirements = calcRequirements;
        rootNode = calcRequirements.getTreeDoc().getRootAnalysisNode();
        TreeNode treeNode = rootNode.getTreeNodeMaster();
        // The lookup happens only once per instance, so a definition added after construction is
        // not seen.
        preCohortCycle = (SemanticUtil.findVariableDefinition(treeNode, "_pre_cohort_cycle") == null) ? null : "_pre_cohort_cycle";
        postCohortCycle = (SemanticUtil.findVariableDefinition(treeNode, "_post_cohort_cycle") == null) ? null : "_post_cohort_cycle";
    }
    
    public void evaluatePreCohortCycle()
    {
        evaluateKeywordAtRoot(preCohortCycle);
    }
    
    public void evaluatePostCohortCycle()
    {
        evaluateKeywordAtRoot(postCohortCycle);
    }
    
    private void evaluateKeywordAtRoot(String keyword)
    {
        if (keyword != null)
        {
            ParserBag parserBag = ParserBagFactory.getParserBag(rootNode, calcRequirements, keyword);
            parserBag.parse(keyword);
            if (parserBag.isError())
            {
                String error = parserBag.getParserErrorInfo().getErrorDetails();
                calcRequirements.setError(error, rootNode.getTreeNodeMaster());
            }
        }
    }
}
