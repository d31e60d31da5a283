/*
 * Edits one variable's sensitivity range (low value, high value and range type) and its
 * correlations with other variables of the tree document. Correlation edits go into a working list
 * copied from the variable in fillFields. The left table lists document variables that are not yet
 * correlated, and the right table shows the working list. The four buttons between them move
 * entries across, and each is followed by refresh so both viewers and the button states stay in
 * step. Nothing is written to the model until performOk, which stores the range, mirrors new
 * correlations onto the partner variables and replaces the variable's correlation list with the
 * working list.
 */
package com.dradalia.treeagepro.ui.dialogs.variables;

import com.dradalia.model.tree.Correlation;
import com.dradalia.model.tree.CorrelationType;
import com.dradalia.model.tree.RangeType;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Page for defining <tt>sensitivity range</tt> and <tt>correlations</tt> of a
 * {@link Variable variable}.
 */
public final class SensitivityAnalysisPage extends TreeVariableTrackerPropertiesPage {

  /**
   * Working copy of the variable's correlations; both viewers and all button handlers read or
   * change this list, and only performOk pushes it to the model.
   */
  private final List<Correlation> correlations = new ArrayList<>();
  private Text lowValueTextBox;
  private Text highValueTextBox;
  private Table correlationsTable;
  private TableViewer correlationsTableViewer;
  private Table variablesTable;
  private TableViewer variablesTableViewer;
  /**
   * One radio per range type; the array index is the range type's integer value, used in both
   * directions by fillFields and performOk, so the order must match PrefConst.range_types and
   * RangeType.
   */
  private final Button[] rangeType = new Button[3];
  private Button buttonAddPos;
  private Button buttonAddNeg;
  private Button buttonRemove;
  private Button buttonRemoveAll;
  /**
   * Created in createContents and used to parse and format the low and high values with the active
   * editor's regional settings.
   */
  private TreePreferencesCache prefs;

  public SensitivityAnalysisPage() {
    setTitle(Messages.dlg_SensitivityAnalysisPage_SensitivityAnalysis);
  }

  @Override
  protected Control createContents(Composite parent) {
    noDefaultAndApplyButton();

    Composite textArea = DialogUtilities.createComposite(parent);

    lowValueTextBox =
        DialogUtilities.createTextBoxAndLabel(
            textArea, Messages.dlg_SensitivityAnalysisPage_LowValue + ": "); // $NON-NLS-1$
    highValueTextBox =
        DialogUtilities.createTextBoxAndLabel(
            textArea, Messages.dlg_SensitivityAnalysisPage_HighValue + ": "); //$NON-NLS-1$

    Group grpRangeType = new Group(textArea, SWT.NONE);
    GridData gd_grpRangeType = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
    gd_grpRangeType.horizontalSpan = 1;
    grpRangeType.setLayoutData(gd_grpRangeType);
    grpRangeType.setLayout(new GridLayout(2, false));
    grpRangeType.setText("Range type"); // FIXME: I18N

    // Button i carries label range_types[i]; this order is what ties a selected radio to
    // RangeType.get(i) in performOk.
    rangeType[0] = DialogUtilities.createRadioButton(grpRangeType, PrefConst.range_types[0], false);
    rangeType[1] = DialogUtilities.createRadioButton(grpRangeType, PrefConst.range_types[1], false);
    rangeType[2] = DialogUtilities.createRadioButton(grpRangeType, PrefConst.range_types[2], false);

    Group grpDefineCorrelations =
        DialogUtilities.createBigGroup(
            textArea, Messages.dlg_SensitivityAnalysisPage_CorrelationGroup);
    grpDefineCorrelations.setLayout(new GridLayout(3, false));

    // Must exist before fillFields and updateValidState below, which both format or parse through
    // it.
    this.prefs = new TreePreferencesCache(EditorsUtil.getActiveEditorTreePreferences().getPrefsSet());

    // The correlation group has three grid columns, so this call order places available variables
    // on the left, the buttons in the middle and the correlations on the right.
    createTree(grpDefineCorrelations);
    createButtonsArea(grpDefineCorrelations);
    createTable(grpDefineCorrelations);
    // Viewers wrap the tables just built, and fillFields further down calls refresh, which needs
    // both viewers and the buttons, so these steps cannot move after it.
    createTableViewer();
    createVariablesViewer();

    createActions();

    applyDialogFont(parent);
    fillFields();
    updateValidState();
    // Modify listeners are attached only after fillFields has set the texts, so the initial
    // setText calls do not trigger validation; the explicit updateValidState call above covers the
    // first check.
    relateControls();

    return textArea;
  }

