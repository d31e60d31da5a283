/*
 * Import wizard whose init does nothing and whose performFinish always returns false, which keeps
 * the wizard open.
 */
package com.dradalia.treeagepro.ui.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ImportTreeWizard
    extends Wizard
    implements IImportWizard {

  @Override
  public boolean performFinish() {
    return false;
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {

  }

}
