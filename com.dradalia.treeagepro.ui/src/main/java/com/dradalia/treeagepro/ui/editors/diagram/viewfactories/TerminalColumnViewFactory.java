/*
 * Builds non-persisted text shapes for terminal columns and styles their fonts from the tree's
 * preferences. decorateView reads the column index and the optional notes-box size from the
 * semantic adapter. It then looks up the preferences of the document that owns the outermost
 * diagram view. It copies either that column's custom font or the shared default font into the
 * view's font style, and finally adjusts it for notes-box labels or headers.
 */
package com.dradalia.treeagepro.ui.editors.diagram.viewfactories;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TerminalColumnsEditPolicy;
import com.dradalia.treeagepro.ui.util.FontDataEx;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.view.factories.TextShapeViewFactory;
import org.eclipse.gmf.runtime.draw2d.ui.figures.FigureUtilities;
import org.eclipse.gmf.runtime.notation.FontStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.gmf.runtime.notation.impl.ShapeImpl;
import org.eclipse.swt.SWT;

public class TerminalColumnViewFactory extends TextShapeViewFactory {
	@Override
	public View createView(IAdaptable input, View containerView, String rootNodeType, int index, boolean persisted,
			PreferencesHint preferencesHint) {
		// The caller's persisted flag is ignored, so every view made here is created as
		// non-persisted.
		return super.createView(input, containerView, rootNodeType, index, false, preferencesHint);
	}

	@Override
	protected void decorateView(View containerView, View view, IAdaptable semanticAdapter, String rootNodeType,
			int index, boolean persisted) {
		super.decorateView(containerView, view, semanticAdapter, rootNodeType, index, false);

		// The semantic adapter must be a CalculationData from the terminal columns edit policy;
		// any other adapter fails this cast.
		TerminalColumnsEditPolicy.CalculationData calculationData = (TerminalColumnsEditPolicy.CalculationData) semanticAdapter;
		FontStyle fontStyleShapeTextCurrent = (FontStyle) view.getStyle(NotationPackage.Literals.FONT_STYLE);
		Integer currentIndex = calculationData.index;
		Dimension noteBoxDimension = calculationData.noteBoxDimension;

		FontDataEx f;
		TreePreferences treePreferences = getTreePreferences(containerView);
		// Preference keys end with the column index, so index 2 reads useCustomFont2 and, when
		// that is true, the font stored under fontCustom_1_0_02.
		if (treePreferences.getBoolean("useCustomFont" + currentIndex) == true) {
			f = new FontDataEx(treePreferences.get("fontCustom_1_0_0" + currentIndex));
		} else {
			// Use default value size.
			f = new FontDataEx(treePreferences.get("fontEV_1_0_0"));
		}
		fontStyleShapeTextCurrent.setFontColor(FigureUtilities.RGBToInteger(f.getColor().getRGB()));
		fontStyleShapeTextCurrent.setFontHeight(f.getFontData().getHeight());
		fontStyleShapeTextCurrent.setFontName(f.getFontData().getName());
		// Bold and italic are single bits of the SWT style mask, so each is tested by masking the
		// style rather than by comparing it whole.
		fontStyleShapeTextCurrent.setBold((f.getFontData().getStyle() & SWT.BOLD) == SWT.BOLD);
		fontStyleShapeTextCurrent.setItalic((f.getFontData().getStyle() & SWT.ITALIC) == SWT.ITALIC);

		// noteBoxDimension != null is for the Column label on top of the NotesBox.
		if (noteBoxDimension != null) {
			((ShapeImpl) view.getStyle(NotationPackage.Literals.LINE_STYLE)).setLineWidth(1);
			// Labels above a notes box drop bold and are one point larger than the chosen font, so
			// a 9-point font becomes 10.
			fontStyleShapeTextCurrent.setBold(false);
			fontStyleShapeTextCurrent.setFontHeight(fontStyleShapeTextCurrent.getFontHeight() + 1);
		} else {
			if ((rootNodeType.equals("TerminalHeader"))) {
				fontStyleShapeTextCurrent.setBold(true);
				fontStyleShapeTextCurrent.setUnderline(true);
			}
		}
	}

	/**
	 * Climbs eContainer links until the parent is no longer a View, then returns the preferences
	 * registered for that top view's TreeDocument, or null when its element is anything else.
	 */
	private TreePreferences getTreePreferences(View containerView) {
		View treeDiagram = containerView;
		while (treeDiagram.eContainer() instanceof View) {
			treeDiagram = (View) treeDiagram.eContainer();
		}
		if (treeDiagram.getElement() instanceof TreeDocument) {
			TreeDocument treeDocument = (TreeDocument) treeDiagram.getElement();
			return TreePreferencesRegistry.getTreePreferences(treeDocument);
		} else {
			return null;
		}
	}
}
