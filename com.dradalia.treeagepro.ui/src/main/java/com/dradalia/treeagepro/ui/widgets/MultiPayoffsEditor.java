/*
 * Builds an editable grid of payoff formulas with one row per payoff entry and one column per node
 * on a path. The cell in node column i shows entry i of that row's values list. Edits write
 * straight into the lists the caller passed in, so results are read back from the same objects
 * through getPayoffsDataList. A Copy control overwrites each row's values with the value of one
 * chosen node. Construction first sizes the columns from a blank copy of the data, then shows the
 * real data and opens the first row's first node cell for editing.
 */
package com.dradalia.treeagepro.ui.widgets;

import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;

public final class MultiPayoffsEditor extends Composite
{
   
   /**
    * This is the caller's own list, not a copy. Cell edits and the Copy button change its values
    * lists in place, so each values list must be mutable and hold one entry per path node.
    */
   private final List<MultiPayoffsData> payoffsDataList;
   
   public List<MultiPayoffsData> getPayoffsDataList()
   {
      return payoffsDataList;
   }

   
   /**
    * One table row. name fills the first column, and values holds one formula string per path node
    * in column order. index is copied into the blank sizing rows but is not otherwise read here.
    */
   public static final class MultiPayoffsData
   {
      private final int index;
      private final String name;
      private final List<String> values;
      
      public MultiPayoffsData(final int index, final String name, final List<String> values)
      {
         this.index = index;
         this.name = name;
         this.values = values;
      }

      public int index()
      {
         return index;
      }

      public String name()
      {
         return name;
      }

      public List<String> values()
      {
         return values;
      }
   }
   
