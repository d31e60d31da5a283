package com.dradalia.treeagepro.analysis.reports.basic;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.l10n.Messages;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreeCalcPrefsReader;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Expected value of perfect information over selected chance nodes that share branch count and
 * probabilities. EV is computed once as the tree stands, then once per branch with every selected
 * node forced to that branch, weighted by that branch's probability.
 */
public final class SimpleEVPI extends AnalysisBase {
	private final AnalysisBase.CalcRequirements cr;
	
	private final ArrayList<AnalysisNode> chances = new ArrayList<AnalysisNode>();
	
	private double ev;
	private double valueWithPI;
	private AnalysisNode calcNode;
	
	/**
	 * Constructor
	 * 
	 * @param chanceNodes Chance Nodes selected on the Tree to include
	 *                    in the EVPI calculation.
	 * @param calcNode Node selected in the Tree (from which to calculate).
	 * @param cr Calculation requirements to use for the calculation.
	 */
	public SimpleEVPI(List<TreeNode> chanceNodes,TreeNode calcNode,AnalysisBase.CalcRequirements cr) {
		
		for(TreeNode tn:chanceNodes) {
			AnalysisNode n1 = TreeNodeProxyUtilities.getAnalysisNode(tn);
			chances.add(n1);
		}
		
		this.calcNode = TreeNodeProxyUtilities.getAnalysisNode(calcNode);
		this.cr = this.calcNode.setCalcReq(cr);
		this.cr.preCalcChecks(this.calcNode);
		// Errors from the pre-checks are recorded, but calculate still runs.
		setErrorData(this.cr.getErrorData());			
		calculate();	  	  
	}

	@Override
	public AnalysisNode getAnalysisNode() {
		return calcNode;
	}

	private void calculate() {		
		ev = calcNode.calcSubtreeEVs(cr);
		valueWithPI = 0;
		
		// For each (n) probability sets for all branches from each (n)
		// chance nodes selectable for EVPI, we reset the probabilities
		// accordingly.
		// 1) (n) set to {1,0,0,...,0} branch prob.
		// 2) (n) set to {0,1,0,...,0} branch prob.
		// 3) ...
		
		// For each branch, multiply prob and sub for all.
		
		int kidCnt = chances.get(0).getKids().size();
		// chanceNodes must be non-empty, and every selected node is read as having as many
		// children as the first; checkStructureErrors enforces this.
		double[][] directProbs = new double[chances.size()][kidCnt];
		ParseableAnalyze[][] parsed = null;
		try {
			
			// Save original branch probabilities.
			ParseableAnalyze[][] saved = new ParseableAnalyze[chances.size()][kidCnt];
			int i=0;
			for(AnalysisNode n:chances) {
				for(int j=0;j<kidCnt;j++) {
					AnalysisNode brn = (AnalysisNode)n.getKids().get(j);
					saved[i][j] = brn.getProbabilityParseable();
					// The branch probability under the current settings; it becomes the weight for
					// outcome j.
					directProbs[i][j] = brn.getBranchProbability(0, 0);
				}
					
				i++;
			}
			// Only restore once all originals have been saved.
			parsed = saved;
			
			valueWithPI = calcValueWithPerfectInfo(kidCnt,directProbs);
		} 
		finally {
			// parsed is set only after every original is saved, so a failure while saving writes
			// nothing back instead of a half-filled table.
			if(null!=parsed) {
				int i=0;
				for(AnalysisNode n:chances) {
					for(int j=0;j<kidCnt;j++) {
						AnalysisNodeImpl kid = (AnalysisNodeImpl)n.getKids().get(j);
						// Puts the original probability expressions back even if the
						// perfect-information pass throws.
						kid.overrideProbabilityParseable(parsed[i][j]);
					}
					
					i++;
				}
			}
		}
		
	}	  

	private double calcValueWithPerfectInfo(int kidCnt, double[][] directProbs) {
		double valuePI = 0;
		
		// Weights come from the first selected node only; the structure check requires all
		// selected nodes to share them. Example: weights 0.3 and 0.7 with forced EVs 10 and 20
		// give 0.3*10 + 0.7*20 = 17.
		for(int j=0;j<kidCnt;j++) {
			// Say branch is TRUE
			for(AnalysisNode n:chances) {
				List<?> kids = n.getKids();
				for(int i=0;i<kidCnt;i++) {
					((AnalysisNodeImpl)kids.get(i)).overrideProbabilityParseable(ParseableAnalyze.getInstance(i==j ? "1" : "0", null));					
				}
			}				
			// Recurse to reset any sub-tree values based on the above change
			// in branch probabilities.
			double evOnTruth = calcNode.calcSubtreeEVs(cr);
			
			// Sum up all EV values for overall backward-induction value summation.
			valuePI += (evOnTruth * directProbs[0][j]);
		}
		
		return valuePI;
	}

