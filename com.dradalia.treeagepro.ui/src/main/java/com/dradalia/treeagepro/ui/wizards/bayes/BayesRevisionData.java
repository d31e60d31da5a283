/*
 * Bayes revision data for a test subtree. openWizard first checks that the selected node is a
 * chance node with exactly two chance-node results, each with exactly two children and not a clone
 * copy; it shows a message on failure or opens the wizard otherwise. reviseProbs then builds
 * string expressions from the prior expressions (xC) and conditional expressions (xTgivC), which
 * must already hold one entry per condition and per condition/result pair. From them it forms
 * joints P(C)*P(T|C), marginals as sums of joints per result, and posteriors as joint divided by
 * marginal, evaluating each one to a formatted number. The subclass writes six hidden variables
 * and assigns them as node probabilities in one composite command.
 */
package com.dradalia.treeagepro.ui.wizards.bayes;

import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Data behind the Bayes revision wizard.
 * 
 * Validates the selected test subtree, computes the joint, marginal and revised
 * probabilities, and adds the resulting "_p" variables to the tree as one composite command.
 */
public abstract class BayesRevisionData {

	ArrayList<Double> pC;
	/**
	 * Prior expressions, one per condition index, read by doJointProbs.
	 */
	ArrayList<String> xC;
	ArrayList<Double> pTgivC;
	/**
	 * Condition-major order: entry c*numResults+t holds result t under condition c.
	 */
	ArrayList<String> xTgivC;
	ArrayList<String> pT;
	/**
	 * One parenthesized sum of joints per result t; pT holds the formatted values.
	 */
	ArrayList<String> xT; 
	ArrayList<String> pTC;
	/**
	 * Joint expressions in the same c*numResults+t order as xTGivC; pTC holds their formatted
	 * values.
	 */
	ArrayList<String> xTC;
	ArrayList<String> pCgivT;
	/**
	 * Posterior expressions xTC/xT in the same condition-major order; pCgivT holds their formatted
	 * values.
	 */
	ArrayList<String> xCgivT; 

	NumericFormatting nf;
	
	BayesData basic;
	
	/**
	 * Created lazily by getEvaluator together with identifierTables.
	 */
	Evaluator evaluator;
	ParserIdentifierTables identifierTables;

	/**
	 * Each constant carries the localized text that openWizard shows in its information dialog.
	 */
	private enum StructureError {
		noResults(Messages.dlg_BayesRevisionData_bayesNodeHasNoChildren),
		resultHas0Kids(Messages.dlg_BayesRevisionData_testResultSubtreesIsEmpty),
		resultIsCloneCopy(Messages.dlg_BayesRevisionData_testResultSubtreesIsCloneCopy),
		nonSimilarSubtree(Messages.dlg_BayesRevisionData_allTestResultSubtreesMustHaveSameNumberOfConditions),
		incorrectType(Messages.dlg_BayesRevisionData_incorrectTypeErrorMessage),
		incorrectSubtree(Messages.dlg_BayesRevisionData_incorrectSubtreeDimensionError);

		private final String message;

		private StructureError(String message)
		{
			this.message = message;
		}

		public String getMessage()
		{
			return message;
		}
	}
	/**
	 * When non-null, it is added to the categories of every variable that addNewVar creates.
	 */
	private Category bayesCategory;
		
	static final String sh_bayesVarBase = "_p";	//$NON-NLS-1$
		
	
	/**
	 * With a null subtree nothing is initialized, leaving basic, nf and every list null.
	 */
	public BayesRevisionData(TreeNode node, BayesData subtree) {
		if (subtree != null) {
			basic = subtree;

			nf = new TreePreferencesCache(subtree.td.getActivePreferencesSet()).getNumericFormattingHelper();
			init();
		}
	}

