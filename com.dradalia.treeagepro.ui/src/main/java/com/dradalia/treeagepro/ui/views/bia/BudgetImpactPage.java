/*
 * Provides a three-tab workbench page for setting up, running and showing a budget impact analysis
 * of the active tree: payoff sets picked from the tree's payoffs, time periods given as stage
 * ranges, and a results tree of strategies with per-period payoff values. All edits go to a
 * working copy of the document's budget impact preferences, and the two editing viewers display
 * that copy's live lists. Each edit calls refresh(true), which revalidates through getError, shows
 * the first problem under the tabs, enables or disables the run button, and writes a fresh copy
 * back to the document inside a transaction. Running opens a setup dialog, saves, rebuilds the
 * results tree and hands the chosen strategies to BudgetImpactMonitor. The progress and result
 * methods each do their widget work inside syncExec, so they can be called from a non-UI thread.
 */
package com.dradalia.treeagepro.ui.views.bia;

import com.google.common.collect.Iterables;
import com.dradalia.model.tree.BudgetImpactPayoff;
import com.dradalia.model.tree.BudgetImpactPeriod;
import com.dradalia.model.tree.BudgetImpactPreferences;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomLabelProvider;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.views.TreeDiagramViewPage;
import com.dradalia.treeagepro.ui.views.bia.BudgetImpactAnalysis.AnalysisResults;
import com.dradalia.treeagepro.ui.views.bia.BudgetImpactAnalysis.StrategyData;
import com.dradalia.treeagepro.ui.views.bia.BudgetImpactAnalysis.TimePeriodData;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

// View page for setting up and running a Budget Impact Analysis
public class BudgetImpactPage extends TreeDiagramViewPage {

    /**
     * Working copy of the document's preferences; the payoff and period viewers use its lists as
     * input, so adding to or removing from these lists changes what the tables show on the next
     * refresh.
     */
    private BudgetImpactPreferences biaPrefs;

    private CTabFolder folder;
    /**
     * Left-hand list of payoff sets not yet configured; each item's data holds the set number as
     * an Integer, which addPayoff reads back.
     */
    private Table payoffsList;
    private TableViewer payoffsViewer;
    private TableViewer timePeriodsViewer;
    private Button addButton, deleteButton, runButton, exportButton;
    private Label messageLabel;
    private Composite resultsComposite;
    /**
     * Last results passed to setAnalysisResults; exportToExcel writes from this value.
     */
    private AnalysisResults analysisResults;

    /**
     * Created lazily inside the results tab and disposed by endTask, or together with the other
     * children when fillResultsTab clears the tab, so callers recreate it whenever it is null or
     * disposed.
     */
    private ProgressIndicator indicator;
    /**
     * Stays null until fillResultsTab first runs; each run replaces it with a viewer on a new
     * tree.
     */
    private TreeViewer resultsViewer;

    BudgetImpactPage(IWorkbenchPart workbenchPart, IViewPart viewPart) {
        super(workbenchPart, viewPart);
    }

    @Override
    public void createControl(Composite parent) {
        // The superclass creates the control composite that every tab and the bottom bar are built
        // on.
        super.createControl(parent);
        folder = new CTabFolder(control, SWT.NONE);
        folder.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        var tab1 = new CTabItem(folder, SWT.NONE);
        tab1.setText(" Payoffs ");
        var payoffsTab = new Composite(folder, SWT.NONE);
        tab1.setControl(payoffsTab);
        // Builds payoffsViewer; setData below needs it, as it does timePeriodsViewer from the next
        // tab.
        fillPayoffsTab(payoffsTab);
        var tab2 = new CTabItem(folder, SWT.NONE);
        tab2.setText(" Time Period ");
        var timePeriodsTab = new Composite(folder, SWT.NONE);
        timePeriodsTab.setLayout(new GridLayout(2, false));
        tab2.setControl(timePeriodsTab);
        fillTimePeriodsTab(timePeriodsTab);
        var tab3 = new CTabItem(folder, SWT.NONE);
        tab3.setText(" Results ");
        var tab = new Composite(folder, SWT.NONE);
        tab.setLayout(new GridLayout());
        tab3.setControl(tab);
        // Until the first run the tab holds only this placeholder label; fillResultsTab disposes
        // it along with any older results.
        resultsComposite = tab;
        WidgetFactory.label(SWT.NONE).text("Run the analysis to see the results").create(tab);

        // Three columns hold, from left to right, the validation message, the run button and the
        // export button.
        var bottomComposite = WidgetFactory.composite(SWT.NONE)
                .layout(new GridLayout(3, false))
                .layoutData(GridDataFactory.fillDefaults().grab(true, false).create())
                .create(control);

        messageLabel = WidgetFactory.label(SWT.NONE)
                .foreground(ColorConstants.red)
                .layoutData(GridDataFactory.fillDefaults().grab(true, false).create())
                .create(bottomComposite);
        runButton = WidgetFactory.button(SWT.NONE)
                .text("Run analysis")
                .layoutData(GridDataFactory.swtDefaults().create())
                .onSelect(e -> runAnalysis())
                .create(bottomComposite);
        // Excluded from the layout, so it takes no space until setAnalysisResults clears the
        // exclude flag once results exist.
        exportButton = WidgetFactory.button(SWT.NONE)
                .text("Export to Excel")
                .layoutData(GridDataFactory.swtDefaults().exclude(true).create())
                .onSelect(e -> exportToExcel())
                .create(bottomComposite);

        // The payoffs tab must be selected first, because refresh only rebuilds the
        // available-payoffs list while tab index 0 is showing.
        folder.setSelection(0);
        // Runs last because it sets input on both viewers, which exist only after the tabs are
        // filled.
        setData();
    }

