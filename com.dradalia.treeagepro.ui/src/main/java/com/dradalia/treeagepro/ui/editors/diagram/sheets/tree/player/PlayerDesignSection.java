/*
 * Shows a property-sheet section for designing a tree's player view, with two tables and a
 * checkbox. The variables table lists the document's variables plus, in red, assignable names for
 * which getVariableByName finds nothing. The analyses table lists non-sequence stored analyses
 * plus, in red, stored-analysis names with no non-sequence match. Ticking an "unlocked" cell adds
 * or removes a name in the player settings lists inside an EMF operation, then refresh rebuilds
 * both tables. createControls must run before refresh, which uses the widgets it builds, and
 * getFilter names the model changes this section reacts to.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.player;

import com.dradalia.model.tree.PlayerMode;
import com.dradalia.model.tree.PlayerSettings;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.actions.PlayerDesignRemoveElementAction;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeElementsViewSorter;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.Splitter;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * When the player is off, no editor is known or the resource is not validated, a prompt label
 * takes the space and the splitter with both tables is collapsed.
 */
public class PlayerDesignSection extends PlayerSection
{
	/**
	 * The vertical splitter holding both tables; refresh expands or collapses it against
	 * designPrompt.
	 */
	private Composite designFull;
	private Table variablesTable;
	private Table analysisTable;
	private Composite designPrompt;
	/**
	 * Shared prompt label whose text refresh switches between the inaccessible and prompt
	 * messages.
	 */
	private Label label;

	private TableViewer variablesTableViewer;
	private TableViewer analysisTableViewer;
	/**
	 * Checked means the player's editor is disabled; refresh keeps it in step with
	 * isEditorEnabled.
	 */
	private Button hideButton;