	/**
	 * Returns null if the structure is usable, otherwise the first error found. As a side effect
	 * it fills numResults and the result labels, plus numConditions and the condition labels from
	 * the first result, so these may be partly filled when an error is returned.
	 */
	private static StructureError validateSubtree(BayesData subtree) {
		TreeNode node = subtree.node.getSemanticNode();
		if (node.getNodeType() != NodeType.CHANCE_NODE) {
			return StructureError.incorrectType;
		}
		subtree.numResults = node.getChildren().size();
		if (subtree.numResults == 0) {
			return StructureError.noResults;
		}
		// Example: a chance node with three results stops here with incorrectSubtree even though
		// its type check passed.
		if (subtree.numResults != 2) {
			return StructureError.incorrectSubtree;
		}

		for (int i = 0; i < subtree.numResults; i++) {
			TreeNode result = node.getChildren().get(i);
			if (result.getNodeType() != NodeType.CHANCE_NODE) {
				return StructureError.incorrectType;
			}
			String label = result.getLabelTrimmed();
			subtree.results.add(label);

			int numKids = result.getChildren().size();
			if (numKids != 2) {
				return StructureError.incorrectSubtree;
			}
			// Any non-zero clone master index is rejected as resultIsCloneCopy.
			if (result.getCloneMasterIndex() != 0) {
				return StructureError.resultIsCloneCopy;
			}

			// Condition labels come only from the first result; the second result's children are
			// counted but their labels are never compared.
			if (i == 0) {
				subtree.numConditions = numKids;
				for (int j = 0; j < subtree.numConditions; j++) {
					TreeNode condNode = result.getChildren().get(j);
					String cond = condNode.getLabelTrimmed();
					subtree.conditions.add(cond);
				}
			}
		}
		return null;
	}

	/**
	 * Holds the structure of the selected subtree used by the Bayes revision wizard
	 *
	 */
	static class BayesData {
		TreeNodeEditPart node;

		ArrayList<String> results;
		ArrayList<String> conditions;
		int numResults;
		int numConditions;
		Shell shell;

		TreeDocument td;

		/**
		 * Needs an active workbench window for the shell; td is the document that owns the
		 * selected node.
		 */
		public BayesData(TreeNodeEditPart node) {
			this.results = new ArrayList<String>();
			this.conditions = new ArrayList<String>();
			this.shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			this.node = node;
			this.td = node.getSemanticNode().getDocument();
		}

	}

	public static void openWizard(TreeNodeEditPart node) {
		BayesData bayesData = new BayesData(node);
		StructureError error = validateSubtree(bayesData);
		if (error != null) {
			// Falls back to a generic message if the localized text is null.
			String message = error.getMessage()!=null? error.getMessage(): Messages.dlg_BayesRevisionData_createRequsiteTestSubtree;
			MessageDialog.openInformation(bayesData.shell, Messages.dlg_BayesRevisionData_bayesStructureError, message);
			return;
		}

		BayesRevisionSensSpecWizard bayesWizard = new BayesRevisionSensSpecWizard(new BayesRevisionSensSpecData(node.getSemanticNode(), bayesData));
		// A null parent creates a top-level shell.
		WizardDialog dialog = new WizardDialog(null, bayesWizard);
		dialog.setHelpAvailable(true);
		dialog.create();
		// Page-changing fires before the switch, so getCurrentPage still returns the page being
		// left.
		dialog.addPageChangingListener(event -> bayesWizard.pageChanged(dialog.getCurrentPage()));
		// Height is fixed at 500; width is 500 or the computed width if that is larger.
		dialog.getShell().setSize(Math.max(500, dialog.getShell().getSize().x), 500);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(dialog.getShell(), ViewsHelpContants.HELP_PREFIX + "BayesRevision"); //$NON-NLS-1$
		dialog.open();
	}

	/**
	 * Subclass for Sens/Spec entry method
	 */
	public static class BayesRevisionSensSpecData extends BayesRevisionData {

		// fields to track data to be recorded via the wizard
		int positive;	// index of 'positive' test (Tp,Tpos..)
		/**
		 * presencePos and presenceNeg are expected to be 0 or 1, because the index formulas use
		 * 1-presencePos and 1-presenceNeg.
		 */
		int presencePos;
		int presenceNeg;


