/*
 * Callback that receives each validation status together with the config it concerns.
 */
package com.dradalia.treeagepro.validation;

public interface IValidationListener {

	public void statusReceived( ValidationConfig config, ValidationStatus status );
}
