package com.dradalia.treeagepro.validation.processors.examples;

import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationStatus;
import com.dradalia.treeagepro.validation.processors.ValidationProcessor;

import org.eclipse.emf.ecore.EObject;

/**
 * An example of validation processor that performs some action that takes long time to execute.
 */
public class LongTimeValidator extends ValidationProcessor {
	public LongTimeValidator(ValidationConfig config) {
		super(config);
	}

	@Override
	protected void validate(EObject obj) {
		//some long-running validation should be here
		try {
			// Blocks the calling thread for 3000 ms, i.e. three seconds.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// An interrupted run adds this error and then still adds the success status below.
			addStatus(new ValidationStatus(ValidationStatus.Status.VALIDATION_ERROR));
		}
		//validation is successful
		addStatus(ValidationStatus.SUCCESS_STATUS);
	}
}
