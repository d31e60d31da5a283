/*
 * Computes the text of one terminal-column cell in the tree diagram while rollback is shown.
 * retrieveString finds the terminal tree node on the same row as the cell by matching its y
 * coordinate, then looks up that node's edit part. getValue resolves the analysis node for the
 * tree path and returns an empty string unless rollback is on and results are cached.
 * calculatedValue then picks the quantity named by the column's "calculation" preference and
 * formats it with its "numericFormat" preference. Preference keys are numbered from 1 while
 * getColumnIndex counts from 0. Each computed text is also passed to the tree edit part's terminal
 * columns report, if one exists, so the report gets the same strings the diagram shows.
 */
package com.dradalia.treeagepro.ui.editors.diagram.parsers;

import com.google.common.base.Strings;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.DecisionAnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.NodeEvaluator;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEStrategy;
import com.dradalia.treeagepro.analysis.tree.ITreeCalculationPreferences;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.functions.PathProbabilityFunctions;
import com.dradalia.treeagepro.preferences.PrefConst.ColumnAlgorithm;
import com.dradalia.treeagepro.preferences.PrefConst.ColumnNF;
import com.dradalia.treeagepro.preferences.PrefConst.ColumnType;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public class TerminalCellLabelParser extends BaseRollbackModeLabelParser
{
	/**
	 * One trimmer serves every custom-format call; setFormatPattern changes its state, so when a
	 * column's custom pattern is empty it formats with whatever pattern was set last.
	 */
	private final MathUtils.DecimalDigitFormat	digitTrim	= MathUtils.createDigitTrimmer(false);
	/**
	 * Captured once from the active editor when the parser is built; all later edit-part and
	 * report lookups go through this tree.
	 */
	private final TreeDocumentTreeEditPart tep;

	public TerminalCellLabelParser(EObject treeNodeEObject)
	{
		super(treeNodeEObject);
		tep = EditorsUtil.getActiveTreeEditPart();
	}

	/**
	 * The method to the actual formatting functionality.
	 */
	protected String retrieveString(IAdaptable element)
	{
		final Node node = (Node) element.getAdapter(EObject.class);
		// The layout constraint must be a Bounds. Its y value is the only link between this cell
		// and the terminal node on the same row.
		final int yPos = ((Bounds) node.getLayoutConstraint()).getY();
		final TreeNode tn;

		View vn = TreeViewUtil.getTerminalCellTreeNode(node.getDiagram(), yPos);
		tn = (TreeNode) vn.getElement();
		
		TreeNodeEditPart part = (TreeNodeEditPart) tep.getViewer().getEditPartRegistry().get(vn);
		// An end-node index of 0 is taken to mean numbering has not been assigned yet. Renumbering
		// here runs before getValue reads the auto-number and end-node indices.
		if (part.getEndNodeIdx() == 0)
		{
			tep.updateAutoNodeNumbering(true);
		}
		
		return getValue(node, tn, part);
	}
	
	private String getValue(Node node, TreeNode tn, TreeNodeEditPart part)
	{
		int nodeNumber = part.getAutoNumIdx();
		int endNodeIdx = part.getEndNodeIdx();
		
		String value = "";
		try
		{
			// If no tree node, then we fail...
			if (!(node.isVisible() && (tn != null))) { throw new RuntimeException(); }
			AnalysisNode anal = TreeNodeProxyUtilities.getAnalysisNodeByTreePath(tn, TreeEditUtil.getTreePath(part, true));
			TreeDocumentProxy tdp = (anal != null) ? anal.getTreeDocumentProxy() : null;
			
			// The short-circuit keeps tdp from being used when anal is null. No rollback or no
			// node cache gives a blank cell.
			if ((anal == null) || (!tdp.isRollbackOn()) || (anal.getNodeCache() == null))
			{
				return value;
			}		
			// Preference keys are 1-based, so column index 0 reads "calculation1" and
			// "numericFormat1". A null preference throws inside the try, so the cell becomes empty
			// and the error is logged.
			value = calculatedValue(anal, getColumnIndex(node) + 1, nodeNumber);
			
			// The report takes the 0-based index and grows its column list to fit.
			int columnIndex = getColumnIndex(node);
			if(tep.getTerminalColumnsTextReport() != null)
			{
				tep.getTerminalColumnsTextReport().setColumnsReportText(treePreferences, columnIndex, part, value, endNodeIdx);			
			}
		}
		catch (Exception e)
		{
			LoggingUtil.getLog().error("", e);
		}
		
		return value;
	}
	
	/**
	 * Returns a strategy only for a direct child of a decision node. The child's position among
	 * its parent's tree children selects the strategy in its original order. In every other case
	 * it returns null, and the callers then show an empty cell.
	 */
	private Strategy getStrategy(AnalysisNode anal)
	{
		Strategy strategy = null;
		TreeNode tn = anal.getTreeNodeMaster();
		TreeNode parent = tn.getParent();
		if ((parent != null) && (parent.getNodeType().equals(NodeType.DECISION_NODE)))
		{
			DecisionAnalysisNode danal = (DecisionAnalysisNode) anal.getParentNode();
			int idx = danal.getKids().indexOf(anal);
			int idx2 = parent.getChildren().indexOf(tn);
			strategy = danal.getDecisionInfo().getStrategyByOrigOrder(idx2);
		}

		return strategy;
	}

	/**
	 * This method does actual formatting, using tree preferences and the input
	 * machinery of the tree node.
	 * 
	 * @param anal
	 * @return formatted string
	 */
	private String calculatedValue(AnalysisNode anal, int columnNo, int nodeNumber)
	{
		final ITreeCalculationPreferences ap = anal.getTreeDocumentProxy().getPreferences();
		final boolean modeCE = ap.isCE();

		double term = 0;
		String calcType = getTreePreferences().get("calculation" + columnNo);
		
		// The first matching column type wins. If no type matches, term stays 0 and is still
		// formatted below.
		if (calcType.equalsIgnoreCase(ColumnType.columnCalc_ev.name()))
		{
			term = anal.getAnalysisData().getNodeCache().getExpValNow();
		}
		else if (calcType.equalsIgnoreCase(ColumnType.columnCalc_cost.name()))
		{
			term = anal.getAnalysisData().getNodeCache().getCostNow();
		}
		else if (calcType.equalsIgnoreCase(ColumnType.columnCalc_eff.name()))
		{
			term = anal.getAnalysisData().getNodeCache().getEffNow();
		}
		else if (!modeCE
				&& calcType.equalsIgnoreCase(ColumnType.columnCalc_incrementalEV.name()))
		{
			Strategy s = getStrategy(anal);
			if(s == null)
				return "";
			term = s.getMarginalValue();
		}
		else if (calcType.equalsIgnoreCase(ColumnType.columnCalc_incrementalCost.name()) ||
				calcType.equalsIgnoreCase(ColumnType.columnCalc_incrementalEff.name()) ||
				calcType.equalsIgnoreCase(ColumnType.columnCalc_incrementalEV.name()))
		{
			
			CEStrategy s = (CEStrategy) (Object) getStrategy(anal);
			if(s == null) return "";
			
			if(calcType.equalsIgnoreCase(ColumnType.columnCalc_incrementalCost.name()))
			{
				term = s.getIncrCost();
				// The first-ranked strategy with zero increment shows "--" instead of a number.
				if((s.getRank() == 1) && (term == 0))
				{
					return "--"; // no incremental for 1st strategy
				}
			}
			else if(calcType.equalsIgnoreCase(ColumnType.columnCalc_incrementalEff.name()))
			{
				term = s.getIncrEff();
				if((s.getRank() == 1) && (term == 0))
				{
					return "--"; // no incremental for 1st strategy
				}
			}
			else
			{
				if((s.getRank() == 1) && (s.getIncrEff() == 0))
				{
					return "--"; // no incremental for 1st strategy
				}
				// The incremental ratio is cost over effect: an incremental cost of 300 and effect
				// of 1.5 gives 200.
				term = (s.getIncrCost()/s.getIncrEff());
			}
			
		}
		else if (calcType.equalsIgnoreCase(ColumnType.columnCalc_pathProb.name()))
		{
			term = PathProbabilityFunctions.getPathProbBetween(anal.getTreeNodeFacade(), null, 0, 0);
		}
		else if (calcType.equalsIgnoreCase(ColumnType.columnCalc_scenario.name()))
		{
			// A scenario cell shows the node's auto number; a number of 0 or less leaves it blank.
			if(nodeNumber <= 0){
				return "";
			}
			term = nodeNumber;
		}
		else if (calcType.equalsIgnoreCase(ColumnType.columnCalc_custom.name()))
		{
			try
			{
				// Custom expressions are evaluated with the root node's calculation requirements;
				// any evaluation failure blanks the cell.
				term = doCustomCalculation(anal, columnNo, anal.getTreeDocumentProxy().getRootAnalysisNode().getAnalysisData()
						.getCalcReq());
			}
			catch (Exception e)
			{
				return "";
			}

		}
		
		String nfType = getTreePreferences().get("numericFormat" + columnNo);
		if(nfType.equalsIgnoreCase(ColumnNF.columnNumericFormat_Prob.name())){
			return ap.getNF().formatProb(term, true);
		}
		else if(nfType.equalsIgnoreCase(ColumnNF.columnNumericFormat_Cost.name())){
			return ap.getCostNF().formatEV(term, true);
		}
		else if(nfType.equalsIgnoreCase(ColumnNF.columnNumericFormat_Eff.name())){
			return ap.getEffNF().formatEV(term, true);
		}
		else if(nfType.equalsIgnoreCase(ColumnNF.columnNumericFormat_Custom.name())){
			try
			{
				String customFormat =  getTreePreferences().get("numericFormatCustom" + columnNo);
				if(customFormat != null && !customFormat.isEmpty())
				{
					// pull out special number formatting such as trailing K
					if(customFormat.endsWith(" K")){
						term = term / 1000;
					}
					else if(customFormat.endsWith(" M")){
						term = term / 1000000;
					}
					else if(customFormat.endsWith(" B")){
						term = term / 1000000000;
					}
					else if(customFormat.contains(" K\'")){
						term = term / 1000;
						customFormat = customFormat.replace(" K\'", "K \'");
					}
					else if(customFormat.endsWith(" M\'")){
						term = term / 1000000;
						customFormat = customFormat.replace(" M\'", "M \'");
					}
					else if(customFormat.endsWith(" B\'")){
						term = term / 1000000000;
						customFormat = customFormat.replace(" B\'", "B \'");
					}
					
					// The pattern is applied together with the document's numeric formatting
					// settings.
					digitTrim.setFormatPattern(customFormat, ap.getNumericFormatting());
				}
				return digitTrim.format(term);
			}
			catch(Exception e)
			{
				// If the custom pattern cannot be applied, the value falls back to EV formatting.
				return ap.getNF().formatEV(term, true);
			}
		}
		else if(nfType.equalsIgnoreCase(ColumnNF.columnNumericFormat_EV.name())){
			return ap.getNF().formatEV(term, true);
		}
		else if(nfType.equalsIgnoreCase(ColumnNF.columnNumericFormat_Integer.name())){
			return ap.getNF().formatInt(term, true);
		}
			
		// An absent or unrecognized numeric format type ends here.
		return ap.getNumericFormatting().formatDouble(term, 11);
	}
	
	private double doCustomCalculation(AnalysisNode anal, int columnNo, AnalysisBase.CalcRequirements calcReq)
	{
		String expression = getTreePreferences().get("customCalc" + columnNo);
		String algorithm = getTreePreferences().get("customCalcAlgorithm" + columnNo);
		// An empty algorithm defaults to WEIGHTED. An unknown name makes valueOf throw
		// IllegalArgumentException, which the caller turns into an empty cell.
		ColumnAlgorithm algType = Strings.isNullOrEmpty(algorithm) ? ColumnAlgorithm.WEIGHTED : ColumnAlgorithm.valueOf(algorithm);
		if(algType == ColumnAlgorithm.AT_NODE)
		{
			// AT_NODE evaluates the expression at this node, and the result must be a Number.
			// Every other algorithm evaluates it as a reward.
			return ((Number) new NodeEvaluator(anal).evaluate(expression, false, calcReq)).doubleValue();
		}
		else
		{
			return new NodeEvaluator(anal).evaluateReward(expression, calcReq);
		}

		
	}
	
}
