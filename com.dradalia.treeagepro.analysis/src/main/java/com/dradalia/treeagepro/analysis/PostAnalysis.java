/*
 * Static hooks run around an analysis. preAnalysis may clear the calc console and, when user
 * params are given, logs where the seed comes from. Then preAnalysis evaluates the root node's
 * "_pre_analysis" variable, and postAnalysis evaluates "_post_analysis". Each parses the
 * variable's expression with a ParserBag. On a parse error it records the error on the
 * CalcRequirements and, if an analysis is given, copies that error onto it.
 */
package com.dradalia.treeagepro.analysis;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.AnalysisBase.CalcRequirements;
import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.SemanticUtil;

public final class PostAnalysis {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private PostAnalysis() {
	}

	public static void preAnalysis(CalcRequirements calcRequirements) {
		preAnalysis(calcRequirements, null);
	}

	public static void preAnalysis(CalcRequirements calcRequirements, AnalysisBase analysisBase) {
		preAnalysis(calcRequirements, analysisBase, null);
	}

	public static void preAnalysis(CalcRequirements calcRequirements, AnalysisBase analysisBase, MonteBasicUserParams userParams) {
		if (calcRequirements.getTreeDoc().getPreferences().clearConsoleBeforeAnalysis()) {
			ConsoleManager.getInstance().getCalcConsole().clear();
		}
		if (userParams != null) {
			// The wording depends on whether the seed comes from tree preferences. The batch seed
			// is logged either way, and the "#" pattern prints it with no grouping separators.
			final String type = userParams.isSeedEnabled() ? "seed from tree preferences" : "random seed";
			final int seed = userParams.getBatchSeed();
			ConsoleManager.getInstance().getCalcConsole().write("Using {0}: {1,number,#}", true, type, seed);
		}
		evaluateKeyword(calcRequirements, analysisBase, "_pre_analysis", "Pre Analysis keyword");
	}

	public static void postAnalysis(CalcRequirements calcRequirements) {
		postAnalysis(calcRequirements, null);
	}

	public static void postAnalysis(CalcRequirements calcRequirements, AnalysisBase analysisBase) {
		evaluateKeyword(calcRequirements, analysisBase, "_post_analysis", "Post Analysis keyword");
	}

	private static void evaluateKeyword(CalcRequirements calcRequirements, AnalysisBase analysisBase, String keyword, String description) {
		final AnalysisNode rootAnalysis = calcRequirements.getTreeDoc().getRootAnalysisNode();
		final ITreeNodeProxy nodeFacade = rootAnalysis.getTreeNodeFacade();
		TreeNode master = nodeFacade.getTreeNodeMaster();
		// Looks the keyword up as a variable defined on the root's master node; with no definition
		// nothing runs and no error is set.
		VariableDefinition varDefn = SemanticUtil.findVariableDefinition(master, keyword);

		if (varDefn != null) {
			ParserBag parse = ParserBagFactory.getParserBag(rootAnalysis, calcRequirements, description);
			parse.parse(varDefn.getValue());
			if (parse.isError()) {
				String msg = parse.getParserErrorInfo().getErrorDetails();
				// The error is attached to the root master node and nothing is thrown, so callers
				// must check isError themselves.
				calcRequirements.setError(msg, nodeFacade.getTreeNodeMaster());
				if (analysisBase != null) {
					// Replaces the analysis's error object with the one held by the requirements.
					analysisBase.setErrorData(calcRequirements.getErrorData());
				}
			}
		}
	}

}
