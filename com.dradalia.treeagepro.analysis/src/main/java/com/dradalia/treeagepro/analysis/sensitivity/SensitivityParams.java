/*
 * Holds the key names, way counts and result-attribute enum shared by sensitivity code, plus a
 * static factory that builds the full user parameters for a stored analysis. The factory first
 * creates a variable utility from the stored analysis and document, then chooses the parameter
 * class by analysis type.
 */
package com.dradalia.treeagepro.analysis.sensitivity;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStoredAnalysisParams;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensitivityStoredAnalysisVariableUtil;
import com.dradalia.treeagepro.analysis.sensitivity.tornado.TornadoFullUserParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;

/**
 * Parameter settings and utility class for sensitivity analysis.
 *
 */
public final class SensitivityParams {

	/**
	 * Private constructor on a final class, so only the static members are usable.
	 */
	private SensitivityParams() {
	}

	/**
	 * Sensitivity result attributes.
	 */
	public enum SensEnum {
		SENS_EV, SENS_SD, SENS_RANGEHI, SENS_RANGELO, SENS_MARG
	}

	public static final String RUN_MICROSIMULATION = "runMicrosimulation";

	public static final String VARIABLE_ID_N = "variableId";

	public static final String VARIABLES_NUM_N = "variablesNum";

	public static final String VARIABLE_NAME_N = "variableName";

	public static final int ONE_WAY = 1, TWO_WAYS = 2, THREE_WAYS = 3;

	public static SensitivityFullUserParams createFullUserParams(
			StoredAnalysisPrefs.StoredAnalysis params,
			TreeDocumentProxy document,
			int numWays,
			MonteCarloStoredAnalysisParams mcParams) {

		SensVariableUtil variableUtil = SensitivityStoredAnalysisVariableUtil.createStoredAnalysisVariableUtil(
				params,
				document);
		SensitivityFullUserParams payload = null;
		// Tornado types go to TornadoFullUserParams, with the microsimulation flag true only for
		// ATORNADOMICRO; ASENS, ASENSMICRO and any other type fall through to
		// SensitivityFullUserParams, with the flag taken from isSensMicro().
		switch (params.getType()) {
			case ATORNADO:
			case ATORNADOMICRO:
				payload = TornadoFullUserParams.createFullUserParams(
						params,
						document,
						variableUtil,
						numWays,
						params.getType() == StoredAnalysisPrefs.AnalysisType.ATORNADOMICRO,
						mcParams);
				break;
			case ASENS:
			case ASENSMICRO:
			default:
				payload = new SensitivityFullUserParams(
						params,
						document,
						variableUtil,
						numWays,
						params.getType().isSensMicro(),
						mcParams);
				break;
		}
		return payload;
	}

}
