/*
 * Edits a formula in a single-line styled text with a side button, offering content assist whose
 * context is a tree node or, failing that, the tree document. The superclass constructor builds
 * the control, after which listeners on the text keep the copy, cut, delete and select-all
 * enablements in step with the caret and selection. Setting a value records it as the original, so
 * that on focus loss a changed formula can be checked for new variables later on the UI thread. A
 * selection listener retargets the assist context to the diagram's selected node, and a one-shot
 * lock can keep the next deactivation from closing the editor.
 */
package com.dradalia.treeagepro.ui.editors.diagram.widgets;

import com.dradalia.model.tree.Function;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeVariableDialog;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.editors.util.TreeDiagramNodeSelectionListener;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPart;

public class FormulaCellEditor extends CellEditor {

	/**
	 * Guards focusLost so its work runs once per focus; doSetFocus sets it back to true.
	 */
	private boolean hasFocus = true;

	private final TreeDiagramNodeSelectionListener selListener = new TreeDiagramNodeSelectionListener() {

		@Override
		protected void handleSelectionChanged(IWorkbenchPart workbenchPart, ISelection selection) {
			// There is nothing to retarget until a processor exists; create leaves it unset when
			// editing is not allowed.
			if (processor == null) {
				return;
			}
			// The context is cleared first, so it stays null when no tree diagram editor is
			// active.
			processor.setContext(null);
			final TreeDiagramEditor activeTreeDiagramEditor = EditorsUtil.getActiveTreeDiagramEditor();
			if (activeTreeDiagramEditor != null) {
				DiagramEditPart diagramEditPart = activeTreeDiagramEditor.getDiagramEditPart();
				document = ((TreeDocumentEditPart) diagramEditPart).getTreeDocument();
				// Defaults to the document's active root node, then prefers the first selected
				// edit part when it is a tree node that belongs to a document.
				node = document.getActiveRootNode();
				
				TreeNode treeNode = null;
				List<?> selectedEditparts= activeTreeDiagramEditor.getDiagramGraphicalViewer().getSelectedEditParts();
				Object selectedEditpart = selectedEditparts.isEmpty() ? null : selectedEditparts.get(0);
				if (selectedEditpart instanceof TreeNodeEditPart) {
					treeNode = ((TreeNodeEditPart) selectedEditpart).getSemanticNode();
					if (treeNode != null  &&  treeNode.getDocument() != null) {
						node = treeNode;
						document = node.getDocument();
					}
				}
				
				processor.setContext(node);
			}
		}

		@Override
		protected boolean isDisposed() {
			// True before createControl has run and after the control has been disposed.
			return FormulaCellEditor.this.fControl == null || FormulaCellEditor.this.fControl.isDisposed();
		}
	};

	public static final int TEXT_INDENT = 5;

	/**
	 * Has no initializer, so the value that createControl stores while the superclass constructor
	 * runs is kept; fields with initializers are set again after that constructor returns.
	 */
	private TextButtonControl fControl;

	/**
	 * When node is null, the document is taken from the active diagram editor before the processor
	 * is built, because the processor is then given that document. No processor is attached unless
	 * editing is allowed.
	 */
	public static FormulaCellEditor create(final Composite parent, final TreeNode node, FormulaEditor.FormulaEditorContext editorContext) {
		FormulaCellEditor formulaCellEditor = new FormulaCellEditor(parent, node, editorContext);
		if (node == null) {
			TreeDiagramEditor activeTreeDiagramEditor = EditorsUtil.getActiveTreeDiagramEditor();
			if (activeTreeDiagramEditor != null) {
				DiagramEditPart diagramEditPart = activeTreeDiagramEditor.getDiagramEditPart();
				if (diagramEditPart instanceof TreeDocumentEditPart)
				{
					formulaCellEditor.document = ((TreeDocumentEditPart)diagramEditPart).getTreeDocument();
				}
			}
		}
		if (LicenseModeUtil.canEdit()) {
			ParseableContentAssistProcessor parser = node != null
					? new ParseableContentAssistProcessor(node)
					: new ParseableContentAssistProcessor(formulaCellEditor.document);  // We don't always have a selected TreeNode when we need to show
																						// a ParseableContentAssistProcessor context.
																						// e.g. The variables dialog Table - We just want a list of every Declared Variable from the document.
			formulaCellEditor.setProcessor(parser);
		}
		return formulaCellEditor;
	}

