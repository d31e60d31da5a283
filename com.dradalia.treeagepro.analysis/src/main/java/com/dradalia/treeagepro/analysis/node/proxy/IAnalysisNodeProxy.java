/*
 * Contract for analysis-time proxies over tree nodes. It combines navigation (parent, children,
 * enclosing Markov node), access to the wrapped TreeNode and its facade, and evaluation of
 * probabilities, expected values and tracker parseables. AnalysisNodeBase supplies the facade,
 * child-list, tracker and parser-bag parts and leaves the remaining methods to its subclasses.
 */
package com.dradalia.treeagepro.analysis.node.proxy;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.node.internal.IAnalysisSubtreeRoot;
import com.dradalia.treeagepro.analysis.node.internal.TrackerParseableList;
import com.dradalia.treeagepro.analysis.node.internal.TreeNodeFacade;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagList;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;

import java.util.List;

public interface IAnalysisNodeProxy extends IAnalysisSubtreeRoot
{
	TreeDocumentProxy getTreeDocumentProxy();
	ITreeNodeProxy getTreeNodeFacade();
	NodeType getType();
	NodeSubtype getSubtype();
	/**
	 * In AnalysisNodeBase this returns -1 until getKids or emptyKids has created the list.
	 */
	int kidsCount();
	List< IAnalysisNodeProxy > getKids();
	void resetValues();
	IAnalysisNodeProxy getParentNode();
	void setParentNode( IAnalysisNodeProxy node );
	/**
	 * AnalysisNodeBase returns null for nodes without trackers, and otherwise a list cached per
	 * thread.
	 */
	TrackerParseableList getTrackerParseables( AnalysisBase.CalcRequirements calcReq );
	boolean hasTrackers();
	ParseableAnalyze getProbabilityParseable();
	void setTreeNodeFacade( TreeNodeFacade nodeFacade );
	String getLabelTrimmed();
	int getCacheIndex();
	EVStore getExpectedValues();
	void resetTrackerParseables();
	double getBranchProbability( int branchIdx, int recurseIdx );
	double getStateProb( int stateIdx, int[] subOrTreeIds, MarkovStateOrTransition calcSts );
	double evalProb( AnalysisBase.CalcRequirements calcReq, boolean bMarkov );
	int checkNodeFunctionCount( boolean stopAtKids, int daiCheck );
	TreeNode getTreeNodeMaster();
	TreeNodeFacade findRootMarkovNode();
	ParserBagList getParserBagList();
	void clearParseTrees();
}
