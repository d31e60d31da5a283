/*
 * Receives a finished stored analysis with its result object, and exposes an error status that can
 * be read and set.
 */
package com.dradalia.treeagepro.oi.impl;

import com.dradalia.treeagepro.util.ErrorInfo;

public interface IStoredCallback {

	void complete(IStoredAnalysisRunner.IStoredAnalysisLink analysis, Object xml);

	ErrorInfo.ActiveErrors getStatus();

	void setStatus(ErrorInfo.ActiveErrors st);

}