  @Override
  public boolean performOk() {
    // If the page was never opened, no model change is made and the variable stays as it was.
    if (isControlCreated()) {

      Variable variable = getVariable();
      // The texts are parsed again here; a valid page means both parse to numbers.
      ValueRange sensitivityRange = SemanticUtil.getSensitivityRangeOrTemp(variable);
      sensitivityRange.setLowValue(prefs.parseDouble(lowValueTextBox.getText()));
      sensitivityRange.setHighValue(prefs.parseDouble(highValueTextBox.getText()));

      // Stores the first selected radio's index as the range type; if none is selected, the type
      // already on the fetched range stays.
      for (int i = 0; i < rangeType.length; i++) {
        if (rangeType[i].getSelection()) {
          sensitivityRange.setType(RangeType.get(i));
          break;
        }
      }

      // After this the variable holds exactly one sensitivity range.
      variable.getSensitivityRanges().clear();
      variable.getSensitivityRanges().add(sensitivityRange);

      EList<Correlation> correlationList = variable.getCorrelations();

      // Correlations removed in the dialog are dropped from the variable through
      // removeCorrelation.
      for (Correlation correlation : correlationList) {
        if (!correlations.contains(correlation)) {
          variable.removeCorrelation(correlation);
        }
      }

      // For each correlation added in the dialog, the partner variable gets a mirror correlation
      // of the same type that points back at this variable, so a link from A to B also appears on
      // B as a link to A.
      for (Correlation correlation : correlations) {
        if (!correlationList.contains(correlation)) {
          Variable correlationVariable = correlation.getVariable();

          Correlation newCorrelation = TreeFactory.eINSTANCE.createCorrelation();
          newCorrelation.setType(correlation.getType());
          newCorrelation.setVariable(variable);

          correlationVariable.getCorrelations().add(newCorrelation);
        }
      }

      // Finally the variable's own list is made equal to the working list, in the same order.
      correlationList.clear();
      correlationList.addAll(correlations);
    }

    return super.performOk();
  }

  private void relateControls() {
    lowValueTextBox.addModifyListener(
        event -> updateValidState());

    highValueTextBox.addModifyListener(
        event -> updateValidState());
  }

  /**
   * Checks low, then high. value holds the last parsed number, so it is non-null only when both
   * texts parse, and only then is the error cleared. Example: low "2" and high "x" leave value
   * null after the high parse, so the high-value error stays and the page is invalid.
   */
  private void updateValidState() {
    Double value = prefs.parseDouble(lowValueTextBox.getText());
    if (value == null) {
      setErrorMessage(
          Messages
              .dlg_SensitivityAnalysisPage_TheLowValueShouldBeReal);
      setValid(false);
    } else {
      value = prefs.parseDouble(highValueTextBox.getText());

      if (value == null) {
        setErrorMessage(Messages.dlg_SensitivityAnalysisPage_TheHowValueShouldBeReal);
        setValid(false);
      }
    }
    if (value != null) {
      setErrorMessage(null);
      setValid(true);
    }
  }

  /**
   * Fills all maintained panel fields with data from currently selected {@link Variable variable}.
   */
  private void fillFields() {
    // Copies the variable's list into the working list rather than sharing it, so dialog edits
    // touch the model only through performOk.
    correlations.addAll(getVariable().getCorrelations()); // copy correlations

    ValueRange sensitivityRange = SemanticUtil.getSensitivityRangeOrTemp(getVariable());
    lowValueTextBox.setText(String.valueOf(prefs.formatRegional(sensitivityRange.getLowValue())));
    highValueTextBox.setText(String.valueOf(prefs.formatRegional(sensitivityRange.getHighValue())));
    // The range type's integer value indexes the radio array directly, so it must lie between 0
    // and 2.
    int index = sensitivityRange.getType().getValue(); // TODO: Use enum type
    rangeType[index].setSelection(true);

    refresh();
  }