   /**
    * originalPayoffsData must not be empty, because the first row is opened for editing below.
    * Each row's values must follow the order of pathNodes.
    */
   public MultiPayoffsEditor(final Composite parent, final List<TreeNode> pathNodes, final List<MultiPayoffsData> originalPayoffsData)
   {
      super(parent, SWT.NONE);
      this.payoffsDataList = originalPayoffsData;
      setLayout(new GridLayout());
      setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      
      final Composite tableComposite = new Composite(this, SWT.NONE);
      tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      final TableColumnLayout tableColumnLayout = new TableColumnLayout();
      tableComposite.setLayout(tableColumnLayout);
      final TableViewer tableViewer = new TableViewer(tableComposite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
      tableViewer.getTable().setLinesVisible(true);
      tableViewer.getTable().setHeaderVisible(true);
      tableViewer.setContentProvider(ArrayContentProvider.getInstance());
      
      final TableViewerColumn payoffNameColumn = new TableViewerColumn(tableViewer, SWT.NONE);
      payoffNameColumn.getColumn().setText("Payoff");
      payoffNameColumn.setLabelProvider(new ColumnLabelProvider() 
      {
         @Override
         public String getText(final Object element)
         {
            return ((MultiPayoffsData) element).name;
         }
      });
      tableColumnLayout.setColumnData(payoffNameColumn.getColumn(), new ColumnWeightData(1));
      
      // Node i sits in table column i + 1, after the name column, and reads and writes
      // values.get(i). This offset is why the first node cell is opened at column 1.
      for (int i = 0; i < pathNodes.size(); ++i)
      {
         final TableViewerColumn nodeColumn = new TableViewerColumn(tableViewer, SWT.NONE);
         nodeColumn.getColumn().setText(pathNodes.get(i).getLabelTrimmed());
         nodeColumn.setLabelProvider(new MultiPayoffColumnLabelProvider(i));
         nodeColumn.setEditingSupport(new MultiPayoffEditingSupport(tableViewer, i, pathNodes.get(i)));
         tableColumnLayout.setColumnData(nodeColumn.getColumn(), new ColumnWeightData(1));
      }
      
      // These blank rows have the same row count and value counts as the real data. When the
      // columns are packed, they measure only header labels and payoff names, not formula text.
      final List<MultiPayoffsData> emptyPayoffs = IterableUtil.mapList(originalPayoffsData, d -> new MultiPayoffsData(d.index, d.name, Collections.nCopies(d.values.size(), "")));
      tableViewer.setInput(emptyPayoffs);
      setPreferredColumnWidths(tableViewer, tableColumnLayout);
      // The real rows replace the blanks only after sizing, so long formulas do not widen the
      // columns.
      tableViewer.setInput(originalPayoffsData);
      tableViewer.editElement(originalPayoffsData.get(0), 1);

      addCopyButton(pathNodes, tableViewer);
   }

   /**
    * Packs each column to its content. The name column keeps its packed width, while node columns
    * are widened to at least 150 px. The name column gets weight 1 and node columns weight 2, each
    * with its packed width as the minimum. Example: a node column that packs to 90 px is set 150
    * px wide but registered with minimum width 90 and weight 2.
    */
   private static void setPreferredColumnWidths(final TableViewer tableViewer, final TableColumnLayout tableColumnLayout)
   {
      // Refreshing first ensures pack measures the rows of the current input.
      tableViewer.refresh();
      final TableColumn[] columns = tableViewer.getTable().getColumns();
      for (int i = 0; i < columns.length; ++i)
      {
         final TableColumn column = columns[i];
         column.pack();
         final int colWidth = column.getWidth();
         column.setWidth(Math.max(colWidth, i == 0 ? 0 : 150));
         tableColumnLayout.setColumnData(column, new ColumnWeightData(i == 0 ? 1 : 2, colWidth));
      }
   }

   private void addCopyButton(final List<TreeNode> pathNodes, final TableViewer tableViewer)
   {
      final Composite dataCopyComposite = new Composite(this, SWT.NONE);
      final GridLayout dataCopyLayout = GridLayoutFactory.fillDefaults().numColumns(3).create();
      dataCopyComposite.setLayout(dataCopyLayout);
      final Label label = new Label(dataCopyComposite, SWT.NONE);
      label.setText("Copy all payoffs from this node to other nodes:");

      final Combo combo = new Combo(dataCopyComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
      // The items follow the order of pathNodes, so the selected combo index is also the values
      // index for that node.
      combo.setItems(pathNodes.stream().map(TreeElement::getLabelTrimmed).toArray(String[]::new));
      combo.select(0);

      final Button button = new Button(dataCopyComposite, SWT.PUSH);
      button.setText("Copy");
      button.addSelectionListener((SimpleSelectionListener) () -> {
         // Every value except the one at the selected index takes the selected value. For example,
         // [a, b, c] with index 1 selected becomes [b, b, b].
         final int selectedIndex = combo.getSelectionIndex();
         for (final MultiPayoffsData data : payoffsDataList)
         {
            for (int i = 0; i < data.values().size(); ++i)
            {
               if (i != selectedIndex)
               {
                  data.values().set(i, data.values().get(selectedIndex));
               }
            }
         }
         // The lists were changed directly rather than through the viewer, so a refresh is needed
         // to show the new values.
         tableViewer.refresh();
      });
   }

   private static final class MultiPayoffEditingSupport extends EditingSupport
   {
      private final TableViewer tableViewer;
      private final int colIndex;
      private final TreeNode node;
      private CellEditor cellEditor;

      private MultiPayoffEditingSupport(final TableViewer viewer, final int colIndex, final TreeNode node)
      {
         super(viewer);
         this.tableViewer = viewer;
         this.colIndex = colIndex;
         this.node = node;
      }

      @Override
      protected CellEditor getCellEditor(final Object element)
      {
         // One formula editor is created per column on first edit and reused, bound to this
         // column's node in the payoff context.
         if (cellEditor == null)
         {
            cellEditor = FormulaCellEditor.create(tableViewer.getTable(), node, FormulaEditor.FormulaEditorContext.PAYOFF);
         }
         return cellEditor;
      }

      @Override
      protected boolean canEdit(final Object element)
      {
         return true;
      }

      @Override
      protected Object getValue(final Object element)
      {
         final MultiPayoffsData data = (MultiPayoffsData) element;
         // The editor starts from this column's formula string for the row.
         return data.values.get(colIndex);
      }

      @Override
      protected void setValue(final Object element, final Object value)
      {
         final MultiPayoffsData data = (MultiPayoffsData) element;
         // The edit goes into the row's shared list, so it reaches the caller's payoffsDataList.
         // update then redraws that row.
         data.values.set(colIndex, (String) value);
         getViewer().update(element, null);
      }
   }
   
   private static final class MultiPayoffColumnLabelProvider extends ColumnLabelProvider
   {
      private final int colIndex;
      private MultiPayoffColumnLabelProvider(int colIndex)
      {
         this.colIndex = colIndex;
      }
      
      @Override
      public String getText(Object elem)
      {
         // Shows this column's formula string as it is stored, without evaluating it.
         return ((MultiPayoffsData) elem).values.get(colIndex);
      }
   }
}
