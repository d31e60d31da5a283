/*
 * Exposes series presentations and series names, each wrapped in an Optional so an implementation
 * can report having none.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.report.chart.SeriesPresentation;

import java.util.List;
import java.util.Optional;

public interface ISeriesSupport {

  Optional<List<SeriesPresentation>> getSeriesPresentations();

  Optional<List<String>> getSeriesNames();

}
