/*
 * Builds a Bayes revision subtree under the node held in the revision data, using the active tree
 * diagram editor. The diagram's add-branch action first adds one branch per result under that
 * node, then one branch per condition under each result branch. A single transactional command
 * then labels those branches and defines the variables. Condition variables, likelihood variables
 * and marginal expressions are built in that order into instance lists that start empty and are
 * only appended to. Each result branch and each condition branch then gets a probability variable
 * that refers back to those names.
 */
package com.dradalia.treeagepro.ui.dialogs.bayes;

import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.actions.AddBranchAction;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

public final class BayesSubtreeCreator {
	private final BayesRevisionData bayesData;

	public BayesSubtreeCreator(BayesRevisionData bayesData) {
		this.bayesData = bayesData;
	}

	/**
	 * Filled by defineVariablesAndProbs: condVarNames holds one name per condition, and
	 * resVarNames holds condition-major names, so condition i with result j sits at i * resultsNum
	 * + j.
	 */
	private final List<String> condVarNames = new ArrayList<>(), resVarNames = new ArrayList<>();
	private Category bayesCategory;

	/**
	 * Add-branch action whose target list repeats one edit part childNum times, so a single run
	 * hands the base action that many targets.
	 */
	private static final class AddChildrenAction extends AddBranchAction {
		private final int childNum;

		public AddChildrenAction(IWorkbenchPart part, int childNum) {
			super(part);
			this.childNum = childNum;
		}

		/**
		 * The target list holds the parent of the selected node's edit part, added once per wanted
		 * branch.
		 */
		@Override
		protected List getTargetEditParts(EditPart nodePart) {
			List list = new LinkedList();
			EditPart editPart = ((TreeNodeEditPart) nodePart).getParent();
			for (int i = 0; i < childNum; ++i)
				list.add(editPart);
			return list;
		}

		/**
		 * Always enabled, so run is not held back by the base action's own enablement rules.
		 */
		@Override
		protected boolean calculateEnabled() {
			return true;
		}
	}

	public void createBayesSubtree() {
		IDiagramWorkbenchPart diagramWorkbenchPart = EditorsUtil.getActiveTreeDiagramEditor();
		TreeDocumentEditPart diagramEditPart = (TreeDocumentEditPart) diagramWorkbenchPart.getDiagramEditPart();
		TreeNodeEditPart nodePart = EditorsUtil.getEditPart(EditorsUtil.getActiveTreeDiagramEditor(), bayesData.node);
		// The action works from the viewer selection, so the node must be selected before the
		// action is built and refreshed.
		diagramEditPart.getViewer().setSelection(new StructuredSelection(nodePart));

		AddBranchAction action = new AddChildrenAction(diagramWorkbenchPart, bayesData.resultsNum);
		action.refresh();
		action.selectionChanged(null);
		action.run(null);

		List children = bayesData.node.getChildren(); // EMF collections are live
		// Children are read from index 0, so the result branches are taken to be the node's first
		// resultsNum children.
		for (int i = 0; i < bayesData.resultsNum; ++i) {
			TreeNode child = (TreeNode) children.get(i);

			nodePart = EditorsUtil.getEditPart(EditorsUtil.getActiveTreeDiagramEditor(), child);
			diagramEditPart.getViewer().setSelection(new StructuredSelection(nodePart));

			// A fresh action is built for each result child because every one is created for the
			// selection current at that moment.
			action = new AddChildrenAction(diagramWorkbenchPart, bayesData.condNum);
			action.refresh();
			action.selectionChanged(null);
			action.run(null);
		}

		// Labels and variables are set inside a transaction, while the branches above are added by
		// the diagram action outside it.
		Runnable runnable = () -> {
			EList resultNodes = this.bayesData.node.getChildren();

			for (int i = 0; i < this.bayesData.resultsNum; ++i) {
				String resName = this.bayesData.resultsNames.get(i);
				TreeNode child = (TreeNode) resultNodes.get(i);

				child.setLabel(resName);

				EList condNodes = child.getChildren(); // EMF collections are live

				for (int j = 0; j < this.bayesData.condNum; ++j)
					((TreeNode) condNodes.get(j)).setLabel(this.bayesData.conditionsNames.get(j));
			}

			defineVariablesAndProbs();
		};

		// After the loop, nodePart is the last result child's edit part (or the node's own when
		// resultsNum is 0), and it is used here only for its editing domain.
		transactionalRun(nodePart, Messages.dlg_BayesSubtreeCreator_CreateBayesSubtree, runnable);
	}

