/*
 * Turns a selected partitioned-survival node into a new Markov model document and opens that
 * document in a fresh diagram editor. calculateEnabled and AllowPolicy decide when the action is
 * offered. doRun then validates the node with checkStructure, asks ParamsDialog whether to use
 * complex or simple formulas, calls convert, lays out the diagram, saves it to a temporary file
 * and opens it marked dirty. convert builds the Markov root, copies variables and document
 * elements through copyElements, creates one state per survival curve plus Dead, and leaves the
 * transition formulas to setProbabilities. The generatedCategory field is set by convert before
 * any addVariable call, because addVariable files each generated variable under it.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;
import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.ast.ASTBinaryOperator;
import com.dradalia.treeagepro.ast.ASTConstant;
import com.dradalia.treeagepro.ast.ASTFunction;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.ast.ASTVariable;
import com.dradalia.treeagepro.ast.BinaryOperator;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeDiagramBuilder;
import com.dradalia.treeagepro.functions.DistFunctions;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.preferences.PartSAPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.common.ui.services.action.contributionitem.IPopupMenuContributionPolicy;
import org.eclipse.gmf.runtime.notation.DiagramStyle;
import org.eclipse.gmf.runtime.notation.Guide;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * This command converts PartSA to Markov.
 */
public class ConvertPartSAtoMarkov extends TreeDiagramAction {

	/**
	 * Modal dialog that asks for the formula style. doRun reads complexParam only after open()
	 * returns something other than CANCEL.
	 */
	private static class ParamsDialog extends Dialog {
		// Selected conversion type
		boolean complexParam;

		// Widgets
		Button complexButton;
		/**
		 * Number of survival curves, which is the PartSA node's child count. At 4 or more the
		 * complex option is disabled and the simple option is preselected.
		 */
		int states;

		public ParamsDialog(int states) {
			// A null parent shell makes this a top-level dialog that is not tied to the workbench
			// window.
			super((Shell) null);
			this.states = states;
		}

		/**
		 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
		 */
		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Conversion Options");
		}

