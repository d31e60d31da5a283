/*
 * Shows and edits the general properties of the table held by a TableDialog. It uses two
 * equal-width columns: name, description and comment on the left, and on the right radio buttons
 * for looking up missing rows, a nested set for out-of-range indexes, and spinners for the number
 * of value columns and the default column. populate copies the model into the widgets, and save
 * writes them back. On save, each row's values are first padded or trimmed to the new column
 * count, and the column labels are then rebuilt through TableUtils. Every edit of the name is
 * checked against existing names, the naming rules and parser keywords, and the result goes to the
 * dialog's error message.
 */
package com.dradalia.treeagepro.ui.dialogs.tables;

import static com.dradalia.model.tree.TableMissingRowColLookup.ROW_COL_DEFAULT;
import static com.dradalia.model.tree.TableMissingRowColLookup.ROW_COL_EXACT;
import static com.dradalia.model.tree.TableMissingRowColLookup.ROW_COL_INTERPOLATE;
import static com.dradalia.model.tree.TableMissingRowColLookup.ROW_COL_TRUNCATE;
import static com.dradalia.model.tree.TableMissingRowColLookup.ROW_NON_LINEAR_INTERPOLATE;

import com.google.common.base.Strings;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.TableUtils;

import java.util.Iterator;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * {@link GeneralTablesGroup} represents a Composite holding general table properties.
 */
public final class GeneralTablesGroup extends Composite {

    /** Text box of a {@link Table} name */
    private  Text textName;
    /** Text box of a {@link Table} description */
    private  Text textDescription;
    /** Text box of a {@link Table} comment */
    private  Text textComment;
    /** Number of columns spinner control */
    private  Spinner spinnerColumnsCount;
    /** Default column spinner control */
    private  Spinner spinnerDefaultColumn;
    /** For missing row radio button truncate */
    private  Button radioTruncate;
    /** For missing row radio button use linear interpolation */
    private  Button radioUseLinear;
    /** For missing row radio button use non-linear interpolation */
    private  Button radioUseNonLinear;
    /** For missing row radio button Error */
    private  Button radioError;

    /** If out of range radio button use edge values */
    private  Button radioEdgeValues;
    /** If out of range radio button Error */
    private  Button radioEdgeError;
    /** If out of range radio button use zero values */
    private  Button radioEdgeZero;

    /** Table dialog instance */
    private final TableDialog dialog; //NOSONAR

    /**
     * Assigned only after the controls are built in the constructor, and it may be null; the name
     * listener checks for null before using it.
     */
    private final ParserIdentifierTables identifierTables;

    /**
     * Create a table general group with {@link Table} general properties.
     * @param parent A parent SWT composite.
     * @param dialog A table dialog.
     */
    public GeneralTablesGroup(Composite parent, TableDialog dialog) {
        super(parent, SWT.NONE);
        this.dialog = dialog;
        // Two equal-width columns, with 15 pixels between columns and 10 between rows.
        setLayout(GridLayoutFactory.swtDefaults().spacing(15, 10).numColumns(2).equalWidth(true).create());
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        createGeneralGroup();

        // Built from the document's active root node; the name validation uses it to reject parser
        // keywords.
        identifierTables = TreeNodeProxyUtilities.newIdentifierTables(dialog.getTreeDocument().getActiveRootNode());
    }

   /**
    * Set a default name for a table.
    * @param name The name to show; ignored if null.
    */
    public void setTextName(String name) {
        // Setting the text fires the name's modify listener, so the new name is validated at once.
        if (name != null) {
            this.textName.setText(name);
        }
    }

