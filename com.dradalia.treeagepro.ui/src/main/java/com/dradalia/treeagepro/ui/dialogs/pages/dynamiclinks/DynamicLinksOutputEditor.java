/*
 * Edits the list of dynamic link outputs, each of which reads a named spreadsheet cell into a tree
 * variable. The constructor builds the table, buttons, viewer, cell editors and button listeners
 * in that order. onProviderUpdate refills the pool of spreadsheet cell names, and getFreeCellNames
 * derives from that pool the cells that no link uses yet, which both the add button and the link
 * combo rely on. Cell edits pass through TableCellModifier into the link objects. refresh then
 * reassigns tree variables from the variable definitions, redraws the viewer, rebuilds the
 * in-place combos and updates which buttons are enabled.
 */
package com.dradalia.treeagepro.ui.dialogs.pages.dynamiclinks;

import com.dradalia.treeagepro.dlink.DynamicLinksProvider;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs.LinkOutput;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomLabelProvider;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

public class DynamicLinksOutputEditor extends DynamicLinksTableEditor<DynamicLinkOutputFromSpreadsheet>
{
	/**
	 * Column property keys, in the same order as columnNames and the cell editor array;
	 * COL_PREVIEW is also used to block editing of that column.
	 */
	private static final String COL_IDX = "idx";
	private static final String COL_LINK = "link";
	private static final String COL_PREVIEW = "preview";
	private static final String COL_VARIABLE = "variable";
	private static final String COL_DESCRIPTION = "description";

	/**
	 * Maps tree variable names to their definition text; the keys feed the variable combo and the
	 * values are checked before a variable is assigned.
	 */
	private final Map<String, String> varDefinitions;
	/**
	 * Combo index i stands for treeVariables.get(i - 1), because index 0 is "Not Assigned".
	 */
	private List<String> treeVariables = new ArrayList<>();
	private Map<LinkOutput, String> linkToVarMap;
	private final static String[] columnNames = {
			Messages.dlg_DynamicLinksEditor_Index,
			Messages.dlg_DynamicLinksEditor_LinkedTo,
			Messages.dlg_DynamicLinksEditor_Preview,
			"Variable",
			Messages.dlg_DynamicLinksEditor_Description};
	/**
	 * Spreadsheet cell names from the last provider update; this stays empty when there is no
	 * provider, which makes getFreeCellNames return an empty list.
	 */
	private final List<String> fieldNames = new ArrayList<String>();
	/**
	 * Keeps the no-named-cells warning to one showing per editor instance.
	 */
	boolean warnedNames;

	public DynamicLinksOutputEditor(Composite parent, Map<String, String> varDefinitions,
		DynamicLinksPage dlPage)
	{
		super(parent, dlPage);
		this.varDefinitions = varDefinitions;
		// Snapshot of the keys in the map's iteration order, so combo positions stay stable across
		// refreshes.
		this.treeVariables = List.copyOf(varDefinitions.keySet());
		// The table must exist before the viewer is built, and the buttons must exist before
		// createActions attaches their listeners.
		createTable(columnNames);
		createButtons();
		createTableViewer();
		createTableEditor();
		createActions();
	}

///////////////////////////////////////////////

	public void refreshControls()
	{
		// to enable add button we need either valid clipboard (containing EXCEL cell name)
		// or we need current project to have some unassociated named cells
		boolean b = !dlPage.isClipboardEmpty() || !getFreeCellNames(null).isEmpty();
		buttonAdd.setEnabled(b);

		// The remove buttons depend on the link count and on the current row selection.
		buttonRemoveAllInputs.setEnabled(links.size() > 0);
		buttonRemoveInputs.setEnabled(table.getSelectionCount() > 0);
	}

