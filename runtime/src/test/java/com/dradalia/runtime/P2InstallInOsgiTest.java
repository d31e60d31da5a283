package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.ui.LoadMetadataRepositoryJob;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.dradalia.treeagepro.p2.P2Util;

/**
 * Install new software from a local p2 repository on this machine: the program's install command, its policy and the
 * p2 install wizard read the repository's metadata.
 */
class P2InstallInOsgiTest {

    /** The local p2 repository: the metadata (content.xml) of a simple repository. */
    static final Path REPOSITORY = Path.of("target/p2-repository");

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    /**
     * The repository holds the program's add-on feature at the product's release, a build of it dated after the
     * licence's date and an outside feature: the wizard offers only the first (the licence date, 1970-01-01 for an
     * unlicensed install, bounds the builds).
     */
    @Test
    void installWizardOffersTheAddOnUpToTheLicenceDate() throws Exception {
        Files.createDirectories(REPOSITORY);
        Files.writeString(REPOSITORY.resolve("content.xml"), """
                <?xml version='1.0' encoding='UTF-8'?>
                <?metadataRepository version='1.2.0'?>
                <repository name='Local update site' type='org.eclipse.equinox.internal.p2.metadata.repository.LocalMetadataRepository' version='1'>
                  <units size='3'>
                %s%s%s  </units>
                </repository>
                """.formatted(unit("com.dradalia.treeagepro.addon.feature.group", "1.0.0"),
                unit("com.dradalia.treeagepro.addon.feature.group", "1.0.0.20261217"),
                unit("org.example.tools.feature.group", "1.0.0")));
        assertEquals(List.of("DradaLiaPolicy", "Add-on 1.0.0"), WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, Install.class));
    }

    static String unit(String id, String version) {
        return """
                    <unit id='%1$s' version='%2$s'>
                      <properties size='2'>
                        <property name='org.eclipse.equinox.p2.name' value='%3$s'/>
                        <property name='org.eclipse.equinox.p2.type.group' value='true'/>
                      </properties>
                      <provides size='1'>
                        <provided namespace='org.eclipse.equinox.p2.iu' name='%1$s' version='%2$s'/>
                      </provides>
                      <touchpoint id='null' version='0.0.0'/>
                    </unit>
                """.formatted(id, version, id.startsWith("com.") ? "Add-on" : "Tools");
    }

    /**
     * Adds the repository to the known sites, runs the install command, shows all sites in the wizard and returns the
     * policy's class (and "no sites page" when the page it names for managing sites is missing) and the offered items
     * (name and version); closes the wizard.
     */
    public static final class Install implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            ProvisioningUI ui = P2Util.getProvisioningUI();
            List<String> result = new ArrayList<>(List.of(ui.getPolicy().getClass().getSimpleName()));
            // the page the wizard's site management opens
            if (PlatformUI.getWorkbench().getPreferenceManager().getElements(PreferenceManager.PRE_ORDER).stream()
                    .noneMatch(page -> page.getId().equals(ui.getPolicy().getRepositoryPreferencePageId()))) {
                result.add("no sites page");
            }
            // the program's known update sites (p2's site list) point at the repository on this machine
            ui.getRepositoryTracker().addRepository(Path.of("target/p2-repository").toAbsolutePath().toUri(),
                    "Local update site", ui.getSession());
            var display = PlatformUI.getWorkbench().getDisplay();
            display.asyncExec(() -> {
                try {
                    PlatformUI.getWorkbench().getService(IHandlerService.class)
                            .executeCommand("com.dradalia.treeagepro.ui.command.install", null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            WizardDialog[] wizard = new WizardDialog[1];
            String[] shells = new String[1];
            long end = System.currentTimeMillis() + 60_000;
            while (wizard[0] == null && System.currentTimeMillis() < end) {
                Thread.sleep(200);
                display.syncExec(() -> {
                    List<String> titles = new ArrayList<>();
                    for (Shell shell : display.getShells()) {
                        titles.add(shell.getText());
                        if (shell.isVisible() && shell.getData() instanceof WizardDialog dialog) {
                            wizard[0] = dialog;
                        }
                    }
                    shells[0] = titles.toString();
                });
            }
            if (wizard[0] == null) {
                throw new AssertionError("no install wizard; shells " + shells[0]);
            }
            try {
                Job.getJobManager().join(LoadMetadataRepositoryJob.LOAD_FAMILY, null);
                display.syncExec(() -> {
                    Combo sites = find(wizard[0].getShell(), Combo.class);
                    sites.select(1); // all available sites
                    sites.notifyListeners(SWT.Selection, new Event());
                });
                List<String> items = new ArrayList<>();
                end = System.currentTimeMillis() + 60_000;
                do {
                    Thread.sleep(500);
                    items.clear();
                    display.syncExec(() -> {
                        for (TreeItem item : find(wizard[0].getShell(), Tree.class).getItems()) {
                            items.add((item.getText(0) + " " + item.getText(1)).trim());
                        }
                    });
                } while ((items.isEmpty() || items.stream().anyMatch(s -> s.startsWith("Pending")))
                        && System.currentTimeMillis() < end);
                result.addAll(items);
                return result;
            } finally {
                display.syncExec(() -> wizard[0].close());
            }
        }

        static <T extends Control> T find(Control control, Class<T> type) {
            if (type.isInstance(control)) {
                return type.cast(control);
            }
            if (control instanceof Composite composite) {
                for (Control child : composite.getChildren()) {
                    T found = find(child, type);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
