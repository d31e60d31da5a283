/*
 * Runs a preference-style dialog that creates a variable (dialogType 0), edits a variable or
 * function (1), or turns a tracker into a variable (2), plus static helpers that find undeclared
 * names in a formula and prompt the user to define them. Every root page receives the document, a
 * node (the active root when none is given), a variable, a function and the tracker; the
 * constructors create fresh objects for the roles they are not given. On OK, the superclass OK
 * handling runs in a transactional command, and in mode 2 a second command copies each node's
 * tracker modification into a variable definition and removes the tracker. evaluateForNewVariables
 * parses a formula, walks the syntax tree collecting names the variable table cannot resolve,
 * separates table references from plain variables, and opens a TableDialog or a nested
 * AddChangeVariableDialog for each one.
 */
package com.dradalia.treeagepro.ui.dialogs.variables;

import com.google.common.collect.Lists;
import com.dradalia.model.tree.Function;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.ast.ASTBinaryOperator;
import com.dradalia.treeagepro.ast.ASTFunction;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.ast.ASTUnaryOperator;
import com.dradalia.treeagepro.ast.ASTVariable;
import com.dradalia.treeagepro.ast.ASTVector;
import com.dradalia.treeagepro.ast.BinaryOperator;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.PersistablePreferenceDialog;
import com.dradalia.treeagepro.ui.dialogs.tables.TableDialog;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.util.TreeNodeInheritanceProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class AddChangeVariableDialog extends PersistablePreferenceDialog {

	private static final int RIGHT_WIDTH = 125;

	/**
	 * getInitialSize keeps the dialog at least this many pixels wide.
	 */
	private static final int MIN_WINDOW_WIDTH = 630;

	/**
	 * Holds 0 for a new variable, 1 for editing a variable or function and 2 for conversion from a
	 * tracker; only 2 changes what okPressed does.
	 */
	private final int dialogType;

	private final TreeDocument treeDocument;
	/**
	 * Set only by the first constructor; when null, pages get the document's active root node
	 * instead.
	 */
	private final TreeNode treeNode;
	private final Variable variable;
	private final Function function;
	/**
	 * Non-null only in conversion mode, where okPressed reads its modifications and then removes
	 * it.
	 */
	private final Tracker tracker;

	public AddChangeVariableDialog(TreeDocument treeDocument, TreeNode treeNode,
			boolean createDefinitionAtRootNode) {
		super(new TreeVariablesManager(new BasicEList<>(), false));
		setHelpAvailable(true);
		this.dialogType = 0;
		this.treeDocument = treeDocument;
		this.treeNode = treeNode;
		// A fresh variable and function are both created, so every page receives a non-null
		// instance of each.
		variable = TreeFactory.eINSTANCE.createVariable();
		function = TreeFactory.eINSTANCE.createFunction();
		tracker = null;
		variable.setNameID(SemanticUtil.generateVariableNameID(treeDocument));
		SemanticUtil.getSensitivityRangeOrTemp(variable);
		// The root-node flag is passed only to a VariableGeneralPropertiesPage; other pages ignore
		// it.
		setElementsToPages(createDefinitionAtRootNode);
		setSelectedNode("TreeVariables_General");
	}

	public AddChangeVariableDialog(Variable variable) {
		super(new TreeVariablesManager(variable.getCategories(), true));
		setHelpAvailable(true);
		this.dialogType = 1;
		// Casts the container directly, so the variable must sit immediately under a TreeDocument.
		this.treeDocument = (TreeDocument) variable.eContainer();
		this.treeNode = null;
		this.variable = variable;
		function = TreeFactory.eINSTANCE.createFunction();
		tracker = null;
		setElementsToPages(false);
		setSelectedNode("TreeVariables_General");
	}

	public AddChangeVariableDialog(Function function) {
		super(new TreeVariablesManager(function.getCategories(), true));
		setHelpAvailable(true);
		this.dialogType = 1;
		this.treeDocument = (TreeDocument) function.eContainer();
		this.treeNode = null;
		variable = TreeFactory.eINSTANCE.createVariable();
		this.function = function;
		tracker = null;
		setElementsToPages(false);
		setSelectedNode("TreeVariables_General");
	}

	public AddChangeVariableDialog(Tracker tracker) {
		super(new TreeVariablesManager(tracker.getCategories(), true));
		setHelpAvailable(true);
		this.dialogType = 2;
		this.treeDocument = (TreeDocument) tracker.eContainer();
		this.treeNode = null;
		this.tracker = tracker;
		variable = TreeFactory.eINSTANCE.createVariable();
		function = TreeFactory.eINSTANCE.createFunction();
		SemanticUtil.getSensitivityRangeOrTemp(variable);
		// Fills the variable from the tracker before the pages receive it.
		readTrackersFields();
		setElementsToPages(false);
		setSelectedNode("TreeVariables_General");
	}

	public Plugin getPlugin() {
		return Activator.getDefault();
	}

	public IPreferencePage getGeneralPage() {
		// Returns null when no page node has this id; define calls this before create() to reach
		// the name field.
		IPreferenceNode node = getPreferenceManager().find("TreeVariables_General");
		if (node != null) {
			return node.getPage();
		}
		return null;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.dlg_AddTreeVariableDialog_AddChangeVariable);
		// Every constructor turns help on, so the help context is always registered here.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell,
				ViewsHelpContants.HELP_PREFIX + "Variables");
	}

	@Override
	protected void okPressed() {
		CompositeCommand compositeCommand = new CompositeCommand(
				Messages.dlg_AddTreeVariableDialog_AddChangeVariable);
		compositeCommand.add(new AbstractTransactionalCommand(
				TransactionUtil.getEditingDomain(treeDocument),
				Messages.dlg_AddTreeVariableDialog_AddChangeVariable,
				Collections.EMPTY_LIST) {

			@SuppressWarnings("synthetic-access")
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
				// Lets the pages apply their edits within the transaction before any conversion
				// step runs.
				AddChangeVariableDialog.super.okPressed();
				return CommandResult.newOKCommandResult();
			}
		});

		// Added second, so the composite runs it after the page edits.
		if (dialogType == 2) {
			compositeCommand.add(new AbstractTransactionalCommand(
					TransactionUtil.getEditingDomain(treeDocument),
					Messages.dlg_AddTreeVariableDialog_AddChangeVariable,
					Collections.EMPTY_LIST) {

				@SuppressWarnings("synthetic-access")
				@Override
				protected CommandResult doExecuteWithResult(IProgressMonitor monitor,
						IAdaptable info) {
					// Each node holding a modification of the tracker gets a definition of the new
					// variable with the same value and comment.
					for (TreeNode node : treeDocument.getAllNodes()) {
						TrackerModification modification = node.findTrackerModification(tracker);
						if (modification != null) {
							SemanticUtil.defineVariable(node, variable, modification.getValue(),
									modification.getComment());
						}
					}
					treeDocument.getTrackers().remove(tracker);
					return CommandResult.newOKCommandResult();
				}
			});
		}

		IStatus status = null;
		try {
			status = OperationHistoryFactory.getOperationHistory().execute(compositeCommand, null,
					null);
		} catch (ExecutionException e) {
			status = new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", e.getLocalizedMessage(),
					e);
		}
		if (!status.isOK()) {
			MessageDialog.openError(getShell(), Messages.dlg_AddTreeVariableDialog_AddChangeVariable,
					status.getMessage());
		}
	}

	private void setElementsToPages(boolean createDefinitionAtRootNode) {
		for (IPreferenceNode node : getPreferenceManager().getRootSubNodes()) {
			TreeVariableTrackerPropertiesPage page = (TreeVariableTrackerPropertiesPage) node
					.getPage();
			page.setTreeDocument(treeDocument);

			// Falls back to the active root node for the edit and conversion constructors, which
			// leave treeNode null.
			page.setNode(treeNode == null ? treeDocument.getActiveRootNode() : treeNode);
			page.setVariable(variable);
			page.setFunction(function);
			page.setTracker(tracker);
			if (page instanceof VariableGeneralPropertiesPage) {
				((VariableGeneralPropertiesPage) page)
						.setCreateDefinitionAtRootNodeByDefault(createDefinitionAtRootNode);
			}
		}
		applyDialogFont(dialogArea);
	}

	private void readTrackersFields() {
		variable.setNameID(tracker.getNameID());
		variable.setLabel(tracker.getLabel());
		variable.setComment(tracker.getComment());
		variable.setShowInTree(tracker.isShowInTree());
	}

	public static void evaluateForNewVariables(String formula, TreeNode node) {
		// Passes an empty ignore list, so every unresolved name is prompted for.
		evaluateForNewVariables(formula, node, List.of());
	}

	public static void evaluateForNewVariables(String formula, TreeNode node,
			List<String> ignorList) {
		// A null node throws before anything else; a null formula then throws at startsWith.
		Objects.requireNonNull(node);
		// A formula beginning with "def " is skipped entirely and nothing is prompted.
		if (formula.startsWith("def ")) {
			return;
		}
		List<String> variables = new ArrayList<String>();
		List<String> tables = new ArrayList<String>();
		ParserIdentifierTables tbls = getIdentifierTables(node);
		// Resolves names through a parent-inheritance proxy of the node, using identifier tables
		// from the node or its nearest ancestor that has them.
		findUndeclaredIdentifiers(variables, tables, formula,
				new TreeNodeInheritanceProxy.TreeNodeParentInheritanceProxy(node), tbls, ignorList);
		// Variables are prompted before tables, and the first cancel ends all remaining prompts,
		// tables included. A name used twice appears twice; once the first prompt defines it,
		// findVariable finds it and the second is skipped.
		for (String var : variables) {
			if (!define(var, false, node, tbls)) {
				return;
			}
		}
		for (String table : tables) {
			if (!define(table, true, node, tbls)) {
				return;
			}
		}
	}

	/**
	 * Walks up the parents until tables are found, returning null when none exist up to the root.
	 */
	private static ParserIdentifierTables getIdentifierTables(TreeNode node) {
		ParserIdentifierTables tables = TreeNodeProxyUtilities.newIdentifierTables(node);
		if (tables == null && node.getParent() != null) {
			return getIdentifierTables(node.getParent());
		}
		return tables;
	}

	private static NumericFormatting getNumericFormatting(ParserIdentifierTables tables) {
		return tables == null ? NumericFormatting.DEFAULT: tables.getNumericFormattingHelper();
	}

	private static void findUndeclaredIdentifiers(List<String> variables, List<String> tables,
			String formula, ITreeNodeProxy node, ParserIdentifierTables tbls,
			List<String> ignoreList) {
		NumericFormatting numberFormatting = getNumericFormatting(tbls);
		// The same NumericFormatting is used to build the variable table and to parse, so number
		// syntax matches in both.
		final VariableTable vartab = VariableTable.create(node, numberFormatting);
		ASTNode parsed = Parser.parse(formula, numberFormatting);
		// Lower-cases the ignore list so matching is case-insensitive; Lists.transform gives a
		// lazy view, so each contains call lower-cases the entries again.
		findUndeclaredIdentifiers(variables, tables, parsed, vartab, tbls,
				Lists.transform(ignoreList, str -> str.toLowerCase()));
	}

	private static void findUndeclaredIdentifiers(List<String> variables, List<String> tables,
			ASTNode node, VariableTable vartab, ParserIdentifierTables tbls,
			List<String> ignoreList) {
		// Only ASTVariable leaves are collected; other node kinds fall through and are ignored.
		if (node instanceof ASTVariable ) {
			addUndeclaredIdentifier((ASTVariable) node, variables, vartab, tbls, ignoreList);
		} else if (node instanceof ASTUnaryOperator ) {
			ASTUnaryOperator unaryOperator = (ASTUnaryOperator) node;
			findUndeclaredIdentifiers(variables, tables, unaryOperator.getNode(), vartab, tbls,
					ignoreList);
		} else if (node instanceof ASTBinaryOperator ) {
			ASTBinaryOperator binaryOperator = (ASTBinaryOperator) node;
			// For an element access with variable T on the left and a vector of A and B on the
			// right, T is checked as a table and A and B as variables; a right side that is not a
			// vector is not scanned.
			if (binaryOperator.getOperator() == BinaryOperator.ELEMENT
					&& binaryOperator.getLeft() instanceof ASTVariable) {
				addUndeclaredIdentifier((ASTVariable) binaryOperator.getLeft(), tables, vartab,
						tbls, ignoreList);
				if (binaryOperator.getRight() instanceof ASTVector) {
					ASTVector vector = (ASTVector) binaryOperator.getRight();
					for (ASTNode n : vector.getNodes()) {
						findUndeclaredIdentifiers(variables, tables, n, vartab, tbls, ignoreList);
					}
				}
			} else {
				// For any other binary operator, both operands are scanned for plain variables.
				findUndeclaredIdentifiers(variables, tables, binaryOperator.getLeft(), vartab, tbls,
						ignoreList);
				findUndeclaredIdentifiers(variables, tables, binaryOperator.getRight(), vartab,
						tbls, ignoreList);
			}
		} else if (node instanceof ASTFunction ) {
			ASTFunction function = (ASTFunction) node;
			// Only the arguments are scanned; the function's own name is not checked.
			for (ASTNode n : function.getArguments()) {
				findUndeclaredIdentifiers(variables, tables, n, vartab, tbls, ignoreList);
			}
		} else if (node instanceof ASTVector ) {
			ASTVector vector = (ASTVector) node;
			for (ASTNode n : vector.getNodes()) {
				findUndeclaredIdentifiers(variables, tables, n, vartab, tbls, ignoreList);
			}
		}
	}

	private static void addUndeclaredIdentifier(ASTVariable var, List<String> variables,
			VariableTable vartab, ParserIdentifierTables tbls, List<String> ignoreList) {
		String name = var.getIdentifier();
		// The name is kept as written and added only when it is not ignored and the variable table
		// finds nothing for it; no de-duplication happens here.
		if (!ignoreList.contains(name.toLowerCase()) && vartab.getVariable(name, tbls).isEmpty()) {
			variables.add(name);
		}
	}

	// Returns false only when the user cancels a definition dialog, which stops further prompts.
	private static boolean define(String var, boolean isTable, TreeNode node,
			ParserIdentifierTables tables) {
		// A clash with a built-in function shows an error and returns true, so the remaining names
		// are still processed.
		if (OperationTable.create(node.getDocument(), getNumericFormatting(tables))
				.getFunction(var.toLowerCase()).isPresent()) {
			MessageDialog.openError(null, "Define Variable",
					"Built-in function with same name exists: " + var);
		} else if (isTable) {
			if (!SemanticUtil.isValidNameVariableTrackerTableDist(var)) {
				MessageDialog.openError(null, "Define Table", "Invalid table name used: " + var);
			} else if (node.getDocument().findTable(var) == null) {
				TableDialog dlg = new TableDialog(null, node.getDocument());
				dlg.create();
				dlg.getGeneralTablesGroup().setTextName(var);
				if (dlg.open() == Window.CANCEL) {
					return false;
				}
			}
		} else {
			if (!SemanticUtil.isValidNameVariableTrackerTableDist(var)) {
				MessageDialog.openError(null, "Define Variable",
						"Invalid variable name used: " + var);
			} else if (node.getDocument().findVariable(var) == null) {
				// The nested dialog asks for the definition to be created at the root node by
				// default.
				AddChangeVariableDialog dlg = new AddChangeVariableDialog(node.getDocument(), node,
						true);
				IPreferencePage pageGen = dlg.getGeneralPage();
				dlg.create();
				// The name is filled in after create(), once the dialog's contents are built.
				if (pageGen instanceof VariableGeneralPropertiesPage) {
					((VariableGeneralPropertiesPage) pageGen).setTextName(var);
				}
				if (dlg.open() == Window.CANCEL) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected Point getInitialSize() {
		Point point = super.getInitialSize();
		// For example, a superclass width of 500 becomes 630 while 700 stays 700; the height is
		// unchanged.
		return new Point(Math.max(MIN_WINDOW_WIDTH, point.x), point.y);
	}

	protected int getLastRightWidth() {
		return RIGHT_WIDTH;
	}
}
