/*
 * The folders are found by running reg query against the per-user and all-users Explorer Shell
 * Folders keys and taking the value after REG_SZ. A failed lookup gives null, and each deletion
 * step swallows its own exceptions, so a missing folder skips only that step.
 */
package com.dradalia.treeagepro.installer;

import com.izforge.izpack.event.SimpleInstallerListener;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProgressHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

/**
 * Before packs, this removes the DradaLia Pro desktop shortcut and Start menu folder for both the
 * current user and all users.
 */
public class ShortcutCleaner extends SimpleInstallerListener {

    /**
     * Completed by appending a quoted value name, for example "Desktop", which gives a full reg
     * query ... /v "Desktop" command.
     */
    private static final String REGQUERY_UTIL = "reg query \"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\" /v ";
    private static final String COMMON_REGQUERY_UTIL = "reg query \"HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\" /v ";
    private static final String REGSTR_TOKEN = "REG_SZ";

    @Override
    public void beforePacks(final AutomatedInstallData idata, final Integer npacks, final AbstractUIProgressHandler handler) throws Exception {
        String desktop = getExplorerRegistryValue("Desktop");
        String programs = getExplorerRegistryValue("Programs");
        String commonDesktop = getCommonExplorerRegistryValue("Common Desktop");
        String commonPrograms = getCommonExplorerRegistryValue("Common Programs");
        handler.startAction("Removing old shortcuts...", 1);
        deleteShortcutFromDesktop(desktop);
        deleteShortcutFromDesktop(commonDesktop);
        deleteDradaLiaFromStartMenu(programs);
        deleteDradaLiaFromStartMenu(commonPrograms);
    }

    private static void deleteShortcutFromDesktop(final String desktopFolder) {
        try {
            deleteShortcutIfExists(new File(desktopFolder), "DradaLia Pro.lnk");
        } catch (Exception e) {
            // suppress
        }
    }

    private static void deleteDradaLiaFromStartMenu(final String programsFolder) {
        try {
            // Only the "DradaLia Pro" subfolder goes; the parent "DradaLia" folder is left.
            delete(new File(new File(programsFolder), "DradaLia\\DradaLia Pro"));
        } catch (Exception e) {
            // suppress
        }
    }

    /**
     * Only a regular file is deleted, so a directory with the same name is left alone.
     */
    private static void deleteShortcutIfExists(final File folder, final String shortcut) {
        File file = new File(folder, shortcut);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Children are deleted before their parent because File.delete removes only empty directories.
     * Failed deletes are ignored.
     */
    private static void delete(File file) {
        if (file.isDirectory()) {
            for (File c : file.listFiles()) {
                delete(c);
            }
            file.delete();
        } else if (file.isFile()) {
            file.delete();
        }
    }

    private static String getExplorerRegistryValue(String key) {
        return getRegistryValue(REGQUERY_UTIL + '"' + key + '"');
    }

    private static String getCommonExplorerRegistryValue(String key) {
        return getRegistryValue(COMMON_REGQUERY_UTIL + '"' + key + '"');
    }

    /**
     * For output such as "Desktop    REG_SZ    C:\Users\x\Desktop", this returns the trimmed text
     * after REG_SZ, which is the folder path. Output without REG_SZ, or any exception, gives null.
     */
    private static String getRegistryValue(String cmd) {
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            StreamReader reader = new StreamReader(process.getInputStream());

            // run is called directly on this thread, so all output is read until the process
            // closes it, and only then does waitFor run.
            reader.run();
            process.waitFor();

            String result = reader.getResult();
            int index = result.indexOf(REGSTR_TOKEN);

            if (index == -1) {
                return null;
            }
            return result.substring(index + REGSTR_TOKEN.length()).trim();
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Collects a stream's text into a string. An IOException ends reading and keeps what was read
     * so far.
     */
    private static class StreamReader {

        private final InputStream is;
        private final StringWriter sw;

        private StreamReader(InputStream is) {
            this.is = is;
            sw = new StringWriter();
        }

        public void run() {
            try {
                int c;
                InputStreamReader in = new InputStreamReader(is);
                while ((c = in.read()) != -1) {
                    // Bytes are decoded with the platform charset before being written as chars.
                    sw.write(c);
                }
            } catch (IOException e) {
                // suppress
            }
        }

        private String getResult() {
            return sw.toString();
        }

    }

}
