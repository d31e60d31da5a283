/*
 * Supplies the shared base for Monte Carlo table label providers: it keeps the map from strategy
 * number to NodeInfo that subclasses use to name strategy columns, and shows text only, with no
 * images.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.providers;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;

import java.util.Map;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public abstract class MCReportLabelProvider implements ITableLabelProvider
{

	private final Map<Integer, NodeInfo> strategiesMap;

	public MCReportLabelProvider(Map<Integer, NodeInfo> strategiesMap)
	{
		super();
		this.strategiesMap = strategiesMap;
	}

	public void addListener(ILabelProviderListener listener)
	{
	}

	public void dispose()
	{
	}

	/**
	 * Returning false tells the viewer that no property change ever alters a label.
	 */
	public boolean isLabelProperty(Object element, String property)
	{
		return false;
	}

	public void removeListener(ILabelProviderListener listener)
	{
	}

	public Image getColumnImage(Object element, int columnIndex)
	{
		return null;
	}

	public Map<Integer, NodeInfo> getStrategiesMap()
	{
		return strategiesMap;
	}
}
