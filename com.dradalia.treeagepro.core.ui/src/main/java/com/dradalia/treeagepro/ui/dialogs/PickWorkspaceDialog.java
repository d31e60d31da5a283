/*
 * Shows a modal dialog in which the user picks, clones or removes a workspace root directory, and
 * offers static helpers that check, create and upgrade such directories without opening the
 * dialog. createDialogArea fills a combo from the stored last path and the recent list, with the
 * running instance location prepended when it is not stored, and builds links labelled with the
 * shortest path suffix that tells each recent entry apart. okPressed checks the path through
 * checkWorkspaceDirectory, which may create the directory or its marker file or upgrade an old
 * workspace. It then moves the path to the front of the recent list, keeps at most 20 entries and
 * saves them. It also records the selection that the caller reads after the dialog closes. All
 * settings live in a java.util.prefs node chosen by the global flag and the product type.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.osgi.framework.Version;
import org.slf4j.LoggerFactory;

/**
 * The widgets and the mutable recent list exist only while the dialog is open. The caller reads
 * getSelectedWorkspaceLocation after open returns, and it is still null unless OK passed every
 * check.
 */
public final class PickWorkspaceDialog extends TitleAreaDialog {

    /**
     * A directory counts as a workspace when this file exists in it. The file holds a
     * properties-style "version=" line that readWorkspaceVersion parses.
     */
    public static final String WS_IDENTIFIER = ".dradalia_rcp_workspace";
    /**
     * Cutoff for upgrades: a workspace whose marker records this version or lower, or records no
     * version at all, is offered an upgrade when the running bundle is newer.
     */
    private static final Version VERSION_2021_1_1 = Version.valueOf("21.1.1");

    /**
     * Keys inside the node returned by getPreferences. The recent list is stored as one string
     * whose entries are joined with SPLIT_CHAR.
     */
    private static final String KEY_WORKSPACE_ROOT_DIR = "wsRootDir";
    private static final String KEY_REMEMBER_WORKSPACE = "wsRemember";
    private static final String KEY_LAST_USED_WORKSPACES = "wsLastUsedWorkspaces";
    private static final String KEY_USER_ROOT_DIR = "wsUserDir";

    /**
     * NOTE: The {@link Preferences#userNodeForPackage(Class)} use parameter {@link PickWorkspaceDialog} is rather
     * arbitrary. They just ensure that values stored according to these preferences can be read afterwards again. If
     * you need other prefs just name it to something else and call it what ever you want.
     */
    private static final Preferences PREFERENCES = Preferences.userNodeForPackage(PickWorkspaceDialog.class);
    /**
     * A child of the user node, so the business product keeps its workspace settings apart from
     * the other product type.
     */
    private static final Preferences PREFERENCES_BUSINESS = PREFERENCES.node("business");
    /**
     * The system node is shared by all users of the machine and is used whenever global is true.
     */
    private static final Preferences GLOBAL_PREFERENCES = Preferences.systemNodeForPackage(PickWorkspaceDialog.class);
    private static final String STR_MSG = "Your workspace is where settings and various important files will be stored.";
    private static final String STR_INFO = "Please select a directory that will be the workspace root";
    private static final String STR_ERROR = "You must set a directory";
    public static final String SELECT_DIR = "Please select a directory for your workspace";

    /**
     * When global is true the system node is returned whatever the product type. Otherwise the
     * business child node or the plain user node is returned.
     */
    private static Preferences getPreferences(boolean global) {
        return global ? GLOBAL_PREFERENCES
                : ProductType.get() == ProductType.BUSINESS ? PREFERENCES_BUSINESS : PREFERENCES;
    }

    private Combo workspacePathCombo;
    /**
     * Loaded in createDialogArea and changed by link removal and by okPressed. Both of them write
     * it back to preferences joined with SPLIT_CHAR.
     */
    private List<String> lastUsedWorkspaces;
    private Button rememberWorkspaceButton;
    /**
     * Keyed by the full path, so removeWorkspaceFromLauncher can dispose the right link. It is
     * filled only when the recent section is built.
     */
    private Map<String, Link> recentWorkspacesLinks;
    /**
     * Disposed as a whole once its last link has been removed.
     */
    private Form recentWorkspacesForm;

    /**
     * String.split reads this as a regular expression, and '#' has no special meaning there, so it
     * splits on the literal character.
     */
    private static final String SPLIT_CHAR = "#";
    /**
     * okPressed trims the recent list to this many entries, keeping the first ones.
     */
    private static final int MAX_HISTORY = 20;

    /**
     * Only changes the shell title.
     */
    private final boolean switchWorkspace;
    /**
     * When true, the system preferences node is used, the remember checkbox is not built and
     * isRememberWorkspace always answers true.
     */
    private final boolean global;
    /**
     * Set only by a successful okPressed, just before the dialog closes with OK.
     */
    private String selectedWorkspaceRootLocation;