	/**
	 * When dlProvider is null, fieldNames is left empty, so adding a link can only use the
	 * clipboard.
	 */
	public void onProviderUpdate(DynamicLinksProvider dlProvider, List<String> excelCellNames)
	{
		// avoid refreshing table during cell editing!
		if (tableViewer.isCellEditorActive())
			return;

		// This runs after the early return, so cell names kept during an active edit stay in place
		// until the next update.
		fieldNames.clear();
		if (dlProvider != null)
		{
			fieldNames.addAll(excelCellNames);

			// let's warn if there are no named cells
			if (links.size() == 0 && fieldNames.size() == 0)
				if (!warnedNames)
				{
					warnedNames = true;
					MessageDialog.openWarning(getShell(), Messages.dlg_DynamicLinksOutputEditor_cellNames,
						Messages.dlg_DynamicLinksOutputEditor_noNames);
				}
		}
		refresh();
	}

	///////////////////////////////////////////////

	private void createTableViewer()
	{
		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(new TableLabelProvider());
		// Rows are shown in ascending index order, whatever their position in links.
		tableViewer.setComparator(new ViewerComparator()
		{
			public int compare(Viewer viewer, Object e1, Object e2)
			{
				DynamicLinkOutputFromSpreadsheet p1 = (DynamicLinkOutputFromSpreadsheet)e1;
				DynamicLinkOutputFromSpreadsheet p2 = (DynamicLinkOutputFromSpreadsheet)e2;
				return p1.getIndex().compareTo(p2.getIndex());
			}
		});
		// The viewer holds the links list itself, so changes to links show up on the next
		// tableViewer.refresh.
		tableViewer.setInput(links);
	}

	private void createTableEditor()
	{
		tableViewer.setColumnProperties(new String[] {COL_IDX, COL_LINK, COL_PREVIEW, COL_VARIABLE, COL_DESCRIPTION});

		ComboBoxCellEditor linkEditor = createComboBoxEditor();
		ComboBoxCellEditor variableEditor = createComboBoxEditor();
		// "Not Assigned" sits at index 0, so a variable's combo index is its treeVariables
		// position plus one.
		variableEditor.setItems(
			Stream.concat(Stream.of("Not Assigned"), treeVariables.stream()).toArray(String[]::new));

		tableViewer.setCellEditors(new CellEditor[] {
			new TextCellEditor(table),
			linkEditor,
			null, 
			variableEditor,
			new TextCellEditor(table)
		});

		tableViewer.addSelectionChangedListener((SelectionChangedEvent e) -> refreshControls());
		// Rejects an index already held by another row before the normal modify runs. Typing "3"
		// while another row has index 3 shows an error and leaves the row unchanged; re-entering a
		// row's own index passes the getData() check.
		tableViewer.setCellModifier(new TableCellModifier()
		{
			@Override
			public void modify(Object element, String property, Object value)
			{
				// in case of changing index
				// verify if this index is in use
				if (property.equals(COL_IDX))
					for (DynamicLinkOutputFromSpreadsheet p : links)
						if (String.valueOf(p.getIndex()).equals(value))
							if (((TableItem)element).getData() != p)
							{
								MessageDialog.openError(getShell(),
									Messages.dlg_DynamicLinksOutputEditor_titleLinkIndex,
									Messages.dlg_DynamicLinksOutputEditor_linkIndex + value
									+ Messages.dlg_DynamicLinksOutputEditor_alreadyUsedForOutput
									+ p.getExcelVariable() + ".");
								return;
							}

				super.modify(element, property, value);
			}
		});
	}

