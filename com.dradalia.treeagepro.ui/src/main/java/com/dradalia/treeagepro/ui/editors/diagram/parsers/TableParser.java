/*
 * Renders a table element shown on the diagram as read-only, multi-line text. The print string
 * reaches the Table through the diagram Node that the adapter returns. It gives the table name,
 * then a header line of column labels, then one line per row with the row index and its values,
 * each formatted by the document's active preferences. Edits are refused: no parse command, an
 * uneditable status, and an edit string equal to the print string. Any notification sent by a
 * Table counts as affecting the label, so every change to a table refreshes it.
 */
package com.dradalia.treeagepro.ui.editors.diagram.parsers;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.TableUtils;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParserEditStatus;
import org.eclipse.gmf.runtime.common.ui.services.parser.ParserEditStatus;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * For table node.
 */
public class TableParser implements IParser
{
	@Override
	public String getPrintString(IAdaptable element, int flags)
	{
		// Assumes the adapter yields a notation Node whose element is a Table; any other object
		// makes a cast throw ClassCastException.
		Node diagramNode = (Node) element.getAdapter(EObject.class);
		Table table = (Table) diagramNode.getElement();

		return formatPrintString(table);
	}

	public ICommand getParseCommand(IAdaptable element, String newString, int flags)
	{
		return null;
	}

	public IParserEditStatus isValidEditString(IAdaptable element, String editString)
	{
		// Together with the null parse command, this keeps the label from ever being edited back
		// into the model.
		return ParserEditStatus.UNEDITABLE_STATUS;
	}

	public String getEditString(IAdaptable element, int flags)
	{
		return getPrintString(element, flags);
	}

	public IContentAssistProcessor getCompletionProcessor(IAdaptable element)
	{
		return null;
	}

	public boolean isAffectingEvent(Object event, int eventType)
	{
		// The event is cast to an EMF Notification, and the feature that changed is not checked.
		Notification notification = (Notification) event;

		Object element = notification.getNotifier();
		return element instanceof Table;
	}

	/**
	 * Formats the table name, column headers and rows as text.
	 */
	private String formatPrintString(Table table)
	{
		if (table == null)
			return "";
		final StringBuilder sb = new StringBuilder(table.getNameID());

		// Add table content
		if (!table.getRows().isEmpty())
		{

			// Get column headers
			TableUtils tu = new TableUtils(table);
			// The header loop is bounded by getColumnsCount, not by this list's size, so the list
			// must hold at least that many labels.
			List<String> columnsList = tu.getColumnLabels();
			sb.append('\n');
			sb.append(Messages.dlg_TableParser_Index);
			for (int col = 0; col < table.getColumnsCount(); ++col)
			{
				// Columns are separated by four spaces in the header and eight in the rows, with
				// no width alignment, so the text is not a true grid.
				sb.append("    ");
				String colTxt = columnsList.get(col);
				// A null label falls back to the generic value label plus a 1-based number; a
				// third column with no label shows that label followed by 3.
				if (colTxt != null)
					sb.append(colTxt);
				else
					sb.append(Messages.dlg_TableParser_Value + (col + 1));
			}

			// Resolve preferences and format
			final TreePreferencesCache prefsCache = new TreePreferencesCache(table.getDocument()
					.getActivePreferencesSet());

			// Append values:
			for (Iterator<TableRow> rowsIter = table.getRows().iterator(); rowsIter.hasNext();)
			{
				TableRow row = rowsIter.next();
				sb.append('\n');
				// The row index goes through the same regional formatter as the values, so it
				// follows the document's decimal conventions.
				sb.append(prefsCache.formatRegional(row.getIndex()));
				for (Iterator<Double> valuesIter = row.getValues().iterator(); valuesIter.hasNext();)
				{
					Double val = valuesIter.next();
					sb.append("        ");
					sb.append(prefsCache.formatRegional(val.doubleValue()));
				}
			}
		}

		return sb.toString();
	}
}
