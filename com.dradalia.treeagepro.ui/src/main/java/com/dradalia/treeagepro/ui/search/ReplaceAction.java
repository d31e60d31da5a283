package com.dradalia.treeagepro.ui.search;

import com.dradalia.treeagepro.util.ErrorHandler;

import org.eclipse.jface.action.Action;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.search.internal.ui.SearchMessages;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * This class provides replace search action
 * 
 */

@SuppressWarnings("restriction")
public class ReplaceAction extends Action {

	private final SearchResult	fResult;
	private final Object[]		fSelection;
	private final Shell			fShell;

	/**
	 * Replace wizard based on replace refactoring.
	 * 
	 */
	public static class ReplaceWizard extends RefactoringWizard {

		/**
		 * Creates wizard with passed replace refactoring.
		 * 
		 * @param ref replace refactoring
		 */
		public ReplaceWizard(ReplaceRefactoring ref) {
			// NONE sets no extra wizard flags; the only user page is the configuration page.
			super(ref, RefactoringWizard.NONE);
		}

		@Override
		protected void addUserInputPages() {
			addPage(new ReplaceConfigurationPage((ReplaceRefactoring) getRefactoring()));
		}

	}

	/**
	 * Constructor.
	 * 
	 * @param shell shell to open wizard
	 * @param result result to replace
	 * @param selection current selection
	 */
	public ReplaceAction(Shell shell, SearchResult result, Object[] selection) {
		fShell = shell;
		fResult = result;
		fSelection = selection;
	}

	/**
	 * Executed after this action is run.
	 */
	public void afterRun() {

	}

	@Override
	public void run() {
		try {
			ReplaceRefactoring ref = new ReplaceRefactoring(fResult, fSelection);
			// afterRun runs after every finish, whatever super.performFinish returned; it is empty
			// here, so subclasses supply any follow-up.
			RefactoringWizard wizard = new ReplaceWizard(ref) {
				@Override
				public boolean performFinish() {
					boolean result = super.performFinish();
					afterRun();
					return result;
				}
			};
			// A null selection means every result is replaced, and the title says which case
			// applies.
			if (fSelection == null) {
				wizard.setDefaultPageTitle(SearchMessages.ReplaceAction_title_all);
			} else {
				wizard.setDefaultPageTitle(SearchMessages.ReplaceAction_title_selected);
			}
			new RefactoringWizardOpenOperation(wizard).run(fShell, SearchMessages.ReplaceAction_description_operation);
			// Returns focus to the active editor after the wizard closes.
			IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			if (editor != null) {
				editor.setFocus();
			}
		} catch (InterruptedException e) {
			ErrorHandler.wrap(e);
		}
	}
}
