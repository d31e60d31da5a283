/*
 * Holds the settings for a cost-effectiveness Monte Carlo report: the willingness-to-pay point and
 * range, the iteration window, the calculation type and the indifference thresholds. The static
 * factory getNetBenefitParams reads the willingness-to-pay strings from a preferences cache,
 * evaluates them against the tree, and builds an instance covering iterations 0 to 10000.
 * setWillingnessToPay writes the new value back to that cache under the key the factory reads,
 * while the other setters change only their field. copy duplicates every setting and shares the
 * same cache reference.
 */
package com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.StringUtil;

// parameters for cost-effectiveness Monte Carlo reports
public final class MonteCEParametersData
{
	/** the message text for an invalid (negative or non-numeric) WTP */
	public static final String MSG_WTP_POS  = "Willingness-to-pay should be a non-negative number.";

	/** default value of cost indifference threshold */
	public static final double COST_INDIFFERENCE_THRESHOLD_DEFAULT = 1.0E-2;

	/** default value of effectiveness indifference threshold */
	public static final double EFF_INDIFFERENCE_THRESHOLD_DEFAULT = 1.0E-9;

	private double willingnessToPay;
	private double willingnessToPayLow;
	private double willingnessToPayHigh;
	/**
	 * Not set by the constructor, so it stays 0 until setWtpIntervals is called.
	 */
	private int wtpIntervals;

	private PrefConst.CalcTypeCE calculationType;
	/**
	 * The constructor sets startIteration and endIteration from the same arguments as minIteration
	 * and maxIteration. Only the start and end values have setters afterwards.
	 */
	private int startIteration;
	private int endIteration;
	private double  costIndifferenceThreshold;
	private double  effIndifferenceThreshold;
	private boolean invertEff = false;

	private final transient TreePreferencesCache prefSetCache;

	/**
	 * The boxed arguments are unboxed into primitive fields, so a null willingness-to-pay value,
	 * bound or minIteration/maxIteration throws NullPointerException.
	 */
	public MonteCEParametersData(TreePreferencesCache prefSetCache, Double willingnessToPay, Double wtpLow, Double wtpHigh, Integer minIteration, Integer maxIteration, PrefConst.CalcTypeCE calculationType)
	{
		this.prefSetCache = prefSetCache;

		this.willingnessToPay = willingnessToPay;
		this.willingnessToPayLow = wtpLow;
		this.willingnessToPayHigh = wtpHigh;
		this.minIteration = minIteration;
		this.startIteration = minIteration;
		this.maxIteration = maxIteration;
		this.endIteration = maxIteration;
		this.calculationType = calculationType;
		// Fixed at 0.01 here rather than taken from a named default constant.
		nmbIndifferenceThreshold = 0.01d;
		costIndifferenceThreshold = MonteCEParametersData.COST_INDIFFERENCE_THRESHOLD_DEFAULT;
		effIndifferenceThreshold = MonteCEParametersData.EFF_INDIFFERENCE_THRESHOLD_DEFAULT;
	}

	public MonteCEParametersData copy()
	{
		// startIteration and endIteration go in as the constructor's min and max arguments, so the
		// copy's minIteration and maxIteration must be overwritten below to match this instance.
		MonteCEParametersData copy = new MonteCEParametersData(prefSetCache, willingnessToPay, willingnessToPayLow, willingnessToPayHigh, startIteration, endIteration, calculationType);

		copy.costIndifferenceThreshold = costIndifferenceThreshold;
		copy.effIndifferenceThreshold = effIndifferenceThreshold;
		copy.invertEff = invertEff;
		copy.maxIteration = maxIteration;
		copy.minIteration = minIteration;
		copy.nmbIndifferenceThreshold = nmbIndifferenceThreshold;
		copy.wtpIntervals = wtpIntervals;

		return copy;
	}

	public void setWillingnessToPay(double willingnessToPay)
	{
		this.willingnessToPay = willingnessToPay;
		// With no cache, only the field changes and nothing is persisted.
		if (prefSetCache != null)
		{
			final double value = willingnessToPay;
			// Stored as a regionally formatted string under the key getNetBenefitParams reads, so
			// a later factory call sees this value.
			prefSetCache.putPreference("willingnessToPay", prefSetCache.formatRegional(value));
		}
	}

