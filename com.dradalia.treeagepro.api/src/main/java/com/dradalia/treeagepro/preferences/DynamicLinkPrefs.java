/*
 * Loads and saves the dynamic link settings of a tree's preference set. These are lists of inputs
 * sent to a spreadsheet, outputs read back from it and statistic inputs, plus shared file, topic,
 * force-calculation and flags values. read() scans preference keys by prefix and rebuilds each
 * link from a primary key plus sibling keys sharing its suffix, then sorts the lists. saveItems()
 * calls removePreferences on the same prefixes and writes the lists back. The static linksToVarMap
 * methods search tree variable definitions for bilink(n) or bilinkname("x") references and pair
 * each referenced output with the variable that refers to it.
 */
package com.dradalia.treeagepro.preferences;

import com.google.common.collect.ImmutableSortedMap;
import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.SemanticUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DynamicLinkPrefs extends TreePrefsReadWriter {
    public static final String OLD_LINKS_SUB = "ddeSubscriber";
    public static final String OLD_LINKS_PUB = "ddePublisher";
    public static final String DYNAMIC_LINKS_PREFS_PREFIX = "dynamicLinksGeneral";
    public static final String DYNAMIC_LINK_DESCRIPTION = "Description";
    public static final String DYNAMIC_LINK_PREVIEW = "Preview";
    public static final String DYNAMIC_LINK_LINKED_TO = "LinkedTo";
    public static final String DYNAMIC_LINK_VARIABLE = "Variable";
    public static final String DYNAMIC_LINK_OUTPUT = "dynamicLinkOutput";
    public static final String DYNAMIC_LINKS_FLAGS = "dynamicLinksGeneralFlags";
    public static final String DYNAMIC_LINKS_FORCE_CALC = "dynamicLinksGeneralForceCalc";
    public static final String DYNAMIC_LINKS_TOPIC = "dynamicLinksGeneralTopic";
    public static final String DYNAMIC_LINKS_FILE = "dynamicLinksGeneralFile";
    public static final String DYNAMIC_LINKS_FILE_URI = "dynamicLinksGeneralFileURI";
    public static final String DYNAMIC_LINK_INPUT = "dynamicLinkInput";

    /**
     * Rebuilt by read() and sorted by sortLinks: inputs by tree variable name, outputs by index.
     */
    private List<DynamicLinkInputToSpreadsheet> linkInputs;
    private List<DynamicLinkOutputFromSpreadsheet> linkOutputs;
    /**
     * Ordered by the numeric index parsed from each stored key, not by name.
     */
    private List<DynamicLinkStatisticsInput> linkStats;
    public String flags;
    private List<DDELinkOutputFromApp> oldDDESubs;
    private List<DDELinkInputToApp> oldDDEPubs;
    /**
     * A path given through setFile or found under the plain file key is turned into a file URI.
     * saveItems writes it only under DYNAMIC_LINKS_FILE_URI.
     */
    private String file;
    private String linkTopic;
    private String forceCalc;

    /**
     * Output link identified by an integer index. bilink(n) definitions refer to this index, and
     * saveItems uses it as the key suffix, so it must be non-null. Ordering compares only the
     * index.
     */
    public abstract static class LinkOutput extends Link implements Comparable<DynamicLinkPrefs.LinkOutput> {

        public static final String PREFIX = DYNAMIC_LINK_OUTPUT + DYNAMIC_LINK_LINKED_TO;
        /**
         * read() lowercases every key before testing prefixes, so it compares against this
         * lowercase copy.
         */
        private static final String PREFIX__LOWERCASE = PREFIX.toLowerCase();
        private Integer index;
        private String variable;

        public LinkOutput(Integer index, String excelVariable, String treeVariable, String description) {
            super(excelVariable, description);
            this.index = index;
            variable = treeVariable;
        }

        public LinkOutput(Integer index, String excelVariable, String description) {
            this(index, excelVariable, null, description);
        }

        public void setIndex(Integer index) {
            this.index = index;
        }

        public Integer getIndex() {
            return index;
        }

        public void setTreeVariable(String treeVar) {
            variable = treeVar;
        }

        public String getTreeVariable() {
            return variable;
        }

        @Override
        public int compareTo(DynamicLinkPrefs.LinkOutput o) {
            return index.compareTo(o.index);
        }
    }

    /**
     * Sorts the caller's list in place by index and returns one more than the largest index. Gaps
     * are not reused: indices 4, 1, 2 become 1, 2, 4, and the result is 5. An empty list gives 1.
     */
    public static Integer sortAndGetNewLinkOutputIndex(List<DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet> outputs) {
        if (outputs.isEmpty()) {
            return 1;
        }
        Collections.sort(outputs);
        // New output variable index is indexed as '1 + last variable index'
        return outputs.get(outputs.size() - 1).getIndex() + 1;
    }

    /**
     * Input link keyed by a tree variable name. It has no stored index, because saveItems numbers
     * inputs 1..n in sorted order on every save.
     */
    public static final class DynamicLinkInputToSpreadsheet extends Link implements Comparable<DynamicLinkPrefs.DynamicLinkInputToSpreadsheet> {

        public static final String PREFIX = DynamicLinkPrefs.DYNAMIC_LINK_INPUT + DynamicLinkPrefs.DYNAMIC_LINK_VARIABLE;
        private static final String PREFIX__LOWERCASE = PREFIX.toLowerCase();
        private String treeVariable;
        /**
         * Starts at 0.0. lastPokeEqual compares with exact ==, so a stored NaN is never reported
         * equal.
         */
        private double lastPoke;

        public DynamicLinkInputToSpreadsheet(String treeVariable, String excelVariable, String description) {
            super(excelVariable, description);
            this.treeVariable = treeVariable;
        }

        public String getTreeVariable() {
            return treeVariable;
        }

        public void setTreeVariable(String treeVariable) {
            this.treeVariable = treeVariable;
        }

        @Override
        public int compareTo(DynamicLinkInputToSpreadsheet o) {
            // Case-insensitive, so "cost" and "Cost" compare equal, and the stable
            // Collections.sort keeps their existing relative order. The tree variable must be
            // non-null for sorting.
            return String.CASE_INSENSITIVE_ORDER.compare(treeVariable, o.treeVariable);
        }

        public boolean lastPokeEqual(double d) {
            return lastPoke == d;
        }

        public void setLastPoke(double d) {
            lastPoke = d;
        }
    }

    public static class DynamicLinkOutputFromSpreadsheet extends LinkOutput {

        public DynamicLinkOutputFromSpreadsheet(Integer index, String excelVariable, String treeVariable, String description) {
            super(index, excelVariable, treeVariable, description);
        }

        public DynamicLinkOutputFromSpreadsheet(Integer index, String excelVariable, String description) {
            this(index, excelVariable, null, description);
        }
    }

    /**
     * Statistic input whose public fields read() parses from a comma-separated value and saveItems
     * passes to setArray. The defaults (attribute "P1", statistic 0, strategy 1) apply only to
     * links built in code.
     */
    public static final class DynamicLinkStatisticsInput extends Link {

        public static final String PREFIX = DYNAMIC_LINK_INPUT + "Statistic";
        private static final String PREFIX__LOWERCASE = PREFIX.toLowerCase();
        public String attribute = "P1";
        public int statistic;
        public int strategy = 1;

        public DynamicLinkStatisticsInput(String excelVariable, String description) {
            super(excelVariable, description);
        }
    }

    /**
     * Legacy link with a server and topic that reuses LinkOutput's index ordering.
     */
    public static class DDELinkOutputFromApp extends LinkOutput {

        public static final String PREFIX = DynamicLinkPrefs.OLD_LINKS_SUB + "Variable";
        private String server;
        private String topic;

        public DDELinkOutputFromApp(Integer index, String excelVariable, String topic, String server, String description) {
            super(index, excelVariable, description);
            this.server = server;
            this.topic = topic;
        }

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }
    }

    /**
     * Differs from its parent only in key prefix and in always having an empty description.
     */
    public static final class DDELinkInputToApp extends DDELinkOutputFromApp {

        public static final String PREFIX = DynamicLinkPrefs.OLD_LINKS_PUB + "Variable";

        public DDELinkInputToApp(Integer index, String excelVariable, String topic, String server) {
            super(index, excelVariable, topic, server, "");
        }
    }

    public abstract static class Link {
        private String excelVariable;
        private String description;

        public Link(String excelVariable, String description) {
            this.excelVariable = excelVariable;
            this.description = description;
        }

        public String getExcelVariable() {
            return excelVariable;
        }

        public void setExcelVariable(String excelVariable) {
            this.excelVariable = excelVariable;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    public DynamicLinkPrefs(TreePreferencesSet prefSet) {
        super(prefSet);
    }

    @Override
    protected void read(String fileName) {
        linkInputs = new ArrayList<>();
        linkOutputs = new ArrayList<>();
        linkStats = new ArrayList<>();
        oldDDEPubs = new ArrayList<>();
        oldDDESubs = new ArrayList<>();
        // Keyed by the parsed integer so statistics come out in numeric order, with 2 before 10,
        // which string order would reverse.
        Map<Integer, DynamicLinkStatisticsInput> statsMap = new TreeMap<>();
        // Only each link's primary key is matched here; its LinkedTo, Variable or Description
        // siblings are fetched with get() using the same suffix. The suffix is cut from the
        // preference's own name at the prefix length, which assumes the name starts with the
        // prefix in some letter case.
        for (Map.Entry<String, Preference> prefEntry : prefSet.getMapIgnoreCase().entrySet()) {
            Preference link = prefEntry.getValue();
            String lowerKey = prefEntry.getKey().toLowerCase();
            if (lowerKey.startsWith(DynamicLinkInputToSpreadsheet.PREFIX__LOWERCASE)) {
                String index = link.getName().substring(DynamicLinkInputToSpreadsheet.PREFIX.length());
                DynamicLinkInputToSpreadsheet input = new DynamicLinkInputToSpreadsheet(link.getValue(), get(DYNAMIC_LINK_INPUT + DYNAMIC_LINK_LINKED_TO + index), get(DYNAMIC_LINK_INPUT + DYNAMIC_LINK_DESCRIPTION + index));
                linkInputs.add(input);
            } else if (lowerKey.startsWith(LinkOutput.PREFIX__LOWERCASE)) {
                String index = link.getName().substring(LinkOutput.PREFIX.length());
                // The suffix must parse as an integer, or parseInt throws NumberFormatException
                // and reading stops. For example, dynamicLinkOutputLinkedTo7 gives index 7, and
                // its tree variable comes from dynamicLinkOutputVariable7.
                DynamicLinkOutputFromSpreadsheet output = new DynamicLinkOutputFromSpreadsheet(Integer.parseInt(index), link.getValue(), get(DYNAMIC_LINK_OUTPUT + DYNAMIC_LINK_VARIABLE + index), get(DYNAMIC_LINK_OUTPUT + DYNAMIC_LINK_DESCRIPTION + index));
                linkOutputs.add(output);
            } else if (lowerKey.startsWith(DynamicLinkStatisticsInput.PREFIX__LOWERCASE + "index")) {
                String index = link.getName().substring(DynamicLinkStatisticsInput.PREFIX.length() + "Index".length());
                // Stored as "excelVariable,attribute,statistic,strategy"
                String[] atts = link.getValue().split(",");
                // The value needs at least four comma-separated parts, the third and fourth
                // numeric, e.g. "Cost,P1,2,1". Fewer parts throw ArrayIndexOutOfBoundsException.
                DynamicLinkStatisticsInput stats = new DynamicLinkStatisticsInput(atts[0], "");
                stats.attribute = atts[1];
                stats.statistic = Integer.parseInt(atts[2]);
                stats.strategy = Integer.parseInt(atts[3]);
                stats.setDescription(get(DYNAMIC_LINK_INPUT + "StatisticDescription" + index));
                statsMap.put(Integer.parseInt(index), stats);
            }
        }
        linkStats.addAll(statsMap.values());
        sortLinks();
        // The file, topic, force-calculation and flags values are read only when at least one link
        // was found. Otherwise they keep their earlier values, which are null on a fresh object.
        if (!linkInputs.isEmpty() || !linkOutputs.isEmpty() || !linkStats.isEmpty()) {
            file = get(DYNAMIC_LINKS_FILE);
            if (file != null && !file.isEmpty()) {
                // A non-empty plain path takes priority and is converted with File.toURI, which
                // also makes it absolute. The URI key is consulted only when the path key is
                // missing or empty.
                file = new File(file).toURI().toString();
            } else {
                file = get(DYNAMIC_LINKS_FILE_URI);
            }
            linkTopic = get(DYNAMIC_LINKS_TOPIC);
            forceCalc = get(DYNAMIC_LINKS_FORCE_CALC);
            flags = get(DYNAMIC_LINKS_FLAGS);
        }
    }

    @Override
    protected void setToDefault() {
        // did not implement set to default
    }

    public void saveItems() {
        // The removals run before any write. The general prefix also covers the file URI, topic,
        // force-calculation and flags keys, which all begin with dynamicLinksGeneral.
        removePreferences(DYNAMIC_LINK_INPUT);
        removePreferences(DYNAMIC_LINK_OUTPUT);
        removePreferences(DYNAMIC_LINK_INPUT + "Statistic");
        removePreferences(DYNAMIC_LINKS_PREFS_PREFIX);
        sortLinks();
        // Inputs are renumbered from 1 in sorted order, whatever suffix they were read with.
        // Inputs "beta" and "Alpha" are saved as Alpha 1 and beta 2.
        int counter = 1;
        for (DynamicLinkInputToSpreadsheet linkInput : linkInputs) {
            setValue(DynamicLinkInputToSpreadsheet.PREFIX + counter, linkInput.getTreeVariable());
            setValue(DYNAMIC_LINK_INPUT + DYNAMIC_LINK_LINKED_TO + counter, linkInput.getExcelVariable());
            setValue(DYNAMIC_LINK_INPUT + DYNAMIC_LINK_DESCRIPTION + counter, linkInput.getDescription());
            counter += 1;
        }

        for (LinkOutput lo : linkOutputs) {
            // Outputs keep their own index rather than a counter, so gaps survive a save: indices
            // 1 and 3 stay 1 and 3. This keeps bilink(n) references pointing at the same link. The
            // variable key is written only when a tree variable is set.
            int index = lo.getIndex();
            setValue(DYNAMIC_LINK_OUTPUT + DYNAMIC_LINK_LINKED_TO + index, lo.getExcelVariable());
            setValue(DYNAMIC_LINK_OUTPUT + DYNAMIC_LINK_DESCRIPTION + index, lo.getDescription());
            if (lo.getTreeVariable() != null) {
                setValue(DYNAMIC_LINK_OUTPUT + DYNAMIC_LINK_VARIABLE + index, lo.getTreeVariable());
            }
        }

        // Statistics are renumbered 1..n in list order, which after read() is their numeric index
        // order.
        for (int counter2 = 0; counter2 < linkStats.size(); counter2++) {
            DynamicLinkStatisticsInput stats = linkStats.get(counter2);
            setArray(DYNAMIC_LINK_INPUT + "StatisticIndex" + (counter2 + 1), stats.getExcelVariable(), stats.attribute, stats.statistic, stats.strategy);
            setValue(DYNAMIC_LINK_INPUT + "StatisticDescription" + (counter2 + 1), stats.getDescription());
        }

        setValue(DYNAMIC_LINKS_FILE_URI, file);
        setValue(DYNAMIC_LINKS_TOPIC, linkTopic);
        setValue(DYNAMIC_LINKS_FORCE_CALC, forceCalc);
        setValue(DYNAMIC_LINKS_FLAGS, flags);
    }

    /**
     * A non-empty path is stored as an absolute file URI, and an empty string clears the file. A
     * null argument throws from isEmpty.
     */
    public void setFile(String file) {
        if (file.isEmpty()) {
            this.file = "";
        } else {
            this.file = new File(file).toURI().toString();
        }
    }

    /**
     * Stores the value as given, with no path-to-URI conversion.
     */
    public void setFileURI(String fileUri) {
        file = fileUri;
    }

    public String getFile() {
        return file;
    }

    /**
     * Only inputs and outputs are sorted here; the statistics list keeps its current order.
     */
    public void sortLinks() {
        Collections.sort(linkInputs);
        Collections.sort(linkOutputs);
    }

    /**
     * Returns the live list, so changes made through it are what saveItems writes.
     */
    public List<DynamicLinkInputToSpreadsheet> getLinkInputs() {
        return linkInputs;
    }

    public List<DynamicLinkOutputFromSpreadsheet> getLinkOutputs() {
        return linkOutputs;
    }

    public List<DynamicLinkStatisticsInput> getLinkStatistics() {
        return linkStats;
    }

    public List<DDELinkOutputFromApp> getDDESubscribers() {
        return oldDDESubs;
    }

    @SuppressWarnings("unused")
    public List<DDELinkInputToApp> getDDEPublishers() {
        return oldDDEPubs;
    }

    /**
     * When the file is empty, the topic is also treated as a path and stored as a URI through
     * setFile. The file must be non-null when this is called.
     */
    public void setLinkTopic(String topic) {
        if (file.isEmpty()) {
            setFile(topic);
        }
        linkTopic = topic;
    }

    public String getLinkTopic() {
        return linkTopic;
    }

    public void setForceCalc(String value) {
        forceCalc = value;
    }

    public String getForceCalc() {
        return forceCalc;
    }

    /**
     * Both patterns are case-insensitive and dot-all. The first is used with find(), so bilink(n)
     * can appear anywhere in a definition. The second is used with matches(), but its surrounding
     * .* still let bilinkname("x") sit anywhere, with x limited to word characters.
     */
    private static final Pattern biLinkTreeVar = Pattern.compile("(?si)\\.*bilink\\((\\d+)\\)\\.*");
    private static final Pattern biLinkTreeVarNamed = Pattern.compile("(?si).*bilinkname\\(\"(\\w+)\"\\).*");

    public static Map<LinkOutput, String> linksToVarMap(TreeDocument doc, List<? extends LinkOutput> outputs) {
        // Names are keyed case-insensitively. Guava's builder throws IllegalArgumentException at
        // build() if two variable names differ only in case.
        ImmutableSortedMap.Builder<String, String> builder = ImmutableSortedMap.orderedBy(String.CASE_INSENSITIVE_ORDER);
        for (Variable var : doc.getVariables()) {
            builder.put(var.getNameID(), SemanticUtil.getVariableRootDefinition(var));
        }
        return linksToVarMap(builder.build(), outputs);
    }

    public static Map<LinkOutput, String> linksToVarMap(Map<String, String> varDefinitionByName, List<? extends LinkOutput> outputs) {
        // An empty variable map gives an immutable empty result, unlike the mutable HashMap
        // returned otherwise.
        if (varDefinitionByName.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<LinkOutput, String> result = new HashMap<>();

        // Each definition is tried first against the numeric form, matched by output index. Only
        // if that finds no link is it tried against the named form, matched by exact,
        // case-sensitive equality with the output's excel variable. So BiLink(3) pairs with the
        // output whose index is 3, and bilinkname("Cost") pairs with excel variable Cost but not
        // COST. Outputs are keyed by object identity, and a variable visited later replaces an
        // earlier one that refers to the same output.
        for (Map.Entry<String, String> linkEntry : varDefinitionByName.entrySet()) {
            Matcher m = biLinkTreeVar.matcher(linkEntry.getValue());
            if (m.find() && m.groupCount() > 0) {
                // A digit run too large for an int makes parseInt throw NumberFormatException.
                int linkIndex = Integer.parseInt(m.group(1));
                Optional<? extends LinkOutput> link = outputs.stream().filter(o -> o.getIndex() == linkIndex).findFirst();
                if (link.isPresent()) {
                    result.put(link.get(), linkEntry.getKey());
                    continue;
                }
            }
            m = biLinkTreeVarNamed.matcher(linkEntry.getValue());
            if (m.matches() && m.groupCount() > 0) {
                String linkVar = m.group(1);
                Optional<? extends LinkOutput> link = outputs.stream().filter(o -> o.getExcelVariable().equals(linkVar)).findFirst();
                if (link.isPresent()) {
                    result.put(link.get(), linkEntry.getKey());
                }
            }
        }
        return result;
    }
}
