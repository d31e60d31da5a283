/*
 * Persists a list of saved analyses in a tree preference set under indexed keys such as
 * storedAbstract_0_UserName, and parses the key=value properties those analyses carry. read()
 * loads StoredAnalysis objects from index 0 upward until a name is missing, and saveItems() writes
 * the list back in the same layout. findStoredAnalysisByName() builds a single analysis straight
 * from a preferences cache without loading the list. Each StoredAnalysis holds its data lines and
 * a newline-separated key=value text. getMap() turns that text into a map, and the static
 * get...Property helpers read that map, converting values and throwing RuntimeException on missing
 * or malformed required entries.
 */
package com.dradalia.treeagepro.preferences;

import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.stream.Collectors;

/**
 * Preferences related to stored analysis
 */
public final class StoredAnalysisPrefs extends TreePrefsReadWriter {
    /**
     * Each suffix is appended to STORED_ABSTRACT and the analysis index, e.g. index 3 with
     * _UserName gives the key storedAbstract_3_UserName.
     */
    public static final String STORED_ABSTRACT_USER_CMT = "_UserCmt";
    public static final String STORED_ABSTRACT_USER_NAME = "_UserName";
    private static final String STORED_ABSTRACT_DATA = "_Data";
    public static final String STORED_ABSTRACT_TYPE = "_Type";
    private static final String STORED_ABSTRACT_FILEVERSION = "_FileVersion";
    public static final String STORED_ABSTRACT_VALUE = "_Value";
    public static final String STORED_ABSTRACT_PREFERENCES_SET = "_PreferencesSet";
    public static final String STORED_ABSTRACT = "storedAbstract_";
    private static final String STORED_SHOW_REPORT = "showReport_";
    public static final String STORED_PRESENTER_CAN_RUN = "_PresenterCanRun";

    /**
     * AnalysisType values and whether they are SensMicro analyses
     */
    public enum AnalysisType {
        /**
         * Constant names, not summary names, are what saveItems() writes and
         * createStoredAnalysis() reads back with valueOf, so renaming a constant stops older
         * stored entries from loading; ANONE's summary name is empty.
         */
        ANONE(""),
        ASENS("Sens1Way"),
        ATHRESH("SensThreshold"),
        APROBDIST("ProbDist"),
        ASENS2WAY("Sens2Way"),
        AMARKOV("MarkovQuick"),
        ASENS3WAY("Sens3Way"),
        ATORNADO("SensTornado"),
        ASIMPLE("Analysis"),
        AOVERUNDER("OverUnder"),
        ASEQUENCE("Sequence"),
        AMONTENEW("MonteCarlo"),
        ASENSMICRO("SensMicro1Way"),
        ASENSMICRO2WAY("SensMicro2Way"),
        ASENSMICRO3WAY("SensMicro3Way"),
        ATORNADOMICRO("SensTornadoMicro");

        private final String summaryName;

        AnalysisType(String summaryName) {
            this.summaryName = summaryName;
        }

        public String getSummaryName() {
            return summaryName;
        }

        /**
         * True for exactly four constants: the one-, two- and three-way micro sensitivity types
         * and the micro tornado.
         */
        public boolean isSensMicro() {
            return this == ASENSMICRO || this == ASENSMICRO2WAY || this == ASENSMICRO3WAY || this == ATORNADOMICRO;
        }
    }

    /**
     * AnalysisSubtype identifiers
     */
    public enum AnalysisSubtype {
        MARKOV("Markov", "Markov Basic", 1603),
        MARKOV_EXTENDED("MarkovExtended", "Markov Extended", -1),
        EV("EV", "Expected Value", 1605),
        PATH_PROB("PathProb", "Path Probability", 1606),
        RANGE("Range", "Payoff Range", 1608),
        STD_DEV("StdDev", "Standard Deviation", 1609),
        RANKINGS("Rankings", "Rankings", 1619),
        COST_EFF("CostEff", "Cost Effectiveness", 1620);

        private final String id;
        private final String displayName;
        private final int legacyCode;

