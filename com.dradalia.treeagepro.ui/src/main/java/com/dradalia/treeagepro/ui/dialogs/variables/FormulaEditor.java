/*
 * Lets the user edit a formula value as plain text, Python, a one-dimensional array table or a 2D
 * matrix, with the four editors stacked in a StackLayout and a formula helper group sharing a
 * vertical sash below them. The constructor only stores its arguments; createEditorContent builds
 * the widgets and then picks the first editor from actualValue, so setValueToEdit has to be called
 * before it. Each switch through the tool bar first copies the visible editor's content into
 * actualValue and then loads that value into the chosen editor. getNewValueOrList reads whichever
 * editor is on top, giving a string for text and an element list for the table or matrix.
 */
package com.dradalia.treeagepro.ui.dialogs.variables;

import com.google.common.base.Functions;
import com.google.common.base.Strings;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.parser.util.ASTFormatter;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.FormulaEditorDialog;
import com.dradalia.treeagepro.ui.dialogs.FormulaEditorGroup;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.KeyStrokeUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.widgets.MatrixEditor;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.DradaLiaResourceRegistry;

import io.atlassian.fugue.Either;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Editor for editing formula content.
 *
 */
@SuppressWarnings("OverlyComplexClass")
public final class FormulaEditor extends Composite {

	/**
	 * One row of the array table: index is the 1-based position shown in the name column, value is
	 * the element's expression text.
	 */
	private static final class ArrayTableItem {
		int index;
		String value;
	}

	/**
	 * The editor context.
	 */
	public enum FormulaEditorContext {
		/**
		 * Only VARIABLE_DEFINITION gets the Text/Python/Array/Matrix tool bar and the add buttons;
		 * VARIABLE_DEFINITION, PAYOFF and PROBABILITY get the Format button.
		 */
		VARIABLE_DEFINITION,
		TRACKER_DEFINITION,
		PROBABILITY,
		MARKOV_TERM_CONDITION,
		DISTRIBUTION_PARAMETER,
		PAYOFF,
		PAYOFF_WEIGHT,
		UNKNOWN;
	}

	private TextViewer txtExpression;
	private TableViewer tableViewer;
	private MatrixEditor matrixEditor;
	private final TreeNode node;
	private final TreeDocument treeDocument;
	private Text elementName;
	/**
	 * Radio items exist only in VARIABLE_DEFINITION; python also stays null unless the product
	 * type is HEALTHCARE, so every use of it is null-checked.
	 */
	private ToolItem flat, array, python, matrix;
	private Button addElement, formatExpression, addRow, addColumn;
	private Composite stackComposite, textComposite, tableComposite, matrixComposite;

	/**
	 * Last captured content of the visible editor; switchEditor refreshes it before changing
	 * editors, and the init methods load the next editor from it.
	 */
	private String actualValue; // the actual value (string or array) for the variable
	/**
	 * Input of the table viewer, also rewritten from the matrix editor's change callback, so
	 * getNewValueAsList serves both the table and the matrix.
	 */
	private final List<ArrayTableItem> arrayTableItems = new ArrayList<>(); // items in the array table viewer

	private StackLayout stackLayout;
	private CellEditor cellEditor;
	private FormulaEditorGroup formulaEditorGroup;
	private SashForm sash;
	private final FormulaEditorContext context;
	private final boolean setFocus;
	private KeyListener formatKeyListener;
	private VerifyKeyListener verifyKeyListener;

	private CaretListener caretListener;
	/**
	 * Last tool item accepted by switchEditor, reselected when the user refuses to treat a
	 * non-array value as an array; null until the first switch.
	 */
	private ToolItem activeItem;

	/**
	 * Creates no child widgets; node must be non-null because its document is read at once.
	 */
	public FormulaEditor(final Composite parent, final TreeNode node, final FormulaEditorContext context, final boolean setFocus) {
		super(parent, SWT.NONE);
		this.node = node;
		this.treeDocument = node.getDocument();
		this.context = context;
		this.setFocus = setFocus;
	}

	/**
	 * Creates the editor content.
	 */
	public void createEditorContent() {
		setLayout(GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 5, 0).create());
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		sash = new SashForm(this, SWT.VERTICAL);
		sash.setLayoutData(GridDataFactory.fillDefaults().hint(500, 400).grab(true, true).create());

