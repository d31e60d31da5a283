/*
 * Merges the report metadata of several combinable INMB sensitivity reports into one editor input
 * and opens that input as a combined report. For each CombinableInfo, the lists under the three
 * metadata keys are appended in list order, so series order in the combined report follows
 * combinableInfos. The merged lists then replace those keys in the input's data provider
 * parameters, where SensitivityINMBCombined reads them back.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.sensitivity.SensitivityReportsUtil.INMBSeriesData;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.CombinableInfo;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.IWorkbenchPage;

public class SensitivityINMBCombineAction extends ReportAction {
  private final List<CombinableInfo> combinableInfos;

  public SensitivityINMBCombineAction(IWorkbenchPage page, IReportContextInput<?> input, List<CombinableInfo> combinableInfos) {
    super("Combined INMB Report", "sensitivity-1way-INMB-combined", page, input);
    this.combinableInfos = combinableInfos;
  }

  @Override
  public void run() {
    try {
      AnalysisReportEditorInput input = getEditorInput();
      List<Object> allMetadata = new ArrayList<>();
      List<Map<String, Object>> allSeriesMetadata = new ArrayList<>();
      List<INMBSeriesData> allDatasets = new ArrayList<>();

      // Each value is cast unchecked; a missing key gives null and addAll(null) throws, as does a
      // value of another type, and the catch below logs it without opening an editor.
      for (var item : combinableInfos) {
            allMetadata.addAll((List<?>) item.getMetadata().get("metadataSourceModel"));
            allSeriesMetadata.addAll((List<Map<String, Object>>) item.getMetadata().get("metadataSeriesNames"));
            allDatasets.addAll((List<INMBSeriesData>) item.getMetadata().get("SensitivityICERDataset"));
      }

      // These keys must match the ones SensitivityINMBCombined reads in extractData and writes in
      // createCombinableInfo.
      input.getReportParameters().getDataProviderParameters().put("metadataSourceModel", allMetadata);
      input.getReportParameters().getDataProviderParameters().put("metadataSeriesNames", allSeriesMetadata);
      input.getReportParameters().getDataProviderParameters().put("SensitivityICERDataset", allDatasets);

      ReportEditorFactory.openReportEditor(workbenchPage, input);
    } catch (Exception ex) {
        LoggingUtil.getLog().error("", ex);
    }
  }
}
