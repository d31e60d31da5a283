/*
 * Wizard page with only a name-taking constructor and an empty createControl that builds no
 * widgets.
 */
package com.dradalia.treeagepro.ui.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class ImportTreeWizardPage
    extends WizardPage {

  protected ImportTreeWizardPage(String pageName) {
    super(pageName);
  }

  @Override
  public void createControl(Composite parent) {

  }

}