    private void setData() {
        biaPrefs = treeDocument.getBudgetImpactPreferences();
        // The stored preferences are copied so that edits stay off the document model until
        // saveBIAPrefs writes them in a transaction; a document with none gets a new empty set.
        biaPrefs = biaPrefs == null
                ? TreeFactory.eINSTANCE.createBudgetImpactPreferences()
                : EcoreUtil.copy(biaPrefs);
        var prefsCache = getTreePreferences();
        // Trials and samples are taken from the tree's preferences every time the page is filled,
        // replacing whatever values the stored copy held.
        biaPrefs.setTrials(TreePreferencesUtils.getInt(prefsCache, "monteNumTrials"));
        biaPrefs.setSamples(TreePreferencesUtils.getInt(prefsCache, "monteNumSamples"));
        payoffsViewer.setInput(biaPrefs.getPayoffs());
        timePeriodsViewer.setInput(biaPrefs.getPeriods());
        // Validates and updates the message and run button without writing back, since nothing has
        // been edited yet.
        refresh(false);
    }

    private void fillResultsTab() {
        // Removes the placeholder label, any earlier results tree and any progress indicator, so
        // the tab always holds a single tree.
        Arrays.stream(resultsComposite.getChildren()).forEach(Widget::dispose);
        var tree = WidgetFactory.tree(SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL)
                .headerVisible(true)
                .layoutData(new GridData(GridData.FILL_BOTH))
                .create(resultsComposite);
        tree.setHeaderBackground(ColorConstants.button);
        tree.setLinesVisible(true);
        WidgetFactory.treeColumn(SWT.NONE).text("Strategy / Time Period").width(200).resizable(true).create(tree);
        // Column order follows the configured payoff list: tree column k + 1 shows the payoff at
        // index k of this list.
        var headers = getPayoffsData();
        for (var header : headers) {
            WidgetFactory.treeColumn(SWT.NONE).text(header.getHeading()).width(200).resizable(true).create(tree);
        }
        resultsViewer = new TreeViewer(tree);
        resultsViewer.setContentProvider(new ITreeContentProvider() {

            @Override
            public boolean hasChildren(Object element) {
                // Only strategy rows expand; their period rows are leaves.
                return element instanceof StrategyData;
            }

            @Override
            public Object getParent(Object o) {
                return null;
            }

            @Override
            public Object[] getElements(Object o) {
                // The input is the strategies list from the analysis results given to
                // setAnalysisResults.
                var data = (List<StrategyData>) o;
                return data.toArray();
            }

            @Override
            public Object[] getChildren(Object node) {
                var strategyData = (StrategyData) node;
                return strategyData.timePeriods;
            }

        });
        resultsViewer.setLabelProvider(new CustomLabelProvider() {

            @Override
            public String getColumnText(Object element, int columnIndex) {
                // A strategy row shows its name in the first column and leaves every payoff column
                // blank.
                if (element instanceof StrategyData) {
                    var data = (StrategyData) element;
                    return columnIndex == 0 ? data.strategy : "";
                }
                var data = (TimePeriodData) element;
                if (columnIndex == 0) {
                    return data.periodName;
                }
                // Column index is shifted by one because column 0 holds the names; for example
                // column 2 shows payoffs[1], formatted with the payoff set of the second
                // configured payoff.
                var prefsCache = getTreePreferences();
                var headerForThisColumn = headers.get(columnIndex - 1);
                var payoffSet = headerForThisColumn.getPayoffSet();
                return prefsCache.getNumericFormattingHelper()
                        .formatPayoffN(prefsCache, payoffSet, data.payoffs[columnIndex - 1], true);
            }

        });
        resultsComposite.layout();
    }

