/*
 * Holds the state behind a Monte Carlo report: item counts, tree and user parameters, the per-row
 * distribution lists, the current raw or filtered output data, and the results database manager.
 * saveParams writes these values into a map and loadParams reads them back through a Loader, then
 * rebuilds the database manager from a stored path. Several getters prefer a live cached
 * MonteCarlo object or data object over the plain stored field, so the same call can answer
 * differently once those transient caches are set. createMCResults reads the results tables
 * through the manager into payoff, tracker and distribution maps wrapped in an MCResults.
 */
package com.dradalia.treeagepro.analysis.reports.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawDataFiltered;
import com.dradalia.treeagepro.analysis.montecarlo.TreeParams;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloAnalysisParams;
import com.dradalia.treeagepro.analysis.reports.util.MonteCarloLists;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;
import com.dradalia.treeagepro.report.filter.MCDist;
import com.dradalia.treeagepro.report.filter.MCPayoff;
import com.dradalia.treeagepro.report.filter.MCResults;
import com.dradalia.treeagepro.report.filter.MCTracker;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Transient fields are left out of Java serialization, so caches, data and the database manager
 * must be supplied again after deserializing, for example through loadParams.
 */
public abstract class MonteCarloBaseOutput implements IPackagedReportFilterItem, Serializable {

	private static final long serialVersionUID = -4917908140567734232L;

	/**
	 * The key to identify this report type from others.
	 */
	public static final String PACKAGED_REPORT_KEY = MonteCarloBaseOutput.class.getSimpleName();

	/**
	 * EXTRA_PAYOFFS_CT has the same text as the key saveParams and loadParams use for
	 * extraPayoffsCt.
	 */
	public static final String EXTRA_PAYOFFS_CT = "extraPayoffsCt";
	public static final String STRATEGIES_MAP = "strategiesMap";
	public static final String MARKOV_STATES = "markovStates";

	/*
	 * @see com.dradalia.treeagepro.report.IPackagedReportFilterItem#getSuperClassKey()
	 */
	@Override
	public final String getSuperClassKey() {
		// The key is the simple class name of this base class, and the method is final, so every
		// subclass reports the same key.
		return PACKAGED_REPORT_KEY;
	}

	// ----------------------------------------------------------------
	// Packaging.
	// ----------------------------------------------------------------
	/**
	 * @see com.dradalia.treeagepro.report.IPackagedReportFilterItem#saveParams(java.util.Map)
	 */
	public void saveParams(Map<String, Object> map) {
		// Use the instance directly.
		Saver st = new Saver(MonteCarloBaseOutput.this);

		// The DataManager
		st.put(map, "db", db);

		// The MonteCarloLists
		st.put(map, "monteLists", monteLists);

		// The MonteBasicUserParams.
		st.put(map, "basicParams", basicParams);

		// And the TreeParams.
		st.put(map, "treeParams", treeParams);

		// And the simple params.
		st.put(map, "rowCt", rowCt);
		st.put(map, "attributeCt", attributeCt);
		st.put(map, "extraPayoffsCt", extraPayoffsCt);
		st.put(map, "distCt", distCt);
		st.put(map, "trackerCt", trackerCt);
		st.put(map, "strategyCt", strategyCt);
		st.put(map, "optPathHigh", optPathHigh);
		st.put(map, "isFilled", isFilled);
		// The primitive fields are autoboxed to Integer, Boolean and Double here, and loadParams
		// casts them back to exactly those wrapper types.
		st.put(map, "indifferenceThreshold", indifferenceThreshold);

		// And the data
		st.put(map, "data", data);
	}