        AnalysisSubtype(String id, String displayName, int legacyCode) {
            this.id = id;
            this.displayName = displayName;
            this.legacyCode = legacyCode;
        }

        public String getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getLegacyCode() {
            return legacyCode;
        }

        /**
         * Matches the id exactly and case-sensitively; a null id throws NullPointerException and
         * an unmatched one throws RuntimeException.
         */
        public static AnalysisSubtype getById(String id) {
            Objects.requireNonNull(id);
            return Arrays.stream(AnalysisSubtype.values())
                    .filter(subtype -> subtype.id.equals(id))
                    .findFirst()
                    .orElseThrow(() -> new RuntimeException("Unknown analysis: " + id));
        }

        /**
         * Returns the first constant with that code; -1 resolves to MARKOV_EXTENDED, the only
         * constant carrying it, and a code no constant has throws RuntimeException.
         */
        public static AnalysisSubtype getByLegacyCode(int code) {
            return Arrays.stream(AnalysisSubtype.values())
                    .filter(subtype -> subtype.legacyCode == code)
                    .findFirst()
                    .orElseThrow(() -> new RuntimeException("Unknown command id: " + code));
        }
    }

    public static final String KEY_ANALYSIS = "analysis";
    public static final String KEY_COMPARATIVE = "comparative";
    public static final String KEY_CUMULATIVE = "cumulative";
    public static final String KEY_NODE_PATH = "node";
    public static final String KEY_VOI_SAMPLES = "voiSamples";
    public static final String KEY_SAMPLES = "samples";
    public static final String KEY_TRIALS = "trials";
    public static final String KEY_SAMPLE_TYPE = "sampleType";
    public static final String KEY_SAMPLE_DISTRIBUTIONS = "sampleDistributions";
    public static final String KEY_IDENTIFIERS = "identifiers";
    public static final String KEY_SEEDING = "seeding";
    public static final String KEY_SEED = "seed";
    public static final String KEY_PARALLEL_TRIALS = "parallelTrials";
    public static final String KEY_PARALLEL_TRIAL_SETS = "parallelTrialSets";
    public static final String KEY_SUM_TRIAL_SETS = "sumTrialSets";
    public static final String KEY_DYNAMIC_TRIALS = "dynamicTrials";
    public static final String KEY_THREADS = "threads";
    public static final String KEY_VARIABLES = "variables";
    public static final String KEY_VARIABLE_LOW = ".low";
    public static final String KEY_VARIABLE_HIGH = ".high";
    public static final String KEY_VARIABLE_INTERVALS = ".intervals";
    public static final String KEY_VARIABLE_DEFINITIONS = ".definitions";

    public static final String KEY_MONEY_SCALE = "moneyScale";
    public static final String KEY_WTP = "wtp";
    public static final String KEY_TARGET_VALUE = "targetValue";
    public static final String KEY_INCLUDE_TARGET_IN_LOWER_RANGE = "includeTargetInLowerRange";
    public static final String KEY_STABILIZE_TRIALS = "stabilizeTrials";
    public static final String KEY_STABILIZE_SAMPLES = "stabilizeSamples";
    public static final String KEY_STABILIZE_SENSITIVITY = "stabilizeSensitivity";

    /**
     * Assigned only by read(), so getItems() returns null until read() has run; saveItems() writes
     * this list back.
     */
    private List<StoredAnalysis> items;

    public StoredAnalysisPrefs(TreePreferencesSet set) {
        super(set);
    }

    /**
     * Wraps a stored analysis
     */
    public static class StoredAnalysis {
        private String name;
        private String comment;
        private final AnalysisType type;
        /**
         * Content lines, each trimmed; getContent() joins them back with a newline after every
         * line.
         */
        private final List<String> data;
        private String value;
        /**
         * Defaults to true, matching getBoolean(), which reads a missing or empty show-report
         * entry as true.
         */
        private boolean openReport = true;
        private TreeDocument treeDocument;
        /**
         * Defaults to FileVersion.appVersion and is saved as the integer from getLVers().
         */
        private FileVersion storedVers;
        private String dbPath;
        private String preferencesSetName;
        /**
         * Neither copied by the copy constructor nor written by saveItems().
         */
        private StoredAnalysis nextSeq;

