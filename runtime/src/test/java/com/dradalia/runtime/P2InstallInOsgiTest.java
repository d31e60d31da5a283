package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.ui.LoadMetadataRepositoryJob;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.CheckboxTableViewer;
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
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.dradalia.treeagepro.p2.P2Util;

/**
 * Install new software from a local p2 repository on this machine: the program's install command, its policy and the
 * p2 install wizard read the repository's metadata, and install (or update) its feature into the installation's p2
 * profile, which the program creates with the installed bundles on first use.
 */
// the wizard lists every site p2 has loaded: the listing runs before the installs (test names in order)
@TestMethodOrder(MethodOrderer.MethodName.class)
class P2InstallInOsgiTest {

    /** The installation's folder (p2's bundle pool, where installs put the bundles), in place of the framework jar's. */
    static final Path INSTALLATION = Path.of("target/installation");

    static {
        try {
            if (Files.exists(INSTALLATION)) {
                try (var old = Files.walk(INSTALLATION)) {
                    old.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            // the folder the install command checks it may write to (the user is privileged)
            Files.createDirectories(INSTALLATION.resolve("plugins"));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        System.setProperty("osgi.install.area", INSTALLATION.toAbsolutePath().toUri().toString());
    }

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

    /**
     * Installs the add-on's feature from a local repository (metadata, artifacts and its bundle) through the install
     * command's wizard: the feature and its bundle are then in the installation's profile, the bundle in its pool.
     */
    @Test
    void installingAFeaturePutsItIntoTheProfile() throws Exception {
        assertEquals(List.of("com.dradalia.treeagepro.extra 1.0.0", "com.dradalia.treeagepro.extra.feature.group 1.0.0"),
                install("p2-install", "com.dradalia.treeagepro.extra", "1.0.0"));
        assertTrue(Files.isRegularFile(INSTALLATION.resolve("plugins/com.dradalia.treeagepro.extra_1.0.0.jar")));
    }

    /**
     * A newer build of an installed feature (dated up to the licence date) offered by the install wizard replaces the
     * installed one and its bundle in the profile.
     */
    @Test
    void installingANewerBuildUpdatesTheFeature() throws Exception {
        install("p2-update-1", "com.dradalia.treeagepro.update", "1.0.0");
        assertEquals(List.of("com.dradalia.treeagepro.update 1.0.0.19691231",
                "com.dradalia.treeagepro.update.feature.group 1.0.0.19691231"),
                install("p2-update-2", "com.dradalia.treeagepro.update", "1.0.0.19691231"));
    }

    /**
     * Writes a local repository in target/site holding the feature id.feature.group and its bundle id at the version,
     * installs the feature with the install wizard and returns the profile's units (id and version) named id*.
     */
    static List<String> install(String site, String id, String version) throws Exception {
        Path repository = Files.createDirectories(Path.of("target", site, "plugins")).getParent();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        manifest.getMainAttributes().putValue("Bundle-SymbolicName", id);
        manifest.getMainAttributes().putValue("Bundle-Version", version);
        Path jar = repository.resolve("plugins/" + id + "_" + version + ".jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
            out.closeEntry();
        }
        Files.writeString(repository.resolve("content.xml"), """
                <?xml version='1.0' encoding='UTF-8'?>
                <?metadataRepository version='1.2.0'?>
                <repository name='%1$s' type='org.eclipse.equinox.internal.p2.metadata.repository.LocalMetadataRepository' version='1'>
                  <units size='2'>
                    <unit id='%2$s.feature.group' version='%3$s'>
                      <properties size='2'>
                        <property name='org.eclipse.equinox.p2.name' value='%2$s'/>
                        <property name='org.eclipse.equinox.p2.type.group' value='true'/>
                      </properties>
                      <provides size='1'>
                        <provided namespace='org.eclipse.equinox.p2.iu' name='%2$s.feature.group' version='%3$s'/>
                      </provides>
                      <requires size='1'>
                        <required namespace='org.eclipse.equinox.p2.iu' name='%2$s' range='[%3$s,%3$s]'/>
                      </requires>
                      <touchpoint id='null' version='0.0.0'/>
                    </unit>
                    <unit id='%2$s' version='%3$s'>
                      <provides size='2'>
                        <provided namespace='org.eclipse.equinox.p2.iu' name='%2$s' version='%3$s'/>
                        <provided namespace='osgi.bundle' name='%2$s' version='%3$s'/>
                      </provides>
                      <artifacts size='1'>
                        <artifact classifier='osgi.bundle' id='%2$s' version='%3$s'/>
                      </artifacts>
                      <touchpoint id='org.eclipse.equinox.p2.osgi' version='1.0.0'/>
                    </unit>
                  </units>
                </repository>
                """.formatted(site, id, version));
        Files.writeString(repository.resolve("artifacts.xml"), """
                <?xml version='1.0' encoding='UTF-8'?>
                <?artifactRepository version='1.1.0'?>
                <repository name='%1$s' type='org.eclipse.equinox.p2.artifact.repository.simpleRepository' version='1'>
                  <mappings size='1'>
                    <rule filter='(&amp; (classifier=osgi.bundle))' output='${repoUrl}/plugins/${id}_${version}.jar'/>
                  </mappings>
                  <artifacts size='1'>
                    <artifact classifier='osgi.bundle' id='%2$s' version='%3$s'>
                      <properties size='1'>
                        <property name='download.size' value='%4$d'/>
                      </properties>
                    </artifact>
                  </artifacts>
                </repository>
                """.formatted(site, id, version, Files.size(jar)));
        System.setProperty(Install.SITE, repository.toString());
        System.setProperty(Install.UNITS, id);
        System.setProperty(Install.VERSION, version);
        try {
            return WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, Install.class);
        } finally {
            System.clearProperty(Install.UNITS);
        }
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
        /**
         * Properties naming the site (default: {@link #REPOSITORY}) and, to install its item, the units to list and the
         * version installed at the end.
         */
        static final String SITE = "p2test.site", UNITS = "p2test.units", VERSION = "p2test.version";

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
            URI site = Path.of(System.getProperty(SITE, "target/p2-repository")).toAbsolutePath().toUri();
            ui.getRepositoryTracker().addRepository(site, "Local update site", ui.getSession());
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
                String units = System.getProperty(UNITS);
                return units == null ? result : finish(ui, wizard[0], units);
            } finally {
                display.syncExec(() -> {
                    if (wizard[0].getShell() != null) {
                        wizard[0].close();
                    }
                });
                ui.getRepositoryTracker().removeRepositories(new URI[] {site}, ui.getSession());
            }
        }

        /**
         * Checks the offered item, goes to the next page (the wizard resolves the install) and finishes; returns the
         * units named units* in the profile once the bundle units has the version (or after a minute).
         */
        static List<String> finish(ProvisioningUI ui, WizardDialog wizard, String units) throws Exception {
            var display = wizard.getShell().getDisplay();
            display.syncExec(() -> {
                Tree tree = find(wizard.getShell(), Tree.class);
                TreeItem item = tree.getItem(0);
                item.setChecked(true);
                Event check = new Event();
                check.item = item;
                check.detail = SWT.CHECK;
                tree.notifyListeners(SWT.Selection, check);
                try {
                    for (String button : new String[] {"nextPressed", "finishPressed"}) {
                        Method press = WizardDialog.class.getDeclaredMethod(button);
                        press.setAccessible(true);
                        press.invoke(wizard);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            IProfileRegistry profiles = ui.getSession().getProvisioningAgent().getService(IProfileRegistry.class);
            List<String> installed = new ArrayList<>();
            long end = System.currentTimeMillis() + 60_000;
            do {
                Thread.sleep(500);
                installed.clear();
                for (IInstallableUnit unit : profiles.getProfile(ui.getProfileId()).query(QueryUtil.ALL_UNITS, null)) {
                    if (unit.getId().startsWith(units)) {
                        installed.add(unit.getId() + " " + unit.getVersion());
                    }
                }
                Collections.sort(installed);
                display.syncExec(() -> trustUnsigned(display));
            } while (!installed.contains(units + " " + System.getProperty(VERSION)) && System.currentTimeMillis() < end);
            return installed;
        }

        /** Answers p2's question whether to trust the unsigned artifacts as the user does: all checked, Trust Selected. */
        static void trustUnsigned(org.eclipse.swt.widgets.Display display) {
            for (Shell shell : display.getShells()) {
                Object dialog = shell.getData();
                if (shell.isVisible() && dialog != null && dialog.getClass().getSimpleName().equals("TrustCertificateDialog")) {
                    try {
                        Field viewer = dialog.getClass().getDeclaredField("certificateViewer");
                        viewer.setAccessible(true);
                        ((CheckboxTableViewer) viewer.get(dialog)).setAllChecked(true);
                        Method ok = dialog.getClass().getDeclaredMethod("okPressed");
                        ok.setAccessible(true);
                        ok.invoke(dialog);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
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
