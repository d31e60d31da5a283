/*
 * Extends the sensitivity setup dialog with a willingness-to-pay text field and a choice between
 * net monetary and net health benefits. setContext must run before the dialog area is built,
 * because it creates the NetBenefitData whose stored WTP fills the text field. Edits to the text
 * or the health radio rerun checkWTP, which keeps its own status beside the editor's, and
 * updateStatus shows whichever one signals a problem. On OK, the WTP and calculation type go into
 * netBenefitData before the superclass okPressed validates, calls collectOptions and closes. The
 * collectOptions override then adds the net-benefit keys to both parameter maps.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.sensitivity.costeff.NetBenefitData;

import java.util.Map;

import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The tornado setup dialog for cost-effectiveness trees.
 * This dialog shows all the single-way analysis options as in one-way sensitivity,
 * plus calculation type and willingness to pay options.
 *
 */
public final class SensitivityAnalysisCESetupDialog extends SensitivityAnalysisSetupDialog {

    private Text textWill;
    private Button radioMonetary;
    private Button radioHealth;

    /**
     * Null until checkWTP first runs; updateStatus treats null the same as OK.
     */
    private Status netHealthBenefitStatus;

    private NetBenefitData netBenefitData;

    public SensitivityAnalysisCESetupDialog(Shell parent, int ways, boolean forWeb) {
        super(parent, ways, forWeb);
    }

    public SensitivityAnalysisCESetupDialog(Shell parent, int ways) {
        super(parent, ways);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite)super.createDialogArea(parent);

        GridData groupData = new GridData(SWT.FILL, SWT.FILL, false, false);
        Group willGroup = new Group(dialogArea, SWT.NONE);
        willGroup.setText(Messages.dlg_TornadoAnalysisCESetupDialog_WTP);
        willGroup.setLayoutData(groupData);
        willGroup.setLayout(new GridLayout());

        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
        data.widthHint = 25;
        textWill = new Text(willGroup, SWT.BORDER);
        textWill.setLayoutData(data);
        textWill.setText(TreePreferencesUtils.formatWTP(treePreferences, netBenefitData.getWillingnessToPay()));
        // Every keystroke revalidates, so a zero WTP with net health benefits selected is flagged
        // at once.
        textWill.addModifyListener(modifyEvent -> checkWTP());

        GridData data1 = new GridData(SWT.FILL, SWT.FILL, true, false);
        data1.horizontalSpan = 2;
        Group radioGroup = new Group(dialogArea, SWT.NONE);
        radioGroup.setText(Messages.dlg_TornadoAnalysisCESetupDialog_CalculationType);
        radioGroup.setLayoutData(data1);
        radioGroup.setLayout(new GridLayout());

        radioMonetary = new Button(radioGroup, SWT.RADIO);
        radioMonetary.setText(Messages.dlg_TornadoAnalysisCESetupDialog_NetMonetaryBenefits);
        radioHealth = new Button(radioGroup, SWT.RADIO);
        radioHealth.setText(Messages.dlg_TornadoAnalysisCESetupDialog_NetHealthBenefits);

        // Net monetary benefits is the initial choice, so a zero WTP starts out valid.
        radioMonetary.setSelection(true);
        radioHealth.setSelection(false);

        // Only the health radio needs a listener because SWT also sends a selection event to the
        // radio button being deselected. Switching back to monetary benefits therefore reruns
        // checkWTP as well and clears the error.
        radioHealth.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                checkWTP();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                checkWTP();
            }
        });

        return dialogArea;
    }

    /**
     * Check the WTP validity for the analysis.
     */
    private void checkWTP() {
        // Only the combination of health selected and a WTP equal to 0 is an error; for example,
        // text "0" with monetary selected gives OK. An ERROR status makes StatusDialog disable the
        // OK button.
        if (radioHealth.getSelection() && getWTP() == 0) {
            netHealthBenefitStatus = new Status(Status.ERROR, "com.dradalia.treeagepro.ui.report",
                    Messages.dlg_TornadoAnalysisCESetupDialog_wtpShouldNotBeZero);
        } else {
            netHealthBenefitStatus = new Status(Status.OK, "com.dradalia.treeagepro.ui.report", null);
        }

        updateStatus();
    }

    /**
     * Parse the WTP value.
     *
     * @return {@link Double} value of the WTP.
     */
    private Double getWTP() {
        return treePreferences.parseDouble(textWill.getText());
    }


    @Override
    public void updateStatus() {
        // The editor's status is shown unless the WTP check failed; in that case the WTP error
        // replaces it until the check passes again.
        if (netHealthBenefitStatus == null || netHealthBenefitStatus.getSeverity() == Status.OK) {
            super.updateStatus();
        } else {
            updateStatus(netHealthBenefitStatus);
        }
    }

    @Override
    protected void collectOptions() {
        super.collectOptions();

        ReportParameters params = super.getReportParameters();
        Map dataProviderParams = params.getDataProviderParameters();
        Map reportDesignParams = params.getReportDesignParameters();

        // Super has already filled both maps, with the design map as a copy of the provider map,
        // so each key is put into both separately. monetaryScale overwrites the TRUE set by super
        // and becomes false when NET_HEALTH_BENEFIT was chosen.
        dataProviderParams.put("isNetBenefits", true);
        dataProviderParams.put("willingnessToPay", netBenefitData.getWillingnessToPay());
        dataProviderParams.put("monetaryScale", PrefConst.NET_MONETARY_BENEFIT.equals(netBenefitData.getCalculationType()));

        reportDesignParams.put("isNetBenefits", true);
        reportDesignParams.put("willingnessToPay", netBenefitData.getWillingnessToPay());
        reportDesignParams.put("monetaryScale", PrefConst.NET_MONETARY_BENEFIT.equals(netBenefitData.getCalculationType()));
    }

    @Override
    public void setContext(TreePreferencesCache prefCache, TreeNode treeNode) {
        super.setContext(prefCache, treeNode);
        netBenefitData = new NetBenefitData(treeNode);
    }

    @Override
    protected void okPressed() {
        // These values are stored before super.okPressed because that call runs collectOptions,
        // which reads them from netBenefitData.
        netBenefitData.setWillingnessToPay(getWTP());
        netBenefitData.setCalculationType(radioMonetary.getSelection() ? PrefConst.NET_MONETARY_BENEFIT
                : PrefConst.NET_HEALTH_BENEFIT);

        super.okPressed();
    }
}
