/*
 * Shows the progress and outcome of a calibration run as a table of iterations beside a switchable
 * plot, either a goodness-of-fit line or a Markov PartSA report. The page calls setup with input
 * and target names and parameters, which rebuilds the table columns. setResults then stores the
 * latest results and queues update on the display thread, which refills the table in the chosen
 * sort order and repaints the plot. finish enables the report buttons, and the input buttons
 * unless the optimizer is DETERMINISTIC_PARAMETER. The params map is shared: update writes the
 * best iteration and best GoF into it, and both the plot and the saved reports read it.
 */
package com.dradalia.treeagepro.ui.report.calibration;

import static org.eclipse.jface.layout.GridDataFactory.fillDefaults;
import static org.eclipse.jface.layout.GridDataFactory.swtDefaults;

import com.google.common.collect.Ordering;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensDimension;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.report.markovplotter.MarkovPartSAReportControl;
import com.dradalia.treeagepro.ui.report.markovplotter.MarkovPlottingPage;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.CalibrationConstants;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Calibration results tab of {@link CalibrationPage}.
 */
final class ResultsTab
{
    /**
     * Menu labels for the sort drop-down. The menu index stored as the tool item's data selects
     * the order in update: 0 keeps iteration order, 1 sorts GoF ascending and 2 sorts GoF
     * descending.
     */
    private static final String[] SORTINGS = new String[]{"By Iteration", "By GoF, ascending", "By GoF, descending"};

    private final CalibrationPage page;

    /**
     * Each column keeps its plain header text as data, so sort arrows can be stripped by restoring
     * that text.
     */
    private final Table table;
    private final Button btn1;
    private final Button btn2;
    private final ToolItem sortingButton;

    private final Composite graphStack;
    private final Canvas gofGraph;
    private final Button normalScale;
    private final Button logScale;
    private final Button openTextReport;
    private final Button openGraph;
    private final Button showGoFGraph;
    private final Button showMarkovPartSAGraph;
    private MarkovPartSAReportControl markovGraph;
    private Control markovMessage;
    private final Spinner markovUpdateInterval;

    /**
     * Latest snapshot passed to setResults. It is null until the first result arrives, and update
     * and redrawGraph do nothing while it is null.
     */
    private CalibrationResults results;
    /**
     * True while an update is pending on the display thread, so a burst of setResults calls runs
     * update only once, with the newest results.
     */
    private boolean updateQueued;
    private String[] inputs;
    private String[] targets;
    private boolean goalType; // false - maximum, true - minimum
    private boolean tablesCalibration;
    private Map<String, Object> params; // report params

