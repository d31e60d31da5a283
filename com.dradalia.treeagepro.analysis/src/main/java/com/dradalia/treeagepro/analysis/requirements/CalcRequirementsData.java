/*
 * Builds and holds the calculation settings for one analysis run, split into four nested holders
 * that each take an AnalysisBase.CalcRequirements: preference-derived calc data with attribute
 * weights and discount rates, probability-sum check flags, Markov cohort settings, and simulation
 * sampler, seed and random-generator state. TreePreferenceCalcReqs copies preferences into a
 * TreePreferencesCalcReqData in its constructor. resetEVType then recomputes the fields that
 * depend on the expected-value type and parses attribute weights when any are needed.
 * resetDiscountRates parses cycle length, DES time unit and discount rates separately. A parse
 * failure in either path is reported through cr.setError and aborts that step before its parsed
 * values are stored.
 */
package com.dradalia.treeagepro.analysis.requirements;

import com.google.common.collect.ImmutableMultimap;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteSamplingUtil;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.reports.costeffect.internal.CostEffCalcParams;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.analysis.tree.internal.TreePreferencesAnalyze;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.identifiers.TreeDistributionSampler;
import com.dradalia.treeagepro.preferences.DebuggingState;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCalcReqData;
import com.dradalia.treeagepro.util.math.MyRandGen;
import com.dradalia.treeagepro.util.math.RandomNumberGenerator;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.util.ArrayList;

public class CalcRequirementsData {
    /**
     * Lends structure to TreePreferencesAnalyze for calculation.
     * A wrapped TreePreferencesAnalyze and TreePreferencesCalcReqData
     */
    public static class TreePreferenceCalcReqs {

        /**
         * Kept so later weight and discount parsing can reach the tree document and report parse
         * errors.
         */
        private final AnalysisBase.CalcRequirements cr;
        public TreePreferencesCalcReqData calcReqData;
        public final TreePreferencesAnalyze prefs;
        public final CostEffCalcParams costEffDecParams;
        public TreePreferencesCalcReqData.ExpValType evTyp;

        public TreePreferenceCalcReqs(AnalysisBase.CalcRequirements cr) {
            this.cr = cr;
            prefs = cr.getTreeDoc().getPreferences();
            this.costEffDecParams = new CostEffCalcParams(prefs.getCEParams());
            /**
             * assign calc pref variable used frequently in calculation code
             */
            this.calcReqData = new TreePreferencesCalcReqData();
            // The extra-attribute count preference becomes a flag that is true for any count above
            // zero.
            this.calcReqData.setReportExtraAttr(prefs.getReportExtraAttributes() >0);
            this.calcReqData.setCostPayoff(prefs.costPayoff());
            this.calcReqData.setCalcType(prefs.calcType());
            this.calcReqData.setOptPath(prefs.optPath());
            this.calcReqData.setCE(prefs.isCE());
            this.calcReqData.setWCC(prefs.isWCC());
            this.calcReqData.setAllowNonCoherentProbs(prefs.allowNonCoherentProbs());
            this.calcReqData.setBenPayoff(prefs.bcBenPayoff());
            // rbc_evs is only the starting value; resetEVType replaces it from the preferences and
            // the requested EV type.
            this.calcReqData.setRbcalc(PrefConst.RollbackCalculates.rbc_evs);
            this.calcReqData.setRegionalSettings(prefs.getTreePreferencesCache().getRegionalSettings());
            // Runs after the regional settings are stored, so it is handed the value just read
            // from the preferences cache.
            ParserBag.setEmptyParserBag(this.calcReqData.getRegionalSettings());
        }

