/*
 * Shared base for analysis-node proxies. It passes label, type and subtype queries through the
 * wrapped TreeNodeFacade to its master TreeNode, and it builds per-node working state lazily. The
 * child list and the parser bag list are created on first use with double-checked locking on
 * volatile fields. Tracker parseables are cached per thread through a ThreadLocal, which stays
 * null for nodes without trackers. Most methods dereference the facade without a null check, so
 * setTreeNodeFacade must be called first.
 */
package com.dradalia.treeagepro.analysis.node.proxy;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.internal.TrackerParseableList;
import com.dradalia.treeagepro.analysis.node.internal.TreeNodeFacade;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagList;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.ArrayList;
import java.util.List;

public abstract class AnalysisNodeBase implements IAnalysisNodeProxy
{
	protected TreeNodeFacade treeNodeFacade;
	/**
	 * clearParseTrees replaces this with a fresh parseable built by the facade using the tree
	 * document's numeric formatting.
	 */
	protected ParseableAnalyze probabilityParseable;

	/**
	 * Null means the node has no trackers, as hasTrackers reports. When it is non-null, each
	 * thread holds its own list, built on demand by getTrackerParseables.
	 */
	protected transient ThreadLocal<TrackerParseableList> trackerParseables;
	protected volatile List< IAnalysisNodeProxy > kids;	// Re-init if necessary correctly
	/**
	 * Created lazily by getParserBagList. The field is volatile so that the double-checked
	 * initialisation publishes the object safely across threads.
	 */
	private volatile ParserBagList parserBagList;
	
	@Override
	public final String getLabelTrimmed()
	{
		return treeNodeFacade.getTreeNodeMaster().getLabelTrimmed();
	}

	@Override
	public final void setTreeNodeFacade( TreeNodeFacade nodeFacade )
	{
		treeNodeFacade = nodeFacade;
	}
	
	@Override
	public final ITreeNodeProxy getTreeNodeFacade()
	{
		return treeNodeFacade;
	}
	
	@Override
	public final TreeNode getTreeNodeMaster()
	{
		return treeNodeFacade.getTreeNodeMaster();
	}

	@Override
	public NodeType getType()
	{
		return treeNodeFacade.getTreeNodeMaster().getNodeType();
	}

	@Override
	public NodeSubtype getSubtype()
	{
		return treeNodeFacade.getTreeNodeMaster().getNodeSubtype();
	}

	@Override
	public final TreeNodeFacade findRootMarkovNode()
	{
		// Walks from this node's own facade up through its parents and stops at the first Markov
		// node. This node itself can match, and null is returned when no node on the path is a
		// Markov node.
		TreeNodeFacade walkUp = treeNodeFacade;
		while ( walkUp != null )
		{
			if ( walkUp.getTreeNodeMaster().getNodeType().equals( NodeType.MARKOV_NODE ) )
				break;
			walkUp = walkUp.getParent();
		}
		return walkUp;
	}
	
	@Override
	public final ParseableAnalyze getProbabilityParseable()
	{
		return probabilityParseable;
	}

	@Override
	public void clearParseTrees()
	{
		probabilityParseable = treeNodeFacade.getProbabilityParseable( getTreeDocumentProxy().getNumericFormatting() );
	}
	
	@Override
	public final boolean hasTrackers()
	{
		return trackerParseables != null ? true : false;
	}

	@Override
	public final TrackerParseableList getTrackerParseables( AnalysisBase.CalcRequirements calcReq )
	{
		if ( trackerParseables == null )
			return null;
		
		// Each thread builds its list once, from the master node's tracker modifications and the
		// calcReq of that thread's first call. Later calls on the same thread reuse the list and
		// ignore calcReq until resetTrackerParseables clears it.
		TrackerParseableList trackers = trackerParseables.get();
		if ( trackers == null )
		{
			trackers = TrackerParseableList.getTrackerParseables( getTreeNodeMaster().getTrackerModificationsOrNull(), calcReq,
					this );
			trackerParseables.set( trackers );
		}
		return trackers;
	}

	@Override
	public final void resetTrackerParseables()
	{
		// Clears only the calling thread's cached list; other threads keep theirs.
		if ( trackerParseables != null )
			trackerParseables.set( null );
	}

	@Override
	public final List<IAnalysisNodeProxy> getKids()
	{
		if ( kids == null )
		{
			synchronized ( this )
			{
				// Rechecked under the lock so that two threads that both saw null build the
				// children only once.
				if ( kids == null )
				{
					// Anonymous nodes cannot be expanded, so the call fails with a node exception
					// carrying an error message rather than returning a list.
					if ( treeNodeFacade.getTreeNodeMaster().getNodeType() == NodeType.ANONYMOUS_NODE )
					{
						CalculationErrorData errorData = new CalculationErrorData(
								"Unable to evaluate node/subtree. " + "Anonymous node type not supported." );
						throw new WrappedException.WrappedNodeException( new Exception(), errorData );
					}

					kids = TreeNodeFacade.findProxyChildren( this );
				}
			}
		}
		else if ( kids.isEmpty() )
		{
			// A list that was already built but is empty triggers deserialize() when the master
			// node has a clone-master attachment or index above zero. Other empty lists are
			// returned unchanged.
			if (treeNodeFacade.getTreeNodeMaster().getAttachToCloneMaster() > 0 ||
				treeNodeFacade.getTreeNodeMaster().getCloneMasterIndex() > 0)
				deserialize();
		}

		return kids;
	}

	@Override
	public final int kidsCount()
	{
		// -1 means the children have not been built yet, as distinct from 0 for a built empty
		// list. Calling this never triggers building.
		return (kids == null) ? -1 : kids.size();
	}
	
	@Override
	public final void emptyKids()
	{
		// Leaves a non-null empty list, so a later getKids skips findProxyChildren.
		if ( kids == null )
		{
			kids = new ArrayList<IAnalysisNodeProxy>();
		}
		else
		{
			kids.clear();
		}
	}

	@Override
	public final ParserBagList getParserBagList()
	{
		if ( parserBagList == null )
		{
			// Synchronizes on the facade object rather than on this node, so the facade must
			// already be set.
			synchronized ( treeNodeFacade )
			{
				if ( parserBagList == null )
					parserBagList = new ParserBagList();
			}
		}
		return parserBagList;
	}
	
	@Override
	public String toString()
	{
		// Produces "label (nameID, type name)", or an empty string before a facade is set.
		if ( treeNodeFacade != null )
			return treeNodeFacade.getTreeNodeMaster().getLabelTrimmed() +
					" (" + treeNodeFacade.getTreeNodeMaster().getNameID() + ", " +
					treeNodeFacade.getTreeNodeMaster().getNodeType().getName() + ")";
		
		return "";
	}
}