    /**
     * Creates a new ResultsTab instance.
     *
     * @param parent the parent control.
     * @param page the Page.
     */
    @SuppressWarnings("unchecked")
    ResultsTab(Composite parent, CalibrationPage page)
    {
        this.page = page;

        parent.setLayout(new GridLayout(1, false));
        parent.setLayoutData(fillDefaults().grab(true, true).create());

        // The sash splits the tab horizontally; the weights 3 and 2 set at the end give the table
        // about 60% of the width.
        SashForm sash = new SashForm(parent, SWT.NONE);
        sash.setSashWidth(5);
        sash.setOrientation(SWT.HORIZONTAL);
        sash.setLayoutData(fillDefaults().grab(true, true).create());

        Composite leftPane = new Composite(sash, SWT.NONE);
        leftPane.setLayout(DialogUtilities.createNoMarginLayout(1, false));
        leftPane.setLayoutData(fillDefaults().grab(true, true).create());

        table = new Table(leftPane, SWT.BORDER);
        table.setLayoutData(fillDefaults().grab(true, true).create());
        table.setHeaderVisible(true);
        table.setHeaderBackground(ColorConstants.button);
        table.setLinesVisible(true);

        Composite tableButtons = new Composite(leftPane, SWT.NONE);
        tableButtons.setLayout(DialogUtilities.createNoMarginLayout(3, false));
        tableButtons.setLayoutData(fillDefaults().create());

        ToolBar toolBar = new ToolBar(tableButtons, SWT.NONE);
        sortingButton = new ToolItem(toolBar, SWT.DROP_DOWN);
        sortingButton.setText("Sort (" + SORTINGS[0] + ")");
        // Null data means a custom column sort, so update then uses SORTING_PREFS. That array
        // starts at column 0 ascending, which is the same iteration order the label names.
        sortingButton.setData(null);
        Menu menu = new Menu(tableButtons);
        for (int i = 0; i < SORTINGS.length; i++)
        {
            // Copies the loop index for the lambda, as Java requires an effectively final
            // variable.
            final int j = i;
            MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
            menuItem.setText(SORTINGS[i]);
            menuItem.addSelectionListener((SimpleSelectionListener)() ->
            {
                sortingButton.setText("Sort (" + SORTINGS[j] + ")");
                sortingButton.setData(j);
                // Restores the plain header text of every column, dropping any arrow left by a
                // column-header sort.
                for (TableColumn tableColumn : table.getColumns())
                {
                    tableColumn.setText((String)tableColumn.getData());
                }
                update();
                // Lays out again because the width of the tool item's label changes with the
                // chosen sort name.
                tableButtons.layout();
            });
        }
        sortingButton.addSelectionListener((SimpleSelectionListener)() ->
        {
            // Opens the drop-down menu at the tool item's top-right corner, converted to display
            // coordinates because menus are positioned on screen.
            Rectangle rect = sortingButton.getBounds();
            Point point = toolBar.toDisplay(new Point(rect.x + rect.width, rect.y));
            menu.setLocation(point.x, point.y);
            menu.setVisible(true);
        });

        btn1 = new Button(tableButtons, SWT.NONE);
        btn1.setText("Use inputs in model");
        btn1.setLayoutData(fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).create());
        // Both input buttons stay disabled until finish enables them.
        btn1.setEnabled(false);
        btn1.addSelectionListener((SimpleSelectionListener)page::setModelInputs);

        btn2 = new Button(tableButtons, SWT.NONE);
        btn2.setText("Use inputs for new calibration");
        btn2.setLayoutData(fillDefaults().align(SWT.END, SWT.CENTER).grab(false, false).create());
        btn2.setEnabled(false);
        btn2.addSelectionListener((SimpleSelectionListener)page::setNewOrigin);

        Composite rightPane = new Composite(sash, SWT.NONE);
        // Five grid columns: the graph stack spans all of them, and the next row holds the plot
        // choice, the update interval, the scale choice and the two report buttons.
        int nColumns = 5;
        rightPane.setLayout(DialogUtilities.createNoMarginLayout(nColumns, false));

        graphStack = new Composite(rightPane, SWT.BORDER);
        // StackLayout shows only topControl, so switching plots just changes that field and lays
        // out again.
        graphStack.setLayout(new StackLayout());
        graphStack.setLayoutData(fillDefaults().grab(true, true).span(nColumns, 1).create());

        gofGraph = new Canvas(graphStack, SWT.DOUBLE_BUFFERED);
        gofGraph.setLayoutData(GridDataFactory.fillDefaults().create());
        gofGraph.addPaintListener(e -> redrawGraph(e.gc));
        ((StackLayout)graphStack.getLayout()).topControl = gofGraph;

        Composite choiceGraphComposite = new Composite(rightPane, SWT.NONE);
        choiceGraphComposite.setLayout(GridLayoutFactory.swtDefaults().margins(1, 0).create());
        choiceGraphComposite.setLayoutData(swtDefaults().grab(true, false).create());

