/*
 * A NatTable cell editor that edits a cell as a text field with a button, adds content assist
 * built from a tree document, and hands button clicks to a caller-supplied action. Each
 * activateCell call creates a new TextButtonControl, fills it with the cell's value, and focuses
 * it. The value getters and setters act on that control, so they depend on activateCell having run
 * first.
 */
package com.dradalia.treeagepro.ui.widgets;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.TextButtonControl;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.edit.editor.AbstractCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class NatFormulaCellEditor extends AbstractCellEditor {

	private final Consumer<NatFormulaCellEditor> buttonAction;
	private TextButtonControl control;

	private final NatTable table;

	/**
	 * A supplier is read on each activation, so content assist always uses the document current at
	 * that moment.
	 */
	private final Supplier<TreeDocument> document;

	public NatFormulaCellEditor(NatTable natTable, Supplier<TreeDocument> document, Consumer<NatFormulaCellEditor> onButtonClick) {
		this.table = natTable;
		this.document = document;
		this.buttonAction = onButtonClick;
	}

	@Override
	public Object getEditorValue() {
		return control.getTextControl().getText();
	}

	@Override
	public void setEditorValue(Object value) {
		control.getTextControl().setText((String) value);
	}

	@Override
	public TextButtonControl getEditorControl() {
		return control;
	}

	@Override
	public TextButtonControl createEditorControl(Composite parent) {
		return new TextButtonControl(parent, 0, SWT.NONE) {

			@Override
			protected TraverseListener getTraverseListener() {
				return e -> {
					// Escape closes the editor without committing. Return commits through the
					// table only when Ctrl is not held, so Ctrl+Return is not handled here.
					if (e.detail == SWT.TRAVERSE_ESCAPE) {
						NatFormulaCellEditor.this.close();
					} else if (e.detail == SWT.TRAVERSE_RETURN && (e.stateMask & SWT.CTRL) == 0) {
						table.commitAndCloseActiveCellEditor();
					}
				};
			}

			@Override
			public void buttonSelected() {
				// Passes this editor to the action, so the action can reach getEditorControl.
				buttonAction.accept(NatFormulaCellEditor.this);
			}
		};
	}

	@Override
	protected Control activateCell(Composite parent, Object originalCanonicalValue) {
		control = createEditorControl(parent);
		// The original value is passed through StringUtil.nz before it is shown, rather than cast
		// and set directly.
		setCanonicalValue(StringUtil.nz((String) originalCanonicalValue));
		// register the text control with the application's focus tracker
		ApplicationUtil.setFocusTracker(control.getTextControl());
		control.setProcessor(new ParseableContentAssistProcessor(document.get()));
		// Selecting all the text means the first keystroke replaces the old value.
		control.getTextControl().selectAll();
		control.getTextControl().setFocus();
		return control;
	}

}
