/*
 * Hosts one report in an SWT composite. The constructor builds a ReportHelper from the editor
 * input and creates the viewer by reflection from the viewer class in the helper's UI config.
 * createControl must then be called to build a form with a horizontal sash: the viewer fills the
 * data area on the left, and the right side is a collapsible, scrollable actions area that
 * receives the viewer's contributions to the form toolbar and to an ActionsContributionManager.
 * requery and setOnExitAction act only when the viewer is a JSChartReportViewer. Disposing the
 * control disposes the helper and the form toolkit.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.impl.ActionsContributionManager;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartFileUtil;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.IReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.util.ErrorHandler;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public final class ReportControl extends Composite {

  /**
   * Width for controls area in pixels
   */
  private static final int MIN_CONTROL_AREA_WIDTH = 180;

  // first value is percent for report data area, second value is percent for
  // controls area in two controls case
  private static final int[] WEIGHTS2 = new int[] { 70, 30 };

  /**
   * Created in createControl, so it stays null if the control is disposed before that call; the
   * dispose listener checks for this.
   */
  private FormToolkit formToolkit;
  private Composite dataArea;
  private final ReportHelper reportHelper;

  private IReportViewer reportViewer;
  private Form form;
  private ScrolledComposite scrollArea;
  private ActionsContributionManager contributionManager;

  public ReportControl(Composite parent, IReportContextEditorInput<?> ceEditorInput) {
    super(parent, SWT.NONE);
    this.setLayout(new FillLayout());
    this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    this.reportHelper = new ReportHelper(ceEditorInput);
    try {
      // Calls the no-argument constructor of the configured viewer class, so that class needs an
      // accessible one.
      reportViewer = reportHelper.getUIConfig().getViewer().getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      ErrorHandler.wrap(e);
    }
    this.addDisposeListener(event -> {
      reportHelper.dispose(true);
      if (formToolkit != null) {
        formToolkit.dispose();
      }
    });
  }

  public void requery() {
    requery(null);
  }

  /**
   * A null scale keeps the current scale and only refreshes the data; viewers other than
   * JSChartReportViewer ignore the call.
   */
  public void requery(Double scale) {

    if (reportViewer instanceof JSChartReportViewer) {
      JSChartReportViewer chartReport = (JSChartReportViewer) reportViewer;

      if (scale != null) {
        chartReport.updateScale(scale);
      }

      chartReport.updateDataArea(reportHelper);
    }
  }

  /**
   * Call once after construction; copyToClipboard and saveToImage read dataArea, which exists only
   * after this runs.
   */
  public void createControl() {

    formToolkit = new FormToolkit(this.getDisplay());
    this.form = formToolkit.createForm(this);
    formToolkit.decorateFormHeading(form);

    form.getBody().setLayout(DialogUtilities.createLayout(1));
    SashForm splitter = DialogUtilities.createSashForm(form.getBody(), SWT.HORIZONTAL);

    // The data area is created first so it becomes the sash's first child, matching the
    // data-area-first order of WEIGHTS2.
    createDataArea(splitter);

    createActionsArea(splitter);

    // Must come after createActionsArea, which assigns scrollArea; content laid out at 180 pixels
    // wide sets the minimum below which scroll bars appear.
    scrollArea.setMinSize(scrollArea.computeSize(MIN_CONTROL_AREA_WIDTH, SWT.DEFAULT));

  }

  private Composite createActionsArea(SashForm splitter) {

    Composite collapsable = new Composite(splitter, SWT.NONE);
    collapsable.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create()); // collapse, scroll area
    collapsable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    collapsable.setBackground(splitter.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

    DialogUtilities.addCollapseButton(splitter, collapsable);

    scrollArea = new ScrolledComposite(collapsable, SWT.H_SCROLL | SWT.V_SCROLL);
    scrollArea.setExpandHorizontal(true);
    scrollArea.setExpandVertical(true);
    scrollArea.setLayout(DialogUtilities.createLayout(1));
    scrollArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    formToolkit.adapt(scrollArea);

    // The content must be a child of the scrolled composite for setContent to show it.
    Composite actionsComposite = formToolkit.createComposite(scrollArea);

    GridData actionsCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true);

    actionsComposite.setLayout(DialogUtilities.createLayout(1));
    actionsComposite.setLayoutData(actionsCompositeData);

    scrollArea.setContent(actionsComposite);

    // Contributions made through this manager are rendered into actionsComposite.
    contributionManager = new ActionsContributionManager(actionsComposite);

    IToolBarManager t = this.form.getToolBarManager();

    makeContributions(t, contributionManager, actionsComposite);

    // With no contributions and no child widgets the actions side gets weight 0 and the data area
    // takes the whole width. The 70/30 split is applied only with exactly two sash children,
    // because SashForm.setWeights needs one weight per child.
    if (contributionManager.getItems().length == 0 && actionsComposite.getChildren().length == 0) {
      splitter.setWeights(new int[] { 100, 0 });
    } else if (splitter.getChildren().length == 2) {
      splitter.setWeights(WEIGHTS2);
    }

    // Both managers are updated after the viewer has contributed, so the toolbar and the actions
    // area create their items.
    this.form.getToolBarManager().update(true);
    contributionManager.update(true);

    return actionsComposite;
  }

  private void createDataArea(Composite splitter) {
    dataArea = formToolkit.createComposite(splitter);
    dataArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    reportViewer.fillDataArea(dataArea, reportHelper);
  }

  /**
   * Any exception thrown by the viewer while contributing is written to the report console and
   * logged, and the control is still built with whatever was added before the failure.
   */
  private void makeContributions(IToolBarManager toolbarManager, IContributionManager contributionManager, Composite parent) {
    try {
      reportViewer.makeContributions(toolbarManager, contributionManager,
          parent, reportHelper, true);
    } catch (Exception e) {
      ConsoleManager.getInstance().getReportConsole().write("Critical error when rendering report", true);
      LoggingUtil.getLog().error("", e);
    }
  }

  public void setOnExitAction(Runnable runnable) {

    if (reportViewer instanceof JSChartReportViewer) {
      JSChartReportViewer fi = (JSChartReportViewer) reportViewer;
      fi.setOnExitAction(runnable);
    }
  }

  /**
   * The viewer must be a ChartReportViewer, otherwise the cast throws; the image takes the data
   * area's current bounds.
   */
  public void copyToClipboard() {
    ChartFileUtil chFile = new ChartFileUtil(reportHelper);
    ChartReportViewer ch = (ChartReportViewer) reportViewer;

    chFile.doCopy(ch, dataArea.getBounds());
  }

  public void saveToImage(String imageFile) {
    ChartFileUtil chFile = new ChartFileUtil(reportHelper);
    ChartReportViewer ch = (ChartReportViewer) reportViewer;

    chFile.saveImages(ch, dataArea.getBounds(), imageFile);
  }

  public IReportViewer getReportViewer() {
    return reportViewer;
  }

}
