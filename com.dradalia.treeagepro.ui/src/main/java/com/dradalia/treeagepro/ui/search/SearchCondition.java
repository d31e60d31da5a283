package com.dradalia.treeagepro.ui.search;

/**
 * Condition for searching
 * 
 */
public class SearchCondition {

	/**
	 * A new condition has an empty search string and every flag cleared: no whole-word or
	 * case-sensitive matching, and no target chosen.
	 */
	private String	stringToSearch	= "";
	private boolean	bWholeWordOnly	= false;
	private boolean	bCaseSens		= false;
	private boolean	bNodeNames		= false;
	private boolean	bProbs			= false;
	private boolean	bPayAndMarkVals	= false;
	private boolean	bMarkJumpAndBinds	= false;
	private boolean	bVarNames		= false;
	private boolean	bVarDefs		= false;

	/**
	 * @return the stringToSearch
	 */
	public String getStringToSearch() {
		return stringToSearch;
	}

	/**
	 * @param stringToSearch the stringToSearch to set
	 */
	public void setStringToSearch(String stringToSearch) {
		// Stored as given; null is not rejected.
		this.stringToSearch = stringToSearch;
	}

	/** Returns true if only whole words should be searched for. */
	public boolean isWholeWordOnly() {
		return bWholeWordOnly;
	}

	/** Sets whole words search. */
	public void setWholeWordOnly(boolean bWholeWordOnly) {
		// The flags are independent, and no setter checks that at least one target flag is on.
		this.bWholeWordOnly = bWholeWordOnly;
	}

	/** Returns true if case sensitive search is activated. */
	public boolean isCaseSens() {
		return bCaseSens;
	}

	/** Sets case sensitive search. */
	public void setCaseSens(boolean bCaseSens) {
		this.bCaseSens = bCaseSens;
	}

	/** Returns true if we should search in nodes names. */
	public boolean isNodeNames() {
		return bNodeNames;
	}

	/** Sets search in nodes names. */
	public void setNodeNames(boolean bNodeNames) {
		this.bNodeNames = bNodeNames;
	}

	/** Returns true if we should search in probabilities. */
	public boolean isProbs() {
		return bProbs;
	}

	/** Sets search in probabilities. */
	public void setProbs(boolean bProbs) {
		this.bProbs = bProbs;
	}

	/** Returns true if we should search in payoffs and mark values. */
	public boolean isPayAndMarkVals() {
		return bPayAndMarkVals;
	}

	/** Sets search in payoffs and mark values. */
	public void setPayAndMarkVals(boolean bPayAndMarkVals) {
		this.bPayAndMarkVals = bPayAndMarkVals;
	}

	/** Returns true if we should search in mark jumps and bindings. */
	public boolean isMarkJumpAndBinds() {
		return bMarkJumpAndBinds;
	}

	/** Sets search in mark jumps and bindings. */
	public void setMarkJumpAndBinds(boolean bMarkJumpAndBinds) {
		this.bMarkJumpAndBinds = bMarkJumpAndBinds;
	}

	/** Returns true if we should search in variables names. */
	public boolean isVarNames() {
		return bVarNames;
	}

	/** Sets search in variables names. */
	public void setVarNames(boolean bVarNames) {
		this.bVarNames = bVarNames;
	}

	/** Returns true if we should search in variables definitions. */
	public boolean isVarDefs() {
		return bVarDefs;
	}

	/** Sets search in variables definitions. */
	public void setVarDefs(boolean bVarDefs) {
		this.bVarDefs = bVarDefs;
	}


}