    public PickWorkspaceDialog(final Shell parentShell, final boolean switchWorkspace, final Image image, boolean global) {
        super(parentShell);
        this.switchWorkspace = switchWorkspace;
        // A null image keeps the default title image that TitleAreaDialog provides.
        if (image != null) {
            setTitleImage(image);
        }
        this.global = global;
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        // A height of 0 leaves the height to the layout and fixes only a minimum width of 600
        // pixels.
        newShell.setMinimumSize(600, 0);
        newShell.setText(switchWorkspace ? "Switch Workspace" : "Workspace Selection");
    }

    /**
     * Global mode always remembers the workspace. Otherwise the stored flag is returned, and it
     * counts as true when it has never been saved.
     */
    public static boolean isRememberWorkspace(boolean global) {
        if (global) {
            return true;
        }
        return getPreferences(false).getBoolean(KEY_REMEMBER_WORKSPACE, true);
    }

    /**
     * An empty stored value is mapped to null so callers test a single case: "" becomes null, and
     * "/ws" stays "/ws".
     */
    public static String getLastSetWorkspaceDirectory(boolean global) {
        final String dir = getPreferences(global).get(KEY_WORKSPACE_ROOT_DIR, null);
        if (dir != null && dir.isEmpty()) {
            return null;
        }
        return dir;
    }

    /**
     * A Preferences.put failure, such as a NullPointerException for a null dir or an
     * IllegalArgumentException for a value over the length limit, is logged and not rethrown.
     */
    public static void setLastSetWorkspaceDirectory(String dir, boolean global) {
        try {
            getPreferences(global).put(KEY_WORKSPACE_ROOT_DIR, dir);
        } catch (Exception ex) {
            LoggerFactory.getLogger(PickWorkspaceDialog.class).error("Unable to save workspace directory", ex);
        }
    }
    
    /**
     * Same normalization as the workspace getter: an empty stored user directory is returned as
     * null.
     */
    public static String getLastSetUserDirectory(boolean global) {
        final String dir = getPreferences(global).get(KEY_USER_ROOT_DIR, null);
        if (dir != null && dir.isEmpty()) {
            return null;
        }
        return dir;
    }

    public static void setLastSetUserDirectory(String dir, boolean global) {
        try {
            getPreferences(global).put(KEY_USER_ROOT_DIR, dir);
        } catch (Exception ex) {
            LoggerFactory.getLogger(PickWorkspaceDialog.class).error("Unable to save user directory", ex);
        }        
    }

