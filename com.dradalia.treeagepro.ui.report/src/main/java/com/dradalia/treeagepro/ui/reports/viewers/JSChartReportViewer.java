/*
 * Drives an SWT report viewer whose chart is drawn by D3 JavaScript inside an embedded browser. It
 * builds the side-panel control sections, assembles the chart page from HTML, CSS and JS
 * templates, and turns report data into JSON for the chart. The shared JSChartConfig holds the
 * chart state; each change is replayed as script through the JSRenderer, either queued or
 * synchronously. Report parameters carry text boxes, custom lines, points, series overrides and
 * the chart config between sessions. The JSViewer must exist before the renderer, and a working
 * config is swapped in only for the span of an image export.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.google.common.base.Strings;
import com.google.common.base.Suppliers;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.io.CharSource;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.d3js.D3JS;
import com.dradalia.treeagepro.d3js.JSBridge;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.ApplicationPreferencesDialog;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.report.dialogs.AddEditPointDialog;
import com.dradalia.treeagepro.ui.reports.AxesController;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.ChartFontsController;
import com.dradalia.treeagepro.ui.reports.ChartLabelsController;
import com.dradalia.treeagepro.ui.reports.ChartToolsController;
import com.dradalia.treeagepro.ui.reports.CustomLine;
import com.dradalia.treeagepro.ui.reports.CustomPoint;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.PackagedReportEditorInput;
import com.dradalia.treeagepro.ui.reports.SimpleTextBox;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.saveimage.ImageDimensionsComposite;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;
import com.dradalia.treeagepro.ui.util.ClipboardUtil;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.SVGUtil;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.DoublePoint;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Base for chart viewers whose data type DATA is pulled from the report parameters by extractData
 * and turned into a JSON string by createData. Subclasses supply the report id, which also names
 * the chart's own script and style templates. They may also add dependencies, actions, control
 * sections and viewer callbacks.
 */
public abstract class JSChartReportViewer<DATA> extends ChartReportViewer {

    /**
     * Title of the panel section that holds the report action links; it is created only when a
     * subclass supplies actions.
     */
    protected static final String REPORTS_SECTION = "Actions / Reports";

    /**
     * Data provider parameter key for the serialized chart config. It is restored by load only for
     * packaged report inputs.
     */
    protected static final String D3_GRAPH_CONFIG = "D3_GraphConfig";

    /**
     * These three keys hold JSON lists of maps, one per text box, custom line or custom point,
     * stored as data provider parameters.
     */
    protected static final String D3_GRAPH_TEXTBOXES = "D3_GraphTextBoxes";
    protected static final String D3_GRAPH_CUSTOM_LINES = "D3_GraphCustomLines";
    protected static final String D3_GRAPH_CUSTOM_POINTS = "D3_GraphCustomPoints";
    /**
     * Report design parameter key for a JSON list of [visible, name] rows that override the series
     * of a StandardXYChartConfig.
     */
    public static final String D3_GRAPH_OVERRIDEN_SERIES = "D3_OverridenStrategies";
    public static final String CHART_OPTIONS_SECTION = "Chart Options";

    /**
     * Normally the live config. During an image export prepareImageSaving swaps in a hidden clone,
     * and the caller puts the original back.
     */
    private JSChartConfig chartConfig;
    protected JSViewer graphViewer;
    /**
     * Not read or written anywhere in this class.
     */
    protected Map<String, Rectangle> clickRegions = new HashMap<>();

    public ChartControlsPanel chartControlsPanel;

    protected ChartLabelsController chartLabelsController;
    protected ChartToolsController chartToolsController;
    protected ChartFontsController chartFontsController;
    protected AxesController formatAxesController;
    protected JSRenderer renderer;
    /**
     * Memoized, so the primary monitor's zoom is read once, on the first call, and reused for the
     * life of the process. Display.getCurrent() is null off the UI thread, so that first call has
     * to come from the UI thread.
     */
    private static final Supplier<Integer> zoomSupplier = Suppliers.memoize(() -> Display.getCurrent().getPrimaryMonitor().getZoom());
    /**
     * Debounce flag for onResize; set on every resize event and cleared by the first timer that
     * fires.
     */
    private boolean plannedResize = false;
    /**
     * Set by onCloseViewer so a late save callback does not render into a viewer that has gone.
     */
    protected boolean isClosed = false;

    /**
     * The panel must exist before the action links and sections are added, because every section
     * builder goes through chartControlsPanel.
     */
    @Override
    public void makeContributions(IToolBarManager toolbar, IContributionManager menu, Composite panel, ReportHelper helper, boolean includeValuationInputs) {
        chartControlsPanel = new ChartControlsPanel(panel);
        makeActionsReportContributions(toolbar, menu, panel, helper, includeValuationInputs);
        makeSectionsContributions(panel, helper);
    }

    /**
     * Builds the reports section only when getReportActions returns something, with one link per
     * action. The section is expanded later on the UI queue, after the rest of the panel has been
     * built.
     */
    protected void makeActionsReportContributions(IToolBarManager toolbar, IContributionManager menu, Composite panel, ReportHelper helper, boolean includeValuationInputs) {
        List<IAction> reportActions = getReportActions(helper, includeValuationInputs);

        if (!reportActions.isEmpty()) {
            ChartControlsPanel.TPSection section = chartControlsPanel.getCreateSection(REPORTS_SECTION);
            Composite comp = ChartControlsPanel.createComposite(section.getClient());
            GridLayoutHelper.onGridLayout(comp).verticalSpacing(10).marginBottom(8).marginTop(4);
            reportActions.forEach(action -> chartControlsPanel.createLink(comp, action));
            EditorsUtil.asyncExec(() -> chartControlsPanel.expand(REPORTS_SECTION));
        }
    }

    /**
     * Subclasses override this to put report actions in the side panel; the empty default means no
     * reports section is made.
     */
    protected List<IAction> getReportActions(ReportHelper helper, boolean includeValuationInputs) {
        //noAction by default
        return List.of();
    }


    /**
     * Builds the title and axis label editors, each starting from the current config. The
     * controller is given only the section, so the setData tags on the Text widgets are what mark
     * each field.
     */
    protected ChartControlsPanel.TPSection createLabelsArea(Composite panel, ReportHelper helper) {
        ChartControlsPanel.TPSection section = chartControlsPanel.getCreateSection("Chart Labels");

        Composite labelsComposite = ChartControlsPanel.createComposite(section.getClient());
        GridLayoutHelper.onGridLayout(labelsComposite).verticalSpacing(4).marginTop(4).marginBottom(0);

        Composite titleComp = ChartControlsPanel.createComposite(labelsComposite);
        GridLayoutHelper.onGridLayout(titleComp).verticalSpacing(8).marginTop(4).marginBottom(8);

        Label title = new Label(titleComp, SWT.NONE);
        title.setText("Title");
        Text chartTitle = DialogUtilities.createText(titleComp, SWT.MULTI | SWT.WRAP | SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).hint(65, -1).applyTo(chartTitle);
        chartTitle.setData("chartTitle");
        chartTitle.setText(getChartConfig().getTitle());
        ApplicationUtil.setFocusTracker(chartTitle);

        Composite xAxisComp = ChartControlsPanel.createComposite(labelsComposite);
        GridLayoutHelper.onGridLayout(xAxisComp).verticalSpacing(8).marginTop(4).marginBottom(8);
        Label xLabel = new Label(xAxisComp, SWT.NONE);
        xLabel.setText("X Axis Text");
        Text xLabelText = DialogUtilities.createText(xAxisComp, SWT.MULTI | SWT.WRAP | SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).hint(65, -1).applyTo(xLabelText);
        xLabelText.setData("xAxisLabel");
        // The X label comes from the left half of the axes titles pair and the Y label from the
        // right half. updateChartWithContoller writes them back in that same order.
        xLabelText.setText(getChartConfig().getAxesTitles().left());
        ApplicationUtil.setFocusTracker(xLabelText);

        Composite yAxisComp = ChartControlsPanel.createComposite(labelsComposite);
        GridLayoutHelper.onGridLayout(yAxisComp).verticalSpacing(8).marginTop(4).marginBottom(16);
        Label yLabel = new Label(yAxisComp, SWT.NONE);
        yLabel.setText("Y Axis Text");
        Text yLabelText = DialogUtilities.createText(yAxisComp, SWT.MULTI | SWT.WRAP | SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).hint(65, -1).applyTo(yLabelText);
        yLabelText.setData("yAxisLabel");
        yLabelText.setText(getChartConfig().getAxesTitles().right());
        ApplicationUtil.setFocusTracker(yLabelText);

        chartLabelsController = new ChartLabelsController(section);
        // The null check is needed because onCloseViewer clears chartLabelsController while this
        // listener can still be called.
        chartLabelsController.setRefreshListener(() -> {
            if (chartLabelsController != null)
                chartLabelsController.fill(getChartConfig());
        });
        chartLabelsController.setApplyListener(this::updateChartWithContoller);

        // Added to the whole panel so the label fields are resized each time the side panel is
        // resized. The check skips this once the viewer has closed.
        panel.addControlListener(ControlListener.controlResizedAdapter($ -> {
            if (chartLabelsController != null) {
                chartLabelsController.adjustSize();
            }
        }));

        return section;
    }

