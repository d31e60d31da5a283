/*
 * MonteMaster variant whose only change is reporting itself as a distributed server; the
 * constructor passes every argument unchanged to MonteMaster.
 */
package com.dradalia.treeagepro.analysis.remote;

import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteMaster;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;

public class MonteMasterDistributed extends MonteMaster {
	public MonteMasterDistributed(MonteCarlo analysis, TreeDocumentProxy doc, boolean useWeb) {
		super(analysis, doc, useWeb);
	}	
	
	@Override
	public boolean isDistributedServer() {
		return true;
	}
}
