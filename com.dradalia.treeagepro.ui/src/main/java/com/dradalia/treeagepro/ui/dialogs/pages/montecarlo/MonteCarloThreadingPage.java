/*
 * Builds a preferences page for Monte Carlo threading: a checkbox that says whether to set the
 * thread count, and a spinner limited to the range from 1 to the number of processors reported by
 * SystemUtils. fillFields loads "setNumberOfThreads" and "numberOfThreads", and saveFields writes
 * them back. The spinner is enabled only while the checkbox is checked; this is re-evaluated after
 * every fill and on every selection of the checkbox.
 */
package com.dradalia.treeagepro.ui.dialogs.pages.montecarlo;

import com.dradalia.treeagepro.core.util.SystemUtils;
import com.dradalia.treeagepro.ui.dialogs.CheckBoxEditor;
import com.dradalia.treeagepro.ui.dialogs.SpinnerEditor;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Represents a page of the monte carlo set threading options.
 */
public final class MonteCarloThreadingPage extends TreePreferencesPage {

    private CheckBoxEditor checkSet;
    private SpinnerEditor spinnerNumber;

    /**
     * Creates a new page.
     */
    public MonteCarloThreadingPage() {
        super(Messages.dlg_AdvancedMonteCarloThreadsPage_PageName);
    }

    @Override
    protected Control createControls(Composite container) {
        container.setLayout(new GridLayout());

        Group threadGroup = new Group(container, SWT.NONE);
        threadGroup.setText(Messages.dlg_AdvancedMonteCarloOptionsPage_GroupName_Thread);
        threadGroup.setLayout(new GridLayout());
        createThreadGroupControls(threadGroup);

        return container;
    }

    private void createThreadGroupControls(Group threadGroup) {
        // Read once, then reused as the spinner maximum, the text limit and the value in the hint
        // label.
        int numberOfProcessors = SystemUtils.numberOfProcessors();
        checkSet = new CheckBoxEditor(threadGroup, Messages.dlg_AdvancedMonteCarloOptionsPage_SetNumberOfThreads);

        spinnerNumber = new SpinnerEditor(threadGroup, Messages.dlg_AdvancedMonteCarloOptionsPage_NumberOfThreads + ": ");
        spinnerNumber.setMinimum(1);
        spinnerNumber.setMaximum(numberOfProcessors);
        // The limit is the number of digits in the processor count; for example, 16 processors
        // allow 2 characters.
        spinnerNumber.setTextLimit(Integer.toString(numberOfProcessors).length());
        spinnerNumber.makeIndent();

        Label label = new Label(threadGroup, SWT.NONE);
        // NLS.bind puts the processor count into the message's placeholder.
        label.setText(NLS.bind(Messages.dlg_AdvancedMonteCarloOptionsPage_SetNumberOfThreadsToolTip, numberOfProcessors));
        // The 20-pixel indent lines the hint up with the indented spinner.
        label.setLayoutData(GridDataFactory.swtDefaults().indent(20, 0).create());
    }

    @Override
    protected void fillFields() {
        checkSet.setSelectedValue(get("setNumberOfThreads"));
        spinnerNumber.setSelectedValue(get("numberOfThreads"));

        // Setting a selection from code fires no SWT selection event, so the listener from
        // relateControls would not run; the enabled state has to be brought in line here.
        refreshControls();
    }

    @Override
    protected void saveFields() {
        setValue("setNumberOfThreads", checkSet.getSelectedValue());
        setValue("numberOfThreads", spinnerNumber.getSelectedValue());
    }

    @Override
    protected void refreshControls() {
        spinnerNumber.setEnabled(checkSet.getCheck().getSelection());
    }

    @Override
    protected void relateControls() {
        // Each toggle of the checkbox re-runs refreshControls, which enables or disables the
        // spinner at once.
        checkSet.getCheck().addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshControls()));
    }

    @Override
    public String getDescription2() {
        return "Configure threading options to control the use of system resources by Monte Carlo simulation. "
                + "Leave unset to use the maximum resources available.";
    }
}
