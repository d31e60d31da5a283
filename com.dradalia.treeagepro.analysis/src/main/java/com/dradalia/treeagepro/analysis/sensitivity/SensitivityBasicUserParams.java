/*
 * Holds the calculation count for each of three sensitivity dimensions, a trial count, a
 * variable-bounds helper and the analysis node for a sensitivity run. It also writes these values
 * to a packaged-report parameter map and reads them back. The main constructor turns interval
 * counts into calculation counts, and isDo3Way and isDo2Way then choose a dimension by which count
 * is above zero. copyFrom and the copy constructor share references rather than duplicating the
 * helper or node.
 */
package com.dradalia.treeagepro.analysis.sensitivity;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;
import com.dradalia.treeagepro.analysis.sensitivity.tornado.TornadoVariableUtil;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;

import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Basic params used for sensitivity analyses, full user params derive from them.
 */
public class SensitivityBasicUserParams implements IPackagedReportFilterItem {
	/**
	 * The simple class name is used as both the report key and the subclass name, so renaming the
	 * class changes the stored key.
	 */
	public static final String PACKAGED_REPORT_NAME = SensitivityBasicUserParams.class.getSimpleName(); 
	
	public static final String PACKAGED_REPORT_KEY = PACKAGED_REPORT_NAME;

	/**
	 * Each numCalcs value counts calculation points, not intervals; zero in the second or third
	 * dimension means that dimension is not run.
	 */
	protected int numCalcs1Dim, numCalcs2Dim, numCalcs3Dim, numTrials;
	/* this holds the identifier to bounds and trials information used in analysis. */	
	protected SensVariableUtil sensVariableUtil;
	protected AnalysisBase.CalcRequirements cr;

	protected AnalysisNode n;

	/**
	 * initialize from an analysis' bounds info into this one.
	 * 
	 * @param n
	 * @param util
	 * @param trials
	 */
	public SensitivityBasicUserParams(final AnalysisNode n, final SensVariableUtil util, int trials) {
		this.n = n;
		this.sensVariableUtil = util;
		if (util != null) {
			// Needs at least three entries in sensitivityDimensions, since index 2 is read.
			this.numCalcs1Dim = util.sensitivityDimensions.get(0).getIntervals();
			this.numCalcs2Dim = util.sensitivityDimensions.get(1).getIntervals();
			this.numCalcs3Dim = util.sensitivityDimensions.get(2).getIntervals();

			// For example, 4 intervals become 5 points, while 0 intervals stay 0, so the matching
			// isDo check stays false.
			if (numCalcs3Dim > 0)
				numCalcs3Dim++;
			if (numCalcs2Dim > 0)
				numCalcs2Dim++;
			// Always incremented, so 0 intervals still gives the 1 baseline calculation.
			numCalcs1Dim++;// one more calculation than the number of intervals, but even zero need to have
							// the baseline hight.
		}
		// Stored even when util is null, in which case all three counts stay 0.
		this.numTrials = trials;
	}

	public SensitivityBasicUserParams(SensitivityBasicUserParams copy) {
		super();
		// A light copy: it shares the helper, node and calculation requirements with the source.
		copyFrom(copy);
	}

	public SensitivityBasicUserParams() {
		super();
	}

	/** light clean up */
	public void prepareGC() {
		this.n = null;
		if (sensVariableUtil != null)
			sensVariableUtil.prepareGC();

	}

	@Override
	public String getSuperClassKey() {
		return PACKAGED_REPORT_KEY;
	}

	@Override
	public String getSubClassName() {
		return PACKAGED_REPORT_NAME;
	}


	@Override
	public void loadParams(final IAdapterFactory factory, final Map<String, Object> parameters) {
		final Loader loader = new Loader(factory, this);
		// Each value is cast and unboxed into an int field, so each of these keys needs an Integer
		// value.
		this.numCalcs1Dim = (Integer) loader.get(parameters, "numCalcs1Dim");
		this.numCalcs2Dim = (Integer) loader.get(parameters, "numCalcs2Dim");
		this.numCalcs3Dim = (Integer) loader.get(parameters, "numCalcs3Dim");
		this.numTrials = (Integer) loader.get(parameters, "numTrials");
		final Object vut = loader.get(parameters, "sensVariableUtil");
		// If the stored value is neither type, the current sensVariableUtil is kept.
		if(vut instanceof SensVariableUtil)
			this.sensVariableUtil = (SensVariableUtil) vut;
		else if(vut instanceof TornadoVariableUtil)
			this.sensVariableUtil = (TornadoVariableUtil) vut;
	}

	@Override
	public void saveParams(final Map<String, Object> parameters) {

		final Saver saver = new Saver(this);
		// Uses the same keys that loadParams reads.
		saver.put(parameters, "numCalcs1Dim", numCalcs1Dim);
		saver.put(parameters, "numCalcs2Dim", numCalcs2Dim);
		saver.put(parameters, "numCalcs3Dim", numCalcs3Dim);
		saver.put(parameters, "numTrials", numTrials);
		saver.put(parameters, "sensVariableUtil", sensVariableUtil);
	}

	/**
	 * copies fields from the given params, new copy shares same
	 * references with copy in role of a light copy.
	 * 
	 * @param copy
	 *            used as value to copy
	 */
	public void copyFrom(SensitivityBasicUserParams copy) {
		this.sensVariableUtil = copy.sensVariableUtil;
		this.numCalcs1Dim = copy.numCalcs1Dim;
		this.numCalcs2Dim = copy.numCalcs2Dim;
		this.numCalcs3Dim = copy.numCalcs3Dim;
		this.numTrials = copy.numTrials;
		this.cr = copy.cr;
		this.n = copy.n;
	}

	public AnalysisNode getNode() {
		return n;
	}

	public int trialSize() {
		return numTrials;
	}

	public boolean isDo3Way() {
		if (numCalcs3Dim > 0)
			return true;
		return false;
	}

	public boolean isDo2Way() {
		if (numCalcs2Dim > 0)
			return true;
		return false;
	}

	public boolean isDo1stOrder() {
		// Depends on the trial count, not on any dimension count.
		if (numTrials > 0)
			return true;
		return false;
	}

	public void setNumCalcs1Dim(int numCalcs1Dim) {
		this.numCalcs1Dim = numCalcs1Dim;
	}

	public void setNumCalcs2Dim(int numCalcs2Dim) {
		this.numCalcs2Dim = numCalcs2Dim;
	}

	public void setNumCalcs3Dim(int numCalcs3Dim) {
		this.numCalcs3Dim = numCalcs3Dim;
	}

	public int getNumCalcs1Dim() {
		return numCalcs1Dim;
	}

	public int getNumCalcs2Dim() {
		return numCalcs2Dim;
	}

	public int getNumCalcs3Dim() {
		return numCalcs3Dim;
	}

	public int getNumTrials() {
		return numTrials;
	}

	public SensVariableUtil getSensVariableUtil() {
		return sensVariableUtil;
	}

}
