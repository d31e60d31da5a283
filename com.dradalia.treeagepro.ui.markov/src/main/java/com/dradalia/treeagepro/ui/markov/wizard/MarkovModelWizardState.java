/*
 * Serializable wizard record of one state: its name, whether it is a dead state with no outgoing
 * arcs, and its transitions, where position j targets wizard state j.
 */
package com.dradalia.treeagepro.ui.markov.wizard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Internal class to save state info.
 */
final class MarkovModelWizardState implements Serializable {

    private static final long serialVersionUID = 7295389179600376853L;

    String name;
    boolean isDeadState;

    final List<MarkovModelWizardTransition> transitions = new ArrayList<MarkovModelWizardTransition>();

    MarkovModelWizardState(String name, boolean isDeadState) {
        this.name = name;
        this.isDeadState = isDeadState;
    }
}
