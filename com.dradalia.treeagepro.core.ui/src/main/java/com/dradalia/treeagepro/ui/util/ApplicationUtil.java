package com.dradalia.treeagepro.ui.util;

import com.google.common.base.StandardSystemProperty;
import com.google.common.base.Strings;
import com.dradalia.treeagepro.core.ui.l10n.Messages;
import com.dradalia.treeagepro.core.util.ApplicationType;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.preferences.ApplicationPrefs;
import com.dradalia.treeagepro.ui.dialogs.PickWorkspaceDialog;
import com.dradalia.treeagepro.util.StringUtil;

import io.atlassian.fugue.Suppliers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.rmi.server.RMISocketFactory;
import java.text.MessageFormat;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.swt.IFocusService;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Version;

@SuppressWarnings("restriction")
public final class ApplicationUtil {
    public static final String PROP_USER_HOME = "user.home";
    public static final String DISABLE_EXCEL_ADDIN_INSTALL_ON_STARTUP = "disableExcelAddInInstallationOnStartup";

    private ApplicationUtil() { }

    /**
     * The preference is read once, on the first call. Later changes are not seen until restart.
     */
    private static final Supplier<Boolean> INTRO_SLIDES_SHOWN = Suppliers
            .memoize(() -> PlatformUI.getPreferenceStore().getBoolean("introSlidesShown"));

    /**
     * Check if the user has started DradaLia from the disk image. This only works on the Mac
     * @param shell A shell to use for presenting dialogs
     * @return false if the application has been started from a disk image and the user chose to exit, true otherwise
     */
    public static boolean checkStartedFromDMG(final Shell shell) {
        if (!Util.isMac()) {
            return true;
        }
        // The expected disk image volume is built from the product bundle version, e.g. version
        // 24.1.0 gives "/Volumes/DradaLia Pro 2024 R1.0".
        final Version version = Platform.getProduct().getDefiningBundle().getVersion();
        final String volume = String.format("/Volumes/DradaLia Pro 20%d R%d.%d", version.getMajor(), version.getMinor(),
                version.getMicro());
        if (Platform.getInstallLocation().getURL().getPath().startsWith(volume)) {
            // started from DMG
            final int decision = MessageDialog.open(MessageDialog.WARNING, shell, "Warning",
                    Messages.Application_StartedFromDMG, SWT.None,
                    new String[] { Messages.Application_Exit, Messages.Application_ContinueAnyway });
            // Only the first button, Exit (index 0), stops the start; any other result continues.
            return (decision != 0);
        }
        return true;
    }

