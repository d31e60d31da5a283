/*
 * Value object for one validation report: a fixed severity, an optional message and description,
 * and arbitrary extended data. It also provides a shared success instance.
 */
package com.dradalia.treeagepro.validation;

import com.dradalia.treeagepro.validation.l10n.Messages;

public class ValidationStatus {

	public enum Status {
		START, FINISH, PROCESSOR_ERROR, SUCCESS, INFO, WARNING, VALIDATION_ERROR
	}

	/**
	 * Single shared instance; setExtendedData on it changes it for every holder.
	 */
	public static final ValidationStatus SUCCESS_STATUS = new ValidationStatus( Status.SUCCESS, Messages.ValidationStatus_success, Messages.ValidationStatus_noErrorsFound );


	private final Status severity;
	private String message;
	private String description;

	private Object extendedData;

	/**
	 * Message and description stay null with this constructor.
	 */
	public ValidationStatus( Status severity ) {
		this.severity = severity;
	}

	public ValidationStatus( Status severity, String message, String description ) {
		this.severity = severity;
		this.message = message;
		this.description = description;
	}


	public Object getExtendedData() {
		return extendedData;
	}


	public void setExtendedData( Object extendedData ) {
		this.extendedData = extendedData;
	}

	public Status getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	public String getDescription() {
		return description;
	}


}
