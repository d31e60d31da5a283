package com.dradalia.treeagepro.ui.legal;

final class LegalModelWizardTransition {
	
	/** 
	 * Set if the transition is to a legal node. If not set then the pathway ends with one of the terminal node names. 
	 */
	LegalModelWizardState toState;
	/**
	 * These flags are read only when toState is null, and the generators check this one first.
	 */
	boolean endPathwayWith1Value;
	boolean endPathwayWith3Values;
}
