/*
 * Holds one row of the full Markov report: a quick-report row plus a node name and a pair of
 * parent and own name IDs. Each constructor fills one kind of row: a stage total taken from an
 * MStageAtom, a state row that carries a stage EVStore, or a named node row with only a
 * probability.
 */
package com.dradalia.treeagepro.analysis.reports.markov;

import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.util.StringUtil;

public class MarkovFullReportDataItem extends MarkovQuickReportDataItem
{
  private final int parentNameID;
  private final int nameID;
  private String nodeName;

  public MarkovFullReportDataItem( int stage, MStageAtom stageAtom )
  {
    // Stage rows use state index -1 and an empty state, take stage and total rewards from the
    // atom, and have no probability.
    super( stage, -1, "", null, null, stageAtom.getStageRwd(), stageAtom.getTotalRwd() );
    parentNameID = 0;
    nameID = 0;
  }

  public MarkovFullReportDataItem( int stage, int stateIndex, String state, int nameID, double probability, EVStore stageMEV )
  {
    super( stage, stateIndex, state, probability, null, stageMEV, null );
    parentNameID = 0;
    this.nameID = nameID;
  }

  /**
   * The final int argument is not read.
   */
  public MarkovFullReportDataItem( int stage, int stateIndex, String state, int parentNameID, int nameID, String nodeName,
      double probability, int unused )
  {
    super( stage, stateIndex, state, probability, null, null, null );
    this.nodeName = nodeName;
    this.parentNameID = parentNameID;
    this.nameID = nameID;
  }

  public int getParentNameID()
  {
    return parentNameID;
  }

  public int getNameID()
  {
    return nameID;
  }

  public void setNodeName( String nodeName )
  {
    this.nodeName = StringUtil.nz( nodeName );
  }

  public String getNodeName()
  {
    return nodeName;
  }
}
