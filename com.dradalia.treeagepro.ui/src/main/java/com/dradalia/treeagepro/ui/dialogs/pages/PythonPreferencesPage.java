/*
 * Preference page for the Python interpreter the application uses: the enable-Python question, use
 * of an external installation, a Python 3 choice outside Windows, and the installation directory.
 * refreshControls enables the path editor and the Python 3 box to follow the external checkbox
 * and, when it is checked, schedules checkPath. checkPath also runs on every path edit. It detects
 * an interpreter, probes it with checkPy4J and reports through setExternalMessageg. Values move to
 * and from the preference store, and saving also calls PythonRunner.killPython.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.python.PythonDetector;
import com.dradalia.treeagepro.python.PythonRunner;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Optional;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class PythonPreferencesPage extends AbstractPreferencesPage {

    private Button doNotShowButton;

    private Button useExternalButton;

    /**
     * Empty on Windows, where the checkbox is never created; every use goes through ifPresent or
     * map, so there the "usePython3" key is neither shown nor stored.
     */
    private Optional<Button> usePython3 = Optional.empty();

    /**
     * Built with an empty preference name, so fillFields and saveFields move its value to and from
     * "python.path" by hand.
     */
    private DirectoryFieldEditor path;

    /**
     * Holds the path editor's widgets so refreshControls can enable or disable them together.
     */
    private Composite blockableGroup;

    private Label externalWwarningIcon;

    private Label externalWarningText;

    public PythonPreferencesPage() {
        super(Messages.PythonPreferencesPage_python_preferences);
    }

    @Override
    protected Control createControls(Composite parent) {

        parent.setLayout(new GridLayout());
        // create is called once per control below because each SWT control needs its own GridData
        // instance.
        GridDataFactory indent = GridDataFactory.swtDefaults().indent(10, 0).hint(SWT.DEFAULT, 25);

        doNotShowButton = DialogUtilities.createCheckBox(parent, "Do not show enable Python question.", false);
        doNotShowButton.setLayoutData(indent.create());

        Group group = new Group(parent, SWT.NONE);
        group.setLayout(new GridLayout());
        group.setText("External Python");
        group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        useExternalButton = DialogUtilities.createCheckBox(group, "Use external Python installation.", false);
        useExternalButton.setLayoutData(indent.create());

        if (!Util.isWindows()) {
            Button usePython3Button = DialogUtilities.createCheckBox(group, "Use Python 3 if possible.", false);
            usePython3Button.setToolTipText("DradaLia Pro will use Python 3 if you have Python 2 and 3 installed simultaneously");
            usePython3Button.setLayoutData(indent.create());
            usePython3 = Optional.of(usePython3Button);
        }

        blockableGroup = new Composite(group, SWT.NONE);
        blockableGroup.setLayout(new GridLayout());
        blockableGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        path = new DirectoryFieldEditor("", Messages.PythonPreferencesPage_python_path, blockableGroup);
        // Every edit in the path text reruns checkPath.
        path.getTextControl(blockableGroup).addModifyListener(e -> checkPath());

        Composite externalComposite = new Composite(group, SWT.NONE);
        externalComposite.setLayoutData(GridDataFactory.fillDefaults().create());
        externalComposite.setLayout(new GridLayout(2, false));
        externalWwarningIcon = new Label(externalComposite, SWT.NONE);
        externalWwarningIcon.setImage(JFaceResources.getImage("dialog_messasge_warning_image"));

        externalWarningText = new Label(externalComposite, SWT.WRAP);
        externalWarningText.setText("qwe");

        return parent;
    }

    private void checkPath() {
        setExternalMessageg(null, null);
        String path = this.path.getStringValue();
        // An empty path is accepted and passed to the detector as Optional.empty; a non-empty path
        // must name an existing directory.
        if (path.isEmpty() || (new File(path).isDirectory())) {

            // Detection and the py4j probe are queued on the display thread, so they can update
            // the labels directly.
            Display.getDefault().asyncExec(() -> {
                PythonDetector pythonDetector = new PythonDetector(path.isEmpty() ? Optional.empty() : Optional.of(path), usePython3.map(Button::getSelection).orElse(false));
                pythonDetector.detect();
                if (pythonDetector.getErrorMessage() != null) {
                    setExternalMessageg(pythonDetector.getErrorMessage(), "dialog_message_error_image");
                } else {
                    ProcessBuilder processBuilder = new ProcessBuilder(pythonDetector.getCommand());
                    // Merges stderr into stdout so an import error reaches the reader that
                    // checkPy4J watches.
                    processBuilder.redirectErrorStream(true);
                    String message = "Python " + pythonDetector.getVersion() + " found";
                    if (checkPy4J(processBuilder)) {
                        setExternalMessageg(message, "dialog_messasge_info_image");
                    } else {
                        setExternalMessageg(message + ", but it does not have the py4j module.\nYou need to install py4j to enable Python communication\n with DradaLiaPro", "dialog_messasge_warning_image");
                    }
                }
            });

        } else {
            setExternalMessageg("Value must be an existing directory", "dialog_message_error_image");
        }
    }

    /**
     * A null message clears both the icon and the text; otherwise iconName is looked up in the
     * JFace image registry.
     */
    void setExternalMessageg(String message, String iconName) {
        if (message == null) {
            externalWwarningIcon.setImage(null);
            externalWarningText.setText("");
        } else {
            externalWwarningIcon.setImage(JFaceResources.getImage(iconName));
            externalWarningText.setText(message);
        }
        // Lays out the page composite (the parent of doNotShowButton) again so the message label
        // resizes for its new text.
        doNotShowButton.getParent().layout(true);
    }

    /**
     * Returns true only if the interpreter, fed "import py4j", exits without printing anything. A
     * failed start or any other exception returns false.
     */
    boolean checkPy4J(ProcessBuilder processBuilder) {
        Process process = null;
        try {

            process = processBuilder.start();
            process.getOutputStream().write("import py4j".getBytes());
            // Closing stdin ends the input, so the interpreter runs the import and then exits.
            process.getOutputStream().close();

            // Any output from the interpreter means the import failed
            try (Reader reader = new InputStreamReader(process.getInputStream())) {
                // Polls every 100 ms while the process is alive or unread output remains, so the
                // caller waits until the interpreter exits or writes.
                while (process != null && process.isAlive() || reader.ready()) {
                    if (reader.ready()) {
                        return false;
                    }
                    Thread.sleep(100);
                }
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            // Stops an interpreter that is still running because output came early or an exception
            // was thrown.
            if (process != null && process.isAlive()) {
                process.destroy();
            }
        }
    }

    @Override
    protected void relateControls() {
        useExternalButton.addSelectionListener(new RelationListener());
        usePython3.ifPresent(button -> button.addSelectionListener(new RelationListener()));
    }

    @Override
    protected void refreshControls() {
        setExternalMessageg(null, null);

        boolean isSelected = useExternalButton.getSelection();

        // Only the path editor's children are toggled; the external checkbox and the message row
        // stay enabled.
        for (Control c : blockableGroup.getChildren()) {
            c.setEnabled(isSelected);
        }
        usePython3.ifPresent(b -> b.setEnabled(isSelected));
        if (isSelected) {
            Display.getCurrent().asyncExec(this::checkPath);
        }
    }

    @Override
    protected void fillFields() {
        doNotShowButton.setSelection(getPreferenceStore().getBoolean("showPythonQuestion"));
        useExternalButton.setSelection(getPreferenceStore().getBoolean("useExternalPython"));
        usePython3.ifPresent(button -> button.setSelection(getPreferenceStore().getBoolean("usePython3")));
        path.setStringValue(getPreferenceStore().getString("python.path"));

    }

    @Override
    protected void saveFields() {
        getPreferenceStore().setValue("showPythonQuestion", doNotShowButton.getSelection());
        getPreferenceStore().setValue("useExternalPython", useExternalButton.getSelection());
        usePython3.ifPresent(button -> getPreferenceStore().setValue("usePython3", button.getSelection()));
        // The path is stored trimmed, while checkPath tests the untrimmed text.
        getPreferenceStore().setValue("python.path", path.getStringValue().trim());
        // Stops the process held by PythonRunner after the new settings are written.
        PythonRunner.killPython();
    }

}
