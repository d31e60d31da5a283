package com.dradalia.treeagepro.oi.impl;

import com.dradalia.treeagepro.oi.Status;

/**
 * An analysis requested through the object interface could not run; carries the status the
 * report answers with. Without a message, the message is the status description.
 * 
 * @exclude
 */
public class AnalysisException extends Exception {

	private static final long serialVersionUID = 4417086230931528519L;

	private final Status status;

	public AnalysisException(Status status) {
		this(status, status.getDescription());
	}

	public AnalysisException(Status status, String message) {
		super(message);
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}
}
