/*
 * Modal dialog that collects an author, a date and the comment text, either prefilled from an
 * existing comment or, in add mode, from the operating system user name and the current time with
 * empty text. The constructor seeds the fields, createDialogArea copies them into the widgets, and
 * okPressed reads the widgets back, parsing the date with the caller's formatter and turning blank
 * entries into null. Callers read getAuthor, getDate and getText after open returns OK. The OK
 * button stays disabled while the comment text is blank.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets;

import com.google.common.base.StandardSystemProperty;
import com.google.common.base.Strings;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.util.UndoRedoUtil;

import java.time.DateTimeException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class CommentDialog extends Dialog {
    private final String title;
    private final DateTimeFormatter dateFormatter;
    private String author;
    private ZonedDateTime date;
    private String comment;
    private Text authorText;
    private Text dateText;
    private StyledText commentText;

    /**
     * When add is true, the passed author, date and comment are ignored. Author and comment are
     * never null here because null becomes an empty string, while date may be null in edit mode.
     */
    CommentDialog(Shell parentShell, String author, ZonedDateTime date, String comment, boolean add,
            DateTimeFormatter dateFormatter) {
        super(parentShell);
        this.title = add ? "Add New Comment" : "Edit Comment";
        this.author = Strings.nullToEmpty(add ? currentUser() : author);
        this.date = add ? ZonedDateTime.now() : date;
        this.comment = Strings.nullToEmpty(add ? null : comment);
        this.dateFormatter = dateFormatter;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns per row: label, text box and a Set To Current button; the comment label
        // takes the first column and the comment box spans the other two.
        composite.setLayout(
                GridLayoutFactory.swtDefaults().numColumns(3).margins(10, 10).spacing(5, 10).create());
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        authorText = DialogUtilities.createTextBoxAndLabel(composite, "Author:");
        authorText.setText(author);
        Button btn = new Button(composite, SWT.PUSH);
        btn.setText("Set To Current");
        btn.addSelectionListener((SimpleSelectionListener) () -> authorText.setText(currentUser()));

        dateText = DialogUtilities.createTextBoxAndLabel(composite, "Date:");
        // Editing an undated comment leaves the date box empty, which okPressed reads back as a
        // null date.
        if (date != null) {
            dateText.setText(dateFormatter.format(date));
        }
        btn = new Button(composite, SWT.PUSH);
        btn.setText("Set To Current");
        btn.addSelectionListener(
                (SimpleSelectionListener) () -> dateText.setText(dateFormatter.format(ZonedDateTime.now())));

        Label label = new Label(composite, SWT.NONE);
        label.setText("Comment:");
        label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.TOP).create());

        commentText = new StyledText(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        commentText.setLayoutData(
                GridDataFactory.fillDefaults().grab(true, true).span(2, 1).hint(480, 250).create());
        commentText.setText(comment);
        commentText.setFocus();
        commentText.selectAll();
        UndoRedoUtil.addUndoRedo(commentText);
        // Re-evaluates the OK button on every change to the comment text.
        commentText.addModifyListener(e -> refreshButtons());

        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // The button bar is built after the dialog area, so this is the first point where
        // getButton can find OK; any earlier call gets null, which refreshButtons allows for.
        refreshButtons();
    }

    private void refreshButtons() {
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            okButton.setEnabled(!commentText.getText().trim().isEmpty());
        }
    }

    @Override
    protected void okPressed() {
        try {
            String sDate = dateText.getText().trim();
            // ZonedDateTime.from needs a zone from the formatter, so the supplied formatter must
            // carry one. A parse or conversion failure throws before any field is assigned and
            // before super.okPressed, so the dialog stays open and keeps its earlier values.
            date = sDate.isEmpty() ? null : ZonedDateTime.from(dateFormatter.parse(sDate));
            // Trimmed, and blank input becomes null, so after OK the getters return null rather
            // than an empty string for an empty author or text.
            author = Strings.emptyToNull(authorText.getText().trim());
            comment = Strings.emptyToNull(commentText.getText().trim());
            super.okPressed();
        } catch (DateTimeException exc) {
            MessageDialog.openError(getShell(), title, "Invalid date format.\n\n" + exc.getMessage());
            dateText.setFocus();
            dateText.selectAll();
        }
    }

    String getAuthor() {
        return author;
    }

    ZonedDateTime getDate() {
        return date;
    }

    String getText() {
        return comment;
    }

    /**
     * Reads the user.name system property; it seeds add mode and backs the author Set To Current
     * button.
     */
    private static String currentUser() {
        return StandardSystemProperty.USER_NAME.value();
    }
}
