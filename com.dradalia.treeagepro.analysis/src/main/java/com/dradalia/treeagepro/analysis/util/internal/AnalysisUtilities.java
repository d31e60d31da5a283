/*
 * Static helpers used during an analysis run. They resample distribution samplers and stop at the
 * first recorded error, and turn expression strings into "expr = value" labels. They also weight
 * and sum payoffs into EV stores, parse global discounting settings into the calculation data,
 * refuse to analyse documents the license does not cover, and push first-stage strategy values out
 * to dynamic link cells. Parse and license failures surface as RuntimeException, sampler
 * exceptions go through ErrorHandler, and dynamic link failures are only logged.
 */
package com.dradalia.treeagepro.analysis.util.internal;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.TreeTraverser;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.PlayerMode;
import com.dradalia.model.tree.PlayerSettings;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.TreeNodeFacade;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.reports.util.MonteCarloLists;
import com.dradalia.treeagepro.analysis.tree.internal.TreePreferencesAnalyze;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.AttributesHelper;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.dlink.DynamicLinksProvider;
import com.dradalia.treeagepro.dlink.DynamicLinksProviderFactory;
import com.dradalia.treeagepro.identifiers.TreeDistributionSampler;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordInt;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesCalcReqData;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.DoubleRef;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.List;
import java.util.function.IntToDoubleFunction;

/**
 * Helper class that groups analysis-related utility methods.
 *
 */
public final class AnalysisUtilities {

    /**
     * Private constructor, so the class is never instantiated and holds only static methods.
     */
    private AnalysisUtilities() { }

