package com.dradalia.treeagepro.ui.reports.montecarlo.providers;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;

import java.util.Map;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Shared label provider for Monte Carlo reports. Listeners are ignored, no images are shown, and
 * no property change triggers a relabel. strategiesMap resolves strategy numbers to display names.
 */
public abstract class MCReportLabelProvider implements ITableLabelProvider
{

	private final Map<Integer, NodeInfo> strategiesMap;

	public MCReportLabelProvider(Map<Integer, NodeInfo> strategiesMap)
	{
		super();
		this.strategiesMap = strategiesMap;
	}

	public void addListener(ILabelProviderListener arg0)
	{
	}

	public void dispose()
	{
	}

	public boolean isLabelProperty(Object arg0, String arg1)
	{
		return false;
	}

	public void removeListener(ILabelProviderListener arg0)
	{
	}

	public Image getColumnImage(Object arg0, int arg1)
	{
		return null;
	}

	public Map<Integer, NodeInfo> getStrategiesMap()
	{
		return strategiesMap;
	}
}