    /**
     * Builds a three-column grid with the label, combo and Browse button. Below it come an
     * optional checkbox row and an optional recent section spanning all three columns. Any
     * exception is printed and null is returned in place of the area.
     */
    @Override
    protected Control createDialogArea(final Composite parent) {
        setTitle("Pick Workspace");
        setMessage(STR_MSG);

        try {
            // Main area of the dialog
            final Composite mainCompo = new Composite(parent, SWT.NONE);
            final GridLayout mainGridLayout = new GridLayout(3, false);

            mainCompo.setLayout(mainGridLayout);

            final GridData mainGd = new GridData(SWT.FILL, SWT.CENTER, true, true);
            mainCompo.setLayoutData(mainGd);

            // Workspace Path line
            final CLabel workspaceRootLbl = new CLabel(mainCompo, SWT.NONE);
            workspaceRootLbl.setText("Workspace Root Path");
            final GridData wsRootPathLblGd = new GridData();
            workspaceRootLbl.setLayoutData(wsRootPathLblGd);

            workspacePathCombo = new Combo(mainCompo, SWT.BORDER);
            final GridData workspacePathTextGd = new GridData(GridData.FILL_HORIZONTAL);
            workspacePathCombo.setLayoutData(workspacePathTextGd);
            // The default here is "" rather than null, so the combo starts blank when nothing has
            // been stored.
            String lastSetPath = getPreferences(global).get(KEY_WORKSPACE_ROOT_DIR, "");
            workspacePathCombo.setText(lastSetPath);
            lastUsedWorkspaces = getLastUsedWorkspaces(global);
            // Each recent path becomes a dropdown item in list order, with the running workspace
            // first when it was prepended.
            lastUsedWorkspaces.forEach(workspacePathCombo::add);

            final Button workspacePathBtn = new Button(mainCompo, SWT.PUSH);
            workspacePathBtn.setText("Browse...");
            final GridData workspacePathBtnGd = new GridData();
            workspacePathBtn.setLayoutData(workspacePathBtnGd);

            // Add Browse Button Listener
            workspacePathBtn.addListener(SWT.Selection, event -> {
                final DirectoryDialog dialog = new DirectoryDialog(getParentShell());
                dialog.setText("Select Workspace Root");
                dialog.setMessage(STR_INFO);
                dialog.setFilterPath(workspacePathCombo.getText());
                final String dir = dialog.open();
                if (dir == null && workspacePathCombo.getText().isEmpty()) {
                    setMessage(STR_ERROR, IMessageProvider.ERROR);
                } else {
                    setMessage(STR_MSG);
                    // keep the entered path when the dialog was cancelled
                    if (dir != null) {
                        workspacePathCombo.setText(dir);
                    }
                }
            });

            // The empty label fills the first column so the checkbox lines up under the combo and
            // spans the remaining two columns.
            if (!global) {
                new Label(mainCompo, SWT.NONE);
                rememberWorkspaceButton = new Button(mainCompo, SWT.CHECK);
                rememberWorkspaceButton.setText("Remember workspace");
                GridData layoutData = new GridData();
                rememberWorkspaceButton.setLayoutData(layoutData);
                ((GridData) rememberWorkspaceButton.getLayoutData()).horizontalSpan = 2;
                boolean bootstrap = false;
                // This checkbox starts unchecked when the key has never been saved.
                rememberWorkspaceButton.setSelection(getPreferences(false).getBoolean(KEY_REMEMBER_WORKSPACE, bootstrap));
            }

            // The section is built whenever the list has entries. Blank entries are filtered out
            // later, so it can hold fewer links than the list has entries.
            boolean doShowRecentWorkspaces = !lastUsedWorkspaces.isEmpty();
            if (doShowRecentWorkspaces) {
                Composite recentWorkspacesComposite = new Composite(mainCompo, SWT.NONE);
                GridLayout recentWorkspacesCompositeLayout = new GridLayout();
                recentWorkspacesCompositeLayout.horizontalSpacing = 0;
                recentWorkspacesCompositeLayout.marginWidth = 0;
                recentWorkspacesComposite.setLayout(recentWorkspacesCompositeLayout);
                GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(3, 1)
                        .applyTo(recentWorkspacesComposite);
                createRecentWorkspacesComposite(recentWorkspacesComposite);
            }

            // Selecting item 0 replaces the text set from the stored path with the first recent
            // entry. That entry is the running workspace whenever it was prepended.
            if (workspacePathCombo.getItemCount() > 0) {
                workspacePathCombo.select(0);
            }

            return mainCompo;
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void createRecentWorkspacesComposite(final Composite recentWorkspacesComposite) {
        // The toolkit is disposed together with the composite, which releases the resources the
        // toolkit created.
        FormToolkit toolkit = new FormToolkit(recentWorkspacesComposite.getDisplay());
        recentWorkspacesComposite.addDisposeListener(disposeEvent -> toolkit.dispose());

        recentWorkspacesForm = toolkit.createForm(recentWorkspacesComposite);
        recentWorkspacesForm.setBackground(recentWorkspacesComposite.getBackground());
        recentWorkspacesForm.getBody().setLayout(new GridLayout());

        ExpandableComposite recentWorkspacesExpandableComposite = toolkit.createExpandableComposite(
                recentWorkspacesForm.getBody(), ExpandableComposite.TWISTIE);
        recentWorkspacesForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        recentWorkspacesExpandableComposite.setBackground(recentWorkspacesComposite.getBackground());
        recentWorkspacesExpandableComposite.setText(IDEWorkbenchMessages.ChooseWorkspaceDialog_recentWorkspaces);
        recentWorkspacesExpandableComposite.setExpanded(true);
        // Expanding or collapsing resizes the shell to its freshly computed initial size at the
        // current location, so the dialog grows and shrinks with the list.
        recentWorkspacesExpandableComposite.addExpansionListener(new ExpansionAdapter() {
            @Override
            public void expansionStateChanged(ExpansionEvent e) {
                Point initialSize = getInitialSize();
                Shell shell = getShell();
                Rectangle rectangle = new Rectangle(shell.getLocation().x, shell.getLocation().y,
                        initialSize.x, initialSize.y);
                // Keeps the new bounds on the display so a long list cannot push the shell off
                // screen.
                Rectangle bounds = getConstrainedShellBounds(rectangle);
                shell.setBounds(bounds);
            }
        });
        Composite innerWorkspacesComposite = new Composite(recentWorkspacesExpandableComposite, SWT.NONE);
        recentWorkspacesExpandableComposite.setClient(innerWorkspacesComposite);
        GridLayout innerWorkspacesLayout = new GridLayout();
        // Indents the links under the twistie by 14 pixels.
        innerWorkspacesLayout.marginLeft = 14;
        innerWorkspacesLayout.verticalSpacing = 6;
        innerWorkspacesComposite.setLayout(innerWorkspacesLayout);
        GridDataFactory.fillDefaults().span(3, 1).applyTo(innerWorkspacesComposite);

        recentWorkspacesLinks = new HashMap<>(lastUsedWorkspaces.size());
        Map<String, String> uniqueWorkspaceNameMap = createUniqueWorkspaceNameMap();

        // Blanks are removed the same way createUniqueWorkspaceNameMap removes them, so indexOf
        // finds each mapped path.
        List<String> lastUsedNoEmpties = lastUsedWorkspaces.stream()
                .filter(path -> path != null && !path.isEmpty())
                .toList();

        // Sort the remaining unique workspaces by the order of their original index in `lastUsedWorkspaces`
        List<Map.Entry<String, String>> uniqueWorkspacesSorted = uniqueWorkspaceNameMap.entrySet().stream()
                .sorted(Comparator.comparingInt(e -> lastUsedNoEmpties.indexOf(e.getValue())))
                .toList();


        for (Map.Entry<String, String> entry : uniqueWorkspacesSorted) {
            String uniqueWorkspaceName = entry.getKey();
            String workspacePath = entry.getValue();

            Link workspaceLink = new Link(innerWorkspacesComposite, SWT.WRAP);
            workspaceLink.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT));
            // The short unique name is the visible text. The full path is shown only in the
            // tooltip.
            workspaceLink.setText("<a>" + uniqueWorkspaceName + "</a>");
            workspaceLink.setToolTipText(workspacePath + "\n(Right click on the link to remove)");
            // Clicking a link puts its path in the combo and runs the OK checks. If a check fails,
            // the dialog stays open with the changed text.
            workspaceLink.addSelectionListener((SimpleSelectionListener) () -> {
                workspacePathCombo.setText(workspacePath);
                okPressed();
            });
            recentWorkspacesLinks.put(workspacePath, workspaceLink);
            // A right-click menu with a single item that removes this path from the recent list.
            Menu recentWorkspaceDropdownMenu = new Menu(workspaceLink);
            MenuItem removeWorkspaceItem = new MenuItem(recentWorkspaceDropdownMenu, SWT.PUSH);
            removeWorkspaceItem.setText(IDEWorkbenchMessages.ChooseWorkspaceDialog_removeWorkspaceSelection);
            removeWorkspaceItem.addSelectionListener((SimpleSelectionListener)
                    () -> removeWorkspaceFromLauncher(workspacePath));
            workspaceLink.setMenu(recentWorkspaceDropdownMenu);
        }
    }

