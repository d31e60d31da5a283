/*
 * Shows how a processor reports results. validate ignores the object it is given and adds one
 * success, one info, one warning and one validation-error status, each with a title and
 * description. It then prints a line to standard output.
 */
package com.dradalia.treeagepro.validation.processors.examples;

import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationStatus;
import com.dradalia.treeagepro.validation.processors.ValidationProcessor;

import org.eclipse.emf.ecore.EObject;

public class SimpleValidationProcessor extends ValidationProcessor {
    public SimpleValidationProcessor(ValidationConfig config) {
        super(config);
    }

    @Override
    protected void validate(EObject obj) {
        try {
            // All four statuses are added on every call in this order, so the results show each
            // status kind once.
            addStatus(new ValidationStatus(ValidationStatus.Status.SUCCESS, "Success", "Success status example"));
            addStatus(new ValidationStatus(ValidationStatus.Status.INFO, "Info", "Info status example"));
            addStatus(new ValidationStatus(ValidationStatus.Status.WARNING, "Warning", "Warning status example"));
            addStatus(new ValidationStatus(ValidationStatus.Status.VALIDATION_ERROR, "Error", "Validation error example"));
            System.out.println("Simple Validator Works!");
        } catch (Exception e) {
            //do nothing
        }
    }
  
}
