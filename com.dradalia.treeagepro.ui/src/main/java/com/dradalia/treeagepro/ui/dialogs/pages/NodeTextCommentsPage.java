/*
 * Preference page of six checkboxes that control how node texts, probabilities, node IDs and notes
 * are shown in a tree. fillFields loads each box from a named tree preference, and saveFields
 * writes the same keys back. relateControls hooks the two hiding boxes so that each change reruns
 * refreshControls. refreshControls then disables the options that depend on those hiding boxes.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Node Text/Comments preferences page
 */
public class NodeTextCommentsPage extends TreePreferencesPage
{
	private Button checkMark,checkHideAll,checkHideProb,checkWrapProb,checkHideNotes,checkShowNodeID;

	public NodeTextCommentsPage()
	{
		super(Messages.dlg_NodeTextCommentsPage_NodeTextCom);
	}

	/**
	 * @see com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage#createControls(Composite)
	 */
	@Override
	protected Control createControls(Composite parent)
	{
		parent.setLayout(new GridLayout(2, false));
		checkMark = DialogUtilities.createCheckBox(parent, Messages.dlg_NodeTextCommentsPage_MarkNodesWithCom, true);
		checkHideAll = DialogUtilities.createCheckBox(parent, Messages.dlg_NodeTextCommentsPage_HideAllNodeTexts, false);
		checkHideProb = DialogUtilities.createCheckBox(parent, Messages.dlg_NodeTextCommentsPage_HideProbabilitiesOnly, false);
		checkWrapProb = DialogUtilities.createCheckBox(parent, Messages.dlg_NodeTextCommentsPage_WrapProbability, false);
		checkShowNodeID = DialogUtilities.createCheckBox(parent, Messages.dlg_NodeTextCommentsPage_ShowNodeID, false);
		checkShowNodeID.setToolTipText(Messages.dlg_NodeTextCommentsPage_ShowNodeIDToolTip);
		checkHideNotes = DialogUtilities.createCheckBox(parent, Messages.dlg_NodeTextCommentsPage_HideAllNotes, false);
		return parent;
	}

	@Override
	protected void relateControls()
	{
		// One listener is shared by both boxes because a change to either one needs the same full
		// recomputation of enabled states.
		final SelectionAdapter listener = new SelectionAdapter()
			{
				@Override
				public void widgetSelected(final SelectionEvent event)
				{
					refreshControls();
				}
			};
		// Only these two boxes affect enablement, so toggling any other box never changes which
		// controls are enabled.
		checkHideAll.addSelectionListener(listener);
		checkHideProb.addSelectionListener(listener);
	}

	@Override
	protected void refreshControls()
	{
		// Example: when Hide all is checked, the three boxes set here are disabled. When Hide all
		// is clear and Hide probabilities is checked, only Wrap probability is disabled. checkMark
		// and checkHideNotes are never disabled.
		checkHideProb.setEnabled(!checkHideAll.getSelection());
		checkWrapProb.setEnabled(!checkHideAll.getSelection() && !checkHideProb.getSelection());
		checkShowNodeID.setEnabled(!checkHideAll.getSelection());
	}
	
	@Override
	protected void fillFields()
	{
		// Each key pairs with the same box in saveFields, so renaming a key on one side only would
		// break round-tripping of that option.
		fill("flagNodesWithComments",checkMark);
		fill("hideAllNodeTexts",checkHideAll);
		fill("hideProbabilities",checkHideProb);
		fill("wrapProbability",checkWrapProb);
		fill("showNodeID",checkShowNodeID);
		fill("hideAllNotes",checkHideNotes);
		// The listeners are wired only after the boxes hold their stored values. Enabled states
		// are then recomputed on the next toggle of a hiding box.
		relateControls();
	}

	@Override
	protected void saveFields()
	{
		set("flagNodesWithComments",checkMark);
		set("hideAllNodeTexts",checkHideAll);
		set("hideProbabilities",checkHideProb);
		set("wrapProbability",checkWrapProb);
		set("showNodeID",checkShowNodeID);
		set("hideAllNotes",checkHideNotes);
	}

	/** @see com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage#getDescription2() */
	public String getDescription2()
	{
		// This is fixed English text, unlike the page title, which comes from the localized
		// Messages bundle.
		return "Set display options for text display within the model."; //$NON-NLS-1$
	}
}
