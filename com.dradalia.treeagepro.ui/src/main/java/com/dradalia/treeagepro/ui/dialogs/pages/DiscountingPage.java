/*
 * Shows the global discounting preferences through a DiscountingComposite, which holds all the
 * controls. fillFields copies the stored values into it and saveFields copies them back out under
 * the same keys. createControls has to run first, because it creates both the composite and the
 * preferences cache that the other methods use. The PartSA survival time unit is read through
 * PartSAPrefs but saved directly as its period under "partSASurvivalTimeUnit".
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.preferences.PartSAPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.DiscountingComposite;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DiscountingPage extends TreePreferencesPage {
	private TreePreferencesCache prefs;
	private DiscountingComposite discountingComposite;

	public DiscountingPage() {
		super(Messages.dlg_DiscountingPage_Title);
	}

	@Override
	protected Control createControls(final Composite parent) {
		// This cache over the page's preference set is used only to read the PartSA survival time
		// unit.
		this.prefs = new TreePreferencesCache(this.getPrefSet());
		discountingComposite = new DiscountingComposite(parent, getTreeDocument(),
				Messages.dlg_DiscountingPage_UseGlobalDiscounting);
		return parent;
	}

	private TreeDocument getTreeDocument() {
		// This cast assumes the page sits inside a TreePreferencesDialog; any other container
		// throws ClassCastException.
		return ((TreePreferencesDialog) this.getContainer()).getTreeDocument();
	}

	@Override
	protected void refreshControls() {
		discountingComposite.refreshControls();
	}

	@Override
	protected void fillFields() {
		// Boolean.valueOf(String) gives true only for "true" in any case; null or any other text
		// gives false.
		discountingComposite.setDiscountingEnabled(Boolean.valueOf(this.get("useGlobalDiscounting")));
		discountingComposite.setMarkovCycleLength(this.get("globalDiscountingMarkovCycleLength"));
		discountingComposite.setDESTimeUnit(this.get("globalDiscountingDESTimeUnit"));
		discountingComposite.setPartSATimeUnit(PartSAPrefs.getSurvivalTimeUnit(prefs));
		discountingComposite.setDiscountingRates(getPrefSet(), loadPayoffs("globalDiscountingDiscountRate"));
	}

	@Override
	protected void saveFields() {
		this.setValue("useGlobalDiscounting", Boolean.toString(discountingComposite.isDiscountingEnabled()));
		this.setValue("globalDiscountingMarkovCycleLength", discountingComposite.getMarkovCycleLength());
		this.setValue("globalDiscountingDESTimeUnit", discountingComposite.getDESTimeUnit());
		// Only the unit's period is stored, which PartSAPrefs reads back on the next fill.
		this.setValue("partSASurvivalTimeUnit", discountingComposite.getPartSATimeUnit().getPeriod());
		this.savePayoffs ("globalDiscountingDiscountRate", discountingComposite.getDiscountingRates());
	}

	@Override
	public String getNextPage () {
		// Names the page that follows this one.
		return "TreePreferences_Calc_PayoffNames";
	}

	@Override
	public String getDescription2() {
		return "Assign the annual discount rate to be applied to each enabled payoff set. Enter Markov cycle length and/or DES/PartSA time unit for time calculations related to discounting.";
	}
}
