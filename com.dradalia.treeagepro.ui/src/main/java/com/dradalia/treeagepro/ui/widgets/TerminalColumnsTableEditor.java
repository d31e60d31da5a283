/*
 * Builds an SWT composite where a user edits an ordered list of terminal-node column definitions
 * in a table, with a toolbar to add, remove and move rows. Each row is a
 * TerminalColumnsTableItemData stored in itemDataList, which is the TableViewer's input. The label
 * provider reads the rows' display strings, the cell modifier writes them, and every change ends
 * with a viewer refresh. The constructor must fill the label-to-enum maps first, because the
 * sorted label lists feed the combo cell editors built later. Row order is carried by a 1-based
 * index that the viewer sorter follows and that fixIndexes renumbers after add, remove, move and
 * refresh.
 */
package com.dradalia.treeagepro.ui.widgets;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.PrefConst.ColumnAlgorithm;
import com.dradalia.treeagepro.preferences.PrefConst.ColumnNF;
import com.dradalia.treeagepro.preferences.PrefConst.ColumnNFData;
import com.dradalia.treeagepro.preferences.PrefConst.ColumnType;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomContentProvider;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.TextButtonControl;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.FontDataEx;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * Calculation and numeric format are held per row as localized labels; addItem turns enum values
 * into labels and the row getters turn them back through this editor's maps.
 */
public class TerminalColumnsTableEditor extends Composite {

   /**
    * Row model whose ordering depends on index alone; it stores display labels rather than enum
    * values and translates them through the enclosing editor's maps.
    */
   public final class TerminalColumnsTableItemData implements Comparable<TerminalColumnsTableItemData> {
      public Integer index;
      public String header;
      public String calculation;
      public String customCalculation;
      public ColumnAlgorithm algorithm;
      public String numericFormat;
      public String customNumericFormat;
      public boolean useCustomFont;
      public boolean columnActive;
      public FontDataEx fontData;

      public TerminalColumnsTableItemData(Integer i,
                                   String h,
                                   String calc,
                                   String cc,
                                   ColumnAlgorithm ca,
                                   String nf,
                                   String ncf,
                                   boolean useCustomFont,
                                   FontDataEx fd,
                                   boolean colActive) {
         this.index = i;
         this.header = h;
         this.calculation = calc;
         this.customCalculation = cc;
         // A null algorithm throws NullPointerException here, at construction, rather than later
         // when getAlgorithmName or the cell modifier takes its ordinal.
         this.algorithm = Objects.requireNonNull(ca);
         this.numericFormat = nf;
         this.customNumericFormat = ncf;
         this.useCustomFont = useCustomFont;
         this.fontData = fd;
         this.columnActive = colActive;
      }
	/**
	 * Looks the label up in calculationNames; a label that is not a key, such as the empty string
	 * addItem stores when no entry matches, yields null.
	 */
	public PrefConst.ColumnType getCalculationColumnType() {
		return calculationNames.get(calculation);
		}
	/**
	 * Uses the enum ordinal as a position in ALGORITHMS, so that array must list its labels in the
	 * same order as the ColumnAlgorithm constants.
	 */
	public   String getAlgorithmName() {
		         return ALGORITHMS[algorithm.ordinal()];
	}
	/**
	 * Builds a fresh ColumnNFData on each call: the label is mapped back to its ColumnNF (null if
	 * unknown), and the custom pattern is carried along even when the format is not Custom.
	 */
	public ColumnNFData getNumericFormatColumnNF() {
		ColumnNFData columnNFData = new ColumnNFData();
        columnNFData.columnNF = numericFormatNames.get(numericFormat);
        columnNFData.customNF = customNumericFormat;
		return columnNFData;
		}
	/**
	 * Compares by index only, so two rows with equal index compare as equal and a null index
	 * throws.
	 */
	public int compareTo(TerminalColumnsTableItemData other) {
		return index.compareTo(other.index);
		}

      }

   /**
    * Base names of the check images, joined into the icon path in getImage.
    */
   private static final String CHECKED_IMAGE = "checked";
   private static final String UNCHECKED_IMAGE = "unchecked";

   /**
    * Per editor, so the constructor clears and refills them. They hold this editor's labels.
    */
   private final ArrayList<String> calculationNamesList;
   private final ArrayList<String> numericFormatNamesList;
   /**
    * Combo labels for the algorithm column, positioned by ColumnAlgorithm ordinal; getValue and
    * modify exchange that ordinal with the combo index.
    */
   private static final String[] ALGORITHMS = { Messages.dlg_TerminalColumnsPage_Weighted, Messages.dlg_TerminalColumnsPage_AtNode};

