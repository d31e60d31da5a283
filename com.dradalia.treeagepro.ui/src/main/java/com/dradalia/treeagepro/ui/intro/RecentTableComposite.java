/*
 * Shows the workbench's recent-file history as a three-column grid of file name, size and
 * last-updated time, under a header row whose labels cycle the sort order when clicked. The
 * constructor builds only the header row; item rows appear when refresh is called. Each refresh
 * disposes the previous row controls tracked in controls, rebuilds the items from the
 * EditorHistory, sorts them by the single shared sort field, and re-lays-out the parent. Clicking
 * a file name opens it in its editor, and each name's popup menu can open it, copy its path or
 * remove it from the history.
 */
package com.dradalia.treeagepro.ui.intro;

import com.google.common.base.Functions;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.util.ClipboardUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.StringUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.internal.EditorHistory;
import org.eclipse.ui.internal.EditorHistoryItem;
import org.eclipse.ui.internal.IPreferenceConstants;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Grid cells fill row by row: first the three header labels, then three cells per item, with a
 * separator spanning a whole row between items.
 */
final class RecentTableComposite extends Composite {

    /**
     * addRecentItem adds exactly this many cells per item and addSeparator spans this many
     * columns, so the header and row code must change together with this value.
     */
    private static final int NUM_COLUMNS = 3;

    /**
     * Holds every row and separator control but none of the header labels, so refresh can dispose
     * the rows while the headers stay in place.
     */
    private final List<Control> controls = new ArrayList<>();
    private final EditorHistory editorHistory;

    private final CLabel nameHeaderLabel;
    private final CLabel sizeHeaderLabel;
    private final CLabel updatedHeaderLabel;

    /**
     * One sort state shared by all three headers, so at most one column is sorted at a time.
     */
    private RecentItemSort sort;

    RecentTableComposite(final Composite parent) {
        super(parent, SWT.NONE);

        // Must be set before the headers are created, because createHeaderLabel calls
        // getSortImage, which dereferences this field.
        this.sort = RecentItemSort.DEFAULT;

        final var layout = GridLayoutFactory.fillDefaults()
                .spacing(60, 10)
                .numColumns(NUM_COLUMNS)
                .create();
        setLayout(layout);

        final var display = getDisplay();
        // One bold font and one hand cursor are shared by all three header labels; the cursor
        // marks them as clickable.
        final var bold = JFaceResources.getDialogFontDescriptor()
                .setStyle(SWT.BOLD)
                .createFont(display);
        final var handCursor = new Cursor(display, SWT.CURSOR_HAND);

        this.nameHeaderLabel = createHeaderLabel("Name",
                SWT.LEFT,
                bold,
                handCursor,
                RecentItemSort.NAME_ASC,
                RecentItemSort.NAME_DESC);

        this.sizeHeaderLabel = createHeaderLabel("Size",
                SWT.RIGHT,
                bold,
                handCursor,
                RecentItemSort.SIZE_ASC,
                RecentItemSort.SIZE_DESC);

        this.updatedHeaderLabel = createHeaderLabel("Updated",
                SWT.RIGHT,
                bold,
                handCursor,
                RecentItemSort.UPDATED_ASC,
                RecentItemSort.UPDATED_DESC);

        // Assigned after the headers, which is fine because their listeners only read it on a
        // click, after construction has finished.
        this.editorHistory = Workbench.getInstance().getEditorHistory();
    }

    /**
     * A click on this header cycles ascending, then descending, then DEFAULT, then ascending
     * again. Clicking it while another column is sorted starts at ascending, e.g. SIZE_DESC plus a
     * click on Name gives NAME_ASC, then NAME_DESC, then DEFAULT.
     */
    @SuppressWarnings("SameParameterValue")
    private CLabel createHeaderLabel(final String text,
                                     final int style,
                                     final Font font,
                                     final Cursor cursor,
                                     final RecentItemSort ascSort,
                                     final RecentItemSort descSort) {
        final var headerLabel = new CLabel(this, SWT.NONE);
        final var headerLabelLayoutData = GridDataFactory.swtDefaults()
                .align(style, SWT.CENTER)
                .create();
        headerLabel.setLayoutData(headerLabelLayoutData);
        headerLabel.setText(text);
        headerLabel.setImage(getSortImage());
        headerLabel.setFont(font);
        headerLabel.setCursor(cursor);
        headerLabel.addMouseListener((MouseListener.mouseUpAdapter(e -> {
            if (this.sort == ascSort) {
                this.sort = descSort;
            } else if (this.sort == descSort) {
                this.sort = RecentItemSort.DEFAULT;
            } else {
                this.sort = ascSort;
            }

            // The header icons are updated before the rows are rebuilt with the new comparator.
            updateHeaderImages(headerLabel);
            refresh();
        })));
        return headerLabel;
    }

