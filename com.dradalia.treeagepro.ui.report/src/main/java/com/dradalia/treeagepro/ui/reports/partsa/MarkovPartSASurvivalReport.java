/*
 * Shows Markov PartSA survival curves as an XY chart built from the MarkovSurvival table, and lets
 * the user combine it with other reports or turn it into a table. extractData reads the table
 * through PartSASurvivalJSReport.extractFromDB and turns each named series into a chart series. As
 * a side effect it stores the database path, the series names and the source model in fields.
 * getCombinableID and createCombinableInfo read those fields, so they rely on extractData having
 * run first.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;
import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.report.BaseReportInput;
import com.dradalia.treeagepro.ui.report.actions.ConvertSeriesToTableAction;
import com.dradalia.treeagepro.ui.report.actions.ScaleXAxisAction;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.CombinableInfo;
import com.dradalia.treeagepro.ui.reports.ICombinable;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
import com.dradalia.treeagepro.util.NameIndex;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;

public final class MarkovPartSASurvivalReport extends XYChartReportViewer implements ICombinable
{
	/**
	 * Series names in the multimap's key order, set by extractData and used both as the combinable
	 * ID and as combine metadata.
	 */
	private List<String> metadataSeriesNames;
	/**
	 * One copy of the model name per series, so its length always matches metadataSeriesNames.
	 */
	private List<String> metadataSourceModels;
	/**
	 * Database the curves were read from, passed to CombinableInfo as the dataset so the combine
	 * action can reopen it.
	 */
	private String databasePath;
	
	@Override
	protected List<XYChartSeries> extractData(ReportHelper helper)
	{
		try
		{
			DatabaseManager dbManager = helper.getDatabaseManager();
			databasePath = dbManager.getDatabasePath();

			Multimap<NameIndex, DoublePoint> map = PartSASurvivalJSReport.extractFromDB(dbManager, "MarkovSurvival");
			
			String sourceModel = ((BaseReportInput) helper.getDataContextInput()).getModelName();
			
			metadataSeriesNames = map.keySet().stream().map(NameIndex::name).toList();
			metadataSourceModels = List.copyOf(Collections.nCopies(metadataSeriesNames.size(), sourceModel));
			
			// Each key becomes one series named after its NameIndex, with its points copied into a
			// new list.
			return map.asMap().entrySet().stream().map(
				e -> new XYChartSeries(e.getKey().name(), new ArrayList<>(e.getValue()))
			).toList();
		}
		catch (SQLException e)
		{
			// On an SQL error the failure is logged and the chart gets no series; databasePath may
			// already hold the new path while both metadata lists keep their earlier values.
			LoggingUtil.getLog().error("", e);
		}
		return List.of();
	}
	
	@Override
	public String getChartTitle(ReportHelper helper)
	{
		return "Markov PartSA Survival Curves";
	}
	
	@Override
	protected void makeActionsReportContributions(IToolBarManager toolbarManager, IContributionManager menuManager, Composite parent, ReportHelper helper, boolean hasMultipleReports)
	{
		super.makeActionsReportContributions(toolbarManager, menuManager, parent, helper, hasMultipleReports);
		// Once the base toolbar and menu are built, the chart control section at index path [0] is
		// expanded.
		chartControlsPanel.expandSections(List.of(ImmutableIntArray.of(0)));
	}
	
	@Override
	protected void createPlotFormatArea(ChartControlsPanel.TPSection plotFormatSection)
	{
		// The strategy format controls are created before the base plot format controls, so they
		// come first in the section.
		new StrategyFormatContributor<>(plotFormatSection, this::getChartConfig, this::getJSRenderer).fill(this::getChartConfig);
		super.createPlotFormatArea(plotFormatSection);
	}
	
	@Override
	protected List<IAction> getReportActions(ReportHelper helper, boolean hasMultipleReports)
	{
		return List.of(
		 				getCombineAction(), //Combine
		 				getConvertToTableAction(helper), //Make table
		 				new ScaleXAxisAction(helper, getChartConfig()) //Scale X Axis
		 			  );
	}

	@Override
	protected StandardXYChartConfig createChartConfig(String modelName, ReportHelper helper)
	{
		// The model name is used as the title of the new chart config.
		return new MarkovPartSAChartConfig(modelName);
	}
	
	@Override
	public IAction createCombineAction(IWorkbenchPage workbenchPage, IReportContextEditorInput<?> reportEditorInput, List<CombinableInfo> combinableInfoList)
	{
		// The true argument selects the survival variant of the combined action.
		return new PartSACombinedAction(workbenchPage, reportEditorInput, combinableInfoList, true);
	}

	@Override
	public String getCombinableID()
	{
		// Two reports get the same ID exactly when their series names match in the same order,
		// since List.toString joins them in order.
		return metadataSeriesNames.toString();
	}

	@Override
	public CombinableInfo createCombinableInfo()
	{
		// The metadata keys here are the ones PartSACombinedAction reads back, so renaming one
		// breaks combining.
		return new CombinableInfo(
			databasePath, 
			ImmutableMap.of(
				"metadataSourceModel", metadataSourceModels,
				"metadataSeriesNames", metadataSeriesNames,
				"D3_OverridenStrategies", getChartConfig().getSeriesPairs(),
				"metadataTableName", "MarkovSurvival"
			)
		);
	}

	@SuppressWarnings("unchecked")
	public IAction getConvertToTableAction(ReportHelper helper)
	{
		// The converted table has one row per distinct X, holding X and then the Y of each
		// selected state in StateIndex order.
		return new ConvertSeriesToTableAction(helper)
		{
			@Override
			public List<String> getSeriesNames()
			{ return MarkovPartSASurvivalReport.this.getChartConfig().getSeriesNames().get(); }

			private String getQuery()
			{ return "SELECT * FROM MarkovSurvival ORDER BY X, StateIndex"; }

			@Override // ChartData[x = _, y = StateSeries (and index)]
			public List<List<Double>> getData(List<Integer> ids) throws SQLException
			{
				// Sorting by X and then StateIndex keeps rows with equal X together, which the
				// change-of-X grouping below depends on.
				ResultSet res = helper.getDatabaseManager().execute(getQuery());

				// Null until the first row is read, so the first row always opens a new table row.
				Double prevX = null;

				List<Double> currentRow = null;
				List<List<Double>> tableData = new ArrayList<>();

				while (res.next())
				{
					double currentX = res.getDouble("X");

					// New row starts when X value changes.
					if (prevX == null || currentX != prevX)
					{
						currentRow = new ArrayList<>();
						tableData.add(currentRow);
						currentRow.add(currentX);
						prevX = currentX;
					}

					int stateIndex = res.getInt("STATEINDEX");
					// Only states whose index is in ids add a value. For example, rows (X 0, state
					// 0, Y 1.0), (0, 1, 1.0), (1, 0, 0.9) and (1, 1, 0.8) with ids [1] give [[0,
					// 1.0], [1, 0.8]].
					if (ids.contains(stateIndex))
					{
						currentRow.add(res.getDouble("Y"));
					}
				}
				res.close();
				return tableData;
			}
		};
	}
}
