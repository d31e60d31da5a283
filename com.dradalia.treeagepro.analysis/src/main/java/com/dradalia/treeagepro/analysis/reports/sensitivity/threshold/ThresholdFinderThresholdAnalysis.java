/*
 * Refines a one-variable threshold search. After the parent adds a threshold in an interval wider
 * than twice the tolerance, a fresh threshold analysis is run on just that interval with 4
 * sub-intervals. New points from that run that are not already listed are merged in. If the re-run
 * added any, the coarse point is dropped. SensVar's linear-detected marker records that a re-run
 * only reproduced an existing point. The next call for the same CE type clears the marker instead
 * of re-running.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.threshold;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOptimalRange;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityObserver;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVar;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ThresholdFinderThresholdAnalysis extends ThresholdFinder1D {

	/**
	 * For example, a tolerance of 0.1 accepts interval widths up to 0.2.
	 */
	public static boolean isWithinTolerance(double intervalWidth, double tolerance) {
		return intervalWidth <= tolerance * twoVal;
	}


	private static final double twoVal = 2.0;
	private static final int intervalMultiplier = 4;
	/**
	 * Gives 4 + 4·d, so degree 0 yields 4 and degree 2 yields 12.
	 */
	public static int getRedoIntervals(int degreeOfNonLinearity) {
		return intervalMultiplier + (degreeOfNonLinearity * intervalMultiplier);
	}


	private final ThresholdAnalysis analysis;
	private final ThresholdVariableUtil thresholdVariableUtil;
	public ThresholdFinderThresholdAnalysis(final ThresholdAnalysis node,
											final ThresholdVariableUtil util,
										 	final SensitivityOutput output, final PrefConst.CEType type) {
		super(output, type);
		thresholdVariableUtil = util;
		analysis = node;
	}


	@Override
	protected void findAndAddThreshVal(final SensVar var, final ThresholdList thresholdList,
									   final int s1, final int s2, final int threshValInterval, final int[] threshInterval) {
		double tolerance = thresholdVariableUtil.getThresholdWayData().getTolerance();
		// Counting before and after the parent call shows whether the coarse pass added a point.
		int thresholdCount = thresholdList.thresholds.size();
		super.findAndAddThreshVal(var, thresholdList, s1, s2, threshValInterval, threshInterval);
		int afterCount = thresholdList.thresholds.size();
		if (ceType.equals(var.getLinearDetected())) {
			// this interval was already re-run for this CE type; reset the marker
			var.setLinearDetected(null);
		}
		else if (! isWithinTolerance(var.getIntervalWidth(), tolerance)) {
			// beyond tolerance. So, re-run interval, add any new thresholds found
			findIntervalThresholds(var, thresholdList, threshValInterval);
		}
		// Re-run points are appended after the coarse point, so index afterCount − 1 is the last
		// point the coarse pass added.
		if (thresholdList.thresholds.size() > afterCount && afterCount > thresholdCount) {
			// the re-run added thresholds, so drop the one added by the coarse pass
			thresholdList.thresholds.remove(afterCount - 1);
		}
	}


	/**
	 * The marker is cleared first, then set again if any re-run point matches an existing one
	 * exactly on i, j, x and y. The doubles are compared with ==.
	 */
	private void findIntervalThresholds(final SensVar var, final ThresholdList thresholdList, final int threshValInterval) {
		var.setLinearDetected(null);
		SensitivityOutput data = calculateIntervals(var, threshValInterval);
		// findOptimalRanges returns a map keyed by CE type, and the first range for ceType
		// supplies the threshold points.
		List optimalsList = (List) data.findOptimalRanges(new PrefConst.CEType[]{ceType}, null).get(ceType);
		// for this CEType we only expect one type.
		ThresholdList newThresholds = ((SensitivityOptimalRange) optimalsList.get(0)).getThreshPoints();
		// New points are added only after the scan, so each one is compared with the points
		// already listed and not with the other new points.
		ArrayList<Threshold> threshToAdd = new ArrayList<>();
		for (Threshold thresh : newThresholds.thresholds) {
			boolean addIt = true;
			for (Threshold existing : thresholdList.thresholds) {
				if (thresh.i == existing.i && thresh.j == existing.j && thresh.x == existing.x && thresh.y == existing.y) {
					var.setLinearDetected(ceType);
					addIt = false;
					break;
				}
			}
			if (addIt) {
				threshToAdd.add(thresh);
			}
		}
		thresholdList.thresholds.addAll(threshToAdd);
	}


	/**
	 * threshValInterval is 1-based. With low 0, width 0.5 and interval 3, the re-run covers [1.0,
	 * 1.5].
	 */
	private SensitivityOutput calculateIntervals(final SensVar var, final int threshValInterval) {
		double intervalWidth = var.getIntervalWidth();
		double newLow = var.getLow() + ((threshValInterval - 1) * intervalWidth);
		double newHi = newLow + intervalWidth;
		ReportParameters parameters = copyParams(analysis.getReportParams(), newLow, newHi, 4);

		ThresholdAnalysis thresholdAnalysis = new ThresholdAnalysis(analysis.getAnalysisNode(), parameters);
		// A sub-analysis that fails to build is cleaned up and reported as a RuntimeException
		// carrying the bad-parameter error name.
		if (thresholdAnalysis.isError()) {
			thresholdAnalysis.cleanUp();
			throw new RuntimeException(ErrorInfo.ActiveErrors.ACTIVE_BADPARAM.name());
		}
		new SensitivityObserver(thresholdAnalysis).go(
				analysis.getMonitor(), createResultsObserver(thresholdAnalysis));
		return thresholdAnalysis.getOutput();
	}


	/**
	 * The returned observer throws on any update after the analysis reports an error, which stops
	 * the sub-run.
	 */
	private static Observer createResultsObserver(final SensitivityAnalysis sensitivity) {
		return new Observer() {
			boolean shuttingDown = false;
			@Override
			public void update(final Observable observable, final Object arg) {
				if (sensitivity.isError()) {
					if (! shuttingDown) {
						shuttingDown = true;
					}
					throw new RuntimeException("Error in analysis");
				}
			}
		};
	}


	/**
	 * Only the first variable's map is replaced. Its entries are copied, then the range and
	 * interval count are overridden in the copy.
	 */
	private static ReportParameters copyParams(ReportParameters reportParams, double newLow, double newHi, int numIntervals) {
		int dimNum = 0;
		ReportParameters retVal = new ReportParameters();
		retVal.appendReportDesignParameters(reportParams);
		Map map = retVal.getDataProviderParameters();
		HashMap dim = (HashMap)map.get("variable_" + dimNum);
		// copy the variable's parameters so the original map is left unchanged
		HashMap copied = new HashMap<>();
		Set<Map.Entry> mapEntries = dim.entrySet();
		for (Map.Entry entry : mapEntries) {
			copied.put((String)entry.getKey(), entry.getValue());
		}
		map.put("variable_" + dimNum, copied);
		copied.put("rangeLo", newLow);
		copied.put("rangeHi", newHi);
		copied.put("intervals", numIntervals);
		return retVal;
	}
}