    /**
     * Four font buttons in two equal-width columns, each tagged with a data key naming the font it
     * edits.
     */
    protected ChartControlsPanel.TPSection createChartFontsArea(Composite panel, ReportHelper helper) {

        ChartControlsPanel.TPSection section = chartControlsPanel.getCreateSection("Chart Fonts");
        Composite buttonsColumns = ChartControlsPanel.createComposite(section.getClient());
        GridLayoutHelper.onGridLayout(buttonsColumns).numColumns(2).columnsEqualWidth(true).horizontalSpacing(8).verticalSpacing(4).marginTop(4).marginBottom(16);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(buttonsColumns);
        GridData data = GridDataFactory.swtDefaults().grab(true, false).hint(150, -1).create();

        // copyData gives each button its own GridData instance, since SWT controls should not
        // share one layout data object.
        WidgetFactory.button(SWT.NONE).data("axesValuesFont").layoutData(GridDataFactory.copyData(data)).text("Axis values font...").create(buttonsColumns);
        WidgetFactory.button(SWT.NONE).data("axesLabelFont").layoutData(GridDataFactory.copyData(data)).text("Axis labels font...").create(buttonsColumns);
        WidgetFactory.button(SWT.NONE).data("titleFont").layoutData(GridDataFactory.copyData(data)).text("Title font...").create(buttonsColumns);
        WidgetFactory.button(SWT.NONE).data("legendFont").layoutData(GridDataFactory.copyData(data)).text("Legend labels font...").create(buttonsColumns);

        chartFontsController = new ChartFontsController(section);
        // Unlike the labels refresh listener, this one has no null check; chartFontsController is
        // not cleared by onCloseViewer.
        chartFontsController.setRefreshListener(() -> chartFontsController.fill(getChartConfig()));
        chartFontsController.setApplyListener(this::updateChartWithContoller);

        return section;
    }

    /**
     * Builds the grayscale toggle plus add and remove buttons for text boxes, lines and points.
     * The controller queues what these buttons request, and updateChartWithContoller later pops
     * each request and applies it.
     */
    protected ChartControlsPanel.TPSection createChartToolsArea(Composite panel, ReportHelper helper) {

        ChartControlsPanel.TPSection section = chartControlsPanel.getCreateSection("Chart Tools");

        Composite c = ChartControlsPanel.createComposite(section.getClient());
        GridLayoutHelper.onGridLayout(c).numColumns(2).marginBottom(16).marginTop(8);

        Composite preferencesComp = ChartControlsPanel.createComposite(c);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(preferencesComp);
        GridLayoutHelper.onGridLayout(preferencesComp).numColumns(2).verticalSpacing(8).marginBottom(16);

        DialogUtilities.createCheckBox(preferencesComp,
                "Grayscale", getChartConfig().isGrayscale(), 1)
                .setData("grayscaleID");

        Composite addComp = ChartControlsPanel.createComposite(c);
        GridLayoutHelper.onGridLayout(addComp).verticalSpacing(8);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(addComp);

        Button addTextButton = DialogUtilities.createButton(addComp, "Add Textbox");
        addTextButton.setData("textButtonID");
        // Common width hint for the three add buttons, so they line up in one column.
        int pixels = 120;
        GridDataFactory.fillDefaults().hint(pixels, SWT.DEFAULT).applyTo(addTextButton);
        Button addLineButton = DialogUtilities.createButton(addComp, "Add Line");
        addLineButton.setData("lineButtonID");
        GridDataFactory.fillDefaults().hint(pixels, SWT.DEFAULT).applyTo(addLineButton);
        Button addPointButton = DialogUtilities.createButton(addComp, "Add Point");
        addPointButton.setData("pointButtonID");
        GridDataFactory.fillDefaults().hint(pixels, SWT.DEFAULT).applyTo(addPointButton);

        Composite removeComp = ChartControlsPanel.createComposite(c);
        GridLayoutHelper.onGridLayout(removeComp).verticalSpacing(8);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(removeComp);

        Button removeAllTextButton = DialogUtilities.createButton(removeComp, "Remove Textboxes");
        removeAllTextButton.setData("removeTextBoxesButtonID");
        GridDataFactory.fillDefaults().applyTo(removeAllTextButton);
        Button removeAllLineButton = DialogUtilities.createButton(removeComp, "Remove Lines");
        removeAllLineButton.setData("removeLinesButtonID");
        GridDataFactory.fillDefaults().applyTo(removeAllLineButton);
        Button removeAllPointButton = DialogUtilities.createButton(removeComp, "Remove Points");
        removeAllPointButton.setData("removePointsButtonID");
        GridDataFactory.fillDefaults().applyTo(removeAllPointButton);

        chartToolsController = new ChartToolsController(helper.getTreePreferences(), section);
        chartToolsController.setRefreshListener(() -> chartToolsController.fill(getChartConfig()));
        chartToolsController.setApplyListener(this::updateChartWithContoller);

        return section;
    }

    /**
     * Subclasses return a section for threshold formatting; the base viewer has none.
     */
    protected ChartControlsPanel.TPSection createThresholdFormatArea(Composite panel, ReportHelper helper) {
        return null;
    }

    /**
     * Returns the shared Chart Options section, creating it on first use, so subclasses can add
     * their own controls to it.
     */
    protected ChartControlsPanel.TPSection createPlotArea(Composite panel, ReportHelper helper) {
        return chartControlsPanel.getCreateSection(CHART_OPTIONS_SECTION);
    }