    /**
     * Check the user data location and set the workspace
     * @param app The application type
     * @param isClientServer Passed on to the stored workspace settings
     * @param noUIAttempt If true, the workspace dialog will not be shown in case of an ambiguous situation
     * @param shell A shell to be used for the warning dialogs
     * @return true if the application may continue with the workspace, false otherwise
     * @throws Exception Something went wrong with opening the workspace
     */
    public static boolean checkDataLoc(final ApplicationType app, boolean isClientServer,
            final boolean noUIAttempt, Shell shell) throws Exception {
        String defaultPath = null;
        final Location loc = Platform.getUserLocation();
        // The user location is filled in only when nothing set it already. The last stored
        // directory wins; otherwise <home>/user is used, or <home>/DradaLia/user when that is not
        // an existing directory. The fallback is stored either way.
        if (loc.getURL() == null) {
            String selectedUserDir = PickWorkspaceDialog.getLastSetUserDirectory(isClientServer);
            final boolean defined = !StringUtil.isEmpty(selectedUserDir);
            final String propUserHome = System.getProperty(PROP_USER_HOME, "");
            if (!defined) {
                selectedUserDir = propUserHome + File.separator + "user";
                if (!new File(selectedUserDir).isDirectory()) {
                    selectedUserDir = MessageFormat.format("{0}{1}TreeAge{1}user", propUserHome, File.separator);
                }
                PickWorkspaceDialog.setLastSetUserDirectory(selectedUserDir, isClientServer);
            }
            loc.set(new URL("file", null, selectedUserDir), false);
        }

        final Location wsLoc = Platform.getInstanceLocation();
        final boolean workspaceSet = wsLoc.isSet();

        // Only the TP application locks the workspace. Other types set it without a lock and
        // accept it even if set reports failure.
        final boolean alwaysTrying = app == ApplicationType.TP;

        if (!workspaceSet) {
            defaultPath = getWorkspaceLocation(isClientServer, noUIAttempt);

            do {
                try {
                    if (wsLoc.set(new URL("file", null, defaultPath), alwaysTrying) || !alwaysTrying) {
                        LoggingUtil.configureLogging(app);
                        LoggingUtil.getLog().info("Using workspace: {}", defaultPath);

                        // The chosen workspace is remembered here only for client-server runs.
                        if (isClientServer) {
                            PickWorkspaceDialog.setLastSetWorkspaceDirectory(defaultPath, isClientServer);
                        }
                        return true;
                    }
                } catch (final Exception e) {
                    if (noUIAttempt) {
                        return false;
                    } else {
                        MessageDialog.openError(shell, Messages.Application_WorkspaceUnavailable,
                                NLS.bind(Messages.Application_WorkspaceCannotBeSet, e.toString()));
                    }

                    defaultPath = showPickWorkspaceDialog(isClientServer);
                    continue;
                }

                // Reaching here means TP could not lock the workspace because it is in use.
                if (noUIAttempt) {
                    return false;
                }

                final int action = new MessageDialog(shell, Messages.Application_WorkspaceUnavailable, null,
                        NLS.bind(Messages.Application_WorkspaceInUse, defaultPath), MessageDialog.ERROR, 0,
                        Messages.Application_Exit, Messages.Application_SelectOtherWorkspace,
                        Messages.Application_ContinueAnyway).open();

                // 0 is Exit, and a negative result means the dialog was closed; both stop. 1 picks
                // another workspace and loops. 2 continues on the same path without a lock.
                if (action <= 0) {
                    return false;
                } else if (action == 1) {
                    defaultPath = showPickWorkspaceDialog(isClientServer);
                } else {
                    wsLoc.set(new URL("file", null, defaultPath), false);
                    LoggingUtil.configureLogging(app);
                    return true;
                }
            } while (true);
        } else {
            LoggingUtil.configureLogging(app);

            // The workspace was set before this call; TP still needs the lock. In this two-button
            // dialog, index 1 is Continue Anyway.
            if (alwaysTrying && !wsLoc.lock()) {
                if (noUIAttempt) {
                    return false;
                }

                final int action = new MessageDialog(shell, Messages.Application_WorkspaceUnavailable, null,
                        NLS.bind(Messages.Application_WorkspaceInUse, getPath(wsLoc)), MessageDialog.ERROR, 0,
                        Messages.Application_Exit, Messages.Application_ContinueAnyway).open();
                if (action == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the absolute file path for the specified location
     *
     * @param location Location
     * @return Path to a directory for a file location of Location
     * @throws URISyntaxException
     */
    private static String getPath(final Location location) throws URISyntaxException {
        return Paths.get(location.getURL().toURI()).toString();
    }

    /**
     * Determines the proper workspace location. If possible, non-UI decision making is used. Otherwise a dialog is presented to the user to decide on the
     * workspace location
     * @param isClientServer Passed on to the stored workspace settings
     * @param noUIAttempt True if this method should avoid displaying any dialogs.
     * @return The location of the workspace
     * @throws IOException something goes wrong when creating the workspace
     */
    private static String getWorkspaceLocation(final boolean isClientServer, final boolean noUIAttempt) throws IOException {
        // The stored workspace is reused only without UI or when "remember" is on. A null check
        // result means it is usable. The specific message opens the picker, and any other problem
        // falls back to the default location.
        if (noUIAttempt || PickWorkspaceDialog.isRememberWorkspace(isClientServer)) {
            final String previousWorkspaceLocation = PickWorkspaceDialog.getLastSetWorkspaceDirectory(isClientServer);
            if (!Strings.isNullOrEmpty(previousWorkspaceLocation)) {
                final String pickWorkspaceDirectoryResult = PickWorkspaceDialog.checkWorkspaceDirectory(
                        noUIAttempt ? null : Display.getDefault().getActiveShell(), new File(previousWorkspaceLocation), noUIAttempt, false);
                if (pickWorkspaceDirectoryResult == null) {
                    return previousWorkspaceLocation;
                } else if ("Please select a directory for your workspace".equals(pickWorkspaceDirectoryResult)) {
                    return showPickWorkspaceDialog(isClientServer);
                } else {
                    return getDefaultWorkspaceLocation(isClientServer, noUIAttempt);
                }
            } else {
                return getDefaultWorkspaceLocation(isClientServer, noUIAttempt);
            }
        } else {
            return showPickWorkspaceDialog(isClientServer);
        }
    }

    /**
     * Closes the workbench and exits the JVM with status 0 when cancelled with no selection. A
     * cancel that still has a selection returns that selection.
     */
    private static String showPickWorkspaceDialog(final boolean isClientServer) {
        final PickWorkspaceDialog dialog = new PickWorkspaceDialog(null, false, null, isClientServer);
        if (dialog.open() == Window.CANCEL && dialog.getSelectedWorkspaceLocation() == null) {
            MessageDialog.openError(null, "Error", "The application can not start without a workspace root and will now exit.");
            try {
                PlatformUI.getWorkbench().close();
            } catch (final Exception e) {
                e.printStackTrace();
            }

            System.exit(0);
        }

        return dialog.getSelectedWorkspaceLocation();
    }

    /**
     * Returns the path to the default workspace location
     * @param isClientServer Passed on to the stored workspace settings
     * @param noUIAttempt True if this method should avoid displaying any dialogs.
     * @return The path to the default workspace
     * @throws IOException
     */
    public static String getDefaultWorkspaceLocation(final boolean isClientServer, final boolean noUIAttempt) throws IOException {
        // obtain default workspace location
        String userHome = System.getProperty("user.home", "");
        // Falls back to the configuration location when user.home is empty.
        if (userHome.isEmpty()) {
            userHome = Platform.getConfigurationLocation().toString();
        }
        final ProductType pt = ProductType.get();
        // Healthcare uses "DradaLia" for the Documents and Desktop candidates, but the first
        // candidate always uses the product's own workspace directory.
        final String workspaceDir = pt == ProductType.HEALTHCARE ? "DradaLia" : pt.getWorkspaceDir();
        final List<File> workspaceLocations = List.of(
                new File(userHome, pt.getWorkspaceDir() + "/workspace"),
                new File(userHome, String.format("Documents/%s/workspace", workspaceDir)),
                new File(userHome, String.format("Desktop/%s/workspace", workspaceDir))
                );
        // Candidates are tried in order, and each is created when missing. A directory with the
        // identifier file is reused; one without it gets a new identifier. A version-check result
        // other than null or the select message moves on to the next candidate.
        for (final File ws : workspaceLocations) {
            if ((ws.isDirectory() || ws.mkdirs())) {
                final File workspaceIdentifier = new File(ws, ".dradalia_rcp_workspace");
                if (workspaceIdentifier.isFile()) {
                    if (noUIAttempt) {
                        return ws.getAbsolutePath();
                    }
                    // Check workspace version
                    final String checkWorkspaceVersion = PickWorkspaceDialog.checkWorkspaceVersion(Display.getDefault().getActiveShell(), ws);
                    if ("Please select a directory for your workspace".equals(checkWorkspaceVersion)) {
                        return showPickWorkspaceDialog(isClientServer);
                    }
                    if (checkWorkspaceVersion == null) {
                        return ws.getAbsolutePath();
                    }
                } else {
                    try {
                        PickWorkspaceDialog.createWorkspaceIdentifier(ws);
                        return ws.getAbsolutePath();
                    } catch (final IOException e) {
                        // try the other locations
                    }
                }
            }
        }

        if (noUIAttempt) {
            // Without UI, failing every candidate is an error that reports the first candidate's
            // path.
            throw new IOException("Unable to create workspace at " + workspaceLocations.get(0).getAbsolutePath());
        }
        return showPickWorkspaceDialog(isClientServer);
    }

    /**
     * Tells the user that the client will now restart
     */
    public static void showRestartWarning() {
        MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                Messages.dlg_SwitchWorkspaceHandler_titleSwitchWorkspace,
                Messages.dlg_SwitchWorkspaceHandler_ClientWillNowRestart);
    }

    /**
     * Returns the absolute path of the given file string
     *
     * @param fileString The string form of a file path
     * @return The path
     */
    public static IPath getTreeAbsolutePath(final String fileString) {
        final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        final File treeFile = new File(fileString);
        // Relative paths are resolved against the workspace root location, e.g. "a/b.trex" becomes
        // <root>/a/b.trex.
        final IPath resultPath = treeFile.isAbsolute() ?
                Path.fromOSString(treeFile.getAbsolutePath())
                : root.getLocation().append(treeFile.getPath());

        // The path must name an existing regular file; directories and missing paths throw.
        if (!resultPath.toFile().isFile()) {
            throw new IllegalArgumentException("Cannot find tree file to open: " + resultPath.toOSString());
        }

        return resultPath;
    }

    /**
     * Adds the control to the global focus service, using its class name as id
     *
     * @param control The control to introspect on
     */
    public static void setFocusTracker(final Control control) {
        final IFocusService focusService = PlatformUI.getWorkbench().getService(IFocusService.class);
        // Fails with an assertion error when the workbench offers no focus service.
        Assert.isNotNull(focusService);
        // Controls of the same class share one tracker id.
        focusService.addFocusTracker(control, control.getClass().getSimpleName());
    }

    public static void setJavaLibraryPath() {
        final String java_home = StandardSystemProperty.JAVA_HOME.value();
        final String java_lib = StandardSystemProperty.JAVA_LIBRARY_PATH.value();
        // Prepends the JRE's native directory, e.g. on Windows with java.home C:\jre and path X
        // this gives "C:\jre\bin;X".
        final String javaLibPath = java_home + File.separator + (Util.isWindows() ? "bin" : "lib") + File.pathSeparator + java_lib;
        System.setProperty(StandardSystemProperty.JAVA_LIBRARY_PATH.key(), javaLibPath);
    }

    public static void setRMIParameters() throws IOException {
        // Every RMI client socket connects with a timeout in milliseconds from the system property
        // rmiSocketConnectTimeout. The property is read on each connect, and 30000 is used when it
        // is absent or not a number. Server sockets are plain.
        RMISocketFactory.setSocketFactory(new RMISocketFactory() {
            @Override
            public Socket createSocket(final String host, final int port) throws IOException {
                final Socket result = new Socket();
                // Connect with a configurable timeout, 30 seconds by default
                final int timeout = Integer.getInteger("rmiSocketConnectTimeout", 30000);
                result.connect(new InetSocketAddress(host, port), timeout);
                return result;
            }

            @Override
            public ServerSocket createServerSocket(final int port) throws IOException {
                return new ServerSocket(port);
            }
        });
    }

    public static boolean introSlidesShown() {
        return INTRO_SLIDES_SHOWN.get();
    }

    public static void openSavedImages(final String... imageNames) {
        final int openImagesChoice = ApplicationPrefs.getInt("openSavedImages");
        // 0: open without asking, 1: ask before opening
        if (openImagesChoice == 0
                || openImagesChoice == 1 && askToOpenSavedImages(imageNames)) {
            for (final String imageName : imageNames) {
                Program.launch(imageName);
            }
        }
    }

    private static boolean askToOpenSavedImages(final String[] imageNames) {
        // The wording switches to plural for more than one image.
        final String statuses = imageNames.length > 1 ? "images" : "image";
        final String pronouns = imageNames.length > 1 ? "them" : "it";
        final String joinedImageNames = String.join("\n", imageNames);
        return MessageDialog.openQuestion(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Image Saved",
                "The " + statuses + " saved at\n" + joinedImageNames + "\nDo you want to open " + pronouns + " now?");
    }

    public static void startBundle(final String name) {
        final Bundle bundle = Platform.getBundle(name);
        // A bundle that is not installed is ignored, and a start failure is only logged.
        if (bundle != null) {
            try {
                // START_TRANSIENT starts the bundle for this session without changing its
                // persistent autostart setting.
                bundle.start(Bundle.START_TRANSIENT);
            } catch (final BundleException e) {
                LoggingUtil.getLog().error("", e);
            }
        }
    }
}