	private ComboBoxCellEditor createComboBoxEditor()
	{
		// Starts with no items; the link combo is filled for each edit in getValue.
		ComboBoxCellEditor editor = new ComboBoxCellEditor(table, new String[]
			{}, SWT.READ_ONLY);
		editor.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION |
			ComboBoxCellEditor.DROP_DOWN_ON_KEY_ACTIVATION);
		return editor;
	}

	private void createActions()
	{
		buttonAdd.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Uses the clipboard cell if it names a free cell, and selects the existing row if
				// that cell is already linked. Otherwise it falls back to the first free cell.
				String cellRef = dlPage.getClipboardCellName();

				if (cellRef != null)
				{
					// see if this cell is already in use
					for (int i = 0; i < links.size(); ++i)
						if (links.get(i).getExcelVariable().equals(cellRef))
						{
							table.select(i);
							return; // don't add, select existing
						}

					// is clipboard containing valid named cell
					if (!getFreeCellNames(null).contains(cellRef))
						cellRef = null;
				}

				if (cellRef == null)
				{
					// If no provider can be obtained, the click does nothing.
					if (dlPage.getOrOpenDlinkProvider() == null)
						return;

					// let's choose any free cell...
					List<String> freeCells = getFreeCellNames(null);
					if (!freeCells.isEmpty())
						cellRef = freeCells.get(0);
				}
				if (cellRef != null)
				{
					int newIdx = DynamicLinkPrefs.sortAndGetNewLinkOutputIndex(links);
					if (links.add(
						new DynamicLinkOutputFromSpreadsheet(
							newIdx,
							cellRef,
							"", ""))) //$NON-NLS-1$
					{
						refresh();
						table.select(links.size() - 1);
						tableViewer.reveal(links.get(links.size() - 1));
					}
				} else
				{
					MessageDialog.openInformation(getShell(),
						Messages.dlg_DynamicLinksEditor_AddDynamicLink,
						Messages.dlg_DynamicLinksEditor_NoNamedCell);
				}

				// Runs on every path that gets here, including after the no-named-cell message.
				refresh();
			}
		});

		buttonRemoveAllInputs.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				links.clear();
				refresh();
			}
		});
	}

	/**
	 * Copies fieldNames and removes each cell that a link uses, except varToInclude. With
	 * fieldNames [A, B, C], links on A and B, and varToInclude "B", the result is [B, C]. With
	 * null, every used cell is removed.
	 */
	private List<String> getFreeCellNames(String varToInclude)
	{
		// excel cell names free to use (maybe including excluded one)
		if (fieldNames.isEmpty())
			return Collections.emptyList();

		List<String> freeCells = new ArrayList<String>(fieldNames);
		for (DynamicLinkOutputFromSpreadsheet inp : links)
			if (!inp.getExcelVariable().equals(varToInclude))
				freeCells.remove(inp.getExcelVariable());
		return freeCells;
	}

	private class TableCellModifier implements ICellModifier
	{
		@Override
		public boolean canModify(Object element, String property)
		{
			// NOTE: cant edit preview column here
			return !COL_PREVIEW.equals(property);
		}

		@Override
		public Object getValue(Object element, String property)
		{
			DynamicLinkOutputFromSpreadsheet inp = (DynamicLinkOutputFromSpreadsheet)element;
			if (COL_LINK.equals(property))
			{
				// Passing the row's own cell keeps it in the list, so its position can be returned
				// as the current selection.
				List<String> freeCells = getFreeCellNames(inp.getExcelVariable());

				// set the list of candidate cells
				ComboBoxCellEditor editor = (ComboBoxCellEditor)tableViewer.getCellEditors()[1];
				editor.setItems(freeCells.toArray(new String[freeCells.size()]));
				// Yields -1 when the cell is not among the names, which modify treats as no
				// choice.
				return freeCells.indexOf(inp.getExcelVariable());
			} else if (COL_VARIABLE.equals(property))
			{
				String var = inp.getTreeVariable();
				if (var == null)
					return 0;
				// A variable missing from treeVariables gives -1 + 1 = 0, that is "Not Assigned".
				return treeVariables.indexOf(var) + 1;
			} else if (COL_DESCRIPTION.equals(property))
				return inp.getDescription();
			else if (COL_IDX.equals(property))
				return String.valueOf(inp.getIndex());
			return null;
		}

		@Override
		public void modify(Object element, String property, Object value)
		{
			// JFace passes the TableItem here but passes the model element to getValue, so the
			// link is taken from getData().
			TableItem item = (TableItem)element;
			DynamicLinkOutputFromSpreadsheet inp = (DynamicLinkOutputFromSpreadsheet)item.getData();
			if (COL_LINK.equals(property))
			{
				ComboBoxCellEditor editor = (ComboBoxCellEditor)tableViewer.getCellEditors()[1];
				if ((Integer)value >= 0)
					inp.setExcelVariable(editor.getItems()[(Integer)value]);
			} else if (COL_DESCRIPTION.equals(property))
				inp.setDescription(String.valueOf(value));
			else if (COL_VARIABLE.equals(property))
			{
				Integer index = (Integer)value;
				if (index > 0)
				{
					String key = treeVariables.get(index - 1);
					String value2 = varDefinitions.get(key);
					// A definition that is blank, or matches either expected form ignoring case,
					// is replaced without asking. For cell "Cost" at index 2 the forms are
					// BilinkName("Cost") and Bilink(2). Any answer other than OK (button 0) leaves
					// the link unchanged.
					String expectedValue = "BilinkName(\"" + inp.getExcelVariable() + "\")";
					String expectedValue2 = "Bilink(" + String.valueOf(inp.getIndex()) + ")";
					if (!value2.isBlank() && !value2.equalsIgnoreCase(expectedValue) && !value2.equalsIgnoreCase(expectedValue2))
						if (MessageDialog.open(MessageDialog.QUESTION_WITH_CANCEL, getShell(), "Overriding a variable",
								MessageFormat.format("Current definition ''{0}'' will be replaced by ''{1}''", value2, expectedValue), 0, "OK",
								"Cancel") != 0)
							return;
				}
				// Index 0 clears the assignment.
				inp.setTreeVariable(index == 0 ? null : treeVariables.get(index - 1));
			} else if (COL_IDX.equals(property))
				try
				{
					// Non-numeric text is ignored, and the table is not refreshed.
					inp.setIndex(Integer.parseInt((String)value));
				} catch (NumberFormatException e)
				{
					return;
				}
			refresh();
		}
	}

	private class TableLabelProvider extends CustomLabelProvider
	{
		@Override
		public String getColumnText(Object element, int columnIndex)
		{
			DynamicLinkOutputFromSpreadsheet ilp = (DynamicLinkOutputFromSpreadsheet)element;
			switch (columnIndex)
			{
			case 0: // index
				return String.valueOf(ilp.getIndex());
			case 1: // linked-to
				return ilp.getExcelVariable();
			case 2: // preview
				// The preview asks the provider for the cell's value each time a label is needed,
				// and any exception's message is shown in the cell instead.
				if (dlPage.getDlinkProvider() != null)
				{
					try
					{
						return String.valueOf(dlPage.getDlinkProvider().getCellValue(ilp.getExcelVariable()));
					} catch (Exception e)
					{
						return e.getMessage();
					}
				}
				return ""; //$NON-NLS-1$
			case 3: // variable
				String var = ilp.getTreeVariable();
				// A stored variable that is not a known tree variable is shown as "Not Assigned"
				// without changing the link.
				if (var != null && !treeVariables.contains(var))
					var = null;
				return (var == null || var.isEmpty()) ? "Not Assigned" : var;
			case 4: // description
				return ilp.getDescription();
			default:
				return ""; //$NON-NLS-1$
			}
		}
	}

	/**
	 * Kept across refreshes and handed to addComboEditors each time.
	 */
	private final List<TableEditor> editors = new ArrayList<>();

	@Override
	protected void refresh()
	{
		// Links found in the map get their tree variable overwritten, so a definition that refers
		// to a link takes the place of a manual choice at the next refresh. Links absent from the
		// map keep their value.
		linkToVarMap = DynamicLinkPrefs.linksToVarMap(varDefinitions, links);

		for (var link : links)
			if (linkToVarMap.containsKey(link))
				link.setTreeVariable(linkToVarMap.get(link));

		tableViewer.refresh();
		// cant change in place editing during tableItem change
		DynamicLinksPage.addComboEditors(table, tableViewer, editors, links::get, 1, 3);
		refreshControls();
		dlPage.reflowScrollComposite();
	}
}
