/*
 * Menu action that merges several one-way ICER sensitivity results into one combined report. run
 * goes through the combinable infos in list order and appends, from each one, its metadata source
 * models, its series names and the left side of its ICER dataset pair. It then stores the merged
 * lists in the editor input under the same keys and opens the report editor. Any failure is logged
 * and no editor opens, for example a missing key (addAll of null) or a value of the wrong type (a
 * failed cast).
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.CombinableInfo;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.ui.IWorkbenchPage;

public class SensitivityICERCombineAction extends ReportAction {
    
    /**
     * The order of this list sets the order of the entries in each merged list.
     */
    private final List<CombinableInfo> combinableInfos;

    public SensitivityICERCombineAction(IWorkbenchPage workbenchPage, IReportContextInput<?> input, List<CombinableInfo> combinableInfos)
    {
        super("Combined ICER Report", "sensitivity-1way-CE-ICE-combined", workbenchPage, input);
        this.combinableInfos = combinableInfos;
    }

    @Override
    public void run() {
        try {
            AnalysisReportEditorInput editorInput = getEditorInput();
            ArrayList<IReportContextInput<?>> metadataSourceModels = new ArrayList<IReportContextInput<?>>();
            ArrayList<String> metadataSeriesNames = new ArrayList<String>();
            ArrayList<Object> sensitivityICERDataSet = new ArrayList<Object>(); 
            for (CombinableInfo combinableInfo : combinableInfos) 
            {
                metadataSourceModels.addAll((List<IReportContextInput<?>>) combinableInfo.getMetadata().get("metadataSourceModel"));
                metadataSeriesNames.addAll((List<String>) combinableInfo.getMetadata().get("metadataSeriesNames"));
                // Only the left part of each dataset pair is kept, and the merged pair gets an
                // empty immutable right side.
                sensitivityICERDataSet.addAll((Collection<?>) ((Pair<?, ?>) combinableInfo.getMetadata().get("SensitivityICERDataset")).left());
            }
            
            editorInput.getReportParameters().getDataProviderParameters().put("metadataSourceModel", metadataSourceModels);
            editorInput.getReportParameters().getDataProviderParameters().put("metadataSeriesNames", metadataSeriesNames);
            editorInput.getReportParameters().getDataProviderParameters().put("SensitivityICERDataset", new Pair<>(sensitivityICERDataSet, List.of()));
            ReportEditorFactory.openReportEditor(workbenchPage, editorInput);
        } 
        catch(Exception ex) 
        {
            LoggingUtil.getLog().error("", ex);
        }
    }
}