    /**
     * Puts a scale spinner into the plot section. The spinner shows two decimal places, so a
     * selection of 150 reads 1.50 and is stored as 150 / 100.0 = 1.5 before a synchronous
     * re-render.
     */
    protected void createPlotFormatArea(ChartControlsPanel.TPSection section) {
        Spinner scale = createScaleControls(section.getClient(), 6, 1, SWT.LEFT, true, getChartConfig().getScale());
        Composite parent = scale.getParent();
        // The section client may already hold other controls. Moving the spinner's composite above
        // the first child makes it show first; nothing moves if it is already first.
        Control sibling = section.getClient().getChildren()[0];
        if (sibling != parent) {
            parent.moveAbove(sibling);
        }
        scale.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> {
            getChartConfig().setScale(scale.getSelection() / 100.0);
            renderSync();
        }));
    }

    /**
     * Builds the global axis toggles and one subsection per axis, then wires them to an
     * AxesController seeded with the config's current X and Y numeric formats.
     */
    protected ChartControlsPanel.TPSection createAxesArea(Composite panel, ReportHelper helper) {
        ChartControlsPanel.TPSection section = chartControlsPanel.getCreateSection("Axes");
        Composite area = ChartControlsPanel.createComposite(section.getClient());
        Composite globalComp = ChartControlsPanel.createComposite(area);

        GridLayoutHelper.onGridLayout(area).marginTop(8);
        GridLayoutHelper.onGridLayout(globalComp).numColumns(4).marginBottom(8);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(globalComp);

        DialogUtilities.createCheckBox(globalComp, "Show Grid Lines", false)
                .setData("showGridLines");
        DialogUtilities.createCheckBox(globalComp, "Show Axes", false)
                .setData("showAxes");

        ChartControlsPanel.addSeparator(area);
        // The id argument becomes the suffix of every control tag in that subsection, for example
        // min_x and max_y.
        createAxisSection("Axes\\X Axis<sub>", "x");
        createAxisSection("Axes\\Y Axis<sub>", "y");
        // The refresh callback looks up chartToolsController when it runs. The tools area is built
        // after this one, so the controller may still be null; formatAxesController is null once the
        // viewer has closed.
        Runnable refresh = () -> {
            if (formatAxesController != null)
                formatAxesController.fill(getChartConfig());
            if (chartToolsController != null) {
                chartToolsController.fill(getChartConfig());
            }
        };

        // Built from the input's tree preferences. Any apply from this controller runs
        // updateChartWithContoller, which compares the controller's values with the config.
        this.formatAxesController = new AxesController(helper.getDataContextInput().getTreePreferences(),
                section, getChartConfig().getNumericFormatX(),
                getChartConfig().getNumericFormatY());
        formatAxesController.setRefreshListener(refresh);
        formatAxesController.setApplyListener(this::updateChartWithContoller);

        return section;
    }

    /**
     * Lays out the min/interval/format column and the max/show-numbers column for one axis, and
     * tags every control with "<field>_<id>". The reset link goes in the section header as
     * reset_<id>.
     */
    private ChartControlsPanel.TPSection createAxisSection(String name, String id) {
        ChartControlsPanel.TPSection sectionY = chartControlsPanel.getCreateSection(name);
        Hyperlink resetY = chartControlsPanel.createLink(sectionY, "Reset");
        resetY.setData("reset_" + id);
        sectionY.setTextClient(resetY);

        Composite yAxisFields = sectionY.getClient();
        GridLayoutHelper.onGridLayout(yAxisFields).numColumns(2).marginHeight(8).horizontalSpacing(10);
        GridDataFactory.fillDefaults().applyTo(yAxisFields);

        Composite minMaxComp = ChartControlsPanel.createComposite(yAxisFields);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(minMaxComp);
        GridLayoutHelper.onGridLayout(minMaxComp).verticalSpacing(10);

        Composite minComp = ChartControlsPanel.createComposite(minMaxComp);
        GridLayoutHelper.onGridLayout(minComp).numColumns(2).horizontalSpacing(8);
        Text min = DialogUtilities.createSimpleTextAreaAndLabel(minComp, "Min", 14);
        min.setData("min_" + id);
        // The same factory is applied to both the Min field and, further down, the Max field, so
        // both get a 90 pixel width hint.
        GridDataFactory gdf = GridDataFactory.fillDefaults().hint(90, -1);
        gdf.applyTo(min);

        Button logScale;
        // Only the Y axis gets Log Scale and Percentage checkboxes; for X, logScale stays null and
        // the enable/disable wiring below is skipped.
        if (id.equals("y")) {
            Composite logScaleComp = ChartControlsPanel.createComposite(minMaxComp);
            GridDataFactory.fillDefaults().applyTo(logScaleComp);
            logScale = DialogUtilities.createCheckBox(logScaleComp,
                    "Log Scale", false);
            logScale.setData("logScale_" + id);
            DialogUtilities.createCheckBox(ChartControlsPanel.createComposite(minMaxComp),
                    "Percentage", false).setData("percentageFormat_" + id);
        } else {
            logScale = null;
        }
        Composite intervalComp = ChartControlsPanel.createComposite(minMaxComp);
        GridDataFactory.fillDefaults().applyTo(intervalComp);
        GridLayoutHelper.onGridLayout(intervalComp).numColumns(2).verticalSpacing(8).horizontalSpacing(8);
        Text interval = DialogUtilities.createSimpleTextAreaAndLabel(intervalComp, "Interval Size", 14);
        interval.setData("interval_" + id);
        // Limits the interval entry to 24 characters.
        interval.setTextLimit(24);
        GridDataFactory.swtDefaults().grab(false, true).hint(50, -1).applyTo(interval);
        Spinner decimalPlaces = DialogUtilities.createSpinnerAndLabel(intervalComp, "Decimal Places");
        decimalPlaces.setData("decimalPlaces_" + id);
        GridDataFactory.swtDefaults().grab(false, true).hint(50, -1).applyTo(decimalPlaces);

        Composite chopOffComp = ChartControlsPanel.createComposite(minMaxComp);
        GridLayoutHelper.onGridLayout(chopOffComp).verticalSpacing(8);
        Button trailingZeroes = DialogUtilities.createCheckBox(chopOffComp, "Add trailing zeroes", false);
        trailingZeroes.setData("trailingZeroes_" + id);
        Button thousandsGrouping = DialogUtilities.createCheckBox(chopOffComp, "Use thousands separator", false);
        thousandsGrouping.setData("thousandsSeparator_" + id);

        if (logScale != null) {
            // With log scale on, the interval size, decimal places, trailing zeroes and thousands
            // separator controls are disabled. Calling the listener once straight away makes the
            // initial state match the checkbox before any click.
            SimpleSelectionListener disableIntervals = () -> {
                boolean enable = !logScale.getSelection();
                interval.setEnabled(enable);
                decimalPlaces.setEnabled(enable);
                trailingZeroes.setEnabled(enable);
                thousandsGrouping.setEnabled(enable);
            };
            disableIntervals.widgetSelected();
            logScale.addSelectionListener(disableIntervals);
        }
        Composite maxComp = ChartControlsPanel.createComposite(yAxisFields);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(maxComp);
        GridLayoutHelper.onGridLayout(maxComp).verticalSpacing(8);

        Composite showNumbersComp = ChartControlsPanel.createComposite(maxComp);
        GridLayoutHelper.onGridLayout(showNumbersComp).numColumns(2).horizontalSpacing(8);
        Text max = DialogUtilities.createSimpleTextAreaAndLabel(showNumbersComp, "Max", 14);
        max.setData("max_" + id);
        gdf.applyTo(max);

        Combo chopOff = DialogUtilities.createDropDownBoxAndLabel(maxComp, "Show Numbers:");
        chopOff.setLayoutData(GridDataFactory.swtDefaults().create());
        // The four entries follow the ChopOff order exact, thousands, millions, billions, and
        // index 0 (exact) is the default. The tag keeps the prefix shoeNumbers_ as written.
        chopOff.setItems(new String[]{NumericFormatPrefs.ChopOff.showExactly.getDisplayName(),
                NumericFormatPrefs.ChopOff.showInThousands.getDisplayName(), NumericFormatPrefs.ChopOff.showInMillions.getDisplayName(),
                NumericFormatPrefs.ChopOff.showInBillions.getDisplayName()
        });
        chopOff.select(0);
        chopOff.setData("shoeNumbers_" + id);

        return sectionY;
    }


    /**
     * Order matters: the axes area is built before the tools area, and a refresh callback may run
     * while chartToolsController is still null. The threshold section is last and is null in the
     * base class.
     */
    protected void makeSectionsContributions(Composite panel, ReportHelper helper) {
        createPlotFormatArea(createPlotArea(panel, helper));
        createAxesArea(panel, helper);
        createLabelsArea(panel, helper);
        createChartToolsArea(panel, helper);
        createChartFontsArea(panel, helper);
        createThresholdFormatArea(panel, helper);
    }

    /**
     * Runs synchronously, so the chart object exists in the page before the first render script is
     * queued.
     */
    protected void createChartObject() {
        getJSRenderer().executeSync(getChartConfig().getCreateChartObjectScript());
    }

    protected void render() {
        render(false);
    }

    /**
     * The renderer is reset first, then the scripts are queued without waiting for them. Pass
     * renderData as true only when new JSON data has to be pushed before the redraw.
     */
    protected void render(boolean renderData) {
        getJSRenderer().reset();
        render(getRenderResolution(), getJSRenderer()::execute, renderData);
    }

    /**
     * Same as render() but blocks until each script has run and never resends data; used after
     * config changes that need a full redraw before returning.
     */
    protected void renderSync() {
        getJSRenderer().reset();
        render(getRenderResolution(), getJSRenderer()::executeSync, false);
    }

    /**
     * Scales a width/height pair by the zoom ratio and rounds. For example, at ratio 1.5 a 800x600
     * pair becomes 1200x900. At ratio 1.0 the same pair object is returned.
     */
    public static Pair<Integer, Integer> adjustScaleFactor(Pair<Integer, Integer> sizePair) {
        double zoomScale = getZoomScale();
        if (zoomScale != 1.0) {
            return new Pair<>(((int) Math.round(sizePair.left() * zoomScale)), (int) Math.round(sizePair.right() * zoomScale));
        }
        return sizePair;
    }

    /**
     * Ratio of the device zoom to the primary monitor's zoom, e.g. 150 / 100 = 1.5. At a device
     * zoom of 200 or more the ratio is fixed at 1.0.
     */
    protected static double getZoomScale() {
        int dpiScale = DPIUtil.getDeviceZoom();
        return dpiScale < 200 ? 1.0 * dpiScale / zoomSupplier.get() : 1.0;
    }

    /**
     * Viewer size scaled by the zoom ratio, with two pixels taken off the height. For example, an
     * 800x600 viewer at ratio 1.0 renders at 800x598.
     */
    protected Pair<Integer, Integer> getRenderResolution() {
        var sizePair = adjustScaleFactor(new Pair<>(graphViewer.getSize().x, graphViewer.getSize().y));
        return new Pair<>(sizePair.left(), sizePair.right() - 2);
    }

    /**
     * Draws the overlays in a fixed order: text boxes, then custom lines, then custom points, so
     * points end up drawn after lines.
     */
    protected void subRender(Function<String, Object> renderer) {
        renderer.apply(getChartConfig().getRenderTextBoxesScript());
        renderer.apply(getChartConfig().getRenderCustomLinesScript());
        renderer.apply(getChartConfig().getRenderCustomPointsScript());
    }

    /**
     * Skipped when either dimension is zero or less, e.g. before the viewer has been laid out.
     * Otherwise the base is drawn at the given size, then the data series, then the overlays.
     */
    protected void render(Pair<Integer, Integer> size, Function<String, Object> renderer, boolean renderData) {
        if (size.left() > 0 && size.right() > 0) {
            if (renderData) {
                renderer.apply(getChartConfig().getUpdateDataScript());
            }
            renderer.apply(getChartConfig().getRenderBaseScript(size.left(), size.right()));
            renderer.apply(getChartConfig().getRenderDataScript());
            subRender(renderer);
        }
    }

    /**
     * Hook for subclasses to add their own viewer callbacks. fillDataArea calls it after the text
     * box callback is set and before the axes, grid and plot callbacks are set.
     */
    protected void setUpGraphViewer(JSViewer viewer) {
        // to be overriden by subclasses
    }

    /**
     * Restores saved overlays, series overrides and the config. Returns false when a packaged
     * input carried a saved config map, true otherwise. The result reaches setUpChartConfig as
     * newReport, which this base class ignores.
     */
    protected boolean load(ReportHelper helper) {
        IReportContextEditorInput input = helper.getDataContextInput();
        ReportParameters p = getReportParameters(helper);
        if (input instanceof PackagedReportEditorInput) {
            Map<String, Object> dataProviderParams = p.getDataProviderParameters();
            String textboxes = (String) dataProviderParams.get(D3_GRAPH_TEXTBOXES);
            // A null or empty entry leaves the config's current text boxes alone. A parse error is
            // logged and skipped, so the other entries are still restored.
            if (!Strings.isNullOrEmpty(textboxes)) {
                try {
                    List<Map<String, Object>> boxes = StringUtil.fromJSON(textboxes, List.class);
                    getChartConfig().setTextBoxes(boxes.stream().map(SimpleTextBox::new).toList());
                } catch (Exception E) {
                    LoggingUtil.getLog().error("", E);
                }
            }

            String customLines = (String) dataProviderParams.get(D3_GRAPH_CUSTOM_LINES);
            if (!Strings.isNullOrEmpty(customLines)) {
                try {
                    List<Map<String, Object>> lines = StringUtil.fromJSON(customLines, List.class);
                    getChartConfig().setCustomLines(lines.stream().map(CustomLine::new).toList());
                } catch (Exception E) {
                    LoggingUtil.getLog().error("", E);
                }
            }
            String customPoints = (String) dataProviderParams.get(D3_GRAPH_CUSTOM_POINTS);
            if (!Strings.isNullOrEmpty(customPoints)) {
                try {
                    List<Map<String, Object>> lines = StringUtil.fromJSON(customPoints, List.class);
                    getChartConfig().setCustomPoints(lines.stream().map(CustomPoint::new).toList());
                } catch (Exception E) {
                    LoggingUtil.getLog().error("", E);
                }
            }
        }
        // Each row is [visible, name]: index 1 supplies the series names and index 0 the
        // visibility flags. It is applied only when the config is a StandardXYChartConfig.
        String string = (String) p.getReportDesignParameters().get(D3_GRAPH_OVERRIDEN_SERIES);
        if (!Strings.isNullOrEmpty(string) && getChartConfig() instanceof StandardXYChartConfig) {
            try {
                List<List<Object>> rows = StringUtil.fromJSON(string, List.class);
                List<String> names = rows.stream().map(r -> (String) r.get(1)).toList();
                List visibility = rows.stream().map(r -> r.get(0)).toList();
                ((StandardXYChartConfig) getChartConfig()).setSeriesNames(names);
                ((StandardXYChartConfig) getChartConfig()).setSeriesVisible(visibility);
                // The override is removed from the parameters once applied. From then on the
                // series state lives in the config and comes back through save.
                saveOverridenSeries(p, null);
            } catch (Exception E) {
                LoggingUtil.getLog().error("", E);
            }
        }
        // The saved config map is loaded last. When it is present, it can override what the steps
        // above set up.
        if (input instanceof PackagedReportEditorInput) {
            Object template = p.getDataProviderParameters().get(JSChartReportViewer.D3_GRAPH_CONFIG);
            if (template instanceof Map) {
                getChartConfig().load((Map) template);
                return false;
            }
        }
        return true;
    }

    /**
     * A null or empty list removes the key rather than writing an empty array. Otherwise each pair
     * is written as [flag, name], e.g. (true, "A") becomes [true,"A"], the same row layout load
     * reads.
     */
    public static void saveOverridenSeries(ReportParameters p, List<Pair<Boolean, String>> seriesPairs) {
        if (seriesPairs == null || seriesPairs.isEmpty()) {
            p.getReportDesignParameters().remove(D3_GRAPH_OVERRIDEN_SERIES);
        } else {
            p.putReportDesignParameter(D3_GRAPH_OVERRIDEN_SERIES,
                    StringUtil.toJSON(seriesPairs.stream().map(k -> new Object[]{k.left(), k.right()}).toList()));
        }
    }

    /**
     * Writes the three overlay lists every time, even when empty. The config map is written only
     * if save() returns non-null. XY configs also write or clear the series overrides.
     */
    public void save(ReportHelper helper) {
        ReportParameters rp = getReportParameters(helper);
        rp.putDataProviderParameter(D3_GRAPH_TEXTBOXES, StringUtil.toJSON(getChartConfig().getTextBoxes().stream().map(SimpleTextBox::toMap).toList()));
        rp.putDataProviderParameter(D3_GRAPH_CUSTOM_LINES, StringUtil.toJSON(getChartConfig().getCustomLines().stream().map(CustomLine::toMap).toList()));
        rp.putDataProviderParameter(D3_GRAPH_CUSTOM_POINTS, StringUtil.toJSON(getChartConfig().getCustomPoints().stream().map(CustomPoint::toMap).toList()));
        var conf = getChartConfig().save();
        if (conf != null) {
            rp.putDataProviderParameter(D3_GRAPH_CONFIG, conf);
        }
        if (getChartConfig() instanceof StandardXYChartConfig xy) {
            List<Pair<Boolean, String>> seriesPairs = xy.getSeriesPairs();
            saveOverridenSeries(rp, seriesPairs);
        }
    }

    protected void setUpChartConfig(ReportHelper helper, boolean newReport) {
        setUpChartConfig(getChartConfig(), helper);
    }

    /**
     * Builds the regional format array as [decimal separator, grouping separator, "3", ""]. A
     * separator char of 0 becomes an empty string, so a '.' decimal with no grouping gives [".",
     * "", "3", ""].
     */
    public static void setUpChartConfig(JSChartConfig config, ReportHelper helper) {
        RegionalSettings regionalSettings = helper.getTreePreferences().getRegionalSettings();
        String groupingSeparator = regionalSettings.getGroupingSeparator() != 0 ? regionalSettings.getGroupingSeparator() + "" : "";
        String decimalSeparator = regionalSettings.getDecimalSeparator() != 0 ? regionalSettings.getDecimalSeparator() + "" : "";
        String decimalDigits = "3";
        config.setRegionalFormat(new String[]{
                decimalSeparator, groupingSeparator,
                decimalDigits, ""});
    }

    /**
     * The design parameter keyed by the original report id is read as a map and its ChartTitle
     * entry is used. When there is no map or no entry, the result falls back to getTitle. That
     * fallback is computed on every call, even when a title is found.
     */
    protected String getChartTitle(ReportHelper helper) {
        return (String) Optional.ofNullable((Map<String, Object>) getReportParameters(helper).getReportDesignParameters().get(getOriginalReportID(helper)))
                .map(m -> m.get("ChartTitle"))
                .orElse(getTitle(helper));

    }

    protected String getOriginalReportID(ReportHelper helper) {
        return helper.getConfig().getId();
    }

    /**
     * All refreshes are deferred to the UI queue and skip any controller that is unset or has been
     * cleared on close.
     */
    protected void refreshControllers() {
        EditorsUtil.asyncExec(() -> {
            if (formatAxesController != null) {
                formatAxesController.refresh();
            }
            if (chartLabelsController != null) {
                chartLabelsController.refresh();
            }
            if (chartToolsController != null) {
                chartToolsController.refresh();
            }

            if (chartFontsController != null) {
                chartFontsController.refresh();
            }
        });

    }

    /**
     * Debounces resizes. Each event sets the flag and schedules a check 500 ms later, and the
     * first check that sees the flag clears it and renders. Events at 0, 100 and 200 ms lead to a
     * single render at 500 ms.
     */
    protected void onResize() {
        plannedResize = true;
        Display.getDefault().timerExec(500, () -> {
            if (plannedResize) {
                plannedResize = false;
                render();
            }
        });
    }

    /**
     * Clears only the axes and labels controllers, because several callbacks check those two for
     * null. The renderer is shut down, after which scripts should not be sent.
     */
    public void onCloseViewer() {
        formatAxesController = null;
        chartLabelsController = null;
        isClosed = true;
        getJSRenderer().shutdown();
    }

    protected static ReportParameters getReportParameters(ReportHelper helper) {
        return helper.getDataContextInput().getReportParameters();
    }

    protected List<String> getDependencies() {
        return List.of();
    }

    /**
     * Joins the templates named "<name>.<extension>" in list order, with missing templates adding
     * nothing. For example, ["axis", "bar"] with "css" gives the text of axis.css followed by
     * bar.css.
     */
    public static String getDependendenciesScript(List<String> deps, String extension) {
        return deps.stream().map(name -> D3JS.getTemplate(name + "." + extension).orElse("")).collect(Collectors.joining());
    }

    /**
     * Setup order: build the config from the page, make the JSON data, set the title, apply saved
     * state, then attach the data. Only then is the viewer made. Any failure in the try block is
     * logged and setup stops there, but the mouse filter and renderer are still created.
     */
    @Override
    public void fillDataArea(Composite dataArea, ReportHelper helper) {

        dataArea.setLayout(new FillLayout());

        try {
            setChartConfig(createChartConfig(getHTMLContent(), helper));
            String jsonData = createData(extractData(helper), helper);
            getChartConfig().setTitle(getChartTitle(helper));
            // load runs first, so its return value is passed as the newReport flag.
            setUpChartConfig(helper, load(helper));
            if (!Strings.isNullOrEmpty(jsonData)) {
                getChartConfig().setChartJSONData(jsonData);
            }

            // The load callback creates the chart object before the first render, then refreshes
            // the controllers from the config. The resize callback goes to onResize, and the
            // initial HTML comes from the config.
            graphViewer = new JSViewer(dataArea, Optional.of(() -> {
                createChartObject();
                render();
                EditorsUtil.asyncExec(this::refreshControllers);
            }), Optional.of(this::onResize), Optional.of(getChartConfig().getInitialHtml()));
            graphViewer.setDataSupplier(getChartConfig()::getChartJSONData);
            // The chart reports its current axis ranges. These become the config's scale, and the
            // axes controller takes them as its original ranges so later edits can be compared
            // against them.
            graphViewer.setOnCurrentScale(scale -> {
                setScale(scale);
                EditorsUtil.asyncExec(() -> {
                    if (formatAxesController != null) {
                        formatAxesController.fillOriginalRanges(getChartConfig().getCurrentScale());
                        formatAxesController.refresh();
                    }
                });
            });
            graphViewer.setOnCurrentInterval(interval -> {
                getChartConfig().setIntervals(interval);
                EditorsUtil.asyncExec(() -> {
                    if (formatAxesController != null) {
                        formatAxesController.fillOriginalIntervals(getChartConfig().getIntervals());
                        formatAxesController.refresh();
                    }
                });
            });
            // args holds a text box id and a new position. The matching box is replaced by a copy
            // with the same id and text and the position converted for the current render size;
            // other boxes are kept as they are.
            graphViewer.setTextBoxChangeConsumer(args -> EditorsUtil.asyncExec(() -> {
                Pair<Integer, Integer> renderResolution = getRenderResolution();
                List<SimpleTextBox> textBoxes = getChartConfig().getTextBoxes()
                        .stream().map(b -> b.id().equals(args.left()) ? new SimpleTextBox(args.left(),
                                b.text(), SimpleTextBox.convertToLocal(renderResolution.left(), renderResolution.right(), args.right())) : b).toList();
                getChartConfig().setTextBoxes(textBoxes);
            }));
            setUpGraphViewer(graphViewer);
            graphViewer.setOnShowAxes(showAxes -> {
                getChartConfig().setShowAxes(showAxes);
                getJSRenderer().execute(getChartConfig().getShowAxesScript());
                formatAxesController.refresh();
            });
            graphViewer.setOnShowGridLines(showGridLines -> {
                getChartConfig().setShowGrid(showGridLines);
                getJSRenderer().execute(getChartConfig().getShowGridLinesScript());
                formatAxesController.refresh();
            });
            // Each axis interval is raised to at least AxesController's minimum for that axis
            // range. Scale indices 0 and 1 belong to X and feed interval 0; indices 2 and 3 belong
            // to Y and feed interval 1. The chart is then redrawn.
            graphViewer.setOnManualScale(manualScale -> {
                getChartConfig().setManualScale(manualScale);
                double[] minIntervals = {
                        Math.max(AxesController.minimumInterval(getChartConfig().getCurrentScale()[0], getChartConfig().getCurrentScale()[1]).doubleValue(),
                                getChartConfig().getIntervals()[0]),
                        Math.max(AxesController.minimumInterval(getChartConfig().getCurrentScale()[2], getChartConfig().getCurrentScale()[3]).doubleValue(),
                                getChartConfig().getIntervals()[1])};
                getChartConfig().setIntervals(minIntervals);
                render();
            });
            // Clicking an axis in the plot expands only that axis's subsection in the side panel;
            // other actions are ignored.
            graphViewer.setOnPlotAction(action -> {
                switch (action) {
                    case "x.axis" -> chartControlsPanel.expandOnly("Axes\\X Axis");
                    case "y.axis" -> chartControlsPanel.expandOnly("Axes\\Y Axis");
                    default -> {
                    }
                }
            });


            // Runs through graphViewer.runLater. remove filters out every box with the given id
            // and redraws only the text box layer.
            graphViewer.setOnTextBoxAction(args -> graphViewer.runLater(() -> {
                Consumer<String> remove = (id) -> {
                    getChartConfig().setTextBoxes(List.copyOf(Collections2.filter(getChartConfig().getTextBoxes(),
                            k -> !k.id().equals(id))));
                    getJSRenderer().execute(getChartConfig().getRenderTextBoxesScript());
                };
                switch (args.left()) {
                    case "editTextBox" -> {
                        // Opens the edit dialog for the box with that id. The result is empty when
                        // the id is not found or the dialog returns nothing, and then nothing
                        // changes.
                        Optional<SimpleTextBox> result = Iterables.tryFind(getChartConfig().getTextBoxes(), k -> k.id().equals(args.right()))
                                .toJavaUtil().map(
                                        b -> ChartToolsController.editTextBox(b.text(), b.size()).orElse(null));
                        if (result.isPresent()) {
                            // The edited box is appended first, then remove is run for the edited
                            // id, and remove also redraws the text boxes.
                            getChartConfig().setTextBoxes(Stream.concat(getChartConfig().getTextBoxes().stream(),
                                    Stream.of(result.get())).toList());
                            remove.accept(args.right());
                        }
                    }
                    case "deleteTextBox" -> remove.accept(args.right());
                }
            }));
        graphViewer.setMouseEventsConsumer(this::updateContextMenu);
        graphViewer.setRegionSpecificActionsSupplier(this::regionSpecificContextMenu);

        // The editableMarkers design parameter defaults to false and is cast to boolean; marker
        // editing is wired only for StandardXYChartConfig.
        boolean markersEditable = (boolean) getReportParameters(helper).getReportDesignParameters().getOrDefault("editableMarkers", false);
        if (markersEditable) {
            JSChartConfig chartConfig = getChartConfig();
            if (chartConfig instanceof StandardXYChartConfig) {
                StandardXYChartConfig xyConfig = (StandardXYChartConfig) chartConfig;
                xyConfig.setEditableMarkers(markersEditable);
                // An optional consumer stored under editableMarkersDataConsumer is passed to the
                // viewer as its data updated consumer.
                Object o = getReportParameters(helper).getReportDesignParameters().get("editableMarkersDataConsumer");
                if (o != null) {
                    Consumer<String> consumer = (Consumer<String>) o;
                    graphViewer.setDataUpdatedConsumer(consumer);
                }
                graphViewer.setOnAddPoint(args -> {
                    String script = xyConfig.getAddPointScript("[" + args.left() + "," + args.right() + "]");
                    getJSRenderer().execute(script);
                });
                graphViewer.setOnRemovePoint(marker -> {
                    // Markers come as "x,y"; the first two comma fields are rebuilt as "[x,y]" for
                    // the remove script.
                    String[] split = marker.split(",");
                    String script = xyConfig.getRemovePointScript("[" + split[0] + "," + split[1] + "]");
                    getJSRenderer().execute(script);
                });
                graphViewer.setOnEditPoint(marker -> {
                    String[] split = marker.split(",");
                    // A cancelled dialog returns null and the marker stays. Otherwise the old
                    // point is removed, with an extra true argument, and the new one is added.
                    String[] point = getEditedCoordinates(split, helper);
                    if (point == null) {
                        return;
                    }
                    String script = xyConfig.getRemovePointScript("[" + split[0] + "," + split[1] + "], true");
                    getJSRenderer().execute(script);
                    script = xyConfig.getAddPointScript("[" + point[0] + "," + point[1] + "]");
                    getJSRenderer().execute(script);
                });
            }
        }

        } catch (Exception E) {
            LoggingUtil.getLog().error("", E);
        }

        // Display-wide MouseUp filter. The data area's rectangle is moved into display coordinates
        // and compared with the cursor, and the chart's context menu is hidden when the cursor is
        // outside it.
        Listener filterListener = event -> {
            if (dataArea.isDisposed()) {
                return;
            }
            Point bluh = dataArea.toDisplay(0, 0);
            Rectangle clientRect = new Rectangle(bluh.x, bluh.y, dataArea.getBounds().width, dataArea.getBounds().height);
            if (graphViewer != null && !clientRect.contains(event.display.getCursorLocation())) {
                graphViewer.hideContextMenu();
            }
        };

        // hide the chart context menu when the mouse is released outside the chart area
        PlatformUI
                .getWorkbench()
                .getDisplay()
                .addFilter(SWT.MouseUp, filterListener);
        // Removes the display filter and closes the viewer when the data area is disposed, so the
        // display no longer holds the filter after the chart is gone.
        dataArea.addDisposeListener(e -> {
            PlatformUI.getWorkbench().getDisplay().removeFilter(SWT.MouseUp, filterListener);
            onCloseViewer();
        });
        // Made after the viewer, since it wraps it. Callbacks look up the renderer through
        // getJSRenderer only when they run.
        renderer = new JSRenderer(graphViewer);
    }

    /**
     * The subclass dependencies plus the report's own id feed both the style and the body scripts;
     * the base scripts get only wv-image-saver.
     */
    private String getHTMLContent() {
        String id = getReportID();
        List<String> dependencies = getDependencies();
        List<String> dependenciesForAll = IterableUtil.concatLists(dependencies, List.of(id));
        List<String> dependenciesForAll2 = List.of("wv-image-saver");
        return getHTMLContent(dependenciesForAll, dependenciesForAll, dependenciesForAll2);
    }

    /**
     * Fills four placeholders in template.html. Styles and base scripts are prefixed with the
     * common templates, and the head gets the D3 library. The template is read with get(), so it
     * has to exist.
     */
    public static String getHTMLContent(List<String> dependenciesForChartStyle, List<String> dependenciesForChartBody, List<String> dependenciesForChartBase) {
        String htmlTemplate = D3JS.getTemplate("template.html").get();
        return htmlTemplate.replace("<!--CHARTCSS-->", getDependendenciesScript(IterableUtil.concatLists(List.of("common"), dependenciesForChartStyle), "css"))
                .replace("<!--BODYSCRIPT-->", getDependendenciesScript(dependenciesForChartBody, "js"))
                .replace("<!--COMMONSCRIPT-->", getDependendenciesScript(IterableUtil.concatLists(List.of("common"), dependenciesForChartBase), "js"))
                .replace("<!--HEADSCRIPT-->", D3JS.getD3Library());
    }

    /**
     * A null or empty result leaves the chart's existing data alone and skips the redraw;
     * otherwise the data is pushed and the chart redrawn.
     */
    public void updateDataArea(ReportHelper helper) {
        String jsonData = createData(extractData(helper), helper);
        if (!Strings.isNullOrEmpty(jsonData)) {
            getChartConfig().setChartJSONData(jsonData);
            render(true);
        }
    }

    /**
     * Only stores the scale; nothing is redrawn until the next render.
     */
    public void updateScale(double scale) {
        getChartConfig().setScale(scale);
    }

    abstract protected String createData(DATA data);

    protected String createData(DATA data, ReportHelper helper) {
        return createData(data);
    }

    protected DATA extractData(ReportHelper helper) {
        return extractData(getReportParameters(helper), helper.getTreePreferences());
    }

    /**
     * The default returns null, so a subclass that does not override it passes null to createData.
     */
    protected DATA extractData(ReportParameters rp, TreePreferencesCache prefs) {
        return null;
    }

    /**
     * Returns the viewer's full area at origin 0,0, or an empty rectangle before the viewer
     * exists.
     */
    protected Rectangle getBounds() {
        if (graphViewer != null) {
            return new Rectangle(0, 0, graphViewer.getSize().x, graphViewer.getSize().y);
        }
        return new Rectangle(0, 0, 0, 0);
    }

    /**
     * On context menu events, pushes the current show axes, grid lines and zero crossing flags to
     * the viewer's menu.
     */
    protected void updateContextMenu(JSBridge.ContextMouseEvent event) {
        if (event.action.contains("contextmenu")) {
            graphViewer.updateContextMenu(ImmutableMap.of("showAxes", getChartConfig().isShowAxes(),
                    "showGridLines", getChartConfig().isShowGrid(),
                    "showZeroCrossing", getChartConfig().isShowZeroCrossing()));
        }
    }

    /**
     * Custom points are tested before custom lines and the first hit wins, so a click within
     * tolerance of both offers only Remove Point. The action removes by id and redraws only that
     * layer.
     */
    private Optional<Pair<String, Runnable>> regionSpecificContextMenu(JSBridge.ContextMouseEvent event) {
        if (event.action.contains("contextmenu")) {
            Optional<CustomPoint> point = getChartConfig().getCustomPoints().stream()
                    .filter(k -> k.hitWithTolerance(getChartConfig().getCurrentScale(), event.domainX, event.domainY)).findAny();
            if (point.isPresent()) {
                Runnable action = () -> {
                    final List<CustomPoint> customPoints = getChartConfig().getCustomPoints().stream().filter(k -> !k.id().equals(point.get().id())).toList();
                    getChartConfig().setCustomPoints(customPoints);
                    getJSRenderer().execute(getChartConfig().getRenderCustomPointsScript());
                };
                return Optional.of(new Pair<>("Remove Point", action));
            }
            Optional<CustomLine> lineRegion = getChartConfig().getCustomLines().stream()
                    .filter(k -> k.hitWithTolerance(getChartConfig().getCurrentScale(), event.domainX, event.domainY)).findAny();
            if (lineRegion.isPresent()) {
                Runnable action = () -> {
                    final List<CustomLine> customLines = getChartConfig().getCustomLines().stream().filter(k -> !k.id().equals(lineRegion.get().id())).toList();
                    getChartConfig().setCustomLines(customLines);
                    getJSRenderer().execute(getChartConfig().getRenderCustomLinesScript());
                };
                return Optional.of(new Pair<>("Remove Line", action));
            }
        }
        return Optional.empty();
    }

    /**
     * Applies the panel controllers to the config. A sync redraw is done when the range,
     * intervals, numeric formats, log scale or fonts differ. Otherwise only the axes and grid
     * toggles that actually changed are sent as scripts.
     */
    protected void updateChartWithContoller() {
        var config = getChartConfig();
        if (formatAxesController != null) {
            boolean render = false;
            NumericFormatInfo numericFormatX = formatAxesController.getNumericFormatX();
            NumericFormatInfo numericFormatY = formatAxesController.getNumericFormatY();
            boolean logScaleY = formatAxesController.isLogScaleY();
            if (!Arrays.deepEquals(config.getCurrentScale(), formatAxesController.getRange()) ||
                    (!Arrays.equals(config.getIntervals(), formatAxesController.getIntervals())) ||
                    !config.getNumericFormatX().equals(numericFormatX) || !config.getNumericFormatY().equals(numericFormatY) ||
                    config.isLogScaleY() != logScaleY ||
                    (chartFontsController != null && (
                            !config.getAxesFont().equals(chartFontsController.getAxesFontData())
                                    || !config.getTitleFont().equals(chartFontsController.getTitleFont()) ||
                                    !config.getAxesTitleFont().equals(chartFontsController.getAxesTitleFont()) ||
                                    !config.getLegendFont().equals(chartFontsController.getLegendFont())))
            ) {
                render = true;
            }
            // Manual scale stays on while the controller's range or intervals differ from the
            // originals the chart reported. It goes off once both match again.
            config.setManualScale(!Arrays.deepEquals(formatAxesController.getRange(), formatAxesController.getOriginalRanges()) ||
                    !Arrays.equals(formatAxesController.getIntervals(), formatAxesController.getOriginalntervals()));
            config.setLogScaleY(logScaleY);
            // Goes through setScale, which copies the array and forces manual scale when the Y
            // axis is logarithmic.
            setScale(formatAxesController.getRange());
            config.setIntervals(formatAxesController.getIntervals());
            boolean wasShowAxes = config.isShowAxes();
            boolean wasGridLines = config.isShowGrid();
            config.setShowAxes(formatAxesController.isShowAxes());
            config.setShowGrid(formatAxesController.isShowGridLines());
            config.setNumericFormatX(numericFormatX);
            config.setNumericFormatY(numericFormatY);
            if (chartFontsController != null) {
                config.setAxesFont(chartFontsController.getAxesFontData());
                config.setTitleFont(chartFontsController.getTitleFont());
                config.setAxesTitleFont(chartFontsController.getAxesTitleFont());
                config.setLegendFont(chartFontsController.getLegendFont());
            }
            if (render) {
                renderSync();
            } else {
                // XOR is true only when the toggle changed, e.g. axes shown before and hidden now.
                if (wasShowAxes ^ formatAxesController.isShowAxes()) {
                    getJSRenderer().execute(config.getShowAxesScript());
                }
                if (wasGridLines ^ formatAxesController.isShowGridLines()) {
                    getJSRenderer().execute(config.getShowGridLinesScript());
                }
            }
        }
        if (chartLabelsController != null) {
            // Title and axis labels are updated by their own scripts without a full redraw, and
            // only when they differ from the config.
            if (!config.getTitle().equals(chartLabelsController.getChartTitle())) {
                config.setTitle(chartLabelsController.getChartTitle());
                getJSRenderer().execute(config.getSetTitleScript());
            }
            if (!config.getAxesTitles().left().equals(chartLabelsController.getXAxisLabel()) || !config.getAxesTitles().right().equals(chartLabelsController.getYAxisLabel())) {
                config.setAxesTitles(new Pair<>(chartLabelsController.getXAxisLabel(), chartLabelsController.getYAxisLabel()));
                getJSRenderer().execute(config.getSetAxesLabelsScript());
            }
        }
        if (chartToolsController != null) {
            // A grayscale change needs a full sync redraw, which can happen on top of one from the
            // axes step above.
            if (chartToolsController.isGrayscale() != config.isGrayscale()) {
                config.setGrayscale(chartToolsController.isGrayscale());
                renderSync();
            }
            // Each pop is expected to hand over a pending request once, so the same apply does not
            // add a box, line or point twice. Each change redraws only its own layer.
            chartToolsController.popNewTextBox().ifPresent(box -> {
                config.setTextBoxes(Stream.concat(config.getTextBoxes().stream(), Stream.of(box)).toList());
                getJSRenderer().execute(config.getRenderTextBoxesScript());
            });
            if (chartToolsController.popRemoveTextBoxes()) {
                config.setTextBoxes(List.of());
                getJSRenderer().execute(config.getRenderTextBoxesScript());
            }
            chartToolsController.popNewCustomLine().ifPresent(line -> {
                config.setCustomLines(Stream.concat(config.getCustomLines().stream(), Stream.of(line)).toList());
                getJSRenderer().execute(config.getRenderCustomLinesScript());
            });
            if (chartToolsController.popRemoveLines()) {
                config.setCustomLines(List.of());
                getJSRenderer().execute(config.getRenderCustomLinesScript());
            }
            chartToolsController.popNewCustomPoint().ifPresent(point -> {
                config.setCustomPoints(Stream.concat(config.getCustomPoints().stream(), Stream.of(point)).toList());
                getJSRenderer().execute(config.getRenderCustomPointsScript());
            });
            if (chartToolsController.popRemovePoints()) {
                config.setCustomPoints(List.of());
                getJSRenderer().execute(config.getRenderCustomPointsScript());
            }
        }
    }

    /**
     * Stores a copy of the array, so later changes to the caller's array do not change the config.
     * A logarithmic Y axis always forces manual scale.
     */
    protected void setScale(Double[] scale) {
        getChartConfig().setCurrentScale(scale.clone());
        if (getChartConfig().isLogScaleY()) {
            getChartConfig().setManualScale(true);
        }
    }

    /**
     * Swaps in a hidden, event-free clone at the export zoom, optionally rendering to canvas, and
     * draws it synchronously at the requested size. The original config is returned so the caller
     * can restore it.
     */
    protected JSChartConfig prepareImageSaving(int width, int height, double zoom, Optional<Boolean> canvas) {
        getJSRenderer().reset();
        JSChartConfig outerConfg = getChartConfig();
        JSChartConfig clone = createChartConfig(outerConfg);
        clone.setVisible(false);
        clone.setNoEvents(true);
        clone.setScale(zoom);
        canvas.ifPresent(clone::setRenderToCanvas);
        setChartConfig(clone);
        render(new Pair<>(width, height), getJSRenderer()::executeSync, false);
        return outerConfg;
    }

    /**
     * Exports through the SVG path, dividing the vertical zoom by the screen zoom ratio; for
     * example, 2.0 at a ratio of 1.25 becomes 1.6. The SVG stream is closed after it is converted
     * to PNG, and a conversion error is rethrown unchecked.
     */
    @Override
    public void saveToImageAsync(ReportHelper helper, int width, int height, Pair<Double, Double> zooms, BiConsumer<byte[], SaveFormat> consumer) {
        saveToSVGAsync(helper, width, height, new Pair<>(zooms.left(), zooms.right() / getZoomScale()), ((stream, fmt) -> {
            try (stream) {
                consumer.accept(SVGUtil.convertSVGtoPNG(stream), SaveFormat.PNG);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
    }

    /**
     * Encodes the SVG text with the platform default charset.
     */
    private static InputStream toInputStream(String svg) throws IOException {
        return CharSource.wrap(svg).asByteSource(Charset.defaultCharset()).openStream();
    }

    /**
     * Saving runs as five synchronous calls with delays 1 through 5: one before the loop and four
     * inside it, ending when iter reaches 6. Only the last result is used. The original config is
     * put back before that result is checked.
     */
    @Override
    public void saveToSVGAsync(ReportHelper helper, int width, int height, Pair<Double, Double> zooms, BiConsumer<InputStream, SaveFormat> consumer) {
        JSChartConfig outerConfig = prepareImageSaving(width, height, zooms.right(), Optional.of(false));
        getJSRenderer().executeSync("vwImageSaver = new WVImageSaver(chartObject)");
        Function<Integer, Object> saveOnce = delay -> {
            return getJSRenderer().executeSync(JSChartConfig.format("vwImageSaver.saveSVGSequential(%f, %d);", zooms.right(), delay));
        };
        int iter = 1;
        Object svg = saveOnce.apply(iter++);

        do {
            svg = saveOnce.apply(iter++);
        } while (iter > 0 && iter < 6);
        setChartConfig(outerConfig);

        // A string result is handed to the consumer later on the UI queue, and the live chart is
        // redrawn afterwards unless the viewer has closed. Any other result redraws at once and
        // fails the save.
        if (svg instanceof String svgString) {
            Display.getCurrent().asyncExec(() -> {
                try (InputStream inputStream = toInputStream(svgString)) {
                    consumer.accept(inputStream, SaveFormat.SVG);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {
                    if (!isClosed) {
                        // refresh our chart after any save processes
                        render();
                    }
                }
            });
        } else {
            render();
            throw new RuntimeException("Saving SVG failed");
        }
    }

    protected void setChartConfig(JSChartConfig config) {
        this.chartConfig = config;
    }

    protected abstract String getReportID();

    /**
     * Subclasses override this to return their own config type; the page HTML is the template.
     */
    protected JSChartConfig createChartConfig(String template, ReportHelper helper) {
        return new JSChartConfig(template);
    }

    /**
     * Copies an existing config; used only for the hidden export clone.
     */
    protected JSChartConfig createChartConfig(JSChartConfig config) {
        return new JSChartConfig(config);
    }

    protected JSRenderer getJSRenderer() {
        return renderer;
    }

    protected JSChartConfig getChartConfig() {
        return chartConfig;
    }

    public ChartControlsPanel getPanel() {
        return chartControlsPanel;
    }

    @Override
    public double getScale(ReportHelper helper) {
        return chartConfig.getScale();
    }

    /**
     * Text selected in the page is copied as plain text. With no selection, or an empty one, the
     * chart is copied as an image using the viewer's bounds.
     */
    @Override
    public void copyToClipboard(Clipboard clipboard, ReportHelper helper) {
        Object selection = getJSRenderer().executeSync("window.getSelection().toString();");
        if (selection instanceof String tmp && !tmp.isEmpty()) {
            ClipboardUtil.copyTextData(tmp);
        } else {
            new ChartFileUtil(helper).doCopy(this, getBounds());
        }
    }

    public void setOnExitAction(Runnable onExitAction) {
        this.graphViewer.setOnExitAction(onExitAction);
    }

    /**
     * split holds the marker's x and y as text. The dialog opens at that point, bounded by the
     * axes controller's current range. OK returns the new coordinates via Double.toString, and
     * cancel returns null.
     */
    private String[] getEditedCoordinates(String[] split, ReportHelper helper) {
        DoublePoint current = new DoublePoint(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
        var dialog = new AddEditPointDialog(helper.getTreePreferences(), formatAxesController.getRange(), current);
        if (dialog.open() == org.eclipse.jface.window.Window.OK) {
            var newPoint = dialog.getPoint();
            return new String[]{Double.toString(newPoint.x()), Double.toString(newPoint.y())};
        }
        return null;
    }

    /**
     * Builds a scale spinner with a link to the display preferences page. There are three columns
     * when setFillColumnsEqualWidth is true and two otherwise. The spinner's 2 digits mean the
     * range 25 to 400 reads as 0.25 to 4.00, stepping by 0.05 or 0.10 per page.
     */
    public static Spinner createScaleControls(Composite parent, int marginHeight, int verticalSpan, int alignment, boolean setFillColumnsEqualWidth, double scale) {
        Composite result = new Composite(parent, SWT.NONE);
        result.setLayout(GridLayoutFactory.swtDefaults().margins(0, marginHeight).numColumns(setFillColumnsEqualWidth ? 3 : 2).create());
        result.setLayoutData(GridDataFactory.swtDefaults()
                .span(1, verticalSpan).align(alignment, SWT.TOP).create());

        int scaleInt = ImageDimensionsComposite.convertDoubleScaleToSpinnerScale(scale);
        Spinner scaleSpinner = DialogUtilities.createSpinnerAndLabel(result, "Scale:");
        scaleSpinner.setValues(scaleInt, 25, 400, 2, 5, 10);
        Link resetLink = new Link(result, SWT.NONE);
        resetLink.setText("<a>Set Default Scale</a>");
        resetLink.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> {
            ApplicationPreferencesDialog.open(result.getShell(), "ApplicationPreferences_Display");
        }));

        // In three column mode the link sits beside the spinner with a 5 pixel indent; in two
        // column mode it takes a full row under it.
        if (setFillColumnsEqualWidth) {
            resetLink.setLayoutData(GridDataFactory.swtDefaults().indent(5, 0).create());
        } else {
            resetLink.setLayoutData(GridDataFactory.swtDefaults().align(alignment, SWT.TOP).span(2, 1).create());
        }
        return scaleSpinner;
    }

}
