/*
 * Holds a list of report filter strings and the index of the active one, and moves them to and
 * from preferences. Filters are stored under 1-based keys such as "reportFilter_1", with their
 * count kept separately. Only that many keys are read back, so stale higher-numbered keys are
 * ignored. Static helpers also store and fetch total and filtered counts as decimal strings.
 */
package com.dradalia.treeagepro.preferences;

import com.dradalia.model.tree.TreePreferencesSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage for report filter settings read from / written to preferences.
 */
public final class ReportFilterPrefs {
	private static final String REPORT_FILTERS_NUM = "reportFilters_Num";
	private static final String REPORT_FILTER_ACTIVE = "reportFilter_Active";
	private static final String REPORT_FILTERS_PREFIX = "reportFilter_";
	private static final String REPORT_FILTER_TOTAL_NUM = "reportFilter_TotalNum";
	private static final String REPORT_FILTER_FILTERED_NUM = "reportFilter_FilteredNum";
	
	static void setDefaults() {
		PrefConst.putDefault(REPORT_FILTERS_NUM, 0);
		PrefConst.putDefault(REPORT_FILTER_ACTIVE, 0);
	}
	
	/**
	 * -1 means no filter is active; the value is not range-checked when set.
	 */
	private int active = -1; // index of the active filter
	private final List<String> filters = new ArrayList<String>();
	
	public List<String> getFilters() {
		return filters;
	}
	
	public void setActiveIndex(int activeIndex) {
		this.active = activeIndex;
	}
	
	public int getActiveIndex() {
		return active;
	}
	
	public String getActiveFilter() {
		// Any index outside the list, including -1, gives null rather than an exception.
		return active >= 0 && active < filters.size()? filters.get(active) : null;
	}
	
	public static void putTotalNum(TreePreferencesCache prefs, int totalNum) {
		prefs.putPreference(REPORT_FILTER_TOTAL_NUM, Integer.toString(totalNum));
	}
	
	public static void putFilteredNum(TreePreferencesCache prefs, int filteredNum) {
		prefs.putPreference(REPORT_FILTER_FILTERED_NUM, Integer.toString(filteredNum));
	}
	
	public static Integer getTotalNum(TreePreferencesCache prefs) {
		final String value = prefs.get(REPORT_FILTER_TOTAL_NUM);
		// Returns null when the key is absent; a non-numeric stored value makes parseInt throw
		// NumberFormatException.
		return value == null? null : Integer.valueOf(Integer.parseInt(value));
	}
	
	public static Integer getFilteredNum(TreePreferencesCache prefs) {
		final String value = prefs.get(REPORT_FILTER_FILTERED_NUM);
		return value == null? null : Integer.valueOf(Integer.parseInt(value));
	}
	
	public void read(TreePreferencesCache prefs) {
		final int filtersNum = TreePreferencesUtils.getInt(prefs, REPORT_FILTERS_NUM);
		// A missing active index reads as -1.
		active = TreePreferencesUtils.getInt(prefs, REPORT_FILTER_ACTIVE, -1);
		
		// Each entry is added to the existing list, and a missing entry becomes an empty string so
		// positions stay aligned with the count.
		for (int i = 0; i < filtersNum; ++i) {
			final String filterString = TreePreferencesUtils.getPrefOrDefault(prefs, REPORT_FILTERS_PREFIX + (i + 1), "");
			filters.add(filterString);
		}
	}
	
	/**
	 * Unlike the cache overload, this overload writes the count and filters but not the active
	 * index.
	 */
	public void write(TreePreferencesSet prefs) {
		final int filtersNum = filters.size();
		TreePreferencesUtils.setPref(prefs, REPORT_FILTERS_NUM, Integer.toString(filtersNum));

		for (int i = 0; i < filtersNum; ++i)
			TreePreferencesUtils.setPref(prefs, REPORT_FILTERS_PREFIX + (i + 1), filters.get(i));
	}
	
	public void write(TreePreferencesCache prefs) {
		final int filtersNum = filters.size();
		prefs.putPreference(REPORT_FILTERS_NUM, Integer.toString(filtersNum));
		prefs.putPreference(REPORT_FILTER_ACTIVE, Integer.toString(active));

		for (int i = 0; i < filtersNum; ++i)
			prefs.putPreference(REPORT_FILTERS_PREFIX + (i + 1), filters.get(i));
	}
	
	/**
	 * Copies the filter list from the global cache into the session's preference set; because that
	 * set overload is used, the active index is not carried over.
	 */
	public static void synchronizePrefs(TreePreferencesCache globalPrefs, TreePreferences sessionPrefs) {
		final ReportFilterPrefs filterPrefs = new ReportFilterPrefs();
		filterPrefs.read(globalPrefs);
		filterPrefs.write(sessionPrefs.getPrefsSet());
	}
	
	public static final String VALUES_SEPARATOR = ";";
	
	/**
	 * Keeps the active index pointing at the same filter: with active 2, removing 0 makes it 1 and
	 * removing 2 makes it -1.
	 */
	public void removeFilter(int filterIndex) {
		filters.remove(filterIndex);
		if (filterIndex == this.active)
			active = -1;
		else if (filterIndex < this.active)
			--this.active;
	}
}