        /**
         * reset expected value type
         * @param desiredEVType - desired expected value type
         * @param rootPlug - tree root
         */
        public void resetEVType(TreePreferencesCalcReqData.ExpValType desiredEVType, IAnalysisNodeProxy rootPlug) {
            // Any EV type other than ev_normal forces a full calculation.
            evTyp = desiredEVType;
            calcReqData.setForceFullCalc(evTyp != TreePreferencesCalcReqData.ExpValType.ev_normal);
            PrefConst.RollbackCalculates actualRBCalc = prefs.RBCalculates();
            // The probability return cache is used only with rollback on and a rollback mode that
            // is neither maximin nor payoffs.
            calcReqData.setEvalProbReturnCache(prefs.isRollBackOn() && (actualRBCalc != PrefConst.RollbackCalculates.rbc_maximin) && (actualRBCalc != PrefConst.RollbackCalculates.rbc_payoffs));
            calcReqData.setRbcalc(actualRBCalc);
            // Effective payoff: the CE payoff when CE is on, else the benefit payoff for
            // benefit-cost calcs, else the simple payoff.
            calcReqData.setEffPayoff((calcReqData.isCE()) ? prefs.effPayoff() : (calcReqData.getCalcType() == PrefConst.CalcType.ct_benCost) ?
                prefs.bcBenPayoff() : prefs.simplePayoff());
            calcReqData.setMultiAttr(calcReqData.getCalcType() == PrefConst.CalcType.ct_multiAttr || (calcReqData.isCE() && prefs.UseWeightCost()));
            // Zero unless multi-attribute or extra-attribute reporting is on; zero skips weight
            // parsing below.
            calcReqData.setMaxAttrToCalc(( calcReqData.isMultiAttr() || calcReqData.isReportExtraAttr()) ? prefs.MaxAttrToCalc() : 0);
            // The preference mode survives only for ev_rollback, or for ev_normal with maximin;
            // every other case falls back to rbc_evs, e.g. ev_normal with rbc_payoffs gives
            // rbc_evs.
            calcReqData.setRbcalc((evTyp != TreePreferencesCalcReqData.ExpValType.ev_rollback && !(evTyp == TreePreferencesCalcReqData.ExpValType.ev_normal && actualRBCalc == PrefConst.RollbackCalculates.rbc_maximin)) ?
                PrefConst.RollbackCalculates.rbc_evs : actualRBCalc);
            // Must follow the effective-payoff and multi-attribute settings above, because
            // calculateWeight reads both.
            if (calcReqData.getMaxAttrToCalc() > 0) {
                resetWeights(rootPlug, cr);
            }
            // Branches are needed for ev_normal, or for ev_rollback when rollback calculates EVs.
            calcReqData.setEVNeedBranches((evTyp == TreePreferencesCalcReqData.ExpValType.ev_normal) || ((evTyp == TreePreferencesCalcReqData.ExpValType.ev_rollback && actualRBCalc == PrefConst.RollbackCalculates.rbc_evs)));
        }

        /**
         * Fills one slot per attribute, attribute i going to index i-1. On a parse error it
         * returns at once and leaves the earlier weights and count in calcReqData unchanged. If no
         * weight was counted, weights become null and the stored count is left as it was.
         */
        private void resetWeights(IAnalysisNodeProxy rootPlug, AnalysisBase.CalcRequirements cr) {
            double[] wts = new double[calcReqData.getMaxAttrToCalc()];
            short numWeights = 0;
            for (int i=1; i<=calcReqData.getMaxAttrToCalc(); i++) {
                numWeights = calculateWeight(rootPlug, cr, wts, numWeights, i);
                if (numWeights < 0) {
                    return;
                }
            }
            if (numWeights == 0) {
                calcReqData.setWeights(null);
            } else {
                calcReqData.setWeights(wts);
                calcReqData.setNumWeights(numWeights);
            }
        }

        /**
         * Returns the running count of weights that were set, not the highest index. Example with
         * multi-attribute and CE, effective payoff 2, three attributes and strings {"0.5", null,
         * null}: attribute 1 parses 0.5 (count 1), attribute 2 takes 1.0 (count 2), attribute 3
         * gets 0.0 uncounted, giving {0.5, 1.0, 0.0} and 2. Without multi-attribute every weight
         * is 1.0 and counted.
         */
        private short calculateWeight(IAnalysisNodeProxy rootPlug, AnalysisBase.CalcRequirements cr, double[] wts, short numWeights, int i) {
            double currweight;
            if(calcReqData.isMultiAttr()) {
                if (calcReqData.isCE() && (i == calcReqData.getEffPayoff())) {
                    currweight = 1.0;
                    numWeights++;
                } else {
                    String str = prefs.calcPrefs.multiWeight[i-1];
                    if (str != null) {
                        // The label names the weight so the error message points to it.
                        final ParserBag bag = ParserBagFactory.getParserBag(rootPlug, cr, "Weight #" + i);
                        currweight = bag.parseDouble(str);
                        // On a parse error the error is recorded on cr and -1 is returned without
                        // storing this weight.
                        if (checkParseError(cr, bag)){
                            return -1;
                        }
                        numWeights++;
                    } else {
                        // A missing weight string is stored as zero and not counted.
                        currweight = 0.0;
                    }
                }
            } else {
                currweight = 1.0;
                numWeights++;
            }
            wts[i - 1] = currweight;
            return numWeights;
        }

