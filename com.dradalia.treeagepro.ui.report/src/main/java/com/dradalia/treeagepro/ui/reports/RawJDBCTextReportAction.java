/*
 * Lets the user browse the analysis database by table or by free SQL and shows the result as a
 * text report. run lists the tables with SHOW TABLES and, if there are any, opens a dialog with
 * the database path, a grid of table links and a query box. Choosing a link or confirming a query
 * closes the dialog and calls openReport. openReport puts the query into a new editor input's
 * data-provider parameters under RawJDBCTextReportViewer.RAW_QUERY and opens the report editor.
 */
package com.dradalia.treeagepro.ui.reports;

import com.google.common.math.IntMath;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public final class RawJDBCTextReportAction extends ReportAction {

    /**
     * Static, so the last confirmed query is shared by every instance of this action and fills in
     * the query box of each later dialog.
     */
    private static String lastQuery;
    private final ReportHelper helper;

    public RawJDBCTextReportAction(IWorkbenchPage page, ReportHelper helper) {
        //noinspection unchecked
        super("Show database table", "jdbc-raw", page, helper.getDataContextInput());
        this.helper = helper;
    }

    @Override
    public void run() {
        try {
            DatabaseManager databaseManager = helper.getDatabaseManager();
            // Each result row gives the value of its TABLE_NAME column, in the order the database
            // returns them.
            List<String> tables = JDBCUtil.resultSetToList(() -> databaseManager.execute("SHOW TABLES"),
                    resultSet -> resultSet.getString("TABLE_NAME"));
            // With no tables no dialog opens, so the free query box is not offered either.
            if (!tables.isEmpty()) {
                Shell activeShell = Display.getCurrent().getActiveShell();
                new RawJDBCTextReportSelectTableDialog(activeShell, databaseManager.getDatabasePath(), tables).open();
            }
        } catch (SQLException e) {
            // SQL failures while listing tables are rethrown unchecked because run cannot declare
            // SQLException.
            throw new RuntimeException(e);
        }
    }

    private void openReport(String query) {
        AnalysisReportEditorInput editorInput = createAnalysisReportEditorInput(helper, getReportId());
        editorInput.getReportParameters().putDataProviderParameter(RawJDBCTextReportViewer.RAW_QUERY, query);
        try {
            ReportEditorFactory.openReportEditor(workbenchPage, editorInput);
        } catch (PartInitException e) {
            throw new RuntimeException(e);
        }
    }

    private final class RawJDBCTextReportSelectTableDialog extends Dialog {

        private final String databasePath;
        private final List<String> tables;
        private Text queryText;

        private RawJDBCTextReportSelectTableDialog(Shell parent, String databasePath, List<String> tables) {
            super(parent);
            this.databasePath = databasePath;
            this.tables = tables;
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText("Select table");
        }

        @Override
        protected boolean isResizable() {
            return true;
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            int numRows = 15;
            // Tables are laid out in columns of 15: 20 tables give ceil(20 / 15) = 2 columns, and
            // 15 tables give 1.
            int numColumns = IntMath.divide(this.tables.size(), numRows, RoundingMode.CEILING);
            Composite companion = new Composite(parent, SWT.NONE);
            GridLayoutFactory.swtDefaults()
                    .numColumns(numColumns)
                    .margins(10, 10)
                    .spacing(20, 5)
                    .applyTo(companion);
            Label file = new Label(companion, SWT.NONE);
            file.setText(databasePath);
            file.setLayoutData(GridDataFactory.swtDefaults().span(numColumns, 1).create());
            for (int row = 0; row < numRows; ++row) {
                for (int col = 0; col < numColumns; ++col) {
                    // Tables run down each column: with 2 columns, row 0 shows tables 0 and 15,
                    // row 4 shows 4 and 19, and row 5 holds table 5 plus a filler cell because
                    // index 20 is past the end.
                    int tableIndex = col * numRows + row;
                    if (tableIndex < tables.size()) {
                        String table = tables.get(tableIndex);
                        Link link = new Link(companion, SWT.NONE);
                        // Link fires selection only for text inside anchor tags, so the whole
                        // table name is made the clickable part.
                        link.setText("<a>" + table + "</a>");
                        link.addSelectionListener((SimpleSelectionListener) () -> {
                            // The dialog closes before the report opens; link choices skip
                            // okPressed, so they neither check the query box nor update lastQuery.
                            close();
                            openReport("SELECT * FROM " + table);
                        });
                    } else {
                        // GridLayout fills cells row by row, so a filler label keeps later links
                        // in their own columns; with one column, rows past the end are simply left
                        // out.
                        if (numColumns > 1) {
                            new Label(companion, SWT.NONE);
                        }
                    }
                }
            }
            Composite rawComposite = new Composite(parent, SWT.NONE);
            rawComposite.setLayout(GridLayoutFactory.swtDefaults().margins(10, 10).create());
            rawComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
            Label label = new Label(rawComposite, SWT.NONE);
            label.setText("Or enter SQL query:");
            queryText = new Text(rawComposite, SWT.MULTI | SWT.WRAP | SWT.BORDER);
            queryText.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 80).create());
            queryText.addKeyListener(KeyListener.keyPressedAdapter(event -> {
               // Enter with MOD1 or MOD2 held submits the query the same way as OK, while plain
               // Enter adds a newline in the multi-line box.
               if (event.keyCode == SWT.CR && ((event.stateMask & SWT.MOD1) != 0 || (event.stateMask & SWT.MOD2) != 0)) {
                   okPressed();
               }
            }));
            if (lastQuery != null) {
                queryText.setText(lastQuery);
            }

            return parent;
        }

        @Override
        protected void okPressed() {
            // The text is read before super.okPressed closes the dialog and disposes the box.
            String query = queryText.getText();
            // A blank query shows the error and leaves the dialog open.
            if (query.isBlank()) {
                //noinspection ResultOfMethodCallIgnored
                MessageDialog.openError(this.getShell(), "Error", "Select a table or enter a query");
                return;
            }

            super.okPressed();

            // lastQuery is set only after the dialog has closed with a non-blank query.
            lastQuery = query;
            openReport(query);
        }
    }
}