   // Column indices
   private static final int HEADER_COLUMN_INDEX = 0;
   private static final int CALCULATION_COLUMN_INDEX = 1;
   private static final int CUSTOM_CALCULATION_COLUMN_INDEX = 2;
   private static final int ALGORITHM_COLUMN_INDEX = 3;
   private static final int NUMERIC_FORMAT_COLUMN_INDEX = 4;
   private static final int USE_CUSTOM_FONT_COLUMN_INDEX = 5;
   private static final int COLUMN_ACTIVE = 6;
   /**
    * Header texts for the TableColumns created in createTable, one column per entry, in the order
    * of the column index constants above.
    */
   private static final String[] columnNames = new String[] { Messages.dlg_TerminalColumnsPage_Header, Messages.dlg_TerminalColumnsPage_Calculation, Messages.dlg_TerminalColumnsPage_CustomCalculation, Messages.dlg_TerminalColumnsPage_Algorithm, Messages.dlg_TerminalColumnsPage_NumericFormat, Messages.dlg_TerminalColumnsPage_CustomFont };

   /**
    * Viewer input owned by this editor and returned as is by getItemDataList, so callers see and
    * change the live rows; fixIndexes keeps it in index order.
    */
   private final List<TerminalColumnsTableItemData> itemDataList = new LinkedList<TerminalColumnsTableItemData>();

   private final Table table;

   /**
    * Created in createTableEditor after the toolbar exists; the toolbar listeners use it only when
    * an event fires.
    */
   private TableViewer tableViewer;
   /**
    * The tool items are created in createToolBar; remove, up and down are enabled only while rows
    * are selected, by the viewer's selection listener and by setTableEnabled.
    */
   private ToolItem itemRemove;
   private ToolItem itemAdd;
   private ToolItem itemUp;
   private ToolItem itemDown;

   private final TreeDocument treeDocument;

    /**
     * Keys are the localized labels shown in the combos, values the enum each label stands for;
     * the constructor fills both maps, some entries only when cost-effectiveness is included.
     */
    private final HashMap<String, PrefConst.ColumnType> calculationNames = new HashMap<String, PrefConst.ColumnType>();
    private final HashMap<String, PrefConst.ColumnNF> numericFormatNames = new HashMap<String, PrefConst.ColumnNF>();

    {
        // The instance initializer runs before the constructor body, so these final lists exist
        // when the constructor clears and fills them.
        calculationNamesList = new ArrayList<String>();
        numericFormatNamesList = new ArrayList<String>();
    }

   /**
    * Order matters here: maps and sorted lists come first, then layout, toolbar, table and viewer.
    * The cell editors copy the sorted lists, and the selection listener needs the tool items.
    * includeCostEffectiveness adds four calculations and two numeric formats.
    */
   public TerminalColumnsTableEditor(Composite parent, TreeDocument treeDocument, boolean includeCostEffectiveness) {
       super(parent, SWT.NONE);
       if (includeCostEffectiveness) {
          calculationNames.put(Messages.dlg_TerminalColumnsPage_Cost, ColumnType.columnCalc_cost);
          calculationNames.put(Messages.dlg_TerminalColumnsPage_Eff, ColumnType.columnCalc_eff);
          calculationNames.put(Messages.dlg_TerminalColumnsPage_IncrementalCost, ColumnType.columnCalc_incrementalCost);
          calculationNames.put(Messages.dlg_TerminalColumnsPage_IncrementalEff, ColumnType.columnCalc_incrementalEff);
          numericFormatNames.put(Messages.dlg_TerminalColumnsPage_Cost, ColumnNF.columnNumericFormat_Cost);
          numericFormatNames.put(Messages.dlg_TerminalColumnsPage_Eff, ColumnNF.columnNumericFormat_Eff);
       }
       numericFormatNames.put(Messages.dlg_TerminalColumnsPage_Custom, ColumnNF.columnNumericFormat_Custom);
       numericFormatNames.put(Messages.dlg_TerminalColumnsPage_Integer, ColumnNF.columnNumericFormat_Integer);
       numericFormatNames.put(Messages.dlg_TerminalColumnsPage_None, ColumnNF.columnNumericFormat_None);
       numericFormatNames.put(Messages.dlg_TerminalColumnsPage_Probability, ColumnNF.columnNumericFormat_Prob);
       numericFormatNames.put(Messages.dlg_TerminalColumnsPage_Standard, ColumnNF.columnNumericFormat_EV);

       calculationNames.put(Messages.dlg_TerminalColumnsPage_IncrementalValue, ColumnType.columnCalc_incrementalEV);
       calculationNames.put(Messages.dlg_TerminalColumnsPage_ExpectedValue, ColumnType.columnCalc_ev);
       calculationNames.put(Messages.dlg_TerminalColumnsPage_PathProbability, ColumnType.columnCalc_pathProb);
       calculationNames.put(Messages.dlg_TerminalColumnsPage_ScenarioNumber, ColumnType.columnCalc_scenario);
       calculationNames.put(Messages.dlg_TerminalColumnsPage_Custom, ColumnType.columnCalc_custom);

       // Sorting fixes each label's combo index; getValue and modify convert between labels and
       // combo indexes through these lists, so they must not change once the cell editors are
       // built.
       calculationNamesList.clear();
       calculationNamesList.addAll(calculationNames.keySet());
       Collections.sort(calculationNamesList);

       numericFormatNamesList.clear();
       numericFormatNamesList.addAll(numericFormatNames.keySet());
       Collections.sort(numericFormatNamesList);

       this.treeDocument = treeDocument;

      setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      setLayout(createGridLayout());

      createToolBar();

      table = createTable();
      createTableEditor();
   }

