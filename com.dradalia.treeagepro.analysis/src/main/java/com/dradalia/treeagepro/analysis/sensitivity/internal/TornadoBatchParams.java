/*
 * Batch parameters for a tornado run, holding their basic parameters as TornadoBasicUserParams.
 */
package com.dradalia.treeagepro.analysis.sensitivity.internal;

import com.dradalia.treeagepro.analysis.sensitivity.SensitivityBatchParams;
import com.dradalia.treeagepro.analysis.sensitivity.tornado.TornadoProcessor;

public final class TornadoBatchParams extends SensitivityBatchParams
{
	private static final long serialVersionUID = -884195384468761484L;

	public TornadoBatchParams(TornadoProcessor proc, SensitivityBatchSizeInfo batchSizeInfo) {
		// Copies the processor's parent analysis basic params, so the batch keeps its own values.
		super(new TornadoBasicUserParams(proc.getAnalysisMaster().getParentAnalysis().getUserParams().getBasic()),
			proc, batchSizeInfo);
	}

	public TornadoBatchParams() {
		super(new TornadoBasicUserParams());
	}

	@Override
	public TornadoBasicUserParams getBasicParams() {
		// The cast holds because both constructors pass a TornadoBasicUserParams to super.
		return (TornadoBasicUserParams) basicParams;
	}

}
