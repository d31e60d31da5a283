/*
 * Lets the user edit the inputs of the ICE Monte Carlo report: willingness to pay, cost and effect
 * indifference thresholds, and a start and end iteration. The dialog keeps the
 * MonteCEParametersData object passed in by the caller. createDialogArea fills five text boxes
 * from that object, and validateInput checks their contents and sets or clears the error message.
 * okPressed parses the boxes back into the same object, and getReportParameters copies values from
 * it into a key map for the report. Because getReportParameters reads the data object rather than
 * the boxes, it reflects edits only after okPressed has run.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloParametersDialog;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Specific Monte Carlo parameter dialog for the ICE report.
 */
public class MonteCarloICEReportParametersDialog extends MonteCarloParametersDialog {

    /**
     * Data object.
     */
    final private MonteCEParametersData monteNetBenParamsData;
    /**
     * WTP entry point text box.
     */
    private Text textWill;
    /**
     * Cost indifference threshold entry box.
     */
    private Text textICThresh;
    /**
     * Effect indifference threshold entry box.
     */
    private Text textIEThresh;
    /**
     * Starting iteration number.
     */
    private Text textStart;
    /**
     * End iteration number.
     */
    private Text textEnd;

    /**
     * Constructor.
     *
     * @param parentShell parent
     * @param monteData   data object
     */
    public MonteCarloICEReportParametersDialog(final Shell parentShell, final MonteCEParametersData monteData) {
        // The caller's data object is kept as passed in, not copied, so okPressed changes the
        // caller's object in place.
        super(parentShell);
        this.monteNetBenParamsData = monteData;
        // Adds SWT.RESIZE to the inherited shell style so the user can resize the window.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.dlg_MonteCarloICEReportParametersDialog_MonteCarloICEReport);
        // Sets the initial size to 300 by 400 pixels; the RESIZE style added in the constructor
        // still lets the user change it.
        shell.setSize(300, 400);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        // The inherited dialog area becomes the parent of a composite that fills it and holds
        // every control created below.
        final Composite composite = (Composite) super.createDialogArea(parent);
        final Composite groupComposite = new Composite(composite, SWT.NONE);
        groupComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // A default GridLayout has one column, so the boxes stack vertically; zero margins keep
        // them flush with the dialog area's edges.
        final GridLayout groupCompositeLayout = new GridLayout();
        groupCompositeLayout.marginWidth = 0;
        groupCompositeLayout.marginHeight = 0;

        groupComposite.setLayout(groupCompositeLayout);

        // This GridData is used by the WTP box; both threshold boxes get their own GridData
        // with the same width hint.
        final GridData textGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        textGridData.widthHint = 25;

        textWill =
                DialogUtilities.createTextBoxAndLabel(groupComposite, Messages.dlg_MonteCarloICEReportParametersDialog_WTP,
                        false
                );
        textWill.setLayoutData(textGridData);
        // Each box starts with the data object's current value in its toString form, so a
        // willingness to pay of 50000.0 shows as 50000.0.
        textWill.setText(monteNetBenParamsData.getWillingnessToPay().toString());

        textICThresh =
                DialogUtilities.createTextBoxAndLabel(groupComposite,
                        Messages.dlg_MonteCarloICEReportParametersDialog_CostIndifferenceThreshold, false
                );
        final GridData textGridDataIC = new GridData(SWT.FILL, SWT.FILL, true, false);
        textGridDataIC.widthHint = textGridData.widthHint;
        textICThresh.setLayoutData(textGridDataIC);
        textICThresh.setText(monteNetBenParamsData.getCostIndifferenceThreshold().toString());

        textIEThresh =
                DialogUtilities.createTextBoxAndLabel(groupComposite,
                        Messages.dlg_MonteCarloICEReportParametersDialog_EffIndifferenceThreshold, false
                );
        final GridData textGridDataIE = new GridData(SWT.FILL, SWT.FILL, true, false);
        textGridDataIE.widthHint = textGridData.widthHint;
        textIEThresh.setLayoutData(textGridDataIE);
        textIEThresh.setText(monteNetBenParamsData.getEffIndifferenceThreshold().toString());

        final GridData groupGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        // The start and end boxes sit in their own titled Group below the three value boxes, and a
        // default one-column GridLayout stacks them inside it.
        final Group group = new Group(groupComposite, SWT.NONE);
        group.setText(Messages.dlg_MonteCarloICEReportParametersDialog_IterationRange);

        group.setLayoutData(groupGridData);
        group.setLayout(new GridLayout());

        textStart =
                DialogUtilities.createTextBoxAndLabel(group, Messages.dlg_MonteCarloICEReportParametersDialog_Start, false);

        // The two iteration boxes each get their own GridData with the same 25-pixel width hint.
        final GridData textGridData2 = new GridData(SWT.FILL, SWT.FILL, true, false);
        textGridData2.widthHint = 25;
        textStart.setLayoutData(textGridData2);
        textStart.setText(monteNetBenParamsData.getStartIteration().toString());

        textEnd =
                DialogUtilities.createTextBoxAndLabel(group, Messages.dlg_MonteCarloICEReportParametersDialog_End, false);
        final GridData textGridDataEnd = new GridData(SWT.FILL, SWT.FILL, true, false);
        textGridDataEnd.widthHint = textGridData2.widthHint;
        textEnd.setLayoutData(textGridDataEnd);
        textEnd.setText(monteNetBenParamsData.getEndIteration().toString());

        // Hands all five boxes to the inherited addValidatingControls; validateInput checks these
        // same five, in this order.
        addValidatingControls(new Control[]{
                textWill, textICThresh, textIEThresh, textStart, textEnd
        });

        return composite;
    }