    private void createGeneralGroup() {
        // This row holds the name, description and comment controls
        Composite textComposite = new Composite(this, SWT.NONE);
        // Vertical spacing of 5 keeps the name, description and comment blocks close together.
        textComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 5).create());
        textComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite rowComposite = new Composite(this, SWT.NONE);
        rowComposite.setLayout(GridLayoutFactory.fillDefaults().create());
        // The right column does not take extra horizontal space; only the text column grows
        // sideways.
        rowComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

        textName = DialogUtilities.createTextBoxAndLabel(
                createCompositeForText(textComposite, false),
                Messages.dlg_GeneralTablesPage_Name + ": ");

        textDescription = DialogUtilities.createTextBoxAndLabel(
                createCompositeForText(textComposite, false),
                Messages.dlg_GeneralTablesPage_Description + ": ");

        textComment = DialogUtilities.createTextAreaAndLabel(
                createCompositeForText(textComposite, true),
                Messages.dlg_GeneralTablesPage_Comment + ": ");

        //For missing values
        Group groupMissingValues = DialogUtilities.createLittleGroup(rowComposite,
                Messages.dlg_GeneralTablesPage_ForMissingRow);

        radioTruncate = DialogUtilities.createRadioButton(groupMissingValues,
                Messages.dlg_GeneralTablesPage_Truncate, false);

        radioUseLinear = DialogUtilities.createRadioButton(groupMissingValues,
                Messages.dlg_GeneralTablesPage_UseLinearInterpolation, false);

        radioUseNonLinear = DialogUtilities.createRadioButton(groupMissingValues,
                Messages.dlg_GeneralTablesPage_UseNonLinearInterpolation,
                false);

        // The Error lookup starts selected, so before populate runs the out-of-range group is
        // treated as locked.
        radioError = DialogUtilities.createRadioButton(groupMissingValues,
                Messages.dlg_GeneralTablesPage_Error, true);

        // The out-of-range choices sit inside the missing-row group because they only matter when
        // a lookup other than Error is chosen.
        Group groupErrorIfOutOfRange = DialogUtilities.createGroup(groupMissingValues,
                Messages.dlg_GeneralTablesPage_IfOutOfRange);

        radioEdgeValues = DialogUtilities.createRadioButton(groupErrorIfOutOfRange,
                Messages.dlg_GeneralTablesPage_UseEdgeValues, true);

        radioEdgeError = DialogUtilities.createRadioButton(groupErrorIfOutOfRange,
                Messages.dlg_GeneralTablesPage_Error, false);

        radioEdgeZero = DialogUtilities.createRadioButton(groupErrorIfOutOfRange,
                Messages.dlg_GeneralTablesPage_UseZero, false);

        Group groupMultiColumn = DialogUtilities.createLittleGroup(rowComposite,
                Messages.dlg_GeneralTablesPage_MultiColumn);

        groupMultiColumn.setLayout(new GridLayout(2, false));

        spinnerColumnsCount = DialogUtilities.createSpinnerAndLabel(groupMultiColumn,
                Messages.dlg_GeneralTablesPage_ValueColumns + ": ");

        // This reuses the GridData that the helper attached, so the cast relies on that helper
        // setting a GridData.
        GridData spinnerColumnLayout = (GridData) spinnerColumnsCount.getLayoutData();
        spinnerColumnLayout.horizontalAlignment = SWT.FILL;
        spinnerColumnsCount.setLayoutData(spinnerColumnLayout);
        // Value columns are limited to the range 1 to 1000.
        spinnerColumnsCount.setMaximum(1000);
        spinnerColumnsCount.setMinimum(1);

        spinnerDefaultColumn = DialogUtilities.createSpinnerAndLabel(groupMultiColumn,
                Messages.dlg_GeneralTablesPage_DefaultColumn + ": ");

        GridData spinnerDefColumnLayout = (GridData) spinnerDefaultColumn.getLayoutData();
        spinnerDefColumnLayout.horizontalAlignment = SWT.FILL;
        // This is only a first maximum, taken from the count at creation; the modify listener
        // below keeps it in step after that.
        spinnerDefaultColumn.setMaximum(spinnerColumnsCount.getSelection());
        spinnerDefaultColumn.setMinimum(1);

        // This keeps the default column inside 1 to the column count. A count of 1 disables the
        // spinner and forces it to 1; a count of 4 enables it with a maximum of 4.
        spinnerColumnsCount.addModifyListener(e -> {
            if (spinnerColumnsCount.getSelection() == 1) {
                spinnerDefaultColumn.setEnabled(false);
                spinnerDefaultColumn.setSelection(1);
            } else {
                spinnerDefaultColumn.setEnabled(true);
                spinnerDefaultColumn.setMaximum(spinnerColumnsCount.getSelection());
            }

            spinnerDefaultColumn.setMinimum(1);
        });

        textName.addModifyListener(e -> {
            String name = textName.getText();
            // The search is given the table being edited along with the name; any element it
            // returns counts as a name clash.
            TreeElement findResult = SemanticUtil.findVariableTrackerTableDist(dialog.getTreeDocument(), name,
                    dialog.getTable());

            // The checks run in this order: duplicate name, invalid name, parser keyword. The
            // first failure sets the message, and passing all three clears it with null.
            if (findResult != null) {
                String id = findResult.getNameID();
                String type = findResult.eClass().getName();
                String errorMessage = NLS.bind(Messages.GeneralTablesPage_TheNameAlreadyExists, type + ": " + id);

                dialog.setErrorMessage(errorMessage);
            } else if (!SemanticUtil.isValidNameVariableTrackerTableDist(name)) {
                dialog.setErrorMessage(Messages.GeneralTablesPage_EnterTheName);
            } else if (identifierTables != null && identifierTables.getKeyword(name) != null) {
                dialog.setErrorMessage(Messages.dlg_GeneralPage_TheNameAlreadyExists + " as a keyword");
            } else {
                dialog.setErrorMessage(null);
            }
        });

        // Event handlers for radio buttons
        radioError.addSelectionListener((SimpleSelectionListener) () -> refresh());
        // SWT sends selection events to the radio that loses selection as well as the one that
        // gains it, so listening on Error catches every switch to or from it without a listener on
        // Truncate or Linear.
        radioUseNonLinear.addSelectionListener((SimpleSelectionListener) () -> refresh());
    }

    private static Composite createCompositeForText(Composite parent, boolean verticalResize) {
        // The composite always fills horizontally but grows vertically only when verticalResize is
        // true, as it is for the comment area.
        return WidgetFactory.composite(SWT.NONE)
                .layout(GridLayoutFactory.fillDefaults().spacing(0, 1).create())
                .layoutData(new GridData(SWT.FILL, SWT.FILL, true, verticalResize))
                .create(parent);
    }

    /** Fill fields */
    /* default */ void populate() {
        Table model = dialog.getTable();
        // nullToEmpty is needed because SWT Text.setText rejects null.
        textName.setText(Strings.nullToEmpty(model.getNameID()));
        textDescription.setText(Strings.nullToEmpty(model.getLabel()));
        textComment.setText(Strings.nullToEmpty(model.getComment()));

        // Use edge values is shown when neither model flag is set; Error maps to checkIndexEdges
        // and Use zero maps to useZeroIfOutOfRange.
        radioEdgeValues.setSelection(!model.isCheckIndexEdges() && !model.isUseZeroIfOutOfRange());
        radioEdgeError.setSelection(model.isCheckIndexEdges());
        radioEdgeZero.setSelection(model.isUseZeroIfOutOfRange());

        spinnerColumnsCount.setSelection(model.getColumnsCount());
        spinnerDefaultColumn.setSelection(model.getDefaultColumn());

        TableMissingRowColLookup method = model.getLookupMethod();
        radioError.setSelection(ROW_COL_EXACT == method);
        radioTruncate.setSelection(ROW_COL_TRUNCATE == method);
        // A null method, ROW_COL_DEFAULT and ROW_COL_INTERPOLATE all select Linear, so saving
        // afterwards stores ROW_COL_INTERPOLATE for each of them.
        radioUseLinear.setSelection(null == method
                || ROW_COL_DEFAULT == method
                || ROW_COL_INTERPOLATE == method);

        radioUseNonLinear.setSelection(ROW_NON_LINEAR_INTERPOLATE == method);

        // This runs after the radios are set so that an Error lookup locks the out-of-range group
        // on the first display.
        refresh();
    }

    /** Refresh radio buttons state */
    private void refresh() {
        // An Error lookup forces the out-of-range choice to Error and disables all three options.
        // Any other lookup only re-enables them and keeps their current selection.
        if (radioError.getSelection()) {
            radioEdgeValues.setSelection(false);
            radioEdgeError.setSelection(true);
            radioEdgeZero.setSelection(false);

            radioEdgeValues.setEnabled(false);
            radioEdgeError.setEnabled(false);
            radioEdgeZero.setEnabled(false);
        } else {
            radioEdgeValues.setEnabled(true);
            radioEdgeError.setEnabled(true);
            radioEdgeZero.setEnabled(true);
        }
    }

    /** Save the table */
    /* default */ void save() {
        Table model = dialog.getTable();

        // The lookup is read from the radios before any model field changes.
        TableMissingRowColLookup method = getSelectedLookup();

        model.setNameID(textName.getText().trim());
        model.setLabel(textDescription.getText().trim());
        model.setComment(textComment.getText());
        // Use edge values is stored as both flags being false.
        model.setCheckIndexEdges(radioEdgeError.getSelection());
        model.setUseZeroIfOutOfRange(radioEdgeZero.getSelection());

        // If number of columns is changing, handle addition or removal.
        addRemoveMissingValues();

        // The row values are already resized to this count by addRemoveMissingValues above.
        model.setColumnsCount(spinnerColumnsCount.getSelection());
        model.setDefaultColumn(spinnerDefaultColumn.getSelection());
        model.setLookupMethod(method);

        // TableUtils is built after setColumnsCount, so the labels it returns match the new count.
        TableUtils util = new TableUtils(model);
        // Clearing and then refilling replaces the old labels completely rather than adding to
        // them.
        model.getColumnLabels().clear();
        model.getColumnLabels().addAll(util.getColumnLabels());
    }

    /**
     * Get the selected method for finding a value in the table for missing rows or columns.
     * @return The selected method
     */
    private TableMissingRowColLookup getSelectedLookup() {
        // Stays null if no lookup radio is selected.
        TableMissingRowColLookup method = null;

        if (radioError.getSelection()) {
            method = ROW_COL_EXACT;
        } else if (radioTruncate.getSelection()) {
            method = ROW_COL_TRUNCATE;
        } else if (radioUseLinear.getSelection()) {
            method = ROW_COL_INTERPOLATE;
        } else if (radioUseNonLinear.getSelection()) {
            method = ROW_NON_LINEAR_INTERPOLATE;
        }
        return method;
    }

    /**
     * Makes the values of each row of the table correspond to the value Columns Count parameters.
     * If necessary, adds missing values or removes extra ones.
     */
    private void addRemoveMissingValues() {
        Iterator<TableRow> itRow = dialog.getTable().getRows().iterator();

        while (itRow.hasNext()) {
            TableRow row = itRow.next();
            // The spinner, not the model, gives the target count. For example, a target of 3 gives
            // -2 for a row of 5 values and +2 for a row of 1 value.
            int missingValueNumber = spinnerColumnsCount.getSelection() - row.getValues().size();

            // Add missing values
            if (missingValueNumber > 0) {
                for (int i = 0; i < missingValueNumber; i++) {
                    // New values are appended at the end as 0.0; existing values keep their
                    // positions.
                    row.getValues().add(row.getValues().size(), Double.valueOf(0.0));
                }
            } else if (missingValueNumber < 0) { // Remove extra values.
                // Runs once for each surplus value, dropping from the end, so a difference of -2
                // removes the last two values.
                for (int i = missingValueNumber; i < 0; i++) {
                    row.getValues().remove(row.getValues().size() - 1);
                }
            }
        }
    }
}
