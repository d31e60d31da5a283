/*
 * Edits the name, description, comment, show-in-tree flag and definition expression of a variable
 * or of a function, chosen by the name text. A name that parses as a function header turns the
 * element into a function in performOk, and the element is then removed from the document's
 * variable list; a plain name does the reverse. createContents loads the current expression into a
 * FormulaEditor, which is targeted at the root node or the selected node depending on a radio
 * choice. getDefinitionNode reads that choice again in performOk. setTreeDocument builds the
 * identifier tables used for the keyword check. setCreateDefinitionAtRootNodeByDefault takes
 * effect only if called before createContents.
 */
package com.dradalia.treeagepro.ui.dialogs.variables;

import com.google.common.base.Strings;
import com.dradalia.model.tree.Function;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.Keywords;
import com.dradalia.treeagepro.evaluation.Operation;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.RecentExpressionsHelper;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.Pair;

import io.atlassian.fugue.Either;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

/**
 * Represents the General page within the Variable Tracker properties dialog.
 * Collects the variable definition expression and some general information
 * concerning the variable.
 */
public class VariableGeneralPropertiesPage extends TreeVariableTrackerPropertiesPage {
	private static final int COMMENT_AREA_HEIGHT = 40;
	private Text textComment;
	private Button checkShow;
	private Text textName;
	private Text textLabel;
	private ParserIdentifierTables identifierTables;
	private Group definitionGroup;
	private Button rootNodeRadioButton;
	private FormulaEditor variableEditor;
	private Text textDefinitionInfo;
	/**
	 * Expression loaded in createContents: the variable's definition found at the page's node (or
	 * "" if none), or the function body when a function name ID is set.
	 */
	private String actualValue;
	/**
	 * Read only while the controls are being built: it sets the initial radio selection and the
	 * group title.
	 */
	private boolean createDefinitionAtRootNodeByDefault;
	/**
	 * When true, the formula editor takes focus and the name field is not auto-selected on paint.
	 */
	private final boolean formulaEditorSetFocus;

	public VariableGeneralPropertiesPage(boolean formulaEditorSetFocus) {
		this.formulaEditorSetFocus = formulaEditorSetFocus;
		setTitle(Messages.dlg_GeneralPage_General);
	}