		public BayesRevisionSensSpecData(TreeNode node, BayesData subtree) {
			super(node, subtree);
		}

		// Creates the new _p variables in one composite command
		@Override
		void updateSubtreeProbs()
		{
			CompositeCommand cmd = new CompositeCommand("Add Bayes' Revision Variables");				

			// there are four conditions to handle
			// CondA/TestARowIfPos  CondA/TestARowIfNeg  CondB/TestBRowIfPos CondB/TestBRowIfNeg
			TreeNode trueResult = basic.node.getSemanticNode().getChildren().get(0);
			// Safe only after validation: both results and all four condition children exist.
			TreeNode falseResult = basic.node.getSemanticNode().getChildren().get(1);

			TreeNode trueA = trueResult.getChildren().get(0);
			TreeNode trueB = trueResult.getChildren().get(1);
			TreeNode falseA = falseResult.getChildren().get(0);
			TreeNode falseB = falseResult.getChildren().get(1);

			// set indexes for the pC|T(x) updates depending on positive test choice
			int[] indexes = new int[] {positive==0? presencePos*2 : 1+presenceNeg*2, positive==0? (1-presencePos)*2 : 1+(1-presenceNeg)*2, 
					positive==1? presencePos*2 : 1+presenceNeg*2, positive==1? (1-presencePos)*2 : 1+(1-presenceNeg)*2 };

			// Entries 0 and 1 name the result marginals, selected by positive. Entries 2 to 5 name
			// the posteriors, offset by 2 from their xCgivT index.
			String[] natVarLabels = new String[] {"_pTstPos", "_pTstNeg", "_pTruePos", "_pFalseNeg", "_pFalsePos", "_pTrueNeg"};	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					int uniqueNumber = findMinUniqueNumber(natVarLabels);
					// The suffix is uniqueNumber+1, so a return of 1 turns "_pTstPos" into
					// "_pTstPos2".
					if (uniqueNumber != 0) {
						for (int i = 0; i < natVarLabels.length; i++) {
							natVarLabels[i] += String.valueOf(uniqueNumber+1);
						}
					}
					
					// Example: positive 0, presencePos 0, presenceNeg 1 gives indexes {0,2,3,1}.
					// trueA then gets xCgivT[0] as "_pTruePos", trueB gets xCgivT[2] as
					// "_pFalsePos", falseA gets xCgivT[3] as "_pTrueNeg", and falseB gets
					// xCgivT[1] as "_pFalseNeg".
					cmd.add(addNewVar(natVarLabels[indexes[0]+2], trueA.getLabel(), xCgivT.get(indexes[0]), trueA));
					cmd.add(addNewVar(natVarLabels[indexes[1]+2], trueB.getLabel(), xCgivT.get(indexes[1]), trueB));
					// The first result gets marginal xT[positive] and the second gets
					// xT[1-positive], so positive must be 0 or 1.
					cmd.add(addNewVar(natVarLabels[positive], trueResult.getLabel(), xT.get(positive), trueResult));
					cmd.add(addNewVar(natVarLabels[indexes[2]+2], falseA.getLabel(), xCgivT.get(indexes[2]), falseA));
					cmd.add(addNewVar(natVarLabels[indexes[3]+2], falseB.getLabel(), xCgivT.get(indexes[3]), falseB));
					cmd.add(addNewVar(natVarLabels[1-positive], falseResult.getLabel(), xT.get(1-positive), falseResult));


					// execute the command
					IStatus operationStatus;
					try {
						// The composite runs as a single operation through the workbench operation
						// history.
						operationStatus = OperationHistoryFactory.getOperationHistory().execute(cmd, null, null);
					} catch (ExecutionException e) {
						// Turning the exception into an error status lets both failure paths reach
						// the same error dialog.
						operationStatus = new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", e.getLocalizedMessage(), e); //$NON-NLS-1$
					}
						if (!operationStatus.isOK()) {
							MessageDialog.openError(basic.shell, Messages.dlg_AddTreeVariableDialog_AddChangeVariable, operationStatus.getMessage());
						}
		}
	}

