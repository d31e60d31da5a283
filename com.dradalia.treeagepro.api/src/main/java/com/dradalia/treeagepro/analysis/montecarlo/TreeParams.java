package com.dradalia.treeagepro.analysis.montecarlo;

import com.dradalia.treeagepro.report.IPackagedReportFilterItem;

import java.io.Serializable;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * TreeParams class, holds the current column counts and flags of the tree.
 */
public final class TreeParams implements IPackagedReportFilterItem, Serializable {

	//Prepare for IPackagedReportFilterItem
	public static final String PACKAGED_REPORT_NAME = TreeParams.class.getSimpleName();
	/**
	 * The key is the simple class name, so renaming the class changes the key that saved
	 * parameters are stored under.
	 */
	public static final String PACKAGED_REPORT_KEY = PACKAGED_REPORT_NAME;

	@Override
	public String getSuperClassKey(){
		return PACKAGED_REPORT_KEY;
	}

	@Override
	public String getSubClassName(){
		return PACKAGED_REPORT_NAME;
	}
	//End IPackagedReportFilterItem


	/**
	 * Number of tracker columns
	 */
	private int trackersCount;

	/**
	 * Number of columns for holding Markov payoffs
	 */
	private int extraPayoffsCount;

	/**
	 * Number of strategies
	 */
	private int strategiesCount;

	// size_mem_break: # of samples over which the variance and covariance averaging
	// is done at the same time. -1 when unset.
	private int sizeMemBreak = -1;

	/**
	 * True when the diagram is a decision tree, false otherwise.
	 */
	private boolean isDecis;

	/**
	 * Number of distributions of all nodes in tree
	 */
	private int allDistsCount;

	/**
	 * True if the analysis is for cost effectiveness, false otherwise.
	 */
	private boolean isCE;

	/**
	 * False if the incremental effectiveness is expected to be positive (numerator in ICER),
	 * true if negative
	 */
	private boolean invertIncrEff;

	private boolean isOptPathHigh; //false - low path has more expected value than high path, true - reverse

	/**
	 * Restores the fields written by saveParams, replacing the -1 default of sizeMemBreak.
	 */
	@Override
	public void loadParams(IAdapterFactory adapterFactory,Map<String, Object> params) {
		IPackagedReportFilterItem.Loader loader =
				new IPackagedReportFilterItem.Loader(adapterFactory, this);

		// Each value is cast and unboxed, so a null value throws NullPointerException and a value
		// of another type throws ClassCastException.
		this.allDistsCount          = (Integer)loader.get(params, "allDistsCount");
		this.trackersCount          = (Integer)loader.get(params, "trackersCount");
		this.extraPayoffsCount      = (Integer)loader.get(params, "extraPayoffsCount");
		this.strategiesCount        = (Integer)loader.get(params, "strategiesCount");
		this.sizeMemBreak           = (Integer)loader.get(params, "sizeMemBreak");
		this.isDecis                = (Boolean)loader.get(params, "isDecis");
		this.isCE                   = (Boolean)loader.get(params, "isCE");
		this.invertIncrEff          = (Boolean)loader.get(params, "invertIncrEff");
		this.isOptPathHigh          = (Boolean)loader.get(params, "isOptPathHigh");
	}

	@Override
	public void saveParams(Map<String, Object> params) {
		IPackagedReportFilterItem.Saver saver =
				new IPackagedReportFilterItem.Saver(this);

		// These keys must match the ones read in loadParams.
		saver.put(params, "allDistsCount",     this.allDistsCount);
		saver.put(params, "trackersCount",     this.trackersCount);
		saver.put(params, "extraPayoffsCount", this.extraPayoffsCount);
		saver.put(params, "strategiesCount",   this.strategiesCount);
		saver.put(params, "sizeMemBreak",      this.sizeMemBreak);
		saver.put(params, "isDecis",           this.isDecis);
		saver.put(params, "isCE",              this.isCE);
		saver.put(params, "invertIncrEff",     this.invertIncrEff);
		saver.put(params, "isOptPathHigh",     this.isOptPathHigh);
	}

	public TreeParams() {}

	public TreeParams(TreeParams params){
		this();
		copyFrom(params);
	}

	@Override
	public void prepareGC() {

	}

	/**
	 * param must be non-null.
	 */
	public void copyFrom(TreeParams param) {
		this.isCE         = param.isCE;
		this.isDecis      = param.isDecis;
		this.allDistsCount   = param.allDistsCount;
		this.strategiesCount = param.strategiesCount;
		this.invertIncrEff = param.invertIncrEff;
		this.isOptPathHigh = param.isOptPathHigh;
		this.extraPayoffsCount = param.extraPayoffsCount;
		this.trackersCount = param.trackersCount;
		this.sizeMemBreak = param.sizeMemBreak;
	}

	public void setOptPathHigh(boolean optPathHigh) {
		this.isOptPathHigh = optPathHigh;
	}

	public boolean isOptPathHigh() {
		return this.isOptPathHigh;
	}

	public void setStrategiesCount(int strategiesCount) {
		this.strategiesCount = strategiesCount;
	}

	public int getStrategiesCount() {
		return strategiesCount;
	}

	public void setDecis(boolean decis) {
		this.isDecis = decis;
	}

	public boolean isDecis() {
		return isDecis;
	}

	public void setCE(boolean CE) {
		this.isCE = CE;
	}
	public boolean isCE() {
		return isCE;
	}

	public void setInvertIncrEff(boolean invertIncrEff) {
		this.invertIncrEff = invertIncrEff;
	}
	public boolean isInvertIncrEff() {
		return invertIncrEff;
	}

	public void setExtraPayoffCols(int extraPayoffsCount) {
		this.extraPayoffsCount = extraPayoffsCount;
	}

	public int getExtraPayoffsCount() {
		return extraPayoffsCount;
	}

	public int getTrackersCount() {
		return trackersCount;
	}

	public void setAllDistsCount(int allDistsCount) {
		this.allDistsCount = allDistsCount;
	}

	public int getAllDistsCount() {
		return allDistsCount;
	}


}