	/**
	 * Example with conditions A, B and results Pos, Neg: pA is allProbs[0], pA_Pos is allProbs[1]
	 * and _pA_Neg is (1-pA_Pos). Then _pB is (1-pA), pB_Pos is allProbs[8] and _pB_Neg is
	 * (1-pB_Pos).
	 */
	private void defineVariablesAndProbs() {
		bayesCategory = createCategory(Messages.dlg_BayesSubtreeCreator_BayesCategoty);

		for (int i = 0; i < bayesData.condNum; ++i) {
			String condName = "p" + bayesData.conditionsShortNames.get(i);
			String condVarName = condName;
			String prob;

			// The last condition is not entered. It gets one minus all earlier condition
			// variables, so the priors add to 1.
			boolean visible = i != bayesData.condNum - 1;
			if (visible) {
				// allProbs holds 7 entries per condition: the condition probability followed by the result probabilities
				prob = bayesData.allProbs.get(i * 7);
			} else {
				StringBuilder expr = new StringBuilder("(1");
				for (String name : condVarNames)
					expr.append('-').append(name);
				expr.append(')');
				prob = expr.toString();

				// Only the variable name gets the underscore; condName keeps the plain form, so
				// result names below still start with "p".
				condVarName = '_' + condVarName;
			}

			Variable condVar = defineVariable(condVarName, prob, visible);
			condVar.setLabel(MessageFormat.format(Messages.dlg_BayesSubtreeCreator_ProbOfCondition,
					bayesData.conditionsNames.get(i)));

			condVarNames.add(condVarName);

			for (int j = 0; j < bayesData.resultsNum; ++j) {
				visible = j != bayesData.resultsNum - 1;
				String resName = condName + '_' + bayesData.resultsShortNames.get(j);
				if (visible) {
					prob = bayesData.allProbs.get(i * 7 + 1 + j);
				} else {
					StringBuilder expr = new StringBuilder("(1");
					// Starting at i * resultsNum skips earlier conditions' entries, so only this
					// condition's earlier results are subtracted.
					for (int k = i * bayesData.resultsNum; k < resVarNames.size(); ++k)
						expr.append('-').append(resVarNames.get(k));
					expr.append(')');
					prob = expr.toString();

					resName = '_' + resName;
				}

				Variable var = defineVariable(resName, prob, visible);
				var.setLabel(MessageFormat.format(Messages.dlg_BayesSubtreeCreator_ProbabilityOfTestResult,
						bayesData.resultsNames.get(j), bayesData.conditionsNames.get(i)));

				resVarNames.add(resName);
			}
		}

		// Needs condVarNames and resVarNames complete, since each marginal sums over every
		// condition.
		doMarginalConditionProbs();

		List children = bayesData.node.getChildren();
		// defining reverse probs, i.e. P(cond-i|result-j)
		for (int i = 0; i < bayesData.resultsNum; ++i) {
			TreeNode child = (TreeNode) children.get(i);

			// Example: _pMarg_Pos is (pA*pA_Pos+_pB*pB_Pos), and _pRev_Pos_A is
			// (pA*pA_Pos)/_pMarg_Pos, set as the probability of the A branch under Pos.
			String margName = "_pMarg_" + bayesData.resultsShortNames.get(i);
			defineVariable(margName, marginalCondProbs.get(i), false).setLabel(
					MessageFormat.format(Messages.dlg_BayesSubtreeCreator_MarginalProbOfTestResult, bayesData.resultsNames.get(i)));
			SemanticUtil.setProb(child, margName);

			List condNodes = child.getChildren();

			for (int j = 0; j < bayesData.condNum; ++j) {
				TreeNode condChild = (TreeNode) condNodes.get(j);
				String revName = MessageFormat.format("_pRev_{0}_{1}", bayesData.resultsShortNames.get(i),
						bayesData.conditionsShortNames.get(j));
				defineVariable(revName, '(' + condVarNames.get(j) + '*' + resVarNames.get(j * bayesData.resultsNum + i) + ")/" + margName, false);
				SemanticUtil.setProb(condChild, revName);
			}
		}
	}

	/**
	 * Returns the first top-level subcategory with this exact name, or appends a new one, so
	 * repeated runs share one category.
	 */
	private Category createCategory(String name) {
		EList subcategories = bayesData.node.getDocument().getCategoriesRoot().getSubcategories();
		for (Object object : subcategories)
			if (((Category) object).getName().equals(name))
				return (Category) object;

		Category category = TreeFactory.eINSTANCE.createCategory();
		category.setName(name);
		subcategories.add(category);
		return category;
	}

	/**
	 * Index j holds the sum expression for result j.
	 */
	private final List<String> marginalCondProbs = new ArrayList<>();

	/**
	 * For each result, sums condition prior times likelihood over all conditions, reading
	 * resVarNames at i * resultsNum + j.
	 */
	private void doMarginalConditionProbs() {
		for (int j = 0; j < bayesData.resultsNum; ++j) {
			StringBuilder expr = new StringBuilder("(");
			for (int i = 0; i < bayesData.condNum; ++i) {
				if (i > 0)
					expr.append("+");
				expr.append(condVarNames.get(i)).append("*").append(resVarNames.get(i * bayesData.resultsNum + j));
			}
			expr.append(")");

			marginalCondProbs.add(expr.toString());
		}
	}

	/**
	 * A name not yet used in the document gets a new variable with the given tree visibility,
	 * filed under bayesCategory, which must already be set. An existing variable is reused with
	 * its visibility and category unchanged. Either way, the expression is defined at the Bayes
	 * node.
	 */
	private Variable defineVariable(String name, String expression, boolean visible) {
		Variable var;
		if (SemanticUtil.isUniqueNameVariableTrackerTableDist(bayesData.node.getDocument(), name, null)) {
			var = SemanticUtil.createVariable(bayesData.node.getDocument(), name);
			var.setShowInTree(visible);
			bayesCategory.getElements().add(var);
		} else
			var = bayesData.node.getDocument().findVariable(name);
		SemanticUtil.defineVariable(bayesData.node, var, expression, null);
		return var;
	}

	/**
	 * Wraps the runnable in a command on the edit part's editing domain and runs it through the
	 * workbench operation history, so all its changes form one named operation.
	 */
	static void transactionalRun(GraphicalEditPart editPart, String name, Runnable runnable) {
		AbstractTransactionalCommand command = new AbstractTransactionalCommand(editPart.getEditingDomain(), name, null) {
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
				runnable.run();
				return CommandResult.newOKCommandResult();
			}
		};
		try {
			OperationHistoryFactory.getOperationHistory().execute(command, null, null);
		} catch (ExecutionException e) {
			LoggingUtil.getLog().error("", e);
		}
	}
}