	/**
	 * Initializes this BayesRevisionData object
	 */
	void init() {
		pC = new ArrayList<Double>();
		pTgivC = new ArrayList<Double>();
		xC = new ArrayList<String>();
		xTgivC = new ArrayList<String>();
		pT = new ArrayList<String>();
		xT = new ArrayList<String>();
		pCgivT = new ArrayList<String>();
		xCgivT = new ArrayList<String>();
		pTC = new ArrayList<String>();
		xTC = new ArrayList<String>();
	}

	/**
	 * Builds the identifier tables and evaluator from the selected node on first use and reuses
	 * them afterwards.
	 */
	Evaluator getEvaluator() {
		if (evaluator==null) {
			identifierTables = TreeNodeProxyUtilities.newIdentifierTables(basic.node.getSemanticNode());
			evaluator = Evaluator.create(basic.node.getSemanticNode(), identifierTables.getNumericFormattingHelper());

		}
		return evaluator;
	}

	/**
	 * Empty strings are returned unchanged. Non-empty strings that fail the
	 * isUniqueNameVariableTrackerTableDist check go to addParensTo.
	 */
	public String addParensIfNotSimple(String str) {
		if (!str.isEmpty() 
				&& !SemanticUtil.isUniqueNameVariableTrackerTableDist(basic.td, str, null)) {
			return addParensTo(str);
		}
		return str;
	}

	/**
	 * Wraps only when str is not a document variable, is not already enclosed by a leading '(' and
	 * trailing ')', and does not parse as a number through nf. An empty string throws at
	 * charAt(0), which reviseProbs turns into a false result.
	 */
	public String addParensTo(String str){
		if (basic.td.findVariable(str) == null && 
				!(str.charAt(0)=='('
					&& str.charAt(str.length()-1)==')'))
		{
			if (nf.parseDouble(str)==null)
				return "(" + str + ")";	 //$NON-NLS-1$
		} 
		return str;
	}
	
	/**
	 * @param updateTreeStructure
	 * @return false if the probabilities could not be computed
	 */
	boolean reviseProbs(boolean updateTreeStructure) {
		// The order matters: each step reads the lists the previous step appended to. Any
		// exception returns false before the tree is touched.
		try {
			
			doJointProbs();
			doResultMarginalProbs();
			doBayesProbs();

		} catch (Exception e) {
			// the entered expressions could not be evaluated
			return false;
		}

		if (updateTreeStructure) {
			updateSubtreeProbs();
		}

		return true;
	}





	/**
	 * do pTC and xTC for all pair wise combinations of condition and test resul (a joint prob)
	 */
	void doJointProbs() {
		for (int c = 0; c< basic.numConditions; c++) {
			String pC = xC.get(c);
			if (basic.td.findVariable(pC) == null) {
				pC = addParensTo(pC);
			}
			for (int t=0; t< basic.numResults; t++) {
				// Example with two results: condition 1, result 0 reads entry 1*2+0 = 2.
				String pTonC = xTgivC.get(c * basic.numResults + t);
				if (basic.td.findVariable(pTonC) == null) {
					pTonC = addParensTo(pTonC);
				}

				// Example: "0.1" and "0.9" give "(0.1*0.9)"; the outer parentheses let the joint
				// be summed and divided without further wrapping.
				String xTC =  "(" + pC + "*" + pTonC + ")"; //$NON-NLS-1$
				this.xTC.add(xTC);
				this.pTC.add(evaluate(xTC));
			}
		}
	}

