package com.dradalia.treeagepro.analysis.sensitivity.internal;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.core.util.SemanticUtil;

/**
 * Special handling for sensitivity iteration keywords <code>_pre_sens_iter</code> and <code>_post_sens_iter</code>.
 */
public final class SensitivityKeywords {

	private final AnalysisBase.CalcRequirements calcRequirements;
	private final String preSensIter;
	private final String postSensIter;
	private final AnalysisNode rootNode;

	/** Creates new class handler for sensitivity keywords
	 * and remembers the names of the keyword variables defined at the root node
	 *
	 * @param calcRequirements calculation requirements holding the tree document
	 */
	public SensitivityKeywords(AnalysisBase.CalcRequirements calcRequirements) {
		this.calcRequirements = calcRequirements;
		rootNode = calcRequirements.getTreeDoc().getRootAnalysisNode();

		TreeNode root = rootNode.getTreeNodeMaster();
		// A keyword name is kept only if the variable is defined at the root. A null name makes
		// the later evaluation do nothing.
		preSensIter = SemanticUtil.findVariableDefinition(root, "_pre_sens_iter") != null ? "_pre_sens_iter" : null;
		postSensIter = SemanticUtil.findVariableDefinition(root, "_post_sens_iter") != null ? "_post_sens_iter" : null;
	}
	
	/**
	 * Evaluates the {@code _pre_sens_iter} variable at the root node, if it is defined.
	 */
	public void evaluatePreSensIter() {
		evaluateKeywordAtRoot(preSensIter);
	}
	
	/**
	 * Evaluates the {@code _post_sens_iter} variable at the root node, if it is defined.
	 */
	public void evaluatePostSensIter() {
		evaluateKeywordAtRoot(postSensIter);
	}

	/** Parses the variable at the root node and reports any parser error.
	 * @param keyword valid variable name or null
	 */
	private void evaluateKeywordAtRoot(String keyword) {
		// A null keyword means the variable was not defined at the root, so nothing is parsed.
		if (keyword != null) {
			ParserBag bag = ParserBagFactory.getParserBag(rootNode, calcRequirements, keyword);
			bag.parse(keyword);
			// A parse error does not throw. It is recorded on calcRequirements against the root
			// tree node, and the caller goes on.
			if (bag.isError()) {
				String msgTemplate = bag.getParserErrorInfo().getErrorDetails();
				calcRequirements.setError(msgTemplate, rootNode.getTreeNodeMaster());
			}
		}
	}
}