    /**
     * Resamples the stage distribution samplers, stopping at the first error.
     *
     * @param analysisRequirements Analysis requirements holding the samplers to resample.
     * @return True if all samplers were resampled without error, false otherwise.
     */
    public static boolean resampleMarkovDists(AnalysisBase.CalcRequirements analysisRequirements) {
        // Each sampler's exception goes to ErrorHandler, and the requirements' error state is
        // checked after every sampler. Once it is set, the loop returns false and the remaining
        // samplers are not resampled.
        for (TreeDistributionSampler sampler : analysisRequirements.getSimInfoData().stageSamplers) {
            try {
                sampler.resample(false);
            } catch (Exception except) {
                ErrorHandler.wrap(except);
            }
            if (analysisRequirements.isError()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resamples the distribution samplers of the given node, stopping at the first error.
     *
     * @param stage Node whose samplers are resampled.
     * @param analysisRequirements Analysis requirements holding the samplers to resample.
     * @return True if all samplers were resampled without error, false otherwise.
     */
    public static boolean resampleNodeDistributions(TreeNode stage, AnalysisBase.CalcRequirements analysisRequirements) {
        // Same loop as resampleMarkovDists, run over the samplers registered for this node,
        // passing true to resample.
        for (TreeDistributionSampler sampler : analysisRequirements.getSimInfoData().nodeSamplers.get(stage)) {
            try {
                sampler.resample(true);
            } catch (Exception except) {
                ErrorHandler.wrap(except);
            }
            if (analysisRequirements.isError()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the parsed value to each string, using -999 when parsing fails.
     *
     * @param probs  vector of probability strings.
     * @param parser Parserbag used to parse strings.
     */
    public static void setIdents(List<String> probs, ParserBag parser) {
        int probsSize = probs.size();
        // Replaces each entry in place. For example, "0.25" becomes "0.25 = 0.25", and an entry
        // the parser rejects becomes "<text> = -999.0".
        for (int iterVar = 0; iterVar < probsSize; ++iterVar) {
            String strVal = probs.get(iterVar);
            double probVal = parser.parseDouble(strVal);
            if (parser.isError()) {
                probVal = -999.0;
            }
            strVal += " = ";
            strVal += Double.toString(probVal);
            probs.set(iterVar, strVal);
        }
    }

    /**
     * Computes the weighted payoffs, stores them as extra payoffs and returns their sum.
     * When a reference is given, its weighted values are stored and summed likewise.
     */
    public static double calculatePayoffs(
        AnalysisBase.CalcRequirements analysisRequirements,
        EVStore evStore,
        EVStore probsEVStore,
        boolean accumulateExtraPayoffs,
        DoubleRef effPayoffRef,
        IntToDoubleFunction calcPayoffFunc)
    {
        TreePreferencesCalcReqData calcReqData = analysisRequirements.getTreePrefsData().calcReqData;
        short numPayoffs = calcReqData.getMaxAttrToCalc();
        int effPayoffIndex = calcReqData.getEffPayoff();
        // 0 only when the method is cost-effectiveness with multiple attributes; in that case the
        // effectiveness payoff is stored but left out of the returned sum.
        int allowExtraPayAggregation = ((calcReqData.isCE() && calcReqData.isMultiAttr()) ? 0 : 1);

        double accumulator = 0;
        double accEffPayoffRef = 0;
        // Payoffs are numbered from 1 for calcPayoffFunc and the EV stores, while weights are
        // indexed from 0. The loop also stops as soon as an error is recorded.
        for (int counter = 1; counter <= numPayoffs && !analysisRequirements.isError(); ++counter) {
            double strategyProb = analysisRequirements.getWeight(counter - 1);
            // Payoffs with zero weight are skipped entirely. For example, weights {0.5, 0, 1} with
            // raw values {10, 20, 30} store 5 and 30 and return 35, provided aggregation is
            // allowed.
            if (strategyProb != 0.0) {
                double payoffVal = calcPayoffFunc.applyAsDouble(counter) * strategyProb;
                if (effPayoffRef != null) {
                    // The reference value is scaled in place by each nonzero weight in turn, so
                    // later payoffs see the product of all weights applied so far.
                    effPayoffRef.setValue(effPayoffRef.getValue() * strategyProb);
                }
                // Either adds to the values already in the stores or overwrites them. When a
                // reference is given, its current value goes to the same payoff slot in
                // probsEVStore.
                if (accumulateExtraPayoffs) {
                    evStore.incrExtra(counter, payoffVal);
                    if (effPayoffRef != null) {
                        probsEVStore.incrExtra(counter, effPayoffRef.getValue());
                    }
                } else {
                    evStore.setExtra(counter, payoffVal);
                    if (effPayoffRef != null) {
                        probsEVStore.setExtra(counter, effPayoffRef.getValue());
                    }
                }
                // Example: with 3 payoffs, effectiveness payoff 2 and aggregation off, only
                // payoffs 1 and 3 count toward the sum.
                if (allowExtraPayAggregation != 0 || counter != effPayoffIndex) {
                    accumulator += payoffVal;
                    if (effPayoffRef != null) {
                        accEffPayoffRef += effPayoffRef.getValue();
                    }
                }
            }
        }
        if (effPayoffRef != null) {
            // On return, the reference holds the sum of the stored reference values, not the last
            // scaled value.
            effPayoffRef.setValue(accEffPayoffRef);
        }

        return accumulator;
    }

    /**
     * Parses the global cycle length, DES time unit and discounting rates into the calculation data
     * when global discounting is enabled.
     */
    public static void calculateDiscountingRates(
        IAnalysisNodeProxy node,
        AnalysisBase.CalcRequirements analysisRequirements,
        MonteCarloLists monteCarloLists,
        TreeSpecialKeywordInt growingTreeKeyword,
        TreeSpecialKeywordInt alternativeTreeKeyword)
    {
        TreePreferencesAnalyze treePrefsAnalyze = analysisRequirements.getTreePrefsData().prefs;
        // Does nothing unless global discounting is on; the stored cycle length, time unit and
        // rates are then left as they were.
        if (treePrefsAnalyze.getTreePreferencesCache().getBoolean("useGlobalDiscounting")) {
            ParserBag parser;
            String outParseBuff;
            double outParseNum;

            // Each setting is parsed in the context of the given node, and a parse error aborts
            // the whole method with the parser's details.
            if (treePrefsAnalyze.calcPrefs.markovCycleLength != null) {
                parser = ParserBagFactory.getParserBag(node, analysisRequirements, "Markov cycle length");
                outParseNum = parser.parseDouble(treePrefsAnalyze.calcPrefs.markovCycleLength);
                if (parser.isError()) {
                    throw new RuntimeException(parser.getParserErrorInfo().getErrorDetails());
                }
                analysisRequirements.getTreePrefsData().calcReqData.setMarkovCycleLength(outParseNum);
            }

            if (treePrefsAnalyze.calcPrefs.desTimeUnit != null) {
                parser = ParserBagFactory.getParserBag(node, analysisRequirements, "DES time unit");
                outParseNum = parser.parseDouble(treePrefsAnalyze.calcPrefs.desTimeUnit);
                if (parser.isError()) {
                    throw new RuntimeException(parser.getParserErrorInfo().getErrorDetails());
                }
                analysisRequirements.getTreePrefsData().calcReqData.setDESTimeUnit(outParseNum);
            }

            String[] discountingRatesPropertyValue = treePrefsAnalyze.calcPrefs.discountRates;
            // The array is as long as the preference list, and blank or null entries stay 0.0 at
            // their position.
            double[] tempArray = new double[discountingRatesPropertyValue.length];

            for (int i = 0; i < discountingRatesPropertyValue.length; i++) {
                outParseBuff = discountingRatesPropertyValue[i];
                if (!Strings.isNullOrEmpty(outParseBuff)) {

                    // Numbered from 1, so the parser can name which rate failed in its error
                    // message.
                    String propertyName = "Discounting rate #" + (i + 1);
                    parser = ParserBagFactory.getParserBag(node, analysisRequirements, propertyName);
                    outParseNum = parser.parseDouble(outParseBuff);
                    if (parser.isError()) {
                        throw new RuntimeException(parser.getParserErrorInfo().getErrorDetails());
                    }
                    tempArray[i] = outParseNum;

                    // When Monte Carlo lists are given, the rate is also recorded under the two
                    // keywords' raw values and the rate's position.
                    if (monteCarloLists != null) {

                        monteCarloLists.getDiscountingRatesList().setRate(
                            growingTreeKeyword.getValueRawInt(),
                            alternativeTreeKeyword.getValueRawInt(),
                            i,
                            outParseNum);

                    }
                }
            }
            analysisRequirements.getTreePrefsData().calcReqData.setDiscountRates(tempArray);
        }
    }

    /**
     * Throws if the current license does not allow analysing the given document.
     */
    @SuppressWarnings("unchecked")
    public static void checkLicense(TreeDocument treeDocument) {
        TreePreferences treePreferences = TreePreferencesRegistry.getTreePreferences(treeDocument);
        PlayerSettings playerSettings = treeDocument.getPlayerSettings();
        // In player mode none of the checks below run.
        if (playerSettings != null && playerSettings.getMode() == PlayerMode.ON) {
            return;
        }
        // Checks run in a fixed order, and the first one that fails throws with a message naming
        // the missing feature.
        if (!(Boolean) LicenseManager.get(519796292, new Object[0])) {
            throw new RuntimeException("The license does not support analysis.");
        }
        List<TreeNode> treeNodes = treeDocument.getAllNodes();
        Optional<Integer> nodeLimit = (Optional<Integer>) LicenseManager.get(1043119942, new Object[0]);
        // The node limit applies only when the license supplies one, and it is compared against
        // every node in the document.
        if (nodeLimit.isPresent() && treeNodes.size() > nodeLimit.get()) {
            throw new RuntimeException("The number of nodes in the model exceeded the allowed limit in your license.");
        }

        if (!(Boolean) LicenseManager.get(593197712, new Object[0])) {
            if (treePreferences.isCostEffectivenessCalcMethod()) {
                throw new RuntimeException("Healthcare module not licensed. Cost-Effectiveness calculation method requires Healthcare module.");
            }

            // Without this feature, a single Markov node anywhere in the document is enough to
            // refuse analysis.
            for (TreeNode treeNode : treeNodes) {
                if (treeNode.getNodeType() == NodeType.MARKOV_NODE) {
                    throw new RuntimeException("Healthcare module not authorized. Unable to initialize Markov node.");
                }
            }
        }

        if (SemanticUtil.hasDesNode(treeDocument) && !(Boolean) LicenseManager.get(77347073, new Object[0])) {
            throw new RuntimeException("The current license doesn't allow to run analysis with DES/Time nodes.");
        }
    }

    /**
     * Writes the expected values of the first decision node's strategies to the dynamic link cells
     * configured in the active preferences.
     */
    @SuppressWarnings("unchecked")
    public static void writeStatisticsDynamicLinks(AnalysisNode rootNode) {
        // Pre-order walk of the facade tree. The first decision node found supplies the
        // strategies, one per child, in child order.
        Iterable<ITreeNodeProxy> traversal = TreeTraverser
            .using((ITreeNodeProxy proxy) -> (Iterable<ITreeNodeProxy>) (Iterable<?>) proxy.getKids())
            .preOrderTraversal(rootNode.getTreeNodeFacade());
        List<?> firstStageNodesViaProxy = null;
        for (ITreeNodeProxy iTreeNodeProxy : traversal) {
            if (SemanticUtil.isDecisionNode(iTreeNodeProxy.getTreeNodeMaster())) {
                firstStageNodesViaProxy = iTreeNodeProxy.getKids();
                break;
            }
        }

        // Without a decision node there are no strategies to report, so no cell is written.
        if (firstStageNodesViaProxy == null) {
            return;
        }

        TreeDocument treeDocument = rootNode.getTreeDocumentProxy().getTreeDocument();

        TreePreferencesSet treePreferencesSet = treeDocument.getActivePreferencesSet();
        DynamicLinkPrefs prefs = new DynamicLinkPrefs(treePreferencesSet);
        List<DynamicLinkPrefs.DynamicLinkStatisticsInput> linkStatistics = prefs.getLinkStatistics();

        // An exception in any step, such as a non-numeric suffix after "P", is logged and stops
        // all remaining links from being written.
        try {
            DynamicLinksProvider sender = DynamicLinksProviderFactory.getDynamicLinksProvider(
                DynamicLinksProviderFactory.FilePathAdaptor.toAbsolutePath(prefs.getFile(), treeDocument), true, treeDocument);

            TreePreferencesCache treePreferencesCache = new TreePreferencesCache(treePreferencesSet);
            AttributesHelper attributesHelper = new AttributesHelper(treeDocument, treePreferencesCache);

            for (DynamicLinkPrefs.DynamicLinkStatisticsInput statisticsInput : linkStatistics) {
                String attribute = statisticsInput.attribute;
                // Strategies are numbered from 1 in the preferences; for example, strategy 2 reads
                // child index 1.
                int firstStrategyIdx = statisticsInput.strategy - 1;

                // Stays 0.0, and 0.0 is still written to the cell, when the link is not statistic
                // 0 with a "P<n>" attribute, names a strategy or payoff out of range, or matches
                // no value.
                double outputValue = 0.0;

                boolean matchedCostEffectivenessCalcType = false;
                if (statisticsInput.statistic == 0 && attribute.startsWith("P")
                    && (firstStrategyIdx < firstStageNodesViaProxy.size())) {
                    // For example, "P3" gives payoff number 3, which must not exceed the number of
                    // payoffs the attributes helper reports.
                    int pdx = Integer.parseInt(attribute.substring(1)); //remove 1st character ("P")
                    if (pdx <= attributesHelper.payoffs.length) {

                        TreeNodeFacade firstStageNodeViaProxy = (TreeNodeFacade) firstStageNodesViaProxy.get(firstStrategyIdx);
                        PrefConst.CalcType calcType = TreePreferencesUtils.getCalculationMethod(treePreferencesSet);

                        // Under the simple method only the active payoff maps to the EV. Under
                        // cost-effectiveness and benefit-cost, the cost and effectiveness payoffs
                        // map to their own values.
                        switch (calcType) {
                            case ct_simple:
                                if (pdx == treePreferencesCache.activePayoff()) {
                                    outputValue = firstStageNodeViaProxy.getExpectedValues().getEV();
                                    matchedCostEffectivenessCalcType = true;
                                }
                                break;
                            case ct_costEff:
                            case ct_benCost:
                                if (pdx == treePreferencesCache.costPayoffCE()) {
                                    outputValue = firstStageNodeViaProxy.getExpectedValues().getCost();
                                    matchedCostEffectivenessCalcType = true;
                                } else if (pdx == treePreferencesCache.effectivenessPayoffCE()) {
                                    outputValue = firstStageNodeViaProxy.getExpectedValues().getEff();
                                    matchedCostEffectivenessCalcType = true;
                                }
                                break;
                        }

                        // A payoff the calculation method did not match is read from the extra
                        // payoffs, but only when extra payoffs are being calculated.
                        if (!matchedCostEffectivenessCalcType) {
                            if (TreePreferencesUtils.calculateExtraPayoffs(treePreferencesCache)) {
                                outputValue = firstStageNodeViaProxy.getExpectedValues().getExtra(pdx);
                            }
                        }
                    }
                }

                sender.setCellValue(statisticsInput.getExcelVariable(), outputValue);
            }
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
        }
    }
}
