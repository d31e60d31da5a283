/*
 * Shows and edits the JVM startup settings kept in the ini file in the installation folder: the
 * maximum heap size and the beta features flag. fillFields reads the file, takes the text after
 * -vmargs, and fills the heap field, the checkbox and a read-only label. It also sets
 * allowChanging, which gates every later save. saveFields checks the heap field through
 * readMaxText and writes only when a value differs from the one read. On Windows without write
 * access it asks to rerun the edit elevated through PowerShell, and a successful write records
 * usage and offers a restart.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SystemUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.usage.UsageHelper;

import io.atlassian.fugue.Either;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.FillLayoutFactory;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class StartupPreferencesPage extends AbstractPreferencesPage {

  /**
   * Input for the maximum Java heap space in MB
   */
  private Text maxText;

  /**
   * Whether "Enable Beta Features" is selected
   */
  private Button experimentalCheckBox;

  /**
   * Displays the current JVM arguments from the ini file
   */
  private Label vmargs;

  /**
   * If we should allow user to edit the preferences
   */
  private boolean allowChanging;

  /**
   * The max value passed in VM arguments when the fields were filled
   */
  private int oldXmx;

  /**
   * Hold the current status of the experimental features option
   */
  private boolean oldExperimental;

  /**
   * Resolved once when the class loads; every file check, read and write below uses this path.
   */
  private static final String INI_FILE_PATH = iniFilePath();

  public StartupPreferencesPage() {
    super(Messages.StartupPreferencesPage_StartupSettings);
  }

  @Override
  protected Control createControls(Composite parent) {
    Composite body = parent;
    body.setLayout(new GridLayout(1, false));
    setControl(body);
    Label label = new Label(body, SWT.NONE);
    label.setText(Messages.StartupPreferencesPage_MaximumJavaHeapSpace);
    Composite textComposite = new Composite(body, SWT.NONE);
    textComposite.setLayout(new GridLayout(2, false));
    this.maxText = new Text(textComposite, SWT.BORDER);
    Label label2 = new Label(textComposite, SWT.NONE);
    label2.setText(" MB");
    // The 100-pixel width hint goes on the GridData just attached, so the field stays narrow
    // beside its MB label.
    this.maxText.setLayoutData(new GridData());
    ((GridData) this.maxText.getLayoutData()).widthHint = 100;

    Composite experimentalComposite = new Composite(body, SWT.NONE);
    experimentalComposite.setLayout(new GridLayout(2, false));
    experimentalCheckBox = DialogUtilities.createCheckBox(experimentalComposite, "Enable Beta Features", false);
    var text = WidgetFactory.label(SWT.NONE)
        .text("This option enables beta features that have not been fully tested.\n" +
                "We recommend you leave this option on only when using the beta features.")
        .layoutData(GridDataFactory.swtDefaults()
            .indent(10, 0).create())
        .create(body);

    Group vmargsGroup = new Group(body, SWT.NONE);
    vmargsGroup.setText(Messages.StartupPreferencesPage_CurrentJVMArguments);
    // Grabs the remaining space in both directions, so the JVM argument label gets whatever height
    // the page has left.
    vmargsGroup
        .setLayoutData(GridDataFactory.fillDefaults().grab(true, true).indent(0, 10).create());
    vmargsGroup.setLayout(FillLayoutFactory.fillDefaults().margins(10, 10).create());
    vmargs = new Label(vmargsGroup, SWT.NONE);
    return body;
  }

  private static String iniFilePath() {
    // Appends the ini file name to the URL path of the install location; getAbsolutePath turns the
    // result into an absolute path string.
    return new File(Platform.getInstallLocation().getURL().getPath() + "/DradaLiaPro.ini")
        .getAbsolutePath();
  }

  private static boolean iniExists() {
    return Files.isRegularFile(Path.of(INI_FILE_PATH));
  }

  private static boolean iniEditable() {
    return Files.isWritable(Path.of(INI_FILE_PATH));
  }

  private static Optional<String> iniContent() {
    // A read failure yields an empty Optional, so fillControls leaves every control as it was
    // instead of failing.
    try {
      return Optional.of(IniEditor.iniContent(INI_FILE_PATH));
    } catch (IOException e) {
      return Optional.empty();
    }
  }

  private static String getCurrentXmx(String vmargs) {
    // Takes the first -Xmx value that has a unit letter; for "-Xms256m -Xmx2048m" the digit group
    // gives "2048". Returns null when no such option is present.
    Pattern xmx = Pattern.compile("\\-Xmx(\\d+)[m|M]", Pattern.DOTALL);
    Matcher matcher = xmx.matcher(vmargs);
    if (matcher.find()) {
      return matcher.group(1);
    }
    return null;
  }

  private static String getCurrentVMArgs(String iniText) {
    // DOTALL lets .* run across line breaks, so the result is everything after the first -vmargs
    // to the end of the text, newlines included.
    Pattern vmArgs = Pattern.compile("\\-vmargs(.*)$", Pattern.DOTALL);
    Matcher matcher = vmArgs.matcher(iniText);
    if (matcher.find()) {
      return matcher.group(1);
    }
    return null;
  }

  private static boolean getExperimentalFlag(String iniText) {
    // Group 2 is the rest of the line after the equals sign. "=true" or "= TRUE " gives true after
    // trim; any other value, or a missing flag, gives false.
    Pattern experimentalFlag = Pattern.compile("(" +
            Pattern.quote("-Dcom.dradalia.enableExperimentalFeatures") + "=([^\\n]*))(.*)$",
        Pattern.DOTALL);
    Matcher matcher = experimentalFlag.matcher(iniText);
    if (matcher.find()) {
      return Boolean.parseBoolean(matcher.group(2).trim());
    }
    return false;
  }

  @Override
  protected void fillFields() {
    // Without the ini file nothing can be saved. In development mode the field shows the running
    // JVM's limit instead: a maxMemory of 4294967296 bytes divided by 1048576 shows 4096.
    if (!iniExists()) {
      allowChanging = false;
      if (Platform.inDevelopmentMode()) {
        this.maxText.setText(Long.toString(Runtime.getRuntime().maxMemory() / (1024 * 1024)));
        this.experimentalCheckBox.setSelection(SystemUtils.ENABLE_EXPERIMENTAL_FEATURES);
      } else {
        setErrorMessage(new File(INI_FILE_PATH).getAbsolutePath() + " not found.");
      }
    } else {
      // On Windows editing is allowed even without write access, because saveFields can then retry
      // the write elevated. The modify listener is added only in this branch, so live validation
      // messages appear only while editing is allowed.
      if (Util.isWindows() || iniEditable()) {
        allowChanging = true;
        fillControls();
        this.maxText.addModifyListener(e -> onMaxTextModified());
      } else {
        allowChanging = false;
        setErrorMessage(Messages.StartupPreferencesPage_PermissionMessage);
        fillControls();
      }
    }
    // Both controls follow allowChanging in every branch, and saveFields also returns early when
    // it is false.
    this.maxText.setEnabled(allowChanging);
    this.experimentalCheckBox.setEnabled(allowChanging);
  }

  private void fillControls() {
    // The heap field, oldXmx and oldExperimental are set only when the file can be read and holds
    // -vmargs; otherwise they keep their earlier values.
    iniContent().ifPresent(iniText -> {
      var vmargs = getCurrentVMArgs(iniText);
      if (vmargs != null) {
        this.vmargs.setText(vmargs.trim());
        String currentXmx = getCurrentXmx(vmargs);
        if (currentXmx != null) {
          try {
            this.oldXmx = Integer.parseInt(currentXmx);
          } catch (NumberFormatException e) {
            // The digits matched but overflow int, as 99999999999 does. Since readMaxText accepts
            // only values of 100 or more, an oldXmx of 0 makes any valid entry count as a change.
            oldXmx = 0;
          }
          maxText.setText(currentXmx);
        } else {
          oldXmx = 0;
          setErrorMessage("Enter an integer value");
        }
        // The flag is searched for only in the -vmargs part, not in the lines before it.
        oldExperimental = getExperimentalFlag(vmargs);
        experimentalCheckBox.setSelection(oldExperimental);
      }
    });
  }

  private void onMaxTextModified() {
    // The old message is cleared first. The loop runs once for a left value and not at all for a
    // right one, so a valid entry leaves no message.
    setErrorMessage(null);
    var xmxOrErr = readMaxText();
    for (String err : xmxOrErr.left()) {
      setErrorMessage(err);
    }
  }

  private Either<String, Integer> readMaxText() {
    String s = maxText.getText();
    try {
      int i = Integer.parseInt(s);
      // For "abc" the parse fails and gives the integer error; "99" gives the too-low error; "100"
      // is the smallest value returned as right.
      return i < 100
          ? Either.left("Value is too low. Enter a value greater than 100 MB")
          : Either.right(i);
    } catch (NumberFormatException e) {
      return Either.left("Enter an integer value");
    }
  }

  @Override
  public boolean okToLeave() {
    // In development mode the page can be left whatever the field holds; otherwise the field must
    // pass readMaxText.
    if (Platform.inDevelopmentMode()) {
      return true;
    }
    return readMaxText().isRight();
  }

  @Override
  public boolean performOk() {
    saveFields();
    return true;
  }

  @Override
  protected void saveFields() {
    if (!allowChanging) {
      return;
    }
    // Nothing is saved unless the field holds an integer of at least 100. A left value has no
    // right side to get.
    Either<String, Integer> xmxOrErr = readMaxText();
    if (xmxOrErr.isLeft()) {
      return;
    }
    int xmx = xmxOrErr.right().get();
    boolean experimental = this.experimentalCheckBox.getSelection();

    // Unchanged values skip both the write and the restart prompt: an ini with -Xmx2048m, a field
    // of 2048 and an untouched checkbox save nothing.
    if (xmx == this.oldXmx && experimental == this.oldExperimental) {
      return;
    }

    try {
      // Only Windows without write access takes the elevated path, and only after the user
      // confirms; cancelling leaves the file and usage untouched.
      if (Util.isWindows() && !iniEditable()) {
        if (MessageDialog.openConfirm(getShell(),
            "Set max Java heap space",
            "DradaLia Pro has insufficient permissions to edit DradaLiaPro.ini. " +
            "Do you want to try editing DradaLiaPro.ini as an administrator?")) {
          editIniAsAdmin(xmx, experimental);
          setUsage(xmx);
          restart();
        }
      } else {
        if (IniEditor.editIni(INI_FILE_PATH, xmx, experimental)) {
          setUsage(xmx);
          restart();
        }
      }
    } catch (Exception e) {
      // A failure on either path, including a timeout or a nonzero exit from the elevated process,
      // is logged and reported with the ini path so the file can be edited by hand.
      LoggingUtil.getLog().error("", e);
      MessageDialog.openError(getShell(), "Error", "An error occurred while editing DradaLiaPro.ini. "
          + "Please try editing " + INI_FILE_PATH + " manually.\n\n"
          + "Error details:\n\n" + e.getMessage());
    }
  }

  static private void editIniAsAdmin(int xmx, boolean experimental) throws Exception {
    // Runs javaw.exe from the current Java home, with the classpath set to where IniEditor was
    // loaded from and IniEditor as the main class. Its arguments are the ini path, the heap size
    // and the flag.
    String javawPath = Path.of(System.getProperty("java.home")).resolve("bin/javaw.exe").toString();
    String jarPath = new File(IniEditor.class.getProtectionDomain().getCodeSource().getLocation().getPath())
        .getCanonicalPath();
    String arguments = String.format("'-cp','\\\"%s\\\"','%s','\\\"%s\\\"','%s','%s'",
        jarPath,
        IniEditor.class.getName(),
        INI_FILE_PATH,
        xmx,
        experimental
    );
    // PowerShell starts the process with RunAs and -Wait, then exits with the child's exit code,
    // so p.exitValue reflects the result of the elevated edit.
    Process p = new ProcessBuilder("powershell.exe",
        "$p=Start-Process",
        "-FilePath",
        "'" + javawPath + "'",
        "-ArgumentList",
        arguments,
        "-verb",
        "RunAs",
        "-PassThru",
        "-Wait",
        "-ErrorAction",
        "Stop;",
        "exit",
        "$p.ExitCode")
        .start();
    // Waits at most 30 seconds, a limit that includes time spent in the elevation prompt. A
    // timeout or a nonzero code becomes an exception that saveFields reports.
    if (!p.waitFor(30, java.util.concurrent.TimeUnit.SECONDS)) {
      throw new RuntimeException("Process timed out");
    }
    if (p.exitValue() != 0) {
      throw new RuntimeException("Process finished with error code: " + p.exitValue());
    }
  }

  private void setUsage(int xmx) {
    // Compares with the heap size read at fill time: 1 when the size is raised, 2 when it is
    // lowered or unchanged, so 2048 to 4096 gives 1.
    UsageHelper.setUsage(4, xmx > oldXmx ? 1 : 2);
  }

  private void restart() {
    // asyncExec defers the question to the display's event loop, so it opens after the current
    // save returns; the workbench restarts only on a yes answer.
    getShell().getDisplay().asyncExec(() -> {
      if (MessageDialog.openQuestion(null, "Restart DradaLia Pro", Messages.StartupPreferencesPage_NeedToRestartMessage) == true) {
        PlatformUI.getWorkbench().restart();
      }
    });
  }
}