	/**
	 * When set, the next deactivate call is skipped and the lock is cleared, so the lock covers a
	 * single deactivation.
	 */
	private boolean deactivationLock = false;

	private StyledText fText;

	private Button fButton;

	private TreeDocument document;

	private TreeNode node;

	private ParseableContentAssistProcessor processor;

	private final FormulaEditor.FormulaEditorContext context;

	/**
	 * When set, the button runs this instead of the control's own button handling.
	 */
	private Runnable buttonCallback = null;

	private static final int DEFAULT_STYLE = SWT.SINGLE;

	private FocusAdapter focusAdapter;

	private MouseAdapter mouseAdapter;

	private KeyAdapter keyAdapter;
	private SelectionAdapter textSelectionListener;
	private final Composite parent;

	private FocusAdapter getFocusAdapter() {
		if (focusAdapter == null) {
			focusAdapter = new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					FormulaCellEditor.this.focusLost();
				}
			};
		}
		return focusAdapter;
	}

	@Override
	protected void focusLost() {
		if (!hasFocus) {
			return;
		}
		hasFocus = false;
		super.focusLost();

		// check payoff cell editor for new vars
		try {
			// Arguments default to an empty list and are replaced only when the parent is a Tree
			// whose first selected item holds a Function.
			List arguments = List.of();
			if (parent instanceof Tree) {
				Tree tree = (Tree) parent;
				TreeItem[] selection = tree.getSelection();
				if (selection.length > 0) {
					TreeItem item = selection[0];
					if (item.getData() instanceof Function) {
						Function function = (Function) item.getData();
						arguments = function.getArguments();
					}
				}
			}
			String formula = fText.getText();
			// The variable check runs only for a known node, non-blank text not starting with '#',
			// text that differs from the last set value ignoring case and surrounding spaces, and
			// a context other than distribution parameters; original 'x + 1' and typed 'X + 1'
			// skip it.
			if (node != null && formula != null && !formula.trim().isEmpty() && formula.trim().charAt(0) != '#'
					&& !formula.trim().equalsIgnoreCase(originalValue.trim())
					&& context != FormulaEditor.FormulaEditorContext.DISTRIBUTION_PARAMETER) {
				List finalArguments = arguments;
				// Deferred with asyncExec so the dialog logic runs after the current focus event
				// finishes; the formula and argument list are captured as effectively final
				// locals.
				Display.getCurrent().asyncExec(() -> {
					AddChangeVariableDialog.evaluateForNewVariables(formula, node, finalArguments);

				});
			}
		} catch (Exception e2) {
			// Exceptions are logged rather than thrown out of the focus handler.
			LoggingUtil.getLog().error("", e2);
		}
	}

	private MouseAdapter getMouseAdapter() {
		if (mouseAdapter == null) {
			mouseAdapter = new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					FormulaCellEditor.this.checkSelection();
					FormulaCellEditor.this.checkDeleteable();
					FormulaCellEditor.this.checkSelectable();
				}
			};
		}
		return mouseAdapter;
	}

	private KeyAdapter getKeyAdapter() {
		if (keyAdapter == null) {
			keyAdapter = new KeyAdapter() {
				/*
				 * (non-Javadoc)
				 *
				 * @see org.eclipse.swt.events.KeyAdapter#keyPressed(org.eclipse.swt.events.KeyEvent
				 * )
				 */
				@Override
				public void keyPressed(KeyEvent e) {
					// The key goes through the tab and enter filter first; that can end the edit,
					// so the control is checked before the enablement checks touch the text.
					FormulaCellEditor.this.keyReleaseOccured(e);
					if (getControl() == null || getControl().isDisposed()) {
						return;
					}
					FormulaCellEditor.this.checkSelection();
					FormulaCellEditor.this.checkDeleteable();
					FormulaCellEditor.this.checkSelectable();
				}
			};
		}
		return keyAdapter;

	}

	private SelectionAdapter getTextSelectionListener() {
		if (textSelectionListener == null) {
			textSelectionListener = new SelectionAdapter() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					FormulaCellEditor.this.handleDefaultSelection(e);
				}

			};
		}
		return textSelectionListener;
	}

	public FormulaCellEditor(Composite parent, FormulaEditor.FormulaEditorContext context) {
		// Uses the active diagram's root node as this editor's node.
		this(parent, EditorsUtil.getActiveTreeDiagramRootTreeNode(), context);
	}

	/**
	 * @param parent
	 * @param style
	 * @param node
	 * @param editorContext
	 */
	public FormulaCellEditor(Composite parent, int style, TreeNode node, FormulaEditor.FormulaEditorContext editorContext) {
		// The superclass constructor calls createControl, so fControl exists by the time setNode
		// forwards the node; parent and context are assigned only afterwards.
		super(parent, style);
		setNode(node);
		this.parent = parent;
		this.context = editorContext;
	}

	/**
	 * @param parent
	 */
	public FormulaCellEditor(Composite parent, TreeNode node, FormulaEditor.FormulaEditorContext editorContext) {
		this(parent, DEFAULT_STYLE, node, editorContext);

	}

	public void setButtonCallback(Runnable runnable) {
		buttonCallback = runnable;

	}

	/*
	 * Creates Text and Button Control. Also sets Listeners in the Text Control and
	 * the surrounding Control.
	 *
	 * @see org.eclipse.jface.viewers.CellEditor#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createControl(Composite parent2) {
		fControl = new TextButtonControl(parent2, getStyle(), getStyle(), context) {
			@Override
			protected void buttonSelected() {
				if (FormulaCellEditor.this.buttonCallback != null) {
					FormulaCellEditor.this.buttonCallback.run();
				} else {
					// context is still unassigned when createControl runs from the superclass
					// constructor, so it is copied into the control here, at click time.
					super.context = FormulaCellEditor.this.context;
					super.buttonSelected();
				}
			}
		};

		fText = fControl.getTextControl();
		fText.setText("");
		fButton = fControl.getButtonControl();
		addListeners();
		// The editor starts valid; editOccured later updates validity through isCorrect.
		setValueValid(true);

		return fControl;
	}

	private void addListeners() {
		fText.addSelectionListener(getTextSelectionListener());
		fText.addKeyListener(getKeyAdapter());
		fText.addMouseListener(getMouseAdapter());
		fControl.addFocusListener(getFocusAdapter());
	}

	/**
	 * Each removal is skipped once its widget is disposed, so dispose can call this after the
	 * widgets are gone.
	 */
	public void removeListeners() {
		if (!fText.isDisposed()) {
			fText.removeSelectionListener(textSelectionListener);
			fText.removeKeyListener(keyAdapter);
			fText.removeMouseListener(mouseAdapter);
		}
		if (!fControl.isDisposed()) {
			fControl.removeFocusListener(focusAdapter);
		}

	}

	/**
	 * true attaches the key adapter and false detaches it; getKeyAdapter returns the same instance
	 * each time, so the removal matches the listener that was added.
	 */
	public void addRemoveKeyAdapter(boolean result) {
		if (result) {
			fText.addKeyListener(getKeyAdapter());
		} else {
			fText.removeKeyListener(getKeyAdapter());
		}
	}

	public void setVisible(boolean result) {
		fControl.setVisible(result);
		fText.setVisible(result);
		fButton.setVisible(result);

	}

	public StyledText getTextControl() {
		return fText;
	}

	public Button getButton() {
		return fButton;
	}

	private boolean isSelection = false;

	private boolean isDeleteable = false;

	private boolean isSelectable = false;

	private String originalValue;

	/**
	 * DELETE is fired only when the enablement actually flips, not on every key or click.
	 */
	private void checkDeleteable() {
		boolean oldIsDeleteable = isDeleteable;
		isDeleteable = isDeleteEnabled();
		if (oldIsDeleteable != isDeleteable) {
			fireEnablementChanged(DELETE);
		}
	}

	private void checkSelectable() {
		boolean oldIsSelectable = isSelectable;
		isSelectable = isSelectAllEnabled();
		if (oldIsSelectable != isSelectable) {
			fireEnablementChanged(SELECT_ALL);
		}
	}

	/**
	 * Checks to see if the selection has changed.
	 */
	private void checkSelection() {
		// Copy and cut share one condition, a non-empty selection, so both are fired together when
		// it changes.
		boolean oldIsSelection = isSelection;
		isSelection = fText.getSelectionCount() > 0;
		if (oldIsSelection != isSelection) {
			fireEnablementChanged(COPY);
			fireEnablementChanged(CUT);
		}
	}

	/*
	 * @see org.eclipse.jface.viewers.CellEditor#doGetValue()
	 */
	@Override
	protected String doGetValue() {
		return fText.getText();
	}

	/*
	 * @see org.eclipse.jface.viewers.CellEditor#doSetFocus()
	 */
	@Override
	protected void doSetFocus() {
		hasFocus = true;
		if (fText != null) {

			// The placeholder 'Enter payoff', in any case and with surrounding spaces, is cleared
			// before focusing so typing starts from empty.
			if (fText.getText().trim().equalsIgnoreCase("Enter payoff")) {
				fText.setText("");
			}

			// All text is selected so the first keystroke replaces the old formula.
			fText.selectAll();
			fText.setFocus();
			checkSelection();
			checkDeleteable();
			checkSelectable();

		}
	}

	/*
	 * @see org.eclipse.jface.viewers.CellEditor#doSetValue(java.lang.Object)
	 */
	@Override
	protected void doSetValue(final Object value) {
		Assert.isTrue(fText != null && (value instanceof String));
		// Recorded before the early return, so focusLost compares against the latest value set
		// even when the text already matches it; a value of a single tab leaves the text
		// unchanged.
		originalValue = (String) value;
		if (originalValue.equals(fText.getText()) || value.equals("\t")) {
			return;
		} else
		fText.setText(originalValue);
	}

	/*
	 * (non-Javadoc) Ignore a text that is a single tab
	 */
	protected boolean editOccured() {
		// Returns false without touching validity when the text is a single tab; otherwise
		// validates the text and reports the old and new validity through valueChanged.
		String value = fText.getText();
		if (value == null || value.equals("\t")) {
			return false;
		}

		boolean oldValidState = isValueValid();
		boolean newValidState = isCorrect(value);
		// The error message is used as a MessageFormat pattern, so a {0} in it is replaced by the
		// rejected text.
		if (!newValidState) {
			// Fill the error message with the rejected text
			setErrorMessage(MessageFormat.format(getErrorMessage(), value));
		}

		valueChanged(oldValidState, newValidState);
		return true;
	}

	public void setValueAndProcessEditOccured(Object value) {
		// setValue puts the text in place without validating it; editOccured then runs the
		// validation and notifies listeners.
		setValue(value);
		editOccured();
	}

	/*
	 * @see org.eclipse.jface.viewers.CellEditor#getLayoutData()
	 */
	@Override
	public LayoutData getLayoutData() {
		return new LayoutData();
	}

	/*
	 * Applies the value and deactivates the editor on default selection.
	 */
	protected void handleDefaultSelection(SelectionEvent event) {
		fireApplyEditorValue();
		deactivate();
	}

	@Override
	public boolean isCopyEnabled() {
		if (fText == null || fText.isDisposed()) {
			return false;
		}
		return fText.getSelectionCount() > 0;
	}

	@Override
	public boolean isCutEnabled() {
		if (fText == null || fText.isDisposed()) {
			return false;
		}
		return fText.getSelectionCount() > 0;
	}

	@Override
	public boolean isDeleteEnabled() {
		if (fText == null || fText.isDisposed()) {
			return false;
		}
		// Delete is possible with a selection or with a character after the caret: in 'ab' with
		// nothing selected it is false with the caret at 2 and true with the caret at 1.
		return fText.getSelectionCount() > 0 || fText.getCaretOffset() < fText.getCharCount();
	}

	@Override
	public boolean isPasteEnabled() {
		if (fText != null && !fText.isDisposed()) {
			return true;
		}
		return false;
	}

	public boolean isSaveAllEnabled() {
		if (fText != null && !fText.isDisposed()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isSelectAllEnabled() {
		if (fText == null || fText.isDisposed()) {
			return false;
		}
		return fText.getCharCount() > 0;
	}

	/*
	 * Enter and tab are passed on only as Ctrl-Enter or Ctrl-Tab in multi-line
	 * texts.
	 */
	@Override
	protected void keyReleaseOccured(KeyEvent keyEvent) {
		// Tab and carriage return are intercepted here; every other key, including Escape, goes to
		// the default handling.
		if (keyEvent.character != '\t' && keyEvent.character != '\r') { // Neither enter nor tab
			// Allow default behaviour
			super.keyReleaseOccured(keyEvent);
			return;
		}
		if (fText == null || fText.isDisposed()) {
			return;
		}
		// With the default SWT.SINGLE style this test fails, so tab and enter stop here.
		if ((fText.getStyle() & SWT.MULTI) != 0 && (keyEvent.stateMask & SWT.CTRL) != 0) {
			// Ctrl-Enter or Ctrl-Tab is OK for newline or tab
			super.keyReleaseOccured(keyEvent);
		}
	}

	@Override
	public void performCopy() {
		fText.copy();
	}

	@Override
	public void performCut() {
		fText.cut();
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}

	@Override
	public void performDelete() {
		if (fText.getSelectionCount() > 0) {
			// Delete the selected text
			fText.insert("");
		} else {
			// If no text is selected then delete the character at the caret.
			int caretPos = fText.getCaretOffset();
			// The one character after the caret is selected and replaced with nothing: in 'abc'
			// with the caret at 1, 'b' is selected and the text becomes 'ac'. At the end of the
			// text nothing happens.
			if (caretPos < fText.getCharCount()) {
				fText.setSelection(caretPos, caretPos + 1);
				fText.insert("");
			}
		}
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}

	@Override
	public void performPaste() {
		fText.paste();
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}

	@Override
	public void performSelectAll() {
		fText.selectAll();
		checkSelection();
		checkDeleteable();
	}

	/**
	 * Sets node here and in the text button control.
	 * @param node
	 */
	public void setNode(TreeNode node) {
		this.node = node;
		// fControl must already exist, which holds once the superclass constructor has run
		// createControl.
		fControl.setNode(node);
	}

	/**
	 * Sets document here and in the text button control.
	 * @param document
	 */
	public void setDocument(TreeDocument document) {
		this.document = document;
		fControl.setTreeDocument(document);
	}

	private ParseableContentAssistProcessor getProcessor() {
		if (processor == null) {
			// Created lazily with no node when create attached none, so activate has a processor
			// to configure.
			processor = new ParseableContentAssistProcessor((TreeNode) null);
		}
		return processor;
	}

	/**
	 * @param processor the processor to set
	 */
	public void setProcessor(ParseableContentAssistProcessor processor) {
		this.processor = processor;
		// A tree node context also becomes this editor's node, keeping editor and control in step;
		// the processor passed in must not be null.
		if (processor.getContext() instanceof TreeNode) {
			setNode((TreeNode) processor.getContext());
		}
		fControl.setProcessor(processor);
	}

	public void setFont(Font font) {
		try {
			fText.setFont(font);
			fButton.setFont(font);
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	@Override
	public void deactivate() {
		// With the lock set the editor stays open and only the lock is cleared; the next call
		// deactivates normally.
		if (!isDeactivationLocked()) {
			super.deactivate();
		}
		setDeactivationLock(false);
	}

	@Override
	public void activate() {
		if (fControl != null) {
			// Use the node as context, or the document when there is no node
			if (node != null) {
				// The node takes precedence over the document; the processor is handed to the
				// control again because getProcessor may have just created it.
				getProcessor().setContext(node);
			} else {
				getProcessor().setContext(document);
			}
			fControl.setProcessor(processor);
		}
		super.activate();
	}

	@Override
	public void dispose() {
		// Listeners are removed before the superclass disposes the control.
		this.removeListeners();
		super.dispose();
	}

	/**
	 * @return the deactivationLock
	 */
	public boolean isDeactivationLocked() {
		return deactivationLock;
	}

	/**
	 * @param deactivationLock the deactivationLock to set
	 */
	public void setDeactivationLock(boolean deactivationLock) {
		this.deactivationLock = deactivationLock;
	}

	public TextButtonControl getTextButtonControl() {
		return fControl;
	}

}
