/*
 * Basic user parameters for a tornado run, sized from the dimensions of the given variable
 * utility.
 */
package com.dradalia.treeagepro.analysis.sensitivity.internal;

import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityBasicUserParams;

public final class TornadoBasicUserParams extends SensitivityBasicUserParams
{
	public TornadoBasicUserParams(AnalysisNode n, SensVariableUtil sensVariableUtil, int numTrials) {
		this.n = n;
		this.sensVariableUtil = sensVariableUtil;
		if (this.sensVariableUtil != null) {
			for (SensDimension dim : this.sensVariableUtil.sensitivityDimensions) {
				if (dim.getIntervals() > numCalcs1Dim) {
					numCalcs1Dim = dim.getIntervals();
				}
			}
			numCalcs2Dim = this.sensVariableUtil.sensitivityDimensions.size();
			numCalcs3Dim = 0;
			// numCalcs1Dim is raised to the largest interval count, then incremented. Starting
			// from zero, intervals 4 and 6 over three dimensions give 7 and a numCalcs2Dim of 3. A
			// null utility leaves all counts unchanged.
			numCalcs1Dim++;
		}

		this.numTrials = numTrials;
	}

	public TornadoBasicUserParams(TornadoBasicUserParams other) {
		copyFrom(other);
	}

	TornadoBasicUserParams() {

	}
}
