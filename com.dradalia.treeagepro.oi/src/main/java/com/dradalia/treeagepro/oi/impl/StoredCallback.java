/*
 * Base callback that keeps a mutable error status, starting at ACTIVE_NOERR. Subclasses supply
 * only complete, which receives the analysis link and its result object.
 */
package com.dradalia.treeagepro.oi.impl;

import com.dradalia.treeagepro.util.ErrorInfo;

public abstract class StoredCallback implements IStoredCallback {

	private ErrorInfo.ActiveErrors status = ErrorInfo.ActiveErrors.ACTIVE_NOERR;

	@Override
	public abstract void complete(IStoredAnalysisRunner.IStoredAnalysisLink analysis, Object xml);

	@Override

	public ErrorInfo.ActiveErrors getStatus() {
		return status;
	}

	@Override
	public void setStatus(ErrorInfo.ActiveErrors status) {
		this.status = status;
	}

}
