/*
 * Parses filter text into a FilterNode and checks which trial numbers it selects from a small set
 * of Monte Carlo results. Malformed text comes back as null instead of a filter.
 */
package com.dradalia.treeagepro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dradalia.treeagepro.report.filter.FilterNode;
import com.dradalia.treeagepro.report.filter.MCDist;
import com.dradalia.treeagepro.report.filter.MCPayoff;
import com.dradalia.treeagepro.report.filter.MCResults;
import com.dradalia.treeagepro.report.filter.MCTracker;
import com.dradalia.treeagepro.report.filter.MCVisitor;
import com.dradalia.treeagepro.report.filter.ParserHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Job: select Monte Carlo trials by a filter expression. */
class MonteCarloFilterTest {

    /**
     * Supplies the names that filter text may use; the tests below refer to payoff 1 as cost and
     * to tracker 1 as visits.
     */
    private final MCVisitor visitor = new MCVisitor(List.of(Set.of("Cost")), List.of("visits"), List.of("pDeath"));

    /**
     * Four trials, numbered 0 to 3, each with one payoff value and one tracker value, and no
     * distribution values.
     */
    private static MCResults trials() {
        Map<MCPayoff, MCPayoff> payoffs = new HashMap<>();
        Map<MCTracker, MCTracker> trackers = new HashMap<>();
        double[] cost = { 500, 2500, 1800, 900 };
        double[] visits = { 1, 2, 5, 0 };
        for (int trial = 0; trial < cost.length; trial++) {
            MCPayoff p = new MCPayoff(trial, 0, 0, cost[trial]);
            payoffs.put(p, p);
            MCTracker t = new MCTracker(trial, 0, 0, visits[trial]);
            trackers.put(t, t);
        }
        return new MCResults(payoffs, new HashMap<MCDist, MCDist>(), trackers, cost.length, 1);
    }

    @Test
    void selectsTrialsMatchingTheFilter() {
        // 1.5K reads as 1500, so trials 1 and 2 pass the payoff test, and both of them also pass
        // the second clause: visits of 2 in one, tracker value 5 in the other.
        FilterNode filter = (FilterNode) ParserHelper.parse("payoff(1) > 1.5K and (visits <= 2 or tracker(1) = 5)", visitor);
        assertEquals(Set.of(1, 2), filter.evaluate(trials()));

        // Only trial 1, with a cost of 2500, is above 2000.
        FilterNode byName = (FilterNode) ParserHelper.parse("2 * 1000 < cost", visitor);
        assertEquals(Set.of(1), byName.evaluate(trials()));
    }

    /** Two results of the same trial, each read as its own kind: every trial's cost exceeds its visit count. */
    @Test
    void comparesTwoResultsOfEachTrial() {
        // The costs 500, 2500, 1800 and 900 are each above the visit counts 1, 2, 5 and 0.
        FilterNode filter = (FilterNode) ParserHelper.parse("payoff(1) > tracker(1)", visitor);
        assertEquals(Set.of(0, 1, 2, 3), filter.evaluate(trials()));
    }

    @Test
    void textThatIsNoFilterGivesNothing() {
        // An incomplete comparison and trailing text both give null rather than an exception.
        assertNull(ParserHelper.parse("payoff(1) > ", visitor));
        assertNull(ParserHelper.parse("payoff(1) > 1 extra", visitor));
    }
}