    /**
     * Removes the first occurrence of the path from the list and saves the list at once. It then
     * disposes the link, or the whole form when no link is left, and resizes the shell. Finally it
     * removes the path from the combo and refills the combo text when it showed that path or was
     * blank.
     */
    private void removeWorkspaceFromLauncher(String workspacePath) {
        lastUsedWorkspaces.remove(workspacePath);
        // Saved immediately, so the removal persists even if the dialog is later cancelled.
        getPreferences(global).put(KEY_LAST_USED_WORKSPACES, String.join(SPLIT_CHAR, lastUsedWorkspaces));

        recentWorkspacesLinks.get(workspacePath).dispose();
        recentWorkspacesLinks.remove(workspacePath);
        if (recentWorkspacesLinks.isEmpty()) {
            recentWorkspacesForm.dispose();
        }
        getShell().layout();
        // Recomputes the shell size now that a link is gone.
        initializeBounds();

        workspacePathCombo.remove(workspacePath);
        if (workspacePathCombo.getText().equals(workspacePath) || workspacePathCombo.getText().isEmpty()) {
            try {
                boolean backup = false;
                // Falls back to the first remaining item, or to the default location from
                // ApplicationUtil when the combo is empty. If that lookup throws, the error is
                // logged and the text is left as it was.
                workspacePathCombo.setText(workspacePathCombo.getItemCount() > 0
                        ? workspacePathCombo.getItem(0)
                        : ApplicationUtil.getDefaultWorkspaceLocation(global, backup));
            } catch (IOException e) {
                LoggingUtil.getLog().error("", e);
            }
        }
    }