   /**
    * Zero margins let the toolbar and table reach the editor's edges.
    */
   private static GridLayout createGridLayout() {
      final GridLayout result = new GridLayout();
      result.marginHeight = 0;
      result.marginWidth = 0;

      return result;
   }

   /**
    * The table gets its own parent composite because TableColumnLayout has to be the layout of the
    * table's parent; the columns are sized by relative weight rather than pixels.
    */
   private Table createTable() {
      Composite compoiste = new Composite(this, SWT.NONE);
      compoiste.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      final TableColumnLayout layout = new TableColumnLayout();
      compoiste.setLayout(layout);

      final Table result = new Table(compoiste, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
      result.setLinesVisible(true);
      result.setHeaderVisible(true);

      // Equal weights split the width evenly across the columns.
      final int[] widths = new int[] { 2, 2, 2, 2, 2, 2 };
      for (int i = 0; i < columnNames.length; i++) {
         final ColumnLayoutData columnLayoutData = new ColumnWeightData(widths[i]);
         final TableColumn column = new TableColumn(result, SWT.NONE);
         layout.setColumnData(column, columnLayoutData);

         column.setText(columnNames[i]);
         // Only the algorithm column gets a tooltip.
         if (i == ALGORITHM_COLUMN_INDEX) {
            column.setToolTipText(Messages.dlg_TerminalColumnsPage_AlgorithmTooltip);
           }
      }

      return result;
   }

   /**
    * Loads the checked or unchecked image through the plug-in Activator, addressed by a
    * platform:/plugin path into this plug-in's icons.
    */
   private static Image getImage(final boolean isChecked) {
      final Activator instance = Activator.getDefault();

      final String path = "platform:/plugin/com.dradalia.treeagepro.ui/icons/full/check/" + (isChecked ? CHECKED_IMAGE : UNCHECKED_IMAGE) + ".gif";
      return instance.getImage(path);
   }

   /**
    * Routes enabling or disabling of the whole editor to setTableEnabled so the tool items follow
    * too; super.setEnabled is not called.
    */
   @Override
   public void setEnabled(final boolean enabled) {
      setTableEnabled(enabled);
   }

   /**
    * Produces each column's text and image from a row object.
    */
   private class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

      @Override
      public Image getColumnImage(final Object element, final int columnIndex) {
         final Image result;
         switch (columnIndex) {
         // Only the custom font column gets an image, checked or unchecked by useCustomFont; other
         // columns return null and show none.
         case USE_CUSTOM_FONT_COLUMN_INDEX:
            final TerminalColumnsTableItemData item = (TerminalColumnsTableItemData)element;
            result = getImage(item.useCustomFont);
            break;
         default:
            result = null;
            break;
         }

         return result;
      }

      @Override
      public String getColumnText(final Object element, final int columnIndex) {
         String result = "";

         final TerminalColumnsTableItemData item = (TerminalColumnsTableItemData)element;
         switch (columnIndex) {
            case HEADER_COLUMN_INDEX:
               result = item.header;
               break;

            case CALCULATION_COLUMN_INDEX:
               result = item.calculation;
               break;

            case CUSTOM_CALCULATION_COLUMN_INDEX:
               result = item.customCalculation;
               break;

            // The algorithm shows only for Custom calculations and is blank otherwise, matching
            // canModify, which blocks editing it in that case.
            case ALGORITHM_COLUMN_INDEX:
               result = item.calculation.equals(Messages.dlg_TerminalColumnsPage_Custom) ? item.getAlgorithmName() : "";
               break;

            // For a Custom format the cell shows the pattern itself; for example numericFormat
            // "Custom" with customNumericFormat "#,##0.00" displays "#,##0.00".
            case NUMERIC_FORMAT_COLUMN_INDEX:
               result = item.numericFormat;
               if (result.equals(Messages.dlg_TerminalColumnsPage_Custom))
                  result = item.customNumericFormat;
               break;

            // Shows the font name only while a custom font is on; this relies on modify setting
            // fontData whenever it turns useCustomFont on.
            case USE_CUSTOM_FONT_COLUMN_INDEX:
               if(item.useCustomFont){
                  result = item.fontData.getFontData().getName(); 
               }
               break;

            default:
               result = "";
               break;
         }
         return result;
      }

   }

