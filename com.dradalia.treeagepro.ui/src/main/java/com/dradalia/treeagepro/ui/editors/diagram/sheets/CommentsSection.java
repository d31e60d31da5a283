/*
 * Property-sheet section that lists a tree document's comments in a table with add, edit and
 * remove tool items, and shows the selected comment's author and full text read-only in a second
 * pane of a sash. Dates are kept in the model as ISO strings in UTC, and are shown and edited in
 * the preferred locale's short style in the system zone. Every change runs in an EMFUtil
 * transaction, re-sorts the list newest first, and is followed by refreshAll. Table rows map by
 * index straight onto the model's comment list, so selection handling depends on the table showing
 * that list in order.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets;

import com.google.common.base.Strings;
import com.dradalia.model.tree.Comment;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.util.SimpleColumnLabelProvider;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.time.DateTimeException;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public final class CommentsSection extends AbstractModelListeningPropertySection {
    private static final int VERTICAL_SPACING = 3;
    /**
     * Format of the model's date strings: ISO date-time with the zone forced to UTC, so formatting
     * converts any ZonedDateTime to UTC and stored text is independent of the user's locale and
     * zone.
     */
    private static final DateTimeFormatter STORE_DATE_TIME_FORMATTER = DateTimeFormatter.ISO_DATE_TIME
            .withZone(ZoneOffset.UTC);

    private ToolItem itemEdit;
    private ToolItem itemAdd;
    private ToolItem itemRemove;
    private TableViewer commentsTableViewer;
    private Label authorLabel;
    private Text commentText;

    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
        super.createControls(parent, aTabbedPropertySheetPage);

        SashForm sashForm = DialogUtilities.createSashForm(parent, SWT.HORIZONTAL);
        sashForm.setLayout(new GridLayout());

        Composite commentsComposite = new Composite(sashForm, SWT.NONE);
        commentsComposite
                .setLayout(GridLayoutFactory.fillDefaults().spacing(0, VERTICAL_SPACING).create());
        commentsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setDataComposite(commentsComposite);

        ToolBar toolBar = DialogUtilities.createToolBar(commentsComposite);

        itemAdd = DialogApplicationUtilities.createAddToolItem(toolBar, "Add new comment");
        itemAdd.addSelectionListener((SimpleSelectionListener) () -> addComment(toolBar.getShell()));

        itemEdit = DialogApplicationUtilities.createEditToolItem(toolBar);
        itemEdit.addSelectionListener((SimpleSelectionListener) () -> editComment(toolBar.getShell()));

        itemRemove = DialogApplicationUtilities.createRemoveToolItem(toolBar, "Remove selected comment");
        itemRemove.addSelectionListener((SimpleSelectionListener) this::removeComments);

        Composite tableComposite = new Composite(commentsComposite, SWT.NONE);
        TableColumnLayout tableLayout = new TableColumnLayout();
        tableComposite.setLayout(tableLayout);
        tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        commentsTableViewer = new TableViewer(tableComposite,
                SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        commentsTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        commentsTableViewer.getTable().setLinesVisible(true);
        commentsTableViewer.getTable().setHeaderVisible(true);
        commentsTableViewer.setContentProvider(ArrayContentProvider.getInstance());
        // Selection changes drive the tool item states and the preview pane.
        commentsTableViewer.addSelectionChangedListener(evt -> refreshControls());
        commentsTableViewer.addDoubleClickListener(evt -> editComment(toolBar.getShell()));

        TableViewerColumn tableColumn = new TableViewerColumn(commentsTableViewer, SWT.NONE);
        tableColumn.getColumn().setText("Author");
        tableColumn.setLabelProvider(new SimpleColumnLabelProvider<Comment>(Comment::getAuthor));

        tableColumn = new TableViewerColumn(commentsTableViewer, SWT.NONE);
        tableColumn.getColumn().setText("Date");
        tableColumn.setLabelProvider(new SimpleColumnLabelProvider<Comment>(c -> {
            // A stored UTC string is converted to the system zone and printed in the locale's
            // short style; a missing or unparsable date gives null for the cell.
            ZonedDateTime dat = loadDate(c.getDate());
            return dat == null ? null : getLocalizedDateTimeFormatter().format(dat);
        }));

        tableColumn = new TableViewerColumn(commentsTableViewer, SWT.NONE);
        tableColumn.getColumn().setText("Comment");
        tableColumn.setLabelProvider(new SimpleColumnLabelProvider<Comment>(Comment::getText));

        // Relative widths 100:100:250, so the comment column gets 250 of 450 parts, a little over
        // half the table width.
        tableLayout.setColumnData(commentsTableViewer.getTable().getColumn(0), new ColumnWeightData(100));
        tableLayout.setColumnData(commentsTableViewer.getTable().getColumn(1), new ColumnWeightData(100));
        tableLayout.setColumnData(commentsTableViewer.getTable().getColumn(2), new ColumnWeightData(250));

        Composite selectionComposite = new Composite(sashForm, SWT.NONE);
        selectionComposite
                .setLayout(GridLayoutFactory.fillDefaults().spacing(0, VERTICAL_SPACING).create());
        selectionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        authorLabel = new Label(selectionComposite, SWT.NONE);
        commentText = new Text(selectionComposite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        commentText.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        commentText.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        commentText.setEditable(false);

        // The table pane gets three fifths of the sash width, the preview two fifths.
        sashForm.setWeights(new int[] { 3, 2 });

        refreshControls();
    }

    @Override
    public void refresh() {
        super.refresh();
        // The viewer holds the model's live comment list and no sorter, so table row i is
        // comments.get(i); getSelectedComment, addComment and removeComments rely on this.
        commentsTableViewer.setInput(getTreeDocument().getComments());
        refreshAll();
    }

    private void refreshAll() {
        commentsTableViewer.refresh();
        refreshControls();
    }

    private void refreshControls() {
        int[] selIndices = commentsTableViewer.getTable().getSelectionIndices();
        // Edit needs exactly one selected row, remove at least one.
        itemEdit.setEnabled(selIndices.length == 1);
        itemRemove.setEnabled(selIndices.length > 0);

        Comment selectedComment = getSelectedComment(getTreeDocument());
        if (selectedComment == null) {
            authorLabel.setText("");
            commentText.setText("");
        } else {
            // An author x is shown as "x:" above the text; a null or empty author clears the
            // label.
            authorLabel.setText(
                    Strings.isNullOrEmpty(selectedComment.getAuthor()) ? "" : selectedComment.getAuthor() + ":");
            commentText.setText(selectedComment.getText());
            // The label text length changes, so the layout is redone to resize it.
            authorLabel.requestLayout();
        }
    }

    private DateTimeFormatter getLocalizedDateTimeFormatter() {
        // Built on each call from the regional preferences, so a locale change is picked up at the
        // next render or dialog. The system zone lets it print UTC-loaded dates in local time and
        // lets CommentDialog parse a typed date into a ZonedDateTime.
        Locale locale = getTreePreferences().getPrefsCache().getRegionalSettings().getLocale();
        return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(locale)
                .withZone(ZoneId.systemDefault());
    }

    private void addComment(Shell parentShell) {
        // Add mode ignores the null author, date and text and fills in the user name and current
        // time.
        CommentDialog pd = new CommentDialog(parentShell, null, null, null, true,
                getLocalizedDateTimeFormatter());
        if (pd.open() == Window.OK) {
            TreeDocument td = getTreeDocument();
            // One-element array carries the new comment out of the transaction lambda so its
            // position can be found after sorting.
            final Comment nc[] = new Comment[1];
            EMFUtil.doInTransaction(td, true, () -> {
                Comment c = TreeFactory.eINSTANCE.createComment();
                c.setAuthor(pd.getAuthor());
                c.setDate(storeDate(pd.getDate()));
                c.setText(pd.getText());
                // Inserted at the front, then moved by sortComments: a comment dated now normally
                // stays first, while one whose date was cleared moves to the end.
                td.getComments().add(0, c);
                sortComments(td);
                nc[0] = c;
            });
            refreshAll();
            int idx = td.getComments().indexOf(nc[0]);
            // Selecting a row from code sends no selection event, so refreshControls is called
            // directly to update the tool items and preview.
            commentsTableViewer.getTable().setSelection(idx);
            refreshControls();
        }
    }

    private void editComment(Shell parentShell) {
        TreeDocument td = getTreeDocument();
        // Expects a selected row; the edit item is only enabled when exactly one row is selected.
        Comment sc = getSelectedComment(td);
        ZonedDateTime dat = loadDate(sc.getDate());
        CommentDialog cd = new CommentDialog(parentShell, sc.getAuthor(), dat, sc.getText(), false,
                getLocalizedDateTimeFormatter());
        if (cd.open() == Window.OK) {
            // The dialog's values replace the old ones even when null, and the list is re-sorted
            // because the date may have changed.
            EMFUtil.doInTransaction(td, true, () -> {
                sc.setAuthor(cd.getAuthor());
                sc.setDate(storeDate(cd.getDate()));
                sc.setText(cd.getText());
                sortComments(td);
            });
            refreshAll();
        }
    }

    private Comment getSelectedComment(TreeDocument td) {
        int idx = commentsTableViewer.getTable().getSelectionIndex();
        // The table row index is used directly as the model list index; -1 for no selection gives
        // null.
        return idx >= 0 ? td.getComments().get(idx) : null;
    }

    private void removeComments() {
        int[] selIndices = commentsTableViewer.getTable().getSelectionIndices();
        TreeDocument td = getTreeDocument();
        EList<Comment> comments = td.getComments();
        // Indices are turned into Comment objects first, since removing by index one at a time
        // would shift the later indices.
        List<Comment> commentsToRemove = IntStream.of(selIndices).mapToObj(comments::get)
                .collect(Collectors.toList());
        EMFUtil.doInTransaction(td, true, () -> comments.removeAll(commentsToRemove));
        refreshAll();
    }

    // newest first, comments without a date last
    private static void sortComments(TreeDocument td) {
        // Sorts a copy so the model list is only cleared and refilled when the order actually
        // changes. Dates that fail to parse count as null and go last, and equal dates keep their
        // current order because List.sort is stable.
        List<Comment> commentList = new ArrayList<>(td.getComments());
        commentList.sort(Comparator.comparing(c -> loadDate(c.getDate()),
                Comparator.nullsLast(Comparator.reverseOrder())));
        if (!commentList.equals(td.getComments())) {
            td.getComments().clear();
            td.getComments().addAll(commentList);
        }
    }

    private static String storeDate(ZonedDateTime date) {
        // A null date stays null, so nothing is stored for it.
        return date == null ? null : STORE_DATE_TIME_FORMATTER.format(date);
    }

    private static ZonedDateTime loadDate(String date) {
        try {
            return Strings.isNullOrEmpty(date) ? null
                    : ZonedDateTime.from(STORE_DATE_TIME_FORMATTER.parse(date));
        } catch (DateTimeException exc) {
            // A malformed stored value is logged and treated as undated, so its cell is blank and
            // it sorts last.
            LoggingUtil.getLog().error("", exc);
            return null;
        }
    }
}