    /**
     * Returns early when the monitor reports it is busy or the setup dialog is not confirmed with
     * OK; the dialog receives the working copy.
     */
    private void runAnalysis() {
        if (!BudgetImpactMonitor.checkBusy()) {
            return;
        }
        var dialog = new BIASetupDialog(getControl().getShell(), getTreePreferences(), biaPrefs);
        if (dialog.open() != Window.OK) {
            return;
        }
        // Saves before starting so the document holds the exact settings used for this run, then
        // clears old results before the new run begins.
        saveBIAPrefs();
        fillResultsTab();

        // Strategies come from the current editor selection at the moment of the run, not from
        // when the page was last refreshed.
        var strategies = getStrategies();
        BudgetImpactMonitor.start(treeDocument, strategies, biaPrefs);
    }

    /**
     * Recreates the indicator when fillResultsTab or endTask has disposed it, starts it with the
     * total work, and switches to the results tab (index 2).
     */
    public void beginTask(String name, int totalWork) {
        getControl().getDisplay().syncExec(() -> {
            if (indicator == null || indicator.isDisposed()) {
                indicator = new ProgressIndicator(resultsComposite);
                indicator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
            }
            indicator.beginTask(totalWork);
            folder.setSelection(2);
        });
    }

    public void updateTask(String name, int totalWork, int worked) {
        getControl().getDisplay().syncExec(() -> {
            // If progress arrives with no live indicator, one is made and started with the total
            // first, so setWork has a range to fill.
            if (indicator == null || indicator.isDisposed()) {
                indicator = new ProgressIndicator(resultsComposite);
                indicator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
                indicator.beginTask(totalWork);
            }
            indicator.setWork(totalWork, worked);
        });
    }

    /**
     * The null check runs outside the UI thread; disposing the indicator and laying the tab out
     * again gives its space back to the results tree.
     */
    public void endTask() {
        if (indicator != null) {
            getControl().getDisplay().syncExec(() -> {
                indicator.dispose();
                resultsComposite.layout();
            });
        }
    }

    public void setAnalysisResults(AnalysisResults results) {
        // The field is set even when results are null, but only non-null results update the tree,
        // reveal the export button and switch to the results tab.
        getControl().getDisplay().syncExec(() -> {
            this.analysisResults = results;
            if (results != null) {
                // When no run was started from this page the tree does not exist yet, so it is
                // built here with columns for the current payoff list.
                if (resultsViewer == null) {
                    fillResultsTab();
                }
                resultsViewer.setInput(results.strategies);
                resultsViewer.expandAll();
                resultsComposite.layout();
                ((GridData) exportButton.getLayoutData()).exclude = false;
                exportButton.getParent().layout();
                folder.setSelection(2);
            }
        });
    }

