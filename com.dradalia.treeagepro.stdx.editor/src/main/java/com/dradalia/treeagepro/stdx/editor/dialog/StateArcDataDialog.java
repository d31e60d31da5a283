/*
 * Edit dialog for an arc's comment: it starts from the arc's name, lets the user change it in a
 * resizable multi-line field, and keeps the result for the caller to read through getComment once
 * the dialog closes; the arc itself is not modified here.
 */
package com.dradalia.treeagepro.stdx.editor.dialog;

import com.dradalia.treeagepro.stdx.model.TransitionArc;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class StateArcDataDialog extends Dialog {

	private String comment;
	private Text commentText;
	private final TransitionArc arc;

	public StateArcDataDialog(TransitionArc arc) {
		super((Shell) null);
		this.arc = arc;
		this.comment = arc.getName();
		// A null name becomes "" so the Text widget, which rejects null, gets a valid initial
		// value.
		if (comment == null)
			comment = "";
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Arc Data");
	}

	protected void setShellStyle(int newShellStyle) {
		super.setShellStyle(newShellStyle | SWT.RESIZE);
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginRight = 5;
		gridLayout.marginLeft = 5;
		container.setLayout(gridLayout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		((GridData) container.getLayoutData()).widthHint = 250;
		((GridData) container.getLayoutData()).heightHint = 100;
		
		(new Label(container, SWT.NONE)).setText("Comment:");
		commentText = new Text(container, SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		commentText.setText(comment);
		commentText.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		return container;
	}

	protected void okPressed() {
		// The text is copied before super.okPressed closes the dialog and disposes the widget;
		// after Cancel getComment still returns the initial name.
		comment = commentText.getText();
		super.okPressed();
	}

	public String getComment() {
		return comment;
	}
}
