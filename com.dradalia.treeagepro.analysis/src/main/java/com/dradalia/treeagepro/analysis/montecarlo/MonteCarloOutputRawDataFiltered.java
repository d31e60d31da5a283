/*
 * Gives a view of Monte Carlo raw data that a query can narrow to a subset of trials. The
 * single-argument constructor copies the original arrays into an MCResults index of every payoff,
 * tracker and distribution sample and then drops the arrays. The two-argument constructor shares
 * an existing MCResults and node map instead. doFilter builds a payoff remapping, parses the
 * query, evaluates it against MCResults and stores the matching trials there. From then on the raw
 * value getters, getRowCt, getRowIteration and getTimeData see only those trials. getRawValue
 * indexes curPayoffs, so doFilter must run before it.
 */
package com.dradalia.treeagepro.analysis.montecarlo;

import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.arrays.DoubleArrayStream;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.filter.FilterNode;
import com.dradalia.treeagepro.report.filter.MCDist;
import com.dradalia.treeagepro.report.filter.MCPayoff;
import com.dradalia.treeagepro.report.filter.MCResults;
import com.dradalia.treeagepro.report.filter.MCTracker;
import com.dradalia.treeagepro.report.filter.MCVisitor;
import com.dradalia.treeagepro.report.filter.ParserHelper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.antlr.v4.runtime.ParserRuleContext;

public class MonteCarloOutputRawDataFiltered extends MonteCarloOutputRawData {

	private static final long serialVersionUID = -5928475463518131123L;

	/**
	 * Holds every sample and the current filtered set. All accessors and the time-data wrapper
	 * read rows through it.
	 */
	private MCResults mcr;

	/**
	 * Pairs each current active payoff with the filter's payoff at the same position. It is null
	 * when there are no filter payoffs, when the two arrays differ in length or when they are
	 * equal.
	 */
	private BiMap<Integer, Integer> payoffsMap;
	private int[] curPayoffs;

	/**
	 * Shares the original node map and an already built MCResults without copying any arrays. init
	 * is not run, so this instance relies entirely on the given MCResults.
	 */
	public MonteCarloOutputRawDataFiltered(MonteCarloOutputRawData originalData, MCResults mcr) {
		super();
		this.nodesMap = originalData.nodesMap;
		this.mcr = mcr;
	}

