/*
 * Supplies the text, icon and tooltip for each column of a validation results table. One instance
 * is built per column with that column's index, and each call casts the row element to
 * ValidationPage.ValidationTableItem and picks the field that belongs to the index. Column 0 shows
 * only a status icon and columns 1 to 4 show text. Every column uses the same description tooltip.
 */
package com.dradalia.treeagepro.ui.views.validation;

import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.validation.ValidationStatus;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

class ValidationTableColumnProvider extends ColumnLabelProvider
{

   /**
    * Set once in the constructor. Any index outside 0 to 4 gets neither text nor an image.
    */
   final int columnIndex;

   public ValidationTableColumnProvider(int columnIndex)
   {
      this.columnIndex = columnIndex;
   }

   @Override
   public String getText(Object element)
   {
      ValidationPage.ValidationTableItem item = (ValidationPage.ValidationTableItem) element;

      // Column 0, and any unknown index, falls through to null, so the icon column has no text.
      if (this.columnIndex == 1)
      {
         return item.name;
      }
      else if (this.columnIndex == 2)
      {
         return item.message;
      }
      else if (this.columnIndex == 3)
      {
         // Column 3 shows the item's source as a display name from ValidationLogView, not the raw
         // source value.
         return ValidationLogView.getSourceName(item.source);
      }
      else if (this.columnIndex == 4)
      {
         return item.description;
      }

      return null;

   }

   @Override
   public Image getImage(Object element)
   {
      ValidationPage.ValidationTableItem item = (ValidationPage.ValidationTableItem) element;

      if (this.columnIndex == 0)
      {
         return getImage(item.status);
      }
      return null;
   }

   /**
    * Static, so a status icon can be looked up without a column instance. PROCESSOR_ERROR and
    * VALIDATION_ERROR share the error icon, and any status with no case returns null. A null
    * status throws NullPointerException from the switch.
    */
   public static Image getImage(ValidationStatus.Status status)
   {
      switch(status)
      {
         case SUCCESS  : return Activator.getDefault().getImage("icons/etool16/ok_state.png");
         case INFO     : return Activator.getDefault().getImage("icons/etool16/info_state.gif");
         case PROCESSOR_ERROR    :
         case VALIDATION_ERROR    : return Activator.getDefault().getImage("icons/etool16/error_state.png");
         case WARNING  : return Activator.getDefault().getImage("icons/etool16/warning_state.png");
         default       : break;
      }
      return null;
   }
   
   
   /* ============================================================================ */
   /*                        TOOL TIP SUPPORT METHODS                              */
   /* ============================================================================ */

   /**
    * {@inheritDoc}
    */
   @Override
   public int getToolTipDisplayDelayTime(final Object object)
   {
      // JFace reads these values as milliseconds, so the tooltip appears after 100 ms and stays up
      // for 10 seconds.
      return 100;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getToolTipTimeDisplayed(final Object object)
   {
      return 10000;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getToolTipText(Object element)
   {
      ValidationPage.ValidationTableItem item = (ValidationPage.ValidationTableItem) element;
      // A blank or whitespace-only description returns null, so no tooltip appears. For example, "
      // " trims to empty.
      return item.description!=null && !item.description.trim().isEmpty() ? item.description : null;
   }
}
