/*
 * Direct in-place editing of a WrappingLabelEx's text with a multi-line, wrapping text cell
 * editor. showDirectEditor creates a WrapLabelDirectEditManager and shows it; GEF builds a
 * WrapTextCellEditor from its class, the locator places it over the label's text bounds, and
 * initCellEditor sets a zoom-scaled font and the current text. The manager always reports itself
 * dirty, so closing the editor always commits its value.
 */
package com.dradalia.treeagepro.diagram.editor;

import com.dradalia.treeagepro.diagram.editor.fugure.WrappingLabelEx;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class WrapTextEditorUtil {

	private static class DiagramCellEditorLocator implements CellEditorLocator {

		private final WrappingLabelEx nameLabel;

		public DiagramCellEditorLocator(WrappingLabelEx label) {
			this.nameLabel = label;
		}

		public void relocate(CellEditor celleditor) {
			Text text = (Text) celleditor.getControl();
			int width = calculateWidth(text);
			int height = calculateHeight(text);
			
			// A copy is taken so the label's own bounds are not changed when translated to
			// absolute coordinates, which adds zoom and scrolling.
			Rectangle bounds = this.nameLabel.getTextBounds().getCopy();
			this.nameLabel.translateToAbsolute(bounds);

			// Example: text bounds at (100, 40), a preferred width of 60 and a height of 15 give a
			// control at (99, 39) sized 65 by 17, slightly larger than the text.
			text.setBounds(bounds.x - 1, bounds.y -1 , width + 5, height + 2);
		}

		private static int calculateWidth(Text text) {
			// The control's preferred width for its current text.
			return text.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		}

		private static int calculateHeight(Text text) {
			String textString = text.getText();

			// The height comes from the text's extent in the control's font.
			Dimension textSize = FigureUtilities.getTextExtents(textString, text.getFont());
			
			return textSize.height;
		}

	}

	public static class WrapTextCellEditor extends TextCellEditor {

		public WrapTextCellEditor(Composite composite) {
			super(composite, SWT.MULTI | SWT.WRAP);
		}

		/**
		 * spazione bianca e return: modificando text del label codicizza spazio bianco, lo si prepara modificando la stateMask del evento
		 */
		@Override
		protected void keyReleaseOccured(KeyEvent keyEvent) {
			if (keyEvent.character == '\r') { // Return key
				// XOR flips the CTRL bit, so TextCellEditor, which applies a multi-line value on
				// Return only when CTRL is held, commits on plain Return, while Ctrl+Return is
				// treated as plain Return.
				keyEvent.stateMask = keyEvent.stateMask ^ SWT.CTRL;
			}
			super.keyReleaseOccured(keyEvent);
		}
	}

	public static class WrapLabelDirectEditManager extends DirectEditManager {

		private final WrappingLabelEx label;

		public WrapLabelDirectEditManager(GraphicalEditPart source, WrappingLabelEx label) {
			super(source, WrapTextCellEditor.class, new DiagramCellEditorLocator(label));
			this.label = label;
		}

		protected void initCellEditor() {
			CellEditor cellEditor = this.getCellEditor();

			FontData font = this.label.getFont().getFontData()[0];
			// Example: a 10 point label font at 150% zoom becomes 15, so the editor text matches
			// the label's size on screen.
			Dimension dim = new Dimension(0, (int) font.height);
			// scale the font height to the current zoom
			this.getEditPart().getFigure().translateToAbsolute(dim);
			font.height = dim.height;
			// This font belongs to the cell editor and is disposed along with its control.
			final Font scaledFont = new Font(cellEditor.getControl().getDisplay(), font);
			cellEditor.getControl().setFont(scaledFont);
			cellEditor.getControl().addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					scaledFont.dispose();
				}
			});

			// set the text into the cell
			cellEditor.setValue(this.label.getText());
		}

		@Override
		protected boolean isDirty() {

			// Always true, so GEF commits the edit even when the text is unchanged.
			return true;
		}
	}

	public static void showDirectEditor(GraphicalEditPart source, WrappingLabelEx label) {
		WrapLabelDirectEditManager dm = new WrapLabelDirectEditManager(source, label);
		dm.show();
	}

}
