/*
 * Stand-in for BIRT's format sheet base (org.eclipse.birt.chart.ui.swt.wizard.format, served only from p2
 * sites): a sheet of the format page, with its content composite, the wizard context and its node path.
 */
package org.eclipse.birt.chart.ui.swt.wizard.format;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.ui.swt.wizard.ChartWizardContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SubtaskSheetImpl {

    protected Composite cmpContent;

    private ChartWizardContext context;

    private String nodePath;

    /** What the host does before showing the sheet. */
    public void setContext(ChartWizardContext context) {
        this.context = context;
    }

    public void setNodePath(String nodePath) {
        this.nodePath = nodePath;
    }

    public void createControl(Composite parent) {
        cmpContent = new Composite(parent, SWT.NONE);
        cmpContent.setLayout(new GridLayout());
    }

    public Composite getControl() {
        return cmpContent;
    }

    public ChartWizardContext getContext() {
        return context;
    }

    public Chart getChart() {
        return context.getModel();
    }

    public String getNodePath() {
        return nodePath;
    }

    /** Disposes the sheet's controls and hands the context back. */
    public Object onHide() {
        if (cmpContent != null && !cmpContent.isDisposed()) {
            cmpContent.dispose();
        }
        return context;
    }
}