        /**
         * Does nothing when no discount rates are set. One parser bag is reused, and popParser
         * relabels it before each parse so errors name the right item. The three results are
         * stored together only after every parse succeeds, so a failure leaves the previous values
         * in place.
         */
        public void resetDiscountRates() {
            if (prefs.calcPrefs.discountRates == null) {
                return;
            }
            final ParserBag bag = ParserBagFactory.getParserBag(cr.getTreeDoc().getRootAnalysisNode(), cr, null);
            // Stays 0.0 when the preference is absent.
            double markovCycleLength = 0.0;
            if (prefs.calcPrefs.markovCycleLength != null) {
                bag.popParser("Markov cycle length");
                markovCycleLength = bag.parseDouble(prefs.calcPrefs.markovCycleLength);
                if(checkParseError(cr, bag)) {
                    return;
                }
            }
            double desTimeUnit = 0.0;
            if (prefs.calcPrefs.desTimeUnit != null) {
                bag.popParser("DES time unit");
                desTimeUnit = bag.parseDouble(prefs.calcPrefs.desTimeUnit);
                if(checkParseError(cr, bag)) {
                    return;
                }
            }
            // Rate entries with a null string stay 0.0 in the array.
            double[] discountRates = new double[prefs.calcPrefs.discountRates.length];
            for (int i=0; i<prefs.calcPrefs.discountRates.length; i++) {
                String str = prefs.calcPrefs.discountRates[i];
                if (str != null) {
                    bag.popParser("Discounting rate #" + (i + 1));
                    discountRates[i] = bag.parseDouble(str);
                    if(checkParseError(cr, bag)) {
                        return;
                    }
                }
            }
            calcReqData.setDiscountRates(discountRates);
            calcReqData.setMarkovCycleLength(markovCycleLength);
            calcReqData.setDESTimeUnit(desTimeUnit);
        }

        /**
         * The message reads "Unable to calculate <what was evaluated>: <details>". The return
         * value is the bag's error state, so callers stop on true.
         */
        private boolean checkParseError(AnalysisBase.CalcRequirements cr, ParserBag bag) {
            if (bag.isError()) {

                cr.setError("Unable to calculate " +
                    bag.getWhatWasEvaluated() + ": " + bag.getParserErrorInfo().getErrorDetails());
            }
            return bag.isError();
        }

        public DebuggingState getOutputParsingToDebug () {
            return calcReqData.getDebuggingState();
        }

        public RegionalSettings getRegionalSettings() {
            return calcReqData.getRegionalSettings();
        }
    }

    /** Created to consolidate member fields
     */
    public final static class CheckSumsCalcReqs {

        public boolean isInMarkov;
        public String tagStr;
        private boolean allowNonCoherentProbs;
        public boolean oneGenOnly;

        /**
         * Starts as a non-Markov subtree checking only this generation.
         */
        public CheckSumsCalcReqs(AnalysisBase.CalcRequirements cr) {
            this.reset(cr, CheckSums.SubtreeMarkovType.NON_MARKOV_SUBTREE, CheckSums.CheckGenerations.THIS_GENERATION);
        }

        /**
         * Rereads allowNonCoherentProbs from the preferences, discarding any value set through
         * setAllowNonCoherentProbs, and clears tagStr.
         */
        public void reset(AnalysisBase.CalcRequirements cr, CheckSums.SubtreeMarkovType subtreeMarkovType, CheckSums.CheckGenerations checkGenerations) {
            this.allowNonCoherentProbs = cr.getTreeDoc().getPreferences().allowNonCoherentProbs();
            this.tagStr = null;
            isInMarkov = subtreeMarkovType == CheckSums.SubtreeMarkovType.IN_MARKOV_SUBTREE;
            oneGenOnly = checkGenerations == CheckSums.CheckGenerations.THIS_GENERATION;
        }

