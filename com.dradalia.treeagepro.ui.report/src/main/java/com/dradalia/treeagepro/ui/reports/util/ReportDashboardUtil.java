/*
 * Builds the SWT widgets of a report dashboard: a scrolled container, a grid-layout main composite
 * set as its content, a top area of caption/value label rows, bordered chart panels, JS chart
 * viewers and button columns. Callers create the ScrolledComposite first, then the main composite,
 * then place the other composites inside it. Chart panels freeze their size at the first paint and
 * resize the scroll area to match. A JS chart is drawn by running its config scripts in a
 * JSViewer, again each time the parent is shown.
 */
package com.dradalia.treeagepro.ui.reports.util;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.report.sensitivity.TornadoReport;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.JSViewer;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

final public class ReportDashboardUtil {
  public static ScrolledComposite createScrolledComposite(Composite parent,
      boolean grabExcessHorizSpace) {
    final ScrolledComposite scrolledComposite = new ScrolledComposite(parent,
        SWT.H_SCROLL | SWT.V_SCROLL);
    // Both directions grab excess space, but horizontal fill is used only when
    // grabExcessHorizSpace is set; otherwise the content hugs the left.
    scrolledComposite.setLayoutData(new GridData(
        grabExcessHorizSpace ? SWT.FILL : SWT.LEFT, SWT.FILL, true, true));
    // With expansion on, content stretches to the viewport; scrollbars appear only once setMinSize
    // is given, as the chart paint listener does.
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);
    return scrolledComposite;
  }

  public static Composite createMainComposite(
      ScrolledComposite scrolledComposite, int totalColumnCount) {
    var mainComposite = new Composite(scrolledComposite, SWT.NONE);
    mainComposite.setLayout(GridLayoutFactory.fillDefaults()
        .numColumns(totalColumnCount).margins(20, 20).spacing(15, 25).create());
    // The scrolled composite shows only its content control, and the chart paint listener later
    // reads this control back through getContent to size the scroll area.
    scrolledComposite.setContent(mainComposite);
    return mainComposite;
  }

  public static Composite createTopComposite(Composite parent,
      int numColumnsSpanned) {
    // Two columns with 55-pixel gaps, spanning numColumnsSpanned columns of the main grid so the
    // top area sits above all chart columns.
    return WidgetFactory.composite(SWT.NONE).layout(GridLayoutFactory
        .fillDefaults().margins(5, 0).spacing(55, 0).numColumns(2).create())
        .layoutData(GridDataFactory.swtDefaults().span(numColumnsSpanned, 1)
            .create())
        .create(parent);
  }

  public static Composite createInfoComposite(Composite topComposite) {
    // Two columns so that each caption/value pair added by the label helpers fills exactly one
    // row.
    return WidgetFactory.composite(SWT.NONE).layout(GridLayoutFactory
        .fillDefaults().numColumns(2).spacing(15, 5).create())
        .create(topComposite);
  }

  public static void createAnalysisTypeLabel(Composite infoComposite,
      String analysisLabel, String tooltip) {
    // The caption label plus the value label with help make one full row of the two-column info
    // grid.
    new Label(infoComposite, SWT.NONE).setText("Analysis type:");

    DialogUtilities.createLabelWithHelp(infoComposite, analysisLabel,
        tooltip);
  }

  public static void createLabelPair(Composite parent, String label1,
      String label2) {
    new Label(parent, SWT.NONE).setText(label1);
    new Label(parent, SWT.NONE).setText(label2);
  }

  public static void addOptimalPathLabel(Composite infoComposite,
      SensitivityOutput analyticOutput) {
    // optPathHigh true shows "High", false shows "Low".
    createLabelPair(infoComposite, "Optimal path:",
        analyticOutput.optPathHigh() ? "High" : "Low");
  }

  public static void addWTPLabel(Composite infoComposite,
      ReportHelper reportHelper) {
    // The WTP value is read from the helper through TornadoReport.getWTP, then formatted by the
    // same helper.
    createLabelPair(infoComposite, "WTP:",
        reportHelper.formatWTP(TornadoReport.getWTP(reportHelper)));
  }

  public static String getEvaluationMethod(ReportHelper reportHelper) {
    var reportParams = reportHelper.getDataContextInput().getReportParameters();
    // With microsimulation the text is the trial count followed by the noun form
    // StringUtil.getNounForm gives for that count; otherwise the fixed cohort text is returned.
    if (reportParams.getBooleanParam("runMicrosimulation")) {
      var numTrials = reportParams.getIntParam("numTrials");
      return numTrials + " " + StringUtil.getNounForm(numTrials, "trial");
    }
    return "EV calculation / Cohort";
  }

  public static Composite createChartComposite(final Composite parent,
      final ScrolledComposite scrolledComposite) {
    // Starts filling and grabbing with a 400x350 minimum; this same GridData object is later
    // changed by the paint listener.
    final GridData data = GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL)
        .grab(true, true).minSize(400, 350).create();
    final Composite chartComposite = new Composite(parent, SWT.BORDER);
    chartComposite.setLayoutData(data);
    chartComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
    chartComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    chartComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);

    // At the parent's first paint, the layout data is pinned to the chart's current size minus the
    // border on both sides (600x400 with a 1-pixel border gives hints of 598x398). Grabbing is
    // then turned off, so later layouts keep that size instead of stretching it.
    parent.addPaintListener(new PaintListener() {
      @Override
      public void paintControl(PaintEvent e) {
        // Autoresize plot to window size
        // Size of canvas
        final var size = chartComposite.getSize();
        // Set the size of canvas based on size of grid component, minus border
        // sizes
        data.widthHint = size.x - chartComposite.getBorderWidth() * 2;
        data.heightHint = size.y - chartComposite.getBorderWidth() * 2;
        // Do not allow the grid component to take extra space, the canvas must
        // remain
        // fixed to its size inside the grid component
        data.grabExcessHorizontalSpace = false;
        data.grabExcessVerticalSpace = false;
        // Align to left of grid component
        data.horizontalAlignment = SWT.LEFT;
        // Align to top of grid component
        data.verticalAlignment = SWT.TOP;
        // Resize scroll container to fit the diagram
        scrolledComposite.setMinSize(scrolledComposite.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // Remove this listener, as we want it to be run only once.
        parent.removePaintListener(this);
      }
    });
    return chartComposite;
  }

  public static JSViewer createJSViewer(Composite parent, String jsBaseHtml, JSChartConfig chartConfig, List<String> scripts) {
    // An anonymous Supplier lets the viewer's runnable and paint share the jsView field; get() is
    // called at once, so the viewer is built immediately.
    return new Supplier<JSViewer>() {
      private JSViewer jsView;

      @Override
      public JSViewer get() {
        // The runnable given to JSViewer queues one paint if the parent is visible, and registers
        // a Show listener so the chart is drawn again every time the parent is shown.
        jsView = new JSViewer(parent, Optional.of(() -> {
          if (parent.isDisposed())
            return;
          if (parent.isVisible()) {
            // the chart is visible when async runnable is running
            Display.getCurrent().asyncExec(this::paint);
          }
          parent.addListener(SWT.Show, e -> {
            paint();
          }
          );
        }), Optional.empty(), Optional.of(jsBaseHtml));
        return jsView;
      }

      private void paint() {
        // A queued paint or Show event may arrive after the parent is gone, so a disposed parent
        // skips all scripts.
        if (parent.isDisposed())
          return;
        // Plot size comes from the parent's bounds adjusted by
        // JSChartReportViewer.adjustScaleFactor; left is the width and right the height passed to
        // the base render.
        final var plotSize = JSChartReportViewer.adjustScaleFactor(new Pair<>(parent.getBounds().width, parent.getBounds().height));
        // Scripts run synchronously in a fixed order: create the chart object, render the base at
        // plot size, set axis labels, show axes, then the extra scripts in list order.
        jsView.executeScriptSync(chartConfig.getCreateChartObjectScript());
        jsView.executeScriptSync(chartConfig.getRenderBaseScript(plotSize.left(), plotSize.right()));
        jsView.executeScriptSync(chartConfig.getSetAxesLabelsScript());
        jsView.executeScriptSync(chartConfig.getShowAxesScript());
        scripts.forEach(jsView::executeScriptSync);
      }
    }.get();
  }

  public static Composite createButtonsComposite(Composite parent) {
    // A single column centered at the top that grabs vertical space, so buttons stack under each
    // other.
    return WidgetFactory.composite(SWT.NONE)
        .layout(GridLayoutFactory.fillDefaults().create())
        .layoutData(new GridData(SWT.CENTER, SWT.TOP, false, true))
        .create(parent);
  }

  public static void addButton(Composite buttonsComposite, String title, IAction action) {
    addButton(buttonsComposite, title, null, action);
  }

  public static void addButton(Composite parent, String title, String iconName, IAction action) {
    // A null action creates no button at all.
    if (action == null)
      return;
    // The action method reference is cast to SimpleSelectionListener, so each button selection
    // runs the action.
    createButton(parent, title, iconName).addSelectionListener((SimpleSelectionListener) action::run);
  }

  public static Button createButton(Composite parent, String label) {
    return createButton(parent, label, null);
  }

  public static Button createButton(Composite parent, String text, String iconName) {
    // A null iconName gives a text-only button; FILL without grab makes stacked buttons share the
    // column's width.
    return WidgetFactory.button(SWT.PUSH).text(text)
        .image(iconName == null ? null : Activator.getDefault().getImage(iconName))
        .layoutData(new GridData(SWT.FILL, SWT.FILL, false, false))
        .create(parent);
  }

  public static Composite createCETypeComposite(Composite parent) {
    // Three tightly spaced columns, 5 pixels apart horizontally.
    return WidgetFactory.composite(SWT.NONE)
        .layout(GridLayoutFactory.fillDefaults().spacing(5, 0).numColumns(3).create())
        .create(parent);
  }
}
