/*
 * Lets the user pick the start and end iteration of a Monte Carlo run, editing a
 * MonteParametersData object in place. Two text boxes are filled from the data when the dialog
 * opens, validated on change and parsed back into the data when OK is pressed. getReportParameters
 * then exposes the two values as a report design parameter map.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import static com.dradalia.treeagepro.ui.reports.l10n.Messages.*;

import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteParametersData;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MonteCarloIterationsParametersDialog extends ReportParametersDialog
{
	private Text textStart;
	private Text textEnd;
	private final MonteParametersData monteParamsData;

	public MonteCarloIterationsParametersDialog(MonteParametersData monteParamsData) {
		setShellStyle( getShellStyle() | SWT.RESIZE);
		this.monteParamsData = monteParamsData;
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(dlg_MonteCarloIterationsParametersDialog_MonteCarloIterations);
		
		newShell.setMinimumSize(250, 300);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		Composite listPanel = new Composite(composite, SWT.NONE);
		listPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout textLayout = new GridLayout();
		textLayout.marginWidth = 0;
		textLayout.marginHeight = 0;
		listPanel.setLayout( textLayout);
		GridData grid = new GridData(SWT.FILL, SWT.FILL, true, false);
		Group group = new Group(listPanel, SWT.NONE);
		group.setText(dlg_MonteCarloIterationsParametersDialog_IterationRange);
		group.setLayoutData(grid);
		group.setLayout(new GridLayout());
		
		textStart = DialogUtilities.createTextBoxAndLabel(group, dlg_MonteCarloIterationsParametersDialog_Start, false);
		grid = new GridData(SWT.FILL, SWT.FILL, true, false);
		grid.widthHint = 25;
		textStart.setLayoutData(grid);
		// The end box gets a copy of this GridData, so both boxes have the same width hint of 25.
		textStart.setText( monteParamsData.getStartIteration().toString());
		
		textEnd = DialogUtilities.createTextBoxAndLabel(group, dlg_MonteCarloIterationsParametersDialog_End, false);
		textEnd.setLayoutData(GridDataFactory.copyData(grid));
		textEnd.setText( monteParamsData.getEndIteration().toString());
		
		addValidatingControls(textStart, textEnd);
		return composite;
	}

	@Override
	protected void okPressed()
	{
		// Parses both boxes as integers and writes them back before the dialog closes; this relies
		// on validation having already accepted both texts.
		monteParamsData.setStartIteration( Integer.valueOf( textStart.getText()));
		monteParamsData.setEndIteration( Integer.valueOf(  textEnd.getText()));
		super.okPressed();
	}

	@Override
	protected void validateInput()
	{
		// Specific Exception messages thrown inside the inner blocks are caught by the outer catch
		// and shown as the error message. Unparsable text is caught by the inner
		// NumberFormatException handlers, which show localized messages instead.
		int priorStartValue = monteParamsData.getStartIteration(), priorEndValue = monteParamsData.getEndIteration();
		try {
			int startValue, endValue;
			try {
				startValue = Integer.valueOf( textStart.getText());
				// Any value below 1 is rejected, so zero fails as well as negatives.
				if ( startValue < 1) {
					throw new Exception( "Invalid start; cannot be negative");
				}
			} catch (NumberFormatException e) {
				setErrorMessage(dlg_MonteCarloIterationsParametersDialog_StartIterationShoulBePositive);
				return;
			}
			try {
				endValue = Integer.valueOf( textEnd.getText());
				// Compares with the end iteration stored in the data, which changes only in
				// okPressed, so the end cannot go beyond the value the dialog opened with. For
				// example, with a stored end of 1000, typing 1200 gives "End iteration outside
				// upper limit".
				if (endValue > monteParamsData.getEndIteration()) {
					throw new Exception( "End iteration outside upper limit");
				}
				if (endValue < startValue) {
					throw new Exception( "End iteration must be >= start iteration");
				}
			} catch (  NumberFormatException e) {
				setErrorMessage(dlg_MonteCarloIterationsParametersDialog_StartIterationShouldBeValid);
				return;
			}
		} catch (Exception e) {
			setErrorMessage(e.getMessage());
			return;
		}
		// Reached only when both values parse, start is at least 1, and start ≤ end ≤ stored end.
		setErrorMessage( null);

	}	

	@Override
	public ReportParameters getReportParameters()
	{
		// Values are read from the data object, not the text boxes, so this reflects what
		// okPressed saved under the keys "startIteration" and "endIteration".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put( "startIteration", monteParamsData.getStartIteration());
		map.put( "endIteration", monteParamsData.getEndIteration());
		ReportParameters rp = new ReportParameters();
		rp.setReportDesignParameters(map);
		return rp;
	}
}
