/*
 * Pairs a dataset string with a metadata map. Both values are stored and returned exactly as
 * given, so the caller and this object share the same map.
 */
package com.dradalia.treeagepro.ui.reports;

import java.util.Map;

public class CombinableInfo {
  private final String dataset;
  private final Map<String, Object> metadata;

  public CombinableInfo(String dataset, Map<String, Object> metadata) {
    this.dataset = dataset;
    this.metadata = metadata;
  }

  public String getDataset() {
    return dataset;
  }

  public Map<String, Object> getMetadata() {
    return metadata;
  }
}