		final Group grpExpression = new Group(sash, SWT.NONE);
		grpExpression.setText("Build Expression:");
		// A top margin of 1 for variable definitions versus 5 elsewhere, as only variable
		// definitions add the tool bar row.
		grpExpression.setLayout(GridLayoutFactory
				.fillDefaults()
				.numColumns(5)
				.spacing(LayoutConstants.getSpacing().x, 5)
				.extendedMargins(5, 5, context == FormulaEditorContext.VARIABLE_DEFINITION ? 1 : 5, 5)
				.create());
		grpExpression.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The Format button starts hidden; initActiveFrame and switchEditor show it for the text
		// editor only.
		if (context == FormulaEditorContext.VARIABLE_DEFINITION ||
				context == FormulaEditorContext.PAYOFF ||
				context == FormulaEditorContext.PROBABILITY) {
			formatExpression = new Button(grpExpression, SWT.NONE);
			formatExpression.setLayoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).create());
			formatExpression.setText("Format");
			formatExpression.setToolTipText("Format expression (" + KeyStrokeUtil.getFormatKeyStroke().format() + ")");
			formatExpression.setVisible(false);
			formatExpression.addSelectionListener((SimpleSelectionListener)
					this::formatExpression);
		}
		if (context == FormulaEditorContext.VARIABLE_DEFINITION) {
			addElement = new Button(grpExpression, SWT.NONE);
			addElement.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).hint(30, -1).create());
			addElement.setText("+");
			addElement.setToolTipText(Messages.DefineVariableDialog_addElementToArray);
			addElement.setVisible(false);
			addElement.addSelectionListener((SimpleSelectionListener) () -> {
				final ArrayTableItem item = new ArrayTableItem();
				// Appends with the next 1-based index and a default of "0"; with three rows the
				// new row gets index 4.
				item.index = arrayTableItems.size() + 1;
				item.value = "0";
				arrayTableItems.add(item);
				tableViewer.refresh();
			});

			addRow = new Button(grpExpression, SWT.NONE);
			addRow.setText("Add Row");
			addRow.setLayoutData(GridDataFactory.swtDefaults().create());
			addRow.setVisible(false);
			// Matrix edits reach arrayTableItems through the matrix editor's change callback set
			// in createMatrixViewer.
			addRow.addSelectionListener((SimpleSelectionListener) () -> matrixEditor.addRow());

			addColumn = new Button(grpExpression, SWT.NONE);
			addColumn.setText("Add Column");
			addColumn.setLayoutData(GridDataFactory.swtDefaults().create());
			addColumn.setVisible(false);
			addColumn.addSelectionListener((SimpleSelectionListener) () -> matrixEditor.addColumn());

			final ToolBar toolBar = new ToolBar(grpExpression, SWT.HORIZONTAL | SWT.RIGHT);
			toolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
			flat = new ToolItem(toolBar, SWT.RADIO);
			flat.setText("Text");
			flat.setToolTipText("Switch to simple text");
			// Separators between the radio items are added on Windows only.
			if (Util.isWindows()) {
				new ToolItem(toolBar, SWT.SEPARATOR);
			}

			if (ProductType.get() == ProductType.HEALTHCARE) {
				python = new ToolItem(toolBar, SWT.RADIO);
				python.setText("Python");
				python.setToolTipText("Switch to Python editor");
				python.setImage(Activator.getDefault().getImage("com.dradalia.treeagepro.parser.python", "icons/python.png"));
			}

			if (Util.isWindows()) {
				new ToolItem(toolBar, SWT.SEPARATOR);
			}
			array = new ToolItem(toolBar, SWT.RADIO);
			array.setText("Array");
			array.setToolTipText("Switch to array editor");
			array.setImage(Activator.getDefault().getImage("com.dradalia.treeagepro.ui", "icons/etool16/properties.gif"));
			if (Util.isWindows()) {
				new ToolItem(toolBar, SWT.SEPARATOR);
			}
			matrix = new ToolItem(toolBar, SWT.RADIO);
			matrix.setText("Matrix");
			matrix.setToolTipText("Switch to 2D matrix editor");
			matrix.setImage(Activator.getDefault().getImage("com.dradalia.treeagepro.ui", "icons/etool16/matrix.png"));

			flat.addSelectionListener((SimpleSelectionListener) () -> switchEditor(flat));
			if (python != null) {
				python.addSelectionListener((SimpleSelectionListener) () -> switchEditor(python));
			}
			array.addSelectionListener((SimpleSelectionListener) () -> switchEditor(array));
			matrix.addSelectionListener((SimpleSelectionListener) () -> switchEditor(matrix));
			// enabled by default
			flat.setSelection(true);
		}

		stackComposite = new Composite(grpExpression, SWT.NONE);
		// Restricts tab traversal inside the group to the stacked editors, skipping the buttons
		// and tool bar.
		grpExpression.setTabList(new Control[] {stackComposite});
		// Only stackLayout.topControl is shown; each create method below adds one child that can
		// become the top control.
		stackComposite.setLayout(stackLayout = new StackLayout());
		stackComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(5, 1).create());

		// fill in the stack
		createTextViewer(stackComposite);
		createTableViewer(stackComposite);
		createMatrixViewer(stackComposite);

		// The helper group becomes the second child of the sash, and setTextViewer ties it to the
		// expression viewer.
		formulaEditorGroup = new FormulaEditorGroup(sash, node, treeDocument, context, true, setFocus, true);
		formulaEditorGroup.setTextViewer(txtExpression, true);

		setSashWeights(4, 3);

		// set the right frame using the actual value
		initActiveFrame();
	}

	/**
	 * The formula helper group shares the sash only where expressions may be edited: for a viewer licence
	 * FormulaEditorGroup makes none, and the editor fills the sash alone.
	 */
	private void setSashWeights(final int editor, final int helper) {
		if (hasHelperGroup()) {
			// SashForm expects one weight per sashed child, so two weights fit only when the
			// helper group was built.
			sash.setWeights(new int[] {editor, helper});
		}
	}

	/**
	 * A null text value from the helper group is taken to mean it has no controls; switchEditor
	 * checks this before touching sash child 1.
	 */
	private boolean hasHelperGroup() {
		return formulaEditorGroup.getTextValue() != null;
	}

	private void createTextViewer(final Composite parent) {
		textComposite = new Composite(parent, SWT.NONE);
		textComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		textComposite.setLayout(GridLayoutFactory.fillDefaults().create());

		txtExpression = DialogUtilities.createTextViewer(textComposite, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		txtExpression.getTextWidget().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
	}

	// Create a new table viewer
	private void createTableViewer(final Composite parent) {
		final DialogUtilities.SimpleFormulaEditingTableViewerConfiguration<ArrayTableItem> configuration = new DialogUtilities.SimpleFormulaEditingTableViewerConfiguration<>();
		configuration.style = SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL;
		configuration.nameColumnText = Messages.VariableFormulaEditor_index;
		configuration.valueColumnText = Messages.VariableFormulaEditor_value;
		configuration.valueColumnWeight = 5;
		configuration.getName = ti -> Integer.toString(ti.index);
		configuration.getValue = ti -> ti.value;
		configuration.setValue = (ti, s) -> ti.value = s;
		// The value cell editor is kept in a field so switchEditor can read an edit that has not
		// been committed yet; each call replaces it.
		configuration.getValueCellEditor = table -> {
			cellEditor = FormulaCellEditor.create(table, node, context);
			return cellEditor;
		};
		tableViewer = DialogUtilities.createSimpleFormulaEditingTableViewer(parent, configuration);
		// The live list is the input, so adding or replacing items followed by refresh updates the
		// table without a new input.
		tableViewer.setInput(arrayTableItems);
		// The table's parent composite is the one used as the table's stack frame.
		tableComposite = tableViewer.getTable().getParent();
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	private void createMatrixViewer(final Composite parent) {
		matrixComposite = new Composite(parent, SWT.NONE);
		matrixComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		matrixComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		matrixEditor = new MatrixEditor(matrixComposite, node);
		// Every matrix change renumbers arrayTableItems from the matrix data, keeping getNewValue
		// current while the matrix is shown.
		matrixEditor.setChangeCallback(this::updateArrayItems);
	}

	public void setValueToEdit(final String value, final String variableName) {
		// Read by initActiveFrame inside createEditorContent, so this has to come first.
		actualValue = value;
	}

	public void setElementToEdit(final Text elementName) {
		// Supplies the function name for the Python template in getPythonFunc.
		this.elementName = elementName;
	}

	public void setNode(final TreeNode node) {
		// Before createEditorContent there is no helper group, and the call does nothing.
		if (formulaEditorGroup != null)
			formulaEditorGroup.setNode(node);
	}

	/**
	 * Returns the new value for the array.
	 * @return the new value
	 */
	private List<String> getNewValueAsList() {
		final List<String> list = IterableUtil.mapList(arrayTableItems, it -> it.value);
		// Empty values collapse to an empty list so listToValue gives "" rather than "[; ]"; items
		// "" and "" yield an empty list, and so does an empty table.
		return list.stream().allMatch(String::isEmpty) ? List.of() : list;
	}

	/**
	 * Convert a list to value.
	 * @param list the list
	 * @return the value
	 */
	public static String listToValue(final List<String> list) {
		// Joins with "; " in brackets: "1" and "a+2" give "[1; a+2]"; an empty list gives "".
		return list.isEmpty() ? "" : "[" + String.join("; ", list) + "]";
	}

	/**
	 * Returns the new value (in case of array, just the list content)
	 * @return the new value
	 */
	public String getNewValue() {
		// A left string is returned unchanged; a right list is joined through listToValue.
		return getNewValueOrList().fold(Functions.identity(), FormulaEditor::listToValue);
	}

	/**
	 * Returns the new value either as a list.
	 * @return the new value either as a list.
	 */
	public Either<String, List<String>> getNewValueOrList() {
		// Once the widgets are disposed, the last captured actualValue is returned instead.
		if (stackComposite.isDisposed())
			return Either.left(actualValue);
		if (stackLayout.topControl == textComposite) {
			String str = txtExpression.getTextWidget().getText();
			// With empty text, an item selected in the variables, distributions, keywords or
			// trackers group of the helper is used as the value without being inserted.
			if (Strings.isNullOrEmpty(str)) {
				final String selectedText = formulaEditorGroup.getSelectedText();
				final List<String> selService = Arrays.asList(formulaEditorGroup.getSelectedGroups());
				if (selService.contains(FormulaEditorGroup.GroupList.vars.msg)
						|| selService.contains(FormulaEditorGroup.GroupList.dists.msg)
						|| selService.contains(FormulaEditorGroup.GroupList.keywds.msg)
						|| selService.contains(FormulaEditorGroup.GroupList.trackers.msg))
					str = selectedText;
			}
			return Either.left(str);
		} else
			return Either.right(getNewValueAsList());
	}

	/**
	 * Initialize the frame to get selected in the StackLayout
	 */
	private void initActiveFrame() {
		// Only variable definitions can open in the table: "[1; 2]" opens as an array, text
		// starting with "def" opens in Python when that item exists, and anything else opens as
		// text.
		if (context == FormulaEditorContext.VARIABLE_DEFINITION) {
			final String value = actualValue;
			final String arrayContent = getArrayContent(value);
			if (arrayContent != null) {
				// it is an array so invoke the right functions.
				initTableEditor();
				// switchEditor reads the table back into actualValue, re-joined with "; ", and
				// since that is still an array no confirmation is asked.
				switchEditor(array);
			} else {
				// it is a usual case
				initTextEditor();
				switchEditor(value.trim().startsWith("def") && python != null ? python : flat);
			}
			setButtonVisible(addElement, arrayContent != null);
			// Format is offered only while the Text item is selected.
			setButtonVisible(formatExpression, flat.getSelection());
		} else if (context == FormulaEditorContext.PAYOFF || context == FormulaEditorContext.PROBABILITY) {
			initTextEditor();
			setButtonVisible(formatExpression, true);
		} else
			initTextEditor();
	}

	private static void setButtonVisible(final Button button, final boolean visible) {
		button.setVisible(visible);
		((GridData)button.getLayoutData()).exclude = !visible;
		button.requestLayout();
	}

	/**
	 * Parses the text with the document's numeric formatting and, when a tree results, replaces
	 * the text with its formatted form; unparsable text is left unchanged.
	 */
	private void formatExpression() {
		final AnalysisNode analysisNode = TreeNodeProxyUtilities.getAnalysisNode(node);
		analysisNode.setCalcReq(null);
		final StyledText textWidget = txtExpression.getTextWidget();
		final NumericFormatting numericFormatting = analysisNode.getTreeDocumentProxy().getNumericFormatting();
		final ASTNode ast = Parser.parseWithFormattingGuarded(textWidget.getText(), numericFormatting);
		if (ast != null) {
			final String newText = ASTFormatter.format(ast);
			// Text is replaced only when formatting changes it, so an already formatted text keeps
			// its caret and undo state.
			if (!textWidget.getText().contentEquals(newText)) {
				final int caretOffset = textWidget.getCaretOffset();
				textWidget.setText(newText);
				if (caretOffset <= newText.length()) // be careful not to set caret offset to new EOF
					textWidget.setCaretOffset(caretOffset);
			}
		}
	}

	/**
	 * Created once and reused, so the remove-then-add in initTextEditor works on the same instance
	 * and never registers it twice.
	 */
	private KeyListener getFormatKeyListener() {
		if (formatKeyListener == null) {
			final KeyStroke formatKeyStroke = KeyStrokeUtil.getFormatKeyStroke();
			final KeyStroke indentKeyStroke = KeyStrokeUtil.getIndentKeyStroke();
			formatKeyListener = new KeyAdapter() {
				@Override
				public void keyPressed(final KeyEvent e) {
					// Compares the key without its unmodified accelerator conversion issues by
					// turning the event into a KeyStroke and matching it against the configured
					// format and indent strokes.
					final KeyStroke keyStroke = SWTKeySupport.convertAcceleratorToKeyStroke(SWTKeySupport.convertEventToUnmodifiedAccelerator(e));
					if (formatKeyStroke.equals(keyStroke)) {
						formatExpression();
					} else if (indentKeyStroke.equals(keyStroke)) {
						// insert a single indentation
						txtExpression.getTextWidget().insert("\t");
						// insert does not move the caret, so it is moved past the tab; doit=false
						// stops the widget's own handling of that key.
						txtExpression.getTextWidget().setCaretOffset(txtExpression.getTextWidget().getCaretOffset() + 1);
						e.doit = false;
					}
				}
			};
		}
		return formatKeyListener;
	}

	/*
	 * Suppresses space typed together with the MOD2 modifier in the text viewer.
	 */
	private VerifyKeyListener getVerifyKeyListener() {
		if (verifyKeyListener == null) {
			verifyKeyListener = event -> {
				// MOD2 is the Shift modifier; clearing doit drops the keystroke before it reaches
				// the text.
				if (event.keyCode == ' ' && (event.stateMask & SWT.MOD2) != 0) {
					event.doit = false;
				}
			};
		}
		return verifyKeyListener;
	}

	/**
	 * Created once for the same reason as the format listener: repeated remove-then-add keeps a
	 * single registration.
	 */
	private CaretListener getCaretListener() {
		if (caretListener == null) {
			caretListener = event -> performHighlighting();
		}
		return caretListener;
	}

	private void performHighlighting() {
		// Deferred until the caret event has finished; by then the widget may be disposed, hence
		// the check.
		getDisplay().asyncExec(() -> {
			final StyledText textWidget = txtExpression.getTextWidget();
			if (textWidget == null || textWidget.isDisposed())
				return;
			// Clearing every style first stops old highlights from staying behind after the caret
			// moves.
			textWidget.setStyleRange(null);
			if (python != null && python.getSelection())
				PythonHighlighter.highlight(textWidget);
			// Applied after the Python styles so the bracket highlight is drawn over them.
			highlightParenthesis(textWidget);
		});
	}

	/**
	 * Highlight the delimiting parenthesis of the text widget.
	 *
	 * @param textWidget the styled text instance
	 */
	public static void highlightParenthesis(final StyledText textWidget) {
		final Color matchParenColor = DradaLiaResourceRegistry.getColor("match_parenthesis_color");
		final int pos = textWidget.getCaretOffset();
		// Looks up the bracket pair around the caret; when one is found, each bracket gets a
		// one-character range with the match color as background.
		final StringUtil.ParenthesesPositions parens = StringUtil.getMatchingParenPosition(textWidget.getText(), pos);
		if (parens != null) {
			textWidget.setStyleRange(new StyleRange(parens.left(), 1, null, matchParenColor));
			textWidget.setStyleRange(new StyleRange(parens.right(), 1, null, matchParenColor));
		}
	}

	/*
	 * Initializes the editor.
	 */
	private void initTextEditor() {
		// Sets both the viewer's document and the widget text from actualValue, then re-registers
		// the listeners by removing before adding, so repeated calls from switchEditor keep
		// exactly one of each.
		final Document document = new Document(actualValue);
		txtExpression.setDocument(document);
		final StyledText textWidget = txtExpression.getTextWidget();
		textWidget.setText(actualValue);
		txtExpression.getControl().setFocus();
		textWidget.removeKeyListener(getFormatKeyListener());
		textWidget.removeVerifyKeyListener(getVerifyKeyListener());
		textWidget.removeCaretListener(getCaretListener());
		textWidget.addKeyListener(getFormatKeyListener());
		textWidget.addVerifyKeyListener(getVerifyKeyListener());
		textWidget.addCaretListener(getCaretListener());
		stackLayout.topControl = textComposite;
	}

	/*
	 * Initializes the table editor with values from the actual variable.
	 */
	private void initTableEditor() {
		// Fills the rows from the parsed value; a non-array value becomes a single row holding the
		// whole text.
		updateArrayItems(parseArray(actualValue));
		tableViewer.refresh();
		tableViewer.getTable().setFocus();
		stackLayout.topControl = tableComposite;
	}

	private void updateArrayItems(final List<String> items) {
		// Rebuilds the rows from scratch with 1-based indexes: "a" and "b" give (1, a) and (2, b).
		arrayTableItems.clear();
		IntStream.range(0, items.size()).mapToObj(i -> {
			final ArrayTableItem item = new ArrayTableItem();
			item.index = i + 1;
			item.value = items.get(i);
			return item;
		}).forEach(arrayTableItems::add);
	}

	private void initMatrixEditor() {
		// The matrix gets the flat element list; the rows are then rebuilt from its data so
		// getNewValue reflects the matrix before any edit.
		final List<String> items = parseArray(actualValue);
		matrixEditor.setData(items);
		updateArrayItems(matrixEditor.getNewData());
		stackLayout.topControl = matrixComposite;
	}

	/**
	 * Parses an array into the list of elements.
	 * @param value the array value
	 * @return the list of elements
	 */
	public static List<String> parseArray(String value) {
		// Splits the bracket content at top-level semicolons only: "[1; f(2;3); [4;5]]" gives "1",
		// "f(2;3)" and "[4;5]", because semicolons inside () or [] are skipped while a depth count
		// is above zero.
		final List<String> items = new ArrayList<>();

		final String innerValue = getArrayContent(value);
		if (innerValue != null) {
			int startIndex = 0;
			int currentIndex = 0;

			int parenCount = 0;
			int squareParenCount = 0;

			final int end = innerValue.length();

			while (true) {
				// The last element is added at the end, so "[]" gives one empty element and "[1;]"
				// gives "1" and "".
				if (currentIndex == end) {
					// reached end of array, add the last item
					items.add(innerValue.substring(startIndex, currentIndex).trim());
					break;
				}
				// advance to next non-array separator
				final char currentChar = innerValue.charAt(currentIndex);
				if (currentChar == '(') {
					parenCount++;
				}
				if (currentChar == ')') {
					parenCount--;
				}
				if (currentChar == '[') {
					squareParenCount++;
				}
				if (currentChar == ']') {
					squareParenCount--;
				}
				if (currentChar == ';' && parenCount == 0 && squareParenCount == 0) {
					items.add(innerValue.substring(startIndex, currentIndex).trim());
					startIndex = currentIndex + 1;
				}
				++currentIndex;
			}
		} else {
			// A value without brackets comes back as a one-element list, untrimmed.
			items.add(value);
		}
		return items;
	}

	private static String getArrayContent(final String value) {
		// (?s) lets the content span lines; the greedy group takes all between the first and last
		// bracket, so "[a][b]" gives "a][b".
		final Pattern pattern = Pattern.compile("(?s)^\\[(.*)\\]$"); //$NON-NLS-1$
		final Matcher matcher = pattern.matcher(value.trim());
		if (matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}

	private String getPythonFunc() {
		String fName = "func";
		// With no element name field or an empty name the function is called "func"; the name
		// "cost" gives "def cost():\n\t".
		if (elementName != null && !StringUtil.isEmpty(elementName.getText())) {
			fName = elementName.getText();
		}
		return "def " + fName + "():\n\t";
	}


	/**
	 * Switch to given editor frame.<br>
	 * {@link FormulaEditor#createEditorContent()} method must be called before calling this method
	 *
	 * @param toolItem the clicked tool item
	 */
	private void switchEditor(final ToolItem toolItem) {
		// Radio state is set by hand so that only the chosen item stays selected.
		flat.setSelection(false);
		array.setSelection(false);
		if (python != null)
			python.setSelection(false);
		matrix.setSelection(false);
		toolItem.setSelection(true);
		if (stackLayout.topControl == tableComposite) {
			// A cell still being edited has not written its value back, so it is copied into the
			// selected row before the table is read.
			if (tableViewer.getTable().getSelection().length == 1 && cellEditor != null && cellEditor.isActivated()) {
				arrayTableItems.get(tableViewer.getTable().getSelectionIndex()).value = (String)cellEditor.getValue();
			}
			actualValue = listToValue(getNewValueAsList());
		} else if (stackLayout.topControl == matrixComposite) {
			actualValue = listToValue(matrixEditor.getNewData());
		} else {
			actualValue = txtExpression.getTextWidget().getText();
		}

		// Changing non-empty non-array text to an array asks first; answering No restores the
		// earlier selection but keeps the editor and the just-captured actualValue.
		if (toolItem == array && !actualValue.trim().isEmpty() && getArrayContent(actualValue) == null) {
			final MessageBox box = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			box.setMessage(Messages.VariableFormulaEditor_variableIsNotArray);

			if (box.open() == SWT.NO) {
				array.setSelection(false); // reset the selection
				if (activeItem != null)
					activeItem.setSelection(true);
				return;
			}
		}

		activeItem = toolItem;
		if (toolItem == array)
			initTableEditor();
		else if (toolItem == python) {
			// An empty value starts from the function template.
			if (StringUtil.isEmpty(actualValue))
				actualValue = getPythonFunc();
			initTextEditor();
			setSashWeights(20, 6);
			// initTextEditor has just added these listeners; removing them leaves the format and
			// indent keys and Shift+Space to the text widget's own handling in Python.
			txtExpression.getTextWidget().removeKeyListener(getFormatKeyListener());
			txtExpression.getTextWidget().removeVerifyKeyListener(getVerifyKeyListener());
		} else if (toolItem == matrix) {
			initMatrixEditor();
		} else {
			// Returning to text with an untouched template clears it, so an unused "def
			// func():\n\t" never becomes the value.
			if (actualValue.equals(getPythonFunc()))
				actualValue = "";
			initTextEditor();
			setSashWeights(4, 3);
		}
		// The helper group at sash child 1 is shown only for the text and Python editors.
		final boolean editorVisbility = toolItem != array && toolItem != matrix;
		if (editorVisbility)
			performHighlighting();
		if (hasHelperGroup())
			sash.getChildren()[1].setVisible(editorVisbility);

		formulaEditorGroup.setTextViewer(txtExpression, toolItem != python, toolItem == python, toolItem != python);

		setButtonVisible(addElement, toolItem == array);
		setButtonVisible(formatExpression, toolItem == flat);
		setButtonVisible(addRow, toolItem == matrix);
		setButtonVisible(addColumn, toolItem == matrix);

		// Re-lays out the stack so the new top control appears.
		stackLayout.topControl.getParent().layout();
		final Composite parent = getParent().getParent();
		// When the editor's grandparent is a Shell, its data is cast to FormulaEditorDialog and
		// its bounds are recomputed after visibility changes.
		if (parent instanceof Shell) {
			((FormulaEditorDialog)parent.getData()).initializeBounds();
		}
	}

}