        public void setAllowNonCoherentProbs(boolean allowNonCoherentProbs) {
            this.allowNonCoherentProbs = allowNonCoherentProbs;
        }

        public boolean isAllowNonCoherentProbs() {
            return allowNonCoherentProbs;
        }
    }

    /** Worker class to consolidate member variables.
     *
     */
    public static class MarkovInfoCalcReqs {

        public boolean markovProbsCached; //false
        public double markovStateProbMin;
        public boolean extendedReport;
        public boolean hasTrackers;
        public MarkovCohortOutput currentMGraph;
        public boolean isNonCoherentCohort;
        private final AnalysisBase.CalcRequirements cr;

        public MarkovInfoCalcReqs(AnalysisBase.CalcRequirements cr) {
            this.markovProbsCached = false;
            this.hasTrackers = cr.getTreeDoc().hasTrackers();
            this.cr = cr;
            // Reads the current globals cache, which must be available when this holder is built.
            setMarkovStateProbMin(this.cr.getTreeGlobalsCacheCurrent());
        }

        public double markovStateProbMin() {
            return markovStateProbMin;
        }

        /**
         * Starts at 1e-12 and takes veryCloseToZeroProb, else veryCloseToZero, whichever first
         * differs from exactly 1e-20. Example: 1e-20 and 1e-15 give 1e-15; both at 1e-20 leave
         * 1e-12. The test is exact double equality.
         */
        void setMarkovStateProbMin(TreeGlobalsCache tgc) {
            markovStateProbMin = 1e-12;
            if (tgc.getLimits().veryCloseToZeroProb != 1e-20) {
                markovStateProbMin = tgc.getLimits().veryCloseToZeroProb;
            } else if (tgc.getLimits().veryCloseToZero != 1e-20) {
                markovStateProbMin = tgc.getLimits().veryCloseToZero;
            }
        }
    }

    /**
    * Member variables holding the samplers, seeds and random number generator
    * of the currently executing simulation.
    */
    public static class SimulationInfoCalcReqs {
        public ArrayList<TreeDistributionSampler> stageSamplers;
        private final MyRandGen myRandGen;
        public ImmutableMultimap<TreeNode, TreeDistributionSampler> nodeSamplers;
        public MonteSamplingUtil monteSamplingUtil;
        private int seedCur;
        private int origSeed;
        private PrefConst.TrackerModificationOrder trackerModificationOrder;

        /**
         * initialize object.
         */
        public SimulationInfoCalcReqs(AnalysisBase.CalcRequirements cr) {
            stageSamplers = null;
            // -1 and 0 remain until the setters are called.
            seedCur = -1;
            origSeed = 0;
            myRandGen = new RandomNumberGenerator();
            /**
             * setup tracker modification order for calculation from preferences
             */
            String strTMOrder = cr.getPrefs().getTreePreferencesCache().get("TrackerModificationEvalOrder");
            // Any exception, including a missing preference string that fails on toUpperCase,
            // falls back to REVERSE_ALPHA_DEFAULT. The string is upper-cased first, so the enum
            // constant name is matched regardless of case.
            try {
                // Enum.valueOf throws exception if use invalid string
                trackerModificationOrder = Enum.valueOf(PrefConst.TrackerModificationOrder.class, strTMOrder.toUpperCase());
            }
            catch (Exception ex) {
                trackerModificationOrder  = PrefConst.TrackerModificationOrder.REVERSE_ALPHA_DEFAULT; // Set to default value
            }
        }

        public boolean hasStageSamplers() {
            // A null list and an empty list both count as no stage samplers.
            return stageSamplers != null && stageSamplers.size() > 0;
        }

        public MyRandGen getRandGen() {
            return myRandGen;
        }

        public PrefConst.TrackerModificationOrder trackerModificationOrder() {
            return trackerModificationOrder;
        }

        public void setSeedCur(int seedCur) {
            this.seedCur = seedCur;
        }

        public int getSeedCur() {
            return seedCur;
        }

        public void setOrigSeed(int origSeed) {
            this.origSeed = origSeed;
        }

        public int getOrigSeed() {
            return origSeed;
        }
    }

    /**
     * How paths through the tree that are not terminated are handled.
     */
    public enum UnterminatedPathsBehavior {
        errorDefault,
        ignorePath,
        returnZero;
    }
}
