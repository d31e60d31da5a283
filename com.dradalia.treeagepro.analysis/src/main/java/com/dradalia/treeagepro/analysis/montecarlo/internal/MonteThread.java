/*
 * Analysis thread for Monte Carlo runs. It builds a MonteCarloProcessor for itself and, when
 * attached to a host, wraps that host in a MonteCarloDistributedSlave tied to its master.
 */
package com.dradalia.treeagepro.analysis.montecarlo.internal;

import com.dradalia.treeagepro.analysis.montecarlo.MonteMaster;
import com.dradalia.treeagepro.analysis.remote.MonteCarloDistributedSlave;
import com.dradalia.treeagepro.analysis.threads.AnalysisThread;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.rmi.RemoteException;

public class MonteThread extends AnalysisThread {

    public MonteThread(MonteMaster master, boolean onlyOneThread, int estNodeCnt, MonteBatchSizeInfo batchInfo) {
        super(master, estNodeCnt);
        analysisProcessor = new MonteCarloProcessor(this, onlyOneThread, estNodeCnt, batchInfo);
    }

    @Override
    public void attachToServer(String host) {
        try {
            setServer(new MonteCarloDistributedSlave(host, (MonteMaster) analysisMaster));
        }
        catch (RemoteException e) {
            // A failed connection is only logged: setServer is skipped and no exception reaches
            // the caller.
            LoggingUtil.getLog().error("", e);
        }
    }
}
