package com.dradalia.treeagepro.ui.reports.impl;

/**
 * An interface for tree report objects.
 * Used to mark a report item as tree-like.
 */
public interface ITreeReportItem {

}