    @Override
    protected void okPressed() {
        // Parses each box back into the data object without repeating the range checks;
        // Double.valueOf and Integer.valueOf throw NumberFormatException on text they cannot
        // parse.
        monteNetBenParamsData.setWillingnessToPay(Double.valueOf(textWill.getText()));
        monteNetBenParamsData.setCostIndifferenceThreshold(Double.valueOf(textICThresh.getText()));
        monteNetBenParamsData.setEffIndifferenceThreshold(Double.valueOf(textIEThresh.getText()));
        monteNetBenParamsData.setStartIteration(Integer.valueOf(textStart.getText()));
        monteNetBenParamsData.setEndIteration(Integer.valueOf(textEnd.getText()));

        // The inherited OK handling runs only after the data object has been updated.
        super.okPressed();
    }

    @Override
    protected void validateInput() {

        double value;
        int start;
        int end;

        // A range failure throws a plain Exception, which skips the inner NumberFormatException
        // handlers and reaches the outer catch; that catch shows the exception's own English text.
        // A parse failure shows a localized message instead. In both cases the first failing box
        // ends the method.
        try {
            try {
                value = Double.valueOf(textWill.getText());

                if (value < 0) {
                    throw new Exception("Invalid wtp entered; must be >= 0.");
                }

            } catch (NumberFormatException e) {
                setErrorMessage(Messages.dlg_MonteCarloICEReportParametersDialog_WTPShouldBeNonNegative);
                return;
            }

            try {
                value = Double.valueOf(textICThresh.getText());

                if (value < 0) {
                    // Before the error is raised, a negative cost threshold is replaced in the box
                    // by "0.", so -5 becomes 0.; a negative WTP gets no such reset.
                    textICThresh.setText("0.");
                    throw new Exception("Invalid cost threshold entered; must be >= 0.");
                }
            } catch (NumberFormatException e) {
                setErrorMessage(Messages.dlg_MonteCarloICEReportParametersDialog_CostThresholdShouldBeNonNegative);
                return;
            }

            try {
                value = Double.valueOf(textIEThresh.getText());

                if (value < 0) {
                    textIEThresh.setText("0.");
                    throw new Exception("Invalid effect threshold entered; must be >= 0.");
                }
            } catch (NumberFormatException e) {
                setErrorMessage(Messages.dlg_MonteCarloICEReportParametersDialog_EffectThresholdShouldBeNonNegative);
                return;
            }

            start = monteNetBenParamsData.getStartIteration();

            try {
                // Start must be at least 1, so "0" fails here while "1" passes.
                start = Integer.valueOf(textStart.getText());

                if (start < 1) {
                    throw new Exception("Invalid start; cannot be negative");
                }
            } catch (NumberFormatException e) {
                setErrorMessage(Messages.dlg_MonteCarloICEReportParametersDialog_StartIterationShouldBePositive);
                return;
            }

            try {
                end = Integer.valueOf(textEnd.getText());

                // End is bounded above by the data object's maximum iteration and below by start.
                // With start 10 and a maximum of 1000, an end of 1200 fails the first check and an
                // end of 5 fails the second.
                if (end > monteNetBenParamsData.getMaxIteration()) {
                    throw new Exception("End iteration outside upper limit");
                }

                if (end < start) {
                    throw new Exception("End iteration must be >= start iteration");
                }

            } catch (NumberFormatException e) {
                setErrorMessage(Messages.dlg_MonteCarloICEReportParametersDialog_StartIterationShouldBeValid);
                return;
            }
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            return;
        }

        // Reached only when all five boxes parse and pass their range checks; passing null clears
        // any earlier error.
        setErrorMessage(null);

    }

    @Override
    public ReportParameters getReportParameters() {
        // Keys are the report design parameter names. netBenCalcType is copied straight from the
        // data object, since no box in this dialog edits it.
        final HashMap<String, Object> data = new HashMap<>();

        data.put("willingnessToPay", monteNetBenParamsData.getWillingnessToPay());

        data.put("netBenCalcType", monteNetBenParamsData.getCalculationType());

        data.put("startIteration", monteNetBenParamsData.getStartIteration());

        data.put("endIteration", monteNetBenParamsData.getEndIteration());

        data.put("costThreshold", monteNetBenParamsData.getCostIndifferenceThreshold());

        data.put("effThreshold", monteNetBenParamsData.getEffIndifferenceThreshold());

        final ReportParameters reportParameters = new ReportParameters();
        reportParameters.setReportDesignParameters(data);

        return reportParameters;
    }
}
