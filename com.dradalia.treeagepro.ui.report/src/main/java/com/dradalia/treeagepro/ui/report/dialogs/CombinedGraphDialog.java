/*
 * Lets the user choose which open editors to combine. Each editor is listed by its title plus its
 * combinable ID, and every entry starts checked. The error message is set whenever no entry is
 * checked. okPressed stores the checked references, which getSelectedEditors returns.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.IPersistableDialog;
import com.dradalia.treeagepro.ui.reports.ICombinable;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;

public class CombinedGraphDialog extends ReportParametersDialog {

	/**
	 * Stays an empty list until OK is pressed.
	 */
	private List<IEditorReference> selectedEditors = List.of();

	private CheckedList<IEditorReference> editorRefsList;

	private List<IEditorReference> availableEditors;

	public CombinedGraphDialog(List<IEditorReference> availableEditors) {
		this.availableEditors = availableEditors;
	}

	private static String resolveName(IEditorReference reference) {
		return reference.getTitle() + " " + ICombinable.getCombinable(reference).getCombinableID();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Available graphs");
	}

	@Override
	protected void initializeBounds() {
		// Computes the minimum size before the base class sets the bounds.
		IPersistableDialog.computeMinimumSize(getShell());
		super.initializeBounds();
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		// Runs after super.createContents, which builds the list through createDialogArea. With no
		// available editors the error shows at once.
		validateInput();
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		List<CheckedListItem<IEditorReference>> editorRefsAndNames = availableEditors.stream()
				.map(e -> new CheckedListItem<>(e, resolveName(e), true)).toList();
		this.editorRefsList = new CheckedList<>(area, "Select reports to combine with: ", editorRefsAndNames,
				this::validateInput);
		this.editorRefsList.setLayoutData(GridDataFactory.fillDefaults().minSize(500, 150).grab(true, true).create());
		GridLayoutHelper.onGridLayout(this.editorRefsList).marginWidth(5);
		return area;
	}

	@Override
	public ReportParameters getReportParameters() {
		return null;
	}

	protected void validateInput() {
		if (editorRefsList.getSelectedCount() == 0)
			setErrorMessage("At least one set must be selected");
		else
			setErrorMessage(null);
	}

	@Override
	protected void okPressed() {
		selectedEditors = editorRefsList.getSelectedItems();
		super.okPressed();
	}

	public List<IEditorReference> getSelectedEditors() {
		return selectedEditors;
	}
}
