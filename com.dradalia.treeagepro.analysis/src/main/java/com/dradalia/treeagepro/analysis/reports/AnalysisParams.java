/*
 * Declares what analysis parameters expose beyond the stored-analysis contract: a result list,
 * model and run names, the selected nodes and primary node, a per-run tree preferences cache that
 * can be reset, an options map, and a prepareGC hook.
 */
package com.dradalia.treeagepro.analysis.reports;

import com.dradalia.treeagepro.analysis.iface.IStoredAnalysisParams;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;

import java.util.List;
import java.util.Map;

public interface AnalysisParams extends IStoredAnalysisParams {

  void setResult(List<?> results);

  List<?> getResult();

  String getName();

  String getModelName();

  List<AnalysisNode> getSelection();

  AnalysisNode getPrimarySelection();

  void prepareGC();

  void setTreePreferencesCache(TreePreferencesCache prefs);

  TreePreferencesCache getTreePreferencesCache();

  public void resetTreePreferencesCache();

  void setName(String name);

  boolean isFromAbstract();

  Map<String, Object> getOptions();
}
