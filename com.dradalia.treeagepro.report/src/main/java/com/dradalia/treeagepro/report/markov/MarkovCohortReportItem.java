/*
 * Holds the item type, stage and node type shared by Markov cohort report items; the
 * self-referencing type parameter passes the concrete subclass to ReportTreeItem.
 */
package com.dradalia.treeagepro.report.markov;

import com.dradalia.treeagepro.report.ReportTreeItem;

import org.eclipse.emf.common.util.Enumerator;

public abstract class MarkovCohortReportItem<T extends MarkovCohortReportItem<T>> extends ReportTreeItem<T> {
    public final MarkovCohortReportItemType itemType;
    public final Integer stage;
    public final Enumerator nodeType;

    public MarkovCohortReportItem(MarkovCohortReportItemType itemType, Integer stage, Enumerator nodeType) {
        this.itemType = itemType;
        this.stage = stage;
        this.nodeType = nodeType;
    }
}