        showGoFGraph = DialogUtilities.createRadioButton(choiceGraphComposite, "Show GoF plot", true,
                1);
        showGoFGraph.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
        {
            if (showGoFGraph.getSelection())
                showGoFGraph();
        }));

        showMarkovPartSAGraph = DialogUtilities.createRadioButton(choiceGraphComposite, "Show Markov PartSA plot", false,
                1);
        showMarkovPartSAGraph.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
        {
            if (showMarkovPartSAGraph.getSelection())
                showPartSAGraph();
        }));

        Composite markovUpdateIntervalComposite = DialogUtilities.createComposite(rightPane, 2, true, false);
        markovUpdateInterval = DialogUtilities.createSpinnerAndLabel(markovUpdateIntervalComposite,
                "Update Interval (iterations):");
        markovUpdateInterval.setLayoutData(swtDefaults().hint(50, -1).create());
        // SWT argument order: selection 5, minimum 1, maximum 100, no decimal digits, increment 1,
        // page increment 10. The value is the iteration step that visualizeMarkov uses.
        markovUpdateInterval.setValues(5, 1, 100, 0, 1, 10);
        // Hidden until the PartSA plot is chosen for a table cohort analysis.
        setVisibility(markovUpdateIntervalComposite, false);

        Composite scaleGroup = new Composite(rightPane, SWT.NONE);
        scaleGroup.setLayout(GridLayoutFactory.swtDefaults().margins(1, 0).create());
        scaleGroup.setLayoutData(swtDefaults().grab(true, false).create());

        // Scale changes only repaint the plot, because applyScale reads the radio state while
        // painting.
        final SimpleSelectionListener listener = gofGraph::redraw;

        normalScale = DialogUtilities.createRadioButton(scaleGroup, "Normal scale", false, 1);
        normalScale.addSelectionListener(listener);

        logScale = DialogUtilities.createRadioButton(scaleGroup, "Logarithmic scale (log10)", true, 1);
        logScale.addSelectionListener(listener);

        openTextReport = createOpenReportButton(rightPane, false);
        openGraph = createOpenReportButton(rightPane, true);

        sash.setWeights(new int[]{3, 2});

        if (inputs != null)
        {
            setupUI();
        }
    }

    /**
     * Brings the GoF canvas to the front and shows its scale and report controls while hiding the
     * Markov interval. layout(true, true) on the parent recomputes sizes, because the exclude
     * flags changed.
     */
    private void showGoFGraph()
    {
        ((StackLayout)graphStack.getLayout()).topControl = gofGraph;
        gofGraph.redraw();
        setVisibility(normalScale.getParent(), true);
        setVisibility(markovUpdateInterval.getParent(), false);
        setVisibility(openTextReport, true);
        setVisibility(openGraph, true);
        graphStack.getParent().layout(true, true);
    }

    /**
     * The PartSA view hides the GoF-only controls. The Markov report control is built on first
     * use, and only for the table cohort analysis type. For other types a message composite is
     * shown instead, and it is also built only once.
     */
    private void showPartSAGraph()
    {
        setVisibility(normalScale.getParent(), false);
        setVisibility(openTextReport, false);
        setVisibility(openGraph, false);
        if (page.getAnalysisType() == CalibrationConstants.AnalysisType.TABLE_COHORT)
        {
            if (markovGraph == null)
                markovGraph = new MarkovPartSAReportControl(graphStack, page.getTreeDocument());
            setVisibility(markovUpdateInterval.getParent(), true);
            ((StackLayout)graphStack.getLayout()).topControl = markovGraph.getReportControl();
        }
        else
        {
            if (markovMessage == null)
            {
                Composite composite = DialogUtilities.createComposite(graphStack);
                WidgetFactory.label(SWT.NONE)
                        .text("Markov PartSA plot available only for \"" +
                                CalibrationConstants.AnalysisType.TABLE_COHORT.displayName + "\" analysis type.")
                        .layoutData(swtDefaults().indent(10, 10).create()).create(composite);
                markovMessage = composite;
            }
            ((StackLayout)graphStack.getLayout()).topControl = markovMessage;
        }
        graphStack.getParent().layout(true, true);
    }

    /**
     * Hides the control and excludes it from the GridLayout, so its cell collapses instead of
     * leaving a blank gap. The control's layout data must be a GridData, otherwise the cast fails.
     */
    private static void setVisibility(Control control, boolean visible)
    {
        control.setVisible(visible);
        ((GridData)control.getLayoutData()).exclude = !visible;
    }

    /**
     * Creates a disabled button that saves the calibration report as text or as a graph. finish
     * enables it and setupUI disables it again. A failure while saving is logged and shown in an
     * error dialog rather than thrown to the caller.
     */
    private Button createOpenReportButton(Composite parent, boolean graph)
    {
        Button result = new Button(parent, SWT.PUSH);
        result.setLayoutData(swtDefaults().align(SWT.END, SWT.TOP).grab(false, false).create());
        result.setText(graph ? " Open Graph " : " Open Text Report ");
        result.setEnabled(false);
        result.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
        {
            try
            {
                // Passes a copied list of entries, so the report gets its own list even if results
                // are replaced later.
                CalibrationReport.saveReport(page.getTreeDocument(), params, inputs, targets,
                        List.copyOf(results.getEntries()), graph);
            }
            catch (Exception ex)
            {
                LoggingUtil.getLog().error("", ex);
                MessageDialog.openError(parent.getShell(), "Calibration report saving error", ex.getMessage());
            }
        }));
        return result;
    }

    /**
     * Updates calibration state.
     *
     * @param results the new calibration state.
     */
    void setResults(CalibrationResults results)
    {
        // Stores a new CalibrationResults built from the argument rather than the caller's
        // instance.
        this.results = new CalibrationResults(results);
        if (!updateQueued)
        {
            updateQueued = true;
            // table.getDisplay throws on a disposed widget, so nothing is queued once the table is
            // gone.
            if (!table.isDisposed())
            {
                table.getDisplay().asyncExec(this::update);
            }
        }
    }

    /**
     * Prepares table for new calibration.
     *
     * @param inputs   inputs names.
     * @param targets  targets names.
     * @param params   calibration parameters.
     */
    void setup(String[] inputs, String[] targets, Map<String, Object> params)
    {
        this.inputs = inputs;
        this.targets = targets;
        this.params = params;
        // params must contain "goalType" and "analysisType", and a missing goalType throws a
        // NullPointerException here. The analysis type is compared by identity with the enum
        // constant.
        goalType = params.get("goalType").equals("Minimum");
        tablesCalibration = params.get("analysisType") == CalibrationConstants.AnalysisType.TABLE_COHORT;
        setupUI();
    }

    /**
     * Sets up table UI and headers (columns).
     */
    private void setupUI()
    {
        // Clears the rows and removes every column, then builds the Iteration column, one column
        // per input, Goodness of Fit and one column per target. This is the same order in which
        // update fills the cells.
        btn1.setEnabled(false);
        btn2.setEnabled(false);
        table.setItemCount(0);
        for (TableColumn column : table.getColumns())
            column.dispose();
        TableColumn iterCol = new TableColumn(table, SWT.NONE);
        iterCol.setText("Iteration");
        iterCol.setData(iterCol.getText());
        iterCol.setWidth(80);
        for (String input : inputs)
        {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(input);
            column.setData(input);
            column.setWidth(100);
        }
        TableColumn gofCol = new TableColumn(table, SWT.NONE);
        gofCol.setText("Goodness of Fit");
        gofCol.setData(gofCol.getText());
        gofCol.setWidth(120);
        for (String target : targets)
        {
            TableColumn column = new TableColumn(table, SWT.NONE);
            // Table cohort targets show a single difference, while other targets show a value with
            // its difference in parentheses, and the header text follows that.
            column.setText(target + (tablesCalibration ? " diff" : "(diff)"));
            column.setData(column.getText());
            column.setWidth(150);
        }

        // Each header click toggles the order: a header that already ends in ARROW_UP sorts
        // descending, and any other header sorts ascending. For example, a first click on Goodness
        // of Fit sorts ascending and a second click sorts descending.
        for (int i = 0; i < table.getColumns().length; i++)
        {
            final int j = i; // SORTING_PREFS[0] - 0-based column index
            final TableColumn tableColumn = table.getColumn(i);
            tableColumn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
            {
                boolean descending = tableColumn.getText().endsWith(ARROW_UP);
                for (TableColumn column : table.getColumns())
                {
                    column.setText((String)column.getData());
                }
                tableColumn.setText(tableColumn.getText() + " " + (descending ? ARROW_DOWN : ARROW_UP));
                // The sort choice is kept in a static array, so every ResultsTab instance shares
                // it and it survives setup.
                SORTING_PREFS[0] = j;
                SORTING_PREFS[1] = descending ? -1 : 1;
                sortingButton.setText("Sort (Custom)");
                sortingButton.setData(null);
                update();
            }));
        }

        openTextReport.setEnabled(false);
        openGraph.setEnabled(false);
    }

    /**
     * Finalizes calibration dialog.
     */
    void finish()
    {
        // Enables both report buttons; the two input buttons stay disabled when the optimizer is
        // DETERMINISTIC_PARAMETER.
        openTextReport.setEnabled(true);
        openGraph.setEnabled(true);
        btn1.setEnabled(page.getOptAlgorithm() != CalibrationConstants.OptimizerType.DETERMINISTIC_PARAMETER);
        btn2.setEnabled(page.getOptAlgorithm() != CalibrationConstants.OptimizerType.DETERMINISTIC_PARAMETER);
    }

    /**
     * Updates the tab (table).
     */
    void update()
    {
        // Clears the flag first, so a later setResults can queue a fresh update even when this
        // call returns early.
        updateQueued = false;
        if ((results == null) || (results.getEntries().isEmpty()) || table.isDisposed())
        {
            return;
        }
        List<CalibrationResults.ResultEntry> entries;
        // The sort tool item's data selects the order: null means a column sort via SORTING_PREFS,
        // 0 iteration order, 1 GoF ascending and 2 GoF descending.
        if (sortingButton.getData() == null)
        {
            entries = results.getSortedEntries(SORTING_PREFS);
        }
        else if (sortingButton.getData().equals(0))
        {
            entries = results.getEntries();
        }
        else
        {
            entries = results.getGOFSortedEntries(((int)sortingButton.getData()) == 1);
        }
        int size = entries.size();
        // Grows or shrinks the row count to match the entries, so getItem(i) below is valid for
        // every entry.
        table.setItemCount(size);
        int digitsAfterDot = 6;
        int bestIndex = results.getBestIndex();
        final double bestGof = results.getBestIteration().gof;
        // bestIndex uses the same numbering as entry.iteration, which the loop compares it with.
        // Minus one gives the index stored for the report, and the formatted best GoF is the label
        // that redrawGraph draws.
        params.put("bestiteration", bestIndex - 1); // 0-based index
        params.put("bestgof", page.formatDouble(bestGof, digitsAfterDot));
        for (int i = 0; i < size; i++)
        {
            TableItem item = table.getItem(i);
            CalibrationResults.ResultEntry entry = entries.get(i);
            // highlight best-fit items
            item.setBackground(entry.iteration == bestIndex ? ColorConstants.lightGreen : table.getBackground());

            // Cells follow the column order built in setupUI.
            int k = 0; // zero-based column index
            item.setText(k++, Integer.toString(entry.iteration));
            for (double input : entry.inputs)
            {
                item.setText(k++, page.formatDouble(input, digitsAfterDot));
            }
            item.setText(k++, page.formatDouble(entry.gof, digitsAfterDot));
            List<Double> targetValues = entry.targets;
            // below we set target values
            if (tablesCalibration)
            {
                for (int j = 0; j < targetValues.size(); j++)
                {
                    item.setText(k++, page.formatDouble(targetValues.get(j), digitsAfterDot));
                }
            }
            else
            {
                // Non-table targets arrive as value and difference pairs. A list [a, b, c, d]
                // gives two cells, "a   (b)" and "c   (d)", and integer division drops an odd
                // trailing value.
                for (int j = 0; j < targetValues.size() / 2; j++)
                {
                    item.setText(k++, page.formatDouble(targetValues.get(j * 2), digitsAfterDot) + "   " +
                            "(" + page.formatDouble(targetValues.get(j * 2 + 1), digitsAfterDot) + ")");
                }
            }
        }
        // Scrolls to the last row and repaints the plot only when there are at least two rows,
        // which is also the minimum the plot needs.
        if (size > 1)
        {
            table.showItem(table.getItem(size - 1));
            // and process graph
            gofGraph.redraw();
        }
    }

    /**
     * Normal scale returns the value unchanged. Log scale takes log10 of the magnitude and clamps
     * magnitudes below 1e-20, zero included, to -20. For example, 0.001 gives -3 and -100 gives 2.
     */
    private double applyScale(double value)
    {
        if (normalScale.getSelection())
            return value;
        double abs = Math.abs(value);
        if (abs < 1.e-20)
            return -20.0;
        return Math.log10(abs);
    }

    /**
     * Plots the scaled GoF of every entry in iteration order as a red polyline inside an axis
     * frame. It is scaled so the lowest value lies on the bottom axis and the highest on the top
     * edge.
     */
    private void redrawGraph(GC gc)
    {
        if (results == null)
            return;
        List<CalibrationResults.ResultEntry> entries = results.getEntries();
        if (entries.size() < 2)
            return;
        List<Double> gofList = entries.stream().map(entry -> applyScale(entry.gof)).collect(Collectors.toList());
        double maxWidth = 1;
        double maxCount = entries.size();
        double minGof = Ordering.natural().min(gofList);
        double maxGof = Ordering.natural().max(gofList);
        // Margins of 25 pixels on the left and bottom leave room for the axis labels, and 10
        // pixels are left at the top and right.
        int x1 = 25;
        int x2 = gofGraph.getSize().x - 10;
        int y1 = 10;
        int y2 = gofGraph.getSize().y - 25;
        gc.setForeground(ColorConstants.black);
        gc.setLineWidth(1);
        gc.setAntialias(SWT.ON);
        gc.drawPolyline(new int[]{x1, y1, x1, y2, x2, y2});
        gc.setLineWidth(1);
        gc.setForeground(ColorConstants.red);
        int[] data = new int[entries.size() * 2];
        for (int i = 0; i < entries.size(); i++)
        {
            double gof = applyScale(entries.get(i).gof);
            // Iteration i maps linearly from x1 at i = 0 to x2 at the last entry. With 4 entries,
            // x1 = 25 and x2 = 325, i = 3 gives 25 + 300 * 3 / 3 = 325.
            data[i * 2] = (int)(x1 + (x2 - x1) * i / (maxCount - maxWidth));
            // GoF maps so that minGof is at y2 and maxGof is at y1. When all values are equal the
            // line lies on the bottom axis, which avoids dividing by zero.
            data[i * 2 + 1] = (int)(y2 - (maxGof == minGof ? 0 : (y2 - y1) * (gof - minGof) / (maxGof - minGof)));
        }
        gc.drawPolyline(data);
        gc.setForeground(ColorConstants.black);
        gc.drawString(page.formatDouble(maxGof, 6), x1 + 5, y1);
        gc.drawString(page.formatDouble(minGof, 6), x1 + 5, y2 - 20);
        gc.setForeground(ColorConstants.blue);
        // The best GoF label sits at the top when goalType is true (a minimum goal), otherwise at
        // the bottom.
        gc.drawString(String.format("Best GoF: %s", params.get("bestgof")), x2 - 120, goalType ? y1 : y2 - 20);
        gc.setForeground(ColorConstants.black);
        // Rotating by 270 degrees draws the axis label upward. Coordinates are then in the rotated
        // space, so the negative x places it along the vertical axis. Afterwards the transform is
        // reset and disposed, because SWT transforms hold native resources.
        Transform transform = new Transform(gc.getDevice());
        transform.rotate(270);
        gc.setTransform(transform);
        gc.drawString("GFit", -y2 / 2 - 20, 5);
        gc.setTransform(null);
        transform.dispose();
        gc.drawString("Iteration", x2 / 3 - 30, y2 + 5);
    }

    ///////////////////
    // SORTING_PREFS -
    // index:
    // 0 - column index (0-based)
    // 1 - 1 if ascending else -1
    private static final int[] SORTING_PREFS = new int[]{0, 1};
    private static final String ARROW_UP = "\u25B2";
    private static final String ARROW_DOWN = "\u25BC";

    /**
     * Number of result entries at the last Markov plot refresh; it starts at 1.
     */
    private int lastMarkovIteration = 1;

    /**
     * Selects the PartSA radio button in code and switches to that view. setSelection fires no
     * selection event, so showPartSAGraph is called directly.
     */
    public void showMarkovPlot()
    {
        showGoFGraph.setSelection(false);
        showMarkovPartSAGraph.setSelection(true);
        showPartSAGraph();
    }

    /**
     * Refreshes the PartSA plot on the UI thread and blocks the caller until it finishes. It acts
     * only when the Markov control exists and its view is selected.
     */
    public void visualizeMarkov(TargetsEditor targetsEditor)
    {
        Display.getDefault().syncExec(() ->
        {
            try
            {
                if (markovGraph != null && showMarkovPartSAGraph.getSelection())
                {
                    int iterations = results.getEntries().size();
                    int step = markovUpdateInterval.getSelection();
                    // Limits refreshes to the spinner step. With lastMarkovIteration 1 and step 5,
                    // entry counts 2 to 5 are skipped and 6 refreshes; after that, 7 to 10 are
                    // skipped.
                    if (iterations > lastMarkovIteration && iterations < lastMarkovIteration + step)
                        return; // Skip the current iteration (to reduce calculations)
                    lastMarkovIteration = iterations;
                    // The first enabled target fixes the strategy. Up to two enabled targets of
                    // that strategy supply the tables shown, which are looked up by target name.
                    int strategyUID = -1;
                    List<TreeNode> treeStrategies = page.getStrategies();
                    List<TargetsEditor.TargetItem> targetItems = targetsEditor.getItems();
                    com.dradalia.model.tree.Table[] tables = new com.dradalia.model.tree.Table[2];
                    int index = 0;
                    for (TargetsEditor.TargetItem item : targetItems)
                    {
                        if (item.enabled)
                        {
                            if (strategyUID == -1)
                                strategyUID = item.strategy;
                            if (item.strategy == strategyUID && index < 2)
                            {
                                String tableName = targetsEditor.getTargetsName(false)[item.index];
                                tables[index] = page.getTreeDocument().findTable(tableName);
                                index++;
                            }
                        }
                    }
                    TreePreferencesCache preferencesCache = page.getTreePreferences();
                    // item.strategy is used as the index into the strategies list.
                    MarkovCohortOutput output = runMarkovCohort(TreeNodeProxyUtilities.getAnalysisNode(
                            treeStrategies.get(strategyUID)), null);
                    NodeInfo analysisNodeInfo = output.getAnalysisNodeInfo();
                    // The report is built only when the output carries states-to-survival data and
                    // columns.
                    if (analysisNodeInfo.getStatesToSurvival() != null &&
                            analysisNodeInfo.getStatesToSurvivalColumns() != null)
                    {
                        markovGraph.setTable(0, tables[0]);
                        markovGraph.setTable(1, tables[1]);
                        markovGraph.createSimplePartSAReport(output, MarkovPlottingPage.getRows(output),
                                preferencesCache);
                        markovGraph.requery(0.9);
                        showPartSAGraph();
                    }
                }
            }
            catch (RuntimeException ex)
            {
                throw ex;
            }
        });
    }

    /**
     * Builds Markov simple parameters for the node with the "collapseTemps" option set to "true"
     * and returns the cohort output. visualizeMarkov passes a null dimension.
     */
    private MarkovCohortOutput runMarkovCohort(AnalysisNode analysisNode, SensDimension dim)
    {
        SimpleParams params = new SimpleParams(analysisNode, StoredAnalysisPrefs.AnalysisSubtype.MARKOV);
        params.getOptions().put("collapseTemps", "true");
        return new MarkovCohortOutput(analysisNode, true, params, dim);
    }
}