   /**
    * Bridges the cell editors and the row objects; the property strings are those set by
    * setColumnProperties and are compared ignoring case.
    */
   class TableCellModifier implements ICellModifier {

      @Override
      public boolean canModify(final Object element, final String property) {
         // Custom calculation and algorithm cells are editable only for custom calculations
    	  boolean result = true;
          if (property.equalsIgnoreCase("customCalc") || property.equalsIgnoreCase("customCalcAlgorithm")) {
        	  TerminalColumnsTableItemData tableItemData = (TerminalColumnsTableItemData)element;
        	  result = tableItemData.calculation.equals(Messages.dlg_TerminalColumnsPage_Custom);
          }
          return result;
      }

      /**
       * Combo editors work with integer indexes, so the calculation and format labels become their
       * positions in the sorted lists (-1 if absent) and the algorithm becomes its ordinal; text
       * and checkbox properties return the stored value.
       */
      @Override
      public Object getValue(final Object element, final String property) {
         final TerminalColumnsTableItemData tableItemData = (TerminalColumnsTableItemData)element;

         final Object result;
         if (property.equalsIgnoreCase("header")) {
             result = tableItemData.header;
         } else if (property.equalsIgnoreCase("calculation")) {
             result = calculationNamesList.indexOf(tableItemData.calculation);
         } else if (property.equalsIgnoreCase("customCalc")) {
             result = tableItemData.customCalculation;
         } else if (property.equalsIgnoreCase("customCalcAlgorithm")) {
        	 result = tableItemData.algorithm.ordinal();
         } else if (property.equalsIgnoreCase("numericFormat")) {
        	 result = getValueNF(tableItemData);
         } else if (property.equalsIgnoreCase("useCustomFont")) {
             result = tableItemData.useCustomFont;
         } else if (property.equalsIgnoreCase("colActive")) {
              result = tableItemData.columnActive;
         }
         else {
            result = null;
         }
         return result;
      }

      /**
       * Here the element is the SWT TableItem, so the row comes from getData; the value is a
       * String for text editors, an Integer index for combos and a Boolean for checkboxes.
       */
      @Override
      public void modify(final Object element, final String property, final Object value) {
           final TerminalColumnsTableItemData tableItemData = (TerminalColumnsTableItemData)((TableItem)element).getData();
           final String string = String.valueOf(value);
           if (property.equalsIgnoreCase("header")) {
               tableItemData.header = string;
           } else if (property.equalsIgnoreCase("calculation")) {
        	   // A combo reports -1 when its text matches no item; the row is then left unchanged.
        	   if ((Integer)value < 0)
        		   return;
        	   // Choosing a calculation also resets the numeric format, replacing any earlier
        	   // choice: Scenario Number gets Integer and every other calculation gets Standard.
        	   if (calculationNamesList.get((Integer)value).equals(Messages.dlg_TerminalColumnsPage_ScenarioNumber))
        		   tableItemData.numericFormat = Messages.dlg_TerminalColumnsPage_Integer;
        	   else
        		   tableItemData.numericFormat = Messages.dlg_TerminalColumnsPage_Standard;

        	   tableItemData.calculation = calculationNamesList.get((Integer) value);
           } else if (property.equalsIgnoreCase("customCalc")) {
               tableItemData.customCalculation = string;
           } else if (property.equalsIgnoreCase("customCalcAlgorithm")) {
        	   // The combo index is used directly as the enum ordinal, which holds because
        	   // ALGORITHMS is in ordinal order.
        	   tableItemData.algorithm = PrefConst.ColumnAlgorithm.values()[((Integer) value).intValue()];
           } else if (property.equalsIgnoreCase("colActive")) {
        	   // Flips the stored flag rather than reading value, so each commit toggles it once.
        	   tableItemData.columnActive = !tableItemData.columnActive;
           } else if (property.equalsIgnoreCase("numericFormat")) {
        	   if ((Integer)value >= 0)
        		   tableItemData.numericFormat = numericFormatNamesList.get((Integer)value);
           } else if (property.equalsIgnoreCase("useCustomFont")) {

              // Turning the custom font on opens a FontDialog seeded with the row's font, or with
              // the workbench default font if none is set. The flag changes only when a font is
              // picked, so cancelling leaves it off. Turning it off clears fontData.
              if(!tableItemData.useCustomFont){
                 FontDataEx oldFont = tableItemData.fontData != null
                         ? tableItemData.fontData
                               : new FontDataEx(PreferenceConverter.getFontData(PlatformUI.getPreferenceStore(),
                                                                                "Appearance.defaultFont"));

                 FontDialog fontDialog = new FontDialog(getShell());
                 fontDialog.setFontList(oldFont.getFontList());
                 fontDialog.setRGB(oldFont.getColor().getRGB());
                 FontData newFont = fontDialog.open();
                 if(newFont!=null){
                  tableItemData.fontData = new FontDataEx(fontDialog.getFontList()[0], fontDialog.getRGB());
                  tableItemData.useCustomFont = !tableItemData.useCustomFont;
                 }
              }else{
            	  tableItemData.useCustomFont = !tableItemData.useCustomFont;
                  tableItemData.fontData = null;
              }
           }

         // Update table viewer with fresh data.
         tableViewer.refresh();
      }

   }

