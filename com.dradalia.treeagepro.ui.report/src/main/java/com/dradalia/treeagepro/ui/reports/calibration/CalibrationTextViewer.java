/*
 * Shows a calibration run as a table of the calibration_data rows, ordered by iteration. The
 * toolbar area lists the run's settings, a clickable best-iteration entry and a link to the chart
 * report. fillDataArea builds the NatTable and stores it in the table and dataLayer fields.
 * selectRow later uses that stored table when the best-iteration link is clicked, so the link only
 * works after fillDataArea has run. Both methods read the same bestiteration parameter, which is
 * zero-based.
 */
package com.dradalia.treeagepro.ui.reports.calibration;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.CalibrationConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectRowsCommand;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public final class CalibrationTextViewer extends DBTextReportViewer {

  /**
   * Set by fillDataArea. selectRow reads it to find the body layer.
   */
  private NatTable table;
  private DataLayer dataLayer;

  @Override
  public void makeContributions(IToolBarManager tbm, IContributionManager cm, Composite rightComposite,
      ReportHelper rh, boolean isPopout) {
    super.makeContributions(tbm, cm, rightComposite, rh, isPopout);

    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    cm.add(AnalysisDatabaseReportAction.createAction("Graph Report", "calibration-chart", activePage, rh));

    Map<String, Object> params = rh.getDataContextInput().getReportParameters().getReportDesignParameters();

    // Add section for calibration parameters
    cm.add(new Separator("Calibration parameters"));
    // Missing goalType or alg values are shown as "null" by string concatenation.
    cm.add(createLabel("Goal Type: " + params.get("goalType")));
    cm.add(createLabel("Algorithm: " + params.get("alg")));
    cm.add(createLabel("Analysis type: "
        + ((CalibrationConstants.AnalysisType) params.get("analysisType")).displayName));

    // Add section for calibration results
    cm.add(new Separator("Calibration results"));
    // bestiteration must be an Integer or absent. When it is absent, the clickable best-iteration
    // entry is left out altogether.
    Integer bestIteration = (Integer) params.get("bestiteration");
    if (bestIteration != null) {
      // The label shows the value one-based: a stored 4 reads "Best iteration: 5". Clicking it
      // selects row position 4 in the table body.
      cm.add(createLink("Best iteration: " + (bestIteration + 1),
          (SimpleSelectionListener) () -> selectRow(bestIteration)));
    }
    cm.add(createLabel("Best GoF value: " + params.get("bestgof")));
  }

  /**
   * Each call wraps the text in a contribution whose Label is created only when the manager builds
   * its controls.
   */
  private static IContributionItem createLabel(String message) {
    return new ControlContribution("") {
      @Override
      protected Control createControl(Composite parent) {
        Label l = new Label(parent, SWT.NONE);
        l.setText(message);
        return l;
      }
    };
  }

  /*
   * Select row at given index
   */
  private void selectRow(int idx) {
    // Assumes the table's top layer is a grid whose body region is a ViewportLayer, as built by
    // NatTableUtil.createSimpleFlatTable.
    ViewportLayer bodyLayer = (ViewportLayer) ((CompositeLayer) table.getLayer())
        .getChildLayerByRegionName(GridRegion.BODY);
    // The command uses column 1 and row idx of the scrollable layer with no shift or ctrl
    // modifier. With rows sorted by iteration and iterations numbered from 1 without gaps, row idx
    // is the row that fillDataArea marks.
    table.doCommand(new SelectRowsCommand(bodyLayer.getScrollableLayer(), 1, idx, false, false));
  }

  /*
   * Create a contribution item showing a link
   */
  private static IContributionItem createLink(String message, SelectionListener c) {
    return new ControlContribution("") {
      @Override
      protected Control createControl(Composite parent) {
        Link l = new Link(parent, SWT.NONE);
        // A Link only reacts to text inside an anchor, so the whole message is wrapped in one.
        l.setText("<a>" + message + "</a>");
        l.addSelectionListener(c);
        return l;
      }
    };
  }

  @Override
  protected ResultSet getResultSet(ReportHelper rh) {
    try {
      DatabaseManager dm = getDatabaseManager(rh);
      return dm.execute("SELECT * FROM calibration_data ORDER BY iteration");
    } catch (SQLException ex) {
      // The checked SQLException is rethrown unchecked, because the overridden method's signature
      // declares no checked exceptions.
      throw new RuntimeException(ex);
    }
  }

  @Override
  public void fillDataArea(Composite dataArea, ReportHelper rh) {
    dataArea.setLayout(new FillLayout());

    ResultSet rr = getResultSet(rh);
    // The column list is taken from the same result set that getItems then reads.
    final var columns = getColumns(rh, rr);
    var columnAccessor = new NatTableUtil.NatTableColumnAccessor(columns);
    List<SimpleReportItem> data = getItems(rr);

    // Highlight best iteration
    Map<String, Object> params = rh.getDataContextInput().getReportParameters().getReportDesignParameters();
    // The same parameter as in makeContributions. When it is absent, the rows from getItems are
    // used unchanged.
    Integer bestIteration = (Integer) params.get("bestiteration");
    if (bestIteration != null) {
      data = data.stream().map(item -> {
        // The first column of each row is taken as the iteration number. It must be numeric, or
        // the cast fails.
        final var it = (Number) item.row()[0];
        final int iteration = it.intValue();
        // The flag is 1 only where the iteration equals the stored zero-based best plus one. For a
        // stored 4, the row with iteration 5 gets 1 and every other row gets 0.
        return new SimpleReportItem(item.row(), bestIteration + 1 == iteration ? 1 : 0);
      }).toList();
    }

    // The layer is kept in a field alongside the table built from it on the next line.
    dataLayer = NatTableUtil.createDataLayer(data, columnAccessor, columns);
    table = NatTableUtil.createSimpleFlatTable(dataArea, new NatTableUtil.NatTableColumnHeaderDataProvider(columns),
        dataLayer, columnAccessor);
  }

}
