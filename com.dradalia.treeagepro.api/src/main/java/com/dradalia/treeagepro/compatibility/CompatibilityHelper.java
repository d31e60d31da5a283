package com.dradalia.treeagepro.compatibility;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.graph.Traverser;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.ast.AST;
import com.dradalia.treeagepro.ast.ASTConstant;
import com.dradalia.treeagepro.ast.ASTFunction;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.parser.ParseException;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.util.Pair;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * A helper for determining whether a model has features which are not compatible with the current TAP version.
 * {@link Feature} represents a feature with key, name, TAP version and an optional flag.
 * <p/> {@link #putCompatibilityInformation(TreeDocument)} records the features used in a tree document as
 * preferences, and {@link #checkCompatibility(TreeDocument)} reports the recorded features whose keys are not in
 * {@link CompatibilityHelper#KNOWN_FEATURES}, which contains all the supported features.
 */
public final class CompatibilityHelper {
    public static final String TO_UPDATE_VISIT = "\n\nTo update to the latest version of DradaLia Pro, please " +
            "visit <a>www.vendor.example</a> or contact us at sales@vendor.example";

    /**
     * These keys are saved in the tree preferences after a prefix. Renaming one makes entries
     * saved under the old key count as unknown features, and cleaning no longer removes them.
     */
    private static final String DIST_TABLE_PROB_FEATURE = "distTableProb";
    private static final String DIST_BY_NAMES_FEATURE = "distByNames";
    private static final String ENTRY_NODE_FEATURE = "entryNode";
    private static final String STOP_NODE_FEATURE = "stopNode";
    private static final String PARTSA_NODE_FEATURE = "partSANode";
    private static final String GLOBAL_TRACKERS_FEATURE = "globalTracker";
    private static final String TRANS_PROB_FUNCTION = "distTransProbFunction";
    private static final String SPLINE_INTERPOLATION_FEATURE = "splineInterpolationFeature";
    private static final String PERT_FEATURE = "pertFeature";
    private static final String HAZARD_TABLE_FEATURE = "hazardTableFeature";
    private static final String HAZARD_EXPRESSION_FEATURE = "hazardExpressionFeature";
    private static final String MULTI_NORMAL_MATRIX_FEATURE = "multiNormalMatrixFeature";
    private static final String DIST_CORRELATION_FEATURE = "distCorrelationFeature";

    /**
     * Entries are lowercase because identifiers are lowercased before lookup, so matching ignores
     * case.
     */
    private static final ImmutableSet<String> DIST_FUNCTIONS = ImmutableSet.of(
            "dist", "distforce", "distprob", "distvalue", "disttrim", "distsamples", "distsamplecond", "disttransprob");

    /**
     * A feature with key, name, version and optional flag.
     *
     * @param key      the key of the feature.
     * @param name     the name of the feature.
     * @param version  the version of the feature.
     * @param optional whether the feature is optional.
     */
    public record Feature(String key, String name, String version, boolean optional) {
    }

    /**
     * Contains all the known features supported by TAP
     */
    final static ImmutableSet<String> KNOWN_FEATURES = ImmutableSet.of(
            DIST_TABLE_PROB_FEATURE,
            DIST_BY_NAMES_FEATURE,
            TRANS_PROB_FUNCTION,
            ENTRY_NODE_FEATURE,
            STOP_NODE_FEATURE,
            PARTSA_NODE_FEATURE,
            GLOBAL_TRACKERS_FEATURE,
            MULTI_NORMAL_MATRIX_FEATURE,
            SPLINE_INTERPOLATION_FEATURE,
            PERT_FEATURE,
            HAZARD_TABLE_FEATURE,
            HAZARD_EXPRESSION_FEATURE,
            DIST_CORRELATION_FEATURE);

    /**
     * Puts in the treePreferences of a TreeDocument all the special features that treeDoc contains.
     *
     * @param treeDoc the model where to look for the special features.
     */
    public static void putCompatibilityInformation(TreeDocument treeDoc) {
        TreePreferencesSet prefsSet = treeDoc.getActivePreferencesSet();
        // Only entries for known keys are removed, so features recorded by a newer version under
        // unknown keys survive this rewrite, while known features the model no longer uses are
        // dropped before being detected again below.
        CompatibilityPrefs.cleanCompatibilityPreferences(prefsSet);

        if (hasDistTableProbFeature(treeDoc)) {
            CompatibilityPrefs.putTreePreferences(prefsSet, new Feature(DIST_TABLE_PROB_FEATURE,
                    "TableProb Distribution", "2017 R1.0", false));
        }

        // Parsed once and shared by both expression checks. Expressions that fail to parse are
        // absent, so a feature used only in such an expression is not recorded.
        List<ASTNode> allExpressions = getAllExpressions(treeDoc);
        if (useDistByName(allExpressions)) {
            CompatibilityPrefs.putTreePreferences(prefsSet, new Feature(DIST_BY_NAMES_FEATURE,
                    "Distribution references by name", "2017 R2.0", false));
        }
        if (useDistTransProb(allExpressions)) {
            CompatibilityPrefs.putTreePreferences(prefsSet, new Feature(TRANS_PROB_FUNCTION,
                    "DistTransProb function", "2017 R2.0", false));
        }

        // Only the active root's tree is searched, and subtrees under children with a clone master
        // are skipped.
        if (Iterables.size(getNodesBySubtype(treeDoc, NodeSubtype.ENTRY_NODE)) > 0) {
            CompatibilityPrefs.putTreePreferences(prefsSet, new Feature(ENTRY_NODE_FEATURE,
                    "Entry nodes", "2018 R1.0", false));
        }
        if (Iterables.size(getNodesBySubtype(treeDoc, NodeSubtype.STOP_NODE)) > 0) {
            CompatibilityPrefs.putTreePreferences(prefsSet, new Feature(STOP_NODE_FEATURE,
                    "Stop nodes", "2018 R1.0", false));
        }

        if (Iterables.size(getNodesByType(treeDoc, NodeType.PART_SA_NODE)) > 0) {
            CompatibilityPrefs.putTreePreferences(prefsSet, new Feature(PARTSA_NODE_FEATURE,
                    "PartSA nodes", "2019 R2.0", false));
        }
        // Any global at all marks the model as using global trackers.
        if (!treeDoc.getGlobals().isEmpty()) {
            CompatibilityPrefs.putTreePreferences(prefsSet, new Feature(GLOBAL_TRACKERS_FEATURE,
                    "Global trackers", "2018 R1.0", false));
        }

        checkDistributionCompatibility(treeDoc, prefsSet,
                DistributionType.MULTI_NORMAL, MULTI_NORMAL_MATRIX_FEATURE,
                "Multivariate normal distribution", "2019 R2.0");

        checkDistributionCompatibility(treeDoc, prefsSet,
                DistributionType.PERT, PERT_FEATURE,
                "PERT distribution", "2020 R1.0");

        checkDistributionCompatibility(treeDoc, prefsSet,
                DistributionType.HAZARD_TABLE, HAZARD_TABLE_FEATURE,
                "Hazard table distribution", "2023 R2.0");

        checkDistributionCompatibility(treeDoc, prefsSet,
                DistributionType.HAZARD_EXPRESSION, HAZARD_EXPRESSION_FEATURE,
                "Hazard expression distribution", "2023 R2.0");

        checkDistributionCompatibility(treeDoc, prefsSet,
                DistributionType.CORRELATION, DIST_CORRELATION_FEATURE,
                "Distribution correlation", "2026 R2.0");


        if (hasSplineTables(treeDoc)) {
            CompatibilityPrefs.putTreePreferences(prefsSet, new Feature(SPLINE_INTERPOLATION_FEATURE,
                    "Table with spline interpolation", "2023 R1.0", false));
        }
    }

    /**
     * Records the feature at most once, when any distribution in the document has the given type;
     * nothing is written when none does.
     */
    private static void checkDistributionCompatibility(
            TreeDocument treeDoc,
            TreePreferencesSet prefsSet,
            DistributionType distributionType,
            String distributionFeature,
            String featureLabel,
            String version) {
        treeDoc.getDistributions().stream()
                .map(DistributionSampler::getType)
                .filter(distributionType::equals)
                .findFirst()
                .ifPresent(distSampler ->
                        CompatibilityPrefs.putTreePreferences(prefsSet, new Feature(
                                distributionFeature,
                                featureLabel, version, false)));
    }


    /**
     * Check a tree document for the unknown features in it.
     *
     * @param doc the document to be checked.
     * @return a Pair of the features encountered in the TreeDocument that are not compatible with this
     * version of TAP. The first list contains mandatory features, the second contains optional features.
     */
    public static Pair<List<Feature>, List<Feature>> checkCompatibility(TreeDocument doc) {

        // Any recorded key missing from KNOWN_FEATURES is reported, so the features this class
        // records itself are never reported.
        List<Feature> unknownFeatures = CompatibilityPrefs.getRecordedFeatures(doc.getActivePreferencesSet()).
                stream().
                filter(feature -> !KNOWN_FEATURES.contains(feature.key)).
                toList();

        // Optionality comes from the prefix the preference was stored under, not from the stored
        // value.
        List<Feature> mandatory = unknownFeatures.stream().filter(feature -> !feature.optional).toList();
        List<Feature> optional = unknownFeatures.stream().filter(feature -> feature.optional).toList();

        return new Pair<>(mandatory, optional);
    }

    /**
     * Produces an error message from a list of unknown features, see {@link #checkCompatibility(TreeDocument)}.
     *
     * @param unknownFeatures pre-analyzed list of unknown features
     * @return null if nothing to report, otherwise a detailed message intended for the user.
     */
    public static String getErrorMessageForUnknownFeatures(List<Feature> unknownFeatures) {
        // An empty list yields null rather than a message, so callers must check for null.
        return switch (unknownFeatures.size()) {
            case 0 -> null;
            case 1 -> {
                Feature feature = unknownFeatures.iterator().next();
                yield MessageFormat.format("You have attempted to open a model that contains a feature \"{0}\""
                        + " which requires DradaLia Pro {1} or later.", feature.name, feature.version);
            }
            default -> {
                StringBuilder msg = new StringBuilder("You have attempted to open a model that contains a number of"
                        + " features which are not supported in the current version of DradaLia Pro:\n");
                // Versions sort as strings, which puts the year first: "2019 R2.0" before "2023
                // R1.0" before "2023 R2.0". The sort is stable, so features with equal versions
                // keep their list order.
                unknownFeatures.stream().sorted(Comparator.comparing(Feature::version))
                        .forEach(f -> msg.append(MessageFormat.format("\n\u2022 \"{0}\" requires DradaLia Pro {1} or "
                                + "later", f.name, f.version)));
                yield msg.toString();
            }
        };
    }

    /**
     * Checks if the tree document uses the distTableProb feature.
     *
     * @param treeDoc the model where to look for the feature.
     * @return true, if the document uses distTableProb feature, false otherwise.
     */
    private static boolean hasDistTableProbFeature(TreeDocument treeDoc) {
        for (DistributionSampler sampler : treeDoc.getDistributions()) {
            if (sampler.getType() == DistributionType.TABLE_PROB)
                return true;
        }
        return false;
    }

    public static List<ASTNode> getAllExpressions(TreeDocument doc) {
        NumericFormatting numericFormattingHelper = new TreePreferencesCache(doc.getActivePreferencesSet())
                .getNumericFormattingHelper();
        Stream.Builder<ASTNode> builder = Stream.builder();
        // Numbers are parsed with the numeric formatting of the active preferences set.
        for (Parseable parseable : SemanticUtil.getAllParseables(doc)) {
            try {
                ASTNode parsed = Parser.parse(parseable.getValue(), numericFormattingHelper);
                builder.add(parsed);
            } catch (ParseException ignore) {
                // expressions that fail to parse are skipped
            }
        }
        return builder.build().toList();
    }

    public static boolean useDistByName(List<ASTNode> expressions) {
        return expressions.stream().anyMatch(CompatibilityHelper::checkDistByName);
    }

    public static boolean useDistTransProb(List<ASTNode> expressions) {
        return expressions.stream().anyMatch(CompatibilityHelper::checkTransProbFunction);
    }

    /**
     * True when any sampling-distribution call, at any nesting depth, has a string constant as its
     * first argument, meaning the distribution is referenced by name: Dist("cost") matches while a
     * numeric first argument does not.
     */
    private static boolean checkDistByName(ASTNode root) {
        return FluentIterable.from(AST.TRAVERSER.breadthFirst(root))
                // Select functions
                .filter(ASTFunction.class)
                // Only select ones for sampling distributions
                .filter(f -> DIST_FUNCTIONS.contains(f.getIdentifier().toLowerCase()))
                // Get their args
                .transform(ASTFunction::getArguments)
                // Skip the ones that don't have args
                .filter(args -> !args.isEmpty())
                // Get first arg
                .transform(args -> args.get(0))
                // Only interested in constants
                .filter(ASTConstant.class)
                // Unwrap value
                .transform(ASTConstant::getValue)
                // Does this evaluate to a string?
                .anyMatch(String.class::isInstance);
    }

    /**
     * Matches a distTransProb call anywhere in the expression, whatever the letter case of its
     * name.
     */
    private static boolean checkTransProbFunction(ASTNode root) {
        return FluentIterable.from(AST.TRAVERSER.breadthFirst(root))
                // Select functions
                .filter(ASTFunction.class)
                // Get name
                .transform(ASTFunction::getIdentifier)
                // Is this a distTransProb function?
                .anyMatch("disttransprob"::equalsIgnoreCase);
    }

    /**
     * Return all the nodes of the given nType from the tree doc.
     *
     * @param treeDoc the TreeDocument to look for nodes.
     * @param nType   the type of nodes to be search.
     * @return an Iterable of TreeNode nodes.
     */
    public static Iterable<TreeNode> getNodesByType(TreeDocument treeDoc, NodeType nType) {
        return getNodesByPredicate(treeDoc.getActiveRootNode(), n -> n.getNodeType() == nType);
    }

    /**
     * Return all the nodes of the given sType from the tree doc.
     *
     * @param treeDoc the TreeDocument to look for nodes.
     * @param sType   the subtype of nodes to be search.
     * @return an Iterable of TreeNode nodes.
     */
    public static Iterable<TreeNode> getNodesBySubtype(TreeDocument treeDoc, NodeSubtype sType) {
        return getNodesByPredicate(treeDoc.getActiveRootNode(), n -> n.getNodeSubtype() == sType);
    }

    /**
     * Return all the nodes matching the predicate, skipping children that have a clone master.
     *
     * @param root      the root of the tree from where to start the search.
     * @param predicate a predicate to select nodes with.
     * @return an Iterable of TreeNode nodes.
     */
    public static Iterable<TreeNode> getNodesByPredicate(TreeNode root, Predicate<TreeNode> predicate) {
        // A missing root yields an empty result rather than an exception.
        if (root == null)
            return Collections.emptyList();
        // The root is always visited; a child that has a clone master is not visited, nor is
        // anything beneath it. Nodes come in depth-first pre-order and filtering is lazy, so every
        // iteration walks the tree again.
        return Iterables.filter(Traverser.<TreeNode>forTree(node -> Iterables.filter(node.getChildren(), c -> c.getCloneMaster() == null)).depthFirstPreOrder(root), predicate);
    }


    /**
     * The list must not be empty, because Optional.get throws NoSuchElementException otherwise.
     * Comparison is by string, so for "2019 R2.0" and "2023 R1.0" the result is "2023 R1.0".
     */
    public static String maxVersion(List<Feature> features) {
        return features.stream()
                .map(feature -> feature.version)
                .max(Comparator.naturalOrder())
                .get();
    }

    /**
     * Only the ROW_NON_LINEAR_INTERPOLATE lookup method counts as spline interpolation here.
     */
    private static boolean hasSplineTables(TreeDocument doc) {
        return doc.getTables().stream()
                .anyMatch(table -> table.getLookupMethod() == TableMissingRowColLookup.ROW_NON_LINEAR_INTERPOLATE);
    }
}