    private Image getSortImage() {
        if (sort.isAsc()) {
            return Activator.getDefault().getImage("icons/full/sort_asc.png");
        }
        if (sort.isDesc()) {
            return Activator.getDefault().getImage("icons/full/sort_desc.png");
        }
        return getDefaultSortImage();
    }

    private static Image getDefaultSortImage() {
        return Activator.getDefault().getImage("icons/full/sort.png");
    }

    /**
     * Resets the other two headers to the neutral icon so only the clicked header shows a
     * direction.
     */
    private void updateHeaderImages(final CLabel label) {
        Stream.of(nameHeaderLabel, sizeHeaderLabel, updatedHeaderLabel)
                .filter(h -> h != label)
                .forEach(h -> h.setImage(getDefaultSortImage()));
        label.setImage(getSortImage());
    }

    void refresh() {
        for (final var control : controls) {
            control.dispose();
        }
        controls.clear();

        final var items = getItems();
        final var now = Instant.now();
        // Localized medium date and time in the system zone, used only for the exact-time tooltip
        // on the Updated column.
        final var formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withZone(ZoneId.systemDefault());

        // A new group is created on each refresh for that refresh's hyperlinks, which underline
        // only on hover.
        final var hyperlinkGroup = new HyperlinkGroup(getDisplay());
        hyperlinkGroup.setHyperlinkUnderlineMode(HyperlinkSettings.UNDERLINE_HOVER);

        for (int i = 0; i < items.size(); i++) {
            final var item = items.get(i);
            addRecentItem(item, hyperlinkGroup, now, formatter);
            // Separators go only between rows, so three items produce two separators and a single
            // item produces none.
            if (i < items.size() - 1) {
                addSeparator();
            }
        }

        // Refresh layout
        getParent().layout(true, true);
    }

    /**
     * Temporary entries are removed from the history itself, not only hidden. Because limit runs
     * before sorted, a column sort reorders only the first RECENT_FILES qualifying entries in
     * history order. For example, with a limit of 5 and 8 file entries, sorting by size orders
     * those first 5 and never brings in the other 3.
     */
    private List<RecentItem> getItems() {
        // Remove temporary files from the history
        for (final var item : editorHistory.getItems()) {
            if (item.getToolTipText().startsWith("~work~/tmp/")) {
                editorHistory.remove(item);
            }
        }

        final var preferenceStore = WorkbenchPlugin.getDefault().getPreferenceStore();
        final var numRecentItems = preferenceStore.getInt(IPreferenceConstants.RECENT_FILES);

        return Arrays.stream(editorHistory.getItems())
                .peek(item -> {
                    // Restores the entry before the filter below reads its input and descriptor.
                    if (!item.isRestored()) {
                        item.restoreState();
                    }
                })
                .filter(item -> item.getInput() instanceof FileEditorInput && item.getDescriptor() != null)
                .limit(numRecentItems)
                .map(item -> {
                    final var input = (FileEditorInput) item.getInput();
                    final var desc = item.getDescriptor();

                    // Converts the Eclipse path to a java.io.File and then to an NIO Path, so
                    // java.nio.file.Files can query it.
                    final var path = input.getPath().toFile().toPath();
                    Long size = null;
                    Instant updated = null;
                    // A missing file still gets a row, with null size and time, and so a blank
                    // size and updated column.
                    if (Files.exists(path)) {
                        size = getSize(path);
                        updated = getUpdated(path);
                    }

                    final var image = getImage(desc);

                    return new RecentItem(item, desc, input, path, image, size, updated);
                })
                .sorted(getComparator())
                .toList();
    }

