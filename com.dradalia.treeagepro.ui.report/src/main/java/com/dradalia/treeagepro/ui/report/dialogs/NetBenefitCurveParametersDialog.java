/*
 * Dialog that lets the user set the willingness-to-pay value for a net benefit curve report and
 * turns it into report parameters. The caller first passes the report input to
 * setDataContextInput, which builds NetBenefitData from the packaged sensitivity output and seeds
 * its willingness to pay. createDialogArea then shows that value in a text field that is checked
 * as a real number. On OK the parsed value and the net monetary benefit calculation type go back
 * into NetBenefitData, and getReportParameters copies its fields into one map used as both design
 * and data-provider parameters.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.sensitivity.costeff.NetBenefitData;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NetBenefitCurveParametersDialog extends ReportParametersDialog {

    /**
     * Calculation type parameter name from parameters map.
     */
    private static final String NB_CALC_TYPE = "nbCalcType"; //$NON-NLS-1$

    /**
     * Holds the willingness to pay as text; both validateInput and okPressed parse it with
     * Double.valueOf.
     */
    private Text textWill;

    /**
     * Built only in setDataContextInput and null until then, so that method must run before the
     * dialog area is created or parameters are read.
     */
    private NetBenefitData netBenefitData;

    /**
     * Read once in createDialogArea, so it must be set before the dialog opens to have any effect.
     */
    private String assist;

    /**
     * Creates new instance of this dialog.
     */
    public NetBenefitCurveParametersDialog() {
        // Makes the dialog resizable; configureShell keeps it from shrinking below 300 by 275
        // pixels.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.dlg_NetBenefitCurveParametersDialog_NetBenefitCurveParameters);
        newShell.setMinimumSize(300, 275);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        Composite containerPanel = new Composite(composite, SWT.NONE);
        containerPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout containerGridLayout = new GridLayout();
        // Zero margins keep this panel from adding space on top of the dialog area's own margins.
        containerGridLayout.marginWidth = 0;
        containerGridLayout.marginHeight = 0;
        containerPanel.setLayout(containerGridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        Group wtpGroup = new Group(containerPanel, SWT.NONE);
        wtpGroup.setText(Messages.dlg_NetBenefitCurveParametersDialog_WTP);
        wtpGroup.setLayoutData(gridData);
        wtpGroup.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        // A small width hint keeps a long initial value from widening the dialog, while the fill
        // alignment still stretches the field to the group's width.
        gridData.widthHint = 25;
        textWill = new Text(wtpGroup, SWT.BORDER);
        textWill.setLayoutData(gridData);
        // Double.toString renders, for example, 50000 as "50000.0", which Double.valueOf parses
        // back to the same value.
        textWill.setText(Double.toString(netBenefitData.getWillingnessToPay()));

        if (this.assist != null) {
            Composite assistPanel = new Composite(containerPanel, SWT.NONE);
            assistPanel.setLayout(new GridLayout());
            Label assistLabel = new Label(assistPanel, SWT.NONE);
            assistLabel.setText(assist);
        }

        addValidatingControls(new Control[]{
            textWill
        });

        return composite;
    }

    /**
     * Sets the string basing on which will shown assist information. Can be null.
     *
     * @param assist
     *            assist information for this dialog
     */
    public void setAssist(String assist) {
        this.assist = assist;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        // Double.valueOf throws NumberFormatException on text that is not a number, which is the
        // same check validateInput makes.
        netBenefitData.setWillingnessToPay(Double.valueOf(textWill.getText()));
        // The calculation type is always set to net monetary benefit, whatever NetBenefitData held
        // before.
        netBenefitData.setCalculationType(PrefConst.NET_MONETARY_BENEFIT);
        super.okPressed();

    }

    protected void validateInput() {
        try {
            // Double.valueOf trims surrounding spaces and accepts forms such as "1e5". Text like
            // "abc" or an empty field sets the error and returns before it can be cleared.
            Double.valueOf(textWill.getText());
        } catch (NumberFormatException e) {
            setErrorMessage(
                    Messages.dlg_NetBenefitCurveParametersDialog_WTPShouldBeRealNumber);
            return;
        }

        // no any errors
        setErrorMessage(null);
    }

    @Override
    public ReportParameters getReportParameters() {
        // create default parameters
        ImmutableMap<String, Object> params = ImmutableMap.<String, Object>
                of("willingnessToPay", netBenefitData.getWillingnessToPay(), //$NON-NLS-1$
                NB_CALC_TYPE, netBenefitData.getCalculationType(),
                "invertIncrementalEff", netBenefitData.isInvertEff()); //$NON-NLS-1$
        ReportParameters reportParameters = new ReportParameters();
        reportParameters.setReportDesignParameters(params);
        reportParameters.setDataProviderParameters(params);

        return reportParameters;
    }

    public void setDataContextInput(IReportContextEditorInput<AnalysisParams> reportInput) {
        Map<String, Object> dataParamsParameters = reportInput.getReportParameters()
                .getDataProviderParameters();
        // The data-provider parameters must hold a SensitivityOutput under PACKAGED_REPORT_KEY and
        // a Double under willingnessToPay; any other type fails the casts with ClassCastException.
        SensitivityOutput sensOut = (SensitivityOutput) dataParamsParameters.get(SensitivityOutput.PACKAGED_REPORT_KEY);
        netBenefitData = new NetBenefitData(sensOut);
        Double will =
                (Double) dataParamsParameters.get("willingnessToPay"); //$NON-NLS-1$
        netBenefitData.setWillingnessToPay(will);
    }
}
