package com.dradalia.treeagepro.ui.widgets;

import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A <code>Composite</code> widget for selecting a markov state from a list.
 */
public class JumpStateEditor extends Composite
{
   private final TableViewer tableViewer;

   /**
    * Creates a new {@link JumpStateEditor} with the specified parent and states list.
    * @param parent the parent control.
    * @param states the states list.
    */
   public JumpStateEditor(final Composite parent, List<String> states)
   {
      super(parent, SWT.NONE);

      {
         GridLayout layout = new GridLayout();
         // Zero margins keep the table flush with this composite's edges.
         layout.marginHeight = 0;
         layout.marginWidth = 0;
         this.setLayout(layout);
      }
      this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

      final Composite tableHolder = new Composite(this, SWT.NONE);
      final GridData tableHolderGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
      tableHolder.setLayoutData(tableHolderGridData);

      final TableColumnLayout layout = new TableColumnLayout();
      tableHolder.setLayout(layout);

      // Without SWT.MULTI only one state can be selected, matching the single value returned by
      // getSelectedJumpState.
      final Table table = new Table(tableHolder, SWT.FULL_SELECTION | SWT.BORDER);
      table.setLinesVisible(true);

      final TableColumn col = new TableColumn(table, SWT.NONE);
      final ColumnWeightData colData = new ColumnWeightData(1);
      layout.setColumnData(col, colData);

      tableViewer = new TableViewer(table);
      tableViewer.setContentProvider(new ArrayContentProvider());
      tableViewer.setInput(states);

      // Compute preferred size based on layout
      final Point preferredSize = tableHolder.computeSize(SWT.DEFAULT, SWT.DEFAULT);
      // The size hints are at least 400 x 350 pixels, and a larger preferred size wins. A
      // preferred size of 520 x 200 gives 520 x 350.
      tableHolderGridData.widthHint = Math.max(400, preferredSize.x);
      tableHolderGridData.heightHint = Math.max(350,preferredSize.y);

   }

   @Override
   public void setEnabled(boolean enabled)
   {
      // In SWT a child keeps its own enabled flag, so the table is set directly to make its
      // getEnabled match this composite.
      tableViewer.getTable().setEnabled(enabled);
      super.setEnabled(enabled);
   }

   /**
    * Gets the selected jump state.
    * @return the selected jump state
    */
   public String getSelectedJumpState()
   {
      Object selectedState = ((StructuredSelection) tableViewer.getSelection()).getFirstElement();
      // Returns null when nothing is selected. Otherwise it returns the selected element's string
      // form.
      return selectedState == null ? null : String.valueOf(selectedState);
   }

   /**
    * Sets the selected jump state to be highlighted.
    * @param state the selected jump state
    */
   public void setSelectedState(final String state)
   {
      if(state != null)
      {
         // A null state leaves the current selection as it is. A state not in the list selects
         // nothing.
         tableViewer.setSelection(new StructuredSelection(state));
      }
   }

   /**
    * Gets the <code>TableViewer</code> of markov states.
    * @return the <code>TableViewer</code>.
    */
   public TableViewer getTableViewer()
   {
      return tableViewer;
   }
}
