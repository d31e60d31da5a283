package com.dradalia.treeagepro.analysis.sensitivity;

import com.dradalia.treeagepro.analysis.AnalysisObserver;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityDataManager;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * SensitivityObserver is there to give the user an easy way to get information back about
 * the thread analysis.
 *
 */
public class SensitivityObserver extends Observable implements AnalysisObserver {


	/** The sensitivity to be performed by these observers */
	private SensitivityAnalysis sensitivity;

	/** Controlling analysis document proxy. */
	private final TreeDocumentProxy td;

	/** Flag specifying (don't show results after all). */
	private final boolean closeRequested;

	/** Flag for when to finish. */
	private boolean finished;

	/**
	 * Constructor for SensitivityObserver.
	 *
	 * @param newSensitivity
	 *            SensitivityAnalysis
	 */
	public SensitivityObserver(SensitivityAnalysis newSensitivity) {
		sensitivity = newSensitivity;
		closeRequested = false;
		finished = false;
		td = sensitivity.getTreeDocumentProxy();
	}


	/**
	 * All done; unfreeze the tree
	 */
	protected void done() {

		// This guard makes done() run once only, although both runAnalysis and update can call it.
		if (finished) {
			return;
		}

		finished = true;

		// Releases the freeze taken in runAnalysis.
		if (td != null) {
			td.unfreeze(sensitivity);
		}

		// closeRequested is always false here, so the result notification depends only on
		// anyValidResults.
		if (!closeRequested && sensitivity != null && sensitivity.anyValidResults()) {
			setChanged();
			notifyObservers(null);
		}

		// Observers are removed after the final notification, so nothing more reaches them.
		deleteObservers();
	}

	private void runAnalysis() {

		boolean success = false;

		// preGo runs before the try block. If it throws, done() is not called, and the tree has
		// not been frozen yet.
		sensitivity.preGo();

		try {
			td.freeze(sensitivity);

			success = !sensitivity.isError();
			if (success) {
				this.sensitivity.preAnalysis();
				success = !sensitivity.isError();
			}

			if (!this.sensitivity.isError()) {
				this.sensitivity.getAnalysisMaster().go(this);
			}
		} finally {
			// On success, done() is left to update(), which calls it once the master reports it is
			// finished.
			if (!success) {
				done();
			}
		}

		if (!this.sensitivity.isError()) {
			sensitivity.postAnalysis();
		}
	}

	// Implement Observer:
	/** Process notification updates from Observables to which the SensitivityObserver is watching */
	@Override
	public void update(Observable o, Object arg) {
		// The casts assume this observer only watches a SensitivityMaster that sends Integer
		// arguments. Anything else throws ClassCastException.
		SensitivityMaster master = (SensitivityMaster) o;
		Integer response = (Integer) arg;
		// On error this observer detaches, and done() releases the freeze and passes null to the
		// observers.
		if(master.isError()) {
			master.deleteObserver(this);
			done();
			master.getParentAnalysis().cleanUp();
		} else if(master.isFinished()) {
			master.deleteObserver(this);
			done();
			master.getParentAnalysis().cleanUp();
		} else {
			setChanged();
			notifyObservers(response);
		}
	}

	// Implement Analysis:
	/**
	 * Starts this analysis, saving any new observers that are attached.
	 *
	 * @param theMonitor
	 *            IProgressMonitor
	 * @param theObserver
	 *            Observer
	 */
	@Override
	public void go(IProgressMonitor theMonitor, Observer theObserver) {
		this.addObserver(theObserver);
		sensitivity.setMonitor(theMonitor);
		runAnalysis();
	}

	/**
	 * Sets the sensitivity.
	 *
	 * @param newSensitivity
	 *            the sensitivity
	 */
	public void setSensitivity(SensitivityAnalysis newSensitivity) {
		this.sensitivity = newSensitivity;
	}

	/**
	 * @see AnalysisObserver#getTempDatabase(ReportParameters, IProgressMonitor)
	 *
	 * @return the temporary database, or null if it could not be prepared
	 */
	@Override
	public SensitivityDataManager getTempDatabase(
			ReportParameters theParams,
			IProgressMonitor theMonitor) {
		try {
			SensitivityDataManager tempDB = sensitivity.getSensitivityOutput().getTemporaryDatabase();
			tempDB.createTables(theParams);
			tempDB.updateParameters(theParams);
			return tempDB;
		} catch (Exception e) {
			LoggingUtil
					.getLog()
					.error("", e);
			return null;
		}
	}

	@Override
	public int getTotalWorkUnits() {
		return sensitivity.getNumFinalOutputs();
	}

	@Override
	public SensitivityAnalysis getAnalysis() {
		return sensitivity;
	}

	@Override
	public CalculationErrorData getErrorData() {
		return sensitivity.getErrorData();
	}
}
