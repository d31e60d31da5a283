/*
 * Builds the preferences page for arrow appearance, with one radio group for arrowhead size, one
 * for line style, and a checkbox for anchoring the arrow end. Each radio button carries a
 * PrefConst value as its widget data, and each group is handed to the inherited fill and set
 * helpers as a single field. fillFields and saveFields use the same three keys, so a key renamed
 * in one must be renamed in the other.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class ArrowsPage extends TreePreferencesPage {

	private Group groupSize;
	private Group groupStyle;
	private Button checkAnchor;

	public ArrowsPage() {
		super(Messages.dlg_ArrowsPage_Arrows);
	}

	@Override
	protected Control createControls(Composite parent) {
		// With two columns, the size and style groups sit side by side and the anchor checkbox
		// wraps to the next row.
		parent.setLayout(new GridLayout(2, false));
		// 1: size :
		groupSize = DialogUtilities.createLittleGroup(parent, Messages.dlg_ArrowsPage_ArrowheadSize);
		groupSize.setLayout(new GridLayout(3, false));
		// The true argument preselects Small in the group, in the same way as Solid below.
		Button small = DialogUtilities.createRadioButton(groupSize, Messages.dlg_ArrowsPage_Small, true, 1);
		Button medium = DialogUtilities.createRadioButton(groupSize, Messages.dlg_ArrowsPage_Medium, false, 1);
		Button big = DialogUtilities.createRadioButton(groupSize, Messages.dlg_ArrowsPage_Large, false, 1);
		small.setParent(groupSize);
		medium.setParent(groupSize);
		big.setParent(groupSize);

		// The data attached to each button, not its translated label, is the value the group
		// stands for.
		small.setData(PrefConst.V_SMALL);
		medium.setData(PrefConst.V_MEDIUM);
		big.setData(PrefConst.V_LARGE);

		// 2: style :
		groupStyle = DialogUtilities.createLittleGroup(parent, Messages.dlg_ArrowsPage_LineStyle);
		groupStyle.setLayout(new GridLayout(3, false));
		Button solid = DialogUtilities.createRadioButton(groupStyle, Messages.dlg_ArrowsPage_Solid, true, 1);
		Button dash = DialogUtilities.createRadioButton(groupStyle, Messages.dlg_ArrowsPage_Dashed, false, 1);
		Button dot = DialogUtilities.createRadioButton(groupStyle, Messages.dlg_ArrowsPage_Dotted, false, 1);
		solid.setParent(groupStyle);
		dash.setParent(groupStyle);
		dot.setParent(groupStyle);

		solid.setData(PrefConst.V_SOLID);
		dash.setData(PrefConst.V_DASHED);
		dot.setData(PrefConst.V_DOTTED);

		this.checkAnchor = DialogUtilities
		.createCheckBox(parent, Messages.dlg_ArrowsPage_Anchor, false);
		return parent;
	}

	@Override
	protected void fillFields() {
		// These keys must match the ones written in saveFields.
		fill("arrowheadsize", groupSize);
		fill("linestyle", groupStyle);
		fill("anchorArrowEnd", checkAnchor);
	}

	@Override
	protected void saveFields() {
		set("arrowheadsize", groupSize);
		set("linestyle", groupStyle);
		set("anchorArrowEnd", checkAnchor);
	}

}
