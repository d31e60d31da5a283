/*
 * Common read view of trial, index and value across result records.
 */
package com.dradalia.treeagepro.report.filter;

import java.io.Serializable;

public interface IMCBase extends Serializable {

  int getTrial();

  int getIndex();

  double getValue();
}