    // image, size and updated may be null.
    private record RecentItem(EditorHistoryItem item,
                              IEditorDescriptor desc,
                              FileEditorInput input,
                              Path path,
                              Image image,
                              Long size,
                              Instant updated) {
        /**
         * These four are dereferenced unconditionally when rows are built and opened; image, size
         * and updated are left optional.
         */
        private RecentItem {
            Objects.requireNonNull(item);
            Objects.requireNonNull(desc);
            Objects.requireNonNull(input);
            Objects.requireNonNull(path);
        }
    }

    /**
     * Images are cached in the JFace image registry under the descriptor's toString, so later
     * refreshes reuse the registered image instead of creating a new one.
     */
    private static Image getImage(final IEditorDescriptor desc) {
        final var imageDescriptor = desc.getImageDescriptor();
        if (imageDescriptor == null) {
            return null;
        }

        final var key = imageDescriptor.toString();
        var image = JFaceResources.getImage(key);
        if (image == null) {
            image = imageDescriptor.createImage();
            JFaceResources.getImageRegistry().put(key, image);
        }

        return image;
    }

    /**
     * Any failure is logged and yields null, so one unreadable file does not abort the whole list;
     * null sizes sort last when ascending.
     */
    private static Long getSize(final Path path) {
        try {
            return Files.size(path);
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            return null;
        }
    }

    /**
     * Same contract as getSize: failures are logged and give null, which shows as a blank column.
     */
    private static Instant getUpdated(final Path path) {
        try {
            return Files.getLastModifiedTime(path).toInstant();
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            return null;
        }
    }

    private Comparator<RecentItem> getComparator() {
        final var comparator = getAscComparator();
        // Reversing also flips nullsLast, so in descending size or time order the entries with no
        // value come first.
        return sort.isDesc() ? comparator.reversed() : comparator;
    }

    private Comparator<RecentItem> getAscComparator() {
        return switch (sort) {
            // A constant key makes all items compare equal, and Stream.sorted is stable on ordered
            // streams, so DEFAULT keeps the history's own order.
            case DEFAULT -> Comparator.comparing(Functions.constant(0));
            // Compares only the file name, using Path's compareTo, so two entries with the same
            // name in different folders compare equal.
            case NAME_ASC, NAME_DESC -> Comparator.comparing(item -> item.path.getFileName());
            case SIZE_ASC, SIZE_DESC -> Comparator.comparing(item -> item.size,
                    Comparator.nullsLast(Comparator.naturalOrder()));
            case UPDATED_ASC, UPDATED_DESC -> Comparator.comparing(item -> item.updated,
                    Comparator.nullsLast(Comparator.naturalOrder()));
        };
    }

    /**
     * Adds exactly NUM_COLUMNS cells in header order (name, size, updated), which keeps every
     * later row aligned in the grid.
     */
    private void addRecentItem(final RecentItem item,
                               final HyperlinkGroup hyperlinkGroup,
                               final Instant now,
                               final DateTimeFormatter formatter) {
        {
            final var itemComposite = new Composite(this, SWT.NONE);
            final var compositeLayout = GridLayoutFactory.fillDefaults().numColumns(2).create();
            itemComposite.setLayout(compositeLayout);

            // The image label is created even when there is no image, so the hyperlink always sits
            // in the second column of the inner composite.
            final var imageLabel = new Label(itemComposite, SWT.NONE);
            if (item.image != null) {
                imageLabel.setImage(item.image);
            }

            final var hyperlink = new Hyperlink(itemComposite, SWT.NONE);
            hyperlinkGroup.add(hyperlink);
            // The link shows only the file name; the full path goes in the tooltip set below.
            hyperlink.setText(item.path.getFileName().toString());
            hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
                @Override
                public void linkActivated(final HyperlinkEvent e) {
                    open(item);
                }
            });
            createItemPopupMenu(item, hyperlink);

            final var path = item.path.toString();
            DialogUtilities.createToolTip(hyperlink, path);

