/*
 * Transition node of the full Markov report tree, holding the node name, its probability and a
 * list of child transitions, so transitions nest to any depth. The content provider registers that
 * list under the node's name ID and appends children to it as rows arrive.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.core.exception.BirtException;

public class MarkovFullDBReportItemChildDetail
{
    private final List<MarkovFullDBReportItemChildDetail> transitions;
    private int nameID;
    private final String valueLabel;
    private final Double probability;

    public MarkovFullDBReportItemChildDetail(int nameID,
                                             String valueLabel,
                                             Double probability)
            throws BirtException
    {
        this.nameID = nameID;
        this.valueLabel = valueLabel;
        this.probability = probability;
        transitions = new ArrayList<MarkovFullDBReportItemChildDetail>();
    }


    public Double getProbability() {
        return probability;
    }

    public String getValueLabel() {
        return valueLabel;
    }

    public List<MarkovFullDBReportItemChildDetail> getTransitions() {
        return transitions;
    }

    public void setNameID(int idValue) {
        nameID = idValue;
    }

    public int getNameID() {
        return nameID;
    }

}
