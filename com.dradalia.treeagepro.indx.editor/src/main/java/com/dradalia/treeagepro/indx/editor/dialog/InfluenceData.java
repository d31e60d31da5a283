/*
 * Holds one influence row's settings as the arc data dialog leaves them. The fields are protected
 * so the dialog's nested subclass can fill them in directly.
 */
package com.dradalia.treeagepro.indx.editor.dialog;

import com.dradalia.treeagepro.indx.model.InfluenceType;

import java.util.List;

public class InfluenceData {
    protected boolean probs;
    protected boolean values;
    protected InfluenceType type;
    /**
     * Holds indices into the target node's branches, and is left null unless set for a custom
     * influence.
     */
    protected List<Integer> conditioned;

    public InfluenceData() {
    }

    public boolean isProbs() {
        return this.probs;
    }

    public boolean isValues() {
        return this.values;
    }

    public InfluenceType getType() {
        return this.type;
    }

    public List<Integer> getConditioned() {
        return this.conditioned;
    }
}