   /**
    * Sets up the viewer: a content provider over itemDataList, the label provider, tool item
    * states driven by selection, sorting by index, one cell editor per property, the cell modifier
    * and finally the input.
    */
   private void createTableEditor() {
      tableViewer = new TableViewer(table);

      // The content provider just provides access to the elements of the input array/collection
      tableViewer.setContentProvider(new CustomContentProvider() {

         @Override
         public Object[] getElements(final Object inputElement) {
            // The input is always itemDataList, set at the end of createTableEditor.
            final List<TerminalColumnsTableItemData> inputList = (List<TerminalColumnsTableItemData>)inputElement;
            return inputList.toArray();
         }

      });

      tableViewer.setLabelProvider(new TableLabelProvider());

      tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

         @Override
         public void selectionChanged(final SelectionChangedEvent event) {
            itemRemove.setEnabled(table.getSelectionCount() > 0);
            itemUp.setEnabled(table.getSelectionCount() > 0);
            itemDown.setEnabled(table.getSelectionCount() > 0);
         }

      });

      // Displays rows by index even if the list order differs; removeSorter drops this and the
      // viewer then follows list order.
      tableViewer.setSorter(new ViewerSorter() {

         @Override
         public int compare(final Viewer viewer, final Object e1, final Object e2) {
            final TerminalColumnsTableItemData value1 = (TerminalColumnsTableItemData)e1;
            final TerminalColumnsTableItemData value2 = (TerminalColumnsTableItemData)e2;
            return value1.compareTo(value2);
         }

      });

      // Set the properties of the columns
      tableViewer.setColumnProperties(new String[] { "header", "calculation", "customCalc", "customCalcAlgorithm", "numericFormat", "useCustomFont", "colActive" });

      // Set the cell editors for each column
      final CellEditor[] cellEditors = new CellEditor[tableViewer.getColumnProperties().length];

      // Create an editor for the first column
      cellEditors[HEADER_COLUMN_INDEX] = new TextCellEditor(table);

      // The combo copies its items now, so the labels present at construction are the only
      // calculation choices.
      final ComboBoxCellEditor calculationComboCellEditor = new ComboBoxCellEditor(table, calculationNamesList.toArray(new String[1]));
      cellEditors[CALCULATION_COLUMN_INDEX] = calculationComboCellEditor;

      // Create and configure an editor for the custom calculation column
      final FormulaCellEditor customCalcTextCellEditor = new FormulaCellEditor(table, FormulaEditor.FormulaEditorContext.UNKNOWN);
      cellEditors[CUSTOM_CALCULATION_COLUMN_INDEX] = customCalcTextCellEditor;
      // The custom calculation editor's control is a TextButtonControl; the tree document goes to
      // it and to the content-assist processor so formulas are edited against that document.
      TextButtonControl formulaButton = (TextButtonControl)customCalcTextCellEditor.getControl();
      formulaButton.setTreeDocument(treeDocument);
      customCalcTextCellEditor.setProcessor(new ParseableContentAssistProcessor(treeDocument));

      // Items are in ordinal order, matching the index the modifier turns into a ColumnAlgorithm.
      cellEditors[ALGORITHM_COLUMN_INDEX] = new ComboBoxCellEditor(table, ALGORITHMS);

      final ComboBoxCellEditor numericFormatComboCellEditor = new ComboBoxCellEditor(table, numericFormatNamesList.toArray(new String[1]));
      cellEditors[NUMERIC_FORMAT_COLUMN_INDEX] = numericFormatComboCellEditor;
      final CCombo numericFormatCombo = (CCombo) numericFormatComboCellEditor.getControl();

      // Selection made while the drop-down list is closed, or default selection, runs setCustom,
      // which acts only when the chosen label is Custom.
      numericFormatCombo.addSelectionListener(new SelectionListener() {

          public void widgetSelected(final SelectionEvent event) {
              if(!numericFormatCombo.getListVisible()) {
            	  setCustom(numericFormatCombo);
              }
          }
          
          public void widgetDefaultSelected(final SelectionEvent event) {
        	  setCustom(numericFormatCombo);
          }
      });
      
      // setCustom is posted with asyncExec so it runs after the current focus event finishes, once
      // the combo holds the row's value; a row already set to Custom then reopens the pattern
      // dialog.
      numericFormatCombo.addFocusListener(new FocusListener() {

		public void focusLost(FocusEvent e) {			
		}

		public void focusGained(FocusEvent e) {
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					setCustom(numericFormatCombo);
				}
			});
		}
      });

	  // Both checkbox columns rely on modify to toggle the row's flag.
	  cellEditors[USE_CUSTOM_FONT_COLUMN_INDEX] = new CheckboxCellEditor(table);
	  cellEditors[COLUMN_ACTIVE] = new CheckboxCellEditor(table);
	  
      tableViewer.setCellEditors(cellEditors);

      // Set the cell modifier for the viewer
      tableViewer.setCellModifier(new TableCellModifier());

      // The live list is the input, so direct changes to itemDataList show after the next refresh.
      tableViewer.setInput(itemDataList);

      tableViewer.refresh();
   }

   /**
    * Returns the combo index of the row's format label, or -1 if it is not in the list.
    */
   protected Object getValueNF(TerminalColumnsTableItemData tableItemData) {
	   return numericFormatNamesList.indexOf(tableItemData.numericFormat);
   }