        public AnalysisType getType() {
            return type;
        }

        public StoredAnalysis() {
            this(AnalysisType.ANONE);
        }

        /**
         * Name, comment and value start null, and the content starts with no lines.
         */
        public StoredAnalysis(AnalysisType type) {
            this.type = type;
            storedVers = FileVersion.appVersion;
            data = new ArrayList<>();
        }

        /**
         * A null version falls back to the application version; content is split into trimmed
         * lines by setContent().
         */
        public StoredAnalysis(AnalysisType type, String name, String comment, String content, FileVersion version, String value) {
            this.name = name;
            this.comment = comment;
            this.type = type;
            data = new ArrayList<>();
            storedVers = version == null ? FileVersion.appVersion : version;
            setContent(content);
            this.value = value;
        }

        /**
         * Copies every field except nextSeq, so the copy starts with no successor; treeDocument
         * refers to the same object as in the source.
         */
        public StoredAnalysis(StoredAnalysis analysis) {
            this.name = analysis.name;
            this.comment = analysis.comment;
            this.type = analysis.type;
            // The data lines are copied, so setContent on either object leaves the other's lines.
            this.data = new ArrayList<>(analysis.data);
            this.value = analysis.value;
            this.openReport = analysis.openReport;
            this.treeDocument = analysis.treeDocument;
            this.storedVers = analysis.storedVers;
            this.dbPath = analysis.dbPath;
            this.preferencesSetName = analysis.preferencesSetName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * findStoredAnalysisByName() compares against this fixed form rather than the raw name.
         */
        public String getNameFixed() {
            return toFixedName(name);
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getComment() {
            return comment;
        }

        /**
         * Splits on '\n' and trims each line, so a CR left from CRLF text is dropped; String.split
         * discards trailing empty pieces, so "a\n\nb\n\n" gives [a, "", b]. Null or empty content
         * leaves no lines.
         */
        public void setContent(String content) {
            data.clear();
            if (Strings.isNullOrEmpty(content)) {
                return;
            }
            for (String line : content.split("\n")) {
                data.add(line.trim());
            }
        }

        /**
         * Every line gets its own '\n', so lines [a, b] give "a\nb\n" and no lines give "";
         * passing that result to setContent() restores the same lines.
         */
        public String getContent() {
            return data.isEmpty() ? "" : data.stream().map(line -> line + '\n').collect(Collectors.joining());
        }

        /**
         * \R matches any line-break sequence, so "a=1\r\nb=2" becomes "a=1\nb=2", which getMap()
         * splits on '\n'; null clears the value.
         */
        public void setValue(String newValue) {
            value = newValue == null ? null : newValue.replaceAll("\\R", "\n");
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns null when no value is set. Each line is trimmed and split on '=' into trimmed
         * key and value, so " wtp = 50000 " gives wtp=50000. Guava's MapSplitter throws
         * IllegalArgumentException for a line that does not split into exactly two parts, or for a
         * repeated key.
         */
        public ImmutableMap<String, String> getMap() {
            if (value == null) {
                return null;
            }
            return ImmutableMap.copyOf(Splitter
                    .on('\n')
                    .trimResults()
                    .withKeyValueSeparator(Splitter.on('=').trimResults())
                    .split(value));
        }

        /**
         * Writes entries as key=value lines via Map.Entry.toString(), in the map's order, which is
         * the form getMap() reads back; the map must not be null.
         */
        public void setMap(ImmutableMap<String, String> map) {
            value = map.entrySet().stream()
                    .map(Object::toString)
                    .collect(Collectors.joining("\n"));
        }

        public boolean isSequence() {
            return type != null && type == AnalysisType.ASEQUENCE;
        }

        /**
         * Returns the live list, so changes made through it show up in getContent() and therefore
         * in saveItems().
         */
        public List<String> getData() {
            return data;
        }

        /**
         * A null or empty string keeps the current version; other text must parse as an int, or
         * Integer.parseInt throws NumberFormatException.
         */
        public void setStoredVers(String version) {
            if (version != null && !version.isEmpty()) {
                storedVers = new FileVersion(Integer.parseInt(version));
            }
        }

        /**
         * A null argument is ignored and the current version kept.
         */
        public void setStoredVers(FileVersion storedVers) {
            if (storedVers != null) {
                this.storedVers = storedVers;
            }
        }

        public FileVersion getStoredVers() {
            return storedVers;
        }

        public void setTreeDocument(TreeDocument treeDocument) {
            this.treeDocument = treeDocument;
        }

        public TreeDocument getTreeDocument() {
            return treeDocument;
        }

        public boolean isOpenReport() {
            return openReport;
        }

        public void setOpenReport(boolean openReport) {
            this.openReport = openReport;
        }

        public String getDbPath() {
            return dbPath;
        }

        public void setDbPath(String dbPath) {
            this.dbPath = dbPath;
        }

        /**
         * The name of the tree preference set this analysis runs with (null: the active set).
         */
        public void setPreferencesSet(String preferencesSet) {
            this.preferencesSetName = preferencesSet;
        }

        public String getPreferencesSetName() {
            return preferencesSetName;
        }

        /**
         * The analysis stored after this one in a sequence; not persisted.
         */
        public void setNextSeq(StoredAnalysis nextSeq) {
            this.nextSeq = nextSeq;
        }

        public StoredAnalysis getNextSeq() {
            return nextSeq;
        }

        @Override
        public String toString() {
            // Shows the fixed name, so the name must be set or toFixedName throws
            // NullPointerException.
            return getNameFixed();
        }
    }

    @Override
    protected void read(String s) {
        // Walks indexes 0, 1, 2 and so on, stopping at the first index whose name is missing or
        // empty, or after 5000 entries. A gap in the numbering therefore hides every later
        // analysis. The name comes through the inherited get(String); the remaining fields come
        // from prefSetCache.
        items = new ArrayList<>();
        for (int i = 0; i < 5000; i++) {
            String name = get(i, STORED_ABSTRACT_USER_NAME);
            if (name == null || name.isEmpty()) {
                break;
            }
            StoredAnalysis storedAnalysis = createStoredAnalysis(i, name, prefSetCache);
            items.add(storedAnalysis);
        }
    }

    /**
     * A missing type text makes valueOf throw NullPointerException, and text that is no
     * AnalysisType constant name makes it throw IllegalArgumentException; either aborts the whole
     * read. An empty stored value becomes null through emptyToNull, and an empty version text
     * leaves the application version.
     */
    private static StoredAnalysis createStoredAnalysis(int i, String name, TreePreferencesCache prefCache) {
        StoredAnalysis storedAnalysis = new StoredAnalysis(AnalysisType.valueOf(get(i, STORED_ABSTRACT_TYPE, prefCache)));
        storedAnalysis.setName(name);
        storedAnalysis.setComment(get(i, STORED_ABSTRACT_USER_CMT, prefCache));
        storedAnalysis.setContent(get(i, STORED_ABSTRACT_DATA, prefCache));
        storedAnalysis.setValue(Strings.emptyToNull(prefCache.get(STORED_ABSTRACT + i + STORED_ABSTRACT_VALUE)));
        storedAnalysis.setStoredVers(get(i, STORED_ABSTRACT_FILEVERSION, prefCache));
        storedAnalysis.setOpenReport(getBoolean(i, STORED_SHOW_REPORT, prefCache));
        storedAnalysis.setPreferencesSet(get(i, STORED_ABSTRACT_PREFERENCES_SET, prefCache));
        return storedAnalysis;
    }

    /**
     * A missing or empty entry counts as true; any other text is true only if it equals "true"
     * ignoring case, per Boolean.parseBoolean, so "yes" gives false.
     */
    private static boolean getBoolean(int analysisNum, String key, TreePreferencesCache preferencesCache) {
        String s = get(analysisNum, key, preferencesCache);
        if (Strings.isNullOrEmpty(s)) {
            s = "true";
        }
        return Boolean.parseBoolean(s);
    }

    @Override
    protected void setToDefault() {
    }

    public List<StoredAnalysis> getItems() {
        return items;
    }

    /**
     * List positions become key indexes, so item 0 is written under storedAbstract_0_ keys. Null
     * items and items without a type are skipped but still use up their index. Null comment, name
     * or preference-set name are stored as "" by set().
     */
    public void saveItems() {
        removePreferences(STORED_ABSTRACT);
        for (int i = 0; i < items.size(); i++) {
            final StoredAnalysis sa = items.get(i);
            if (sa == null || sa.getType() == null) {
                continue;
            }
            set(i, STORED_ABSTRACT_USER_CMT, sa.getComment());
            set(i, STORED_ABSTRACT_USER_NAME, sa.getName());
            set(i, STORED_ABSTRACT_TYPE, sa.getType().name());
            set(i, STORED_ABSTRACT_DATA, sa.getContent());
            // A null value is not written, and read() turns an empty one back into null, so either
            // way it reads back as null.
            if (sa.getValue() != null) {
                set(i, STORED_ABSTRACT_VALUE, sa.getValue());
            }
            set(i, STORED_ABSTRACT_FILEVERSION, Integer.toString(sa.getStoredVers().getLVers()));
            set(i, STORED_SHOW_REPORT, Boolean.toString(sa.isOpenReport()));
            set(i, STORED_ABSTRACT_PREFERENCES_SET, sa.getPreferencesSetName());
        }
    }

    /**
     * Reads from the given cache with null as the default; the static paths use this, while the
     * instance overload below goes through the inherited get(String).
     */
    private static String get(int i, String pref, TreePreferencesCache preferencesCache) {
        return TreePreferencesUtils.getPrefOrDefault(preferencesCache, STORED_ABSTRACT + i + pref, null);
    }

    private String get(int i, String pref) {
        return get(STORED_ABSTRACT + i + pref);
    }

    /**
     * firstNonNull turns null into "", so every key set here exists after saving.
     */
    private void set(int i, String pref, String value) {
        setValue(STORED_ABSTRACT + i + pref, MoreObjects.firstNonNull(value, ""));
    }

    /**
     * Each character that is not a letter, digit or underscore becomes '_', e.g. "Base case-2"
     * gives "Base_case_2"; a null name throws NullPointerException.
     */
    private static String toFixedName(String name) {
        return name.replaceAll("[^\\w]{1}", "_");
    }

    /**
     * The name is compared with the fixed form of each stored name, so callers pass e.g.
     * "Base_case_2" to find "Base case-2". The returned analysis carries the passed fixed name,
     * not the stored one. Returns the first match in the map's iteration order, or null if none
     * matches.
     */
    public static StoredAnalysis findStoredAnalysisByName(String name, TreePreferencesCache preferencesCache) {
        // startsWith and endsWith are case-sensitive, so the lower-cased prefix and suffix rely on
        // getMapIgnoreCase() exposing lower-case keys.
        String keyStart = STORED_ABSTRACT.toLowerCase();
        String keyEnd = STORED_ABSTRACT_USER_NAME.toLowerCase();
        for (Map.Entry<String, String> e : preferencesCache.getMapIgnoreCase().entrySet()) {
            String key = e.getKey();
            if (key.startsWith(keyStart) && key.endsWith(keyEnd)
                    && name.contentEquals(StoredAnalysisPrefs.toFixedName(e.getValue()))) {
                // For key "storedabstract_12_username" cutting the prefix leaves "12_username" and
                // cutting the suffix leaves "12"; a non-numeric middle skips that entry.
                String s = key.substring(keyStart.length());
                s = s.substring(0, s.length() - keyEnd.length());
                int i;
                try {
                    i = Integer.parseInt(s);
                } catch (NumberFormatException ex) {
                    continue;
                }
                return createStoredAnalysis(i, name, preferencesCache);
            }
        }
        return null;
    }

    //
    // Command properties parsing
    //

    public static String getRequiredProperty(ImmutableMap<String, String> props, String name) {
        // A missing name, or a value StringUtil.isEmpty treats as empty, throws, so the parsers
        // below only receive values that passed this check.
        String prop = props.get(name);
        if (StringUtil.isEmpty(prop)) {
            throw new RuntimeException("Required property " + name + " was not specified");
        }
        return prop;
    }

    public static int getRequiredIntProperty(ImmutableMap<String, String> props, String name) {
        return parseInt(name, getRequiredProperty(props, name));
    }

    public static OptionalInt getIntProperty(ImmutableMap<String, String> props, String name) {
        String prop = props.get(name);
        // The optional getters return empty for a missing or empty value but still throw when a
        // present value fails to parse.
        return StringUtil.isEmpty(prop) ? OptionalInt.empty() : OptionalInt.of(parseInt(name, prop));
    }

    public static boolean getRequiredBooleanProperty(ImmutableMap<String, String> props, String name) {
        return parseBoolean(name, getRequiredProperty(props, name));
    }

    public static Optional<Boolean> getBooleanProperty(ImmutableMap<String, String> props, String name) {
        String prop = props.get(name);
        return StringUtil.isEmpty(prop)? Optional.empty() : Optional.of(parseBoolean(name, prop));
    }

    public static double getRequiredDoubleProperty(ImmutableMap<String, String> props, String name) {
        return parseDouble(name, getRequiredProperty(props, name));
    }

    public static OptionalDouble getDoubleProperty(ImmutableMap<String, String> props, String name) {
        String prop = props.get(name);
        return StringUtil.isEmpty(prop) ? OptionalDouble.empty() : OptionalDouble.of(parseDouble(name, prop));
    }

    /**
     * The overloads without a delimiter split on a comma.
     */
    public static List<String> getRequiredListProperty(ImmutableMap<String, String> props, String name) {
        return getRequiredListProperty(props, name, ",");
    }

    public static List<String> getRequiredListProperty(ImmutableMap<String, String> props, String name, String delimiter) {
        return parseList(name, getRequiredProperty(props, name), delimiter);
    }

    public static Optional<List<String>> getListProperty(ImmutableMap<String, String> props, String name) {
        return getListProperty(props, name, ",");
    }

    public static Optional<List<String>> getListProperty(ImmutableMap<String, String> props, String name, String delimiter) {
        String prop = props.get(name);
        return StringUtil.isEmpty(prop) ? Optional.empty() : Optional.of(parseList(name, prop, delimiter));
    }

    /**
     * Wraps NumberFormatException in a RuntimeException naming the property; "1.5" or " 7" fail
     * because Integer.parseInt allows no fraction or surrounding spaces.
     */
    private static int parseInt(String name, String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new RuntimeException("Cannot convert property " + name + " to integer: " + s);
        }
    }

    /**
     * Double.parseDouble trims surrounding whitespace itself and accepts forms like "1e3"; other
     * failures are rethrown naming the property.
     */
    private static double parseDouble(String name, String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new RuntimeException("Cannot convert property " + name + " to number: " + s);
        }
    }

    private static boolean parseBoolean(String name, String s) {
        // Only the exact lower-case "true" and "false" are accepted; "TRUE" or "yes" throw, unlike
        // getBoolean() above.
        switch (s) {
            case "true":
                return true;
            case "false":
                return false;
            default:
                throw new RuntimeException("Cannot convert property " + name + " to boolean: " + s);
        }
    }

    /**
     * The delimiter is a literal string, not a regex, and Guava's Splitter keeps empty pieces. So
     * "a, ,b" or a trailing "a,b," yields an empty item and throws, while "x , y" gives [x, y].
     */
    private static List<String> parseList(String name, String s, String delimiter) {
        List<String> result = Splitter.on(delimiter).trimResults().splitToList(s);
        if (result.contains("")) {
            throw new RuntimeException("Property " + name + " must not contain empty values");
        }
        return result;
    }
}