	/**
	 * do pT and xTfor all results via marginal sum of joint probs
	 */
	void doResultMarginalProbs() {
		for (int t=0; t< basic.numResults; t++) {
			StringBuilder pT = new StringBuilder(100);
			pT.append('(');
			for (int c = 0; c< basic.numConditions; c++) {
				// Sums the joints at t, t+numResults and so on. With two results and two
				// conditions, t=1 gives "(" + xTC[1] + "+" + xTC[3] + ")".
				pT.append(xTC.get(t+c*basic.numResults));
				if (c==basic.numConditions - 1) {
					pT.append(')');
				} else {
					pT.append('+');
				}
			}
			this.xT.add(pT.toString());				
			this.pT.add(evaluate(pT.toString()));
		}
	}

	/**
	 * do xCgivT for all pairs and analogously pCgivT
	 */
	void doBayesProbs() {
		for (int c = 0; c< basic.numConditions; c++) {
			for (int t=0; t< basic.numResults; t++) {
				StringBuilder pCgivT = new StringBuilder(100);
				// Example: condition 1, result 0 gives xTC[2] + "/" + xT[0]. Both sides are
				// already parenthesized, so the division binds correctly.
				pCgivT.append(xTC.get(t + c*basic.numResults));
				pCgivT.append('/');
				pCgivT.append(xT.get(t));
				this.xCgivT.add(pCgivT.toString());
				this.pCgivT.add(evaluate(pCgivT.toString()));
			}
		}
	}

	/** updates with variables the subtree structure - pure abstract */
	abstract void updateSubtreeProbs();

	/** Evaluate any mathematical expression string */
	String evaluate(String expression) {
		// getEvaluator() is evaluated before the argument, so identifierTables is already set when
		// it is passed.
		double value = getEvaluator().evaluateNumeric(expression, identifierTables);
		return nf.formatDouble(value, 9);
	}


	/**
	 * Finds the smallest number for which all given variable names are unique.
	 * If the result is 0, the names are used as they are; otherwise
	 * the result plus one is appended to each name.
	 *
	 * @param variableList The base variable names.
	 * @return the smallest usable number
	 */
	protected int findMinUniqueNumber(String variableList[]) {
		// Tries uniqueNumber 0 to 999. At 0 no suffix is used; for n>0 the suffix is n+1, so "1"
		// is never tried. Example: if "_pTstPos" is taken but every name with suffix "2" is free,
		// it returns 1.
		for (int uniqueNumber = 0; uniqueNumber<1000; ++uniqueNumber) {
			String numStr = (uniqueNumber == 0 ? "" : String.valueOf(uniqueNumber+1)) ; //$NON-NLS-1$		
			for (String var : variableList)
				if (!SemanticUtil.isUniqueNameVariableTrackerTableDist(basic.td, var+numStr, null)) {
					// A null numStr marks that at least one name clashed for this number.
					numStr=null;
					break;
				}

			if (numStr != null) {
				return uniqueNumber;
			}
		}

		throw new RuntimeException("Too many variables"); //$NON-NLS-1$
	}
	
	// Creates a command that adds a hidden variable with the given definition
	// and sets it as the probability of the given node
	AbstractOperation addNewVar(final String name, final String label, final String value, final TreeNode node)
	{
		// The command runs in the document's editing domain and lists no affected files.
		return new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(basic.td), Messages.dlg_AddTreeVariableDialog_AddChangeVariable,
				Collections.EMPTY_LIST)
		{
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info)
			{
				Variable variable = SemanticUtil.createVariable(basic.td, name);
				variable.setLabel(Messages.dlg_BayesRevisionData_bayesRevision + label);
				variable.setShowInTree(false);

				// Add the category to the variable
				if (bayesCategory != null)
					variable.getCategories().add(bayesCategory);

				// With an empty value the variable is still created and labelled, but it is
				// neither defined nor set as the node's probability.
				if (!value.isEmpty()) {
					SemanticUtil.defineVariable(basic.node.getSemanticNode(), variable, value, null);
					// The node's probability becomes a reference to the new variable's name.
					SemanticUtil.setProb(node, name);
				}

				return CommandResult.newOKCommandResult();
			}
		};
	}
}
