/*
 * An IzPack installer listener that clears an existing install before new packs are written and
 * brings its Windows service back afterwards. Before packs, for the tls or tpi install type, the
 * matching service is looked up with sc query: a running one is stopped and removed and the
 * START_SERVICE attribute is set, while a stopped one is only removed. The install directory is
 * then deleted, except for files named tlic. After packs, the service is reinstalled and started
 * only when that attribute was set, using an executable taken from a matching plugin jar.
 */
package com.dradalia.treeagepro.installer;

import com.izforge.izpack.event.SimpleInstallerListener;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProgressHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InstallPathCleaner extends SimpleInstallerListener {

    /**
     * Key of the install-data attribute that carries the "service was running" flag from
     * beforePacks to afterPacks; startService only checks that it is non-null.
     */
    private static final String START_SERVICE = "startService";

    @Override
    public void beforePacks(final AutomatedInstallData idata, final Integer npacks, final AbstractUIProgressHandler handler) {
        try {
            File tpHome = new File(idata.getInstallPath());

            // The tls check runs first, so when both conditions hold only tls-service is handled.
            if (isTLS(idata)) {
                removeService(idata.getInstallPath(), "tls-service", idata);
            } else if (isTPI(idata)) {
                removeService(idata.getInstallPath(), "tpi-service", idata);
            }

            // Service removal must come before this delete, because removeService does nothing
            // once the service executable is gone. Any exception in this method is printed and
            // swallowed, so the install goes on.
            if (tpHome.exists()) {
                handler.startAction("Removing install path directory...", 1);
                delete(tpHome);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterPacks(AutomatedInstallData idata, AbstractUIProgressHandler handler) {
        try {
            if (isTLS(idata)) {
                startService(idata.getInstallPath(), "tls-service", "com.dradalia.treeagepro.license.server_", idata);
            } else if (isTPI(idata)) {
                startService(idata.getInstallPath(), "tpi-service", "com.dradalia.treeagepro.tpi_", idata);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isTLS(final AutomatedInstallData idata) {
        return "tls".equals(idata.getVariable("app.type"));
    }

    /**
     * Unlike tls, which comes from the app.type variable, tpi is decided by the IzPack rule
     * tpi.app.
     */
    private static boolean isTPI(AutomatedInstallData idata) {
        return idata.getRules().isConditionTrue("tpi.app");
    }

    private static void removeService(String tpHome, final String serviceName, final AutomatedInstallData idata) throws Exception {
        File service = new File(tpHome, serviceName + ".exe");
        // Without the executable nothing is done, even if sc still reports the service.
        if (service.exists()) {
            ServiceState state = getServiceState(serviceName);
            if (state == ServiceState.INSTALLED) {
                exec(tpHome + '/' + serviceName, "remove");
            } else if (state == ServiceState.RUNNING) {
                exec(tpHome + '/' + serviceName, "stop");
                exec(tpHome + '/' + serviceName, "remove");
                // Only a service that was running gets this flag, so a stopped service is removed
                // and not restarted after install.
                idata.setAttribute(START_SERVICE, true);
            }
        }
    }

    private static void startService(String tpHome, final String serviceName, final String jarPrefix, final AutomatedInstallData idata) throws Exception {
        if (idata.getAttribute(START_SERVICE) != null) {
            File[] files = new File(tpHome, "plugins").listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(jarPrefix);
                }
            });
            // With several matching jars, only the first entry returned by listFiles is used.
            if (files.length > 0) {
                // Puts res/<serviceName>.exe from the jar into the install root, where afterPacks
                // expects the executable after the directory was cleared.
                unzip(files[0].getAbsolutePath(), serviceName + ".exe", tpHome);
                exec(tpHome + '/' + serviceName, "install");
                exec(tpHome + '/' + serviceName, "start");
            }
        }
    }

    /**
     * Reads sc query text. Output containing STATE means the service exists. RUNNING or
     * START_PENDING counts as running, any other state such as STOPPED counts as installed, and
     * output without STATE counts as absent.
     */
    private static ServiceState getServiceState(String serviceName) throws Exception {
        String result = exec("sc", "query", serviceName);
        if (result.contains("STATE")) {
            if (result.contains("RUNNING") || result.contains("START_PENDING")) {
                return ServiceState.RUNNING;
            }
            return ServiceState.INSTALLED;
        }
        return ServiceState.ABSENT;
    }

    /**
     * Waits for the process to exit, then returns all of its standard output as one string. The \A
     * delimiter makes the whole stream a single token, and empty output gives "". The exit code is
     * ignored.
     */
    private static String exec(String... command) throws Exception {
        Process exec = Runtime.getRuntime().exec(command);
        exec.waitFor();
        InputStream inputStream = exec.getInputStream();
        try {
            java.util.Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            inputStream.close();
        }
    }

    /**
     * Recursive delete, children first. A directory is removed only if it ends up empty, so any
     * folder holding a tlic file survives, and so do all its parents.
     */
    private void delete(File f) {
        if (f.isDirectory()) {
            for (File c : f.listFiles())
                delete(c);
            if (f.list().length == 0) {
                f.delete();
            }
        } else {
            // Files named "tlic" are kept
            if (!f.getName().equalsIgnoreCase("tlic")) {
                f.delete();
            }

        }
    }

    /**
     * Service states as read from sc query output.
     */
    private enum ServiceState {
        ABSENT, INSTALLED, RUNNING
    }

    public static void unzip(String zipFilePath, String file, String destDirectory) throws IOException {
        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
        try {
            ZipEntry entry = zipIn.getNextEntry();
            // iterates over entries in the zip file
            while (entry != null) {
                File filePath = new File(destDirectory, file);
                if (entry.getName().equals("res/" + file)) {
                    extractFile(zipIn, filePath);
                    break;
                } else {
                    zipIn.closeEntry();
                }
                entry = zipIn.getNextEntry();
            }
        } finally {
            zipIn.close();
        }
    }

    private static void extractFile(ZipInputStream zipIn, File filePath) throws IOException {
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(filePath));
        try {
            // Copies the current entry in 4 KB chunks; read returns -1 at the end of that entry,
            // not at the end of the zip.
            byte[] bytesIn = new byte[4096];
            int read = 0;
            while ((read = zipIn.read(bytesIn)) != -1) {
                outputStream.write(bytesIn, 0, read);
            }
        } finally {
            outputStream.close();
        }
    }

}
