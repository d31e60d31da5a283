/*
 * Builds the calibration step of a Markov model wizard: a state-by-state transition grid, PFS and
 * OS data tables loaded from files, and a checkbox table of calibration parameters. All widgets
 * read from and write into one MarkovCalibrationData object, which setData installs. The Browse,
 * Clear and combo handlers set its pfsData and osData, edits set the parameter bounds, and
 * checking a parameter sets its unlock flag. Calibrate hands that object to MarkovCalibration and
 * then rebinds the parameter viewer. The layout override runs on each relayout: it resizes the
 * parameter table, stripes its rows and lets the shell grow to fit.
 */
package com.dradalia.treeagepro.ui.markov.wizard;

import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomLabelProvider;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.markov.MarkovToPartSATable;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.ui.util.NatTableBuilder;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.widgets.NatFormulaCellEditor;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.DradaLiaResourceRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.gmf.runtime.emf.core.GMFEditingDomainFactory;
import org.eclipse.gmf.runtime.emf.core.resources.GMFResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.PaddingDecorator;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class MarkovCalibrationPage extends Composite {
  /**
   * Shared model for every handler on this page. It is null until setData runs, so listeners that
   * write into it need setData to have been called first.
   */
  private MarkovCalibrationData calibrationData;
  private NatTable transitionsTable;
  private MarkovToPartSATable partSATable;
  private Table pfsTable;
  private Table osTable;
  private CheckboxTableViewer parametersTableViewer;

  /**
   * References taken from calibrationData in setData. The three NatTable data providers read these
   * lists directly, so the transitions grid shows whatever these lists and maps hold when it
   * repaints.
   */
  public List<MarkovModelWizardState> states;
  public Map<Pair<String, String>, String> transitoins;

  public MarkovCalibrationPage(Composite parent) {
    super(parent, SWT.NONE);

    setLayout(GridLayoutFactory.fillDefaults().create());
    setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

    Link transitionsLink = new Link(this, SWT.NONE);
    transitionsLink.setText("<a>Show transitions table</a>");

    // A corner table whose row headers and column headers both list the state names, so the grid
    // is square with one cell per ordered pair of states.
    this.transitionsTable = new NatTableBuilder()
        .withDataProvider(new TransitionsDataProvider())
        .withConfiguration(new EditorConfiguration())
        .withStyle(
            SWT.DOUBLE_BUFFERED | SWT.NO_REDRAW_RESIZE |
                SWT.V_SCROLL | SWT.H_SCROLL)
        .buildCornerTable(this, new ColsHeaderDataProvider(),
            new RowsHeaderDataProvider());

    // With exclude set, the hidden grid takes no space in the grid layout, not just no pixels.
    this.transitionsTable.setLayoutData(GridDataFactory.swtDefaults().exclude(true).create());

    // Each click flips visibility, the link text and the exclude flag together, then relayouts so
    // the space opens or closes.
    transitionsLink.addSelectionListener((SimpleSelectionListener) () -> {
      boolean show = !this.transitionsTable.isVisible();
      this.transitionsTable.setVisible(show);
      transitionsLink.setText("<a>" + (show ? "Hide" : "Show") + " transitions table</a>");
      ((GridData) this.transitionsTable.getLayoutData()).exclude = !show;
      this.layout();
    });

    // hide by default
    this.transitionsTable.setVisible(false);

    Composite mainPanel = WidgetFactory.composite(SWT.NONE)
        .layout(GridLayoutFactory.fillDefaults().create())
        .create(this);
    // Three columns, filled left to right: the PartSA group, the PFS table and the OS table.
    Composite tablesPanel = WidgetFactory.composite(SWT.NONE)
        .layout(GridLayoutFactory.fillDefaults().numColumns(3).create())
        .create(mainPanel);

    Composite partSAPanel = DialogUtilities.createComposite(tablesPanel, 1);
    GridLayoutHelper.onGridLayout(partSAPanel).marginHeight(0).marginWidth(0);

    Group partSAGroup = WidgetFactory.group(SWT.NONE)
        .text("Markov states to PartSA:")
        .layout(new GridLayout())
        .create(partSAPanel);

    this.partSATable = new MarkovToPartSATable(partSAGroup, false);
    this.partSATable.setLayoutData(GridDataFactory.swtDefaults().create());


    // Type 0 builds the PFS table and type 1 the OS table; the type also picks which
    // calibrationData field the table's buttons write.
    this.pfsTable = createDataTable(tablesPanel, 0);

    this.osTable = createDataTable(tablesPanel, 1);

    Group parametersGroup = WidgetFactory.group(SWT.NONE)
        .text("Calibration parameters:")
        .layout(new GridLayout())
        .layoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).create())
        .create(mainPanel);

    WidgetFactory.label(SWT.NONE)
        .text("Algorithm:")
        .create(parametersGroup);

    Combo algorithmCombo = new Combo(parametersGroup, SWT.NONE);
    algorithmCombo.setItems(
        "Nelder-Mead simplex optimization",
        "BOBYQA optimization"
    );
    algorithmCombo.select(0);
    // Stores the index in item order, so 0 means Nelder-Mead and 1 means BOBYQA.
    algorithmCombo.addModifyListener(e -> calibrationData.algorithm = algorithmCombo.getSelectionIndex());

    WidgetFactory.label(SWT.NONE)
        .text("Parameters:")
        .create(parametersGroup);

    // With SWT.CHECK each row draws a check box in its first column, which CheckboxTableViewer
    // reports as the check state.
    Table parametersTable = new Table(
        parametersGroup,
        SWT.CHECK |
            SWT.V_SCROLL |
            SWT.BORDER |
            SWT.FULL_SELECTION
    );

    TableColumn check = new TableColumn(parametersTable, SWT.NONE);
    check.setText("");
    check.setWidth(30);

    TableColumn parameter = new TableColumn(parametersTable, SWT.NONE);
    parameter.setText("Parameter");
    parameter.setWidth(200);

    TableColumn ival = new TableColumn(parametersTable, SWT.NONE);
    ival.setText("Initial value");
    ival.setWidth(100);

    TableColumn lval = new TableColumn(parametersTable, SWT.NONE);
    lval.setText("Lower bound");
    lval.setWidth(100);

    TableColumn hval = new TableColumn(parametersTable, SWT.NONE);
    hval.setText("Upper bound");
    hval.setWidth(100);

    TableColumn resval = new TableColumn(parametersTable, SWT.NONE);
    resval.setText("Calibrated value");
    resval.setWidth(150);

    parametersTable.setHeaderVisible(true);

    parametersTableViewer = new CheckboxTableViewer(parametersTable);
    parametersTableViewer.setContentProvider(new ArrayContentProvider());

    // One text editor serves the four value columns; the check and name columns get no editor.
    TextCellEditor cellEditor = new TextCellEditor(parametersTable);
    parametersTableViewer.setCellEditors(
        new CellEditor[] { null, null, cellEditor, cellEditor, cellEditor, cellEditor });
    // A trailing "*" marks a property as editable, and canModify tests only for that suffix.
    parametersTableViewer.setColumnProperties(
        new String[] { "check", "name", "val*", "lo*", "hi*", "res*" });
    parametersTableViewer.setCellModifier(new ICellModifier() {
      @Override
      public boolean canModify(Object element, String property) {
        return property.endsWith("*");
      }

      @Override
      public Object getValue(Object element, String property) {
        MarkovCalibrationData.ParameterProperties parameterProperties =
            (MarkovCalibrationData.ParameterProperties) element;
        switch (property) {
          case "val*":
            return Double.toString(parameterProperties.initialValue);
          case "lo*":
            return Double.toString(parameterProperties.lowValue);
          case "hi*":
            return Double.toString(parameterProperties.highValue);
          case "res*":
            return parameterProperties.calibratedValue;
          default:
            return "";
        }
      }

      @Override
      public void modify(Object element, String property, Object value) {
        // Unlike getValue, modify receives the TableItem, so the parameter object is taken from
        // its data.
        MarkovCalibrationData.ParameterProperties parameterProperties =
            (MarkovCalibrationData.ParameterProperties) ((TableItem) element).getData();
        try {
        // Only the initial value and the two bounds are written; "res*" falls to the default
        // branch and leaves the object unchanged.
        switch (property) {
          case "val*":
            parameterProperties.initialValue = Double.parseDouble(value.toString());
            break;
          case "lo*":
            parameterProperties.lowValue = Double.parseDouble(value.toString());
            break;
          case "hi*":
            parameterProperties.highValue = Double.parseDouble(value.toString());
            break;
          default:
        }
        } catch (NumberFormatException e) {
          return;
        }
        parametersTableViewer.refresh();
      }
    });
    parametersTableViewer.setLabelProvider(new CustomLabelProvider() {
      @Override
      public String getColumnText(Object element, int columnIndex) {
        MarkovCalibrationData.ParameterProperties parameterProperties =
            (MarkovCalibrationData.ParameterProperties) element;
        // Column 0 is the check box, so it gets the empty string at the end.
        if (columnIndex == 1) return parameterProperties.name;
        if (columnIndex == 2) return Double.toString(parameterProperties.initialValue);
        if (columnIndex == 3) return Double.toString(parameterProperties.lowValue);
        if (columnIndex == 4) return Double.toString(parameterProperties.highValue);
        if (columnIndex == 5) return parameterProperties.calibratedValue;
        return "";
      }
    });

    // Checking a row sets its unlock flag to true, and unchecking sets it to false.
    parametersTableViewer.addCheckStateListener(event ->
        ((MarkovCalibrationData.ParameterProperties) event.getElement())
            .unlock = event.getChecked());

    WidgetFactory.button(SWT.NONE)
        .text("Calibrate parameters")
        .onSelect(e -> calibrate()).create(parametersGroup);
  }

  /**
   * Runs the calibration on the shared data object, then rebinds the viewer to paramProperties so
   * that any values the run stored there, such as calibrated values, are shown.
   */
  private void calibrate() {
    MarkovCalibration markovCalibration = new MarkovCalibration(calibrationData);
    markovCalibration.run();
    updateParameters();
  }

  /**
   * Appends to the caller's list instead of returning one. A cancelled dialog leaves the list
   * untouched, and so does a failed .trex load.
   */
  private void loadTable(List<com.dradalia.model.tree.Table> tables) {
    FileDialog fd = new FileDialog(getShell(), SWT.OPEN | SWT.SHEET);
    fd.setFilterExtensions(new String[]{"*.tblx; *.trex"});
    Optional<String> opened = fd.openDialog();
    if (opened.isPresent()) {
      URI fileModelURI = URI.createFileURI(opened.get());
      Resource resource;
      // .trex files go through the tree diagram resource with custom load options; any other
      // chosen file, such as .tblx, loads through the resource set of a new editing domain.
      if ("trex".equals(fileModelURI.fileExtension())) {
        resource = TreeDiagramResourceFactory.createTreeDiagramResource(fileModelURI);
        try {
          Map<Object, Object> loadOptions = ((GMFResource) resource).getDefaultLoadOptions();
          loadOptions.put(XMLResource.OPTION_USE_ENCODED_ATTRIBUTE_STYLE, Boolean.FALSE);
          // Lax feature processing lets the load go on past unknown features instead of failing on
          // them.
          loadOptions.put(XMLResource.OPTION_LAX_FEATURE_PROCESSING, Boolean.TRUE);
          resource.load(loadOptions);
        } catch (IOException e) {
          MessageDialog.openError(getShell(), "Error", "The selected file could not be loaded: " + e.getMessage());
          return;
        }
      } else resource = GMFEditingDomainFactory.getInstance().createEditingDomain().getResourceSet().getResource(fileModelURI, true);
      // Expects the first root object of the resource to be a TreeDocument.
      TreeDocument document = (TreeDocument) resource.getContents().get(0);
      // After the error dialog, adding from an empty table list changes nothing, so the caller
      // sees an empty list and treats it as no selection.
      if (document.getTables().isEmpty()) {
        MessageDialog.openError(getShell(), "Error", "The selected document does not contain tables.");
      }
      tables.addAll(document.getTables());
      // Sorting puts the tables in a fixed order, and the caller takes index 0 as the default and
      // fills the combo in this same order.
      tables.sort(SemanticUtil.TREE_ELEMENT_COMPARATOR);
    }
  }

  /**
   * Shows one row per model row: the row index in the time column and the first value in the value
   * column. For example, index 3 with values [0.8, ...] becomes "3" and "0.8".
   */
  private void fillDataTable(Table dataTable, com.dradalia.model.tree.Table model) {
    if (model != null) {
      EList<TableRow> rows = model.getRows();
      dataTable.setItemCount(rows.size());
      // With data present, the table fills its cell at a height hint of 100 and scrolls past that.
      dataTable.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 100).create());
      for (int i = 0; i < rows.size(); i++)
        dataTable.getItem(i).setText(new String[]{
            String.valueOf(rows.get(i).getIndex()), String.valueOf((Object) rows.get(i).getValues().get(0))
        });
    } else {
      // Null model: the table empties and shrinks back to a centred, header-only table.
      dataTable.setItemCount(0);
      dataTable.setLayoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.TOP).create());
    }
    // Calls this class's layout override, so the parameter table and the shell are re-sized as
    // well.
    layout(true, true);
  }

  /**
   * Each call has its own tables list captured by its listeners, so the PFS and OS tables keep
   * separate file selections.
   */
  private Table createDataTable(Composite container, int type) {
    Group dataGroup = WidgetFactory.group(SWT.NONE)
        .text(type == 0 ? "PFS Table:" : "OS Table:")
        .layout(new GridLayout())
        .layoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).create())
        .create(container);

    Composite buttons = DialogUtilities.createComposite(dataGroup, 2, true, false);
    GridLayoutHelper.onGridLayout(buttons).marginHeight(0).marginWidth(0);

    Button browse = WidgetFactory.button(SWT.NONE)
        .text("Browse...")
        .layoutData(GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).create())
        .create(buttons);

    Button clear = WidgetFactory.button(SWT.NONE)
        .text("Clear")
        .layoutData(GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).create())
        .create(buttons);

    Combo tablesCombo = new Combo(buttons, SWT.NONE);
    // Spans both button columns and stays excluded until a file holds more than one table.
    tablesCombo.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).exclude(true).create());

    List<com.dradalia.model.tree.Table> tables = new ArrayList<>();
    Table dataTable = new Table(
        dataGroup,
        SWT.BORDER
    );
    TableColumn column1 = new TableColumn(dataTable, SWT.NONE);
    column1.setText("time");
    column1.setWidth(100);

    TableColumn column2 = new TableColumn(dataTable, SWT.NONE);
    column2.setText("value");
    column2.setWidth(100);

    dataTable.setHeaderVisible(true);
    dataTable.setLinesVisible(true);
    dataTable.setLayoutData(
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.TOP).create());

    // Loads fresh: the old list is cleared first, and the first sorted table becomes the model.
    // For example, a file with 3 tables shows a 3-item combo with item 0 selected, matching the
    // table shown.
    browse.addSelectionListener((SimpleSelectionListener) () -> {
      tables.clear();
      loadTable(tables);
      com.dradalia.model.tree.Table model = tables.isEmpty() ? null : tables.get(0);
      // With no table loaded, the field and the displayed rows keep their previous values.
      if (model != null) {
        if (type == 0) calibrationData.pfsData = model;
        else calibrationData.osData = model;
        fillDataTable(dataTable, model);
      }
      boolean showCombo = tables.size() > 1;
      tablesCombo.setVisible(showCombo);
      ((GridData) tablesCombo.getLayoutData()).exclude = !showCombo;
      if (showCombo) {
        tablesCombo.setItems(tables.stream().map(TreeElement::getNameID)
            .toArray(String[]::new));
        tablesCombo.select(0);
      }
      layout(true, true);
    });

    // Clears the rows and the model field only; the combo and its tables list stay as they were.
    clear.addSelectionListener((SimpleSelectionListener) () -> {
      dataTable.setItemCount(0);
      if (type == 0) calibrationData.pfsData = null;
      else calibrationData.osData = null;
      layout(true, true);
    });

    tablesCombo.addSelectionListener((SimpleSelectionListener) () -> {
      // The combo items were built from the same list in the same order, so the selection index
      // maps straight to a table.
      com.dradalia.model.tree.Table model = tables.get(tablesCombo.getSelectionIndex());
      if (type == 0) calibrationData.pfsData = model;
      else calibrationData.osData = model;
      fillDataTable(dataTable, model);
    });

    return dataTable;
  }

  /**
   * Runs on every relayout of the page, including those triggered by the data table handlers.
   */
  @Override
  public void layout(boolean changed, boolean allChildren) {
    Table table = parametersTableViewer.getTable();
    Point p = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    // Caps the table's height hint at 200. For example, a natural height of 340 becomes 200, while
    // 120 stays 120.
    table.setLayoutData(GridDataFactory.swtDefaults().hint(SWT.DEFAULT, Math.min(p.y, 200)).create());
    Color[] colors = new Color[]{
        DradaLiaResourceRegistry.getColorByRGB(new RGB(240, 240, 240)),
        getDisplay().getSystemColor(SWT.COLOR_WHITE)
    };
    // Colours rows in pairs: rows 0 and 1 get the grey, rows 2 and 3 white, and so on. With an odd
    // count, the last row is not recoloured.
    for (int i = 0; i < table.getItemCount() / 2; i++) {
      table.getItem(i * 2).setBackground(colors[i % 2]);
      table.getItem(i * 2 + 1).setBackground(colors[i % 2]);
    }
    super.layout(changed, allChildren);
    Shell shell = getShell();
    // Grows the shell on each axis to at least its computed preferred size and never shrinks it.
    // For example, a size of 600x400 against a preferred 700x350 becomes 700x400.
    Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
    if (shell.getSize().x < size.x || shell.getSize().y < size.y)
      shell.setSize(Math.max(shell.getSize().x, size.x),
          Math.max(shell.getSize().y, size.y));
  }

  private void updateParameters() {
    parametersTableViewer.setInput(calibrationData.paramProperties);
    parametersTableViewer.refresh();
  }

  /**
   * Installs the data object and then fills every widget from it; the providers see the new states
   * and transitoins on the refresh.
   */
  public void setData(MarkovCalibrationData calibrationData) {
    this.calibrationData = calibrationData;
    states = this.calibrationData.states;
    transitoins = this.calibrationData.transitoins;

    if (this.transitionsTable != null) {
      this.transitionsTable.refresh(true);
      // On each paint the grid is sized to its preferred size, with the width capped at 50 pixels
      // less than the parent width and the height at least 10. For example, a preferred width of
      // 800 in a 600-wide parent gives 550.
      this.transitionsTable.addPaintListener(e -> {
        ((GridData) this.transitionsTable.getLayoutData()).widthHint =
            Math.min(this.transitionsTable.getPreferredWidth(), this.transitionsTable.getParent().getSize().x - 50);
        ((GridData) this.transitionsTable.getLayoutData()).heightHint =
            Math.max(this.transitionsTable.getPreferredHeight(), 10);
        this.transitionsTable.getParent().layout(true, true);
      });
      updateParameters();
      partSATable.setInput(this.calibrationData.stateToSurvival);
    }
    this.parametersTableViewer.setInput(this.calibrationData.paramProperties);
    // Every row starts checked.
    this.parametersTableViewer.setAllChecked(true);
    fillDataTable(this.pfsTable, this.calibrationData.pfsData);
    fillDataTable(this.osTable, this.calibrationData.osData);
  }

  /**
   * Supplies one header row holding the state names in list order.
   */
  private class ColsHeaderDataProvider implements IDataProvider {

    @Override
    public String getDataValue(int columnIndex, int rowIndex) {
      return states.get(columnIndex).name;
    }

    /**
     * Header cells are read-only, so writes are ignored.
     */
    @Override
    public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
    }

    @Override
    public int getColumnCount() {
      return states.size();
    }

    @Override
    public int getRowCount() {
      return 1;
    }
  }

  /**
   * Maps each cell to a key made from its row state name and its column state name. For states [A,
   * B], row 1 and column 0 read the key (B, A).
   */
  private class TransitionsDataProvider implements IDataProvider {

    @Override
    public Object getDataValue(int columnIndex, int rowIndex) {
      return transitoins.get(new Pair<>(states.get(rowIndex).name, states.get(columnIndex).name));
    }

    @Override
    public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
      // The cell editor's value is stored as a String under the same key that getDataValue reads.
      transitoins.put(new Pair<>(states.get(rowIndex).name, states.get(columnIndex).name), (String) newValue);
    }

    @Override
    public int getColumnCount() {
      // A null states list gives an empty grid from this provider.
      return states == null ? 0 : states.size();
    }

    @Override
    public int getRowCount() {
      return states == null ? 0 : states.size();
    }
  }

  /**
   * Supplies one header column holding the state names, one per row.
   */
  private class RowsHeaderDataProvider implements IDataProvider {

    @Override
    public String getDataValue(int columnIndex, int rowIndex) {
      return states.get(rowIndex).name;
    }

    @Override
    public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
    }

    @Override
    public int getColumnCount() {
      return 1;
    }

    @Override
    public int getRowCount() {
      return states.size();
    }
  }

  /**
   * Makes every transitions cell editable with a formula editor and pads the cell text.
   */
  private final class EditorConfiguration extends AbstractRegistryConfiguration {
    @Override
    public void configureRegistry(IConfigRegistry configRegistry) {
      NatFormulaCellEditor valuesCellEditor =
          new NatFormulaCellEditor(
              transitionsTable,
              EditorsUtil::getActiveTreeDiagramDocument,
              textDialog -> {
                textDialog.getEditorControl().setTreeDocument(EditorsUtil.getActiveTreeDiagramDocument());
                textDialog.getEditorControl().openFormulaEditorDialog();
              }
          );

      configRegistry.registerConfigAttribute(
          EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE);

      configRegistry.registerConfigAttribute(
          EditConfigAttributes.CELL_EDITOR, valuesCellEditor, DisplayMode.NORMAL);

      // After an edit is committed by moving to a neighbouring cell, that cell's editor opens
      // straight away.
      configRegistry.registerConfigAttribute(
          EditConfigAttributes.OPEN_ADJACENT_EDITOR, Boolean.TRUE, DisplayMode.EDIT);

      final PaddingDecorator valuesPaddingDecorator =
          new PaddingDecorator(new TextPainter(false, false, 0, true), 0, 40, 0, 6);

      configRegistry.registerConfigAttribute(
          CellConfigAttributes.CELL_PAINTER, valuesPaddingDecorator);
    }
  }
}
