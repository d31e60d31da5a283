package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.views.log.LogEntry;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.dradalia.stubs.vendorweb.VendorWebStandIn;
import com.dradalia.treeagepro.ui.dialogs.SendErrorReportDialog;
import com.dradalia.treeagepro.ui.intro.IntroComposite;

/**
 * The vendor's web services, reached at their stand-in on localhost: the weekly update check the program starts, the
 * error report and the intro video list.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VendorServicesInOsgiTest {

    static {
        // the vendor's site holds one intro video before the program starts (the program reads the list once)
        try {
            Path videos = Files.createDirectories(WorkbenchRuntime.VENDOR_SITE.resolve("content"));
            Files.write(videos.resolve("Building a decision tree.mp4"), new byte[] {0, 0, 0, 24});
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    /** The update message the start shows. */
    static final CompletableFuture<String> UPDATE_MESSAGE = new CompletableFuture<>();

    static {
        // while the program starts: the vendor's site has published a newer build, and the user cannot write to the
        // installation (the only users the update check serves): a non-empty folder in place of the write probe makes
        // the probe fail even for root
        Thread setUp = new Thread(() -> {
            try {
                while (WORKBENCH.vendorWeb() == null) {
                    Thread.sleep(5);
                }
                WORKBENCH.vendorWeb().publishBuild("1.1.0");
                String installArea = null;
                while (installArea == null) {
                    try {
                        installArea = WORKBENCH.bundle("org.eclipse.osgi").getBundleContext().getProperty("osgi.install.area");
                    } catch (RuntimeException notYet) {
                        Thread.sleep(5);
                    }
                }
                Path probe = Path.of(new java.net.URI(installArea)).resolve("plugins/dradalia_tmp.txt");
                Files.createDirectories(probe);
                Files.writeString(probe.resolve("keep"), "");
                // read while the program starts: the message may open over the start's licence manager, which the
                // workbench runtime takes away only once the message is answered
                UPDATE_MESSAGE.complete(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, UpdateMessage.class));
            } catch (Exception e) {
                UPDATE_MESSAGE.completeExceptionally(e);
                throw new IllegalStateException(e);
            }
        }, "update check set-up");
        setUp.setDaemon(true);
        setUp.start();
    }

    @Test
    @Order(1)
    void updateCheckAtStartShowsTheNewerBuildTheServiceAnswers() throws Exception {
        assertEquals("A new DradaLia Pro release is available. Please visit vendor.example for more information.",
                UPDATE_MESSAGE.get(2, TimeUnit.MINUTES));
    }

    @Test
    @Order(2)
    void errorReportIsUploaded() throws Exception {
        assertEquals("closed", WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, SendErrorReport.class));
        List<VendorWebStandIn.ErrorReport> reports = WORKBENCH.vendorWeb().errorReports();
        assertEquals(1, reports.size());
        assertEquals("Error", reports.get(0).fields().get("severity"));
        assertTrue(reports.get(0).fields().get("message").contains("the model could not be rolled back"),
                reports.get(0).fields().toString());
        assertTrue(reports.get(0).files().isEmpty());
    }

    @Test
    @Order(3)
    void introListsTheVideosOfTheVendorSite() throws Exception {
        assertEquals(List.of("Welcome", "Building a decision tree"),
                WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, IntroSlides.class));
    }

    @Test
    @Order(4)
    void introClosedBeforeItsVideoListComesInFailsNothing() throws Exception {
        assertEquals(List.of(), WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, IntroClosedEarly.class));
    }

    /** Helpers of the bodies (defined with them in the bundle's loader). */
    static final class Ui {
        /** Non-empty texts of the labels in a control tree. */
        static void labels(Control control, List<String> texts) {
            if (control instanceof Label label) {
                if (!label.getText().isEmpty()) {
                    texts.add(label.getText());
                }
            }
            if (control instanceof Composite composite) {
                for (Control child : composite.getChildren()) {
                    labels(child, texts);
                }
            }
        }

        static <T> T onDisplay(Callable<T> body) throws Exception {
            Object[] result = new Object[1];
            Exception[] failure = new Exception[1];
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                try {
                    result[0] = body.call();
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            if (failure[0] != null) {
                throw failure[0];
            }
            @SuppressWarnings("unchecked")
            T t = (T) result[0];
            return t;
        }
    }

    /**
     * The message the update check that the program started shows (it waits for it, from the program's start), closed;
     * the probe folder is removed again.
     */
    public static final class UpdateMessage implements Callable<String> {
        @Override
        public String call() throws Exception {
            Path probe = Path.of(Platform.getInstallLocation().getURL().getPath(), "plugins", "dradalia_tmp.txt");
            try {
                String message = null;
                long end = System.currentTimeMillis() + 120_000;
                while (message == null && System.currentTimeMillis() < end) {
                    message = !PlatformUI.isWorkbenchRunning() ? null : Ui.onDisplay(() -> {
                        for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells()) {
                            if ("DradaLia Pro Updates".equals(shell.getText())) {
                                List<String> texts = new ArrayList<>();
                                Ui.labels(shell, texts);
                                shell.close();
                                return String.join("\n", texts);
                            }
                        }
                        return null;
                    });
                    Thread.sleep(200);
                }
                for (int i = 0; i < 50 && PlatformUI.getPreferenceStore().getLong("p2.updates.workaround.lastDate") == 0; i++) {
                    Thread.sleep(100);
                }
                assertTrue(PlatformUI.getPreferenceStore().getLong("p2.updates.workaround.lastDate") > 0,
                        "the date the message was shown is kept");
                return message;
            } finally {
                Files.deleteIfExists(probe.resolve("keep"));
                Files.deleteIfExists(probe);
            }
        }
    }

    /** Sends an error log entry with the error report dialog (no screen shot); tells whether the dialog closed. */
    public static final class SendErrorReport implements Callable<String> {
        @Override
        public String call() throws Exception {
            return Ui.onDisplay(() -> {
                Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                SendErrorReportDialog dialog = new SendErrorReportDialog(parent,
                        new LogEntry(new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", "the model could not be rolled back")));
                dialog.setBlockOnOpen(false);
                dialog.open();
                dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
                if (dialog.getShell() == null) {
                    return "closed";
                }
                String error = dialog.getErrorMessage();
                dialog.close();
                return "open: " + error;
            });
        }
    }

    /**
     * An intro closed as soon as it opened, while its job loads the video list: the failures of that job and those the
     * program logs with the intro in their trace, once the job has ended and the slides it posted have run.
     */
    public static final class IntroClosedEarly implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            List<String> failures = new java.util.concurrent.CopyOnWriteArrayList<>();
            org.eclipse.core.runtime.ILogListener log = (status, plugin) -> {
                for (Throwable t = status.getException(); t != null; t = t.getCause()) {
                    if (java.util.Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getClassName().startsWith(IntroComposite.class.getName()))) {
                        failures.add(status.getMessage() + ": " + t);
                        return;
                    }
                }
            };
            Platform.addLogListener(log);
            try {
                List<Job> loading = Ui.onDisplay(() -> {
                    Shell s = new Shell(PlatformUI.getWorkbench().getDisplay());
                    IntroComposite.createTabComposite(s, () -> { });
                    // the intro's job has no name
                    List<Job> jobs = java.util.Arrays.stream(Job.getJobManager().find(null)).filter(j -> j.getName().isEmpty()).toList();
                    s.dispose();
                    return jobs;
                });
                for (Job job : loading) {
                    job.join();
                    if (!job.getResult().isOK()) {
                        failures.add(job.getResult().toString());
                    }
                }
                // after the slides the job posted to the display
                Ui.onDisplay(() -> null);
            } finally {
                Platform.removeLogListener(log);
            }
            return failures;
        }
    }

    /** The intro's slide items once the video list has come in. */
    public static final class IntroSlides implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            Shell shell = Ui.onDisplay(() -> {
                Shell s = new Shell(PlatformUI.getWorkbench().getDisplay());
                IntroComposite.createTabComposite(s, () -> { });
                return s;
            });
            try {
                List<String> items = List.of();
                long end = System.currentTimeMillis() + 60_000;
                while (items.size() < 2 && System.currentTimeMillis() < end) {
                    Thread.sleep(200);
                    items = Ui.onDisplay(() -> {
                        List<String> texts = new ArrayList<>();
                        slides(shell, texts);
                        return texts;
                    });
                }
                return items;
            } finally {
                Ui.onDisplay(() -> {
                    shell.dispose();
                    return null;
                });
            }
        }

        /** Texts of the check items (the slides) of the tool bars in a control tree. */
        static void slides(Control control, List<String> texts) {
            if (control instanceof ToolBar bar) {
                for (ToolItem item : bar.getItems()) {
                    if ((item.getStyle() & SWT.CHECK) != 0) {
                        texts.add(item.getText());
                    }
                }
            }
            if (control instanceof Composite composite) {
                for (Control child : composite.getChildren()) {
                    slides(child, texts);
                }
            }
        }
    }
}
