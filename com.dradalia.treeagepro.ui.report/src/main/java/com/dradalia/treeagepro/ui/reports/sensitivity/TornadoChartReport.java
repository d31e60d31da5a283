/*
 * Draws a tornado chart for one strategy onto an SWT canvas and builds the side menu around it.
 * fillDataArea must run first, because it reads the strategy and variable ranges from the report
 * parameters and creates the canvas that the settings sections and the paint listener use.
 * Settings come from the report parameters or, when none are stored, from computed defaults. Each
 * change is merged into them and stored back, and a new paint listener is installed that renders
 * the chart off-screen to a bitmap and draws it. The save methods reload the strategy and
 * variables themselves and return empty content when no settings are stored; subclasses change the
 * payoff by overriding getAttribute and the payoff name hooks.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.PrefConst.Attributes;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.sensitivity.TornadoChartHelper;
import com.dradalia.treeagepro.report.sensitivity.TornadoChartSettings;
import com.dradalia.treeagepro.report.sensitivity.TornadoReport;
import com.dradalia.treeagepro.report.sensitivity.TornadoVariableRange;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.impl.MenuSectionWithLink;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.sensitivity.TornadoChartSettingsComposite.TornadoAxisSettingsComposite;
import com.dradalia.treeagepro.ui.reports.sensitivity.TornadoChartSettingsComposite.TornadoBarsSettingsComposite;
import com.dradalia.treeagepro.ui.reports.sensitivity.TornadoChartSettingsComposite.TornadoLegendSettingsComposite;
import com.dradalia.treeagepro.ui.reports.sensitivity.TornadoChartSettingsComposite.TornadoTitleSettingsComposite;
import com.dradalia.treeagepro.ui.reports.sensitivity.costeff.SensitivityOneWayIncrAction;
import com.dradalia.treeagepro.ui.reports.sensitivity.costeff.TornadoICERChartReport;
import com.dradalia.treeagepro.ui.reports.util.ContributionsHelper;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartFileUtil;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.ImageDataProvider;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Base class of Tornado Chart views for different payoffs.
 */
public class TornadoChartReport extends ChartReportViewer {
    /**
     * Drawing surface created in fillDataArea; it is null until then, and the settings callbacks
     * redraw it.
     */
    private Canvas canvas;
    /**
     * Set when the Axis section's control is built and passed to the paint listener so it can show
     * the computed axis range; it may still be null when applySettings runs.
     */
    private TornadoAxisSettingsComposite axisSettingsComposite;
    /**
     * Variable ranges for the current attribute and strategy, loaded by fillDataArea or the save
     * methods, and reloaded by applySettings for ICE when threshold variable values are switched
     * on.
     */
    protected List<TornadoVariableRange> variables;
    /**
     * Strategy name from the report design parameters; when it is null the chart title has a
     * single line.
     */
    protected String strategyName;
    /**
     * Strategy index from TornadoReport.getStrategy, used for the baseline value and the range
     * list.
     */
    private int strategy;