/**
 * Acts only when the combo's chosen label is Custom: it ends the cell edit, asks for a
 * DecimalFormat-style pattern, and stores the result on the first row of the viewer selection, so
 * a row must be selected.
 */
protected void setCustom(final CCombo numericFormatCombo) {
	int selectionIndex = numericFormatCombo.getSelectionIndex();
	
	// -1 means the combo has no chosen item.
	if(selectionIndex < 0)
			return;

	String selection = numericFormatCombo.getItem(selectionIndex);
	
    StructuredSelection selectionTableItem = (StructuredSelection)tableViewer.getSelection();    		  
    TerminalColumnsTableItemData item= (TerminalColumnsTableItemData) selectionTableItem.getFirstElement(); 

    if(selection.equals(Messages.dlg_TerminalColumnsPage_Custom)) {
    	// Editing is cancelled first so the cell editor does not also push its combo value through
    	// modify; the dialog's outcome is written directly to the row instead.
    	tableViewer.cancelEditing();
    	
    	// digitTrim supplies the default pattern and also tests typed patterns against the numeric
    	// formatting helper from the tree document's preferences.
    	final MathUtils.DecimalDigitFormat digitTrim = MathUtils.createDigitTrimmer(false);
        final NumericFormatting nf = TreePreferencesRegistry.getTreePreferences(treeDocument).getPrefsCache().getNumericFormattingHelper();

        // A null or empty pattern starts the dialog with the trimmer's default pattern, which is
        // also stored on the row; an existing pattern is loaded into the trimmer instead.
        if(item.customNumericFormat == null || item.customNumericFormat.isEmpty())
        	item.customNumericFormat = digitTrim.getFormatPattern();
        else
        	digitTrim.setFormatPattern(item.customNumericFormat, nf);
    	
        InputDialog inputDialog = new InputDialog(getShell(),
                "Column Format String", 
                "Enter a valid numeric format string:\n(To remove custom format, delete the entire string.)",
                item.customNumericFormat, 
                new IInputValidator() {
			// Returning null accepts the text; a non-null string is shown as the error and OK
			// stays disabled.
			public String isValid(String newText) {
				// Empty text is accepted because it is how the user removes the custom format;
				// after OK it switches the row to None.
				if(newText.trim().isEmpty()) //allow empty strings for custom formats
					return null;

				// A pattern counts as valid when both setting it and formatting a sample value
				// complete without an exception.
				try {
					digitTrim.setFormatPattern(newText, nf);
					digitTrim.format(308641.0); //check for validity
				} catch(Exception e) {
					return "DecimalFormat examples: \"US$#,###.00\" or \"##.#%\" or \"$#,### K\"";

				}
				return null;
			}
		});

        		
        int returnCode = inputDialog.open();

        // Any result except Cancel is taken as OK. The text is trimmed, for example "  0.0% "
        // becomes "0.0%". Empty text sets None and keeps the old pattern; any other text sets
        // Custom and stores it.
        if (returnCode != InputDialog.CANCEL) {
        	String text = inputDialog.getValue().trim();

        	if (text.isEmpty()) {
        		item.numericFormat = Messages.dlg_TerminalColumnsPage_None;
        	} else {
                item.numericFormat = Messages.dlg_TerminalColumnsPage_Custom;
        	    item.customNumericFormat = text;
        	}
        }
    	tableViewer.refresh();    	
    }
}

   /**
    * Add and Remove come from DialogApplicationUtilities, Up and Down are plain push items; all
    * except Add start disabled until a row is selected.
    */
   private ToolBar createToolBar() {
      final ToolBar result = new ToolBar(this, SWT.RIGHT_TO_LEFT);
      final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
      result.setLayoutData(gridData);

      itemRemove = DialogApplicationUtilities.createRemoveToolItem(result, Messages.dlg_DialogUtilites_Remove);
      itemAdd = DialogApplicationUtilities.createAddToolItem(result, Messages.dlg_DialogUtilites_Add);
      itemAdd.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(final SelectionEvent event) {
            // Add a new item
            final Integer newIndex = itemDataList.size() == 0 ? 1 : itemDataList.get(itemDataList.size() - 1).index + 1;
            // The new index is one more than the last row's index, or 1 for an empty list; for
            // rows 1..3 that gives 4 and the header "Column4". This relies on fixIndexes keeping
            // the list in index order. A null format data makes addItem use Standard.
            addItem(newIndex, "Column" + newIndex, ColumnType.columnCalc_ev, "", ColumnAlgorithm.WEIGHTED, null, false, null, true);

            fixIndexes();

            tableViewer.refresh();
            // After fixIndexes the new row is last; selecting it enables remove and the move
            // buttons.
            tableViewer.setSelection(new StructuredSelection(itemDataList.get(itemDataList.size() - 1)));
         }

      });
      itemRemove.setEnabled(false);
      itemRemove.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(final SelectionEvent event) {
            // Each SWT item's data is the row object, which is removed from the list; renumbering
            // then closes the gap so indexes stay 1..n.
            final TableItem[] selectedItems = table.getSelection();
            for (final TableItem selectedItem : selectedItems) {
               itemDataList.remove(selectedItem.getData());
            }

            fixIndexes();
            // Refresh the table viewer
            tableViewer.refresh();
         }

      });

      itemUp = new ToolItem(result, SWT.PUSH);
      itemUp.setToolTipText(Messages.dlg_TerminalColumnsTableEditor_MoveItemUp);
      itemUp.setText(Messages.dlg_TerminalColumnsTableEditor_Up);
      itemUp.setEnabled(false);
      itemUp.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(final SelectionEvent event) {
            move(true);
         }

      });

      itemDown = new ToolItem(result, SWT.PUSH);
      itemDown.setToolTipText(Messages.dlg_TerminalColumnsTableEditor_MoveItemDown);
      itemDown.setText(Messages.dlg_TerminalColumnsTableEditor_Down);
      itemDown.setEnabled(false);
      itemDown.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(final SelectionEvent event) {
            move(false);
         }

      });

      return result;
   }

   /**
    * Sorts by index, which is stable so ties keep list order, then renumbers from 1; for example
    * indexes 2, 5, 9 become 1, 2, 3.
    */
   protected void fixIndexes() {
      if (itemDataList.size() > 0) {
         Collections.sort(itemDataList);

         //
         // Renumber the items.
         //
         int i = 1;
         for (final TerminalColumnsTableItemData item : itemDataList) {
            item.index = Integer.valueOf(i++);
         }
      }
   }

   /**
    * Swaps each selected row's index with its neighbour's, then renumbers and reselects one row.
    * Rows are handled top first when moving up and bottom first when moving down, so each swap
    * sees the indexes left by the one before and a selected block moves together.
    */
   protected void move(final boolean up) {
      // With fewer than two rows there is nothing to swap.
      if (table.getItemCount() < 2)
         return;

      int indexForSelection = 0;

      final TableItem[] selection = table.getSelection();
      final List<TerminalColumnsTableItemData> selectedData = new ArrayList<TerminalColumnsTableItemData>();
      for (final TableItem selectedItem : selection) {
         selectedData.add((TerminalColumnsTableItemData)selectedItem.getData());
      }
      Collections.sort(selectedData);
      if (!up) {
         Collections.reverse(selectedData);
      }
      for (final TerminalColumnsTableItemData data : selectedData) {

         if (up) {
            final int oldIndex = data.index;
            indexForSelection = oldIndex - 1;
            if (oldIndex > 1) {
               data.index = oldIndex - 1;

               indexForSelection = oldIndex - 1 - 1;
               final TerminalColumnsTableItemData item = findItem(oldIndex - 1, data);
               item.index = oldIndex;
            }
         } else {
            final int oldIndex = data.index;
            indexForSelection = oldIndex - 1;
            // The bottom row's index equals the item count, so it stays where it is.
            if (oldIndex < table.getItemCount()) {
               data.index = oldIndex + 1;

               indexForSelection = oldIndex;
               // The row below an item with index k has index k + 1.
               final TerminalColumnsTableItemData itemBelow = findItem(oldIndex + 1, data);
               itemBelow.index = oldIndex;
            }
         }
      }

      fixIndexes();
      tableViewer.refresh();

      // Only one row is reselected, at the zero-based position set for the last row processed;
      // moving index 3 up gives position 1, which is the moved row.
      tableViewer.setSelection(null);
      final Object element = tableViewer.getElementAt(indexForSelection);
      final ISelection newSelection = new StructuredSelection(element);
      tableViewer.setSelection(newSelection);
   }

   /**
    * Finds the row with the given index other than exclude, which already holds that index after
    * the swap's first assignment; returns null if none is found.
    */
   private TerminalColumnsTableItemData findItem(final int index, final TerminalColumnsTableItemData exclude) {
      for (final TerminalColumnsTableItemData item : itemDataList) {
         if (item != exclude && item.index.intValue() == index)
            return item;
      }
      return null;
   }

   /**
    * Enable/disable table editor widgets
    */
   public void setTableEnabled(final boolean enabled) {
      table.setEnabled(enabled);
      itemAdd.setEnabled(enabled);
      // Even when enabling, remove and move stay off unless rows are selected.
      itemRemove.setEnabled(enabled && table.getSelectionCount() > 0);
      itemUp.setEnabled(enabled && table.getSelectionCount() > 0);
      itemDown.setEnabled(enabled && table.getSelectionCount() > 0);
   }

   /**
    * Returns the live list, not a copy.
    */
   public List<TerminalColumnsTableItemData> getItemDataList() {
      return itemDataList;
   }

   /**
    * Appends a row, turning enums into labels by scanning the maps and storing the empty string if
    * no label matches. A null columnNFData means Standard with an empty pattern, and a null
    * fontData means the workbench default font. It neither renumbers nor refreshes, so callers
    * follow up with refresh.
    */
   public void addItem(final Integer index,
                       final String header,
                       final PrefConst.ColumnType calculationColumnType,
                       final String customCalculation,
                       final ColumnAlgorithm algorithm,
                       final ColumnNFData columnNFData,
                       final boolean useCustomFont,
                       final FontDataEx fontData,
                       final boolean columnActive) {
      String numericFormat = "";
      String calculation = "";   
      for (Map.Entry<String, PrefConst.ColumnType> entry : calculationNames.entrySet()) {
    	  if (entry.getValue().equals(calculationColumnType))
    		  calculation = entry.getKey();
      }
       ColumnNFData columnNF = columnNFData;
       if (columnNFData == null) {
			columnNF = new PrefConst.ColumnNFData();
			columnNF.columnNF = ColumnNF.columnNumericFormat_EV;
			columnNF.customNF = "";
		}
       
      for (Map.Entry<String, PrefConst.ColumnNF> entry : numericFormatNames.entrySet()) {
    	  if (entry.getValue().equals(columnNF.columnNF))
    		  numericFormat = entry.getKey();
      }
       
      this.itemDataList.add(new TerminalColumnsTableItemData(index, header, calculation, customCalculation, algorithm, numericFormat, columnNF.customNF, useCustomFont, 
      fontData == null ? new FontDataEx(PreferenceConverter.getFontData(PlatformUI.getPreferenceStore(),"Appearance.defaultFont")): fontData, columnActive));
   }

   /**
    * Stops sorting by index, so the viewer then shows rows in list order.
    */
   public void removeSorter() {
      tableViewer.setSorter(null);
   }

   /**
    * Renumbers the rows 1..n and then redraws; call this after addItem or other direct list
    * changes.
    */
   public void refresh() {
      fixIndexes();
      tableViewer.refresh();
   }

}
