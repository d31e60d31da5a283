/*
 * Holds the print wizard's display settings (Markov details, probabilities, clone copies,
 * definitions, output type) together with printer and image options that exist only in memory.
 * Settings travel as a Map keyed by the string constants. load first reads the active tree diagram
 * editor's tree preferences, then overlays values from the plug-in preference store under
 * "PrintWizard_" names, then copies the result into fields. save writes saveToMap to that store.
 * applyToTreePrefs writes the same map into the tree preferences and commits. The constructor
 * calls load, so creating the object reads the active editor.
 */
package com.dradalia.treeagepro.ui.dialogs.utils.preferences;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.math.DoubleMath;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.util.math.DefaultDecimalDigitFormat;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.PageInfoHelper;
import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.PageSetupPageType;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class PrintWizardPreferences {

	/**
	 * Added in front of every key stored in the plug-in preference store, keeping wizard entries
	 * apart from other keys there. Tree preferences use the bare keys.
	 */
	private final String WIZ_PREFIX = "PrintWizard_";
	/**
	 * The breakdown method, orientation, scale level and page type are never put into the map, so
	 * they are neither loaded nor saved.
	 */
	private BreakDownMethod method = BreakDownMethod.FITTOPAGE;
	private OutputType type = OutputType.IMAGES;

	public enum OutputType {
		PRINTER, IMAGES;
	}

	public enum BreakDownMethod {
		FITTOPAGE, DEC_AND_STRATEGIES, SEP_MARKOV, COLLAPSED_BREAKS, METHOD1, METHOD2;
	}

	private int orientation = PrinterData.PORTRAIT;

	private static final String SHOW_MARKOV_INFORMATION = "showMarkovInformation";
	private static final String HIDE_PROBABILITIES_ONLY = "hideProbabilities";
	private static final String SHOW_MARKOV_TYPE = "showMarkovType";
	private static final String HIDE_CLONE_COPY_PREF = "hideSuppressCloneCopies";
	private static final String DISPLAY_DEFINITIONS_AT_NODES = "displayDefinitionsAtNodes";

	/**
	 * Kept only in the plug-in store. loadMapFromTreePrefs never adds this key.
	 */
	private static final String OUTPUTTYPE = "printWizardOutputType";

	private boolean showMarkovInfo = true;
	private int showMarkovType = 0;

	private boolean hideProbabilities = false;
	private boolean hideClonePref = true;
	private boolean displayDefinitions = true;

	private int scaleLevel = 200;
	private PageSetupPageType pageType = PageSetupPageType.A4;

	private IPreferenceStore prefStore;


	public PrintWizardPreferences() {
		load();
	}

	public void load() {
		// Copies the immutable map into a mutable one so that putAll can overlay it. Stored values
		// win: if the tree says hideProbabilities is false but PrintWizard_hideProbabilities is
		// true, the result is true.
		final Map<String, Object> preferenceMap = Maps.newHashMap(loadMapFromTreePrefs());
		preferenceMap.putAll(loadFromAppPrefs());
		loadFromMap(preferenceMap);
	}

	/**
	 * Skips the plug-in store. Because the tree map has no OUTPUTTYPE, type keeps its current
	 * value.
	 */
	public PrintWizardPreferences loadFromTreePrefs() {
		loadFromMap(loadMapFromTreePrefs());
		return this;
	}

	public void save() {
		saveToAppPrefs(saveToMap());
	}

	public Map<String, Object> saveToMap() {
		ImmutableMap.Builder<String, Object> preferenceMap = ImmutableMap.builder();
		preferenceMap.put(SHOW_MARKOV_INFORMATION, showMarkovInfo);
		preferenceMap.put(HIDE_PROBABILITIES_ONLY, hideProbabilities);
		preferenceMap.put(SHOW_MARKOV_TYPE, showMarkovType);
		preferenceMap.put(HIDE_CLONE_COPY_PREF, hideClonePref);
		preferenceMap.put(OUTPUTTYPE, type.toString());
		// Definitions are stored as V_SHOW or V_HIDE_PAYOFFS_TOO rather than as a boolean,
		// matching the string the tree preferences hold.
		preferenceMap.put(DISPLAY_DEFINITIONS_AT_NODES, displayDefinitions ? PrefConst.V_SHOW : PrefConst.V_HIDE_PAYOFFS_TOO);
		return preferenceMap.build();
	}

	public PrintWizardPreferences loadFromMap(Map<String, Object> preferenceMap) {
		// Each cast expects its key to be present with a Boolean, Integer or String value. Any tag
		// other than V_SHOW means displayDefinitions is false. An output type string must match an
		// enum name exactly, or valueOf throws IllegalArgumentException.
		showMarkovInfo = (boolean) preferenceMap.get(SHOW_MARKOV_INFORMATION);
		hideProbabilities = (boolean) preferenceMap.get(HIDE_PROBABILITIES_ONLY);
		showMarkovType = (int) preferenceMap.get(SHOW_MARKOV_TYPE);
		hideClonePref = (boolean) preferenceMap.get(HIDE_CLONE_COPY_PREF);
		final String tag = (String) preferenceMap.get(DISPLAY_DEFINITIONS_AT_NODES);
		final String x = (String) preferenceMap.get(OUTPUTTYPE);
		if (x != null) {
			type = OutputType.valueOf(x);
		}
		this.displayDefinitions = tag.equals(PrefConst.V_SHOW);
		return this;
	}

	/**
	 * Only keys the store already contains are added. Missing keys therefore fall back to the tree
	 * values in load.
	 */
	private Map<String, Object> loadFromAppPrefs() {
		ImmutableMap.Builder<String, Object> preferenceMap = ImmutableMap.builder();
		final IPreferenceStore store = getPreferencesStore();
		loadPrefBoolean(store, SHOW_MARKOV_INFORMATION).ifPresent(e -> preferenceMap.put(SHOW_MARKOV_INFORMATION, e));
		loadPrefBoolean(store, HIDE_PROBABILITIES_ONLY).ifPresent(e -> preferenceMap.put(HIDE_PROBABILITIES_ONLY, e));
		loadPrefInteger(store, SHOW_MARKOV_TYPE).ifPresent(e -> preferenceMap.put(SHOW_MARKOV_TYPE, e));
		loadPrefBoolean(store, HIDE_CLONE_COPY_PREF).ifPresent(e -> preferenceMap.put(HIDE_CLONE_COPY_PREF, e));
		loadPrefString(store, DISPLAY_DEFINITIONS_AT_NODES)
				.ifPresent(e -> preferenceMap.put(DISPLAY_DEFINITIONS_AT_NODES, e));
		loadPrefString(store, OUTPUTTYPE).ifPresent(e -> preferenceMap.put(OUTPUTTYPE, e));
		return preferenceMap.build();
	}

	private void saveToAppPrefs(Map<String, Object> preferenceMap) {
		final IPreferenceStore store = getPreferencesStore();
		preferenceMap.forEach((a, b) -> savePref(store, a, b));
		// Only a ScopedPreferenceStore is written to its backing storage here. Any other store
		// just holds the values set on it.
		if (store instanceof ScopedPreferenceStore) {
			try {
				// force to be serialized
				((ScopedPreferenceStore) store).save();
			} catch (Exception e) {
				LoggingUtil.getLog().error("", e);
			}
		}
	}

	public void applyToTreePrefs() {
		applyToTreePrefs(saveToMap());
	}

	private static void applyToTreePrefs(Map<String, Object> preferenceMap) {
		final TreePreferences treePreferences = getTreePreferences();
		// Every value is converted with toString: booleans become "true" or "false", and integers
		// become their decimal form. commit runs once after all the keys are set.
		preferenceMap.forEach((a, b) -> TreePreferencesUtils.setPref(treePreferences.getPrefsSet(), a, b.toString()));
		treePreferences.commit();
	}

	private IPreferenceStore getPreferencesStore() {
		// Looked up lazily, then cached for later calls.
		if (prefStore == null) {
			this.prefStore = Activator.getDefault().getPreferenceStore();
		}
		return this.prefStore;
	}

	private static TreePreferences getTreePreferences() {
		return EditorsUtil.getActiveTreeDiagramEditor().getTreePreferences();
	}

	public Map<String, Object> loadMapFromTreePrefs() {
		final TreePreferences treePreferences = getTreePreferences();
		ImmutableMap.Builder<String, Object> preferenceMap = ImmutableMap.builder();
		// Each read falls back to the PrefConst default. parseBoolean yields false for anything
		// other than "true" in any case, while Integer.valueOf throws on text that is not numeric.
		boolean b1 = Boolean.parseBoolean(TreePreferencesUtils.getPref(treePreferences.getPrefsSet(),
				SHOW_MARKOV_INFORMATION, PrefConst.getDefault(SHOW_MARKOV_INFORMATION)));
		preferenceMap.put(SHOW_MARKOV_INFORMATION, b1);
		boolean b2 = Boolean.parseBoolean(TreePreferencesUtils.getPref(treePreferences.getPrefsSet(),
				HIDE_PROBABILITIES_ONLY, PrefConst.getDefault(HIDE_PROBABILITIES_ONLY)));
		preferenceMap.put(HIDE_PROBABILITIES_ONLY, b2);
		int a1 = Integer.valueOf(TreePreferencesUtils.getPref(treePreferences.getPrefsSet(), SHOW_MARKOV_TYPE,
				PrefConst.getDefault(SHOW_MARKOV_TYPE)));
		preferenceMap.put(SHOW_MARKOV_TYPE, a1);
		boolean b3 = Boolean.parseBoolean(TreePreferencesUtils.getPref(treePreferences.getPrefsSet(),
				HIDE_CLONE_COPY_PREF, PrefConst.getDefault(HIDE_CLONE_COPY_PREF)));
		preferenceMap.put(HIDE_CLONE_COPY_PREF, b3);
		String s1 = TreePreferencesUtils.getPref(treePreferences.getPrefsSet(), DISPLAY_DEFINITIONS_AT_NODES,
				PrefConst.getDefault(DISPLAY_DEFINITIONS_AT_NODES));
		preferenceMap.put(DISPLAY_DEFINITIONS_AT_NODES, s1);
		return preferenceMap.build();
	}


	private void savePref(IPreferenceStore store, String key, Object value) {
		String name = WIZ_PREFIX + key;
		// Only Boolean, Integer and String values are written. A value of any other type is
		// skipped without error.
		if (value instanceof Boolean) {
			store.setValue(name, (boolean) value);
		} else if (value instanceof Integer) {
			store.setValue(name, (int) value);
		} else if (value instanceof String) {
			store.setValue(name, (String) value);
		}
	}


	private Optional<Boolean> loadPrefBoolean(IPreferenceStore store, String key) {
		return loadPref(store, key, store::getBoolean);
	}

	private Optional<Integer> loadPrefInteger(IPreferenceStore store, String key) {
		return loadPref(store, key, store::getInt);
	}

	private Optional<String> loadPrefString(IPreferenceStore store, String key) {
		return loadPref(store, key, store::getString);

	}

	private <T> Optional<T> loadPref(IPreferenceStore store, String key, Function<String, T> obtain_method) {
		String name = WIZ_PREFIX + key;
		// The contains check tells an unset key apart from a stored default, because the store
		// getters return a default such as false or 0 when a key is absent.
		if (store.contains(name)) {
			return Optional.ofNullable(obtain_method.apply(name));
		}
		return Optional.empty();
	}

	public boolean isDisplayDefinitions() {
		return displayDefinitions;
	}

	public void setDisplayDefinitions(boolean displayDefinitions) {
		this.displayDefinitions = displayDefinitions;
	}

	public BreakDownMethod getMethod() {
		return method;
	}

	public void setMethod(BreakDownMethod method) {
		this.method = method;
	}

	public boolean isShowMarkovInfo() {
		return showMarkovInfo;
	}

	public void setShowMarkovInfo(boolean showMarkovInfo) {
		this.showMarkovInfo = showMarkovInfo;
	}

	public int getShowMarkovType() {
		return showMarkovType;
	}

	public void setShowMarkovType(int showMarkovType) {
		this.showMarkovType = showMarkovType;
	}

	public boolean isHideProbabilities() {
		return hideProbabilities;
	}

	public void setHideProbabilities(boolean hideProbabilities) {
		this.hideProbabilities = hideProbabilities;
	}

	public boolean isHideClonePref() {
		return hideClonePref;
	}

	public void setHideClonePref(boolean hideClonePref) {
		this.hideClonePref = hideClonePref;
	}

	/**
	 * Reads and writes the same field as getMethod and setMethod.
	 */
	public BreakDownMethod getBreakDownMethod() {
		return method;
	}

	public void setBreakDownMethod(BreakDownMethod breakDownMethod) {
		this.method = breakDownMethod;
	}

	// get printer options
	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void updateFromPrinterData(PrinterData mPrinterData) {
		// Only the orientation is taken from the printer data.
		this.orientation = mPrinterData.orientation;
	}

	public boolean isPortrait() {
		if (this.orientation == PrinterData.PORTRAIT) {
			return true;
		} else
			return false;
	}

	// get image options;
	public int getScaleLevel() {
		return scaleLevel;
	}

	public void setScaleLevel(int scaleLevel) {
		this.scaleLevel = scaleLevel;
	}

	public PageSetupPageType getPageType() {
		return pageType;
	}

	public void setPageType(PageSetupPageType pageType) {
		this.pageType = pageType;
	}

	/**
	 * Formats each dimension with two rounding digits, then adds " (name)" for a known paper size
	 * whose width and height each lie within 0.01 inch of the inputs. For example, 8.505 x 10.995
	 * matches an entry of 8.5 x 11.0. Width is compared only with x, so a size passed in swapped
	 * order does not match that entry. If several sizes match, findAny may return any one of them.
	 */
	public String getPaperSizeString(double inchesX, double inchesY) {
		String sizeString = DefaultDecimalDigitFormat.round(inchesX, 2) + "in. x "
				+ DefaultDecimalDigitFormat.round(inchesY, 2) + "in.";
		return sizeString + PageInfoHelper.getPaperSizesMap().entrySet().stream()
				.filter(e -> DoubleMath.fuzzyEquals(e.getValue().getX(), inchesX, 0.01) &&
						DoubleMath.fuzzyEquals(e.getValue().getY(), inchesY, 0.01))
				.findAny().map(e -> " (" + e.getKey().getName() + ")").orElse("");
	}

	public OutputType getType() {
		return type;
	}

	public void setType(OutputType type) {
		this.type = type;
	}

}
