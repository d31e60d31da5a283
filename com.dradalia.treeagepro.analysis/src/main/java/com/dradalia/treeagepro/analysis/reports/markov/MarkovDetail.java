/*
 * Builds and simplifies a tree of Markov report rows, each wrapping a subtree node with its own
 * probability, an accumulated probability and a tunnel number. Callers pick a collapse mode
 * through getCollapsedDetail or collapseTunnelStates. Each mode deep-copies the tree and runs
 * collapse with a SubtreeCollapser, which pairs a match test with a merge step. Merging adds a
 * matched row's probabilities into a collector row and its kids, then hides the matched row or its
 * descendants, so the tree the call started from is left unchanged. Row labels are built lazily by
 * saveGetNodeName and rebuilt after tunnel numbers are cleared.
 */
package com.dradalia.treeagepro.analysis.reports.markov;

import com.dradalia.treeagepro.analysis.markov.internal.MarkovStateImpl;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

public class MarkovDetail implements Serializable
{
  private static final long serialVersionUID = 2979175925117695912L;


  /**
   * Left out of serialization by transient; nodeName is serialized, so a restored row keeps any
   * label it had already saved.
   */
  public transient MarkovSubtreeNode node;
  /**
   * A value above zero adds a tunnel suffix to the label in saveNodeName; collapseTunnelStates
   * resets it to zero.
   */
  private int tunnel_number;
  private final ArrayList<MarkovDetail> kids;
  /**
   * Set by hide when this row's probability was merged into another row; collapse_walk_2 does not
   * search below a hidden row.
   */
  private boolean hidden;
  /**
   * Becomes true once addProbabilities has folded another row's probability into this one.
   */
  private boolean collector;
  private double probability;
  /**
   * Starts equal to probability and grows by each merged row's own probability, so probability
   * keeps this row's value alone.
   */
  private double collected_probability;

  private String nodeName;

  /**
   * Length limit handed to getLinearEvent when the label is built.
   */
  public static final int nodeNameLimit = 250;

  /**
   * Set true by collapse_walk_1 before a row searches the tree, and cleared when the search
   * reaches that row, so the row is compared only with rows after it in depth-first order.
   */
  private boolean skipping;

  public MarkovDetail( MarkovSubtreeNode p_node, double p_prob, int nmb )
  {
    node = p_node;
    tunnel_number = nmb;
    probability = p_prob;
    collected_probability = p_prob;
    hidden = false;
    collector = false;
    skipping = false;
    kids = new ArrayList<MarkovDetail>();
  }

  @Override
  public MarkovDetail clone()
  {
    // Copies every field except skipping and deep-copies the kids, so collapsing the copy never
    // changes this tree; the node reference is shared.
    MarkovDetail clone = new MarkovDetail( node, probability, tunnel_number );

    clone.hidden = hidden;
    clone.collector = collector;
    clone.collected_probability = collected_probability;
    clone.nodeName = nodeName;
    for( Iterator<MarkovDetail> it = kids.iterator(); it.hasNext(); )
    {
      MarkovDetail kid_clone = it.next().clone();
      clone.kids.add( kid_clone );
    }

    return clone;
  }

  /**
   * Counts leaves: a row without kids counts 1, otherwise the sum of its kids' breadths. A root
   * with one leaf kid and one kid holding two leaves gives 1 + 2 = 3.
   */
  public int getBreadth()
  {
    if( kids.size() == 0 )
    {
      return 1;
    }
    else
    {
      int breadth = 0;

      for( Iterator<MarkovDetail> it = kids.iterator(); it.hasNext(); )
      {
        int kid_breadth = it.next().getBreadth();
        breadth = breadth + kid_breadth;
      }
      return breadth;
    }
  }

