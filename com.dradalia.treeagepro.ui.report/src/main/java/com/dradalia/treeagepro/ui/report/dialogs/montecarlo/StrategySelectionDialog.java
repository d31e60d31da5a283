/*
 * Sets up the rich Monte Carlo parameters dialog to choose among the given strategy labels, using
 * the incremental parameter and title when incremental is true.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import java.util.List;
import java.util.Optional;

public class StrategySelectionDialog extends MonteCarloRichParametersDialog {
    public StrategySelectionDialog(String[] strategies, boolean incremental) {
        super(
            incremental ? List.of(Params.STRATEGIES_INCR) : List.of(Params.STRATEGIES),
            null,
            Optional.of(strategies),
            incremental ? "Incremental Strategies" : "Choose Strategy"
        );
    }
}
