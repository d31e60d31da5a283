/*
 * Base for the Markov report option dialogs. It gives a resizable shell with a single OK button,
 * titled by the subclass's getText, and holds one ReportParameters object that is the dialog's
 * output. Subclasses build their widgets and, in okPressed before calling super, read them through
 * addParameter so the values land in the report design parameters.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.PersistableDialog;
import com.dradalia.treeagepro.ui.reports.IParametersDialog;
import com.dradalia.treeagepro.ui.reports.internal.Activator;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Base dialog for entering Report Parameters dialog
 */
public abstract class MarkovBaseParametersDialog extends PersistableDialog implements IParametersDialog
{

	/**
	 * One instance per dialog, never replaced; getReportParameters hands out this same object, so
	 * callers read whatever addParameter stored after the dialog closes.
	 */
	private final ReportParameters parameters = new ReportParameters();

	@Override
	public Plugin getPlugin() {
		return Activator.getDefault();
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}

	@Override
	public ReportParameters getReportParameters()
	{
		return parameters;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Only an OK button is created, so the button bar has no Cancel.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	/**
	 * @return dialog box title
	 */
	protected abstract String getText();

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getText());
	}

	/**
	 * adds parameter with the name and value
	 *
	 * @param name    parameter name
	 * @param control report control providing value
	 */
	protected void addParameter(String name, Control control) {
		// The value is always stored as a String or null: a Text gives its text, a Button gives
		// "true" or "false", and a Group gives the position of its first selected child (for
		// example "2" when the third child is selected).
		final String value;
		if (control instanceof Text) {
			value = ((Text) control).getText();
		} else if (control instanceof Button) {
			value = Boolean.toString(((Button) control).getSelection());
		} else if (control instanceof Group) {
			Group group = (Group) control;
			Control[] children = group.getChildren();
			String v = null;
			// Every child of the group is cast to Button, so a group may hold only buttons; if
			// none is selected, v stays null.
			for (int i = 0; i < children.length; i++) {
				if (((Button) children[i]).getSelection()) {
					v = Integer.toString(i);
					break;
				}
			}
			value = v;
		} else {
			// Any other control type stores null under the name.
			value = null;
		}

		getReportParameters().getReportDesignParameters().put(name, value);
	}

}
