/*
 * Reuses MarkovQuickReportDataProvider unchanged, adding only its own data-set ID constant.
 */
package com.dradalia.treeagepro.analysis.oda.provider;

public class MarkovFullReportDataProvider extends MarkovQuickReportDataProvider {
    public static final String ID = "markov-cohort-full-oda";
}
