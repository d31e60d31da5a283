/*
 * Holds one wizard state: a mutable name and two transition objects created with it, so
 * yesTransition and noTransition are never null.
 */
package com.dradalia.treeagepro.ui.legal;

final class LegalModelWizardState {

	String name;
	final LegalModelWizardTransition yesTransition = new LegalModelWizardTransition();
	final LegalModelWizardTransition noTransition = new LegalModelWizardTransition();
	
	LegalModelWizardState(String name) {
		this.name = name;		
	}	
}
