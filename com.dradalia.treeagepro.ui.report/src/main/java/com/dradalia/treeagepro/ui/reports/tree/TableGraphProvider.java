/*
 * Opens a "table" report editor on the active workbench page for the model object behind the
 * selected row.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class TableGraphProvider extends GraphItReportProvider {
	
	@Override
	protected void openReport() throws PartInitException {
		// Only the first selected row is used, and its data must be an EObject or the cast fails.
		ReportEditorFactory.openReportEditor(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				(EObject)((TableItem)editor.getSelection()[0]).getData(), "table"); //$NON-NLS-1$
	}

}
