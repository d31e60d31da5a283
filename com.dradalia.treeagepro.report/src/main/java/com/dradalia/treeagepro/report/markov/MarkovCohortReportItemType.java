/*
 * Kinds of Markov cohort report item, held in each item's itemType field.
 */
package com.dradalia.treeagepro.report.markov;

public enum MarkovCohortReportItemType {
    REGULAR,
    SUMMARY,
    NODE_SUMMARY
}