	@Override
	public CalculationErrorData getErrorData() {
		return cr.getErrorData();
	}

	/**
	 * Checks selected nodes for structure errors by looping the children.
	 *  
	 * @param chanceNodes Selected chance nodes.
	 * @return Error string.  Returns null if no errors were found.
	 */
	public static String checkStructureErrors(List<TreeNode> chanceNodes) {
		// chanceNodes must be non-empty; the first node's child count is the reference.
		int cntKids = chanceNodes.get(0).getChildren().size();
		
		String[] probs = new String[cntKids];
		
		try {
		
			for(TreeNode n:chanceNodes) {
				
				// Check for root selection.
				if(null==n.getParent()) {
					return "Root node cannot be included in chance node selection for EVPI.";
				}
				
				// Check for count of children being same for all selected branches.
				if(n.getChildren().size()!=cntKids) {
					return "Structure error.\n\n All selected chance nodes must have identical branch probabilities.";
				}
				
				// The first node fills the reference probabilities. Later nodes are compared
				// against them position by position, ignoring case.
				if(null==probs[0]) {
					int kidIdx=0;
					for(TreeNode kid:n.getChildren()) {
						String childProb = kid.getProb().getValue();
						probs[kidIdx++] = childProb;
					}
				
				} else {
					int kidIdx=0;
					for(TreeNode kid:n.getChildren()) {
						String childProb = kid.getProb().getValue();
						if(!probs[kidIdx].equalsIgnoreCase(childProb)) {
							return "Structure error.\n\n All selected chance nodes must have identical branch probabilities.";
						}
						kidIdx++;
					}
				}
			}
			
			return null;
			
		} catch (Exception ex) {
			// Any exception while reading probabilities is reported as the same structure error.
			return "Structure error.\n\n All selected chance nodes must have identical branch probabilities.";			
		}
				
	}

	public void setCalcNode(AnalysisNode calcNode) {
		this.calcNode = calcNode;
	}

	public AnalysisNode getCalcNode() {
		return calcNode;
	}

	public String getReport() {
		TreeCalcPrefsReader calcPrefs = cr.getPrefs().calcPrefs;
		int	main = calcPrefs.mainPayoff;
		int inc = 1;
		// mainPayoff counts from 1 while optPath is indexed from 0.
		boolean isMax = 	  	  	
				  	  (calcPrefs.optPath[main-inc]).equals(PrefConst.OptType.opt_high);

		MathUtils.DecimalDigitFormat format = MathUtils.createDigitTrimmer(false);
		double evpi=0;
		
		if(isMax) {
			evpi = valueWithPI - ev;
		} else {
			evpi = ev - valueWithPI;
		}
		
		// A negative difference is shown as 0. Example: maximizing with EV 12 and 15 with perfect
		// info gives 3; minimizing with the same values gives 0.
		evpi=Math.max(0d,evpi);
		
		String dispOne = format.format(ev);
		String dispTwo = format.format(valueWithPI);		
		String dispThree = format.format(evpi);
		
		// Checked after formatting, so only the error details are returned even though the values
		// were formatted.
		if(null!=getErrorData() && getErrorData().isError()) {
			return getErrorData().getErrorDetails();
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("EVPI = Max");
		if(isMax) {
			sb.append("(0; [EV with Perfect Info] - [EV])");
			
		} else {
			
			sb.append("(0; [EV] - [EV with Perfect Info])");
		}
		
		sb.append("\r\n\r\n");			
		sb.append(" = Max(0; (");
		
		if(isMax) {
			String content = dispTwo + " - " + dispOne;
			sb.append(content);
		} else {
			String content = dispOne + " - " + dispTwo;
			sb.append(content);
		}
		sb.append("))");
		sb.append("\r\n\r\n");			
		sb.append(" = ");
		
		sb.append(dispThree);

		sb.append("\r\n\r\n");
		sb.append(Messages.BasicEVTests_BasedOn);

		
		
		sb.append(isMax ? Messages.BasicEVTests_maximizing : Messages.BasicEVTests_minimizing);
		sb.append(Messages.BasicEVTests_EVof).append(getCalcNode().getLabelTrimmed());
		
		return sb.toString();
	}

}
