package com.dradalia.treeagepro.analysis;

import static com.dradalia.treeagepro.analysis.TestModels.markovModel;
import static com.dradalia.treeagepro.analysis.TestModels.root;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovNonWCCReportDataItem;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Cohort analysis of Well (10% die each cycle, reward 1 per cycle) and Dead, stopping at stage 3.
 */
class MarkovCohortTest {

	@Test
	void cohortMovesThroughStatesAndAccumulatesRewards() {
		AnalysisNode markov = root(markovModel("3"));
		MarkovCohortOutput out = new MarkovCohortOutput(markov, false, new SimpleParams(markov));
		assertFalse(out.isError(), () -> out.getErrorData().toString());

		// One row per stage and state: Well then Dead at stages 0 to 3.
		List<MarkovNonWCCReportDataItem> rows = out.getNonWCCReportDataItems().toList();
		assertEquals(8, rows.size());
		for (int stage = 0; stage <= 3; stage++) {
			MarkovNonWCCReportDataItem well = rows.get(2 * stage);
			MarkovNonWCCReportDataItem dead = rows.get(2 * stage + 1);
			assertEquals("Well", well.state);
			assertEquals("Dead", dead.state);
			assertEquals(stage, well.stage);
			assertEquals(Math.pow(0.9, stage), well.probability, 1e-12);
			assertEquals(1 - Math.pow(0.9, stage), dead.probability, 1e-12);
		}
		// Rewards of stages 1 and 2 (0.9 + 0.81); the process stops on entering stage 3.
		assertEquals(0.81, rows.get(4).stateRewards, 1e-12);
		assertEquals(1.71, rows.get(7).totalRewards, 1e-12);
		assertEquals(1.71, markov.getEVStore().getEV(), 1e-12);
	}
}
