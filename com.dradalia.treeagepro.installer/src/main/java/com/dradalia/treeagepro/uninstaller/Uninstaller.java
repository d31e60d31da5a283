/*
 * Runs in front of the IzPack uninstaller. In GUI mode it first waits while treeagepro.exe is
 * running and then asks the user to confirm a license notice, exiting with status 0 if either is
 * refused. It then reads the install path from the bundled install.log and copies the uninstaller
 * jar into a new temporary directory. If the running JRE sits directly in the install path, it
 * copies that JRE there too. A new Java process then runs SelfModifier with IzPack's uninstall or
 * consoleUninstall method, and this JVM exits as soon as that process starts.
 */
package com.dradalia.treeagepro.uninstaller;

import com.izforge.izpack.util.ProcessHelper;
import com.izforge.izpack.util.SelfModifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Uninstaller for DradaLia Pro.
 * Checks if DradaLia Pro is running.
 * Shows a prompt. Cancels the uninstallation if it's rejected.
 * Runs the IzPack uninstaller from a temporary copy, leaving out JavaFX files of a bundled JRE.
 */
public final class Uninstaller {

    public static void main(String[] args) throws Exception {
        // -c selects console mode: no dialogs, no process check, and consoleUninstall instead of
        // uninstall.
        boolean consoleMode = Arrays.asList(args).contains("-c");
        String installPath = getInstallPath();
        // If not console mode, check if DradaLia Pro is running and ask for confirmation
        if (!consoleMode) {
            // A failure to set the system look and feel is ignored, leaving Swing's default.
            try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch (Exception ignored) {}
            checkTPLaunched(installPath);
            showPrompt();
        }
        // Relaunch the IzPack uninstaller through SelfModifier from a temporary directory
        File uninstallerJar = SelfModifier.findJarFile(Uninstaller.class).getCanonicalFile();
        Class<?> uninstallerClass = com.izforge.izpack.uninstaller.Uninstaller.class;
        Method uninstallerMethod = consoleMode ? uninstallerClass.getMethod("consoleUninstall", String[].class) : uninstallerClass.getMethod("uninstall", String[].class);
        File jreDir = new File(System.getProperty("java.home"));
        // If the running JRE is the bundled one, it is copied to the temporary directory
        // (without the files in javafx folders) and used from there
        boolean jreEmbedded = Files.isSameFile(jreDir.getParentFile().toPath(), new File(installPath).toPath());
        // The temporary directory is created in both cases, because the uninstaller jar is always
        // copied into it.
        File tempJreDir = Files.createTempDirectory("jre").toFile();
        List<String> cmd = new ArrayList<>();
        String java = File.separatorChar == '\\' ? "bin/java.exe" : "bin/java";
        if (jreEmbedded) {
            // The filter drops each entry whose direct parent directory is named javafx.
            FileUtils.copyDirectory(jreDir, tempJreDir, file -> !file.getParentFile().getName().equals("javafx"));
            cmd.add(new File(tempJreDir, java).getAbsolutePath());
        } else {
            cmd.add(new File(jreDir, java).getAbsolutePath());
        }
        File uninstallerCopy = new File(tempJreDir, uninstallerJar.getName());
        FileUtils.copyFile(uninstallerJar, uninstallerCopy);
        cmd.add("-cp");
        cmd.add(uninstallerCopy.getAbsolutePath());
        // The class and method chosen above reach SelfModifier as self.mod system properties;
        // SelfModifier itself is the main class named after the classpath.
        cmd.add("-Dself.mod.class="+uninstallerClass.getName());
        cmd.add("-Dself.mod.method="+uninstallerMethod.getName());
        cmd.add("-Dself.mod.phase=3");
        cmd.add("-Dself.mod.base");
        cmd.add("-Dself.mod.jar");
        cmd.add(SelfModifier.class.getName());
        // The caller's arguments are passed on, with -f and -x appended only if they are not
        // already present.
        cmd.addAll(Arrays.asList(args));
        if (!Arrays.asList(args).contains("-f")) {
            cmd.add("-f");
        }
        if (!Arrays.asList(args).contains("-x")) {
            cmd.add("-x");
        }
        // The new process is not waited for; this JVM exits right after starting it.
        ProcessHelper.exec(cmd);
        System.out.println("The uninstallation will continue running in a separate process");
        System.exit(0);
    }

    /**
     * Only the first line of /install.log on the classpath is read; if the resource is missing,
     * building the reader throws and main fails.
     */
    private static String getInstallPath() throws Exception {
        try (InputStream is = Uninstaller.class.getResourceAsStream("/install.log");
             InputStreamReader isr = new InputStreamReader(is);
             BufferedReader buffer = new BufferedReader(isr)) {
            return buffer.readLine();
        }
    }

    private static void checkTPLaunched(String installPath) {
        // Repeats until no DradaLia Pro process is found. Anything but "Try again", including
        // closing the dialog, exits with status 0.
        while (checkProcessLaunched(installPath)) {
            String msg = "Please close all DradaLia Pro applications.";
            String[] options = {"Try again", "Cancel"};
            int chosen = JOptionPane.showOptionDialog(null, msg, "Warning", JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,null, options, options[0]);
            if (chosen != JOptionPane.YES_OPTION) {
                System.exit(0);
            }
        }
    }

    private static boolean checkProcessLaunched(String installPath) {
        try {
            // Uses the process.js copy in the installed Uninstaller folder.
            String jsPath = installPath + "/Uninstaller/process.js";
            Process process = new ProcessBuilder("cscript.exe", "//E:javascript", "//Nologo", jsPath,
                    "treeagepro.exe", "check").start();
            if (process.waitFor() == 0) {
                // Only a trimmed output of exactly 1 counts as running; a non-zero exit, any other
                // output or an exception all report not running.
                return "1".equals(IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8).trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void showPrompt() {
        String msg = "If you have an active DradaLia Pro license on your computer,\n" +
                "you must release it via the License Manager prior to uninstalling the software.\n" +
                "If you do not release the license, you will no longer be able to use it on another computer.\n" +
                "Do you wish to continue uninstalling DradaLia Pro now?";
        String[] options = {"Yes", "No"};
        // No (option 1) is the default button; only Yes, index 0 and so YES_OPTION, continues.
        int chosen = JOptionPane.showOptionDialog(null, msg, "License Notice", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,null, options, options[1]);
        if (chosen != JOptionPane.YES_OPTION) {
            System.exit(0);
        }
    }
}