            controls.add(itemComposite);
        }
        {
            final var sizeLabel = new Label(this, SWT.NONE);
            final var layoutData = GridDataFactory.swtDefaults()
                    .align(SWT.RIGHT, SWT.CENTER)
                    .create();
            sizeLabel.setLayoutData(layoutData);
            sizeLabel.setText(sizeToString(item.size));
            controls.add(sizeLabel);
        }
        {
            final var updatedLabel = new Label(this, SWT.NONE);
            final var layoutData = GridDataFactory.swtDefaults()
                    .align(SWT.RIGHT, SWT.CENTER)
                    .create();
            updatedLabel.setLayoutData(layoutData);
            // With no time the label stays blank but is still added, to keep the grid aligned. A
            // future time gets blank text, yet its tooltip still shows the formatted date.
            if (item.updated != null) {
                updatedLabel.setText(updatedToString(item.updated, now));
                updatedLabel.setToolTipText(formatter.format(item.updated));
            }
            controls.add(updatedLabel);
        }
    }

    /**
     * A missing size becomes an empty string rather than a zero byte count.
     */
    private static String sizeToString(final Long size) {
        return size != null ? StringUtil.humanReadableByteCount(size) : "";
    }

    private static String updatedToString(final Instant instant, final Instant now) {
        try {
            // Returning blank here keeps getTimeAgo from being handed a time later than now.
            if (instant.compareTo(now) > 0) {
                // Can happen if system date is before a file's modification date.
                return "";
            }
            return StringUtil.getTimeAgo(instant, now);
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            return "";
        }
    }

    private void addSeparator() {
        // Spans all grid columns and grabs extra width so the line runs across the whole table.
        final var label = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
        final var layoutData = GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .span(NUM_COLUMNS, 1)
                .create();
        label.setLayoutData(layoutData);
        controls.add(label);
    }

    private void createItemPopupMenu(final RecentItem item, final Hyperlink hyperlink) {
        final var menu = new Menu(hyperlink);

        final var openMenuItem = new MenuItem(menu, SWT.NONE);
        openMenuItem.setText("Open");
        openMenuItem.addSelectionListener((SimpleSelectionListener) () -> open(item));

        final var copyPathMenuItem = new MenuItem(menu, SWT.NONE);
        copyPathMenuItem.setText("Copy Path to Clipboard");
        copyPathMenuItem.addSelectionListener((SimpleSelectionListener) () -> ClipboardUtil.copyTextData(item.path.toString()));

        final var deleteMenuItem = new MenuItem(menu, SWT.NONE);
        // Only this action refreshes the table; Open and Copy Path leave the rows as they are.
        deleteMenuItem.setText("Remove from Recent");
        deleteMenuItem.setImage(Activator.getDefault().getImage("icons/full/elcl16/remove.png"));
        deleteMenuItem.addSelectionListener((SimpleSelectionListener) () -> {
            editorHistory.remove(item.item);
            refresh();
        });

        hyperlink.setMenu(menu);
    }

    /**
     * Opens only when both the workspace input and the file on disk exist. Otherwise, and also
     * when the editor fails to initialise, it shows a message and removes the entry from the
     * history. That path does not call refresh, so the row stays visible until the next refresh.
     */
    private void open(final RecentItem item) {
        final var window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        final var page = window.getActivePage();
        try {
            if (item.input.exists() && Files.exists(item.path)) {
                page.openEditor(item.input, item.desc.getId());
            } else {
                MessageDialog.openError(window.getShell(),
                        "Error",
                        "Unable to open " + item.path);
                editorHistory.remove(item.item);
            }
        } catch (final PartInitException e) {
            MessageDialog.openWarning(window.getShell(), "Error", e.getMessage());
            editorHistory.remove(item.item);
        }
    }

    /**
     * Each sortable column has an ascending and a descending constant. DEFAULT is neither
     * ascending nor descending, so it shows the neutral icon and keeps history order.
     */
    private enum RecentItemSort {
        DEFAULT,
        NAME_ASC,
        NAME_DESC,
        SIZE_ASC,
        SIZE_DESC,
        UPDATED_ASC,
        UPDATED_DESC;

        boolean isAsc() {
            return this == NAME_ASC || this == SIZE_ASC || this == UPDATED_ASC;
        }

        boolean isDesc() {
            return this == NAME_DESC || this == SIZE_DESC || this == UPDATED_DESC;
        }
    }
}
