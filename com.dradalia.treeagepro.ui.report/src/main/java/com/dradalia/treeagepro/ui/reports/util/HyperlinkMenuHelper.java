/*
 * Reads and triggers the hyperlink actions that a ChartControlsPanel holds in its multimap keyed
 * by report id; each link carries an id, a section name and an action. Lookups by id, by action
 * text or by section-name substring all stream over that multimap. Running or expanding acts on
 * the first match only.
 */
package com.dradalia.treeagepro.ui.reports.util;

import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.action.IAction;

/**
 * Provides utility methods for retrieving hyperlinks from a given chart report
 * config menu (given a panel)
 */
public final class HyperlinkMenuHelper {
  private final ChartControlsPanel panel;

  public HyperlinkMenuHelper(ChartControlsPanel panel) {
    this.panel = Objects.requireNonNull(panel);
  }

  private Stream<ChartControlsPanel.PanelLink> getAllLinks() {
    return panel.getIdToActionMultimap().values().stream();
  }

  public Set<String> getLinkedReportIds() {
    return panel.getIdToActionMultimap().keySet();
  }

  public Set<String> getLinkedReportIds(String sectionPart) {
    return getAllLinks().filter(l -> l.sectionName().contains(sectionPart))
        .map(ChartControlsPanel.PanelLink::id).collect(Collectors.toSet());
  }

  public void runHyperlinkByReportId(String id) {
    // Only the first link stored for the id runs, because break ends the loop after one action; an
    // unknown id runs nothing.
    for (var link : panel.getIdToActionMultimap().get(id)) {
      link.action().run();
      break;
    }
  }

  public Set<String> getHyperlinkNames() {
    return getAllLinks().map(a -> a.action().getText()).collect(Collectors.toSet());
  }

  public void runHyperlinkByName(String name) {
    // Matching is substring containment on the action text, so "Cost" matches "Cost Curve"; the
    // first hit in multimap order runs.
    getAllLinks().map(ChartControlsPanel.PanelLink::action)
        .filter(a -> a.getText().contains(name)).findFirst()
        .ifPresent(IAction::run);
  }

  public void expandSection(String sectionName) {
    panel.expand(sectionName);
  }

  public void expandHyperlinkByReportId(String reportId, String menuSectionPart,
      boolean highLight) {
    // A null menuSectionPart accepts any section; otherwise the first link whose section name
    // contains it decides which section expands.
    panel.getIdToActionMultimap().get(reportId).stream()
        .filter(a -> menuSectionPart == null
            || a.sectionName().contains(menuSectionPart))
        .findFirst().ifPresent(a -> expandSection(a.sectionName()));
  }
}