    /**
     * Names each non-blank path by its shortest trailing run of segments that is unique among the
     * entries still unnamed. For /home/a/ws, /home/b/ws and /data/proj, depth 1 gives ws twice and
     * proj once, so proj is named. Depth 2 then gives a/ws and b/ws once each. The map keys are
     * these names and the values are the full paths.
     */
    private Map<String, String> createUniqueWorkspaceNameMap() {
        Map<String, String> uniqueWorkspaceNameMap = new HashMap<>();
        // Splitting on the quoted separator keeps a leading empty segment for absolute Unix paths,
        // so "/x" becomes ["", "x"] and joins back to "/x".
        List<String[]> lastUsedSplit = lastUsedWorkspaces.stream()
                .filter(path -> path != null && !path.isEmpty())
                .map(path -> path.split(Pattern.quote(File.separator)))
                .collect(Collectors.toCollection(ArrayList::new));

        int hierarchyDepth = 1;
        while (!lastUsedSplit.isEmpty()) {
            final int level = hierarchyDepth;
            // Takes the last level segments, or the whole array when it is shorter than level, and
            // joins them with the separator.
            Function<String[], String> f = arr -> String.join(File.separator,
                    arr.length < level ? arr : Arrays.copyOfRange(arr, arr.length - level, arr.length));
            Map<String, Long> counts = lastUsedSplit.stream()
                    .map(f)
                    .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
            List<String> uniqueAtLevel = counts.entrySet().stream()
                    .filter(entry -> entry.getValue() == 1L)
                    .map(Map.Entry::getKey)
                    .toList();
            // Entries named at this depth are removed so the next, deeper pass compares only the
            // ones still clashing.
            lastUsedSplit.removeIf(path -> {
                String uniqueName = f.apply(path);
                if (uniqueAtLevel.contains(uniqueName)) {
                    uniqueWorkspaceNameMap.put(uniqueName, String.join(File.separator, path));
                    return true;
                } else {
                    return false;
                }
            });
            // Entries whose whole path is already used can not be told apart by a deeper suffix;
            // they are kept under their full path.
            if (lastUsedSplit.stream().allMatch(arr -> arr.length <= level)) {
                lastUsedSplit.forEach(arr -> uniqueWorkspaceNameMap.put(f.apply(arr), String.join(File.separator, arr)));
                break;
            }
            hierarchyDepth++;
        }

        return uniqueWorkspaceNameMap;
    }

    private static List<String> getLastUsedWorkspaces(boolean global) {
        // An unset key reads as "", which splits into one empty string, so the returned list
        // always has at least one element.
        String lastUsedWorkspaces = getPreferences(global).get(KEY_LAST_USED_WORKSPACES, "");
        List<String> retValue = new ArrayList<>();
        if (lastUsedWorkspaces != null) {
            Collections.addAll(retValue, lastUsedWorkspaces.split(SPLIT_CHAR));
        }
        File currentWorkspace = getCurrentWorkspace();
        if (currentWorkspace != null && retValue.stream()
                .noneMatch(workspace -> currentWorkspace.equals(new File(workspace)))) {
            retValue.add(0, currentWorkspace.getAbsolutePath());
        }
        return retValue;
    }

    /**
     * Returns the current workspace or null if none or failed to get it.
     *
     * @return the current workspace
     */
    private static File getCurrentWorkspace() {
        final Location instanceLocation = Platform.getInstanceLocation();
        // Null when the platform has no instance location or that location has no URL yet.
        return instanceLocation == null || instanceLocation.getURL() == null
                ? null : new File(instanceLocation.getURL().getPath());
    }