    @Override
    public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent,
                                  ReportHelper helper, boolean isEmptyReport) {
        // Contributes, in this order, the text report, the metadata report, one line graph per
        // variable and then the chart settings sections.
        createTornadoTextReports(menuManager, helper, "tornadoText");
        SensitivityMetadataReport.addAction(menuManager, helper);
        createOneWaySensitivityReports(menuManager, helper, "sens1way");
        addChartSettingsSection(menuManager, helper);
    }

    /**
     * Builds four settings sections whose controls the menu creates later. It uses the stored
     * settings when present, otherwise defaults computed from the attribute, thresholds, baseline
     * value, payoff prefix and name, and variable count. Because it reads variables, fillDataArea
     * must already have run.
     */
    protected void addChartSettingsSection(IContributionManager menuManager, ReportHelper helper) {
        var attribute = getAttribute();
        var isThresholdsPresent = hasThresholds(helper);
        var hasThresholdVarValues = TornadoReport.hasThresholdVarValues(variables);
        var providedSettings = TornadoChartHelper.getProvidedSettings(helper);
        var settings = providedSettings == null ? TornadoReport.getDefaultTornadoChartSettings(
            false, attribute, isThresholdsPresent, hasThresholdVarValues, TornadoReport.getBaselineEV(strategy, helper),
            helper, getPayoffPref(helper), getPayoffName(helper, true), t -> getTitle(helper, t), variables.size(),
            false, true, true) : providedSettings;
        // The supplier reads the field on each call, so the bars control still sees the list after
        // applySettings replaces it.
        addSection(menuManager, "Chart Options",
                (p, l) -> new TornadoBarsSettingsComposite(p, l, settings.barsSettings(), attribute, strategy,
                        () -> variables, onSettingsChange(helper, TornadoChartSettings::setBarsSettings), isThresholdsPresent, helper));
        // The Axis control is kept in a field so that later paint listeners can push the computed
        // axis range into it.
        addSection(menuManager, "Axis", (p, l) -> {
            axisSettingsComposite = new TornadoAxisSettingsComposite(p, l, settings.axisSettings(),
                    onSettingsChange(helper, TornadoChartSettings::setAxisSettings), helper);
            return axisSettingsComposite;
        });
        addSection(menuManager, "Legend",
                (p, l) -> new TornadoLegendSettingsComposite(p, l, settings.legendSettings(),
                        onSettingsChange(helper, TornadoChartSettings::setLegendSettings), helper, attribute.isIncremental()));
        // Building the Title control also applies the initial settings, which installs the first
        // chart paint listener; before that the canvas has no painter from this class.
        addSection(menuManager, "Title",
                (p, l) -> {
                    var titleSettings = new TornadoTitleSettingsComposite(p, l, settings.titleSettings(),
                        onSettingsChange(helper, TornadoChartSettings::setTitleSettings), helper);
                    applySettings(settings, helper);
                    return titleSettings;
                });
    }

    /**
     * Returns a consumer that stores the changed part of the chart settings and redraws the chart.
     */
    private <SETTINGS> Consumer<SETTINGS> onSettingsChange(ReportHelper helper,
            BiFunction<TornadoChartSettings, SETTINGS, TornadoChartSettings> set) {
        // The changed part is merged into the current provided settings through the given setter,
        // for example TornadoChartSettings::setAxisSettings, and the result is stored and given a
        // new paint listener before the redraw.
        return settings -> {
            applySettings(set.apply(TornadoChartHelper.getProvidedSettings(helper), settings), helper);
            canvas.redraw();
        };
    }

    /**
     * Adds a chart settings section with a "Reset" link to the menu.
     */
    private static void addSection(IContributionManager menuManager, String title,
            BiFunction<Composite, Hyperlink, Composite> createControl) {
        // The menu creates the control later. The casts assume its parent sits in a TPSection
        // whose text client is the Reset hyperlink, and that link is passed to the factory
        // together with the parent.
        var section = new MenuSectionWithLink(title, "Reset");
        section.add(new ControlContribution(null) {
            @Override
            protected Control createControl(Composite parent) {
                ChartControlsPanel.TPSection tps = (ChartControlsPanel.TPSection) parent.getParent();
                Hyperlink textClient = (Hyperlink) tps.getTextClient();
                return createControl.apply(parent, textClient);
            }
        });
        menuManager.add(section);
    }

    protected void createOneWaySensitivityReports(IContributionManager menuManager, ReportHelper helper, String reportId) {
        // Each variable gets its own action in one group whose label carries the payoff name;
        // titles come from TornadoReport.getVariableTitle using the tree's numeric formatting.
        var menuMark = getOneWaySensitivityReportsGroup(helper);
        for (TornadoVariableRange range : variables) {
            addAction(menuManager, menuMark, createAction(reportId, range, helper,
                TornadoReport.getVariableTitle(range, helper.getTreePreferences().getNumericFormattingHelper())));
        }
    }

    protected IAction createAction(String reportId, TornadoVariableRange variable, ReportHelper helper, String title) {
        var attribute = getAttribute();
        // Incremental cost and incremental effectiveness use their own action; every other
        // attribute gets a parameterized report that writes the variable's parameters into the
        // editor input in setParameters.
        if (attribute == Attributes.INCRCOST || attribute == Attributes.INCREFF) {
            return new SensitivityOneWayIncrAction(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), helper, title,
                    variable.variableName, reportId, attribute, false);
        }
        return new ParameterizedAnalysisReportAction(title, reportId,
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), helper.getDataContextInput()) {

            @Override
            protected boolean setParameters() {
                TornadoReport.putVariableParameters(helper, editorInput.getReportParameters(), variable.variableName);
                // Returning true means the action always continues past this step.
                return true;
            }
        };
    }

    protected String getOneWaySensitivityReportsGroup(ReportHelper helper) {
        // Example: with payoff name Cost the group is the label, then " (Cost)", then a backslash
        // and a question mark; a null or empty name drops the parenthesis.
        var menuMark = Messages.cmd_TornadoChartReport_VariablesLineGraphs;
        var payoffName = getPayoffName(helper, false);
        if (!Strings.isNullOrEmpty(payoffName)) {
            menuMark += " (" + payoffName + ")";
        }
        menuMark += "\\?"; //$NON-NLS-1$
        return menuMark;
    }

    protected static void addAction(IContributionManager menuManager, String menuMark, IAction action) {
        ContributionsHelper.contributeAction(menuManager, menuMark, name -> action);
    }

    /** {@inheritDoc} */
    @Override
    public void fillDataArea(Composite parent, ReportHelper helper) {
        // Must run before the menu contributions and settings callbacks, since they read the
        // strategy, variables and canvas set here.
        var reportDesignParameters = helper.getDataContextInput().getReportParameters().getReportDesignParameters();
        strategy = TornadoReport.getStrategy(helper);
        strategyName = (String) reportDesignParameters.get("strategy");
        variables = fillRangeList(helper);

        // FillLayout makes the canvas take the whole data area, and double buffering paints
        // through an off-screen buffer.
        parent.setLayout(new FillLayout());
        canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
    }

    private boolean hasThresholds(ReportHelper helper) {

        // The incremental and ICER subclasses never report thresholds. Otherwise thresholds count
        // only when the output has more than one strategy and at least one variable carries them.
        if (this instanceof TornadoICERChartReport
                || this instanceof TornadoIncrChartReport) {
            return false;
        }

        if (getSensitivityOutput(helper).getStrategyCt() > 1) {
            for (TornadoVariableRange variable : variables) {
                if (variable.thresholds.isPresent()) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void applySettings(TornadoChartSettings settings, ReportHelper helper) {
        // Removing every paint listener first leaves exactly one chart painter, the one added
        // below; otherwise old listeners would keep drawing with their earlier settings.
        for (var l : canvas.getListeners(SWT.Paint)) {
            canvas.removeListener(SWT.Paint, l);
        }

        // in case ICE and ShowThrValVar is switched to true, update variables field
        if (getAttribute() == Attributes.ICE && settings.barsSettings().showThresholdVarValue()) {
            variables = fillRangeList(helper);
        }

        // store settings in the report design parameters
        helper.getDataContextInput().getReportParameters()
            .putReportDesignParameter("TornadoChartSettings", settings);

        // add another listener
        addTornadoCanvasPaintListener(canvas, settings, variables,
            TornadoReport.getBaselineEV(strategy, helper), helper, axisSettingsComposite);
    }

    /**
     * Adds a listener responsible for drawing Tornado Charts on the given canvas.
     */
    static void addTornadoCanvasPaintListener(Canvas canvas, TornadoChartSettings settings,
                List<TornadoVariableRange> variables, Double baselineEV, ReportHelper helper,
                TornadoAxisSettingsComposite axisSettings) {
        // One chart helper is shared by all repaints through this listener; each paint renders a
        // new image at the current client size and disposes of it after drawing.
        var chartHelper = new TornadoChartHelper(variables, baselineEV);
        canvas.addPaintListener(event -> {
            var rect = canvas.getClientArea();
            var nativeZoom = DPIUtil.getNativeDeviceZoom();
            // SWT asks the provider for pixel data at a zoom percentage. For example, a 400 by 300
            // client area at zoom 150 gives a 600 by 450 bitmap, while a native zoom of 150
            // becomes a scale of 1.5 for the chart helper.
            var image = new Image(null, (ImageDataProvider) (zoom) -> {
                var imageData = new ByteArrayInputStream(drawChart(chartHelper,
                        rect.width * zoom / 100, rect.height * zoom / 100, 1. * nativeZoom / 100, settings, helper));
                // The axis range is pushed after drawChart, so the Axis control reads the helper's
                // values from this draw.
                if (axisSettings != null) {
                    axisSettings.fillAxisRange(chartHelper.getAxisMin(),
                        chartHelper.getAxisMax(), chartHelper.getIntervalSize());
                }
                return new ImageData(imageData);
            });
            event.gc.drawImage(image, 0, 0);
            image.dispose();
        });
    }

    /**
     * Example: with strategy name Treat A the title is the prepared "Tornado Diagram" part, a
     * newline, then the prepared "Treat A" part.
     */
    protected String getTitle(ReportHelper helper, String defaultPayoffName) {
        String title = TornadoChartHelper.prepareTitlePart("Tornado Diagram");
        return strategyName == null ? title
                : title + "\n" + TornadoChartHelper.prepareTitlePart(strategyName);
    }

    protected String getPayoffName(ReportHelper helper, boolean inTitle) {
        return helper.getTreePreferences().getPayoffName(getAttribute(), inTitle);
    }

    protected String getPayoffPref(ReportHelper helper) {
        return TreePreferencesUtils.getPayoffPrefixByAttribute(helper.getTreePreferences(), getAttribute());
    }

    /**
     * Renders into an RGB BufferedImage and returns it encoded as BMP. The helper works in logical
     * units: with width 600 and a combined scale of 1.5 (display 1.5 times bars scale 1.0) it lays
     * out 400 units and scales them up by 1.5. A write failure is logged, and whatever bytes were
     * written are returned.
     */
    private static byte[] drawChart(TornadoChartHelper chartHelper, double width, double height, double scaleChartHelper,
            TornadoChartSettings settings, ReportHelper helper) {
        var image = new BufferedImage((int) Math.round(width), (int) Math.round(height), BufferedImage.TYPE_INT_RGB);
        var g2d = image.createGraphics();

        RegionalSettings regionalSettings = helper.getTreePreferences().getRegionalSettings();
        NumericFormatting format = new NumericFormatting(regionalSettings);

        double scale = scaleChartHelper * settings.barsSettings().scale();
        var decimalFormatBars = TornadoReport.getDecimalFormat(settings.axisSettings().axisNumericFormat(), helper);
        chartHelper.drawChart(g2d, width / scale, height / scale, scale, settings, decimalFormatBars, format);
        var out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, ImageFileFormat.BMP.getName(), out);
        } catch (IOException e) {
            LoggingUtil.getLog().error(e.getMessage(), e);
        }
        return out.toByteArray();
    }

    protected static SensitivityOutput getSensitivityOutput(ReportHelper helper) {
        return TornadoReport.getSensitivityOutput(helper);
    }

    private List<TornadoVariableRange> fillRangeList(ReportHelper helper){
        return TornadoReport.fillRangeList(getAttribute(), strategy, helper);
    }

    /**
     * The base chart shows expected value; a subclass overrides this to chart another payoff,
     * which also changes the range list, payoff name and prefix.
     */
    protected Attributes getAttribute() {
        return PrefConst.Attributes.EV;
    }

    protected static void createTornadoTextReports(IContributionManager menuManager, ReportHelper helper, String reportId) {
        menuManager.add(new ReportAction(Messages.TornadoChartReport_TornadoTextReport,
            reportId, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
            helper.getDataContextInput()));
    }

    @Override
    public void saveToImageAsync(ReportHelper helper, int w, int h, Pair<Double, Double> scales,
            BiConsumer<byte[], SaveFormat> onSuccess) {
        // Reloads the strategy and variables here rather than relying on fillDataArea. With no
        // stored settings the callback receives an empty byte array; otherwise the chart is drawn
        // at w by h using the right-hand scale of the pair.
        strategy = TornadoReport.getStrategy(helper);
        variables = fillRangeList(helper);

        byte[] content;
        var settings = TornadoChartHelper.getProvidedSettings(helper);
        if (settings == null) {
            content = new byte[0];
        } else {
            var chartHelper = new TornadoChartHelper(variables, TornadoReport.getBaselineEV(strategy, helper));
            content = drawChart(chartHelper, w, h, scales.right(), settings, helper);
        }
        onSuccess.accept(content, SaveFormat.BMP);
    }

    @Override
    public void saveToSVGAsync(ReportHelper helper, int w, int h, Pair<Double, Double> scales,
            BiConsumer<InputStream, SaveFormat> onSuccess) {
        // Follows the same reload and empty-content rule as saveToImageAsync, but the helper
        // produces SVG bytes from the payoff prefix and baseline value.
        strategy = TornadoReport.getStrategy(helper);
        variables = fillRangeList(helper);
        InputStream content;
        var settings = TornadoChartHelper.getProvidedSettings(helper);
        if (settings == null) {
            content = new ByteArrayInputStream(new byte[0]);
        } else {
            Double baseline = TornadoReport.getBaselineEV(strategy, helper);
            var svg = TornadoChartHelper.saveToSVG(helper, settings, getPayoffPref(helper), baseline, variables, w, h, scales);
            content = new ByteArrayInputStream(svg);
        }
        onSuccess.accept(content, SaveFormat.SVG);
    }

    @Override
    public double getScale(ReportHelper helper) {
        // This is the same bars scale that drawChart multiplies into its rendering scale.
        return TornadoChartHelper.getProvidedSettings(helper).barsSettings().scale();
    }

    @Override
    public void copyToClipboard(Clipboard clipboard, ReportHelper helper) {
        // The copy uses the canvas's current client area as the image size.
        new ChartFileUtil(helper).doCopy(this, canvas.getClientArea());
    }
}
