// Stand-in for GMF's TextDirectEditManager: edits the text of an ITextAwareEditPart in a text cell editor over its label
package org.eclipse.gmf.runtime.diagram.ui.tools;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ITextAwareEditPart;
import org.eclipse.gmf.runtime.draw2d.ui.figures.WrappingLabel;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TextDirectEditManager extends DirectEditManager {

	public TextDirectEditManager(ITextAwareEditPart source) {
		this(source, null, getTextCellEditorLocator(source));
	}

	public TextDirectEditManager(GraphicalEditPart source, Class editorType, CellEditorLocator locator) {
		super(source, editorType == null ? TextCellEditor.class : editorType, locator);
	}

	/** Places the cell editor over the label's text (or the whole figure). */
	public static CellEditorLocator getTextCellEditorLocator(final ITextAwareEditPart source) {
		return cellEditor -> {
			IFigure figure = source.getFigure();
			Control control = cellEditor.getControl();
			Rectangle rect = figure instanceof WrappingLabel label ? label.getTextBounds().getCopy() : figure.getBounds().getCopy();
			if (figure instanceof WrappingLabel) {
				rect.union(figure.getClientArea().getTopLeft());
			}
			figure.translateToAbsolute(rect);
			org.eclipse.swt.graphics.Point pref = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			control.setBounds(rect.x, rect.y, Math.max(rect.width, pref.x) + 4, Math.max(rect.height, pref.y));
		};
	}

	@Override
	protected CellEditor createCellEditorOn(Composite composite) {
		return new TextCellEditor(composite, SWT.MULTI | SWT.WRAP);
	}

	@Override
	protected void initCellEditor() {
		ITextAwareEditPart part = (ITextAwareEditPart) getEditPart();
		String text = part.getEditText();
		getCellEditor().setValue(text == null ? "" : text);
		getCellEditor().setValidator(part.getEditTextValidator());
		IFigure f = part.getFigure();
		if (f.getFont() != null) {
			getCellEditor().getControl().setFont(f.getFont());
		}
		getCellEditor().addListener(new ICellEditorListener() {
			@Override
			public void applyEditorValue() {
			}

			@Override
			public void cancelEditor() {
			}

			@Override
			public void editorValueChanged(boolean oldValidState, boolean newValidState) {
				handleValueChanged();
			}
		});
	}

	/** Called as the text in the cell editor changes. */
	protected void handleValueChanged() {
		setDirty(true);
	}

	/** Shows the editor with the caret near a point of the label (screen coordinates). */
	public void show(org.eclipse.swt.graphics.Point location) {
		// The location is not used in this stub, and the caret goes to the end of the text,
		// whereas GMF's manager puts the caret at the given point of the label.
		show();
		if (getCellEditor() != null && getCellEditor().getControl() instanceof Text text) {
			text.setSelection(text.getText().length());
		}
	}

	/** Shows the editor and types the first character. */
	public void show(char initialChar) {
		show();
		if (getCellEditor() != null && getCellEditor().getControl() instanceof Text text) {
			text.setText(String.valueOf(initialChar));
			text.setSelection(1);
		}
	}
}
