/*
 * Holds a table of discount rates indexed by year, latent value and reward. The table is saved to
 * and restored from a report property map under "discountingRates". init must build the table
 * before setRate, which takes 0-based indices, while getRate takes 1-based ones and returns 0 when
 * the table is unset or an index is out of range.
 */
package com.dradalia.treeagepro.analysis.reports.util;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;

import java.io.Serializable;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;

public class DiscountingRatesList implements IPackagedReportFilterItem, Serializable {
	private static final long serialVersionUID = -455348415998203342L;

	/**
	 * Both report keys are the simple class name.
	 */
	public static final String PACKAGED_REPORT_NAME = DiscountingRatesList.class.getSimpleName();
	public static final String PACKAGED_REPORT_KEY = PACKAGED_REPORT_NAME;

	private double[][][] discountingRates;

	@Override
	public String getSuperClassKey() {
		return PACKAGED_REPORT_NAME;
	}

	@Override
	public String getSubClassName() {
		return PACKAGED_REPORT_NAME;
	}

	@Override
	public void saveParams(Map<String, Object> properties) {
		Saver saver = new Saver(this);
		saver.put(properties, "discountingRates", discountingRates);
	}

	@Override
	public void loadParams(IAdapterFactory factory, Map<String, Object> properties) {
		Loader loader = new Loader(factory, this);
		discountingRates = (double[][][])loader.get(properties, "discountingRates");
	}

	// Indices are 1-based; year and latent values below 1 map to the first entry.
	public double getRate(int yearIndex, int latent, int rewardIndex) {
		if (discountingRates == null) {
			return 0;
		}
		try {
			// For example, getRate(0, 3, 2) reads [0][2][1]; a reward index below 1 throws, is
			// logged, and gives 0.
			return discountingRates[Math.max(yearIndex, 1) - 1][Math.max(latent, 1) - 1][rewardIndex - 1];
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
			return 0;
		}
	}

	/**
	 * When latentsCount is 0, the year count moves into the latent dimension and one year is kept:
	 * init(5, 0, 2) builds a 1x5x2 table and init(0, 0, 2) a 1x1x2 table.
	 */
	public void init(int yearsCount, int latentsCount, int rewardsCount) {
		if (latentsCount == 0) {
			yearsCount = Math.max(1, yearsCount);
			latentsCount = yearsCount;
			yearsCount = 1;
		}
		discountingRates = new double[yearsCount][latentsCount][rewardsCount];
	}

	/**
	 * An index out of range, or a table not yet built by init, is logged and the write is dropped.
	 */
	public void setRate(int yearIndex, int latent, int rewardIndex, double rate) {
		try {
			discountingRates[yearIndex][latent][rewardIndex] = rate;
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	@Override
	public void prepareGC() {
		// Nothing to do here.
	}

}