  /**
   * Counts levels along the longest path, with a leaf as 1; the same example gives 2 + 1 = 3.
   */
  int getDepth()
  {
    if( kids.size() == 0 )
    {
      return 1;
    }
    else
    {
      int deepest = 0;
      int depth;
      for( Iterator<MarkovDetail> it = kids.iterator(); it.hasNext(); )
      {
        depth = it.next().getDepth();
        if( deepest < depth )
        {
          deepest = depth;
        }
      }
      return ( deepest + 1 );
    }
  }

  private interface SubtreeCollapser
  {
    public boolean doCompare( MarkovDetail other );

    public CollapseAction doCollapse( MarkovDetail other );
  }

  /**
   * Result of one search step: the two search values leave rows as they are, hide_node hides a row
   * and all its descendants, and hide_children hides only the descendants.
   */
  enum CollapseAction
  {
    continue_search, prune_search, hide_node, hide_children;
  }

  private interface Walker
  {
    public void doWalk();
  }

  /**
   * Clone collapsing wins when both options are set; with neither, this same tree is returned, not
   * a copy.
   */
  public final MarkovDetail getCollapsedDetail( MarkovAnalysisParams p_analysisParams ) throws Exception
  {
    if( p_analysisParams.collapseClones() )
    {
      return collapseClones();
    }
    else if( p_analysisParams.collapseSimilarSubtrees() )
    {
      return collapseSimilarSubtrees();
    }
    return this;
  }

  /**
   * Builds the label on first use, or when it is null or empty, and returns the cached value
   * afterwards.
   */
  public final String saveGetNodeName()
  {
    if( nodeName == null || nodeName.isEmpty() )
    {
      saveNodeName();
    }
    return nodeName;
  }

  void saveNodeName()
  {
    nodeName = TreeNodeProxyUtilities.getLinearEvent( node, nodeNameLimit );
    if( tunnel_number > 0 )
    {
      nodeName = MarkovStateImpl.makeTunnelName( nodeName, tunnel_number ).toString();
    }
  }

  private MarkovDetail collapseSimilarSubtrees() throws Exception
  {
    final MarkovDetail collapser_fin = this;
    final SubtreeCollapser subtree_collapser = new SubtreeCollapser() {

      public boolean doCompare( MarkovDetail p_other )
      {
        return collapser_fin.isSimilarSubtree( p_other );
      }

      public CollapseAction doCollapse( MarkovDetail p_other )
      {
        return collapser_fin.addProbabilities( p_other );
      }
    };
    return collapse( subtree_collapser );
  }

  /**
   * Matches when trimmed labels are equal ignoring case and the kids match pairwise in order; the
   * equal kid counts checked first keep the tail iterator from running out.
   */
  private boolean isSimilarSubtree( MarkovDetail p_tail )
  {
    if( this == p_tail )
    {
      return true;
    }
    if( !node.getLabelTrimmed().equalsIgnoreCase( p_tail.node.getLabelTrimmed() ) )
    {
      return false;
    }
    if( kids.size() != p_tail.kids.size() )
    {
      return false;
    }
    // p_tail has the same number of kids. they each have to match.
    Iterator<MarkovDetail> tail_iter = p_tail.kids.iterator();
    Iterator<MarkovDetail> head_iter = kids.iterator();

    while( head_iter.hasNext() )
    {
      MarkovDetail kid_head = head_iter.next();
      MarkovDetail kid_tail = tail_iter.next();
      if( kid_head.isSimilarSubtree( kid_tail ) == false )
      {
        return false;
      }
    }
    return true;
  }

  private MarkovDetail collapseClones() throws Exception
  {
    final MarkovDetail collapser_fin = this;
    final SubtreeCollapser subtree_collapser = new SubtreeCollapser() {

      public boolean doCompare( MarkovDetail p_other )
      {
        return collapser_fin.isClone( p_other );
      }

      public CollapseAction doCollapse( MarkovDetail p_other )
      {
        return collapser_fin.addCloneProbabilities( p_other );
      }
    };

    return collapse( subtree_collapser );

  }

