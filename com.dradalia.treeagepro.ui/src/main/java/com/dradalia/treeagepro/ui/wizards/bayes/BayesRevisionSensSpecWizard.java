/*
 * Runs a two-page Bayes revision wizard, a subtree page and then the probabilities page, and both
 * pages edit the same BayesRevisionSensSpecData. Finishing revalidates the probabilities page's
 * texts and then applies the revision. Moving back reinitializes the shared data, and pageChanged
 * refreshes the subtree page when it is the page passed in.
 */
package com.dradalia.treeagepro.ui.wizards.bayes;

import com.dradalia.treeagepro.ui.editors.diagram.widgets.TextButtonControl;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class BayesRevisionSensSpecWizard extends Wizard {

	private final BayesRevisionData.BayesRevisionSensSpecData bayes;
	private BayesRevisionSensSpecSubtreePage bayesRevisionSensSpecSubtreePage;
	private BayesRevisionSensSpecProbsPage bayesRevisionSensSpecProbsPage;

	public BayesRevisionSensSpecWizard(BayesRevisionData.BayesRevisionSensSpecData bayes) {
		this.bayes = bayes;
		setWindowTitle(Messages.dlg_BayesRevisionSensSpecWizard_bayesRevisionWizard);
	}

	BayesRevisionData.BayesRevisionSensSpecData getBayes() {
		return bayes;
	}

	@Override
	public void addPages() {

		bayesRevisionSensSpecSubtreePage = new BayesRevisionSensSpecSubtreePage(bayes);
		addPage(bayesRevisionSensSpecSubtreePage);

		bayesRevisionSensSpecProbsPage = new BayesRevisionSensSpecProbsPage(bayes);
		addPage(bayesRevisionSensSpecProbsPage);

	}

	@Override
	public boolean performFinish() {
		// Refills the shared lists from the current combo text. Its result is ignored, because
		// reviseProbs(true) alone decides whether the wizard closes.
		bayesRevisionSensSpecProbsPage.checkEntries(false);
		return bayes.reviseProbs(true);
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		// Resets the shared data whenever the previous page is requested, before the default
		// lookup.
		bayes.init();
		return super.getPreviousPage(page);
	}

	TextButtonControl getTextButtonControl(Composite parent) {
		return new TextButtonControl(parent, SWT.BORDER, SWT.BORDER);
	}

	public void pageChanged(IWizardPage page) {
		if (page == bayesRevisionSensSpecSubtreePage)
			bayesRevisionSensSpecSubtreePage.updateData();
	}

}