	public static MonteCEParametersData getNetBenefitParams(TreePreferencesCache preferences, TreeNode tree)
	{
		double willingnessToPay = 0d;
		double wtpLow = 0d;
		double wtpHigh = 0d;
		// A missing or empty entry leaves the matching value at 0.
		String wtpBuf = preferences.get("willingnessToPay");
		String wtpLowBuf = preferences.get("willingnessToPayLow");
		String wtpHighBuf = preferences.get("willingnessToPayHigh");
		try
		{
			// Built against the tree, so each entry is evaluated as an expression, not just parsed
			// as a literal.
			Evaluator eval = Evaluator.create(tree, preferences.getNumericFormattingHelper());

			if (!StringUtil.isEmpty(wtpBuf))
				willingnessToPay = eval.evaluateNumeric(wtpBuf);
			if (!StringUtil.isEmpty(wtpLowBuf))
				wtpLow = eval.evaluateNumeric(wtpLowBuf);
			if (!StringUtil.isEmpty(wtpHighBuf))
				wtpHigh = eval.evaluateNumeric(wtpHighBuf);
			else
				wtpHigh = willingnessToPay * 2;

			// Net monetary benefit is used unless a non-empty calculation type is stored.
			PrefConst.CalcTypeCE calcType = PrefConst.CalcTypeCE.nmb;
			String netBenCalcType = preferences.get("netBenCalcType");
			if (netBenCalcType != null && !netBenCalcType.isEmpty())
				calcType = PrefConst.CalcTypeCE.getByName(netBenCalcType);

			// The iteration window always starts as 0 to 10000, whatever the preferences hold.
			return new MonteCEParametersData(preferences, willingnessToPay, wtpLow,
					wtpHigh, 0, 10000, calcType);
		}
		catch (Exception exc)
		{
			// Any failure in lookup or evaluation is logged and then rethrown wrapped, so callers
			// never receive a partly built result.
			LoggingUtil.getLog().error("", exc);
			throw ErrorHandler.wrap(exc);
		}
	}

	/**
	 * The getters autobox primitive fields, so the returned values are never null.
	 */
	public Double getWillingnessToPay()
	{
		return willingnessToPay;
	}

	public void setCalculationType(PrefConst.CalcTypeCE calculationType)
	{
		this.calculationType = calculationType;
	}

	public PrefConst.CalcTypeCE getCalculationType()
	{
		return calculationType;
	}

	public void setStartIteration(int startIteration)
	{
		this.startIteration = startIteration;
	}

	public Integer getStartIteration()
	{
		return startIteration;
	}

	public void setEndIteration(int endIteration)
	{
		this.endIteration = endIteration;
	}

	public Integer getEndIteration()
	{
		return endIteration;
	}

	public void setWillingnessToPayLow(double willingnessToPayLow)
	{
		this.willingnessToPayLow = willingnessToPayLow;
	}

	public Double getWillingnessToPayLow()
	{
		return willingnessToPayLow;
	}

	public void setWillingnessToPayHigh(double willingnessToPayHigh)
	{
		this.willingnessToPayHigh = willingnessToPayHigh;
	}

	public Double getWillingnessToPayHigh()
	{
		return willingnessToPayHigh;
	}

	public void setWtpIntervals(int wtpIntervals)
	{
		this.wtpIntervals = wtpIntervals;
	}

	public Integer getWtpIntervals()
	{
		return wtpIntervals;
	}

	public void setCostIndifferenceThreshold(double costIndifferenceThreshold)
	{
		this.costIndifferenceThreshold = costIndifferenceThreshold;
	}

	public Double getCostIndifferenceThreshold()
	{
		return costIndifferenceThreshold;
	}

	public void setEffIndifferenceThreshold(double effIndifferenceThreshold)
	{
		this.effIndifferenceThreshold = effIndifferenceThreshold;
	}

	public Double getEffIndifferenceThreshold()
	{
		return effIndifferenceThreshold;
	}

	public void setNMBIndifferenceThreshold(double nmbIndifferenceThreshold)
	{
		this.nmbIndifferenceThreshold = nmbIndifferenceThreshold;
	}

	public double getNmbIndifferenceThreshold()
	{
		return nmbIndifferenceThreshold;
	}

	private double nmbIndifferenceThreshold;

	public void setInvertEff(boolean invertEff)
	{
		this.invertEff = invertEff;
	}

	public boolean isInvertEff()
	{
		return invertEff;
	}

	public Integer getMinIteration()
	{
		return minIteration;
	}

	public Integer getMaxIteration()
	{
		return maxIteration;
	}

	/**
	 * Only the constructor and copy assign this field and maxIteration.
	 */
	private Integer minIteration;

	private Integer maxIteration;

	public TreePreferencesCache getPrefSetCache()
	{
		return prefSetCache;
	}
}