  /**
   * Builds the right-hand multi-selection table with a variable column and a correlation-sign
   * column, both given equal weight by TableColumnLayout.
   */
  private void createTable(Composite parent) {
    Composite tableComposite = new Composite(parent, SWT.NONE);
    tableComposite.setLayoutData(
        new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    TableColumnLayout tableColumnLayout = new TableColumnLayout();
    tableComposite.setLayout(tableColumnLayout);

    ColumnWeightData colWeightData = new ColumnWeightData(1);

    correlationsTable =
        new Table(
            tableComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
    correlationsTable.setLinesVisible(true);
    correlationsTable.setHeaderVisible(true);
    GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    gd_table.widthHint = 0;
    gd_table.heightHint = 0;
    correlationsTable.setLayoutData(gd_table);

    String[] titles = {
        Messages.dlg_SensitivityAnalysisPage_Variable, Messages.dlg_SensitivityAnalysisPage_Type
    };
    for (String title : titles) {
      TableColumn column = new TableColumn(correlationsTable, SWT.NONE);
      column.setText(title);
      tableColumnLayout.setColumnData(column, colWeightData);
    }
  }

  /**
   * Builds the left-hand single-selection table of available variables; single selection matches
   * the add handlers, which read only the first selected row.
   */
  private void createTree(Composite parent) {
    Composite treeComposite = new Composite(parent, SWT.NONE);
    treeComposite.setLayoutData(
        new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    TableColumnLayout tableColumnLayout = new TableColumnLayout();
    treeComposite.setLayout(tableColumnLayout);

    ColumnWeightData colWeightData = new ColumnWeightData(1);

    variablesTable =
        new Table(
            treeComposite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
    variablesTable.setHeaderVisible(true);
    variablesTable.setHeaderVisible(true);
    GridData gd_tree = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    gd_tree.widthHint = 0;
    gd_tree.heightHint = 0;
    variablesTable.setLayoutData(gd_tree);

    String[] titles = {
        Messages.dlg_SensitivityAnalysisPage_AvaliableVariables
    };
    for (String title : titles) {
      TableColumn column = new TableColumn(variablesTable, SWT.NONE);
      column.setText(title);
      tableColumnLayout.setColumnData(column, colWeightData);
    }
  }

  private void createTableViewer() {
    correlationsTableViewer = new TableViewer(correlationsTable);
    correlationsTableViewer.setContentProvider(new ArrayContentProvider());
    correlationsTableViewer.setLabelProvider(new TableLabelProvider());
    // The viewer shows the working list itself, so each change to correlations appears after
    // refresh.
    correlationsTableViewer.setInput(correlations);
    correlationsTableViewer.addSelectionChangedListener(
        event -> disableButtons());
  }

  private void createVariablesViewer() {
    variablesTableViewer = new TableViewer(variablesTable);
    variablesTableViewer.setContentProvider(new ArrayContentProvider());
    variablesTableViewer.setLabelProvider(new VariablesTableLabelProvider());
    // The filter hides the variable being edited and any variable that already appears in a
    // working correlation; elements that are not variables pass through.
    variablesTableViewer.setFilters(
        new ViewerFilter[] {
            new ViewerFilter() {
              @Override
              public boolean select(Viewer viewer, Object parentElement, Object element) {
                if (element.equals(getVariable())) {
                  return false;
                }

                if (element instanceof Variable) {
                  Variable variable = (Variable) element;
                  return isSelected(variable);
                }

                return true;
              }

              // Returns false when the variable already has a correlation in the working list, so
              // each partner can be added at most once.
              private boolean isSelected(Variable variable) {
                for (Correlation activeCorrelation : correlations) {
                  if (activeCorrelation.getVariable().equals(variable)) {
                    return false;
                  }
                }

                return true;
              }
            }
        });
    variablesTableViewer.addSelectionChangedListener(
        event -> disableButtons());
    // Input is the document's variable list; the filter above is applied again on each refresh.
    variablesTableViewer.setInput(getTreeDocument().getVariables());
  }

  /**
   * Middle column of four push buttons; each gets its own copy of the grid data, since SWT layout
   * data must not be shared between controls.
   */
  private void createButtonsArea(Composite parent) {
    Composite buttonComposite = new Composite(parent, SWT.NONE);
    GridData gd_composite = new GridData(GridData.FILL_VERTICAL);
    buttonComposite.setLayoutData(gd_composite);
    GridLayout gl_composite_1 = new GridLayout();
    gl_composite_1.marginHeight = 0;
    gl_composite_1.marginWidth = 0;
    buttonComposite.setLayout(gl_composite_1);

    GridData gd_button = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    buttonAddPos = new Button(buttonComposite, SWT.PUSH);
    buttonAddNeg = new Button(buttonComposite, SWT.PUSH);
    buttonRemove = new Button(buttonComposite, SWT.PUSH);
    buttonRemoveAll = new Button(buttonComposite, SWT.PUSH);

    // Labels read as arrows between the tables: +> and -> add a positive or negative correlation,
    // < removes the selected rows, << removes all.
    buttonAddPos.setText("+>"); // $NON-NLS-1$
    buttonAddNeg.setText("->"); // $NON-NLS-1$
    buttonRemove.setText("<"); // $NON-NLS-1$
    buttonRemoveAll.setText("<<"); // $NON-NLS-1$

    buttonAddPos.setLayoutData(gd_button);
    buttonAddNeg.setLayoutData(GridDataFactory.copyData(gd_button));
    buttonRemove.setLayoutData(GridDataFactory.copyData(gd_button));
    buttonRemoveAll.setLayoutData(GridDataFactory.copyData(gd_button));
  }

  /**
   * Each handler edits only the working list and then calls refresh; the add handlers rely on
   * disableButtons having enabled them only when exactly one Variable row is selected.
   */
  private void createActions() {
    buttonAddPos.addSelectionListener(
        (SimpleSelectionListener) () -> {
          Correlation correlation = TreeFactory.eINSTANCE.createCorrelation();
          correlation.setVariable((Variable) variablesTable.getSelection()[0].getData());
          correlation.setType(CorrelationType.POSITIVE);
          correlations.add(correlation);
          refresh();
        });

    buttonAddNeg.addSelectionListener(
        (SimpleSelectionListener) () -> {
          Correlation correlation = TreeFactory.eINSTANCE.createCorrelation();
          correlation.setVariable((Variable) variablesTable.getSelection()[0].getData());
          correlation.setType(CorrelationType.NEGATIVE);
          correlations.add(correlation);
          refresh();
        });

    buttonRemove.addSelectionListener(
        (SimpleSelectionListener) () -> {
          for (TableItem selectedItem : correlationsTable.getSelection()) {
            // Removes by the row's data object, which is the Correlation shown in that row.
            correlations.remove(selectedItem.getData());
          }
          refresh();
        });

    buttonRemoveAll.addSelectionListener(
        (SimpleSelectionListener) () -> {
          correlations.clear();
          refresh();
        });
  }

  /**
   * Refreshing the variables viewer reruns the filter, so a variable leaves the available list
   * when it is correlated and returns when its correlation is removed; button states are then
   * recomputed.
   */
  private void refresh() {
    variablesTableViewer.refresh();
    correlationsTableViewer.refresh();
    disableButtons();
  }

  /**
   * The add buttons need exactly one selected Variable row, Remove needs at least one selected
   * correlation row, and Remove all needs a non-empty working list.
   */
  private void disableButtons() {
    boolean itemSelected =
        variablesTable.getSelection().length == 1
            && variablesTable.getSelection()[0].getData() instanceof Variable;
    buttonAddPos.setEnabled(itemSelected);
    buttonAddNeg.setEnabled(itemSelected);

    buttonRemove.setEnabled(correlationsTable.getSelection().length > 0);
    buttonRemoveAll.setEnabled(!correlations.isEmpty());
  }

  /**
   * Column 0 shows the partner variable's name and column 1 the correlation sign; other columns
   * get empty text.
   */
  private static final class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      String text;

      switch (columnIndex) {
        case 0:
          Variable variable = ((Correlation) element).getVariable();
          text = variable.getNameID();

          break;
        case 1:
          // A type whose integer value is 1 shows as "+", and any other value as "-".
          Correlation correlation = (Correlation) element;
          // TODO: refactor using CorrelationType
          text = correlation.getType().getValue() == 1 ? "+" : "-"; // $NON-NLS-1$

          break;
        default:
          text = ""; //$NON-NLS-1$
      }

      return text;
    }
  }

  /**
   * Single-column labels: every element is cast to Variable and shown by its name.
   */
  private static final class VariablesTableLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      Variable variable = (Variable) element;
      return variable.getNameID();
    }
  }
}
