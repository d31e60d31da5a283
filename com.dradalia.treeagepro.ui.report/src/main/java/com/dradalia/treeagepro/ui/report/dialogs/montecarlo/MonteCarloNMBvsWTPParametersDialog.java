/*
 * Lets the user choose a willingness-to-pay range for the incremental net benefit versus WTP
 * report: a low value, a high value and a number of intervals. createDialogArea fills three text
 * boxes with defaults, some of them derived from the shared MonteCEParametersData object, and
 * validateInput checks the boxes. okPressed writes them back into that object. getReportParameters
 * then builds the report's key map from the object, adding its preference set and a numeric
 * formatter. Because it reads the object, its values match the boxes only after okPressed.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloParametersDialog;
import com.dradalia.treeagepro.util.math.RegionalSettings;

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
 * Specific Monte Carlo parameter dialog for incremental net benefit vs WTP.
 */
public class MonteCarloNMBvsWTPParametersDialog extends MonteCarloParametersDialog {

    /**
     * Parameter data object.
     */
    final private MonteCEParametersData monteNetBenParamsData;
    /**
     * Low WTP text box.
     */
    private Text textWillLow;
    /**
     * High wtp text box.
     */
    private Text textWillHigh;
    /**
     * Intervals text box.
     */
    private Text textWillIntervals;

    /**
     * Constructor.
     *
     * @param parentShell parent
     * @param monteData   data object
     */
    public MonteCarloNMBvsWTPParametersDialog(final Shell parentShell, final MonteCEParametersData monteData) {
        super(parentShell);
        // The caller's data object is kept as passed in, and okPressed updates it in place.
        this.monteNetBenParamsData = monteData;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_MonteCarloCEAcceptabilityCurve);
        // Sets the initial size to 260 by 300 pixels; the RESIZE style from the constructor lets
        // the user change it.
        shell.setSize(260, 300);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite topComposite = (Composite) super.createDialogArea(parent);
        final Composite groupComposite = new Composite(topComposite, SWT.NONE);
        groupComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final GridLayout groupCompositeLayout = new GridLayout();
        groupCompositeLayout.marginWidth = 0;
        groupCompositeLayout.marginHeight = 0;

        groupComposite.setLayout(groupCompositeLayout);

        final GridData groupGridData = new GridData(SWT.FILL, SWT.FILL, true, false);

        // createGroup gives the group a two-column layout and a GridData with a 275-pixel width
        // hint. The next two lines replace both, so the group ends up with no width hint.
        final Group group =
                MonteCarloDialogControlsUtil.createGroup(groupComposite,
                        Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_WillingnessToPay
                );

        group.setLayoutData(groupGridData);
        group.setLayout(new GridLayout(2, false));
        textWillLow =
                DialogUtilities.createTextBoxAndLabel(group,
                        Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_Low
                );
        // This one GridData object, with the 120-pixel minimum width hint, is set on all three
        // text boxes.
        final GridData gridDataText = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridDataText.widthHint = MonteCarloDialogControlsUtil.TEXT_BOX_LIMIT_MIN;
        textWillLow.setLayoutData(gridDataText);
        // The low end of the range always starts at 0, whatever the data object holds.
        textWillLow.setText("0");

        textWillHigh =
                DialogUtilities.createTextBoxAndLabel(group,
                        Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_High
                );
        textWillHigh.setLayoutData(gridDataText);

        // The high default is twice the current willingness to pay, shown through Double.toString,
        // so 50000 gives "100000.0"; a WTP of zero or less falls back to "100000".
        if (monteNetBenParamsData.getWillingnessToPay() > 0) {
            textWillHigh.setText(((Double) (2 * monteNetBenParamsData.getWillingnessToPay())).toString());

        } else {

            textWillHigh.setText("100000");
        }

        textWillIntervals =
                DialogUtilities.createTextBoxAndLabel(group,
                        Messages.dlg_MonteCarloWTPParametersDialog_Intervals
                );
        textWillIntervals.setLayoutData(gridDataText);

        // A stored interval count above zero is reused; otherwise the box starts at 20.
        if (monteNetBenParamsData.getWtpIntervals() > 0) {
            textWillIntervals.setText(monteNetBenParamsData.getWtpIntervals().toString());
        } else {
            textWillIntervals.setText("20");
        }