  /**
   * A clone index of -1 means no clone, so two rows match only when they share the same index
   * other than -1.
   */
  private boolean isClone( MarkovDetail other_instance )
  {
    int clone_index_self = TreeNodeProxyUtilities.getCloneIndex( node );

    if( ( clone_index_self != -1 )
        && ( clone_index_self == TreeNodeProxyUtilities.getCloneIndex( other_instance.node ) ) )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public MarkovDetail collapseTunnelStates() throws Exception
  {
    final MarkovDetail collapser_fin = this;
    final SubtreeCollapser subtree_collapser = new SubtreeCollapser() {

      public boolean doCompare( MarkovDetail p_other )
      {
        return collapser_fin.isTunnelState( p_other );
      }

      public CollapseAction doCollapse( MarkovDetail p_other )
      {
        return collapser_fin.addProbabilities( p_other );
      }
    };

    // Now zero the tunnel numbers and the tunnel names.
    final MarkovDetail collapsedTree = collapse( subtree_collapser );
    // Each doWalk call clears the row polled from the queue, not the row being visited. The walk
    // calls it once per row and the queue gains each polled row's kids, so every row, hidden ones
    // included, is cleared once in breadth-first order.
    Walker walker = new Walker() {
      private final ArrayDeque<MarkovDetail> pending = new ArrayDeque<MarkovDetail>();
      {
        pending.add( collapsedTree );
      }

      public void doWalk()
      {
        MarkovDetail detail = pending.poll();
        detail.zeroTunnelNumber();
        pending.addAll( detail.kids );
      }
    };
    collapsedTree.walkDetailTree( walker, false );
    return collapsedTree;
  }

  private void zeroTunnelNumber()
  {
    tunnel_number = 0;
    saveNodeName();
  }

  private void walkDetailTree( Walker walker, boolean skip_self )
  {
    if( skip_self == false )
    {
      walker.doWalk();
    }
    for( Iterator<MarkovDetail> it = kids.iterator(); it.hasNext(); )
    {
      MarkovDetail detail = it.next();
      detail.walkDetailTree( walker, false );
    }
  }

  /**
   * Matches rows that wrap the very same subtree node object, whatever their tunnel numbers.
   */
  private boolean isTunnelState( MarkovDetail other_instance )
  {
    if( node == other_instance.node )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Searches a deep copy and returns that copy's root.
   */
  private MarkovDetail collapse( SubtreeCollapser p_collapser ) throws Exception
  {
    MarkovDetail detail = this.clone();
    return detail.collapse_walk_1( p_collapser, detail, 0 );
  }

  /**
   * For each kid in order, first searches the whole tree from root for rows at the kid's level,
   * then recurses into the kid; depth is this row's level, with the root at 0.
   */
  private MarkovDetail collapse_walk_1( SubtreeCollapser p_collapser, MarkovDetail root, int depth ) throws Exception
  {
    for( Iterator<MarkovDetail> it = kids.iterator(); it.hasNext(); )
    {
      MarkovDetail markov_detail = it.next();
      markov_detail.skipping = true;
      markov_detail.collapse_walk_2( p_collapser, root, depth + 1, 0 );
      markov_detail.collapse_walk_1( p_collapser, root, depth + 1 );
    }

    return root;
  }

  /**
   * Descends from root, with b the current level and a the level being searched. Reaching the
   * searching row clears its skipping flag and ends that branch; rows below level a and hidden
   * rows are pruned. A later row at level a that passes doCompare is merged, and the caller
   * applies the returned action to that row.
   */
  private CollapseAction collapse_walk_2( SubtreeCollapser p_collapser, MarkovDetail root, int a, int b ) throws Exception
  {
    if( this == root )
    {
      skipping = false;
      return CollapseAction.prune_search;
    }
    if( b > a || root.hidden )
    {
      return CollapseAction.prune_search;
    }
    if( !skipping && ( b == a ) && p_collapser.doCompare( root ) )
    {
      return p_collapser.doCollapse( root );
    }

    // for clones, visit all stages in order to find clones
    for( Iterator<MarkovDetail> it = root.kids.iterator(); it.hasNext(); )
    {
      MarkovDetail markov_tree_detail = it.next();
      CollapseAction result = collapse_walk_2( p_collapser, markov_tree_detail, a, b + 1 );
      switch( result )
      {
        case continue_search:
          continue;
        case prune_search:
          continue;
        // The matched row stays visible but its descendants are hidden.
        case hide_children:
          markov_tree_detail.hide( true );
          continue;
        case hide_node:
          markov_tree_detail.hide( false );
          continue;
        default:
          throw new Exception( "Unknown case expression" );
      }
    }

    return CollapseAction.continue_search;
  }

  /**
   * Adds only the other row's own probability, not its collected one, then merges the kids
   * pairwise and asks the caller to hide the matched row. Example: a collected 0.2 plus a matched
   * row's 0.3 gives 0.5.
   */
  CollapseAction addProbabilities( MarkovDetail other_instance )
  {
    collector = true;
    collected_probability = collected_probability + other_instance.probability;
    addKidsProbabilities( other_instance );
    return CollapseAction.hide_node;
  }

  /**
   * Pairs kids by position. The other row must have at least as many kids, or next throws
   * NoSuchElementException; any extra kids on the other row are ignored.
   */
  void addKidsProbabilities( MarkovDetail p_other )
  {
    Iterator<MarkovDetail> tail_iter = p_other.kids.iterator();
    Iterator<MarkovDetail> head_iter = kids.iterator();

    while( head_iter.hasNext() )
    {
      MarkovDetail kid_head = head_iter.next();
      MarkovDetail kid_tail = tail_iter.next();
      kid_head.addProbabilities( kid_tail );
    }
  }

  /**
   * A matched clone with the same label is merged whole and hidden; otherwise only its kids are
   * merged, and it stays visible while its descendants are hidden.
   */
  private CollapseAction addCloneProbabilities( MarkovDetail other_instance )
  {
    if( saveGetNodeName().equals( other_instance.saveGetNodeName() ) )
    {
      addProbabilities( other_instance );
      return CollapseAction.hide_node;
    }
    addKidsProbabilities( other_instance );
    return CollapseAction.hide_children;
  }

  /**
   * Always hides every descendant; children_only decides only whether this row is hidden too.
   */
  private void hide( boolean children_only )
  {
    if( children_only == false )
    {
      hidden = true;
    }
    for( Iterator<MarkovDetail> it = kids.iterator(); it.hasNext(); )
    {
      it.next().hide( false );
    }
  }

  /**
   * True when at least one kid has kids of its own, that is, the tree reaches at least two levels
   * below this row.
   */
  boolean anyGrandKids()
  {
    for( Iterator<MarkovDetail> it = kids.iterator(); it.hasNext(); )
    {
      if( it.next().kids.size() > 0 )
      {
        return true;
      }
    }
    return false;
  }

  public ArrayList<MarkovDetail> getKids()
  {
    return kids;
  }

  public void setProbability( double probability )
  {
    this.probability = probability;
  }

  public double getProbability()
  {
    return probability;
  }

  public void setNodeName( String nodeName )
  {
    this.nodeName = nodeName;
  }

  public String getNodeName()
  {
    return nodeName;
  }

  public void setCollected_probability( double collected_probability )
  {
    this.collected_probability = collected_probability;
  }

  public double getCollected_probability()
  {
    return collected_probability;
  }

  public void setTunnel_number( int tunnel_number )
  {
    this.tunnel_number = tunnel_number;
  }

  public int getTunnel_number()
  {
    return tunnel_number;
  }

  public void setHidden( boolean hidden )
  {
    this.hidden = hidden;
  }

  public boolean isHidden()
  {
    return hidden;
  }

  public void setCollector( boolean collector )
  {
    this.collector = collector;
  }

  public boolean isCollector()
  {
    return collector;
  }

}
