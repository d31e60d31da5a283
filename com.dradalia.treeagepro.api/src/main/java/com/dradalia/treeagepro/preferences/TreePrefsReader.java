package com.dradalia.treeagepro.preferences;

import com.google.common.base.Strings;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.impl.TreeFactoryImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Superclass for reading tree preferences into custom classes.
 */
public abstract class TreePrefsReader {
	protected TreePreferencesCache prefSetCache;

	/**
	 * A null cache makes read run setToDefault only.
	 */
	protected TreePrefsReader() {
		this((TreePreferencesCache) null);
	}

	/**
	 * Constructs a tree preferences reader from an existing tree preferences reader.
	 */
	public TreePrefsReader(TreePrefsReader aBase) {
		// The base's cache object is shared, not copied. A null base gives defaults only.
		this(aBase != null ? aBase.prefSetCache : null);
	}

	/**
	 * Constructs and reads a tree preferences reader from the preference set.
	 */
	public TreePrefsReader(TreePreferencesSet prefSet) {
		// setToDefault and read run inside this constructor, before subclass field initializers.
		read(prefSet);
	}

	/**
	 * Constructs and reads a tree preferences reader from a cache.
	 */
	public TreePrefsReader(TreePreferencesCache treePrefsCache) {
		read(treePrefsCache);
	}

	public void read(TreeDocument doc) {
		// A null document reads a freshly created empty set, so every value comes from defaults.
		read(new TreePreferencesCache(doc != null ? doc.getActivePreferencesSet() : TreeFactoryImpl.eINSTANCE.createTreePreferencesSet()));
	}
	
	public void read(TreePreferencesSet treePrefSet) {
		read(new TreePreferencesCache(treePrefSet));
	}

	/**
	 * setToDefault always runs first; read("") runs only with a non-null cache.
	 */
	public void read(TreePreferencesCache treePrefsCache) {
		prefSetCache = treePrefsCache;
		setToDefault();
		if (treePrefsCache != null) {
			read("");
		}
	}
	
	protected abstract void setToDefault();
	
	protected abstract void read(String startPattern);

	protected Integer getIntegerPref(String key) {
		// Null or empty gives 0; any other non-integer text throws NumberFormatException.
		final String strVal = prefSetCache.get(key);
		return strVal == null || strVal.isEmpty()? 0: Integer.valueOf(strVal);
	}
	
	// default if nothing found
	protected String getPrefIfSet(String key, String strDefault) {
		final String strVal = prefSetCache.get(key);
		return strVal == null || strVal.isEmpty()? strDefault: strVal;
	}
	
	// default if nothing found
	protected Boolean getPrefIfSet(String key, Boolean bDefault) {
		final String strVal = prefSetCache.get(key);
		// Any non-empty value other than "true", in any case, gives false.
		return strVal == null || strVal.isEmpty()? bDefault: Boolean.parseBoolean(strVal);
	}
	
	/**
	 * Return the RAW tree preference or its default.
	 * Use EXTREME caution if trying to strip whitespace
	 * as many strings are lists, etc.
	 */
	public String get(String key) {
		return TreePreferencesUtils.getPrefOrDefault(prefSetCache, key, null);
	}
	/** Preference returned or null. Trivial wrapper. <p>
	 * 
	 * The tree preference value is returned AS IS; an unset or empty value gives null.
	 */
	public String getNullable(String key) {
		return Strings.emptyToNull(prefSetCache.get(key));
	}
	
	public boolean getBoolean(String key) {
		return TreePreferencesUtils.getBoolean(prefSetCache, key);
	}
	
	/** Returns the string representation or the input default if not found. <p>
	 * 
	 * Again, the caller is responsible to trim whitespace
	 * depending on what they are trying to retrieve!!!!!!!!!
	 */
	public String get(String key, String inDefault) {
		// Unlike getPrefIfSet, an empty stored value is returned as is rather than replaced by the
		// default.
		String val = prefSetCache.get(key);
		return val != null ? val : inDefault;
	}

	/** Get boolean preference as a simple byte */
	public byte booleanToByte(String b) {
		return (byte) (TreePreferencesUtils.getBoolean(prefSetCache, b) ? 1 : 0);
	}

	public byte toByte(String key, int offset) {
		// The cast keeps only the low 8 bits: a value of 200 with offset 100 gives 300, stored as
		// 44.
		return (byte) (offset +TreePreferencesUtils.getInt(prefSetCache, key));
	}

	/** Fetch an enum preference as a short (based on the enum ordinal) */
	@SuppressWarnings("unchecked")
	public <T extends Enum<T>> short enumToShort(String key, T[] enumArray ){
		// The first constant is the fallback, so enumArray must not be empty.
		return (short) TreePreferencesUtils.getPrefEnum(prefSetCache, key, enumArray, enumArray[0]).ordinal();
	}
	
	/**
	 * Each stored entry is an index into enumVals: "[2,0]" sets uiVals[0] to enumVals[2] and
	 * uiVals[1] to enumVals[0]. uiVals must hold at least as many slots as there are entries.
	 */
	protected <T extends Enum<T>> void split(String key, Enum<T>[] uiVals, T[] enumVals) {
		List<String> nums = splitPreference(TreePreferencesUtils.getPref(prefSetCache, key));
		int i = 0;
		for (String numStr : nums)
			uiVals[i ++] = enumVals[Integer.parseInt(numStr)];
	}
	
	/** Strips enclosing brackets from a stored list string. */
	private static String plainList(String list) {
		// remove surrounding []
		if (!list.isEmpty() && list.charAt(0) == '[')
			list = list.substring(1);
		// "[]" becomes "" once both brackets are stripped. Null input throws NullPointerException.
		if (!list.isEmpty() && list.charAt(list.length() - 1) == ']')
			list = list.length() ==1 ? "" : list.substring(0, list.length() - 1);
		
		return list;
	}
	
	/**
	 * Split a STORED PREFERENCE (no locale specific formatting!) into pieces based on column
	 * This is NOT to be used for UI stuff!
	 */
	public static List<String> splitPreference(String list) {
		List<String> strs = new ArrayList<>();

		for (String str : plainList(list).split(",")) {
			// The empty check runs before trimming: "a,,b" gives [a], but "a, ,b" gives [a, "",
			// b]. An empty list string gives an empty result.
			if (str.isEmpty()) break; // stop at the first empty entry
			
			strs.add(str.trim());
		}
		
		return strs;
	}
	
	/**
	 * Split a STORED PREFERENCE (no locale specific formatting!) into pieces based on column and turn into numbers
	 * This is NOT to be used for UI stuff!
	 */
	public static List<Double> splitNumbers(String numList) {
		// Returns an immutable empty list here. Entries are parsed without locale rules, so
		// "[1.5,2]" gives [1.5, 2.0], while "1,5" would split into 1 and 5.
		if (numList == null || numList.isEmpty()) return Collections.emptyList();
		
		// no locale stuff for the read path!!
		List<Double> doubles = new ArrayList<>();
		
		for (String str : plainList(numList).split(",")) {
			if (str.isEmpty()) break; // stop at the first empty entry
			
			doubles.add(Double.valueOf(str));		
		}
		
		return doubles;
	}

	void setPrefSetCache(TreePreferencesCache prefSetCache) {
		this.prefSetCache = prefSetCache;
	}

	public TreePreferencesCache getPrefSetCache() {
		return this.prefSetCache;
	}
}