	/**
	 * @see com.dradalia.treeagepro.report.IPackagedReportFilterItem#loadParams(IAdapterFactory, java.util.Map)
	 */
	@SuppressWarnings("unchecked")
	public void loadParams(IAdapterFactory factory, Map<String, Object> map) {

		// Use the instance directly.
		Loader ld = new Loader(factory, MonteCarloBaseOutput.this);

		// Keys are looked up by name, so the order of reads does not need to match the order of
		// puts in saveParams; db is not read from its "db" entry but rebuilt below.
		treeParams = (TreeParams) ld.get(map, "treeParams");
		basicParams = (MonteBasicUserParams) ld.get(map, "basicParams");
		monteLists = (MonteCarloLists) ld.get(map, "monteLists");

		// Each count must come back as an Integer, and optPathHigh, isFilled and
		// indifferenceThreshold as Boolean, Boolean and Double, or the cast throws.
		rowCt = ((Integer) ld.get(map, "rowCt")).intValue();
		attributeCt = ((Integer) ld.get(map, "attributeCt")).intValue();
		extraPayoffsCt = ((Integer) ld.get(map, "extraPayoffsCt")).intValue();
		distCt = ((Integer) ld.get(map, "distCt")).intValue();
		trackerCt = ((Integer) ld.get(map, "trackerCt")).intValue();
		strategyCt = ((Integer) ld.get(map, "strategyCt")).intValue();
		optPathHigh = ((Boolean) ld.get(map, "optPathHigh"))
				.booleanValue();
		isFilled = ((Boolean) ld.get(map, "isFilled")).booleanValue();
		indifferenceThreshold = ((Double) ld.get(map, "indifferenceThreshold")).doubleValue();

		// Assigns the field directly rather than through setData, so any override of setData is
		// not run on load.
		data = (MonteCarloOutputRawData) ld.get(map, "data");

		// Any failure while building the manager is logged and replaced with a default-constructed
		// manager, so db is not left null after a load.
		try {
			String dbPath = (String) map.get("databasePath");
			// The cast needs this object to be a MonteCarloOutput; for any other subclass it
			// throws ClassCastException, which leads to the fallback below.
			db = new MonteCarloDataManager((MonteCarloOutput) this, dbPath);
		} catch (Exception ex) {
			LoggingUtil.getLog().error("", ex);
			db = new MonteCarloDataManager();
		}
	}

	/**
	 * @see com.dradalia.treeagepro.report.IPackagedReportFilterItem#prepareGC()
	 */
	public void prepareGC() {
		// Override.
	}

	/**
	 * While a MonteCarlo object is cached, its parameters win and a value given to setUserParams
	 * is ignored.
	 */
	public MonteCarloAnalysisParams getUserParams() {
		if (monteCarlo != null) {
			return monteCarlo.getUserParams();
		}
		return userParams;
	}
	
	public void setUserParams(MonteCarloAnalysisParams userParams) {
		this.userParams = userParams;
	}
	
	/**
	 * Calls the one-argument setData overload; if a subclass overrides it, that override runs
	 * before the subclass's own field initializers.
	 */
	public MonteCarloBaseOutput() {
		setData(null);
	}

	/**
	 * 
	 * @return the temporary database
	 */
	public abstract MonteCarloBaseDataManager getTemporaryDatabase();
	
	/**
	 * Counts of various things for prefilling of tables.
	 */
	protected int rowCt;
	protected int attributeCt;
	protected int extraPayoffsCt;
	protected int distCt;
	protected int trackerCt;
	protected int strategyCt;

	/**
	 * The basic Monte user params.
	 */
	protected MonteBasicUserParams basicParams;

	/**
	 * The tree parameters.
	 */
	protected TreeParams treeParams;

	/**
	 * Plain optPathHigh value, used when no MonteCarlo object is cached.
	 */
	protected boolean optPathHigh;

	/**
	 * Flag for when preliminary processing is finished.
	 */
	protected boolean isFilled;

	/**
	 * Cached object to retrieve doc information.
	 */
	protected transient TreeDocumentProxy tdProxy;

	/**
	 * Cached analysis parameters.
	 */
	protected transient MonteCarloAnalysisParams userParams;

	/**
	 * Cached monte carlo object to retrieve doc information.
	 */
	protected transient MonteCarlo monteCarlo;

	/**
	 * The list of information for distributions in each row.
	 */
	protected MonteCarloLists monteLists;

	/**
	 * Cached preferences object.
	 */
	private transient TreePreferencesCache treePrefs;	
	
	/**
	 * The current raw or filtered output data.
	 */
	private transient MonteCarloOutputRawData data;

	protected transient MonteCarloOutputRawData temporaryData = null;
	protected transient MonteCarloOutputRawData temporaryParallelSetData = null;

	/**
	 * For retrieving cached user data.
	 */
	protected transient MonteCarloDataManager db;

	/**
	 * Indifference threshold to use for marking strategies throughout MC reports
	 */
	protected double indifferenceThreshold;	

	public boolean isFilled() {
		return isFilled;
	}

	/**
	 * getData returns null until data has been set, so this and copyRowsFrom need data to be
	 * present first.
	 */
	public void copySingleRowFromTempOutput(int singleRow) {
		getData().copySingleRowFromTempOutput(singleRow);
	}
	
	public void copyRowsFrom(int begin, int end, MonteCarloOutput parallelSetOutput) {
		getData().copyRowsFrom(begin, end, parallelSetOutput);
	}
	
	/**
	 * Needs treeParams to be set, either through setTreeParams or by loadParams.
	 */
	public boolean isCE() {
		return treeParams.isCE();
	}

	public boolean isInvertEff() {
		return treeParams.isInvertIncrEff();
	}

