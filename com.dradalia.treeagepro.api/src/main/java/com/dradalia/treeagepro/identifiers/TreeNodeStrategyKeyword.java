/*
 * Keyword _strategy, which yields the strategy index of the current tree node. Unlike the other
 * node keywords, it has no fallback inside a node context.
 */
package com.dradalia.treeagepro.identifiers;

import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.evaluation.EvaluationException;

public final class TreeNodeStrategyKeyword extends TreeNodeKeyword {
	
	private static final String STRATEGY_UNDEFINED_MESSAGE = "_strategy keyword cannot be used in this context";
	
	public TreeNodeStrategyKeyword() {
		super("_strategy");
	}

	@Override
	public Integer getValue() {
		return 0;
	}

	@Override
	public Integer getValue(ITreeNodeProxy rowTreeNode) {
		if (rowTreeNode == null) {
			throw new EvaluationException(STRATEGY_UNDEFINED_MESSAGE);
		}
		return StructuralUtil.getStrategyIndex(rowTreeNode)
				.orElseThrow(() -> new EvaluationException(STRATEGY_UNDEFINED_MESSAGE));
	}
}
