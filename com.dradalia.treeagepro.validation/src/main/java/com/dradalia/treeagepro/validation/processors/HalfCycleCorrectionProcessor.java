/*
 * Checks whether the Markov state rewards of the active tree apply half-cycle correction, a 0.5
 * factor multiplying an expression, consistently across states and payoff columns. validate
 * gathers the Markov nodes and, for each enabled payoff, classifies a state child's initial and
 * final reward through getHalfFactor and getHalfFactorStatus. Each reward pair is sorted into an
 * applied, not-applied or inconsistent list. Inconsistent pairs are always warned, and of the
 * other two lists the minority is warned against the majority. If any pair has no half factor in
 * either reward, the check is dropped and only success is reported.
 */
package com.dradalia.treeagepro.validation.processors;

import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationContext;
import com.dradalia.treeagepro.validation.ValidationStatus;
import com.dradalia.treeagepro.validation.l10n.Messages;
import com.dradalia.treeagepro.validation.utils.TreeModelUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.impl.DiagramImpl;

/** Checks that half-cycle correction is applied in a consistent way. */
public final class HalfCycleCorrectionProcessor extends ValidationProcessor {

    /**
     * Pairs a Markov state child node with the payoff column, taken from the reward's set number,
     * that a warning refers to.
     */
    private static final class MarkovStatePayoff {

        private final TreeNode markovState;
        private final int payoff;

        private MarkovStatePayoff(final TreeNode markovState, final int payoff) {
            this.markovState = markovState;
            this.payoff = payoff;
        }
    }

    /**
     * Defines the different possibilities for the expression multiplied by the half-cycle factor 0.5.
     */
    private enum HalfFactorStatus {
        /** The expression contains no factor. */
        NO,
        /** The expression contains the factor 0. */
        ZERO,
        /** The expression contains a non-zero factor. */
        NONZERO
    }

    public HalfCycleCorrectionProcessor(final ValidationConfig config) {
        super(config);
    }

