/*
 * Eclipse background job that runs a fixed list of validators over one model object. When the job
 * runs, it builds a processor for each config. For any config whose processor cannot be built, it
 * reports a PROCESSOR_ERROR status to every registered listener. It then gives the listener list
 * to each built processor and runs the processors one after another on the document. Listeners
 * must be added before the job runs to receive these reports.
 */
package com.dradalia.treeagepro.validation;

import com.dradalia.treeagepro.validation.l10n.Messages;
import com.dradalia.treeagepro.validation.processors.ValidationProcessor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.EObject;

public class ValidationJob extends Job {

	private final EObject document;
	private final List<ValidationConfig> configs;

	private List<ValidationProcessor> processors;

	private final List<IValidationListener> listeners;

	private double duration;

	public ValidationJob( EObject document, List<ValidationConfig> configs ) {
		super( Messages.ValidationJob_jobName );

		this.document = document;
		this.configs = configs;

		this.listeners = new ArrayList<IValidationListener>();
	}

	public void addValidationListener( IValidationListener listener ) {
		listeners.add( listener );
	}


	public void removeValidationListener( IValidationListener listener ) {
		listeners.remove( listener );
	}


	@Override
	protected IStatus run( IProgressMonitor monitor ) {

		long startTime = System.currentTimeMillis();

		processors = new ArrayList<ValidationProcessor>();

		for ( ValidationConfig config : configs ) {
			try {
				ValidationProcessor processor = config.createProcessor();
				processors.add( processor );
			} catch ( Exception e ) {
				for ( IValidationListener listener : listeners ) {
					// A construction failure skips only that config; the remaining configs are
					// still built and run.
					listener.statusReceived( config, new ValidationStatus( ValidationStatus.Status.PROCESSOR_ERROR, Messages.ValidationJob_processorError, Messages.ValidationJob_processorCanNotBeInitialized ) );
				}
			}
		}

		for ( ValidationProcessor processor : processors ) {
			// Processors report their findings through the same listeners the job holds.
			processor.setListeners( listeners );
			processor.startValidation( document );
		}

		// The millisecond difference divided by 1000.0 gives fractional seconds, so 1500 ms
		// becomes 1.5.
		duration = ( ( System.currentTimeMillis() - startTime ) / 1000.0 );

		// Always OK; validation findings travel through the listeners, not through the job status.
		return Status.OK_STATUS;
	}


	/**
	 * Zero until run has completed.
	 */
	public double getDuration() {
		return duration;
	}
}
