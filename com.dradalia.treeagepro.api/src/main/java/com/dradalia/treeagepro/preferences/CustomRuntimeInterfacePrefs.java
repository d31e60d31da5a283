/*
 * Extends TreePrefsReader with a set of preference key strings. Both overridden hooks and the
 * setDefaults method called from the static initializer have empty bodies. As a result, loading
 * this class, reading a string or resetting to defaults changes no state.
 */
package com.dradalia.treeagepro.preferences;

/**
 * The Class <code>CustomRuntimeInterfacePrefs</code> manages custom runtime
 * interface preferences.
 */
public class CustomRuntimeInterfacePrefs extends TreePrefsReader {

	/**
	 * Each constant holds only a key's text, and no default value is registered for any of them
	 * here. The Java name and the string differ in case and underscores (ALLOWUTILTOGGLE is
	 * "AllowUtilToggle"), so a lookup must use the value.
	 */
	public static final String FRIEND_OPTIONS = "FriendOptions";
	public static final String EXTANALYSES = "ExtAnalyses";
	public static final String ALLOWUTILTOGGLE = "AllowUtilToggle";
	public static final String USECONSTUTIL = "UseConstUtil";
	public static final String ALLOWCALCMETHCHG = "AllowCalcMethChg";
	public static final String ALLOWVIEWTREE = "AllowViewTree";
	public static final String ALLOWSAVE = "AllowSave";
	public static final String ISEXTENDED = "IsExtended";
	public static final String FRIEND_CALC_METH = "FriendCalcMeth";
	public static final String MENUTXT = "MenuTxt";
	public static final String METH = "Meth";
	public static final String FRIEND_PARAM = "FriendParam";
	public static final String VARNAME = "VarName";
	public static final String ONOFFNAME = "OnOffName";
	public static final String CURSTR = "CurStr";
	public static final String TMPSTR = "TmpStr";
	public static final String LO = "Lo";
	public static final String HI = "Hi";
	public static final String DEF = "Def";
	public static final String CUR = "Cur";
	public static final String TMP = "Tmp";
	public static final String INTEGERONLY = "IntegerOnly";
	public static final String ONOFFSWITCH = "OnOffSwitch";
	public static final String ALLOWWHEEL = "AllowWheel";

	static {
		// Set Preference defaults
		setDefaults();
	}

	/**
	 * Sets the defaults.
	 */
	private static void setDefaults() {
	}

	/* (non-Javadoc)
	 * @see com.dradalia.treeagepro.preferences.TreePrefsReader#setToDefault()
	 */
	@Override
	protected void setToDefault() {
	}

	/* (non-Javadoc)
	 * @see com.dradalia.treeagepro.preferences.TreePrefsReader#read(java.lang.String)
	 */
	@Override
	protected void read(final String s) {

	}

}
