/*
 * Produces an OverUnderProb report for a node. When a stored analysis is present, its settings
 * drive the calculation and no dialog appears. Otherwise TargetValueDialog asks for a target value
 * and an include flag. The resulting OverUnderParams run the calculation. The report text is
 * returned, or null if the user cancels.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.OverUnderProb;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Optional;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPage;

public class DisplayOverUnderProbabilities extends AbstractCalculationAction
{
    public static final String ID = "overUnderProbabilities";

    public DisplayOverUnderProbabilities(final IWorkbenchPage page)
    {
        super(page);
        setId(ID);
        setText(Messages.dlg_DisplayOverUnderProbabilities_OverUnderProbabilities);
    }

    @Override
    protected String getResult(final AnalysisNode node, final AnalysisBase.CalcRequirements canAbort)
    {
        final OverUnderProb.OverUnderParams params;
        TreeDocument treeDocument = getTreeDocument();
        // The action's own tree document is preferred; the stored analysis's document is used only
        // when the action has none.
        if (getStoredAnalysis() != null)
        {
            if (treeDocument == null)
            {
                treeDocument = getStoredAnalysis().getTreeDocument();
            }
            final TreeDocumentProxy rootNode = TreeDocumentProxy.getAdapter(treeDocument);
            params = new OverUnderProb.OverUnderParams(getStoredAnalysis(), rootNode, canAbort);
        }
        else
        {
            final TargetValueDialog dialog = new TargetValueDialog();
            final int returnCode = dialog.open();
            // Both the flag and the return code are checked, so any way of closing the dialog
            // other than OK yields null rather than a report.
            if (dialog.isCancelPressed() || returnCode != Window.OK)
            {
                return null;
            }
            // The text has already passed the validator, so parsing succeeds: 12.5 entered with
            // the box ticked gives target 12.5 and an include flag of true.
            params = new OverUnderProb.OverUnderParams(node, Double.parseDouble(dialog.getValue()),
                    dialog.isIncludeTargetUnder(), canAbort);

        }

        final OverUnderProb o = (OverUnderProb) (Object) params.run();
        return o.getReport();
    }

    /**
     * Input dialog for a real-valued target with an extra check box. It defaults to 0 and is
     * parented to the workbench part's shell.
     */
    private class TargetValueDialog extends InputDialog
    {
        private Button checkBox;
        private boolean cancelPressed = false;
        private boolean include = false;

        public TargetValueDialog()
        {
            super(getWorkbenchPart().getSite().getShell(), Messages.dlg_DisplayOverUnderProbabilities_TargetValue,
                    Messages.dlg_DisplayOverUnderProbabilities_TargetValue, String.valueOf(0), new IInputValidator()
                    {
                        @Override
                        public String isValid(final String newText)
                        {

                            try
                            {
                                // Accepts anything Double.parseDouble accepts, such as -3, 1e5 or
                                // NaN. Any other text shows the real-number message and blocks OK.
                                Double.parseDouble(newText);
                                return null;
                            }
                            catch (final Exception e)
                            {
                                return Messages.dlg_DisplayOverUnderProbabilities_RealNumber;
                            }

                        }
                    });
        }

        @Override
        protected Control createDialogArea(final Composite parent)
        {
            final Composite composite = (Composite) super.createDialogArea(parent);
            // The check box is added after the superclass has built the message and text field, so
            // it sits below them.
            checkBox = new Button(composite, SWT.CHECK);
            checkBox.setText(Messages.dlg_DisplayOverUnderProbabilities_Include);

            return composite;
        }

        @Override
        protected void okPressed()
        {
            // The selection is copied before super.okPressed closes the dialog, because the check
            // box widget is disposed once the dialog closes.
            include = checkBox.getSelection();
            super.okPressed();
        }

        @Override
        protected void cancelPressed()
        {
            // Records the cancel so getResult can tell it apart from other ways of closing.
            cancelPressed = true;
            super.cancelPressed();
        }

        public boolean isIncludeTargetUnder()
        {
            return include;
        }

        public boolean isCancelPressed()
        {
            return cancelPressed;
        }

    }

    @Override
    protected Optional<String> getDisabledTooltip()
    {
        // The node message is shown only when the superclass has no tooltip.
        return super.getDisabledTooltip().or(() -> (Optional.of("Disabled when no node is selected")));
    }
}