	/**
	 * Ignores null. It needs textName, so it works only after createContents.
	 */
	public void setTextName(String newName) {
		if (newName != null) {
			textName.setText(newName);
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		super.noDefaultAndApplyButton();

		Composite compositeMain = DialogUtilities.createComposite(parent);
		Composite compositeTop = DialogUtilities.createComposite(compositeMain, 1, false, false);
		compositeTop.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(LayoutConstants.getSpacing().x, 1).create());
		Label fillerVariableName = new Label(compositeTop, SWT.NONE);
		fillerVariableName.setText(Messages.dlg_GeneralPage_VariableName + ": ");
		fillerVariableName.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());
		textName = new Text(compositeTop, SWT.BORDER);
		textName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		textName.setToolTipText(Messages.dlg_GeneralPage_VariableNameToolTip);
		// The name field becomes read-only when this license query returns true.
		textName.setEditable(!(boolean) LicenseManager.get(107055336));
		Button keywordsButton = new Button(compositeTop, SWT.PUSH);
		keywordsButton.setText("Keywords...");
		keywordsButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_END));
		((GridData) keywordsButton.getLayoutData()).widthHint = 120;
		// Each click builds a fresh pop-up menu of user-defined keywords. An item is checked when
		// the keyword is not a unique name in the document. Picking an item copies the keyword
		// into the name field, which re-runs validation through the modify listener.
		keywordsButton.addSelectionListener((SimpleSelectionListener) () -> {
			Menu menu = new Menu(getShell(), SWT.POP_UP);
			// Disposal is deferred with asyncExec because SWT hides the menu before the chosen
			// item's selection event runs. The isDisposed check guards against the menu already
			// being gone.
			menu.addListener(SWT.Hide, e -> menu.getDisplay().asyncExec(() -> {
				if (!menu.isDisposed()) {
					menu.dispose();
				}
			}));

			for (String keyword : Keywords.USER_DEFINED_KEYWORDS)  {
				MenuItem item = new MenuItem(menu, SWT.CHECK);
				item.setText(keyword);
				item.addSelectionListener((SimpleSelectionListener) () -> {
					textName.setText(keyword);
				});
				item.setSelection(!SemanticUtil.isUniqueNameVariableTrackerTableDist(getTreeDocument(), keyword, null));
			}
			// Converts the button's bottom-left corner to display coordinates, so the menu opens
			// just below the button.
			menu.setLocation(keywordsButton.toDisplay(0, keywordsButton.getBounds().height));
			menu.setVisible(true);
		});
		/* end keywords button */
		textName.setToolTipText(Messages.dlg_GeneralPage_VariableNameToolTip);
		textLabel =  DialogUtilities.createTextBoxAndLabel(createCompositeForControl(compositeMain),
				Messages.dlg_GeneralPage_Description + ": ");

		// Definition area
		if (getNode() != null) {
			// An empty function name ID means a variable is being edited.
			if (Strings.isNullOrEmpty(getFunction().getNameID())) {//definition for variable
				final Parseable variableDefinition = getNode().findVariableDefinition(getVariable());
				actualValue = variableDefinition != null ? variableDefinition.getValue() : "";
			}else{ //definition for function
				actualValue = getFunction().getBody();
			}
			// At the root node there is no location choice, so rootNodeRadioButton stays null and
			// getDefinitionNode falls back to the root. This area must be created before
			// createDefinitionArea, which reads the radio button.
			if (!isRootNode()) {
				createDefinitionNodeArea(compositeMain);
			}
			createDefinitionArea(compositeMain);
		}

		textComment =  DialogUtilities.createTextAreaAndLabel(createCompositeForControl(compositeMain),
				Messages.dlg_GeneralPage_Comment + ": ", COMMENT_AREA_HEIGHT);
		checkShow =  DialogUtilities.createCheckBox(compositeMain, Messages.dlg_GeneralPage_ShowInTree, false);

		applyDialogFont(compositeMain);
		// fillFields runs before relateControls adds the modify listener, so updateValidState is
		// called once explicitly to validate the loaded name.
		fillFields();
		updateValidState();
		relateControls();
		if (!formulaEditorSetFocus) {
			DialogUtilities.selectOnPaint(textName);
		}
		return compositeMain;
	}

	private static Composite createCompositeForControl(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		result.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 1).create());
		result.setLayoutData(GridDataFactory.fillDefaults().create());
		return result;
	}

	private void createDefinitionNodeArea(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		result.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).margins(0, 3).create());
		result.setLayoutData(GridDataFactory.fillDefaults().create());
		Label label = new Label(result, SWT.NONE);
		label.setText(Messages.dlg_GeneralPage_CreateDefinitionAt + " ");
		rootNodeRadioButton = new Button(result, SWT.RADIO);
		rootNodeRadioButton.setText(Messages.dlg_GeneralPage_RootNode);
		// Both radio listeners retitle the group and retarget the editor, so parsing uses the node
		// where the definition will be stored.
		rootNodeRadioButton.setSelection(createDefinitionAtRootNodeByDefault);
		rootNodeRadioButton.addSelectionListener((SimpleSelectionListener) () -> {
			if (rootNodeRadioButton.getSelection()) {
				definitionGroup.setText(getDefinitionGroupText(true));
				variableEditor.setNode(getTreeDocument().getActiveRootNode());
			}
		});
		Button selectedNodeRadioButton = new Button(result, SWT.RADIO);
		selectedNodeRadioButton.setText(Messages.dlg_GeneralPage_SelectedNode);
		selectedNodeRadioButton.setSelection(!createDefinitionAtRootNodeByDefault);
		selectedNodeRadioButton.addSelectionListener((SimpleSelectionListener) () -> {
			if (selectedNodeRadioButton.getSelection()) {
				definitionGroup.setText(getDefinitionGroupText(false));
				variableEditor.setNode(getNode());
			}
		});
	}

	private void createDefinitionArea(Composite parent) {
		definitionGroup = new Group(parent, SWT.NONE);
		// The group shows the root-definition title when the node is the root or root is the
		// default; otherwise it names the selected node.
		definitionGroup.setText(getDefinitionGroupText(isRootNode() || createDefinitionAtRootNodeByDefault));
		definitionGroup.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(5, 5, 0, 5).create());
		definitionGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The editor starts on getDefinitionNode(), which at this point reflects the radio
		// default.
		variableEditor = new FormulaEditor(definitionGroup, getDefinitionNode(),
				FormulaEditor.FormulaEditorContext.VARIABLE_DEFINITION, formulaEditorSetFocus);
		variableEditor.setValueToEdit(actualValue, Messages.dlg_GeneralPage_EnterExpression);
		variableEditor.setElementToEdit(textName);
		variableEditor.createEditorContent();
		textDefinitionInfo =  DialogUtilities.createTextBoxAndLabel(createCompositeForControl(definitionGroup),
				Messages.dlg_GeneralPage_DefinitionInfo);
	}


	/**
	 * Example: a node labelled "Treat" yields DefinitionAt bound to "Treat". An empty or null
	 * trimmed label uses the unnamed-node text instead.
	 */
	private String getDefinitionGroupText(boolean forRootDefinitionNode) {
		String result;
		if (forRootDefinitionNode) {
			result = Messages.dlg_GeneralPage_RootDefinition;
		} else {
			String nodeLabel = getNode().getLabelTrimmed();
			result = NLS.bind(Messages.dlg_GeneralPage_DefinitionAt,
					Strings.isNullOrEmpty(nodeLabel) ? Messages.dlg_Evaluator_UnnamedNode : nodeLabel);
		}
		return result;
	}

	private boolean isRootNode() {
		boolean result;
		// A missing node counts as the root, so no location choice is offered.
		if (getNode() == null || getTreeDocument().getActiveRootNode() == getNode()) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	private void fillFields() {
		if(Strings.isNullOrEmpty(getFunction().getNameID())){
			textName.setText(Strings.nullToEmpty(getVariable().getNameID()));
			textLabel.setText(Strings.nullToEmpty(getVariable().getLabel()));
			textComment.setText(Strings.nullToEmpty(getVariable().getComment()));
			checkShow.setSelection(getVariable().isShowInTree());
		}else{
			// For a function, the name field shows the formatted header, name plus arguments, so
			// that it round-trips through parseFunctionHeader in performOk.
			textName.setText(Strings.nullToEmpty(SemanticUtil.formatFunctionHeader(getFunction())));
			textLabel.setText(Strings.nullToEmpty(getFunction().getLabel()));
			textComment.setText(Strings.nullToEmpty(getFunction().getComment()));
			checkShow.setSelection(getFunction().isShowInTree());
		}

	}

	@Override
	public void setTreeDocument(TreeDocument treeDocument) {
		super.setTreeDocument(treeDocument);
		// The tables are built from the active root node; isKeyword returns false until this has
		// run.
		identifierTables = TreeNodeProxyUtilities.newIdentifierTables(treeDocument.getActiveRootNode());
	}

	@Override
	public boolean performOk() {
		final String name = textName.getText().trim();

		// Whether the trimmed name parses as a function header decides which element is saved. The
		// parse's left part becomes the function name ID and its right part replaces all of the
		// old arguments.
		final boolean isFunction = Operation.isValidFunctionHeader(name);
		final Function function = getFunction();	
		final Variable variable = getVariable();

		if(isFunction){
			final Pair parseFunctionHeader = Operation.parseFunctionHeader(name);
			function.setNameID((String) parseFunctionHeader.left());
			function.getArguments().clear(); 
			Collections.addAll(function.getArguments(),  (String[])parseFunctionHeader.right());

			function.setLabel(textLabel.getText().trim());
			function.setComment(textComment.getText());
			function.setShowInTree(checkShow.getSelection());

			// The edited element is added to the document if it is not yet there, and the other
			// element is removed from its document, so one name never lives in both lists.
			if (function.getDocument() == null) {
				getTreeDocument().getFunctions().add(function);
			}
			
			if(variable.getDocument() != null){
				variable.getDocument().getVariables().remove(variable);
			}
		}else{
			variable.setNameID(name);

			variable.setLabel(textLabel.getText().trim());
			variable.setComment(textComment.getText());
			variable.setShowInTree(checkShow.getSelection());

			if (variable.getDocument() == null) {
				getTreeDocument().getVariables().add(variable);
			}
			
			if(function.getDocument() != null){
				function.getDocument().getFunctions().remove(function);
			}
		}
		
		// variableEditor is null when there was no node, in which case the definition and body are
		// left unchanged.
		if(variableEditor != null){
			final String  newValue = checkValueOrList(name, variableEditor.getNewValueOrList());
			
			final List<String> arguments;
			if(isFunction){
				function.setBody(newValue);
				
				arguments = function.getArguments();
			}else{
				// The definition is stored on the node chosen by the radio buttons. The resulting
				// value is pushed to the recent expressions only when a definition was returned.
				final VariableDefinition newVariableDefinition = SemanticUtil.defineVariable(
						getDefinitionNode(), variable, newValue, textDefinitionInfo.getText(), true);
				if (newVariableDefinition != null) {
					RecentExpressionsHelper.push(newVariableDefinition.getValue());
				}
				// Variables take no arguments, so dependency evaluation gets an empty list.
				arguments = List.of();
			}
			// Add or remove dependencies (and tracked variables) according to expression - but only if it's not null and not empty text. 
			if (newValue != null && !newValue.trim().isEmpty()) {
				AddChangeVariableDialog.evaluateForNewVariables(newValue, getDefinitionNode(), arguments);
			}
		}

		return super.performOk();
	}

	/**
	 * Returns a scalar string if just one value, or otherwise a list expression
	 */
	private static String checkValueOrList(final String name, final Either<String, List<String>> newValueOrList) {
		// The right projection yields one list when the editor produced a list, otherwise nothing.
		// A one-entry list asks the user: Yes returns the bare entry, and No returns the list
		// form. Example: ["5"] with Yes gives "5". Otherwise the left scalar string is returned.
		final Iterator<List<String>> iterator = newValueOrList.right().iterator();
		if (iterator.hasNext()) {
			final List<String> list = iterator.next();
			if (list.size() == 1) {
				MessageBox message = new MessageBox(Display.getCurrent().getActiveShell(),
						SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				message.setMessage(
						"You have created a variable definition which is an array with only one entry. It will "
								+ "need to be referenced with an index value of 1 within square brackets (" + name
								+ "[1]).  Do you want to save this definition without an array?");
				message.setText("Array variable defined");
				int response = message.open();
				if (response == SWT.YES) {
					return list.get(0);
				}
			}
			return FormulaEditor.listToValue(list);
		} else {
			return newValueOrList.left().get();
		}
	}

	private TreeNode getDefinitionNode() {
		TreeNode result;
		// A null radio button means the node-choice area was not built, which happens at the root
		// node.
		if (rootNodeRadioButton == null) {// for root node tree
			result = getTreeDocument().getActiveRootNode();
		} else if (rootNodeRadioButton.getSelection()) {
			result = getTreeDocument().getActiveRootNode();
		} else {
			result = getNode();
		}
		return result;
	}

	private void relateControls() {
		textName.addModifyListener((ModifyEvent e) -> updateValidState());
	}

	/**
	 * Checks run in order and the first failure sets the message: a header without arguments, then
	 * an empty name, an invalid name, a name that is not unique, and a keyword. A function header
	 * is reduced to its bare name before the later checks run.
	 */
	private void updateValidState() {
		String name = textName.getText();

		if (Operation.isFunctionHeaderWithoutArguments(name)) {
			setErrorMessage(Messages.dlg_GeneralPage_FunctionWithNoArguments);
			setValid(false);
		} else {
			if (Operation.isValidFunctionHeader(name)) {
				final Pair parseResult = Operation.parseFunctionHeader(name);
				name = (String) parseResult.left();
			}

			if (Strings.isNullOrEmpty(name)) {
				setErrorMessage(Messages.dlg_GeneralPage_EnterTheName);
				setValid(false);
			} else if (!SemanticUtil.isValidNameVariableTrackerTableDist(name)) {
				setErrorMessage(Messages.dlg_GeneralPage_EnterTheName);
				setValid(false);
			} else if (!SemanticUtil.isUniqueNameVariableTrackerTableDist(getTreeDocument(), name,
					getTracker() != null ? getTracker()
							: (Strings.isNullOrEmpty(getFunction().getNameID()) ? getVariable() : (TreeElement) getFunction()))) {
				setErrorMessage(Messages.dlg_GeneralPage_TheNameAlreadyExists);
				setValid(false);
			} else if (isKeyword(name)) {
				setErrorMessage(Messages.dlg_GeneralPage_TheNameAlreadyExistsAsKeyword);
				setValid(false);
			} else {
				setErrorMessage(null);
				setValid(true);
			}
		}
	}

	private boolean isKeyword(String name) {
		return identifierTables != null && identifierTables.getKeyword(name) != null;
	}

	/**
	 * This must be called before createContents to affect the initial radio selection and the
	 * group title.
	 */
	public void setCreateDefinitionAtRootNodeByDefault(boolean createDefinitionAtRootNodeByDefault) {
		this.createDefinitionAtRootNodeByDefault = createDefinitionAtRootNodeByDefault;
	}

}
