/*
 * Helpers that walk a tree of node proxies, plus two small holders that read Monte Carlo settings
 * from a tree preference set. The collect methods recurse through getKids and add matching nodes
 * to a caller-supplied list in depth-first order, and they stop at Markov nodes.
 * IdentifyingVariables loads a list of names from one preference and can write it back.
 * SampleWhichDistributions reads which distributions to sample, indexes the tree's samplers by
 * index, and counts them by sampling rate.
 */
package com.dradalia.treeagepro.core.util;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.preferences.TreePrefsReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AnalysisUtil {

    private AnalysisUtil() {
    }

    /**
     * Adds each Markov node reached from node, node included, and does not look below a Markov
     * node. An exception thrown while getting or walking the kids is swallowed, so the remaining
     * siblings at that level are skipped and the list keeps what was found so far.
     */
    public static void collectMarkovs(final ITreeNodeProxy node, final List<ITreeNodeProxy> list) {
        if (node.getTreeNodeMaster().getNodeType().equals(NodeType.MARKOV_NODE)) {
            list.add(node);
        } else
            try {
                List<ITreeNodeProxy> nodes = node.getKids();
                for (ITreeNodeProxy kid : nodes) {
                    collectMarkovs(kid, list);
                }
            } catch (Exception e) {
                // ignored
            }
        return;
    }

    /**
     * Find decisions and populate the result list with them
     *
     * @param node                 - initial node
     * @param result               - result list, populated with decision nodes
     * @param previousDecisionsAsk - if true, does not search below a found decision node
     */
    public static void collectDownstreamDecisions(final ITreeNodeProxy node, final List<ITreeNodeProxy> result,
        boolean previousDecisionsAsk) {
        // A Markov start node, or any Markov node reached on the way, ends the search, so no
        // decision below a Markov node is collected. The start node itself is never added.
        if (node.getTreeNodeMaster().getNodeType().equals(NodeType.MARKOV_NODE)) {
            return;
        }
        List<ITreeNodeProxy> nodes = node.getKids();
        for (ITreeNodeProxy kid : nodes) {
            if (kid.getTreeNodeMaster().getNodeType().equals(NodeType.DECISION_NODE)) {
                result.add(kid);
                // With the flag false, decisions nested under a found decision are collected as
                // well. With it true, only the first decision on each path is kept.
                if (!previousDecisionsAsk) {
                    collectDownstreamDecisions(kid, result, false);
                }
            } else {
                collectDownstreamDecisions(kid, result, previousDecisionsAsk);
            }
        }
    }

    /**
     * Wraps the names stored in the monteIdentifyingVrs preference.
     */
    public static final class IdentifyingVariables {
        private final List<String> idents;
        private final TreePreferencesSet prefSet;

        public IdentifyingVariables(final TreePreferencesSet prefSet) {
            super();
            this.prefSet = prefSet;
            String identifyingVriables = TreePreferencesUtils.getPref(prefSet, "monteIdentifyingVrs");

            // getIdents hands out this same list, so edits a caller makes to it are what setPrefs
            // later writes back.
            idents = TreePrefsReader.splitPreference(identifyingVriables);
        }

        public void setPrefs() {
            // The list is stored in List.toString form, for example two names a and b become "[a,
            // b]".
            TreePreferencesUtils.setPref(prefSet, "monteIdentifyingVrs", idents.toString());
        }

        public List<String> getIdents() {
            return idents;
        }
    }

    /**
     * Records which distribution indices to sample and how many samplers use each sampling rate.
     * All state is fixed in the constructor except the two index lists, which callers can change
     * through their getters.
     */
    public static final class SampleWhichDistributions {

        private final AnalysisMemoryPrefs.MonteSampleType sampleType;

        private final List<Integer> dists = new ArrayList<Integer>();
        private final List<Integer> distsOuterLoopEVPPI = new ArrayList<Integer>();
        private final Map<Integer, DistributionSampler> allTreeDistsMap;

        private int countEVSamplers;
        private int countTrialSamplers;
        private int countStageSamplers;

        public SampleWhichDistributions(final TreePreferencesSet prefSet, final List<DistributionSampler> dists) {
            // If monteSampleFlag is unset, the sample type defaults to sampling all distributions.
            sampleType = AnalysisMemoryPrefs.MonteSampleType.getByName(
                TreePreferencesUtils.getPrefOrDefault(prefSet, "monteSampleFlag", AnalysisMemoryPrefs.V_SAMPLE_ALL));
            // The default for both list preferences is "[]", the text form of an empty list, which
            // means no indices.
            String distributions = TreePreferencesUtils
                    .getPref(prefSet, "monteSampleDistributions", Collections.emptyList().toString());
            String outerLoop = TreePreferencesUtils
                    .getPref(prefSet, "monteSampleOuterLoopEVPPI", Collections.emptyList().toString());
            allTreeDistsMap = new HashMap<Integer, DistributionSampler>();

            List<Double> distsPref = TreePrefsReader.splitNumbers(distributions);
            // The index list is filled in automatically only when the type is "sample only" and no
            // indices are stored. Then every sampler's index is added, so the "only" selection
            // starts out as all of them.
            boolean needToFillDistsPref = sampleType.equals(AnalysisMemoryPrefs.MonteSampleType.vSampleOnly)
                    && distsPref.isEmpty();
            for (double dbl : distsPref) {
                // Stored numbers are parsed as doubles and cast to int, which drops any fractional
                // part.
                this.dists.add((int) dbl);
            }

            for (DistributionSampler distr : dists) {
                final int i = distr.getIndex();
                if (needToFillDistsPref && !this.dists.contains(i)) {
                    this.dists.add(i);
                }
                // If two samplers share an index, the later one replaces the earlier one in the
                // map, but both are still counted below.
                allTreeDistsMap.put(i, distr);
                // Samplers with any other sampling rate are kept in the map but not counted.
                switch (distr.getSamplingRate()) {
                    case SAMPLE2ND_ORDER_PSA:
                        countEVSamplers++;
                        break;
                    case SAMPLE_MARKOV_CYCLE:
                        countStageSamplers++;
                        break;
                    case SAMPLE1ST_ORDER_TRIALS:
                        countTrialSamplers++;
                        break;
                    default:
                }
            }

            distsPref = TreePrefsReader.splitNumbers(outerLoop);
            for (double dbl : distsPref) {
                this.distsOuterLoopEVPPI.add((int) dbl);
            }

            // Both lists are kept in ascending order. For example, stored indices 3 and 1 become
            // [1, 3].
            Collections.sort(this.dists);
            Collections.sort(distsOuterLoopEVPPI);
        }

        public boolean hasDistributions() {
            return !allTreeDistsMap.isEmpty();
        }

        public boolean isSampleAll() {
            return getSampleType().equals(AnalysisMemoryPrefs.MonteSampleType.vSampleAll);
        }

        public boolean isSampleNone() {
            return getSampleType().equals(AnalysisMemoryPrefs.MonteSampleType.vSampleNone);
        }

        /**
         * The list is sorted again because callers may have appended to it through getDists.
         * Stored indices 3 and 1 give "[1, 3]".
         */
        public String getPref() {
            Collections.sort(dists);
            return dists.toString();
        }

        public String getOuterLoopEVVPIPref() {
            Collections.sort(distsOuterLoopEVPPI);
            return distsOuterLoopEVPPI.toString();
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<Integer> getDists() {
            return dists;
        }

        public List<Integer> getDistsOuterLoopEVPPI() {
            return distsOuterLoopEVPPI;
        }

        public Map<Integer, DistributionSampler> getAllTreeDistsMap() {
            return allTreeDistsMap;
        }

        public int getCountEVSamplers() {
            return countEVSamplers;
        }

        public int getCountTrialSamplers() {
            return countTrialSamplers;
        }

        public int getCountStageSamplers() {
            return countStageSamplers;
        }

        public AnalysisMemoryPrefs.MonteSampleType getSampleType() {
            return sampleType;
        }

    }
}