	public MonteCarloOutputRawDataFiltered(MonteCarloOutputRawData originalData) {
		super(originalData);

		try {
			init();
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	public void doFilter(FilterInfo info) {
		payoffsMap = null;
		curPayoffs = info.getCurrentActivePayoffs();
		int[] filterPayoffs = info.getFilterActivePayoffs();

		if (filterPayoffs != null) {

			// Example: current {2,5} and filter {5,2} give the map 2→5, 5→2, while {2,5} against
			// {2,5} or against {2,5,7} leaves the map null.
			if (curPayoffs.length == filterPayoffs.length) {
				if (!Arrays.equals(curPayoffs, filterPayoffs)) {
					payoffsMap = HashBiMap.create();
					for (int i = 0; i < curPayoffs.length; i++) {
						// HashBiMap.put throws IllegalArgumentException when a value is already
						// bound to another key. This loop is outside the try, so a repeated filter
						// payoff reaches the caller.
						payoffsMap.put(curPayoffs[i], filterPayoffs[i]);
					}
				}
			}
		}

		if (mcr == null)
			return;

		try {
			// An empty query clears the filter, so the status line reports the filtered size
			// against the total for the unfiltered data.
			if (Strings.isNullOrEmpty(info.getFilterQuery())) {
				mcr.setFiltered(null);
				info.writeStatus("Query: empty");
				info.writeStatus(String.format("Result: %s of %s entries",
						mcr.getFilteredSize(), mcr.getTotalTrialsSize()));
				return;
			}

			// bind filter query to mcr
			info.writeStatus("Query: " + info.getFilterQuery());
			ParserRuleContext tree = ParserHelper.createRuleContext(info
					.getFilterQuery());
			Object filter = null;
			if (tree != null) {
				MCVisitor visitor = new MCVisitor(
						info.getPayoffNames(), 
						info.getTrackerNames(),
						info.getDistNames());
				filter = tree.accept(visitor);
			}

			// A null tree leaves filter null, which fails this test too. In every failing case the
			// previous filtered set in mcr is left as it was.
			if (!(filter instanceof FilterNode)) {
				info.writeStatus("Wrong query");
				info.setFilterStatus(FilterInfo.FilterStatus.ERROR);
				return;
			}

			info.writeStatus("Parse OK");
			// Evaluation runs on the full MCResults, and the returned set replaces the earlier
			// filter.
			Set filtered = ((FilterNode) filter).evaluate(mcr);
			mcr.setFiltered(filtered);

			info.writeStatus(String.format("Result: %s of %s entries",
					filtered.size(), mcr.getTotalTrialsSize()));

			info.setFilterStatus(FilterInfo.FilterStatus.OK);
		} catch (Exception e) {
			info.writeStatus("Filtering failed");
			info.setFilterStatus(FilterInfo.FilterStatus.ERROR);
			LoggingUtil.getLog().error("", e);
		}
	}

	/**
	 * Wraps each array cell in an object that is both key and value, so MCResults can look samples
	 * up by stage, node and trial. Extras take the place of the normal values whenever
	 * extraPayoffsCt is positive. The arrays are nulled at the end, so every later read must go
	 * through mcr.
	 */
	private void init() {
		ImmutableMap.Builder<MCPayoff, MCPayoff> payoffsBuilder = ImmutableMap.builder();
		ImmutableMap.Builder<MCTracker, MCTracker> trackerBuilder = ImmutableMap.builder();
		ImmutableMap.Builder<MCDist, MCDist> distBuilder = ImmutableMap.builder();

		// The null test sits in each outer loop condition, so a missing array just adds nothing to
		// its map.
		for (short d = 0; dists != null && d < dists.size1(); d++) {
			for (int t = 0; t < dists.size3(); t++) {
				// Only index 0 of the middle dimension is read, so each distribution keeps one
				// value per trial.
				MCDist mcDist = new MCDist(t, d, dists.get(d, 0, t));
				distBuilder.put(mcDist, mcDist);
			}
		}

		for (short s = 0; trackers != null && s < trackers.size1(); s++) {
			for (short n = 0; n < trackers.size2(); n++) {
				for (int t = 0; t < trackers.size3(); t++) {
					MCTracker mcTracker = new MCTracker(t, n, s, trackers.get(
							s, n, t));
					trackerBuilder.put(mcTracker, mcTracker);
				}
			}
		}

		if (extraPayoffsCt > 0) {
			for (short s = 0; extras != null && s < extras.size1(); s++) {
				for (short n = 0; n < extras.size2(); n++) {
					for (int t = 0; t < extras.size3(); t++) {
						MCPayoff mcPayoff = new MCPayoff(t, n, s, extras.get(s,
								n, t));
						payoffsBuilder.put(mcPayoff, mcPayoff);
					}
				}
			}
		} else {
			for (short s = 0; values != null && s < values.size1(); s++) {
				for (short n = 0; n < values.size2(); n++) {
					for (int t = 0; t < values.size3(); t++) {
						MCPayoff point = new MCPayoff(t, n, s, values.get(s, n,
								t));
						payoffsBuilder.put(point, point);
					}
				}
			}
		}

		mcr = new MCResults(payoffsBuilder.build(), distBuilder.build(),
				trackerBuilder.build(), rowCt, getStrategyCt());

		dists = null;
		extras = null;
		values = null;
		trackers = null;
	}

	@Override
	public double getRawTrackerValue(int stage, int node, int row) {
		MCTracker tracker = mcr.getFilteredTracker((short) stage, (short) node,
				row);
		return tracker.getValue();
	}

	@Override
	public double getRawValue(int payoff, int node, int row) {
		// payoff is a position in curPayoffs, not a payoff id. Example: with curPayoffs {2,5} and
		// the map 2↔5, position 0 gives id 2, which becomes 5 before lookup.
		int p = payoffsMap == null ? curPayoffs[payoff]
				: payoffCorrection(curPayoffs[payoff]);

		MCPayoff mcPayoff = mcr.getFilteredPayoff(p, node, row);
		return mcPayoff.getValue();
	}

	@Override
	public double getRawExtraValue(int payoff, int node, int row) {
		// Extra payoffs skip the curPayoffs translation and the remapping and use the given index
		// directly.
		MCPayoff mcPayoff = mcr.getFilteredPayoff((short) payoff, (short) node,
				row);
		return mcPayoff.getValue();
	}

	@Override
	public double getRawDistValue(int dist, int node, int row) {
		// node is not used, because distribution samples were stored per distribution and trial
		// only.
		MCDist mcDist = mcr.getFilteredDist((short) dist, row);
		return mcDist.getValue();
	}

	@Override
	public int getRowCt() {
		return mcr.getFilteredSize();
	}

	@Override
	public DoubleArrayStream getTimeData() {
		// When a filter is active, the returned read-only stream replays only the time rows whose
		// iteration is in the filtered set. clear and append throw.
		DoubleArrayStream timeData2 = super.getTimeData();
		if (timeData2 == null || mcr.getFilteredIterations() == null)
			return timeData2;
		else {
			final DoubleArrayStream allData = timeData2;
			return new DoubleArrayStream() {
				@Override
				public int intColumns() {
					return allData.intColumns();
				}

				@Override
				public int doubleColumns() {
					return allData.doubleColumns();
				}

				@Override
				public void clear() {
					throw new UnsupportedOperationException();
				}

				@Override
				public void append(int[] intArray, double[] doubleArray) {
					throw new UnsupportedOperationException();
				}

				@Override
				public void foreach(BiConsumer<int[], double[]> consumer) {
					allData.foreach((ints, doubles) -> {
						int iteration = ints[0];
						// ints[0] is compared after subtracting one against the filtered
						// iterations, which are zero-based. binarySearch requires that list to be
						// sorted in ascending order.
						if (Collections.binarySearch(
								mcr.getFilteredIterations(), iteration - 1) < 0)
							return;
						consumer.accept(ints, doubles);
					});
				}
			};
		}
	}

	/**
	 * Tries the forward mapping first and then the inverse, and returns the input when neither
	 * matches. Example: current {1,2} and filter {2,3} give 1→2, 2→3, so 2 maps to 3, 3 maps back
	 * to 2 and 4 stays 4.
	 */
	private int payoffCorrection(int payoff) {
		if (payoffsMap == null)
			return payoff;
		Integer corrected = payoffsMap.get(payoff);
		if (corrected == null) {
			corrected = payoffsMap.inverse().get(payoff);
			if (corrected == null) {
				return payoff;
			} else {
				return corrected;
			}
		} else {
			return corrected;
		}
	}

	public void copyTimeData(MonteCarloOutputRawData src) {
		// The time data is shared by reference, not copied.
		this.timeData = src.timeData;
	}

	@Override
	public boolean isFiltered() {
		return mcr.getFilteredIterations() != null;
	}
	
	@Override
	public int getRowIteration(int row) {
		// row is a position in the filtered list. Without a filter, rows and iterations are the
		// same.
		return mcr.getFilteredIterations() == null ? row : mcr.getFilteredIterations().get(row);
	}

	/**
	 * Drops and recreates the table on each call. Each row pairs a 1-based position with the
	 * 1-based original iteration, so filtered iterations {3,7} give (1,4) and (2,8). This requires
	 * an active filter, because the loop reads the filtered iteration list.
	 */
	public void writeFilteredIterationsTable(MonteCarloBaseDataManager datamgr) throws SQLException {
		String name = "FilteredIterations";
		datamgr.execute("DROP TABLE IF EXISTS "+name);
		datamgr.createTable(name, "(iteration INT, realIteration INT)");
		datamgr.execute("CREATE INDEX ON "+name+"(iteration, realIteration)");
		
		try (PreparedStatement ps = datamgr.prepareInsertRequest(name, 2)) {
		
		int i=1;
		for (int r : mcr.getFilteredIterations()) {
			ps.setInt(1, i++); // iteration
			ps.setInt(2, r + 1); // realIteration
			ps.execute();
		}
		}
	}
	
}
