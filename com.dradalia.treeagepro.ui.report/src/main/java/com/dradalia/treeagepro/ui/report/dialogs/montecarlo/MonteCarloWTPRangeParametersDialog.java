/*
 * Collects the willingness-to-pay range, its interval count and the iteration window for a Monte
 * Carlo net-benefit report, and moves these values between text boxes and the
 * MonteCEParametersData passed in. createDialogArea fills the boxes from that data object.
 * validateInput checks the text of the boxes and shows the first problem as the dialog's error
 * message. okPressed parses the text back into the data object, and getReportParameters later
 * copies that same object into the report design parameters. The data object is the only state
 * that outlives the dialog, so getReportParameters reports typed values only after okPressed has
 * run.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloParametersDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MonteCarloWTPRangeParametersDialog extends MonteCarloParametersDialog {
	private final String title;
	/**
	 * Fallback interval count, shown when the data object holds no positive WTP interval count.
	 */
	private final int intervals;

	// UI members
	private Text textWTPlow;
	private Text textWTPhigh;
	private Text textWTPintervals;
	private Text textStart;
	private Text textEnd;
	/**
	 * Only read in okPressed, where a null or unselected button yields the nmb calculation type.
	 */
	private Button radioHealth;

	// data members
	private final MonteCEParametersData monteNetBenParamsData;

	/**
	 * The data object reference is kept as given, so okPressed writes the user's values straight
	 * into the caller's instance.
	 */
	public MonteCarloWTPRangeParametersDialog(Shell shell,
			MonteCEParametersData monteNetBenParamsData, String title, int intervals) {

		super(shell);
		this.monteNetBenParamsData = monteNetBenParamsData;
		this.title = title;
		this.intervals = intervals;

		// Adds SWT.RESIZE to the inherited style bits so the user can resize the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The base class supplies the area, and every group below goes into a margin-free
		// single-column composite that fills it.
		Composite appDialogArea = (Composite) super.createDialogArea(parent);

		Composite composite = new Composite(appDialogArea, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.widthHint = 300;
        Group groupWTP = MonteCarloDialogControlsUtil.createGroup(composite, Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_WillingnessToPay);
        groupWTP.setLayoutData(gridData);
        groupWTP.setLayout(new GridLayout(2, false));

        textWTPlow = DialogUtilities.createTextBoxAndLabel(groupWTP, Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_Low);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.widthHint = 120;
        textWTPlow.setLayoutData(gridData);
        // The low bound always starts at 0, whatever the data object holds.
        textWTPlow.setText("0");

        textWTPhigh = DialogUtilities.createTextBoxAndLabel(groupWTP, Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_High);
        // Shares the GridData instance of the low box, so both boxes get the 120-pixel width hint.
        textWTPhigh.setLayoutData(gridData);
        // handle existing values
        if (monteNetBenParamsData.getWillingnessToPay() > 0) {
            // The high bound defaults to twice the stored willingness to pay, e.g. a stored 50000
            // becomes "100000.0" through Double.toString; with no positive stored value it falls
            // back to 100000.
            textWTPhigh.setText(((Double) (2 * monteNetBenParamsData.getWillingnessToPay())).toString());
        } else {
            textWTPhigh.setText("100000");
        }

        textWTPintervals = DialogUtilities.createTextBoxAndLabel(groupWTP, "Intervals"); //$NON-NLS-1$
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.widthHint = 120;
        textWTPintervals.setLayoutData(gridData);
        // A stored positive interval count wins; otherwise the constructor's intervals value is
        // shown.
        if (monteNetBenParamsData.getWtpIntervals() > 0) {
            textWTPintervals.setText(monteNetBenParamsData.getWtpIntervals().toString());
        } else {
            textWTPintervals.setText(Integer.toString(intervals));
        }

        GridData gdGroup = new GridData(SWT.FILL, SWT.FILL, true, false);
        Group group = new Group(composite, SWT.NONE);
        group.setText(Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_IterationRange);
        group.setLayoutData(gdGroup);
        group.setLayout(new GridLayout(2, false));

        textStart = DialogUtilities.createTextBoxAndLabel(group,
                Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_Start, false);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.widthHint = 25;
        textStart.setLayoutData(gridData);
        // Both iteration boxes start from the stored start and end iterations, and calling
        // toString on them needs non-null values.
        textStart.setText(monteNetBenParamsData.getStartIteration().toString());

        textEnd = DialogUtilities.createTextBoxAndLabel(group,
                Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_End, false);
        // Reuses the 25-pixel-wide GridData of the start box.
        textEnd.setLayoutData(gridData);
        textEnd.setText(monteNetBenParamsData.getEndIteration().toString());

		// add validating controls
		addValidatingControls(new Control[] { textWTPlow, textWTPhigh,
				textWTPintervals, textStart, textEnd });

		return appDialogArea;
	}

	/**
	 * Parses each box with valueOf and no checks of its own, so text that validateInput would
	 * reject throws NumberFormatException here; the data object is filled before super.okPressed
	 * closes the dialog.
	 */
	@Override
	protected void okPressed() {

		// copy input values to data structure
		monteNetBenParamsData.setWillingnessToPayLow(Double.valueOf(textWTPlow.getText()));
		monteNetBenParamsData.setWillingnessToPayHigh(Double.valueOf(textWTPhigh.getText()));
		monteNetBenParamsData.setWtpIntervals(Integer.valueOf(textWTPintervals.getText()));

		monteNetBenParamsData.setStartIteration(Integer.valueOf(textStart.getText()));
		monteNetBenParamsData.setEndIteration(Integer.valueOf(textEnd.getText()));

		// nhb is chosen only when the radioHealth button exists and is selected; a null or
		// unselected button gives nmb.
		monteNetBenParamsData.setCalculationType((radioHealth != null && radioHealth.getSelection()) ? PrefConst.CalcTypeCE.nhb : PrefConst.CalcTypeCE.nmb);

		super.okPressed();
	}

	/**
	 * Works field by field in screen order and stops at the first failure. Each inner catch turns
	 * a NumberFormatException into a readable message, while range failures are plain Exceptions
	 * that pass the inner catch and reach the outer one, which shows the message. Parsed values go
	 * only into locals, never into the data object.
	 */
	@Override
	protected void validateInput() {

		// current values of the data structure
		double low = monteNetBenParamsData.getWillingnessToPayLow();
		double high = monteNetBenParamsData.getWillingnessToPayHigh();
		int interval = monteNetBenParamsData.getWtpIntervals();
		int start = monteNetBenParamsData.getStartIteration();
		int end = monteNetBenParamsData.getEndIteration();

		try {

            try {
                low = Double.valueOf(textWTPlow.getText());
                if (low < 0) {
                    throw new Exception("Invalid low wtp entered; must be >= 0.");
                }
            } catch (NumberFormatException ex) {
                throw new Exception(Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_WillingnessToPayNumber);
            }


            try {
                high = Double.valueOf(textWTPhigh.getText());
                // Compares against the low value just parsed, so low 5000 with high 5000 fails
                // while 5000 with 5001 passes.
                if (high <= low) {
                    throw new Exception("Invalid high wtp entered; must be > low.");
                }
            } catch (NumberFormatException ex) {
                throw new Exception(Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_WillingnessToPayNumber);
            }

            try {
                interval = Integer.valueOf(textWTPintervals.getText());
                if (interval < 1) {
                    throw new Exception("Invalid wtp intervals entered; must be > 0.");
                }
            } catch (NumberFormatException ex) {
                throw new Exception("Willingness-to-pay intervals should be a number");
            }

			try {
				start = Integer.valueOf(textStart.getText());
				// Start must be at least 1.
				if (start < 1) {
					throw new Exception("Invalid start; cannot be negative");
        		}
			} catch (NumberFormatException ex) {
				throw new Exception( Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_StartIterationShouldBePositive);
			}

			try {
				end = Integer.valueOf(textEnd.getText());
				// End must lie between start and getMaxIteration inclusive; e.g. with start 10 and
				// a maximum of 1000, ends of 9 and 1001 both fail, while 10 and 1000 pass.
				if (end > monteNetBenParamsData.getMaxIteration()) {
					throw new Exception("End iteration outside upper limit");
				} else if (end < start) {
					throw new Exception("End iteration must be >= start iteration");
				}
			} catch (NumberFormatException ex) {
				throw new Exception( Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_StartIterationShouldBeIteration);
			}

			// Reached only when every field passed, and it clears any earlier message.
			setErrorMessage(null);

		} catch (Exception ex) {
			setErrorMessage(ex.getMessage());
		}
	}

	@Override
	public ReportParameters getReportParameters() {

        // Reads the data object rather than the text boxes, so the values come from the last
        // okPressed or from the caller's own settings; the six entries match the initial capacity.
        Map<String, Object> reportParameters = new HashMap<String, Object>(6);

        reportParameters.put("willingnessToPayLow", monteNetBenParamsData.getWillingnessToPayLow());
        reportParameters.put("willingnessToPayHigh", monteNetBenParamsData.getWillingnessToPayHigh());
        reportParameters.put("willingnessToPayIntervals", monteNetBenParamsData.getWtpIntervals());
        reportParameters.put("netBenCalcType", monteNetBenParamsData.getCalculationType());

		reportParameters.put("startIteration", monteNetBenParamsData.getStartIteration());
		reportParameters.put("endIteration", monteNetBenParamsData.getEndIteration());

		ReportParameters params = new ReportParameters();
		params.setReportDesignParameters(reportParameters);

		return params;
	}
}
