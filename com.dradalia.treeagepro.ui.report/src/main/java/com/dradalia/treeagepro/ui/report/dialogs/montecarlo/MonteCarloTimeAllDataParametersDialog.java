/*
 * Gathers settings for a Monte Carlo all-data report in a resizable dialog: start and end
 * iterations, which strategies to include, and which node columns to show. The dialog area lays
 * out three groups in a two-column grid. The strategy table and its All/None links keep OK enabled
 * only while at least one strategy is checked. close copies the strategy and column choices into
 * fields before the widgets go away, and getReportParameters turns those fields and the iteration
 * values into named report design parameters, so it depends on close having run first.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomLabelProvider;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * The dialog for Monte Carlo time all data report parameters.
 *
 */
public class MonteCarloTimeAllDataParametersDialog extends ReportParametersDialog {

  private final int numTrials;
  private final int numSamples;
  private final int numInnerSamples;
  /**
   * Keyed by strategy number; the table code expects keys 1 through size, because row i is
   * labelled from key i+1 and key k is read back from row k-1.
   */
  private final Map<Integer, NodeInfo> strategies;

  /**
   * Stays empty unless there is more than one strategy, in which case close fills it with the
   * checked keys joined by commas.
   */
  private Optional<String> strategiesParam = Optional.empty();
  private IterationComposite startIterationComposite;
  private IterationComposite endIterationComposite;

  private Table strategiesTable;

  private Button nodeTypeColumnCheckBox;
  private Button nodeLabelColumnCheckBox;
  private Button nodeIDColumnCheckBox;

  /**
   * Filled from the checkboxes in close, so the choices can still be read after the dialog's
   * widgets are disposed.
   */
  private boolean nodeTypeColumn;
  private boolean nodeLabelColumn;
  private boolean nodeIDColumn;

  /**
   * Creates the dialog.
   *
   * @param numTrials      number of trials
   * @param numSamples     number of samples
   * @param numInnerSamples number of inner samples
   * @param strategies strategy nodes by strategy number
   */
  public MonteCarloTimeAllDataParametersDialog(int numTrials, int numSamples, int numInnerSamples, Map<Integer, NodeInfo> strategies) {
    super();
    setShellStyle(getShellStyle() | SWT.RESIZE);
    this.numTrials = numTrials;
    this.numSamples = numSamples;
    this.numInnerSamples = numInnerSamples;
    this.strategies = strategies;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Parameters");
    shell.setMinimumSize(350, 400);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite dialogArea = (Composite) super.createDialogArea(parent);
    Composite composite = new Composite(dialogArea, SWT.NONE);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    GridLayout gl = new GridLayout(2, true);
    gl.marginWidth = 0;
    gl.marginHeight = 0;
    gl.marginTop = 0;
    composite.setLayout(gl);
    createIterationGroups(composite);
    createStrategiesGroup(composite);
    createNodeColumnsGroup(composite);
    return dialogArea;
  }

  private void createIterationGroups(Composite parent) {
    startIterationComposite = new IterationComposite(DialogUtilities.createGroup(parent, "Start Iteration", 1, false),
        numTrials, numInnerSamples, numSamples);
    endIterationComposite = new IterationComposite(DialogUtilities.createGroup(parent, "End Iteration", 1, false),
        numTrials, numInnerSamples, numSamples);
    // The end iteration defaults to trial 10, or to the last trial if there are fewer; for
    // example, 4 trials give 4.
    endIterationComposite.setTrial(Math.min(10, numTrials));
  }