    public String getSelectedWorkspaceLocation() {
        return selectedWorkspaceRootLocation;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {

        // The button uses IGNORE_ID, which the dialog's button handling does not treat as closing,
        // so cloning leaves the dialog open.
        final Button cloneButton = createButton(parent, IDialogConstants.IGNORE_ID, "Clone To...", false);
        cloneButton.addSelectionListener((SimpleSelectionListener) ()  -> {
            try {

                // The source is checked in order: it must exist, be readable and hold the marker
                // file. Only then is a target chosen, which must differ from the source and not
                // lie inside it, before anything is copied.
                String currentPath = workspacePathCombo.getText();
                final File currentDirectory = new File(currentPath);
                if (!currentDirectory.exists()) {
                    MessageDialog.openError(Display.getDefault().getActiveShell(), "Error",
                            "The currently entered workspace path does not exist. Please enter a valid path.");
                    return;
                }
                if (!currentDirectory.canRead()) {
                    MessageDialog.openError(Display.getDefault().getActiveShell(), "Error",
                            "The currently entered workspace path is not readable. "
                            + "Please check file system permissions.");
                    return;
                }

                final File wsIdentifier = new File(currentPath + File.separator + WS_IDENTIFIER);
                if (!wsIdentifier.exists()) {
                    MessageDialog.openError(Display.getDefault().getActiveShell(), "Error",
                            "The currently entered workspace path does not contain a valid workspace.");
                    return;
                }

                final DirectoryDialog dialog = new DirectoryDialog(Display.getDefault().getActiveShell());
                dialog.setFilterPath(currentPath);
                dialog.setMessage("Select target directory");
                final String targetPath = dialog.open();
                if (targetPath == null) {
                    return;
                }
                final File targetDirectory = new File(targetPath);
                // File.equals compares the path text, so the same directory reached through a
                // different spelling is not caught here.
                if (targetDirectory.equals(currentDirectory)) {
                    MessageDialog.openError(Display.getDefault().getActiveShell(), "Error",
                            "Source and target workspaces are the same");
                    return;
                }
                // The source tree is walked in full, so the cost grows with the number of
                // subdirectories in the workspace.
                if (isTargetSubdirOfDir(currentDirectory, targetDirectory)) {
                    MessageDialog.openError(Display.getDefault().getActiveShell(), "Error",
                            "Target folder is a subdirectory of the current workspace");
                    return;
                }
                try {
                    // Copying into an existing target merges the trees. Files.copy without options
                    // fails on any file that already exists, and whatever was copied before the
                    // failure stays in place.
                    copyFiles(currentDirectory, targetDirectory);
                } catch (Exception ex) {
                    MessageDialog.openError(Display.getDefault().getActiveShell(), "Error",
                            "There was an error cloning the workspace: " + ex.getMessage());
                    return;
                }

                final boolean setWorkspace = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
                        "Workspace Cloned",
                        "Would you like to set the newly cloned workspace '" + targetDirectory.getAbsolutePath()
                                + "' to be the active one?");
                if (setWorkspace) {
                    // Only the combo text changes. The user still has to press OK to choose the
                    // clone.
                    workspacePathCombo.setText(targetPath);
                }

            } catch (Exception ex2) {
                MessageDialog.openError(Display.getDefault().getActiveShell(), "Error",
                        "There was an internal error, please check the logs");
                ex2.printStackTrace();
            }

        });
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Collects every directory below the source depth-first, then checks with File.equals whether
     * the target is among them.
     */
    private static boolean isTargetSubdirOfDir(File currentDirectory, File targetDirectory) {
        List<File> subdirs = new ArrayList<>();
        getAllSubdirectoriesOf(currentDirectory, subdirs);
        return subdirs.contains(targetDirectory);
    }

    private static void getAllSubdirectoriesOf(File currentDirectory, List<File> subdirs) {
        File[] children = currentDirectory.listFiles();
        // listFiles returns null for an unreadable path or one that is not a directory, and such a
        // branch is skipped.
        if (children == null) {
            return;
        }
        for (File file : children) {
            if (file.isDirectory()) {
                subdirs.add(file);
                getAllSubdirectoriesOf(file, subdirs);
            }
        }
    }

    /**
     * Copies a file or a whole directory tree recursively and creates target directories as
     * needed. A failing file copy is rethrown as an IOException naming both paths, with the
     * original exception as its cause.
     */
    public static void copyFiles(final File source, final File target) throws IOException {
        // skip copying any existing Java lock-file '.lck'
        boolean isLckFile = source.isFile() && source.getName().endsWith(".lck");
        if (isLckFile) {
            return;
        }

        if (!source.exists()) {
            throw new IOException("Can not find source: " + source.getAbsolutePath());
        }

        if (!source.canRead()) {
            throw new IOException("Cannot read: " + source.getAbsolutePath() + ". Check file permissions.");
        }

        if (source.isDirectory()) {
            // An existing target directory is reused and its contents are merged with the copied
            // entries.
            if (!target.exists()) {
                final boolean targetExists = target.mkdirs();
                if (!targetExists) {
                    throw new IOException("Could not create direcotry: " + target.getAbsolutePath());
                }
            }

            final String[] files = source.list();

            for (final String file : files) {
                // Construct the src and dest file structure
                final File srcFile = new File(source, file);
                final File destFile = new File(target, file);
                // Recursive copy
                copyFiles(srcFile, destFile);
            }

        } else {
            // if file, then copy it
            try {
                Files.copy(source.toPath(), target.toPath());
            } catch (IOException e) {
                final String msg = "Unable to copy file: " + source.getAbsolutePath() + "to" + target.getAbsolutePath();
                IOException ioe = new IOException(msg);
                ioe.initCause(e);
                // The stack trace of the cause is copied so the new exception points at the failed
                // copy rather than at this wrapper.
                ioe.setStackTrace(e.getStackTrace());
                throw ioe;
            }
        }
    }

    @Override
    protected void okPressed() {
        String workspacePath = workspacePathCombo.getText();
        if (workspacePath.isEmpty()) {
            setMessage(STR_ERROR, IMessageProvider.ERROR);
            return;
        }

        // The trim applies only to the File used for checks. The list, the preferences and the
        // selected location keep the text as typed.
        final File workspaceRoot = new File(workspacePath.trim());

        // The user tried to switch to the same workspace
        if (workspaceRoot.equals(getCurrentWorkspace())) {
            //check that user wants to reload the current workspace
            boolean reload = showConfirmationDialog(
                    getParentShell(),
                    "Warning",
                    "The selected workspace is the current running workspace. "
                            + "If you click OK, DradaLia Pro will just restart with the same workspace. "
                            + "Do you want to continue?");
            if (!reload) {
                // don't switch workspace
                return;
            }
        } else {
            String workspaceCheck = checkWorkspaceDirectory(getParentShell(), workspaceRoot, false, true);
            if (workspaceCheck != null) {
                setMessage(workspaceCheck, IMessageProvider.ERROR);
                return;
            }
        }
        // Moves the path to the front: choosing b from [a, b, c] gives [b, a, c].
        lastUsedWorkspaces.remove(workspacePath);
        if (!lastUsedWorkspaces.contains(workspacePath)) {
            lastUsedWorkspaces.add(0, workspacePath);
        }
        // The trim removes by value, so removeAll also drops any earlier duplicate of a trimmed
        // path. With 22 entries, the values at indices 20 and 21 are collected and removed.
        if (lastUsedWorkspaces.size() > MAX_HISTORY) {
            List<String> toRemove = new ArrayList<>();
            for (int k = MAX_HISTORY; k < lastUsedWorkspaces.size(); k++) {
                toRemove.add(lastUsedWorkspaces.get(k));
            }
            lastUsedWorkspaces.removeAll(toRemove);
        }

        //rebuild list into String
        StringBuilder workspaceList = new StringBuilder();
        for (int k = 0; k < lastUsedWorkspaces.size(); k++) {
            workspaceList.append(lastUsedWorkspaces.get(k));
            if (k != lastUsedWorkspaces.size() - 1) {
                workspaceList.append(SPLIT_CHAR);
            }
        }

        // The remember flag is saved only in the user node, because the checkbox exists only in
        // non-global mode.
        if (!global) {
            getPreferences(false).putBoolean(KEY_REMEMBER_WORKSPACE, rememberWorkspaceButton.getSelection());
        }
        getPreferences(global).put(KEY_LAST_USED_WORKSPACES, workspaceList.toString());

        // Normally the directory exists by now. This step creates an empty marker if none is
        // present, and an empty marker later reads as version 21.1.1.
        boolean createResult = checkAndCreateWorkspaceRoot(workspacePath);
        if (!createResult) {
            // This message carries no error type, and the dialog stays open.
            setMessage("The workspace could not be created, please check the error log");
            return;
        }

        selectedWorkspaceRootLocation = workspacePath;

        // The last-set directory is stored only after every check has passed.
        setLastSetWorkspaceDirectory(workspacePath, global);

        super.okPressed();
    }

    /**
     * Returns null when the directory is usable as a workspace and otherwise returns a message for
     * the user. create offers to make a missing directory. onlyMigrate requires the marker to
     * exist already. Without onlyMigrate, a missing marker is offered for creation and an existing
     * one goes through the version check.
     */
    public static String checkWorkspaceDirectory(
            final Shell parentShell,
            final File workspaceRoot, final boolean onlyMigrate, final boolean create) {

        // When create is false, a missing directory falls through to canRead, which is false for a
        // path that does not exist, so the message says it is not readable.
        if (!workspaceRoot.exists() && create) {
            final boolean selection = MessageDialog.openConfirm(
                    parentShell,
                    "New Directory",
                    "The directory does not exist. Would you like to create it?");
            if (selection) {
                try {
                    createWorkspaceIdentifier(workspaceRoot);
                } catch (Exception ex) {
                    return "Error creating directories, please check folder permissions";
                }
            }
            // Reached when the user declines or creation did not produce the directory.
            if (!workspaceRoot.exists()) {
                return "The selected directory does not exist";
            }
        }

        if (!workspaceRoot.canRead()) {
            return "The selected directory is not readable";
        }

        if (!workspaceRoot.isDirectory()) {
            return "The selected path is not a directory";
        }

        final File wsIdentifier = new File(workspaceRoot, WS_IDENTIFIER);

        // In migrate-only mode the marker's version is not checked.
        if (onlyMigrate) {
            if (!wsIdentifier.exists()) {
                return "The selected directory is not a workspace directory";
            }
        } else {
            if (!wsIdentifier.exists()) {
                final boolean result = showConfirmationDialog(
                        parentShell,
                        "New Workspace",
                        "The existing directory '" + workspaceRoot.getAbsolutePath()
                                + "' is not currently set to be a workspace. "
                                + "\n\nDo you want to continue setting up a workspace in the selected location?");

                if (result) {
                    try {
                        createWorkspaceIdentifier(workspaceRoot);
                    } catch (Exception ex) {
                        return "Error creating directories, please check folder permissions";
                    }
                    if (!wsIdentifier.exists()) {
                        return "The selected directory does not exist";
                    }
                } else {
                    // Declining returns the select-directory prompt, which keeps the caller's
                    // dialog open.
                    return PickWorkspaceDialog.SELECT_DIR;
                }
            } else {
                // An existing marker may lead to an upgrade prompt, and that check's result is
                // returned as is.
                return checkWorkspaceVersion(parentShell, workspaceRoot);
            }
        }
        return null;
    }

    public static String checkWorkspaceVersion(Shell parentShell, File workspaceRoot) {
        // A null version means the marker could not be read or parsed, and no upgrade is offered
        // then.
        final Version wsVersion = readWorkspaceVersion(workspaceRoot);
        final Version appVersion = getAppVersion();
        // To run this code we are already sure that the workspace exists
        if (wsVersion != null
                // If workspace is older than or equal to 21.1.1
                && wsVersion.compareTo(VERSION_2021_1_1) <= 0
                // but app is newer than 21.1.1
                && appVersion.compareTo(VERSION_2021_1_1) > 0) {

            // For example, a marker at 21.1.0 with the app at 22.1.0 asks for an upgrade. A marker
            // at 21.2.0 does not, and an app at 21.1.1 or lower never does.
            return upgradeWorkspace(parentShell, workspaceRoot);
        }
        return null;
    }

    public static void createWorkspaceIdentifier(final File workspaceRoot) throws IOException {
        // create the workspace actual root if it does not exist
        workspaceRoot.mkdirs();

        // create the workspace identifier file in the root
        final String content = "version=" + getAppVersion();
        final Path wsFile = workspaceRoot.toPath().resolve(WS_IDENTIFIER);
        Files.writeString(wsFile, content);
    }

    private static boolean showConfirmationDialog(
            final Shell parentShell,
            final String title,
            final String message) {
        // Button index 0 is OK and index 1 is Cancel. The default button is 1, so pressing Enter
        // declines, and only OK returns Window.OK, which is 0.
        final MessageDialog dialog = new MessageDialog(
                parentShell,
                title,
                null,
                message,
                MessageDialog.QUESTION,
                1,
                "OK", "Cancel");

        final int result = dialog.open();

        return result == Window.OK;
    }

    /**
     * Returns false when the root is missing or an empty marker cannot be created. Any exception
     * is printed and also turns into false.
     */
    private static boolean checkAndCreateWorkspaceRoot(final String workspaceRootPath) {
        try {
            final File workspaceRoot = new File(workspaceRootPath);
            if (!workspaceRoot.exists()) {
                return false;
            }

            File wsIdentifier = new File(workspaceRootPath + File.separator + WS_IDENTIFIER);
            if (!wsIdentifier.exists()) {
                boolean result = wsIdentifier.createNewFile();
                if (!result) {
                    return false;
                }
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Asks the user and upgrades the workspace by removing its metadata and rewriting the identifier file.
     */
    private static String upgradeWorkspace(Shell parentShell, File workspaceRoot) {
        // Declining returns the select-directory prompt. On confirmation the .metadata directory
        // is deleted and the marker is rewritten with the running version, so the next version
        // check passes. An IOException turns into its message.
        boolean confirm = showConfirmationDialog(parentShell, "Workspace Upgrade", "The existing workspace '"
                + workspaceRoot.getAbsolutePath()
                + "' was written with an older version of DradaLia Pro that is not compatible with the current running "
                + "version.\n\n"
                + "Do you want DradaLia Pro to automatically upgrade the old workspace?");
        if (!confirm) {
            return PickWorkspaceDialog.SELECT_DIR;
        }
        try {
            IOUtils.deleteDirectory(workspaceRoot.toPath().resolve(".metadata"));
            createWorkspaceIdentifier(workspaceRoot);
            return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            return ex.getMessage();
        }
    }

    /**
     * Returns the version written in the workspace identifier file or null if the file can't be read or parsed.
     */
    private static Version readWorkspaceVersion(final File workspaceRoot) {

        // A missing or unreadable file, or an unparseable version string, is caught here and gives
        // null.
        try {
            final Properties properties = new Properties();
            try (FileInputStream fs = new FileInputStream(new File(workspaceRoot, WS_IDENTIFIER))) {
                properties.load(fs);
            }

            String version = properties.getProperty("version");

            // identifier files without a version are treated like they're from 21.1.1
            return version == null ? VERSION_2021_1_1 : Version.parseVersion(version);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static Version getAppVersion() {
        // The qualifier is dropped so comparisons and the marker text use only major, minor and
        // micro. For example, 22.1.0 with any qualifier becomes 22.1.0.
        final Version appVersion = Platform.getBundle("com.dradalia.treeagepro.core.ui").getVersion();
        return new Version(appVersion.getMajor(), appVersion.getMinor(), appVersion.getMicro());
    }
}
