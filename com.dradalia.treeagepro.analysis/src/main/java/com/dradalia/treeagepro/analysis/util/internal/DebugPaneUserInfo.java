/*
 * Wraps an analysis's calculation requirements. It resolves the tree document's globals and their
 * debug console once, at construction, and passes the parsing-to-debug flag through to the
 * requirements object, which holds that flag.
 */
package com.dradalia.treeagepro.analysis.util.internal;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeGlobals;

public class DebugPaneUserInfo {
	protected static final String NL = "\r\n";
	public final DebugPaneConsole console;
	public final TreeGlobals treeGlobals;
	protected final AnalysisBase.CalcRequirements cr;

	public DebugPaneUserInfo(AnalysisBase.CalcRequirements UserInfo) {
		cr = UserInfo;
		// The console is read from these globals, so they must be resolved before it.
		treeGlobals = cr.getTreeDoc().getGlobals();
		console = treeGlobals.getDebugPaneConsole();
	}
	
	public DebugPaneConsole getConsole() {
		return console;
	}
	
	public void setOutputParsingToDebug(boolean outputParsingToDebug) {
		cr.setOutputParsingToDebug(outputParsingToDebug);
	}
	
	public boolean isOutputParsingToDebug() {
		return cr.isOutputParsingToDebug();
	}
}