	/**
	 * The stored rowCt is used only while no data object is set, such as right after construction.
	 */
	public int getRowCt() {
		if (data != null) {
			return data.getRowCt();
		}
		return rowCt;
	}

	public int getStrategyCt() {
		return strategyCt;
	}

	public int getAttributeCt() {
		return attributeCt;
	}

	public int[] getDistsMultiVariate() {
		return monteLists.getDistsMultiVariate();
	}

	public int getDistCt() {
		return this.distCt;
	}

	public int getTrackerCt() {
		return this.trackerCt;
	}

	public int getExtraPayoffsCt() {
		return this.extraPayoffsCt;
	}

	/**
	 * An index at or past the end of the name list gives an empty string; a negative index still
	 * reaches get and throws.
	 */
	public String getStrategyName(int strategyCol) {
		if (getMonteLists().getOptionNames().size() > strategyCol) {
			return getMonteLists().getOptionNames().get(strategyCol);
		}
		return "";
	}

	/**
	 * If distributions are processed once for all strategies, return false. If
	 * distributions are processed separately for each strategy, return true.
	 */
	public boolean isDistPerStrategy() {
		// For example, dynamic trials with strategyCt 3 give true, but dynamic trials with
		// strategyCt 1 give false.
		if (basicParams.isDoDynamicTrials() && strategyCt > 1) {
			return true;
		} else {
			return false;
		}
	}

	public MonteBasicUserParams getBasicParams() {
		return basicParams;
	}

	public DatabaseManager getDataManager() {
		return db;
	}

	public void setDatabaseManager(MonteCarloDataManager db) {
		this.db = db;
	}

	public MonteCarloOutputRawData getTemporaryData() {
		return temporaryData;
	}
	
	public void setMonteLists(MonteCarloLists ml) {
		monteLists = ml;
	}

	public MonteCarloLists getMonteLists() {
		return monteLists;
	}

	public void setOptPathHigh(boolean optPathHigh) {
		this.optPathHigh = optPathHigh;
	}

	/**
	 * Same precedence as getUserParams: a cached MonteCarlo object's tree parameters override the
	 * stored flag.
	 */
	public boolean isOptPathHigh() {
		if (monteCarlo == null) {
			return optPathHigh;
		} else {
			return monteCarlo.getTreeParams().isOptPathHigh();			
		}
	}

	public void setRowCt(int rowCt) {
		this.rowCt = rowCt;
	}

	public void setTreeParams(TreeParams treeParams) {
		this.treeParams = treeParams;
	}

	public TreeParams getTreeParams() {
		return this.treeParams;
	}

	public void setTreePrefs(TreePreferencesCache treePrefs2) {
		this.treePrefs = treePrefs2;
	}

	public TreePreferencesCache getTreePrefs() {
		return treePrefs;
	}	
	
	protected abstract void setData(int attribute, boolean preROFDistStats);

	protected void setData(MonteCarloOutputRawData monteCarloOutputRawData) {
		data = monteCarloOutputRawData;
	}

	/**
	 * Replaces the current data, so getRowCt and the copy methods then work on the filtered data.
	 */
	public void setFilteredData(MonteCarloOutputRawDataFiltered monteCarloOutputRawDataFiltered) {
		this.data = monteCarloOutputRawDataFiltered;
	}
	
	public MonteCarloOutputRawData getData() {
		return data;
	}

	/**
	 * A cached MonteCarlo object's document wins over the proxy stored by setTreeDocumentProxy.
	 */
	public TreeDocumentProxy getTreeDocumentProxy() {
		if (monteCarlo != null) {
			return monteCarlo.getDoc();
		}
		return tdProxy;
	}

	public void setTreeDocumentProxy(TreeDocumentProxy tdProxy) {
		this.tdProxy = tdProxy;
	}
	