        // Hands the three boxes to the inherited addValidatingControls; validateInput checks these
        // same three.
        addValidatingControls(new Control[]{
                textWillLow, textWillHigh, textWillIntervals
        });

        return topComposite;
    }

    @Override
    protected void okPressed() {

        // Only the low, high and interval values are written back, and the single
        // willingness-to-pay value used for the high default stays unchanged. Text that cannot be
        // parsed makes valueOf throw NumberFormatException.
        monteNetBenParamsData.setWillingnessToPayLow(Double.valueOf(textWillLow.getText()));
        monteNetBenParamsData.setWillingnessToPayHigh(Double.valueOf(textWillHigh.getText()));
        monteNetBenParamsData.setWtpIntervals(Integer.valueOf(textWillIntervals.getText()));

        super.okPressed();
    }

    @Override
    protected void validateInput() {

        Double wtp = monteNetBenParamsData.getWillingnessToPayLow();
        wtp = monteNetBenParamsData.getWillingnessToPayHigh();
        double temp = monteNetBenParamsData.getWtpIntervals();

        // A range failure throws a plain Exception, which bypasses the inner handlers and is shown
        // by the outer catch as its English text. A parse failure shows a localized message
        // instead. The first failing box ends the method.
        try {
            try {
                wtp = Double.valueOf(textWillLow.getText());

                // Low must be zero or more, so -1 fails here; a valid low stays in wtp for the
                // high check that follows.
                if (wtp < 0) {
                    throw new Exception("Invalid low wtp entered; must be >= 0.");
                }

            } catch (NumberFormatException e) {
                setErrorMessage(Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_WillingnessToPayNumber);
                return;
            }

            try {
                final double high = Double.valueOf(textWillHigh.getText());

                // the high value must exceed the low value held in wtp
                if (high <= wtp) {
                    throw new Exception("Invalid high wtp entered; must be > low.");
                }
            } catch (NumberFormatException e) {
                setErrorMessage(Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_WillingnessToPayNumber);
                return;
            }

            try {
                // Integer.valueOf rejects decimals, so "12.5" goes to the NumberFormatException
                // handler. A whole number must lie in 1 to 500, so 0 or 501 fails with the English
                // message.
                temp = Integer.valueOf(textWillIntervals.getText());

                if ((temp < 1) || (temp > 500)) {
                    throw new Exception("Invalid # of intervals; must be >= 1 and <= 500");
                }
            } catch (NumberFormatException e) {
                setErrorMessage(Messages.dlg_MonteCarloWTPParametersDialog_IntervalsWrong);
                return;
            }

        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            return;
        }

        // Reached only when all three boxes are valid; passing null clears any earlier error.
        setErrorMessage(null);
    }

    @Override
    public ReportParameters getReportParameters() {
        final HashMap<String, Object> data = new HashMap<>();

        // These values come from the data object, so they match the boxes only after okPressed.
        data.put("willingnessToPayLow", monteNetBenParamsData.getWillingnessToPayLow());

        data.put("willingnessToPayHigh", monteNetBenParamsData.getWillingnessToPayHigh());

        data.put("willingnessToPayIntervals", monteNetBenParamsData.getWtpIntervals());

        // invertIncrementalEff, and netBenCalcType further down, pass through from the data
        // object; no box in this dialog edits them.
        data.put("invertIncrementalEff", monteNetBenParamsData.isInvertEff());

        // Builds a NumericFormatting from the preference set's regional settings and passes it to
        // the report under NUMERIC_FORMATTING, next to the preference set itself under PREF_SET.
        final RegionalSettings regionalSettings = monteNetBenParamsData.getPrefSetCache().getRegionalSettings();
        final NumericFormatting nf = new NumericFormatting(regionalSettings);

        data.put("NUMERIC_FORMATTING", nf);

        data.put("PREF_SET", monteNetBenParamsData.getPrefSetCache());

        data.put("netBenCalcType", monteNetBenParamsData.getCalculationType());

        final ReportParameters reportParameters = new ReportParameters();
        reportParameters.setReportDesignParameters(data);

        return reportParameters;
    }
}
