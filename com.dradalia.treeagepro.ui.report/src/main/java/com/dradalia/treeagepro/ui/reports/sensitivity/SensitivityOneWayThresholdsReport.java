/*
 * Shows one-way sensitivity threshold values as a flat NatTable. fillDataArea takes the items from
 * SensitivityOneWayThresholdsReportWriter and numbers consecutive items that share an attribute
 * with setGroupIndexes. It then defines the columns and builds the data layer and table from them.
 * The WTP column appears only when the writer reports it is needed, and each threshold value is
 * formatted with the numeric format of its attribute.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.PrefConst.Attributes;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.sensitivity.SensitivityOneWayThresholdsReportWriter;
import com.dradalia.treeagepro.report.sensitivity.SensitivityOneWayThresholdsReportWriter.SensitivityOneWayThresholdReportItem;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.BaseTextReportViewer;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.ui.util.NatTableUtil.NatTableColumnAccessor;
import com.dradalia.treeagepro.ui.util.NatTableUtil.NatTableColumnHeaderDataProvider;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("unused")
public final class SensitivityOneWayThresholdsReport extends BaseTextReportViewer {
  public SensitivityOneWayThresholdsReport() { }

  @Override
  public void fillDataArea(Composite parent, ReportHelper parameters) {
    parent.setLayout(new FillLayout());

    // Get the threshold values for this sensitivity analysis
    SensitivityOneWayThresholdsReportWriter reportWriter = new SensitivityOneWayThresholdsReportWriter(parameters);
    List<SensitivityOneWayThresholdReportItem> items = reportWriter.getItems();

    // assign group indexes for items, one per run of equal attributes
    setGroupIndexes(items);

    // Define the table columns
    TreePreferencesCache prefs = parameters.getTreePreferences();
    NumericFormatting numericFormatter = prefs.getNumericFormattingHelper();
    Stream.Builder<ReportColumn<SensitivityOneWayThresholdReportItem>> b = Stream.builder();
    b.add(new ReportColumn<>("Attribute", 0, SensitivityOneWayThresholdReportItem::attribute));
    b.add(new ReportColumn<>("Variable Name", 1, SensitivityOneWayThresholdReportItem::variableName));
    b.add(new ReportColumn<>("Variable Value", 1, item -> numericFormatter.formatVar(item.variableValue())));
    b.add(new ReportColumn<>("Comparator", 2, SensitivityOneWayThresholdReportItem::comparatorName));
    b.add(new ReportColumn<>("Baseline", 2, SensitivityOneWayThresholdReportItem::baselineName));
    if (reportWriter.needWTPColumn()) {
      // Items without a WTP get an empty cell rather than a formatted value.
      b.add(new ReportColumn<>("WTP", 3, item -> item.wtp() == null ? "" : parameters.formatWTP(item.wtp())));
    }
    b.add(new ReportColumn<>("Value", 3, item -> formatValue(item, prefs)));
    List<ReportColumn<SensitivityOneWayThresholdReportItem>> columns = b.build().toList();

    // create the table
    NatTableColumnAccessor<SensitivityOneWayThresholdReportItem, ?> columnAccessor = new NatTableColumnAccessor<>(columns);

    DataLayer layer = NatTableUtil.createDataLayer(items, columnAccessor, columns);

    NatTableUtil.createSimpleFlatTable(
        parent,
        new NatTableColumnHeaderDataProvider<>(columns),
        layer,
        columnAccessor);
  }

  /**
   * Group indexes start at 0 and rise by one each time the attribute differs from the previous
   * item's, so they mark runs, not distinct values: attributes Cost, Cost, Eff, Cost get 0, 0, 1,
   * 2. The items must already be in display order for the groups to match the table.
   */
  private static void setGroupIndexes(Iterable<SensitivityOneWayThresholdReportItem> items) {
    int index = -1;
    String prevAttribute = null;
    for (SensitivityOneWayThresholdReportItem item : items) {
      if (!Objects.equals(prevAttribute, item.attribute())) {
        prevAttribute = item.attribute();
        index++;
      }
      item.setGroupIndex(index);
    }
  }

  private static String formatValue(SensitivityOneWayThresholdReportItem item, TreePreferencesCache prefs) {
    // An attribute name that matches no Attributes constant falls back to EV, so such values use
    // the EV numeric format.
    Attributes attribute = Attributes.getBySqlName(item.attribute()).orElse(Attributes.EV);
    return prefs.getNumericFormattingHelper().format(item.value(), prefs.getNumericFormat(attribute));
  }
}