	/**
	 * 
	 * @param attributeLongNames
	 * @return list of results about the output
	 */
	public MCResults createMCResults(Map<String, Object> attributeLongNames) {

		// Any exception is logged and the method returns null, so callers must handle a null
		// result; rowCt is only the initial capacity of the three maps.
		try {
			// Value fields.
			Map<MCTracker, MCTracker> tracks = new HashMap<MCTracker, MCTracker>(rowCt);
			Map<MCPayoff, MCPayoff> pays = new HashMap<MCPayoff, MCPayoff>(rowCt);
			Map<MCDist, MCDist> dists = new HashMap<MCDist, MCDist>(rowCt);

			MCResults mcr = new MCResults(pays, dists, tracks, rowCt, getStrategyCt());

			// Fill the trackers table.
			MonteCarloBaseDataManager tmpDB = (MonteCarloBaseDataManager) getDataManager();
			// The trackers table is filled before the tracker SELECT below reads it; the same
			// manager is given as both arguments.
			MonteCarloBaseDataManager.fillTrackersTable(tmpDB, tmpDB, attributeLongNames);
			String sql = "SELECT ITERATION, STRATEGY, TRACKER, FINALVALUE AS VAL FROM TRACKERSFIXEDCOL ";
			{
				String sql2 = "SELECT ITERATION, STRATEGY, ATTRIBUTE, VAL FROM EXTRAPAYOFFSFIXEDCOL";
				String sql3 = "SELECT ITERATION, STRATEGY, COST, EFF FROM CESIMULATIONRESULTSFIXEDCOL ";
				String sql4 = "SELECT ITERATION, DISTRIBUTION, VARIATE, SAMPLEVALUE FROM DISTRIBUTIONSFIXEDCOL ";
				String sql5 = "SELECT ITERATION, STRATEGY, EV FROM SIMPLESIMULATIONRESULTSFIXEDCOL";
				// Put the pays. Must be extra payoffs, cost or utility.
				if (isCE()) {
					// Try extra payoffs...
					try (ResultSet rs = db.execute(sql2)) {
						while (rs.next()) {
							// Database indices are 1-based and are stored 0-based, e.g. ITERATION
							// 1, STRATEGY 2, ATTRIBUTE 1 gives MCPayoff(0, 1, 0, val).
							int iter = rs.getInt("ITERATION") - 1;
							int strategy = rs.getInt("STRATEGY") - 1;
							int attribute = rs.getInt("ATTRIBUTE") - 1;
							double val = rs.getDouble("VAL");
							MCPayoff key = new MCPayoff(iter, strategy, attribute, val);
							// Each key maps to itself; putting a key equal to one already present
							// replaces that entry's value.
							pays.put(key, key);
						}
					}
					// With no extra-payoff rows, a CE model stores cost as attribute 0 and
					// effectiveness as attribute 1, e.g. ITERATION 3, STRATEGY 2 gives MCPayoff(2,
					// 1, 0, cost) and MCPayoff(2, 1, 1, eff).
					if (pays.size() == 0) {
						// Fall back to cost and effectiveness.
						try (ResultSet rs = db.execute(sql3)) {
							while (rs.next()) {
								int iter = rs.getInt("ITERATION") - 1;
								int strategy = rs.getInt("STRATEGY") - 1;
								double val = rs.getDouble("COST");
								MCPayoff key = new MCPayoff(iter, strategy, 0, val);
								pays.put(key, key);
								val = rs.getDouble("EFF");
								key = new MCPayoff(iter, strategy, 1, val);
								pays.put(key, key);
							}
						}
					}
				} else {
					// Try extra payoffs.
					try (ResultSet rs = db.execute(sql2)) {
						while (rs.next()) {
							int iter = rs.getInt("ITERATION") - 1;
							int strategy = rs.getInt("STRATEGY") - 1;
							int attribute = rs.getInt("ATTRIBUTE") - 1;
							double val = rs.getDouble("VAL");
							MCPayoff key = new MCPayoff(iter, strategy, attribute, val);
							pays.put(key, key);
						}
					}
				}
				// This check covers both branches: a CE model gets here only when both earlier
				// queries returned no rows, and then each simple EV is stored as attribute 0.
				if (pays.size() == 0) {
					// For Simple utility.
					try (ResultSet rs = db.execute(sql5)) {
						while (rs.next()) {
							int iter = rs.getInt("ITERATION") - 1;
							int strategy = rs.getInt("STRATEGY") - 1;
							double val = rs.getDouble("EV");
							MCPayoff key = new MCPayoff(iter, strategy, 0, val);
							pays.put(key, key);
						}
					}
				}
				try (ResultSet rs = db.execute(sql)) {
					while (rs.next()) {
						// Tracker
						int iter = rs.getInt("ITERATION") - 1;
						int strategy = rs.getInt("STRATEGY") - 1;
						double val = rs.getDouble("VAL");
						int tracker = rs.getInt("TRACKER") - 1;
						MCTracker key = new MCTracker(iter, strategy, tracker, val);
						tracks.put(key, key);
					}
				}
				try (ResultSet rs = db.execute(sql4)) {
					while (rs.next()) {
						// Distribution
						int iter = rs.getInt("ITERATION") - 1;
						int dist = rs.getInt("DISTRIBUTION") - 1;
						rs.getInt("VARIATE");
						Double val = rs.getDouble("SAMPLEVALUE");
						MCDist key = new MCDist(iter, dist, val);
						dists.put(key, key);
					}
				}
			}
			return mcr;
		} catch (Exception ex) {
			LoggingUtil.getLog().error("", ex);

			return null;
		}
	}
}
