/*
 * Exposes a node's expected value, cost and effectiveness through an EVStore and orders reporters
 * by ascending EV, so sorting ranks outcomes from lowest to highest value.
 */
package com.dradalia.treeagepro.analysis.reports.basic;

import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.SimpleEVStore;

public class EVReporter implements Comparable<EVReporter>
{
	public EVReporter(int extraValueLength)
	{
		evStore = new SimpleEVStore(extraValueLength);
	}
	/**
	 * With copyEVStore a separate store of the same extra-value length is filled from the node's;
	 * otherwise the node's own store is shared and shows its later changes.
	 */
	protected EVReporter(AnalysisNodeImpl node, boolean copyEVStore)
	{
		if (copyEVStore)
		{
			evStore = new SimpleEVStore(node.getEVStore().getExtraValuesLength());
			evStore.set(node.getEVStore());
		}
		else
			evStore = node.getEVStore();
	}
	public EVReporter(EVReporter other)
	{
		evStore = other.evStore;
	}
	public double getEV()
	{
		return evStore.getEV();
	}

	public double getCost()
	{
		return evStore.getCost();
	}

	public double getEff()
	{
		return evStore.getEff();
	}

	public EVStore getEVStore()
	{
		return evStore;
	}

	public int compareTo(EVReporter other)
	{
		if (this == other)
			return 0;
		// Orders by ascending EV.
		return Double.compare(getEV(), other.getEV());
	}

	protected final EVStore evStore;
}
