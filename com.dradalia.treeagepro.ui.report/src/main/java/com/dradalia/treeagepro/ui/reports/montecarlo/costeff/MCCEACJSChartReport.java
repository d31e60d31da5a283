/*
 * Plots the cost-effectiveness acceptability curve from the analysis database. Rows from the
 * acceptability writer's extraction are grouped by strategy into XY series of willingness-to-pay
 * against the share of iterations cost-effective. The viewer also adds a metadata action for
 * packaged sensitivity reports, a link to the text version, strategy formatting controls and
 * number formats for both axes.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.report.montecarlo.ce.MCAcceptabilityTextReportWriter;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityMetadataReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;

public class MCCEACJSChartReport extends XYChartReportViewer {
    @Override
    protected List<XYChartSeries> extractData(ReportHelper helper) {
        // Axis titles are reset on every extraction, so they override whatever the config held
        // before.
        getChartConfig().setAxesTitles(new Pair<>("Willingness-to-Pay", "% Iterations Cost-Effective"));
        try {
            // A linked multimap keeps keys and values in insertion order. Rows A(0,x), B(0,y),
            // A(1000,z) therefore give series A with two points, followed by series B.
            ListMultimap<String, DoublePoint> map = LinkedListMultimap.create();
            MCAcceptabilityTextReportWriter.extractFromDB(helper)
                    .forEach(line -> map.put(line.strategy(), new DoublePoint(line.weight(), line.value())));
            return map.keySet().stream()
                    .map(key -> new XYChartSeries(key, map.get(key)))
                    .toList();
        } catch (SQLException e) {
            // A database failure is logged and null is returned rather than an empty list.
            LoggingUtil.getLog().error("", e);
            return null;
        }
    }

    /**
     * The metadata action is added first, and only when the parameters carry the packaged-report
     * key; the view actions are appended only when includeViewActions is true.
     */
    @Override
    protected List<IAction> getReportActions(ReportHelper helper, boolean includeViewActions) {
        Stream.Builder<IAction> actions = Stream.builder();
        if (getReportParameters(helper).getDataProviderParameters().containsKey((SensitivityOutput.PACKAGED_REPORT_KEY))) {
            actions.add(SensitivityMetadataReport.getAction(helper));
        }
        if (includeViewActions) {
            getActions(helper).forEach(actions::add);
        }
        return actions.build().toList();
    }

    /**
     * Looks up the active workbench page when called, so an active workbench window must exist at
     * that point.
     */
    public static List<IAction> getActions(ReportHelper helper) {
        return List.of(new ReportAction(Messages.CostEffBaseReport_0, "montecarlo-CEAC-text", PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                helper.getDataContextInput()));
    }

    /**
     * Strategy formatting controls are added to the section before the base class's plot-format
     * controls.
     */
    @Override
    protected void createPlotFormatArea(ChartControlsPanel.TPSection section) {
        new StrategyFormatContributor<>(section, this::getChartConfig, this::getJSRenderer).fill(this::getChartConfig);
        super.createPlotFormatArea(section);
    }

    /**
     * Number formats are set only when formatNumbers is true: cost-effectiveness format on the WTP
     * axis and probability format on the percentage axis.
     */
    @Override
    protected void setUpChartConfig(ReportHelper helper, boolean formatNumbers) {
        super.setUpChartConfig(helper, formatNumbers);
        if (formatNumbers) {
            getChartConfig().setNumericFormatX(helper.getTreePreferences().getCostEffectivenessNF());
            getChartConfig().setNumericFormatY(helper.getTreePreferences().getProbabilityNF());
        }
    }

    @Override
    public String getChartTitle(ReportHelper helper) {
        return "CE Acceptability Curve";
    }
}
