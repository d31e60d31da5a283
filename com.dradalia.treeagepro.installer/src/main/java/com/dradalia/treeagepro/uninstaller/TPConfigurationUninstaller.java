/*
 * Uninstall listener that removes per-user Eclipse configuration folders left by the product.
 * Before files are deleted, beforeDelete finds the .eclipseproduct file among them and reads its
 * version into a field. After deletion, afterDelete goes through every home directory beside the
 * current user's, looks in each eclipse or .eclipse folder, and recursively deletes product
 * folders matching the prefix and that version. If no version was read, folders of any version are
 * removed.
 */
package com.dradalia.treeagepro.uninstaller;

import com.izforge.izpack.api.event.AbstractUninstallerListener;
import com.izforge.izpack.api.event.ProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class TPConfigurationUninstaller extends AbstractUninstallerListener {

    private final String ECLIPSE_PRODUCT_FILE = ".eclipseproduct";
    private final String VERSION_KEY = "version=";
    private final String PRODUCT_PREFIX = "com.dradalia.treeagepro.ui.product_";
    /**
     * Set only by beforeDelete; it stays null when the product file is absent, unreadable or has
     * no version line, which widens the later folder match to every version.
     */
    private String version = null;

    @Override
    public void beforeDelete(List<File> files, ProgressListener handler) {

        Iterator iter = files.iterator();
        while (iter.hasNext()) {
            File file = (File) iter.next();

            // Only the file name is lowercased, so .EclipseProduct also matches; the first match
            // ends the search.
            if (ECLIPSE_PRODUCT_FILE.equals(file.getName().toLowerCase())) {
                setTpVersion(file);
                break;
            }
        }
    }

    private void setTpVersion(File file) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    int idx = line.indexOf(VERSION_KEY);
                    if (idx != -1) {
                        // Takes everything after the first version= on the line, trimmed:
                        // "version= 19.1.0" gives 19.1.0.
                        this.version = line.substring(idx + VERSION_KEY.length()).trim();
                        break;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // version stays unknown when the product file cannot be read
        }
    }

    @Override
    public void afterDelete(List<File> files, ProgressListener handler) {
        // Reports one step of one before the scan, since the cleanup gives no finer progress.
        handler.nextStep("Removing user configurations.", 1, 1);
        clearEclipseConfigurations();
    }

    private void clearEclipseConfigurations() {
        try {
            File userHome = new File(System.getProperty("user.home"));
            try {
                // The parent of the current home is treated as the folder of all users; if the
                // parent or its listing is null, the resulting NullPointerException falls to the
                // catch and only the current home is cleared.
                File users = userHome.getParentFile();
                File[] userDirs = users.listFiles();
                for (File userDir : userDirs) {
                    clearUserHome(userDir);
                }
            } catch (Exception se) {
                // something happened when trying to find all the folder,
                // go ahead again for just user home
                clearUserHome(userHome);
            }
        } catch (Exception e) {
            // could not find user home, and this is extreamly abnormal
        }
    }

    private void clearUserHome(File userHome) {

        try {
            if (!userHome.isDirectory()) {
                return;
            }

            File[] eclipseDirs = userHome.listFiles(new FilenameFilter() {
                private String d_eclipse = ".eclipse";
                private String eclipse = "eclipse";

                @Override
                public boolean accept(File dir, String name) {
                    return d_eclipse.equalsIgnoreCase(name) || eclipse.equalsIgnoreCase(name);
                }
            });

            if (eclipseDirs == null) {
                return;
            }

            for (File eclipseDir : eclipseDirs) {
                clearEclipseDir(eclipseDir);
            }
        } catch (Exception e) {
            // just got to next on catching runtime exception
        }
    }

    private void clearEclipseDir(File eclipseDir) {
        if (!eclipseDir.isDirectory()) {
            return;
        }
        File[] productDirs = eclipseDir.listFiles(new FilenameFilter() {
            // Built once per eclipse folder from the version read earlier, for example version
            // 19.1.0 gives com.dradalia.treeagepro.ui.product_19.1.0.
            private String productId = version == null ? PRODUCT_PREFIX : PRODUCT_PREFIX + version;

            @Override
            public boolean accept(File dir, String name) {
                // The match is case-sensitive. With a version read from the product file only folders
                // of that version are removed; without one, any version suffix after the prefix is.
                return version == null ? name.startsWith(productId) : name.equals(productId) || name.startsWith(productId + "_");
            }
        });

        // listFiles returns null when the folder cannot be listed, and then nothing in it is
        // touched.
        if (productDirs == null) {
            return;
        }

        for (File productDir : productDirs) {
            delete(productDir);
        }
    }

    /**
     * Children go first because File.delete removes only empty directories; an entry that cannot
     * be deleted stays in place and the walk goes on.
     */
    private void delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }
}
