package com.dradalia.treeagepro.ui.markov.wizard;

import com.dradalia.treeagepro.util.StringUtil;

import java.io.Serializable;

/**
 * Internal class to save transition info.
 */
final class MarkovModelWizardTransition implements Serializable {
    private static final long serialVersionUID = 5614721877858383630L;

    boolean transition;
    String name;
    String shortName;

    MarkovModelWizardTransition(boolean hasTransition) {
        this.transition = hasTransition;
    }

    String getName() {
        // Gives a name only for an existing transition, otherwise null.
        return transition ? name : null;
    }

    /**
     * @return the short name of this transition, or a generated one built from
     * the state indices when no usable short name is set
     * @param from index of the source state
     * @param to index of the target state
     */
    String getShortName(int from, int to) {
        // Indices become 1-based and are joined without a separator, e.g. from 0 to 2 gives
        // "Trans_13".
        if (StringUtil.isEmpty(shortName) || "#".equals(shortName)) {
            //note: create a dummy transition name
            return "Trans_" + (from + 1) + (to + 1);
        }
        return shortName;
    }
}