  private void createStrategiesGroup(Composite parent) {
    Group group = DialogUtilities.createGroup(parent, "Strategies", 1, true, 2);
    Link hyperlinks = new Link(group, SWT.NONE);
    // The anchors have no href, so SWT reports each anchor's own text ("All" or "None") in
    // event.text, which the listener below tests.
    hyperlinks.setText("  <a>All</a>     <a>None</a>");
    strategiesTable = new Table(group, SWT.BORDER | SWT.CHECK | SWT.MULTI);
    CheckboxTableViewer viewer = new CheckboxTableViewer(strategiesTable);
    GridData gridData = new GridData(GridData.FILL_BOTH);
    strategiesTable.setLayoutData(gridData);
    viewer.setContentProvider(new ArrayContentProvider());
    viewer.setLabelProvider(new CustomLabelProvider() {
      @Override
      public String getColumnText(Object element, int columnIndex) {
        return element.toString();
      }
    });
    String[] content = new String[strategies.size()];
    for (int i = 0; i < strategies.size(); i++) {
      // Labels are 1-based, so row 0 reads "Strategy 1 (…)" with the name of key 1.
      content[i] = String.format("Strategy %d (%s)", (i + 1), strategies.get(i + 1).getName());
    }
    viewer.setInput(content);
    // Every row starts checked, so OK begins enabled.
    viewer.setAllChecked(true);

    hyperlinks.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        // Any anchor other than "All" unchecks every row, which then leaves OK disabled because
        // the checked count is zero.
        viewer.setAllChecked(event.text.equalsIgnoreCase("All"));
        getButton(IDialogConstants.OK_ID).setEnabled(viewer.getCheckedElements().length > 0);
      }
    });

    // Each toggle recounts the checked rows, so unchecking the last one disables OK and checking
    // any row re-enables it.
    viewer.addCheckStateListener(event -> getButton(IDialogConstants.OK_ID)
        .setEnabled(viewer.getCheckedElements().length > 0));
  }

  private void createNodeColumnsGroup(Composite parent) {
    Group group = DialogUtilities.createGroup(parent, "Node Columns", 6, false, 2);
    nodeTypeColumnCheckBox = DialogUtilities.createCheckBox(group, "Node Type", true);
    nodeLabelColumnCheckBox = DialogUtilities.createCheckBox(group, "Node Label", true);
    // Type and label columns start selected; the ID column starts cleared.
    nodeIDColumnCheckBox = DialogUtilities.createCheckBox(group, "Node ID", false);
  }

  @Override
  protected void validateInput() {
    // no validation
  }

  @Override
  public boolean close() {
    if (strategies.size() > 1) {
      // Keys are streamed in the map's iteration order and kept only if their row is checked. For
      // example, keys 1, 2, 3 with row 2 unchecked give "1,3". With a single strategy no list is
      // built at all.
      strategiesParam = Optional.of(strategies.keySet().stream()
          .filter(this::isStrategiesTableItemChecked)
          .map(String::valueOf)
          .collect(Collectors.joining(",")));
    }

    nodeTypeColumn = nodeTypeColumnCheckBox.getSelection();
    nodeLabelColumn = nodeLabelColumnCheckBox.getSelection();
    nodeIDColumn = nodeIDColumnCheckBox.getSelection();

    // super.close disposes the shell, so every widget read above must happen before this call.
    return super.close();
  }

  private Boolean isStrategiesTableItemChecked(Integer i) {
    // Key i maps to table row i-1, matching the label order built in createStrategiesGroup.
    return strategiesTable.getItems()[i - 1].getChecked();
  }

  @Override
  public ReportParameters getReportParameters() {

    ImmutableMap.Builder<String, Object> reportParametersBuilder = ImmutableMap.builder();

    reportParametersBuilder.put("startTrial", startIterationComposite.getTrial());
    reportParametersBuilder.put("startSample", startIterationComposite.getSample());
    reportParametersBuilder.put("startVoiSample", startIterationComposite.getVOISample());
    reportParametersBuilder.put("endTrial", endIterationComposite.getTrial());
    reportParametersBuilder.put("endSample", endIterationComposite.getSample());
    reportParametersBuilder.put("endVoiSample", endIterationComposite.getVOISample());
    // The enabledStrategies key is left out entirely when no list was built, so the report gets no
    // strategy filter.
    strategiesParam.ifPresent(strategiesString -> reportParametersBuilder.put("enabledStrategies", strategiesString));
    reportParametersBuilder.put("nodeTypeColumn", nodeTypeColumn);
    reportParametersBuilder.put("nodeLabelColumn", nodeLabelColumn);
    reportParametersBuilder.put("nodeIDColumn", nodeIDColumn);

    ReportParameters reportParameters = new ReportParameters();
    // The report receives the built map as its design parameters; each key above is added once,
    // which ImmutableMap's builder requires.
    reportParameters.setReportDesignParameters(reportParametersBuilder.build());

    return reportParameters;
  }
}