    @Override
    protected void validate(final EObject eObject) {
        final TreeDocument document = (TreeDocument)((DiagramImpl)eObject).getElement();
        final TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(document);
        // Under the WCC calculation method the processor returns at once and adds no status at
        // all, not even success.
        if (prefs.isWCCMethod()) {
            return;
        }
        final int payoffsCount = prefs.numberOfEnabledPayoffs();

        final TreeNode rootNode = document.getActiveRootNode();
        boolean isSuccess = true;
        // Stays empty when there is no active root, which leads straight to a success status.
        final List<TreeNode> markovStates = new ArrayList<TreeNode>();
        if (rootNode != null) {
            TreeModelUtils.collectMarkovNodes(rootNode, markovStates);
        }

        // Cleared when a reward pair carries no half factor in either expression; that ends the
        // whole scan and suppresses every warning.
        boolean isHalfCycleDefined = true;
        final List<MarkovStatePayoff> hccApplied = new ArrayList<MarkovStatePayoff>();
        final List<MarkovStatePayoff> hccNotApplied = new ArrayList<MarkovStatePayoff>();
        final List<MarkovStatePayoff> hccAppliedInconsistently = new ArrayList<MarkovStatePayoff>();

        // Four forms are recognised, each capturing the expression beside 0.5 in group 1:
        // 0.5*(expr), 0.5*name, (expr)*0.5 and name*0.5, where a name starts with a letter or
        // underscore. Patterns are tried in this order and the first match wins.
        final String[] patternsStr = {
            "0\\.5\\s*\\*\\s*\\((.*)\\)",
            "0\\.5\\s*\\*\\s*([_a-z][_a-z0-9]*)",
            "\\((.*)\\)\\s*\\*\\s*0\\.5",
            "([_a-z][_a-z0-9]*)\\s*\\*\\s*0\\.5"
        };
        final Pattern[] patterns = new Pattern[patternsStr.length];
        for (int j = 0; j < patternsStr.length; j++) {
            // DOTALL lets a bracketed expression span lines, and CASE_INSENSITIVE lets the name
            // class accept upper-case letters.
            patterns[j] = Pattern.compile(patternsStr[j], Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        }

        markovLoop:
        for (final TreeNode markovState : markovStates) {
            for (final TreeNode child : markovState.getChildren()) {
                final MarkovAnalysisData td = child.getMarkovData();

                // Children whose Markov data is not MarkovStateData have no rewards and are
                // skipped.
                if ((td instanceof MarkovStateData)) {
                    final MarkovStateData markovStateData = (MarkovStateData)td;
                    final List<StateRewards> rewards = markovStateData.getRewards();
                    // The index is bounded both by the enabled payoff count and by the reward list
                    // size, so a short reward list never raises an index error.
                    for (int i = 0; (i < payoffsCount) && (i < rewards.size()); i++) {
                        final String initialReward = rewards.get(i).getInit().getValue().trim();
                        final String finalReward = rewards.get(i).getFinal().getValue().trim();

                        // The column stored for reporting comes from the reward's set number, not
                        // from the loop index.
                        final int payoffColumn = rewards.get(i).getSet();

                        // Trimming lets "0.5*( 0 )" yield "0" and so count as a zero factor.
                        String initHCF = getHalfFactor(initialReward, patterns).trim();
                        String finalHCF = getHalfFactor(finalReward, patterns).trim();

                        final HalfFactorStatus initHCFStatus = getHalfFactorStatus(initHCF);
                        final HalfFactorStatus finalHCFStatus = getHalfFactorStatus(finalHCF);

                        // Half-Cycle Correction was not applied
                        if ((initHCFStatus == HalfFactorStatus.NO) && (finalHCFStatus == HalfFactorStatus.NO)) {
                            // Breaking the labelled loop abandons all Markov states, including
                            // pairs already sorted into the lists, which are then never reported.
                            isHalfCycleDefined = false;
                            break markovLoop;
                        }

                        // the half-cycle correction was applied consistently
                        else if ((initHCFStatus == HalfFactorStatus.ZERO) && (finalHCFStatus == HalfFactorStatus.ZERO)) {
                            hccApplied.add(new MarkovStatePayoff(child, payoffColumn));
                        } else if ((initHCFStatus == HalfFactorStatus.NONZERO) && (finalHCFStatus == HalfFactorStatus.NONZERO)) {
                            // Equal non-zero factors, such as "c" from "0.5*(c)" and from
                            // "(c)*0.5", count as applied; "c" against "d" counts as inconsistent.
                            if (!initHCF.equals(finalHCF)) {
                                hccAppliedInconsistently.add(new MarkovStatePayoff(child, payoffColumn));
                            } else {
                                hccApplied.add(new MarkovStatePayoff(child, payoffColumn));
                            }
                        }

                        // neither reward has a non-zero factor
                        else if ((initHCFStatus != HalfFactorStatus.NONZERO) && (finalHCFStatus != HalfFactorStatus.NONZERO)) {
                            hccNotApplied.add(new MarkovStatePayoff(child, payoffColumn));
                        } else {
                            // The remaining case mixes one NONZERO with a NO or ZERO, e.g. init
                            // "0.5*(c)" and final "c".
                            hccAppliedInconsistently.add(new MarkovStatePayoff(child, payoffColumn));
                        }
                    }
                }
            }
        }

        if (isHalfCycleDefined) {
            final int applied = hccApplied.size();
            final int notApplied = hccNotApplied.size();

            // Ties count as applied. With 2 applied and 2 not applied, the two not-applied pairs
            // are warned; with 1 applied and 3 not applied, the single applied pair is warned
            // instead.
            final boolean halfCycleAppliedGenerally = applied >= notApplied;
            if (!hccAppliedInconsistently.isEmpty()) {
                isSuccess = false;
            }
            for (final MarkovStatePayoff mp : hccAppliedInconsistently) {
                addStatus(createWarningStatus(mp.markovState, mp.payoff,
                    ValidationContext.HalfCycleStatus.INCONSISTENT));
            }
            if (halfCycleAppliedGenerally) {
                if (notApplied > 0) {
                    isSuccess = false;
                    for (final MarkovStatePayoff mp : hccNotApplied) {
                        addStatus(createWarningStatus(mp.markovState, mp.payoff, ValidationContext.HalfCycleStatus.NO));
                    }
                }
            } else if (applied > 0) {
                isSuccess = false;
                for (final MarkovStatePayoff mp : hccApplied) {
                    addStatus(createWarningStatus(mp.markovState, mp.payoff, ValidationContext.HalfCycleStatus.YES));
                }
            }
        }

        if (isSuccess) {
            addStatus(ValidationStatus.SUCCESS_STATUS);
        }
    }

    /**
     * Maps YES to the applied message, NO to the not-applied message and any other status to the
     * inconsistent one. It attaches a context holding the node, payoff column and status under the
     * half-cycle category.
     */
    private static ValidationStatus createWarningStatus(final TreeNode node, final int payoff,
        final ValidationContext.HalfCycleStatus hcStatus) {
        String message;
        if (hcStatus == ValidationContext.HalfCycleStatus.YES) {
            message = Messages.HalfCycleCorrectionProcessor_applied;
        } else if (hcStatus == ValidationContext.HalfCycleStatus.NO) {
            message = Messages.HalfCycleCorrectionProcessor_notApplied;
        } else {
            message = Messages.HalfCycleCorrectionProcessor_appliedInconsistently;
        }
        final ValidationStatus status = new ValidationStatus(ValidationStatus.Status.WARNING, message, null);
        status.setExtendedData(
            new ValidationContext(node, payoff, hcStatus, ValidationContext.Context.HALF_CYCLE_CORRECTION));
        return status;
    }

    /**
     * Returns "0" for a reward that TreeModelUtils.isIgnored accepts, so it counts as ZERO.
     * Otherwise it returns the group captured by the first matching pattern, or "" when none
     * matches, meaning no factor. find is used, so the factor may sit anywhere in the expression.
     */
    private static String getHalfFactor(final String reward, final Pattern[] patterns) {
        if(TreeModelUtils.isIgnored(reward)) {
            return "0";
        }
        for (final Pattern pattern : patterns) {
            final Matcher m = pattern.matcher(reward);
            if (m.find()) {
                return m.group(1);
            }
        }
        return "";
    }

    /**
     * The comparison is textual: only exactly "0" is ZERO, the empty string is NO, and any other
     * text, "0.0" included, is NONZERO.
     */
    private static HalfFactorStatus getHalfFactorStatus(final String halfFactor) {
        if (halfFactor.equals("0")) {
            return HalfFactorStatus.ZERO;
        }
        if (halfFactor.isEmpty()) {
            return HalfFactorStatus.NO;
        }
        return HalfFactorStatus.NONZERO;
    }
}
