package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The license.ui bundle's licence dialogs on an unlicensed install (no licence key exists; the licence stays as it is),
 * inside the started workbench on the workbench's display (Xvfb). Each test runs one job of {@link Jobs} in the licence
 * UI bundle; modal dialogs are driven from timer runnables that act on the newest shell.
 */
class LicenseDialogsInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    private static void run(String job) throws Exception {
        System.setProperty(Jobs.JOB, job);
        WORKBENCH.runIn(Jobs.BUNDLE, Jobs.class);
    }

    @AfterEach
    void clear() {
        System.clearProperty(Jobs.JOB);
    }

    @Test
    void licenceManagerOpensInViewerLayoutAndAsksForASerialThatRefusesAMalformedOne() throws Exception {
        run("manager");
    }

    @Test
    void serialEntryRefusesMalformedSerialsAndTakesAWellFormedOne() throws Exception {
        run("serial");
    }

    @Test
    void registrationFormAsksAgainUntilTheRequiredFieldsAreFilledThenEncodesThem() throws Exception {
        run("userInfo");
    }

    @Test
    void licenceAgreementShowsTheLicenceTextAndIsAccepted() throws Exception {
        run("agreement");
    }

    @Test
    void startupCheckOpensTheLicenceManagerForAnUnlicensedInstall() throws Exception {
        WORKBENCH.runIn(Jobs.BUNDLE, Startup.class);
    }

    /** The startup check as the workbench runs it (off the display thread), for an install without a licence. */
    public static final class Startup implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            ((org.eclipse.ui.IStartup) Class.forName(Jobs.PKG + "LicenseManagerStartup").getConstructor().newInstance()).earlyStartup();
            return new StartupDialog().call();
        }
    }

    /**
     * Waits for the licence manager that the startup check queues (the workbench runs it when idle). With no serial it
     * asks for one at once: the prompt is cancelled, and the dialog (in its viewer layout) taken away, since closing it
     * would close the program. {@link WorkbenchRuntime} does so at every start. A dialog of another start-up job that
     * opened over them has them as its parent and would go with them: it is answered first (by its test).
     */
    public static final class StartupDialog implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            Display display = org.eclipse.ui.PlatformUI.getWorkbench().getDisplay();
            Shell prompt = Jobs.awaitShell(display, Jobs.message("LicenseManagerDialog_enterSerialNumber"));
            Shell manager = Jobs.awaitShell(display, Jobs.message("LicenseManagerDialog_TitleDemo"));
            whenAlone(display, prompt, () -> Jobs.button(prompt, IDialogConstants.CANCEL_LABEL).notifyListeners(org.eclipse.swt.SWT.Selection, null));
            // the dialog goes on once the prompt is gone
            whenAlone(display, manager, manager::dispose);
            return null;
        }

        /** Acts on the dialog (on the display) once no other shell shows over it. */
        static void whenAlone(Display display, Shell dialog, Runnable act) throws InterruptedException {
            boolean[] done = {false};
            long end = System.currentTimeMillis() + 60_000;
            while (true) {
                display.syncExec(() -> {
                    for (Shell over : dialog.getShells()) {
                        if (over.isVisible()) {
                            return;
                        }
                    }
                    act.run();
                    done[0] = true;
                });
                if (done[0]) {
                    return;
                }
                assertTrue(System.currentTimeMillis() < end, "a dialog stayed over the licence manager");
                Thread.sleep(100);
            }
        }
    }

    public static final class Jobs implements Callable<Void> {
        static final String JOB = "licence.dialogs.job";
        static final String BUNDLE = "com.dradalia.treeagepro.license.ui";
        static final String PKG = "com.dradalia.treeagepro.license.ui.";

        /** Runs the job on the workbench's display thread and hands its failure back. */
        @Override
        public Void call() throws Exception {
            String job = System.getProperty(JOB);
            Display display = org.eclipse.ui.PlatformUI.getWorkbench().getDisplay();
            Throwable[] failure = new Throwable[1];
            display.syncExec(() -> {
                Shell parent = new Shell(display);
                try {
                    switch (job) {
                        case "manager" -> manager(parent);
                        case "serial" -> serial(parent);
                        case "userInfo" -> userInfo(parent);
                        case "agreement" -> agreement(parent);
                        default -> throw new IllegalArgumentException(job);
                    }
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    parent.dispose();
                }
                if (!FAILURES.isEmpty()) {
                    failure[0] = FAILURES.get(0);
                    FAILURES.clear();
                }
            });
            if (failure[0] instanceof Exception e) {
                throw e;
            }
            if (failure[0] instanceof Error e) {
                throw e;
            }
            return null;
        }

        /** The dialog opened from the handler's entry point; with no serial it asks for one at once (create()). */
        static void manager(Shell parent) throws Exception {
            Window dialog = (Window) Class.forName(PKG + "TPLicenseManagerDialog").getConstructor(Shell.class).newInstance(parent);
            dialog.setBlockOnOpen(false);
            dialog.open();
            Shell shell = dialog.getShell();
            // the queued internet authorization asks for the serial first (the next new shell), and a cancelled
            // prompt stops it
            List<String> seen = new ArrayList<>();
            onNextShell(parent.getDisplay(), serialShell -> {
                seen.add(serialShell.getText());
                Text serial = find(serialShell, Text.class).get(0);
                serial.setFocus();
                serial.setText("12345");
                assertFalse(button(serialShell, "Authorize").isEnabled());
                button(serialShell, IDialogConstants.CANCEL_LABEL).notifyListeners(org.eclipse.swt.SWT.Selection, null);
            });
            spinUntil(parent.getDisplay(), () -> !seen.isEmpty());
            assertEquals(List.of(message("LicenseManagerDialog_enterSerialNumber")), seen);
            assertEquals(message("LicenseManagerDialog_TitleDemo"), shell.getText());
            assertTrue(find(shell, Group.class).stream().anyMatch(g -> message("LicenseManagerDialog_UnlockDradaLia").equals(g.getText())));
            // closing it without a serial closes the program (close()): the test only takes its shell away
            shell.dispose();
        }

        static void serial(Shell parent) throws Exception {
            Constructor<?> c = Class.forName(PKG + "SerialNumberDialog").getDeclaredConstructor(Shell.class, String.class, String.class, boolean.class, boolean.class);
            c.setAccessible(true);
            Window dialog = (Window) c.newInstance(parent, "Enter", "abc", false, true);
            dialog.setBlockOnOpen(false);
            dialog.open();
            Shell shell = dialog.getShell();
            Text text = find(shell, Text.class).get(0);
            text.setFocus();
            Button ok = button(shell, "Authorize");
            assertFalse(ok.isEnabled());
            text.setText("abcde-fghij");
            assertFalse(ok.isEnabled());
            assertTrue(find(shell, Label.class).stream().anyMatch(l -> l.getText().equals("Serial number is too short.")));
            text.setText("0bcde-fghij-kmnpq-r");
            assertFalse(ok.isEnabled());
            text.setText("abcde-fghij-kmnpq-r");
            assertTrue(ok.isEnabled());
            dialog.close();
        }

        static void userInfo(Shell parent) throws Exception {
            Method show = Class.forName(PKG + "UserInfoDialog").getDeclaredMethod("show", Shell.class);
            show.setAccessible(true);
            int[] rounds = {0};
            Consumer<Shell> fill = new Consumer<>() {
                @Override
                public void accept(Shell shell) {
                    rounds[0]++;
                    if (rounds[0] == 1) {
                        // nothing filled: OK gives no result and the form comes back
                        onNextShell(parent.getDisplay(), this);
                    } else {
                        List<Text> texts = find(shell, Text.class).stream().filter(t -> !(t.getParent() instanceof CCombo)).toList();
                        for (Text t : texts) {
                            t.setText("x y");
                        }
                        texts.get(2).setText("a@b.org");
                        find(shell, CCombo.class).get(0).select(0);
                    }
                    button(shell, IDialogConstants.OK_LABEL).notifyListeners(org.eclipse.swt.SWT.Selection, null);
                }
            };
            onNextShell(parent.getDisplay(), fill);
            String result = (String) show.invoke(null, parent);
            assertEquals(2, rounds[0]);
            assertNotNull(result);
            assertTrue(result.startsWith("FirstName=x+y&LastName=x+y&Email=a%40b.org&Title=x+y&"), result);
            assertTrue(result.endsWith("&Phone=x+y"), result);
            assertFalse(result.contains("Country=&"), result);
        }

        /** The agreement asked at start: the licence bundle's text (in a browser where one can be made), accepted. */
        static void agreement(Shell parent) throws Exception {
            Constructor<?> c = Class.forName(PKG + "LicenseAgreementDialog").getConstructor(Shell.class);
            c.setAccessible(true);
            Window dialog = (Window) c.newInstance(parent);
            dialog.setBlockOnOpen(false);
            dialog.open();
            Shell shell = dialog.getShell();
            assertEquals(message("LicenseAgreementConfirmation_title"), shell.getText());
            List<Browser> browsers = find(shell, Browser.class);
            if (browsers.isEmpty()) {
                assertTrue(find(shell, Text.class).stream().anyMatch(t -> t.getText().startsWith("LICENSE AGREEMENT")));
            } else {
                assertTrue(browsers.get(0).getUrl().endsWith("/license.html"), browsers.get(0).getUrl());
            }
            button(shell, IDialogConstants.YES_LABEL + message("LicenseAgreementConfirmation_IAgree")).notifyListeners(org.eclipse.swt.SWT.Selection, null);
            assertEquals(0, dialog.getReturnCode());
            assertTrue(shell.isDisposed());
        }

        /** A text of the licence UI's messages. */
        static String message(String key) {
            try {
                return (String) Class.forName(PKG + "l10n.Messages").getField(key).get(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        // --- driving modal dialogs ---

        /** Failures in the dialog drivers, thrown by the job after it ends. */
        static final List<Throwable> FAILURES = new ArrayList<>();

        /** Runs act on the first shell that opens after now (polled from a timer, so it runs inside modal loops). */
        static void onNextShell(Display display, Consumer<Shell> act) {
            List<Shell> before = List.of(display.getShells());
            Runnable[] poll = new Runnable[1];
            poll[0] = () -> {
                for (Shell s : display.getShells()) {
                    if (!before.contains(s) && s.isVisible()) {
                        try {
                            act.accept(s);
                        } catch (Throwable t) {
                            // the workbench only logs what a modal loop throws: keep it for the job, and end the dialog
                            FAILURES.add(t);
                            s.close();
                        }
                        return;
                    }
                }
                display.timerExec(50, poll[0]);
            };
            display.timerExec(50, poll[0]);
        }

        /** Waits (from a thread other than the display's) for a visible shell with the given title. */
        static Shell awaitShell(Display display, String title) throws InterruptedException {
            long end = System.currentTimeMillis() + 60_000;
            Shell[] found = new Shell[1];
            while (true) {
                display.syncExec(() -> {
                    for (Shell s : display.getShells()) {
                        if (s.isVisible() && title.equals(s.getText())) {
                            found[0] = s;
                        }
                    }
                });
                if (found[0] != null) {
                    return found[0];
                }
                assertTrue(System.currentTimeMillis() < end, "no window " + title);
                Thread.sleep(100);
            }
        }

        static void spinUntil(Display display, java.util.function.BooleanSupplier done) {
            long end = System.currentTimeMillis() + 20000;
            while (!done.getAsBoolean()) {
                assertTrue(System.currentTimeMillis() < end, "timed out");
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }

        static Button button(Shell shell, String text) {
            for (Button b : find(shell, Button.class)) {
                if (text.equals(b.getText())) {
                    return b;
                }
            }
            assertNull(text, "no button " + text);
            return null;
        }

        static <T extends Control> List<T> find(Composite root, Class<T> type) {
            List<T> found = new ArrayList<>();
            for (Control c : root.getChildren()) {
                if (type.isInstance(c)) {
                    found.add(type.cast(c));
                }
                if (c instanceof Composite composite) {
                    found.addAll(find(composite, type));
                }
            }
            return found;
        }
    }
}