		/**
		 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		@Override
		protected Control createDialogArea(Composite parent) {
			final Composite composite = (Composite) super.createDialogArea(parent);
			new Label(composite, SWT.NONE).setText("Choose conversion formulas:");
			// Exactly one radio starts selected. For example, with 3 curves the complex option is
			// preselected, and with 4 the simple one is.
			complexButton = DialogUtilities.createRadioButton(composite, "Complex - adjusted (match PartSA)", states < 4);
			DialogUtilities.createRadioButton(composite, "Simple - primary", states >= 4);
			// With 4 or more curves the complex button stays unselected and disabled, so
			// complexParam ends up false.
			if (states >= 4) {
				complexButton.setEnabled(false);
				new Label(composite, SWT.NONE).setText(
						"Complex formula conversion is not supported for models with more than 3 survival curves.\n" +
								"Simple formulas will be generated for this model.");
			}
			return composite;
		}

		/**
		 * @see org.eclipse.jface.dialogs.Dialog#close()
		 */
		@Override
		public boolean close() {
			// The selection is captured before super.close() disposes the widgets, which would
			// make the button unreadable afterwards. close runs on Cancel too, but doRun ignores
			// the value in that case.
			complexParam = complexButton.getSelection();
			return super.close();
		}

	}

	// Local factory to reduce typing
	private static final TreeFactory factory = TreeFactory.eINSTANCE;

	/**
	 * Action ID (used by the action registry).
	 */
	public static final String ID = "convertPartSAtoMarkov"; //$NON-NLS-1$

	/**
	 * Popup-menu filter that shows the action only when the first selected element's node is a
	 * PartSA node. It checks the node type alone, while calculateEnabled also checks selection
	 * size, children and clone roots.
	 */
	public static class AllowPolicy implements IPopupMenuContributionPolicy {
		@Override
		public boolean appliesTo(ISelection selection, IConfigurationElement config) {
			TreeNodeEditPart nodeEditPart = (TreeNodeEditPart) ((IStructuredSelection)selection).getFirstElement();
			NodeType nodeType = nodeEditPart.getSemanticNode().getNodeType();
			if (nodeType==NodeType.PART_SA_NODE)
				return true;
			return false;
		}
	}

	/**
	 * Constructor.
	 * @param selectionProvider
	 */
	public ConvertPartSAtoMarkov(IWorkbenchPage selectionProvider) {
		super(selectionProvider);

		// The ID registers the action in the action registry under the key that other code looks
		// up.
		setId(ID);
		setText("Convert to Markov...");

		final ImageDescriptor img = Activator.getImageDescriptor("icons/etool16/partsa_markov.png"); //$NON-NLS-1$
		setImageDescriptor(img);
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dtool16/partsa_markov.png")); //$NON-NLS-1$
	}

	@Override
	protected Request createTargetRequest() {
		// No GEF request is built, because the conversion runs entirely in doRun.
		return null;
	}

	@Override
	protected boolean isSelectionListener() {
		return true;
	}

	/**
	 * Enabled only if licensed and a single PartSA node with children is selected.
	 */
	@Override
	protected boolean calculateEnabled() {
		// The license manager's answer comes back as a Boolean. A false answer disables the action
		// before the selection is examined.
		boolean enabled = (Boolean) LicenseManager.get(788428287, new Object[0]);
		if (!enabled)
			return false;

		final IStructuredSelection selection = getStructuredSelection();
		// Exactly one selected element is required, and it must be a tree node edit part.
		if (selection.size() != 1 || !(selection.getFirstElement() instanceof TreeNodeEditPart)) {
			return false;
		}

		final TreeNode node = ((TreeNodeEditPart) selection.getFirstElement()).getSemanticNode();
		// Children are required because each one becomes a Markov state. Clone roots are excluded.
		if (node==null || node.getChildren().isEmpty() || SemanticUtil.isCloneRoot(node))
			return false;

		return node.getNodeType() == NodeType.PART_SA_NODE;
	}

	/* (non-Javadoc)
	 * @see com.dradalia.treeagepro.ui.editors.diagram.actions.TreeDiagramAction#doRun(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void doRun(IProgressMonitor progressMonitor) {
		// The selection is the same one calculateEnabled approved, so the first element is a
		// PartSA edit part.
		final TreeNode partSANode = ((TreeNodeEditPart) getStructuredSelection().getFirstElement()).getSemanticNode();
		// Validation runs before the options dialog, so the user is never asked for options on a
		// model that cannot be converted.
		Optional<String> checkResult = checkStructure(partSANode);
		if (checkResult.isPresent()) {
			MessageDialog.openError(getWorkbenchPage().getWorkbenchWindow().getShell(),
					"PartSA to Markov Conversion error", checkResult.get());
			return;
		}

		// The child count drives the dialog's default choice and whether the complex option is
		// offered.
		final ParamsDialog dialog = new ParamsDialog(partSANode.getChildren().size());
		if (dialog.open() == Dialog.CANCEL)
			return;

		try {
			// The new document is built separately from the source model, which is only read.
			TreeDocument newDocument = convert(partSANode, dialog.complexParam);

			// The document is set up before the diagram builder reads it.
			SemanticUtil.setupDocument(newDocument);

			var builder = new TreeDiagramBuilder(newDocument);
			String comment = (dialog.complexParam ? Messages.ConvertPartSAtoMarkov_CustomConversionComment : Messages.ConvertPartSAtoMarkov_SimpleConversionComment);
			builder.build();
			// The note attached to the new root records which formula style was generated.
			builder.insertNote(comment, newDocument.getActiveRootNode());

			// The diagram's first style is cast to DiagramStyle, and its first three vertical
			// guides are moved to x positions 600, 900 and 1200.
			final DiagramStyle diagramStyle = (DiagramStyle) builder.getDiagram().getStyles().get(0);
			EList<Guide> verticalGuides = diagramStyle.getVerticalGuides();
			int[] a = new int[] { 600, 900, 1200 };
			for (int i = 0; i < 3; i++) {
				verticalGuides.get(i).setPosition(a[i]);
			}

			// All model changes complete - save model
			IFile tempFile = ResourcesManager.getInstance().createTempFile(ResourcesManager.getInstance().getTempFileName()+".trex", null);  //$NON-NLS-1$
			// The built diagram and model are written to a temporary .trex file, using its
			// operating-system path.
			builder.save(tempFile.getLocation().toOSString());
			// Open editor with model and set model dirty so it will prompt to save name at close
			TreeDiagramEditor diagramEditor = (TreeDiagramEditor) IDE.openEditor(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), 
					new FileEditorInput(tempFile), 
					"com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor"); //$NON-NLS-1$
			// Marking the resource dirty makes the editor prompt for a real name and location when
			// it is closed.
			diagramEditor.setDirtyResource(true);
		}
		catch (Exception e) {
			// Any failure during building, saving or opening is rethrown through
			// ErrorHandler.wrap, so doRun reports it as an unchecked error.
			throw ErrorHandler.wrap(e);
		}
	}

	/**
	 * Check if conversion is possible for the structure of model.
	 * @param partSANode
	 */
	private static Optional<String> checkStructure(TreeNode partSANode) {
		// Returns the first problem found, or empty. Labels are checked first because branch
		// labels become state names.
		if (!noUnnamedBranches(partSANode))  
			return Optional.of("Markov conversion error: there are some unnamed states"); 

		for (TreeNode stateNode : partSANode.getChildren()) {
			// State function check
			PartSAPrefs.PartSAStateFunctionType st = PartSAPrefs.getStateFunctionType(stateNode);
			// Every child must use a survival-type state function. The first child that does not
			// aborts the check with this message.
			if (st != PartSAPrefs.PartSAStateFunctionType.SURVIVAL) return Optional.of("Only PartSA models with Survivor functions can be converted to an equivalent Markov model"); 
		}

		return Optional.empty();
	}

	/**
	 * Parses the expression and wraps it in parentheses unless it is a single constant, variable
	 * or function call. This keeps precedence intact when " * CyclesPerYear" or " / CyclesPerYear"
	 * is appended. For example, "a+b" becomes "(a+b)", while "20" is returned unchanged.
	 */
	private static String wrapPars(String expr, NumericFormatting formattingHelper) {
		var astNode = Parser.parse(expr, formattingHelper);
		if (astNode instanceof ASTConstant || astNode instanceof ASTVariable || astNode instanceof ASTFunction)
			return expr;
		return "(" + expr + ")";
	}

	/**
	 * Name of the generated root variable, defined as 1. Time expressions divide _stage by it to
	 * turn cycles into years.
	 */
	private static final String CYCLES_PER_YEAR = "CyclesPerYear"; //$NON-NLS-1$

	/**
	 * Holds the "PartSA Generated" category for the conversion in progress. It is assigned in
	 * convert and read by addVariable.
	 */
	private Category generatedCategory;
	private TreeDocument convert(TreeNode partSANode, boolean complex) {

		// Builds the Markov tree in a new, empty document.
		final TreeDocument outputDocument = SemanticUtil.createEmptyDocument();

		final TreeNode markovRoot = factory.createTreeNode();
		markovRoot.setNodeType(NodeType.MARKOV_NODE);
		markovRoot.setLabel("Markov - " + partSANode.getLabel()); //$NON-NLS-1$
		markovRoot.setMarkovData(factory.createMarkovAnalysisData());

		final var preferences = new TreePreferencesCache(partSANode.getDocument().getActivePreferencesSet());
		final var formatting = preferences.getNumericFormattingHelper();

		final PrefConst.CalcType calcType = TreePreferencesUtils.getCalculationMethod(preferences);
		// The termination set index is derived from the source calculation method and its
		// mainPayoff preference.
		final int termSet = SemanticUtil.getTerminationConditionIndex(calcType , TreePreferencesUtils.getInt(preferences, "mainPayoff")); //$NON-NLS-1$
		final TerminationCondition termCond = TreeFactory.eINSTANCE.createTerminationCondition();
		termCond.setSet(termSet);
		// The Markov process stops once _stage reaches the PartSA time horizon in cycles. For
		// example, a horizon of "20" gives "_stage >= 20 * CyclesPerYear".
		termCond.setValue("_stage >= " + wrapPars(SemanticUtil.getTimeHorizon(partSANode).getValue(), formatting) + " * " + CYCLES_PER_YEAR); //$NON-NLS-1$ //$NON-NLS-2$
		markovRoot.getTerminations().add(termCond);

		// The root is attached before copyElements and addVariable run, because both reach the
		// document through markovRoot.getDocument().
		outputDocument.getRoots().add(markovRoot);

		generatedCategory = factory.createCategory();
		generatedCategory.setName("PartSA Generated"); //$NON-NLS-1$
		outputDocument.getCategoriesRoot().getSubcategories().add(generatedCategory);

		// Source definitions are copied first. CyclesPerYear is added afterwards, directly on the
		// root.
		copyElements(partSANode, markovRoot);
		addVariable(markovRoot, CYCLES_PER_YEAR, "1"); //$NON-NLS-1$

		// Copy calculation method and enable wcc
		TreePreferencesUtils.setPref(outputDocument.getActivePreferencesSet(), "calcType", calcType.toString()); //$NON-NLS-1$
		// The source calculation method is carried into the new document's preferences, and wcc is
		// switched on.
		TreePreferencesUtils.setPrefBoolean(outputDocument.getActivePreferencesSet(), "wccEnabled", true); //$NON-NLS-1$

		// Generate states and rewards
		String[] states = partSANode.getChildren().stream().map(
				n -> MoreObjects.firstNonNull(
						n.getAttributes().get("partSAStateUnderCurve"), //$NON-NLS-1$
						n.getLabelTrimmed()
						)).toArray(String[]::new);

		// Display labels for the states come from each child's partSAStateUnderCurve attribute,
		// falling back to the trimmed label. The attribute lists built here use generic names
		// instead. For example, with 2 curves they are "0=State 1,1=State 2,2=Dead" and "State
		// 1,State 2,Dead".
		final List<String> statesNames = new ArrayList<>();
		final List<String> statesToSurvivalArgs = new ArrayList<>();
		for (int i = 0; i < partSANode.getChildren().size(); i++) {
			String name = "State " + (i+1); //$NON-NLS-1$
			statesNames.add(name);
			statesToSurvivalArgs.add(i + "=" + name); //$NON-NLS-1$
		}
		statesNames.add("Dead"); //$NON-NLS-1$
		statesToSurvivalArgs.add(partSANode.getChildren().size() + "=Dead"); //$NON-NLS-1$

		markovRoot.getAttributes().put("StatesToSurvival", String.join(",", statesToSurvivalArgs)); //$NON-NLS-1$ //$NON-NLS-2$
		markovRoot.getAttributes().put("StatesToSurvivalColumns", String.join(",", statesNames)); //$NON-NLS-1$ //$NON-NLS-2$

		// iState indexes the label array and the order of the root's children together, so the
		// state at root child i comes from PartSA child i.
		int iState = 0;
		for (TreeNode stateNode : partSANode.getChildren()) {
			final TreeNode markovStateNode = factory.createTreeNode();
			markovStateNode.setLabel(states[iState]);
			markovStateNode.setNodeType(NodeType.CHANCE_NODE);
			MarkovNonAbsorbingStateData markovStateData = factory.createMarkovNonAbsorbingStateData();
			// Loop over rewards
			int iReward = 1;
			// Copies reward sets 1, 2, 3 and so on until the first index that has none. Startup
			// and fixed rewards become 0, and each rate is spread across cycles. For example, a
			// rate of "c+d" becomes "(c+d) / CyclesPerYear".
			while (true) {
				// The source state's Markov data is cast to MarkovStateData to look up its PartSA
				// rewards.
				Optional<StateRewards> oReward = SemanticUtil.getPartSAStateRewards(iReward, (MarkovStateData)stateNode.getMarkovData());
				if (oReward.isPresent()) {
					StateRewards reward = SemanticUtil.getPartSAStateRewardsOrCreate(iReward, markovStateData);
					reward.getStartupOrAdd().setValue("0"); //$NON-NLS-1$
					reward.getRateOrAdd().setValue(wrapPars(oReward.get().getRate().getValue(), formatting) + " / " + CYCLES_PER_YEAR); //$NON-NLS-1$
					reward.getFixedOrAdd().setValue("0"); //$NON-NLS-1$
					iReward++;
				}
				else
					break;
			}
			markovStateNode.setMarkovData(markovStateData);
			// The whole cohort starts in the first state: it gets probability 1 and every other
			// state gets 0.
			SemanticUtil.setProb(markovStateNode, iState==0 ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
			markovRoot.getChildren().add(markovStateNode);

			// Add children
			for (int iChild = iState; iChild<partSANode.getChildren().size(); iChild++) {
				// A state gets a "Stay in" branch for itself, a transition to each later state,
				// and then Dead. States never move backwards. For example, with 3 curves the
				// second state gets Stay in S2, Transition to S3 and Transition to Dead.
				final TreeNode child = factory.createTreeNode();
				child.setNodeType(NodeType.TERMINAL_NODE);
				if (iChild==iState) {
					// The stay branch takes "#", the remainder after the other branches'
					// probabilities.
					SemanticUtil.setProb(child, "#"); //$NON-NLS-1$
					child.setLabel("Stay in " + states[iChild]); //$NON-NLS-1$
				}
				else
					child.setLabel("Transition to " + states[iChild]); //$NON-NLS-1$
				MarkovJumpTransitionData childData = factory.createMarkovJumpTransitionData();
				// Jump targets name the destination state by its label, so the target state must
				// carry exactly that label.
				childData.setMarkovJumpState(states[iChild]);
				child.setMarkovData(childData); 
				markovStateNode.getChildren().add(child);
			}
			// Dead
			final TreeNode child = factory.createTreeNode();
			child.setNodeType(NodeType.TERMINAL_NODE);
			child.setLabel("Transition to Dead"); //$NON-NLS-1$
			MarkovJumpTransitionData childData = factory.createMarkovJumpTransitionData();
			childData.setMarkovJumpState("Dead"); //$NON-NLS-1$
			child.setMarkovData(childData); 
			markovStateNode.getChildren().add(child);

			// Set probabilities of the remaining transitions to 0
			for (int iChild = 2; iChild<markovStateNode.getChildren().size(); iChild++) {
				// Branches from index 2 onward get probability 0. Index 0 is the stay branch, and
				// index 1 receives its formula in setProbabilities, so each state can only move to
				// the next state or, for the last state, to Dead.
				SemanticUtil.setProb(markovStateNode.getChildren().get(iChild), "0"); //$NON-NLS-1$
			}

			iState++;
		}

		// Dead
		final TreeNode markovDeadNode = factory.createTreeNode();
		// Dead is the absorbing last child of the root, at index n. It has plain state data and an
		// initial probability of 0.
		markovDeadNode.setLabel("Dead"); //$NON-NLS-1$
		markovDeadNode.setNodeType(NodeType.TERMINAL_NODE);
		markovDeadNode.setMarkovData(factory.createMarkovStateData());
		SemanticUtil.setProb(markovDeadNode, "0"); //$NON-NLS-1$
		markovRoot.getChildren().add(markovDeadNode);

		// Generate transitions probabilities
		setProbabilities(partSANode, markovRoot, formatting, complex);

		// The transition probabilities have been written into the returned document by
		// setProbabilities.
		return outputDocument;
	}

	/**
	 * Rebuild the expression, inlining non-constant variables and passing the given time to survival distributions.
	 * @param node
	 * @param partSANode
	 * @param formattingHelper
	 * @param timeExpr
	 * @return
	 */
	private static String replaceTime(final ASTNode node, TreeNode partSANode, NumericFormatting formattingHelper, String timeExpr) {
		// Rebuilds an expression as text. Variables whose definitions are not constants are
		// inlined recursively, while constant-defined variables keep their names because their
		// definitions are copied to the root. A one-argument FN_DISTSURV call gains the time
		// expression as a second argument. For example, with timeExpr "_stage / CyclesPerYear",
		// f(3) becomes f(3; _stage / CyclesPerYear).
		if (node instanceof ASTFunction) {
			ASTFunction f = (ASTFunction) node;
			List<String> args = new ArrayList<>();
			for (ASTNode arg : f.getArguments()) {
				args.add(replaceTime(arg, partSANode, formattingHelper, timeExpr));
			}
			if (f.getIdentifier().equalsIgnoreCase(DistFunctions.DistFunctionID.FN_DISTSURV.funcName) && f.getArguments().size()==1)
				args.add(timeExpr);
			// Arguments are rejoined with "; ", the separator the formula language uses.
			return f.getIdentifier() + '(' + String.join("; ", args) + ')'; //$NON-NLS-1$
		}

		if (node instanceof ASTBinaryOperator) {
			ASTBinaryOperator o = (ASTBinaryOperator)node;

			// An ELEMENT operator is written back as an index expression, left[right], instead of
			// an infix form.
			if (o.getOperator() == BinaryOperator.ELEMENT) {
				return replaceTime(o.getLeft(), partSANode, formattingHelper, timeExpr) + "[" + replaceTime(o.getRight(), partSANode, formattingHelper, timeExpr) + "]"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Every other binary operation is fully parenthesized, so inlined definitions cannot
			// change precedence.
			return "(" + replaceTime(o.getLeft(), partSANode, formattingHelper, timeExpr) + o.getOperator().getName() + replaceTime(o.getRight(), partSANode, formattingHelper, timeExpr) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		// String constants are re-quoted so that they survive the round trip back into formula
		// text.
		if (node instanceof ASTConstant && ((ASTConstant)node).getValue() instanceof String)
			return "\"" + ((ASTConstant)node).getValue() + "\""; //$NON-NLS-1$ //$NON-NLS-2$

		if (node instanceof ASTVariable) {
			// getDefinition searches the given node and its ancestors, and throws if the variable
			// is not found.
			ASTNode newNode = Parser.parse(getDefinition(partSANode, ((ASTVariable)node).getIdentifier()), formattingHelper);
			if (newNode instanceof ASTConstant)
				return ((ASTVariable)node).getIdentifier();
			else
				return replaceTime(newNode, partSANode, formattingHelper, timeExpr);
		}

		// Any other node, such as a numeric constant, is written back through its toString form.
		return node.toString().trim();
	}

	/**
	 * Follows one variable definition, if there is one. It returns the text of a constant first
	 * argument of an FN_DISTSURV call, and returns empty in every other case.
	 */
	private static Optional<String> findDistribution(final TreeNode partSANode, final ASTNode node, NumericFormatting formattingHelper) {
		final ASTNode newNode = node instanceof ASTVariable ? 
				Parser.parse(getDefinition(partSANode, ((ASTVariable)node).getIdentifier()), formattingHelper) : 
					node;
				if (newNode instanceof ASTFunction && ((ASTFunction)newNode).getIdentifier().equalsIgnoreCase(DistFunctions.DistFunctionID.FN_DISTSURV.funcName)) {
					ASTNode arg = (((ASTFunction)newNode).getArguments().get(0));
					if (arg instanceof ASTConstant)
						return Optional.of(((ASTConstant)arg).getText());
				}
				return Optional.empty();
	}

	/**
	 * Adds parameter to Markov node.
	 */
	private void addVariable(TreeNode markovRoot, String paramName, String definition) {
		// Create variable
		final Variable variable = SemanticUtil.createVariable(markovRoot.getDocument(), paramName);
		// Add parameter to generated category
		variable.getCategories().add(generatedCategory);
		// The variable is defined on the Markov root with an empty comment. It depends on
		// generatedCategory already having been set by convert.
		SemanticUtil.defineVariable(markovRoot, variable, definition, ""); //$NON-NLS-1$
	}

	/**
	 * Get definition of variable name in document, possibly defined at root.
	 * @param partSANode
	 * @param variableName
	 * @return
	 */
	private static String getDefinition(final TreeNode partSANode, String variableName) {
		// Walks from the node upward, so the nearest definition wins. A name defined nowhere on
		// that path raises a RuntimeException, which aborts the conversion.
		VariableDefinition varDef = null;
		TreeNode n = partSANode;
		while (varDef == null && n != null) {
			varDef = SemanticUtil.findVariableDefinition(n, variableName);
			n = n.getParent();
		}
		if (varDef != null) {
			return varDef.getValue();
		}
		else
			throw new RuntimeException("Variable " + variableName + " is undefined"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Generate probabilities
	 * @param partSANode
	 * @param markovRoot
	 */
	private void setProbabilities(TreeNode partSANode, TreeNode markovRoot, NumericFormatting formattingHelper, boolean complex) {
		// n is the number of survival curves. States 1 to n map to root children 0 to n-1, and
		// Dead is at index n.
		int n = partSANode.getChildren().size();

		List<ASTNode> nodes = new ArrayList<>();
		for (TreeNode child : partSANode.getChildren()) {
			ASTNode node = Parser.parse(child.getProb().getValue(), formattingHelper);
			// One level of indirection is resolved, so a child whose probability is just a
			// variable name is replaced by that variable's parsed definition.
			if (node instanceof ASTVariable) node = Parser.parse(getDefinition(partSANode, ((ASTVariable)node).getIdentifier()), formattingHelper);
			nodes.add(node);
		}

		// Complex formulas define memb_S occupancy variables at three times: now, next cycle
		// (_Forw1) and previous cycle (_Back1). memb_S1 is curve 1, memb_Si is curve i minus curve
		// i-1, and memb_S(n+1), the dead share, is 1 minus curve n.
		if (complex) {
			for (int iState=1; iState<=n; iState++) {
				String[] suffixes = new String[] { "", "_Forw1", "_Back1"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String[] timeCorrections = new String[] { "_stage", "(_stage + 1)", "(_stage - 1)"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				for (int iCorr = 0; iCorr<3; iCorr++) {
					// Skip previous-cycle terms for fewer than three states
					if (n < 3 && iCorr==2) continue;
					// For example, with timeExpr "(_stage + 1) / CyclesPerYear", the curve for
					// state i is evaluated one cycle ahead.
					String expr1 = replaceTime(nodes.get(iState-1), partSANode, formattingHelper, timeCorrections[iCorr] + " / " + CYCLES_PER_YEAR); //$NON-NLS-1$
					// Only the last curve also produces the dead-occupancy variable, so
					// memb_S(n+1) exists for all three time shifts that are generated.
					if (iState==n)
						addVariable(markovRoot, "memb_S" + (iState+1) + suffixes[iCorr], "1 - " + expr1); //$NON-NLS-1$ //$NON-NLS-2$
					String expr2 = iState==1 ? expr1 : expr1 + " - " + replaceTime(nodes.get(iState-2), partSANode, formattingHelper, timeCorrections[iCorr] + " / " + CYCLES_PER_YEAR); //$NON-NLS-1$ //$NON-NLS-2$
					// Add parameters for state members
					addVariable(markovRoot, "memb_S" + iState + suffixes[iCorr], expr2); //$NON-NLS-1$
				}
			}
			// Transition formulas are written only for one to three curves. pS1toS2 is the
			// fraction of state 1 lost over one cycle, guarded for empty occupancy: 0.8 now and
			// 0.6 next cycle gives (0.8 - 0.6) / 0.8 = 0.25.
			if (n == 1) {
				// With one curve, the second branch of state 1 is the transition to Dead, so
				// pS1toS2 is the death probability.
				SemanticUtil.setProb(markovRoot.getChildren().get(0).getChildren().get(1), "pS1toS2"); //$NON-NLS-1$
				addVariable(markovRoot, "pS1toS2", "if (memb_S1=0; 0; (memb_S1 - memb_S1_Forw1) / memb_S1)"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if (n == 2) {
				SemanticUtil.setProb(markovRoot.getChildren().get(0).getChildren().get(1), "pS1toS2"); //$NON-NLS-1$
				// With two curves, pS2toS3 is the growth in dead occupancy over one cycle divided
				// by state 2's occupancy, capped at 1. For example, 0.10 rising to 0.15 with
				// memb_S2 at 0.25 gives 0.05 / 0.25 = 0.2.
				SemanticUtil.setProb(markovRoot.getChildren().get(1).getChildren().get(1), "pS2toS3"); //$NON-NLS-1$
				addVariable(markovRoot, "pS1toS2", "if (memb_S1=0; 0; (memb_S1 - memb_S1_Forw1) / memb_S1)"); //$NON-NLS-1$ //$NON-NLS-2$
				addVariable(markovRoot, "pS2toS3", "min(1; if (memb_S2=0; 0; (memb_S3_Forw1 - memb_S3) / memb_S2))"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if (n == 3) {
				SemanticUtil.setProb(markovRoot.getChildren().get(0).getChildren().get(1), "pS1toS2"); //$NON-NLS-1$
				SemanticUtil.setProb(markovRoot.getChildren().get(1).getChildren().get(1), "pS2toS3"); //$NON-NLS-1$
				SemanticUtil.setProb(markovRoot.getChildren().get(2).getChildren().get(1), "pS3toS4"); //$NON-NLS-1$
				addVariable(markovRoot, "pS1toS2", "if (memb_S1=0; 0; (memb_S1 - memb_S1_Forw1) / memb_S1)"); //$NON-NLS-1$ //$NON-NLS-2$
				// The array index is _stage + 1 capped at 4, so from stage 3 onward the last
				// element, pS2toS3_StN, is always used.
				addVariable(markovRoot, "pS2toS3", "min(1; pS2toS3_Array[min(_stage+1;4)])"); //$NON-NLS-1$
				addVariable(markovRoot, "pS2toS3_Array", "[0; 0; pS2toS3_St2; pS2toS3_StN]"); //$NON-NLS-1$
				addVariable(markovRoot, "pS2toS3_St2", "(memb_S3 + memb_S4) / pS1toS2"); //$NON-NLS-1$
				// Previous state-2 occupancy plus the inflow from state 1, minus current state-2
				// occupancy, divided by previous occupancy. For example, (0.5 × 0.2 + 0.3 − 0.25)
				// / 0.3 = 0.5.
				addVariable(markovRoot, "pS2toS3_StN", "if (memb_S2_Back1=0; 0; (memb_S1_Back1 * pS1toS2 + memb_S2_Back1 - memb_S2) / memb_S2_Back1)"); //$NON-NLS-1$
				// The index is capped at 5 here, so from stage 4 onward pS3toS4_StN is used.
				addVariable(markovRoot, "pS3toS4", "min(1; pS3toS4_Array[min(_stage+1;5)])"); //$NON-NLS-1$
				addVariable(markovRoot, "pS3toS4_Array", "[0; 0; 0; pS3toS4_St3; pS3toS4_StN]"); //$NON-NLS-1$
				// Evaluates to 0 unless _stage is above 2.
				addVariable(markovRoot, "pS3toS4_St3", "if (_stage>2; memb_S4 / (memb_S3_Back1 + memb_S4_Back1); 0)"); //$NON-NLS-1$
				addVariable(markovRoot, "pS3toS4_StN", "if (memb_S3_Back1=0; 0;(memb_S2_Back1 * pS2ToS3 + memb_S3_Back1 - memb_S3) / memb_S3_Back1)"); //$NON-NLS-1$
			}
		}
		else // Simple formulas
		{
			// When no constant distribution can be found, this quoted placeholder is written in
			// its place.
			String defaultDist = "\"AppropriateDistribution\""; //$NON-NLS-1$
			// Simple formulas give each state's second branch a parameter pS(i)toS(i+1), evaluated
			// over one cycle starting at the current time. For example, a constant distribution 4
			// gives "DistTransProb(4;_stage/CyclesPerYear;1/CyclesPerYear)".
			for (int iState=0; iState<n; iState++) {
				// Distribution
				String paramName = "pS" + (iState+1) + "toS" + (iState+2); //$NON-NLS-1$ //$NON-NLS-2$
				// For the last state, the second branch is the transition to Dead.
				SemanticUtil.setProb(markovRoot.getChildren().get(iState).getChildren().get(1), paramName);
				// Define parameter
				String newParam = "DistTransProb(" + findDistribution(markovRoot, nodes.get(iState), formattingHelper).orElse(defaultDist) + //$NON-NLS-1$
						";_stage/" + CYCLES_PER_YEAR + ";1/" + CYCLES_PER_YEAR + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				addVariable(markovRoot, paramName, newParam);
			}
		}
	}

	/**
	 * Copy document elements from source to target model.
	 */
	private static void copyElements(TreeNode partSANode, TreeNode markovRoot) {
		// Copies every variable defined on the PartSA node and its ancestors into an "Original"
		// category, with the definitions placed on the Markov root. It then deep-copies all
		// trackers, distributions and tables with EcoreUtil.copy.
		final TreeDocument targetDoc = markovRoot.getDocument();
		final TreeDocument sourceDoc = partSANode.getDocument();

		final Category sourceCategory = factory.createCategory();
		sourceCategory.setName("Original"); //$NON-NLS-1$
		final Category targetRootCategory = sourceCategory;
		targetDoc.getCategoriesRoot().getSubcategories().add(targetRootCategory);

		// Copy variables defined on the PartSA node and its ancestors that we don't already have
		TreeNode n = partSANode;
		// The walk runs from the PartSA node toward the root. A definition already on the Markov
		// root is kept, so the nearest source definition wins.
		while (n != null) {
			for (final VariableDefinition varDef : MoreObjects.firstNonNull(n.getVariableDefinitionsOrNull(), Collections.<VariableDefinition>emptyList())) {
				final String name = varDef.getVariable();
				// Define variable
				if (targetDoc.findVariable(name) == null) {
					Variable newVar = SemanticUtil.createVariable(targetDoc, name);
					// The label comes from the variable of the same name in the source document.
					newVar.setLabel(sourceDoc.findVariable(name).getLabel());
					newVar.getCategories().add(targetRootCategory);
				}
				// If root node definition exists, keep it, otherwise copy it
				if (SemanticUtil.findVariableDefinition(markovRoot, name) == null) {
					SemanticUtil.defineVariable(markovRoot, targetDoc.findVariable(name), varDef.getValue(), varDef.getComment());
				}
			}
			// Moves one level up. The loop ends after the root, whose parent is null.
			n = n.getParent();
		}

		// Copy trackers
		Iterables.addAll(targetDoc.getTrackers(), Iterables.transform(sourceDoc.getTrackers(), t -> EcoreUtil.copy(t)));

		// Copy distributions
		Iterables.addAll(targetDoc.getDistributions(), Iterables.transform(sourceDoc.getDistributions(), t -> EcoreUtil.copy(t)));

		// Copy tables
		Iterables.addAll(targetDoc.getTables(), Iterables.transform(sourceDoc.getTables(), t -> EcoreUtil.copy(t)));

	}

	private static boolean noUnnamedBranches(TreeNode node) {
		// A node with no children passes this check, but calculateEnabled never enables the action
		// for such a node.
		return node.getChildren().stream().allMatch(c -> !c.getLabelTrimmed().isEmpty());
	}
}
