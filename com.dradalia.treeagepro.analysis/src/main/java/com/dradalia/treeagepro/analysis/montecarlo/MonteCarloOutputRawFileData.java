/*
 * Keeps Monte Carlo raw output in file-backed arrays instead of memory. Each array factory the
 * base class calls creates a memory-mapped array over a new temporary file from ResourcesManager
 * and logs the file path. Time data goes to a file-backed stream. Checked failures while creating
 * these are rethrown unchecked. During serialization, writeFields nulls the six mapped array
 * fields around defaultWriteObject so only the other fields are written.
 */
package com.dradalia.treeagepro.analysis.montecarlo;

import com.google.common.base.Throwables;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.arrays.Double2DArray;
import com.dradalia.treeagepro.arrays.Double3DArray;
import com.dradalia.treeagepro.arrays.DoubleArrayStream;
import com.dradalia.treeagepro.arrays.DoubleArrays;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;

import java.io.IOException;
import java.io.ObjectOutputStream;

import org.eclipse.core.runtime.CoreException;

public class MonteCarloOutputRawFileData extends MonteCarloOutputRawData {

	public MonteCarloOutputRawFileData(MonteCarloOutput monteCarloOutput, int totalRows) {

		// Every dimension count comes from the MonteCarloOutput, so the arrays are sized for its
		// attributes, strategies, distributions, extra payoffs and trackers over totalRows trials.
		super(monteCarloOutput, totalRows, monteCarloOutput.getAttributeCt(),
				monteCarloOutput.getStrategyCt(), monteCarloOutput.getDistCt(),
				monteCarloOutput.getMonteLists().getDistsMultiVariate(),
				monteCarloOutput.getExtraPayoffsCt(), monteCarloOutput
						.getTrackerCt());
	}

	@Override
	protected Double3DArray newValuesArray(int n1, int n2, int n3) {
		// The key names the temporary file's purpose in the request and in the log line.
		return newMappedArray("values", n1, n2, n3);
	}

	@Override
	protected Double3DArray newStageValuesArray(int n1, int n2, int n3) {
		return newMappedArray("stagevalues", n1, n2, n3);
	}

	@Override
	protected Double3DArray newDistsArray(int n1, int n2, int n3) {
		return newMappedArray("dists", n1, n2, n3);
	}

	@Override
	protected Double3DArray newExtrasArray(int n1, int n2, int n3) {
		return newMappedArray("extras", n1, n2, n3);
	}

	@Override
	protected Double3DArray newStageExtrasArray(int n1, int n2, int n3) {
		return newMappedArray("stageextras", n1, n2, n3);
	}

	@Override
	protected Double3DArray newTrackersArray(int n1, int n2, int n3) {
		return newMappedArray("trackers", n1, n2, n3);
	}

	@Override
	protected DoubleArrayStream newTimeArrayStream(int intColumns,
			int doubleColumns) {
		try {
			// A stream with intColumns integer and doubleColumns double values per row, stored in
			// its own temporary file.
			return DoubleArrays.newFileArrayStream(
					newTempFile("timedata"), intColumns,
					doubleColumns);
		} catch (Exception e) {
			// Throwables.propagate rethrows runtime exceptions and errors unchanged and wraps
			// checked ones in a RuntimeException, so callers see no checked exception.
			throw Throwables.propagate(e);
		}
	}

	/**
	 * Each call requests a new temporary file path, passing null for the two remaining arguments,
	 * and logs the path next to the key.
	 */
	private static String newTempFile(String debugKey) throws CoreException,
			IOException {
		String tempFileAbsolutePath = ResourcesManager.getInstance()
				.getNewTempFileAbsolutePath(debugKey, null, null);
		LoggingUtil.getLog()
				.info("Saving {} to {}", debugKey, tempFileAbsolutePath);
		return tempFileAbsolutePath;
	}

	private static Double2DArray newMappedArray(String s, int n1, int n2) {
		try {
			return DoubleArrays.newMappedArray(newTempFile(s), n1, n2);
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	/**
	 * Each array gets its own temporary file, so two arrays never share a mapping.
	 */
	private static Double3DArray newMappedArray(String s, int n1, int n2, int n3) {
		try {
			return DoubleArrays.newMappedArray(newTempFile(s), n1, n2, n3);
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	@Override
	void writeFields(ObjectOutputStream out) throws IOException {
		// the file-mapped arrays are left out of the serialized form
		Double3DArray v = this.values;
		Double3DArray e = this.extras;
		Double3DArray sv = this.stageValues;
		Double3DArray se = this.stageExtras;
		Double3DArray t = this.trackers;
		Double3DArray d = this.dists;
		this.values = null;
		this.extras = null;
		this.stageValues = null;
		this.stageExtras = null;
		this.trackers = null;
		this.dists = null;

		// The fields are put back right after the write, so this instance keeps its arrays once
		// serialization returns.
		out.defaultWriteObject();

		this.values = v;
		this.extras = e;
		this.stageValues = sv;
		this.stageExtras = se;
		this.trackers = t;
		this.dists = d;

	}
}