	/**
	 * The editor is replaced only when the part is a TreeDiagramEditor; for other parts the
	 * earlier editor value stays.
	 */
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection)
	{
		super.setInput(part, selection);
		if (!(part instanceof TreeDiagramEditor))
			return;
		editor = (TreeDiagramEditor) part;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh()
	{
		PlayerSettings playerSettings = getPlayerSettings();
		// Without settings, with the player off or with no editor, the section shows only the
		// inaccessible message and skips all table work.
		if (playerSettings == null || playerSettings.getMode() == PlayerMode.OFF || editor == null)
		{
			label.setText(Messages.PlayerDesignSection_Inaccessible);
			switchContent(designPrompt, designFull);
			return;
		}

		// Once the test above has passed, settings are non-null and not OFF, so only the
		// resource's validation decides: a validated resource shows the tables, while a missing or
		// unvalidated one shows the prompt.
		if (getResource() != null && getResource().isValidated() || playerSettings == null
				|| playerSettings.getMode() == PlayerMode.OFF)
		{
			switchContent(designFull, designPrompt);
		} else
		{
			label.setText(Messages.PlayerDesignSection_Prompt);
			switchContent(designPrompt, designFull);
			return;
		}

		// Guarding on disposal keeps refresh from failing when it runs after the widgets are gone.
		if (!variablesTable.isDisposed())
		{
			List<Object> variables = new ArrayList<Object>();
			for (Object var : getTreeDocument().getVariables())
			{
				variables.add(var);
			}

			// Names kept in the assignable list but matching no variable are added as plain
			// Strings so stale entries stay visible and removable.
			for (String glob : getPlayerSettings().getAssignableVariables())
			{
				if (getVariableByName(glob) == null)
				{
					variables.add(glob);
				}
			}

			variablesTableViewer.setInput(variables);
			variablesTableViewer.refresh();
			// Colouring runs after the viewer refresh because only then do the items for the new
			// input exist; String data marks the stale rows.
			for (TableItem item : variablesTable.getItems())
			{
				if (item.getData() instanceof String)
					item.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
			}
		}

		if (!analysisTable.isDisposed())
		{
			List<Object> analyses = new ArrayList<Object>();
			TreePreferencesSet activePrefsSet = getTreeDocument().getActivePreferencesSet();
			// The stored analyses are re-read from the active preferences set on every refresh, so
			// switching the active set changes the list.
			storedAnalysisPrefs = new StoredAnalysisPrefs(activePrefsSet);
			for (StoredAnalysisPrefs.StoredAnalysis sa : (List<StoredAnalysisPrefs.StoredAnalysis>) (List) storedAnalysisPrefs.getItems())
			{
				if (!sa.isSequence())
					analyses.add(sa);
			}

			for (String glob : getPlayerSettings().getStoredAnalysis())
			{
				StoredAnalysisPrefs.StoredAnalysis sa = getAnalysisByName(glob);
				// A name that is missing or belongs to a sequence becomes a red String row, since
				// sequences were left out of the loop above.
				if (sa == null || sa.isSequence())
					analyses.add(glob);
			}

			analysisTableViewer.setInput(analyses);
			analysisTableViewer.refresh();
			for (TableItem item : analysisTable.getItems())
			{
				if (item.getData() instanceof String)
					item.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
			}
		}

		hideButton.setSelection(getPlayerSettings() == null || !getPlayerSettings().isEditorEnabled());

		if (getPlayerSettings() != null)
		{
			// Each context menu is built only once; its listener keeps the settings list it was
			// given at that moment.
			if (variablesTable.getMenu() == null)
			{
				MenuManager menuManager = new MenuManager();
				menuManager.addMenuListener(new MenuListener(getPlayerSettings().getAssignableVariables(), variablesTableViewer));
				Menu menu = menuManager.createContextMenu(variablesTable);
				variablesTable.setMenu(menu);
				// Clearing the menu on every show lets menuAboutToShow add one fresh remove action
				// each time instead of stacking duplicates.
				menuManager.setRemoveAllWhenShown(true);
			}

			if (analysisTable.getMenu() == null)
			{
				MenuManager menuManager = new MenuManager();
				menuManager.addMenuListener(new MenuListener(getPlayerSettings().getStoredAnalysis(), analysisTableViewer));
				Menu menu = menuManager.createContextMenu(analysisTable);
				analysisTable.setMenu(menu);
				menuManager.setRemoveAllWhenShown(true);
			}
		}

		super.refresh();
	}

	/**
	 * Builds a remove action for the current table selection each time the menu opens, bound to
	 * the list that action removes from.
	 */
	class MenuListener implements IMenuListener
	{
		private final EList list;
		private final TableViewer viewer;

		public MenuListener(EList list, TableViewer viewer)
		{
			this.list = list;
			this.viewer = viewer;
		}

		@Override
		public void menuAboutToShow(IMenuManager menu)
		{
			IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
			PlayerDesignRemoveElementAction action = new PlayerDesignRemoveElementAction(getEditingDomain(), list);
			action.selectionChanged(sel);
			action.setText(Messages.PlayerModelSection_RemoveElement);
			menu.add(action);
		}
	}

	/**
	 * Gives the first control a new fill-both GridData, which also clears a heightHint of 0 set
	 * earlier, and collapses the second to zero height. The second control must already carry
	 * GridData, or the cast fails.
	 */
	private void switchContent(Control architect, Control prompt)
	{
		architect.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridData gd = (GridData) prompt.getLayoutData();
		gd.heightHint = 0;
		gd.grabExcessVerticalSpace = false;

		architect.getParent().layout();
	}

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage)
	{
		super.createControls(parent, aTabbedPropertySheetPage);

		// Variables sit in the top pane and analyses in the bottom, split 60/40.
		Splitter splitter = new Splitter(parent, SWT.VERTICAL);
		designFull = splitter;
		designFull.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite topComposite = DialogUtilities.createComposite(splitter, 1);
		Composite bottomComposite = DialogUtilities.createComposite(splitter, 1);

		splitter.setWeights(new int[]
		{ 60, 40 });

		createVariablesComposite(topComposite);
		createAnalysisComposite(bottomComposite);

		designPrompt = DialogUtilities.createComposite(parent, 1);
		label = new Label(designPrompt, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalIndent = 20;
		gd.verticalIndent = 20;
		label.setLayoutData(gd);

		// The prompt shows first and the tables stay collapsed until refresh decides otherwise.
		switchContent(designPrompt, designFull);
	}

	private void createVariablesComposite(Composite parent)
	{
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.PlayerDesignSection_Variables);

		Composite height = DialogUtilities.createComposite(parent, 1);
		variablesTable = DialogUtilities.createTable(height);
		variablesTable.setHeaderVisible(true);
		variablesTable.setLinesVisible(true);

		// Pairs of width and title: the loop runs length/2 = 4 times, and for example i = 2 reads
		// width 150 and the variable value title.
		Object[] tlbs =
		{ 150, Messages.dlg_VariablesTreeSection_name, 200, Messages.dlg_DistributionsSection_description, 150,
				Messages.dlg_GeneralPage_VariableValue, 80, Messages.PlayerDesignSection_Unlocked };

		for (int i = 0; i < tlbs.length / 2; i++)
		{
			TableColumn col = new TableColumn(variablesTable, SWT.LEFT);
			col.setWidth((int) tlbs[i * 2]);
			col.setText((String) tlbs[i * 2 + 1]);
		}
		createVariablesViewer(variablesTable);

		hideButton = DialogUtilities.createCheckBox(height, Messages.PlayerDesignSection_HideEditor, false);
		hideButton.setEnabled(true);
		// A checked box sends editorEnabled = false through a SetCommand on the command stack, so
		// the change can be undone.
		hideButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				SetCommand command = new SetCommand(editor.getEditingDomain(),
						getTreeDocument().getPlayerSettings(), TreePackage.Literals.PLAYER_SETTINGS__EDITOR_ENABLED, !hideButton.getSelection());
				editor.getEditingDomain().getCommandStack().execute(command);
			}
		});
		GridData gd = new GridData();
		gd.horizontalIndent = 20;
		gd.verticalIndent = 10;
		hideButton.setLayoutData(gd);
	}

	private void createAnalysisComposite(Composite parent)
	{
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.PlayerModelSection_StoredAnalyses);

		Composite slot = DialogUtilities.createComposite(parent, 2);

		analysisTable = DialogUtilities.createTable(slot);

		// An empty second column beside the table in the two-column slot.
		GridData gdata = new GridData(GridData.FILL, GridData.FILL, false, false);
		Composite bg = DialogUtilities.createComposite(slot, 1);
		bg.setLayoutData(gdata);

		TableColumn column = new TableColumn(analysisTable, SWT.LEFT);
		column.setWidth(150);
		column.setText(Messages.dlg_VariablesTreeSection_name);

		TableColumn unlockedColumn = new TableColumn(analysisTable, SWT.CENTER);
		unlockedColumn.setWidth(80);
		unlockedColumn.setText(Messages.PlayerDesignSection_Unlocked);

		createAnalysisViewer(analysisTable);
	}

	private void createVariablesViewer(Table table1)
	{
		variablesTableViewer = new TableViewer(table1);
		variablesTableViewer.setUseHashlookup(true);
		variablesTableViewer.setColumnProperties(vPropNames);
		variablesTableViewer.setComparator(new TreeElementsViewSorter());
		variablesTableViewer.setCellModifier(new PlayerDesignModifier());
		variablesTableViewer.setContentProvider(new ArrayContentProvider());
		variablesTableViewer.setLabelProvider(new PlayerLabelProvider(ViewerType.DesignVariables));

		// Slots follow the column order and vPropNames; the null slots 0 and 2 leave name and
		// value read-only, slot 1 edits the description as text and slot 3 toggles unlocked.
		CellEditor[] editors = new CellEditor[4];
		editors[1] = new TextCellEditor(table1);
		editors[3] = new CheckboxCellEditor(table1);
		variablesTableViewer.setCellEditors(editors);
	}

	private void createAnalysisViewer(Table table)
	{
		analysisTableViewer = new TableViewer(table);
		analysisTableViewer.setColumnProperties(aPropNames);
		analysisTableViewer.setCellModifier(new PlayerDesignModifier());
		analysisTableViewer.setContentProvider(new ArrayContentProvider());
		analysisTableViewer.setLabelProvider(new PlayerLabelProvider(ViewerType.DesignAnalysis));

		// Only column 1, the unlocked flag, is editable; the name column has no editor.
		CellEditor[] editors = new CellEditor[2];
		editors[1] = new CheckboxCellEditor(table);
		analysisTableViewer.setCellEditors(editors);
	}

	@SuppressWarnings("unchecked")
	private class PlayerDesignModifier implements ICellModifier
	{
		/**
		 * Red String rows stand for names with no matching variable or analysis, so none of their
		 * cells can be edited.
		 */
		public boolean canModify(Object element, String property)
		{
			if (element instanceof String)
			{
				// user cant modify variables which are global but not defined in current tree
				return false;
			}
			return true;
		}

		/**
		 * A property matching none of the branches yields an empty string.
		 */
		public Object getValue(Object element, String property)
		{
			if (vPropNames[1].equals(property))
			{
				/*
				 * 1: 'description' property is always the same as the variable's
				 * label
				 */
				return ((Variable) element).getLabel();
			} else if (vPropNames[3].equals(property))
			{
				/*
				 * 3: 'unlocked' property is true if and only if the variable
				 * appears in the assignableVariables list
				 */
				String var = ((Variable) element).getNameID();
				// Variables are keyed in the player settings by getNameID, not by label.
				return getPlayerSettings().getAssignableVariables().contains(var);
			} else if (aPropNames[1].equals(property))
			{
				/*
				 * 1: 'unlocked' property is true if and only if the analysis
				 * appears in the storedAnalysis list
				 */
				return getPlayerSettings().getStoredAnalysis().contains(((StoredAnalysisPrefs.StoredAnalysis) element).getName());
			}
			return "";
		}

		/**
		 * JFace passes the TableItem here, so the row object is read from getData. Value is a
		 * Boolean for checkbox cells and a String for the text cell.
		 */
		public void modify(final Object element, final String property, final Object value)
		{
			// Running the change as an AbstractEMFOperation on the editing domain keeps the list
			// edits inside a transaction recorded in the operation history.
			AbstractEMFOperation op = new AbstractEMFOperation(getEditingDomain(), "set player settings")
			{
				@Override
				protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
				{
					TableItem item = (TableItem) element;

					if (vPropNames[3].equals(property))
					{
						String var = ((Variable) item.getData()).getNameID();
						// Ticking adds the name and unticking removes it; a repeated tick adds it
						// again, since nothing checks whether it is already present.
						if ((Boolean) value)
							getPlayerSettings().getAssignableVariables().add(var);
						else
							getPlayerSettings().getAssignableVariables().remove(var);
					} else if (vPropNames[1].equals(property))
					{
						((Variable) item.getData()).setLabel(value.toString());
					} else if (aPropNames[1].equals(property))
					{
						StoredAnalysisPrefs.StoredAnalysis sa = (StoredAnalysisPrefs.StoredAnalysis) item.getData();
						if ((Boolean) value)
							getPlayerSettings().getStoredAnalysis().add(sa.getName());
						else
							getPlayerSettings().getStoredAnalysis().remove(sa.getName());
					}
					
					return Status.OK_STATUS;
				}
			};

			try
			{
				// A failed execution is only logged; refresh still runs and redraws from the
				// model.
				OperationHistoryFactory.getOperationHistory().execute(op, null, null);
			} catch (ExecutionException e)
			{
				LoggingUtil.getLog().error("", e);
			}

			// Refreshing rebuilds both tables so the checkbox and any red rows match the changed
			// lists.
			refresh();
		}
	}

	/**
	 * Reacts to changes of the document's variable list, any Variable, VariableDefinition or
	 * TreePreferencesSet, and the player's assignable and stored-analysis lists; changes to
	 * editorEnabled alone are not included.
	 */
	@Override
	public NotificationFilter getFilter()
	{
		return NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_DOCUMENT__VARIABLES)
				.or(NotificationFilter.createNotifierTypeFilter(Variable.class))
				.or(NotificationFilter.createNotifierTypeFilter(VariableDefinition.class))
				.or(NotificationFilter.createNotifierTypeFilter(TreePackage.Literals.TREE_PREFERENCES_SET))
				.or(NotificationFilter.createFeatureFilter(TreePackage.Literals.PLAYER_SETTINGS__ASSIGNABLE_VARIABLES))
				.or(NotificationFilter.createFeatureFilter(TreePackage.Literals.PLAYER_SETTINGS__STORED_ANALYSIS));
	}
}
