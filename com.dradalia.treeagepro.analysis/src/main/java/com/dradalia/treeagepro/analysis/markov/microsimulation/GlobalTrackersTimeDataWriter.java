/*
 * Records a snapshot of all global tracker values for each strategy and stage into the Monte Carlo
 * raw output. A snapshot is skipped when its strategy and stage match the last one this instance
 * appended.
 */
package com.dradalia.treeagepro.analysis.markov.microsimulation;

import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.identifiers.TreeTracker;

import java.util.List;

public class GlobalTrackersTimeDataWriter {

	private int prevStage = -1;
	private int prevStrategy = -1;

	public void reportTimeData(MonteCarloOutput output, int strategy, IdentifierTables identifierTables) {
		reportTimeData(output, strategy, identifierTables, false);
	}

	public void reportTimeData(MonteCarloOutput output, int strategy, IdentifierTables identifierTables, boolean reportNext) {

		List<TreeTracker> globalTrackers = identifierTables.getGlobalTrackers();
		// With no global trackers, nothing is appended and the last-appended pair stays unchanged.
		if (globalTrackers.isEmpty()) {
			return;
		}

		// With reportNext, the snapshot is labelled with the following stage, so stage 3 is stored
		// as 4.
		int stage = identifierTables.getStage() + (reportNext ? 1 : 0);

		double[] globalTrackersData = new double[globalTrackers.size()];

		for (int i = 0; i < globalTrackersData.length; i++) {
			globalTrackersData[i] = globalTrackers.get(i).getValueRawD();
		}

		appendTimeData(output.getData(), strategy, stage, globalTrackersData);
	}

	private void appendTimeData(MonteCarloOutputRawData monteCarloOutputRawData, int curTrial, int stage, double[] globalTrackersData) {
		// Only the first call for a given pair appends. For example, calls for (0,3), (0,3), (1,3)
		// append twice, and the values kept for (0,3) are those from the first call.
		if (stage != prevStage || curTrial != prevStrategy) {
			monteCarloOutputRawData.appendGlobalTrackersTimeData(new int[]{curTrial, stage}, globalTrackersData);
			prevStage = stage;
			prevStrategy = curTrial;
		}

	}

}
