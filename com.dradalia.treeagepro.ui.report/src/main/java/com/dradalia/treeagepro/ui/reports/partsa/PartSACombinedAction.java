/*
 * Builds one combined PartSA survival or hazard report from several reports and opens it in an
 * editor. run opens the database of each CombinableInfo and reads curve points from the table
 * named in its metadata. It renumbers series indices so they don't collide and joins the metadata
 * lists of all reports in input order. The merged metadata and series overrides are stored in the
 * editor input's parameters, then createDatabase writes the points, and only after that is the
 * editor opened.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.google.common.collect.Multimap;
import com.dradalia.treeagepro.analysis.node.PartSAAnalysisNode;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.CombinableInfo;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.util.NameIndex;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import gnu.trove.list.array.TDoubleArrayList;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.eclipse.ui.IWorkbenchPage;

public class PartSACombinedAction extends ReportAction
{
	private final List<CombinableInfo> combinableInfos;
	/**
	 * True builds a survival combination, false a hazard one; the flag picks the title, the ID
	 * string and which createDatabase is called.
	 */
	private final boolean survival;
	
	public PartSACombinedAction(IWorkbenchPage workbenchPage, IReportContextEditorInput<?> reportEditorInput, List<CombinableInfo> combinableInfoList, boolean survival)
	{
		super(
			survival ? "Combined Survival Curve" : "Combined Hazard Curve",
			survival ? "partsa-survival-combined" : "partsa-hazard-combined",
			workbenchPage, 
			reportEditorInput
		);
		this.combinableInfos = combinableInfoList;
		this.survival = survival;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run()
	{
		try
		{
			AnalysisReportEditorInput editorInput = getEditorInput();
			
			// Thresholds are not carried over to the combined report.
			editorInput.getReportParameters().getReportDesignParameters().remove("thresholds");
			
			//Combines all datasets into a single binary
			
			AtomicInteger indexOffset = new AtomicInteger(0);
			// These builders collect values across all datasets; indexOffset is an AtomicInteger
			// because the lambdas below can capture only effectively final locals.
			Stream.Builder<PartSAAnalysisNode.PartSASurvivalCurvePoint> allPointsBuilder = Stream.builder();
			Stream.Builder<String> metadataSourceModelBuilder = Stream.builder();
			Stream.Builder<String> metadataSeriesBuilder = Stream.builder();
			Stream.Builder<Pair<Boolean, String>> seriesOverrides = Stream.builder();
			for (CombinableInfo combinableInfo : combinableInfos)
			{
				String databasePath = combinableInfo.getDataset();
				// Each dataset gets its own DatabaseManager, which the finally block closes even
				// when reading fails.
				DatabaseManager dbManager = new DatabaseManager(databasePath);
				try
				{
				
				Multimap<NameIndex, DoublePoint> map = PartSASurvivalJSReport.extractFromDB(dbManager, (String)combinableInfo.getMetadata().get("metadataTableName"));
				
				map.keySet().forEach(idx -> map.get(idx).forEach(pt -> {
					// For example, if the first dataset has series indices 0 and 1, the offset
					// becomes 2, so index 0 of a second dataset is stored as 2.
					PartSAAnalysisNode.PartSASurvivalCurvePoint point = new PartSAAnalysisNode.PartSASurvivalCurvePoint(idx.index() + indexOffset.get(), idx.name(), pt.x(), pt.y());
					allPointsBuilder.add(point);
				}));
				// The offset grows by the number of series keys read from this dataset.
				indexOffset.set(indexOffset.get() + map.keySet().size());
				
				((List<String>) combinableInfo.getMetadata().get("metadataSourceModel")).forEach(metadataSourceModelBuilder::add);
				((List<String>) combinableInfo.getMetadata().get("metadataSeriesNames")).forEach(metadataSeriesBuilder::add);
				((List<Pair<Boolean, String>>) combinableInfo.getMetadata().get("D3_OverridenStrategies")).forEach(seriesOverrides::add);
					
				}
				finally
				{
					dbManager.close();
				}
			}
			
			// Each list joins the entries of each dataset in the order combinableInfos was given.
			List<String> allMetadataSourceModel = metadataSourceModelBuilder.build().toList();
			List<String> allMetadataSeriesNames = metadataSeriesBuilder.build().toList();
			List<Pair<Boolean, String>> allClassOverrides = seriesOverrides.build().toList();

			editorInput.getReportParameters().getDataProviderParameters().put("metadataSourceModel", allMetadataSourceModel);
			editorInput.getReportParameters().getDataProviderParameters().put("metadataSeriesNames", allMetadataSeriesNames);
			JSChartReportViewer.saveOverridenSeries(editorInput.getReportParameters(), allClassOverrides);
			
			if (survival)
			{
				// The survival writer is given an empty TDoubleArrayList along with the points,
				// while the hazard writer takes only the points.
				PartSASurvivalJSReportAction.createDatabase(editorInput, new TDoubleArrayList(), allPointsBuilder.build().toList());
			}
			else
			{
				PartSAHazardJSReportAction.createDatabase(editorInput, allPointsBuilder.build().toList());
			}

			ReportEditorFactory.openReportEditor(workbenchPage, editorInput);
			
		}
		catch (Exception e)
		{
			// Any exception ends the run and is only logged here.
			LoggingUtil.getLog().error("", e);
		}
	}
}
