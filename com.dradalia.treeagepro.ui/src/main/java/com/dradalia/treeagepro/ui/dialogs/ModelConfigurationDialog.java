/*
 * Asks whether to run the model setup wizard, using a yes/no dialog with a "Do not show this
 * again" toggle that is bound to the workbench preference key "wbAskWizard". The constructor reads
 * that key once, and open() uses the value to decide: it skips everything, runs the wizard without
 * asking, or shows the question. A Yes answer, or a value of "always", schedules the wizard
 * command on the display thread instead of running it directly. After each button press, the
 * inverted toggle state is passed to ConfigureModelHandler.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.diagram.commands.ConfigureModelHandler;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

public class ModelConfigurationDialog extends MessageDialogWithToggle {

    /**
     * Snapshot of the preference taken when the dialog is constructed, so a value saved later only
     * affects dialogs created afterwards.
     */
    private String askWizard = null;

    public ModelConfigurationDialog() {
        super(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                "Model Setup?",
                null,
                "Do you want to run the Model Setup Wizard to configure your model's calculation method, outcomes, etc.?",
                MessageDialog.QUESTION,
                new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL},
                0,
                "Do not show this again",
                false);
        final IPreferenceStore store = PlatformUI.getPreferenceStore();

        askWizard = store.getString("wbAskWizard");
        setPrefStore(store);
        setPrefKey("wbAskWizard");
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // The superclass handles the button first, which closes the dialog and saves the toggle
        // choice under the preference key, before the handler state is updated.
        super.buttonPressed(buttonId);
        updateState();
        switch (buttonId) {
            // The wizard runs asynchronously so it opens after this dialog has closed.
            case IDialogConstants.YES_ID:
                PlatformUI.getWorkbench().getDisplay().asyncExec(this::openWizard);
                break;
            default:
                break;
        }
    }

    @Override
    public int open() {
        // A missing value or "never" means the user opted out, so the caller gets 1 and neither
        // the dialog nor the wizard appears.
        if (askWizard == null || askWizard.equalsIgnoreCase("never")) {
            return 1;
        }

        if (askWizard.equalsIgnoreCase("always")) {
            // The wizard is queued rather than run inline, so open() returns OK before it starts.
            PlatformUI.getWorkbench().getDisplay().asyncExec(this::openWizard);
            return OK;
        }

        return super.open();
    }

    private void updateState() {
        ConfigureModelHandler.setState(!getToggleState());
    }

    private void openWizard() {
        try {
            IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
            handlerService.executeCommand("com.dradalia.treeagepro.ui.command.outcomesWizard", null);
        } catch (Exception exc) {
            // A failure to launch the command is only logged and does not change the dialog's
            // result.
            LoggingUtil.getLog().error("", exc);
        }
    }
}