    /**
     * Builds a file name from the first ten characters at most of the active editor's title, then
     * "-BIA-Export-" and a year-month-day-hour-minute stamp; a title of "Hospital model" gives the
     * prefix "Hospital m".
     */
    private void exportToExcel() {
        var now = new GregorianCalendar();
        var title = EditorsUtil.getActiveEditor().getTitle();
        var docName = title.substring(0, Math.min(10, title.length()));
        // Calendar months count from zero, hence the +1 on the month.
        var excelName = docName + "-BIA-Export-" + String.format("%4d%02d%02d-%02d%02d",
                now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        // Any failure while writing or opening the file is logged with an empty message and
        // nothing is shown on the page.
        try {
            var exporter = new BIAExcelWriter(excelName);
            exporter.exportAnalysisResults(analysisResults, treeDocument, biaPrefs);
            exporter.store();
            exporter.openInExcel();
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
        }
    }

    /**
     * The left column holds the available sets and the add and remove buttons; the right column
     * holds the configured payoffs table.
     */
    private void fillPayoffsTab(Composite parent) {
        parent.setLayout(new GridLayout(2, false));
        var leftTableComposite = WidgetFactory.composite(SWT.NONE)
                .layout(DialogUtilities.createNoMarginLayout(1, false))
                .create(parent);
        leftTableComposite.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());

        payoffsList = WidgetFactory.table(SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL).create(leftTableComposite);
        payoffsList.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.FILL)
                .grab(false, true).hint(200, -1).create());
        payoffsList.setHeaderBackground(ColorConstants.button);
        payoffsList.setHeaderVisible(true);
        // Double-clicking adds only when exactly one entry is selected, because addPayoff reads
        // the first selected item.
        payoffsList.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> {
            if (payoffsList.getSelectionCount() == 1) {
                addPayoff();
            }
        }));
        // Add stays enabled only for a single selection, matching the single item addPayoff takes.
        payoffsList.addSelectionListener((SimpleSelectionListener) () ->
                addButton.setEnabled(payoffsList.getSelection().length == 1));
        WidgetFactory.tableColumn(SWT.NONE).text("Available payoffs").width(200).create(payoffsList);

        var buttonsComposite = WidgetFactory.composite(SWT.NONE)
                .layout(new GridLayout(1, false))
                .layoutData(GridDataFactory.fillDefaults().grab(true, false).create())
                .create(leftTableComposite);
        addButton = WidgetFactory.button(SWT.NONE)
                .text("Add payoff  --->")
                .enabled(false)
                .layoutData(GridDataFactory.fillDefaults().grab(true, false).create())
                .onSelect(e -> addPayoff())
                .create(buttonsComposite);
        deleteButton = WidgetFactory.button(SWT.NONE)
                .text("Remove payoff <--")
                .enabled(false)
                .layoutData(GridDataFactory.fillDefaults().grab(true, false).create())
                .onSelect(e -> deletePayoff())
                .create(buttonsComposite);
        // Two columns, with the configured table spanning one column and two rows.
        var rightTableComposite = WidgetFactory.composite(SWT.NONE)
                .layout(DialogUtilities.createNoMarginLayout(2, false))
                .layoutData(GridDataFactory.fillDefaults().grab(true, true).create())
                .create(parent);
        createPayoffsTable(rightTableComposite);
    }

    private void fillTimePeriodsTab(Composite parent) {
        var composite = WidgetFactory.composite(SWT.NONE)
                .layout(new GridLayout(2, false))
                .layoutData(GridDataFactory.fillDefaults().create())
                .create(parent);
        WidgetFactory.label(SWT.NONE)
                .text("New Time Period(s) options:")
                .layoutData(GridDataFactory.swtDefaults().span(2, 1).create())
                .create(composite);
        var radioAnnual = DialogUtilities.createRadioButton(composite, "Annual cycle length", true);
        DialogUtilities.createRadioButton(composite, "Monthly cycle length", false);
        var firstYearSpinner = DialogUtilities.createSpinnerAndLabel(composite, "First year of the period");
        // Selection 1, minimum 1, maximum 100, no decimal digits, step 1 and page step 10; the
        // number of periods uses the same values.
        firstYearSpinner.setValues(1, 1, 100, 0, 1, 10);
        var numPeriodsSpinner = DialogUtilities.createSpinnerAndLabel(composite, "Number of periods");
        numPeriodsSpinner.setValues(1, 1, 100, 0, 1, 10);

        WidgetFactory.button(SWT.NONE).text("Create by template")
                .tooltip("Create several periods pre-filled with values according to selected options")
                .layoutData(GridDataFactory.fillDefaults().span(2, 1).create())
                .onSelect(e -> {
                    var numPeriods = Integer.parseInt(numPeriodsSpinner.getText());
                    // The year is made zero-based so stages count from 0; with annual cycles,
                    // first year 3 and two periods, firstYear is 2 and the periods are stages 2..2
                    // "Year 3" and 3..3 "Year 4".
                    var firstYear = Integer.parseInt(firstYearSpinner.getText()) - 1;
                    for (int i = 0; i < numPeriods; i++) {
                        // annual cycles: one stage per year; monthly cycles: twelve stages per year
                        boolean annual = radioAnnual.getSelection();
                        int first = annual ? firstYear + i : (firstYear + i) * 12;
                        int last = annual ? firstYear + i : (firstYear + i) * 12 + 11;
                        // With monthly cycles and first year 1, the single period is stages 0..11;
                        // the cell name has no space ("Year1") so it passes checkCellName, which
                        // rejects spaces.
                        addTimePeriod(first, last, "Year " + (firstYear + i + 1), "Year" + (firstYear + i + 1));
                    }
                }).create(composite);
        WidgetFactory.button(SWT.NONE).text("Create custom period")
                .tooltip("Create the period filled with default values")
                .layoutData(GridDataFactory.fillDefaults().span(2, 1).create())
                .onSelect(e -> addTimePeriod(0, 0, "", ""))
                .create(composite);

        var tableComposite = WidgetFactory.composite(SWT.NONE)
                .layout(new GridLayout())
                .layoutData(GridDataFactory.fillDefaults().grab(true, true).create())
                .create(parent);
        createPeriodsTable(tableComposite);
    }

    private void createPayoffsTable(Composite parent) {
        var table = WidgetFactory.table(SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL)
                .headerVisible(true).linesVisible(true)
                .layoutData(GridDataFactory.fillDefaults().span(1, 2).grab(true, true).create())
                .create(parent);
        table.setHeaderBackground(ColorConstants.button);
        // Any selection enables removal; deletePayoff still checks for exactly one selected row.
        table.addSelectionListener((SimpleSelectionListener) () -> deleteButton.setEnabled(true));
        table.addMouseListener(MouseListener.mouseDoubleClickAdapter(
                e -> {
                    // Double-clicking a configured row removes it, the reverse of double-clicking
                    // in the available list.
                    if (table.getItemCount() > 0) {
                        deletePayoff();
                    }
                }));
        payoffsViewer = new TableViewer(table);
        // The property strings "1" to "3" name the columns for the cell modifier; column "1", the
        // payoff set, has no cell editor and canModify refuses it, so the set can only change by
        // removing and adding.
        payoffsViewer.setColumnProperties(new String[]{"1", "2", "3"});
        payoffsViewer.setContentProvider(ArrayContentProvider.getInstance());
        payoffsViewer.setCellEditors(new CellEditor[]{null, new TextCellEditor(table, SWT.BORDER), new TextCellEditor(table, SWT.BORDER)});
        var commonCol = WidgetFactory.tableColumn(SWT.NONE).resizable(true);
        commonCol.width(200).text("Payoff").create(table);
        commonCol.width(300).text("Export Heading").create(table);
        commonCol.width(200).text("Export Cell").create(table);
        payoffsViewer.setCellModifier(new ICellModifier() {

            @Override
            public void modify(Object element, String property, Object value) {
                // JFace passes the TableItem to modify but the model element to getValue, so
                // modify reads the payoff from the item's data.
                var payoff = (BudgetImpactPayoff) ((TableItem) element).getData();
                if (property.equals("2")) {
                    payoff.setHeading(value.toString());
                } else if (property.equals("3")) {
                    payoff.setExcelName(value.toString());
                }
                // Every cell edit is saved to the document and revalidated at once.
                refresh(true);
            }

            @Override
            public Object getValue(Object element, String property) {
                var data = (BudgetImpactPayoff) element;
                if (property.equals("1")) {
                    return data.getPayoffSet();
                }
                if (property.equals("2")) {
                    return data.getHeading();
                }
                return data.getExcelName();
            }

            @Override
            public boolean canModify(Object element, String property) {
                return !property.equals("1");
            }
        });
        payoffsViewer.setLabelProvider(new CustomLabelProvider() {

            @Override
            public String getColumnText(Object element, int columnIndex) {
                var data = (BudgetImpactPayoff) element;
                if (columnIndex == 0) {
                    return Integer.toString(data.getPayoffSet());
                }
                if (columnIndex == 1) {
                    return data.getHeading();
                }
                return data.getExcelName();
            }
        });
    }

    private void createPeriodsTable(Composite parent) {
        var table = WidgetFactory.table(SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL)
                .headerVisible(true).linesVisible(true)
                .layoutData(GridDataFactory.fillDefaults().grab(true, true).create())
                .create(parent);
        table.setHeaderBackground(ColorConstants.button);
        var commonCol = WidgetFactory.tableColumn(SWT.NONE).resizable(true);
        commonCol.width(100).text("First stage").create(table);
        commonCol.width(100).text("Last stage").create(table);
        commonCol.width(300).text("Export header").create(table);
        commonCol.width(200).text("Export cell name").create(table);
        // This delete button is a local widget for periods, separate from the payoffs tab's
        // deleteButton field.
        var deleteButton = WidgetFactory.button(SWT.NONE)
                .text("Delete period")
                .enabled(false)
                .onSelect(e -> deleteTimePeriod())
                .create(parent);
        table.addSelectionListener((SimpleSelectionListener) () ->
                deleteButton.setEnabled(table.getSelectionCount() == 1));

        timePeriodsViewer = new TableViewer(table);
        timePeriodsViewer.setCellEditors(new CellEditor[]{
            new TextCellEditor(table, SWT.BORDER),
            new TextCellEditor(table, SWT.BORDER),
            new TextCellEditor(table, SWT.BORDER),
            new TextCellEditor(table, SWT.BORDER)
        });
        // Properties "1" to "4" map to first stage, last stage, heading and cell name; modify and
        // getValue parse them back to these numbers.
        timePeriodsViewer.setColumnProperties(new String[]{"1", "2", "3", "4"});
        timePeriodsViewer.setContentProvider(ArrayContentProvider.getInstance());
        timePeriodsViewer.setLabelProvider(new CustomLabelProvider() {

            @Override
            public String getColumnText(Object element, int columnIndex) {
                var data = (BudgetImpactPeriod) element;
                if (columnIndex == 0) {
                    return Integer.toString(data.getFirstStage());
                }
                if (columnIndex == 1) {
                    return Integer.toString(data.getLastStage());
                }
                if (columnIndex == 2) {
                    return data.getHeading();
                }
                return data.getExcelName();
            }

        });
        timePeriodsViewer.setCellModifier(new ICellModifier() {

            @Override
            public void modify(Object element, String property, Object value) {
                var period = (BudgetImpactPeriod) ((TableItem) element).getData();
                var index = Integer.parseInt(property);
                // A stage is changed only when the text parses as an integer; typing "abc" leaves
                // the old stage, and refresh redraws it.
                if (index == 1 && MathUtils.tryParseInt(value.toString()).isPresent()) {
                    period.setFirstStage(Integer.parseInt(value.toString()));
                } else if (index == 2 && MathUtils.tryParseInt(value.toString()).isPresent()) {
                    period.setLastStage(Integer.parseInt(value.toString()));
                } else if (index == 3) {
                    period.setHeading(value.toString());
                } else if (index == 4) {
                    period.setExcelName(value.toString());
                }
                refresh(true);
            }

            @Override
            public Object getValue(Object element, String property) {
                var data = (BudgetImpactPeriod) element;
                var index = Integer.parseInt(property);
                if (index == 1) {
                    return Integer.toString(data.getFirstStage());
                }
                if (index == 2) {
                    return Integer.toString(data.getLastStage());
                }
                if (index == 3) {
                    return data.getHeading();
                }
                return data.getExcelName();
            }

            @Override
            public boolean canModify(Object element, String property) {
                return true;
            }
        });
    }

    /**
     * A node counts as Markov only when it is a Markov node that is neither a DES node nor inside
     * one.
     */
    private static boolean isMarkov(TreeNode node) {
        if (MarkovStructuralUtil.isMarkovNode(node) && !MarkovStructuralUtil.isDESOrOnDES(node)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the node itself when it is Markov; otherwise, after switching a clone to its master,
     * returns all children of a chance or label node only when every child is Markov, and an empty
     * list in any other case.
     */
    public static Iterable<TreeNode> getMarkovSubtrees(TreeNode node) {
        if (isMarkov(node)) {
            return Collections.singletonList(node);
        }
        if (node.getCloneMaster() != null) {
            node = node.getCloneMaster();
        }
        if ((node.getNodeType() == NodeType.CHANCE_NODE || node.getNodeType() == NodeType.LABEL_NODE)
                && Iterables.all(node.getChildren(), child -> isMarkov(child))) {
            // List.copyOf gives an unmodifiable snapshot, so callers cannot change the node's real
            // children through it.
            return List.copyOf(node.getChildren());
        }
        return Collections.emptyList();
    }

    private static boolean hasMarkovSubtrees(TreeNode node) {
        return !Iterables.isEmpty(getMarkovSubtrees(node));
    }

    /**
     * Checks run in a fixed order and the first failure wins: license, payoffs present, each
     * payoff's cell name, payoff sets still existing, periods present, each period's bounds and
     * cell name, excluded selection, and finally at least one strategy.
     */
    private Optional<String> getError() {
        // The license query result is cast to boolean; false blocks the run before any other
        // check.
        if (!(boolean) LicenseManager.get(149413550, new Object[0])) {
            return Optional.of("You need active maintainance or annual license to run Budget Impact Analysis.");
        }
        // Reads the rows shown by the viewer, whose data are the model objects from the working
        // copy.
        var payoffItems = payoffsViewer.getTable().getItems();
        if (payoffItems.length == 0) {
            return Optional.of("You must specify at least one payoff for analysis.");
        }
        var existingPayoffs = TreePreferencesUtils.getPayoffs(getTreePreferences());
        List<String> invalidPayoffSets = new ArrayList<>();
        for (var item : payoffItems) {
            var payoff = (BudgetImpactPayoff) item.getData();
            // Payoff cell names are trimmed before the check, so leading or trailing spaces alone
            // do not fail it.
            var name = payoff.getExcelName().trim();
            var payoffSet = payoff.getPayoffSet();
            if (!existingPayoffs.contains(payoffSet)) {
                invalidPayoffSets.add("#" + payoffSet);
            }
            // A bad cell name returns at once, before missing sets are reported; otherwise missing
            // sets are gathered so that, say, removed sets 2 and 5 give "(#2, #5)".
            if (!checkCellName(name)) {
                return Optional.of("Export cell name \"" + name + "\" must follow syntactic rules of Excel for named cells or be blank.");
            }
        }
        if (!invalidPayoffSets.isEmpty()) {
            return Optional.of("Invalid payoff sets specified (" + String.join(", ", invalidPayoffSets) + ")");
        }
        var periodItems = timePeriodsViewer.getTable().getItems();
        if (periodItems.length == 0) {
            return Optional.of("You must specify at least one time period for analysis.");
        }
        for (var item : periodItems) {
            var period = (BudgetImpactPeriod) item.getData();
            int start = period.getFirstStage();
            int end = period.getLastStage();
            if (start < 0 || end < 0) {
                return Optional.of("All stage bounds must be non negative integers.");
            }
            // Equal bounds pass, which allows the single-stage periods the annual template
            // creates.
            if (start > end) {
                return Optional.of("The last stage of a period must be greater than the first stage.");
            }
            var name = period.getExcelName();
            if (!checkCellName(name)) {
                return Optional.of("Export cell name \"" + name + "\" must follow syntactic rules of Excel for named cells or be blank.");
            }
        }
        var selectedNode = EditorsUtil.getActiveEditorSelectedNode();
        if (selectedNode != null && selectedNode.isStrategyExcluded()) {
            return Optional.of("Selected strategy is excluded from analysis.");
        }
        // Also used by runAnalysis, so the button is only enabled when at least one strategy
        // exists.
        if (getStrategies().isEmpty()) {
            return Optional.of("No suitable subtree selected for analysis");
        }
        return Optional.empty();
    }

    /**
     * Uses the selected node or, with no selection, the diagram root; a decision node yields each
     * non-excluded child that has Markov subtrees, so three children with one excluded and one
     * without Markov subtrees give one strategy.
     */
    private static List<TreeNode> getStrategies() {
        var selectedNode = EditorsUtil.getActiveEditorSelectedNode();
        if (selectedNode == null) {
            selectedNode = EditorsUtil.getActiveTreeDiagramRootTreeNode();
        }
        if (SemanticUtil.isDecisionNode(selectedNode)) {
            return selectedNode.getChildren().stream()
                    .filter(n -> !n.isStrategyExcluded())
                    .filter(BudgetImpactPage::hasMarkovSubtrees)
                    .toList();
        }
        // A node that is not a decision node is itself the only strategy when it has Markov
        // subtrees.
        if (hasMarkovSubtrees(selectedNode)) {
            return Collections.singletonList(selectedNode);
        }
        return Collections.emptyList();
    }

    void refresh(boolean updateBIAPrefs) {
        // Only the viewer on the visible tab is refreshed; the available list is rebuilt only
        // while the payoffs tab is showing, and the time period and results tabs both take the
        // else branch.
        if (folder.getSelectionIndex() == 0) {
            updatePayoffsList();
            payoffsViewer.refresh();
        } else {
            timePeriodsViewer.refresh();
        }
        // Validation runs on every refresh regardless of the tab, so the message and the run
        // button always reflect the current settings.
        var error = getError();
        messageLabel.setText(error.orElse(""));
        runButton.setEnabled(!error.isPresent());
        if (updateBIAPrefs) {
            saveBIAPrefs();
        }
    }

    private void saveBIAPrefs() {
        EMFUtil.doInTransaction(treeDocument, true, () -> {
            // Stores a copy so the working copy stays a separate object from the one held by the
            // document.
            treeDocument.setBudgetImpactPreferences(EcoreUtil.copy(biaPrefs));
        });
    }

    private boolean checkCellName(String str) {
        // Empty names pass; others must start with a letter or underscore, continue with letters,
        // digits, underscores or dots in either case, and be at most 255 characters, so "Year1"
        // passes while "1Year" and "Year 1" fail.
        if (!str.isEmpty() && (!str.matches("(?i)[a-z_][a-z0-9_.]*") || str.length() > 255)) {
            return false;
        }
        return true;
    }

    // returns the page-friendly name for a payoff set
    private String getPayoffName(int i) {
        // Set 2 named "Cost" gives "Payoff 2 (Cost)"; with an empty name it gives "Payoff 2".
        var prefsCache = getTreePreferences();
        var name = TreePreferencesUtils.getPayoffName(i, prefsCache);
        return "Payoff " + i + (name.isEmpty() ? "" : " (" + name + ")");
    }

    // update the list for payoffs sets that can be added
    private void updatePayoffsList() {
        // Lists every payoff set of the tree that is not yet configured; with sets 1, 2 and 3 and
        // set 2 configured, the list holds 1 and 3.
        payoffsList.removeAll();
        var commonPayoffs = getPayoffsData();
        var filteredPayoffs = TreePreferencesUtils.getPayoffs(getTreePreferences()).stream()
                .filter(i -> commonPayoffs.stream().noneMatch(bp -> bp.getPayoffSet() == i))
                .mapToInt(Integer::intValue)
                .toArray();
        // setItemCount creates the rows first, which are then filled by index.
        payoffsList.setItemCount(filteredPayoffs.length);
        for (int i = 0; i < filteredPayoffs.length; i++) {
            int set = filteredPayoffs[i];
            payoffsList.getItem(i).setData(set);
            payoffsList.getItem(i).setText(getPayoffName(set));
        }
        // Rebuilding drops the selection, so add is disabled until an entry is selected again.
        addButton.setEnabled(false);
    }

    // add the selected available payoff set to the table
    private void addPayoff() {
        // Takes the first selected entry; both callers allow this only with exactly one entry
        // selected.
        var set = (int) payoffsList.getSelection()[0].getData();
        var payoff = TreeFactory.eINSTANCE.createBudgetImpactPayoff();
        payoff.setPayoffSet(set);
        // The heading defaults to the payoff's name and the cell name to blank, which passes
        // checkCellName.
        payoff.setHeading(TreePreferencesUtils.getPayoffName(set, getTreePreferences()));
        payoff.setExcelName("");
        biaPrefs.getPayoffs().add(payoff);
        deleteButton.setEnabled(false);
        refresh(true);
    }

    // remove selected payoff set
    private void deletePayoff() {
        // The table row index equals the list index because the viewer shows the list as is
        // through ArrayContentProvider, with no sorting.
        if (payoffsViewer.getTable().getSelectionCount() == 1) {
            var toRemove = payoffsViewer.getTable().getSelectionIndex();
            biaPrefs.getPayoffs().remove(toRemove);
            deleteButton.setEnabled(false);
        }
        refresh(true);
    }

    /**
     * The input is the working copy's payoff list set in setData; the cast is unchecked.
     */
    private List<BudgetImpactPayoff> getPayoffsData() {
        return (List<BudgetImpactPayoff>) payoffsViewer.getInput();
    }

    private List<BudgetImpactPeriod> getTimePeriodsData() {
        return (List<BudgetImpactPeriod>) timePeriodsViewer.getInput();
    }

    /**
     * Appends to the working copy, then refresh shows the new row, revalidates and saves.
     */
    private void addTimePeriod(int first, int last, String heading, String excelName) {
        var period = TreeFactory.eINSTANCE.createBudgetImpactPeriod();
        period.setFirstStage(first);
        period.setLastStage(last);
        period.setHeading(heading);
        period.setExcelName(excelName);
        biaPrefs.getPeriods().add(period);
        refresh(true);
    }

    private void deleteTimePeriod() {
        if (timePeriodsViewer.getTable().getSelectionCount() == 1) {
            var toRemove = timePeriodsViewer.getTable().getSelectionIndex();
            biaPrefs.getPeriods().remove(toRemove);
            // Moves the selection to the row above the removed one.
            timePeriodsViewer.getTable().select(toRemove - 1);
        }
        refresh(true);
    }
}
