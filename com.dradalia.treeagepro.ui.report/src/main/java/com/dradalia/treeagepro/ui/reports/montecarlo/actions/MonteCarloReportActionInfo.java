/*
 * Reads Monte Carlo results from a payload map (the output, the strategies map and the trial and
 * sample counts) and builds report menus from them. makeMonteCarloActions first adds the data
 * report actions, then a settings section from the viewer, and finally prunes empty sections and
 * redundant group markers. Menu entries for trackers, extra payoffs and distributions appear only
 * when their counts are positive. Strategy and distribution key items are built lazily and cached.
 * The two fillProbDistDesignParams overloads turn a strategy or output item into the parameter map
 * that probability-distribution charts read.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.google.common.base.MoreObjects;
import com.google.common.primitives.Ints;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStats;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStatsBlock;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil;
import com.dradalia.treeagepro.analysis.reports.util.MonteCarloLists;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.preferences.PrefConst.CEType;
import com.dradalia.treeagepro.preferences.PrefConst.MonteOutputTypes;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.CSVDatabaseReportActionWrapper;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.impl.MenuSection;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloMultipleTrialsPeriodicalDataAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloTimeAllDataAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloTimeAllDataCSVReportAction;
import com.dradalia.treeagepro.ui.reports.util.ContributionsHelper;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.BaseTextReportViewer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class MonteCarloReportActionInfo
{
	/**
	 * Strategies are looked up by 1-based number here: getStrategy receives strategy + 1, and
	 * getTrialsPerStrategy loops from 1 to strategyCount.
	 */
	public Map<Integer, NodeInfo> strategies;

	private MonteCarloLists monteLists;
	/**
	 * Both key caches stay null until their getter first runs.
	 */
	private IContributionItem[] keys;
	private IContributionItem[] distKeys;
	protected ReportHelper helper;
	protected IReportContextEditorInput<AnalysisParams> input;
	protected IWorkbenchPage page;
	protected MonteCarloOutput monteCarloOutput;
	private MonteParametersData monteParametersData;
	private int distsCount;
	private int trackersCount;
	protected int extraPayoffsCt;
	public final int numTrials;
	public final int numSamples;
	public final int numInnerSamples;
	/**
	 * Holds -1 when the payload has no "strategiesMap", which makes getTrialsPerStrategy fail when
	 * it sizes its array.
	 */
	public int strategyCount;
	protected boolean isHideCohort;

	@SuppressWarnings("unchecked")
	public MonteCarloReportActionInfo(ReportHelper helper, Map<String, Object> payload)
	{
		// A null payload yields an object whose counts are all zero and whose helper, input and
		// output stay null.
		if (payload == null)
		{
			// All final fields must be initialised
			numInnerSamples = numSamples = numTrials = 0;
			return;
		}

		this.helper = helper;
		input = helper.getDataContextInput();
		// The page is fixed at construction and reused by every action created later.
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		monteCarloOutput = (MonteCarloOutput) payload.get(MonteCarloBaseOutput.PACKAGED_REPORT_KEY);
		monteLists = monteCarloOutput == null ? null : monteCarloOutput.getMonteLists();
		strategies = (Map<Integer, NodeInfo>) payload.get("strategiesMap");
		// Null-safe on purpose: a missing map becomes -1, and a missing output leaves monteLists
		// null and both counts at 0.
		strategyCount = strategies == null ? -1 : strategies.size();
		distsCount = (monteLists != null) ? monteLists.getDistCount() : 0;
		trackersCount = (monteLists != null) ? monteLists.getTrackerCount() : 0;
		extraPayoffsCt = monteCarloOutput.getTreeParams().getExtraPayoffsCount();
		// One parameter object, sized from the output's row count, is shared by every
		// MonteCarloReportAction that addMainAction creates.
		monteParametersData = new MonteParametersData(1, monteCarloOutput.getRowCt());
		// A missing key becomes 0; a value that is not an Integer throws ClassCastException.
		numTrials = MoreObjects.firstNonNull((Integer) payload.get("numTrials"), 0);
		numSamples = MoreObjects.firstNonNull((Integer) payload.get("numSamples"), 0);
		numInnerSamples = MoreObjects.firstNonNull((Integer) payload.get("numInnerSamples"), 0);
		isHideCohort = helper.getTreePreferences().getBoolean("hideCohortReports_enabled");
	}

	public IContributionItem[] getStrategiesKey()
	{
		// Built once; changes made to strategies afterwards are not reflected.
		if (keys == null)
			keys = MonteCarloReportActionUtils.getStrategiesKey(strategies);
		return keys;
	}

	public IContributionItem[] getDistributionsKey()
	{
		if (distKeys == null)
			distKeys = MonteCarloReportActionUtils.getDistributionsKey(monteLists);
		return distKeys;
	}

	private List<IContributionItem> getPayoffsKey(final boolean extraPayoffs)
	{
		final TreePreferencesCache preferences = helper.getTreePreferences();
		final List<Integer> ep;
		if (extraPayoffs)
			ep = TreePreferencesUtils.getExtraPayoffs(preferences);
		else
			ep = TreePreferencesUtils.getPayoffs(preferences);
		// Maps each payoff number to its display name. Collectors.toMap throws
		// IllegalStateException if the preferences list the same number twice.
		return MonteCarloReportActionUtils.getExtraPayoffsKey(ep.stream().collect(
				Collectors.toMap(i->i, i->TreePreferencesUtils.getPayoffName(i, preferences))));
	}

	public void createPayoffsKey(final IContributionManager manager,boolean extraPayoffs)
	{
		final List<IContributionItem> extraPayoffsKey = getPayoffsKey(extraPayoffs);
		// The "Payoffs key" section is added only when there is at least one key item.
		if (!extraPayoffsKey.isEmpty())
		{
			final MenuSection keysSection = new MenuSection("Payoffs key");
			extraPayoffsKey.forEach(keysSection::add);
			manager.add(keysSection);
		}
	}

	public void createExtraPayoffsKey(final IContributionManager manager)
	{
		createPayoffsKey(manager,true);
	}

	public String getStrategy(int index)
	{
		// Throws NullPointerException when nothing is stored under index.
		return strategies.get(index).getName();
	}

	public MonteCarloLists getMonteLists()
	{
		return monteLists;
	}

	public boolean isCE()
	{
		return helper.isCE();
	}

	protected ReportParameters getReportParameters()
	{
		return helper.getDataContextInput().getReportParameters();
	}

	public void makeMonteCarloActions(final IContributionManager manager, final BaseTextReportViewer viewer)
	{
		// Pruning runs last so that it sees every section added before it.
		createDistsTrackersIdents(manager);

		final MenuSection settingsSection = new MenuSection(Messages.dlg_MonteCarloReportActionInfo_ReportOptions);
		viewer.addSettingsActions(settingsSection, helper, true);
		manager.add(settingsSection);

		cleanUpMenu(manager);
	}

	public void cleanUpMenu(IContributionManager manager)
	{
		for (IContributionItem item : manager.getItems())
		{
			if (item instanceof MenuSection)
			{
				MenuSection menuSection = (MenuSection) item;
				
				cleanUpSection(menuSection);
				
				if (menuSection.getContributionItems().isEmpty())
					manager.remove(menuSection);
			}
		}

		// removes "Options" menu header in the case there is no options in this menu
		IContributionItem[] items = manager.getItems();
		// After pruning, a menu left holding nothing but the options header loses that header too.
		if (items.length == 1 && items[0].getId().equals(Messages.cmd_MonteCarloCEReportActionInfo_ReportOptions))
			manager.remove(items[0]);
	}

	/**
	 * Recursively removes empty subsections and every group marker not followed by a visible item
	 * before the next marker or the end. Leading markers are kept. Example: M1, A, M2, emptySub,
	 * M3, B, M4 becomes M1, A, M3, B. M2 goes because only a removed subsection follows it, and M4
	 * goes because it is trailing.
	 */
	private void cleanUpSection(MenuSection menuSection)
	{
		GroupMarker lastPresentMarker = null;
		boolean lastPresentMarkerValid = false;

		// Iterates over a copy so that items can be removed from the live list inside the loop.
		for (IContributionItem subItem : List.copyOf(menuSection.getContributionItems()))
		{
			if (subItem instanceof MenuSection)
			{
				MenuSection subSection = (MenuSection) subItem;
				
				cleanUpSection(subSection);
				if (subSection.getContributionItems().isEmpty())
				{
					menuSection.getContributionItems().remove(subItem);
					// A removed empty subsection counts as nothing visible, so a marker before it
					// can still be removed.
					lastPresentMarkerValid = true;
				}
				else
				{
					lastPresentMarker = null;
					lastPresentMarkerValid = false;
				}
			}
			else if (subItem instanceof GroupMarker)
			{
				if (lastPresentMarker != null && lastPresentMarkerValid)
					menuSection.getContributionItems().remove(lastPresentMarker);
				lastPresentMarker = (GroupMarker) subItem;
				lastPresentMarkerValid = true;
			}
			else
			{
				lastPresentMarker = null;
				lastPresentMarkerValid = false;
			}
		}
		if (lastPresentMarker != null && lastPresentMarkerValid)
			menuSection.getContributionItems().remove(lastPresentMarker);
	}

	/**
	 * strategy is zero-based, so the name comes from key strategy + 1 (strategy 0 reads key 1).
	 * The returned map always targets the EV statistics table.
	 */
	protected Map<String, Object> fillProbDistDesignParams(int strategy, CEType costEfType,
			String payoffPrefix, double subItem)
	{
		//_strategyName
		String strategyName = getStrategy(strategy + 1);

		String title1 = MonteCarloStatsBlock.getTableName(MonteOutputTypes.EV, isCE(), strategy, costEfType.ordinal(), null, subItem);
		String chartTitle1 = MonteCarloStatsBlock.getChartTitle(MonteOutputTypes.EV, strategy, costEfType.ordinal(), null);

		// A " (WTP)" suffix is added only for CE trees whose type is ICER, net benefit or INMB.
		if (isCE() && (costEfType.equals(CEType.CETYPE_ICER) || costEfType.equals(CEType.CETYPE_NETBENEFIT) || costEfType.equals(CEType.CETYPE_INMB)))
		{
			chartTitle1 += " (WTP)";
		}

		Map<String, Object> providerParams = new HashMap<String, Object>();
		providerParams.put("_monteOutputType", MonteOutputTypes.EV);
		providerParams.put("_statsTableName", MonteCarloBaseDataManager.EV_STATS_TABLE);
		providerParams.put("_tableName", title1);
		providerParams.put("_title", chartTitle1);
		providerParams.put("_strategyName", strategyName);
		providerParams.put("payoffPrefix", payoffPrefix);
		return providerParams;
	}

	/**
	 * Optional entries are added only when their argument is non-null. _comparator is strategy +
	 * 1, so strategy 0 is stored as 1.
	 */
	protected Map<String, Object> fillProbDistDesignParams(MonteOutputTypes monteOutputType, Integer strategy, Object item, Integer subItem,
			String payoffPrefix, String chartSubTitle, String xAxisTitle, NumericFormatInfo numericFormatInfo)
	{
		String title = MonteCarloStatsBlock.getTableName(monteOutputType, isCE(), strategy, item, subItem, 0.0);
		String chartTitle = MonteCarloStatsBlock.getChartTitle(monteOutputType, strategy, item, subItem);

		Map<String, Object> providerParams = new HashMap<String, Object>();
		providerParams.put("_monteOutputType", monteOutputType);
		// Only EXTRAPAY, TRACKER and DIST get a _statsTableName; any other output type leaves that
		// key absent.
		if (monteOutputType == MonteOutputTypes.EXTRAPAY)
			providerParams.put("_statsTableName", MonteCarloBaseDataManager.EXTRAPAY_STATS_TABLE);
		else if (monteOutputType == MonteOutputTypes.TRACKER)
			providerParams.put("_statsTableName", MonteCarloBaseDataManager.TRACKER_STATS_TABLE);
		else if (monteOutputType == MonteOutputTypes.DIST)
			providerParams.put("_statsTableName", MonteCarloBaseDataManager.DIST_STATS_TABLE);

		providerParams.put("_tableName", title);
		providerParams.put("_title", chartTitle);
		if (chartSubTitle != null)
			providerParams.put("ChartSubTitle", chartSubTitle);
		if (xAxisTitle != null)
			providerParams.put("x_title", xAxisTitle);
		if (numericFormatInfo != null)
			providerParams.put("x_numeric_format", numericFormatInfo);
		if (item != null)
			providerParams.put("_item", item);
		if (subItem != null)
			providerParams.put("_SubItem", subItem);
		if (strategy != null)
			providerParams.put("_comparator", strategy + 1);
		if (payoffPrefix != null)
			providerParams.put("payoffPrefix", payoffPrefix);

		return providerParams;
	}

	/**
	 * Adds menu entries in a fixed order: time reports when enabled, strategy values, identifiers,
	 * then trackers, extra payoffs and distributions, each of these last three only when its count
	 * is positive.
	 */
	protected final void createDistsTrackersIdents(IContributionManager manager)
	{		
		addTimeDataActions(manager);

		addMainAction(manager, "Data\\Strategy Values");

		addADReportAction(manager, "Data\\" + Messages.cmd_MonteCarloCEReportActionInfo_IdentifyingVariables, "montecarlo-identifiers-text");
		
		if (trackersCount > 0)
			addMainAction(manager, "Data\\" + Messages.dlg_MonteCarloReportActionInfo_Trackers, "montecarlo-trackers-text");
		if (extraPayoffsCt > 0)
			addMainAction(manager, "Data\\" + Messages.dlg_MonteCarloReportActionInfo_ExtraPayoffs, "montecarlo-extras-text");
		if (distsCount > 0)
			addMainAction(manager, "Data\\" + Messages.dlg_MonteCarloReportActionInfo_Dists, "montecarlo-distsamplers-text");
	}

	protected void addADReportAction(final IContributionManager manager, final String path, final String report)
	{
		// contributeAction receives a factory that turns the menu text into an action, rather than
		// a finished action.
		ContributionsHelper.contributeAction(manager, path, new Function<String, IAction>()
		{
			@Override
			public IAction apply(String actionText)
			{
				return AnalysisDatabaseReportAction.createAction(actionText, report, page, helper);
			}
		});
	}

	protected void addStatisticsAction(final IContributionManager manager, final String path, final String report)
	{
		ContributionsHelper.contributeAction(manager, path, new Function<String, IAction>()
		{
			@Override
			public IAction apply(String actionText)
			{
				return new AllStatReportAction(actionText, report, page, helper, monteCarloOutput);
			}
		});
	}

	protected void addCsvReportAction(final IContributionManager manager, final String path, final String report)
	{
		ContributionsHelper.contributeAction(manager, path, new Function<String, IAction>()
		{
			@Override
			public IAction apply(String actionText)
			{
				// The database path is read through a supplier, so it reflects the report
				// parameters at the moment it is asked for, not those at menu-building time.
				IAction action = new CSVDatabaseReportActionWrapper(new MonteCarloAllValuesCSVReportAction(()->helper.getDataContextInput().getReportParameters().getStringParam("databasePath"), monteCarloOutput), helper);
				action.setText(actionText);
				return action;
			}
		});
	}

	protected void addMainAction(final IContributionManager manager, final String path)
	{
		addMainAction(manager, path, "montecarlo-main-text-simple");
	}

	protected void addMainAction(final IContributionManager manager, final String path, final String report)
	{
		ContributionsHelper.contributeAction(manager, path, new Function<String, IAction>()
		{
			@Override
			public IAction apply(String actionText)
			{
				return new MonteCarloReportAction(monteParametersData, actionText, report, page, helper);
			}
		});
	}

	public void addReportAction(IContributionManager manager, String str, final IAction action)
	{
		ContributionsHelper.contributeAction(manager, str, new Function<String, IAction>()
		{
			@Override
			public IAction apply(String actionText)
			{
				// The same prebuilt action is returned on every call, and its text is filled in
				// only when it has none.
				if (action.getText() == null)
					action.setText(actionText);
				return action;
			}
		});
	}

	/**
	 * Unlike MonteCarloProbDistAction.Dist, this action runs the report even when loading the EVs
	 * fails, because super.run sits outside the try.
	 */
	static final class AllStatReportAction extends AnalysisDatabaseReportAction
	{
		private final MonteCarloOutput output;

		private AllStatReportAction(String text, String report, IWorkbenchPage page, ReportHelper helper, MonteCarloOutput output)
		{
			super(text, report, page, helper.getDataContextInput());
			this.output = output;
		}

		@Override
		public void run()
		{
			// Loads the distribution sampler EVs before the report runs
			try
			{
				MonteCarloStats.getDistributionSamplerEVs(output.getDataManager());
			}
			catch (Exception e)
			{
				LoggingUtil.getLog().error("", e);
			}
						
			super.run();
		}
	}

	private void addTimeDataActions(IContributionManager manager)
	{
		// Nothing is added when time reports are disabled for these preferences and parameters.
		if (!TimeReportsUtil.isTimeReportsEnabled(input.getTreePreferences(), monteCarloOutput.getBasicParams()))
		{
			return;
		}

		// Ints.max throws IllegalArgumentException when strategyCount is 0, because the array is
		// then empty.
		int maxTrials = Ints.max(getTrialsPerStrategy());
		String submenuPath = "Data\\Patient Tracking Reports\\?";

		// Three of the four actions go to the same submenu path; only the CSV export gets a path
		// of its own.
		IAction timeData = new MonteCarloTimeAllDataAction(page, "All Data - Time/Node by Data Item",
				input, maxTrials, numSamples, numInnerSamples, strategies);
		addReportAction(manager, submenuPath, timeData);

		IAction csdReportAction = new CSVDatabaseReportActionWrapper(
				new MonteCarloTimeAllDataCSVReportAction(input, maxTrials, numSamples, numInnerSamples, strategies), helper);
		addReportAction(manager, "Data\\Patient Tracking Reports\\All Data (Export to Excel/CSV)", csdReportAction);

		IAction timeReport = new MonteCarloMultipleTrialsPeriodicalDataAction(page, input,
				"Trial - Data Items by Time Period", maxTrials, numSamples, numInnerSamples,
				MonteCarloMultipleTrialsPeriodicalDataAction.Type.DATA_ITEMS_BY_TIME, strategyCount);
		addReportAction(manager, submenuPath, timeReport);

		timeReport = new MonteCarloMultipleTrialsPeriodicalDataAction(page, input,
				"Data Item - Trials by Time Period", maxTrials, numSamples, numInnerSamples,
				MonteCarloMultipleTrialsPeriodicalDataAction.Type.TRIALS_BY_TIME, strategyCount);
		addReportAction(manager, submenuPath, timeReport);
	}

	public int[] getTrialsPerStrategy()
	{
		// Each strategy starts at numTrials; a negative strategyCount throws
		// NegativeArraySizeException here.
		final int[] result = new int[strategyCount];
		Arrays.fill(result, numTrials);

		if (monteCarloOutput.getBasicParams().isDoDynamicTrials())
		{
			try
			{
				MonteCarloDataManager dataManager = monteCarloOutput.getTemporaryDatabase();
				String q = "SELECT MAX(trial) FROM TimeDataVariCol";

				for (int strategy = 1; strategy <= strategyCount; strategy++)
				{
					// For two strategies the query for strategy 1 is "SELECT MAX(trial) FROM
					// TimeDataVariCol WHERE Strategy = 1". With a single strategy the WHERE clause
					// is dropped.
					String strategyQ = (strategyCount > 1) ? q + " WHERE Strategy = " + strategy : q;
					result[strategy - 1] = (int) dataManager.getSingleValue(strategyQ);
				}
				return result;
			}
			catch (Exception e)
			{
				// On failure, entries already queried keep their database value and the rest keep
				// numTrials.
				LoggingUtil.getLog().error("", e);
			}
		}

		return result;
	}
}
