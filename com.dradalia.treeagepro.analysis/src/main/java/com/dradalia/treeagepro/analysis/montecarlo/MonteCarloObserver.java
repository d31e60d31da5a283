/*
 * Connects a Monte Carlo run to a progress observer. go registers the caller's observer, gives the
 * progress monitor to the analysis and starts it through its analysis master, which then reports
 * back through update. Integer progress values from the master are passed on to the registered
 * observers. On error or completion, done unfreezes the document, sends observers a final null
 * notification and detaches them, and the finished flag keeps that from happening twice.
 */
package com.dradalia.treeagepro.analysis.montecarlo;

import com.dradalia.treeagepro.analysis.AnalysisObserver;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;

public final class MonteCarloObserver extends Observable implements AnalysisObserver {
	private final MonteCarlo monte;
	private final TreeDocumentProxy td;
	/**
	 * Set by done, so the error path in runAnalysis and the error or finish paths in update can
	 * each reach done while the document is unfrozen and observers are notified only once.
	 */
	private boolean finished;

	public MonteCarloObserver(MonteCarlo thisTask) {
		monte = thisTask;
		finished = false;
		td = monte.getDoc();
	}

	@Override
	public int getTotalWorkUnits() {
		return monte.getNumFinalOutputs();
	}

	@Override
	public void go(IProgressMonitor monitor, Observer observer) {
		addObserver(observer);
		monte.setMonitor(monitor);
		runAnalysis();
	}

	/**
	 * The null argument marks the end for observers, as opposed to the Integer progress values
	 * sent from update. deleteObservers comes last so this final notification still reaches them.
	 */
	private void done() {
		if (finished)
			return;
		finished = true;
		if (td != null) {
			td.unfreeze(monte);
		}
		if (monte != null) {
			setChanged();
			notifyObservers(null);
		}
		deleteObservers();
	}

	@Override
	public MonteCarloDataManager getTempDatabase(ReportParameters reportParameters,
	                                             IProgressMonitor progressMonitor) throws Exception {
		MonteCarloDataManager montecarloDB = monte.getMonteCarloOutput().getTemporaryDatabase();
		// Settings appended to the temporary database's connection string to limit its undo, log
		// and operation memory.
		String connectionArgs = ";MAX_MEMORY_UNDO=120000;MAX_LOG_SIZE=256;MAX_OPERATION_MEMORY=1194304";
		// The connection must be open before tables are created and report parameters are written
		// into them.
		montecarloDB.connect(connectionArgs);
		montecarloDB.createTables(reportParameters, progressMonitor);
		montecarloDB.updateParameters(reportParameters);
		return montecarloDB;
	}

	/**
	 * When preGo flags an error the master is never started, so done is called here to release the
	 * document and observers. postAnalysis runs only if no error is set by the time the master's
	 * go returns.
	 */
	private void runAnalysis() {
		monte.preGo();
		if (monte.isError()) {
			done();
		} else {
			monte.getAnalysisMaster().go(this);
		}
		if (!monte.isError()) {
			monte.postAnalysis();
		}
	}

	@Override
	public void update(Observable observable, Object arg) {
		MonteMaster master = (MonteMaster) observable;
		Integer value = (Integer) arg;
		if (master.isError()) {
			master.deleteObserver(this);
			done();
		} else if (master.isFinished()) {
			master.deleteObserver(this);
			done();
			master.parentMonteCarlo.cleanUp();
		} else {
			setChanged();
			notifyObservers(value);
		}
	}

	@Override
	public MonteCarlo getAnalysis() {
		return monte;
	}

	@Override
	public CalculationErrorData getErrorData() {
		return monte.getErrorData();
	}
}
