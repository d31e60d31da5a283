/*
 * Holds the identifier tables consulted when resolving names during parsing and evaluation:
 * special keywords, trackers, global trackers, distribution samplers, value tables and dynamic
 * links, along with preferences, numeric formatting and matrix data. An instance built with a
 * parent shares that parent's tracker, distribution, table and dynamic-link tables, its
 * preferences and its matrix data. Every instance gets its own keyword table, so keyword values
 * such as _time can differ per instance while other names resolve to the same objects.
 * setupValueTables fills the tables from a tree document; on a child it writes into the tables it
 * shares with its parent.
 */
package com.dradalia.treeagepro.identifiers;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.parser.UserMatrixData;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.preferences.TreePreferences;

import java.util.List;
import java.util.Optional;

public class ParserIdentifierTables {
    /**
     * Created per instance and never taken from a parent, so keyword changes stay local to this
     * table set.
     */
    protected TreeSpecialKeywordTable keywords = new TreeSpecialKeywordTable();

    protected TreeTrackerTable trackers;
    protected TreeTrackerTable globalTrackers; // Global trackers for this tree
    protected TreeDistributionSamplerTable distributions;
    protected TreeTableTable tables;
    protected TreeDynamicLinkTable dynamicLinks;

    private final TreePreferences treePreferences;
    private final NumericFormatting numericFormatting;
    private final UserMatrixData userMatrixData;

    /**
     * Chooses the table definition class from the lookup method; any method other than the three
     * named cases gets the interpolating definition.
     */
    public static TreeTableDefinition createTable(Table tableEntry) {
        switch (tableEntry.getLookupMethod()) {
            case ROW_COL_TRUNCATE:
                return new TreeTableDefinitionTruncate(tableEntry);

            case ROW_COL_EXACT:
                return new TreeTableDefinition(tableEntry);

            case ROW_NON_LINEAR_INTERPOLATE:
                return new TreeTableDefinitionNonLinearInterpolate(tableEntry);

            default:
                return new TreeTableDefinitionInterpolate(tableEntry);
        }
    }

    /**
     * Looks up by the sampler's index key rather than its name; returns null when no sampler has
     * that index.
     */
    public TreeDistributionSampler getDistributionIndexed(Integer i) {
        return distributions.getDistributionSamplerIndexedSet().get(i);
    }

    /**
     * Pass null as parent for a root. When a parent is given, the treePreferences and
     * userMatrixData arguments are ignored in favour of the parent's.
     */
    public ParserIdentifierTables(ParserIdentifierTables parent, TreePreferences treePreferences, UserMatrixData userMatrixData) {
        if (parent != null) {
            trackers = parent.trackers;
            globalTrackers = parent.globalTrackers;
            distributions = parent.distributions;
            tables = parent.tables;
            dynamicLinks = parent.dynamicLinks;

            this.treePreferences = parent.treePreferences;
            this.userMatrixData = parent.userMatrixData;
        } else {
            trackers = new TreeTrackerTable();
            globalTrackers = new TreeTrackerTable();
            distributions = new TreeDistributionSamplerTable();
            tables = new TreeTableTable();
            dynamicLinks = new TreeDynamicLinkTable();

            this.userMatrixData = userMatrixData;
            this.treePreferences = treePreferences;
        }

        // Derived from whichever preferences were kept; null when there are none.
        numericFormatting = this.treePreferences == null ? null : this.treePreferences.getNumericFormatting();
    }

    public TreeDynamicLinkTable getDynamicLinks() {
        return dynamicLinks;
    }

    public TreeTableTable getTables() {
        return tables;
    }

    public TreeDistributionSamplerTable getDistributions() {
        return distributions;
    }

    public TreeTrackerTable getTrackers() {
        return trackers;
    }

    public TreeSpecialKeywordTable getKeywords() {
        return keywords;
    }

    /**
     * These lookups go through the case-insensitive tables, so any letter case finds an entry, and
     * they return null when the name or the table is absent.
     */
    public TreeTracker getTracker(String name) {
        return trackers == null ? null : trackers.getVariable(name);
    }

    public TreeDistributionSampler getDistribution(String name) {
        return distributions == null ? null : distributions.getVariable(name);
    }

    public TreeDynamicLink getDynamicLink(String name) {
        return dynamicLinks == null ? null : dynamicLinks.getVariable(name);
    }

    public TreeSpecialKeyword getKeyword(String name) {
        return keywords == null ? null : keywords.getVariable(name);
    }

    public TreeTableDefinition getTable(String name) {
        return tables == null ? null : tables.getVariable(name);
    }

    /**
     * Empty when no global tracker has that name.
     */
    public Optional<TreeTracker> getGlobalTracker(String name) {
        return Optional.of(globalTrackers).map(t -> t.getVariable(name));
    }

    public List<TreeTracker> getGlobalTrackers() {
        return globalTrackers.getTrackerList();
    }

    /**
     * False when the global table is absent or has no entry under that name.
     */
    public boolean containsGlobalTracker(String name) {
        return !(globalTrackers == null || globalTrackers.getVariable(name) == null);
    }

    public TreePreferences getTreePreferences() {
        return treePreferences;
    }

    public NumericFormatting getNumericFormattingHelper() {
        return numericFormatting;
    }

    public UserMatrixData getGlobalMatrices() {
        return userMatrixData;
    }

    /**
     * Steps run in this order: value tables, then dynamic-link preferences from the active
     * preference set with one link per output, then trackers at their default values, then global
     * trackers.
     */
    public void setupValueTables(TreeDocument tree) {
        for (Table entry : tree.getTables()) {
            tables.addTreeTable(createTable(entry));
        }

        final DynamicLinkPrefs dynamicLinkPrefs = new DynamicLinkPrefs(tree.getActivePreferencesSet());

        getDynamicLinks().setDynamicLinkPrefs(dynamicLinkPrefs, tree);
        for (DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet link : dynamicLinkPrefs.getLinkOutputs()) {
            getDynamicLinks().addDynamicLink(link);
        }

        for (Tracker entry : tree.getTrackers()) {
            trackers.addTracker(entry, entry.getDefaultValue());
        }
        // Only the tree trackers are sorted; global trackers keep the document's order.
        trackers.sort();

        for (Tracker entry : tree.getGlobals()) {
            globalTrackers.addTracker(entry, entry.getDefaultValue());
        }
    }
}
