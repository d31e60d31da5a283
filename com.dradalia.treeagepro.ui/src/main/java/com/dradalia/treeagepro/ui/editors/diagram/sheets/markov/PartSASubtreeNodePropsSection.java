/*
 * Shows one of two editing panels in a stack layout, depending on the single selected tree node.
 * For a PART_SA_NODE it shows a two-column table with four fixed rows, numbered 0 to 3: survival
 * time unit, time report unit, time horizon and crossover behavior. For a node whose parent is a
 * PART_SA_NODE it shows a tree of state settings and rewards, whose structure comes from
 * PartSAInfoPrefs.getChildren. The label providers and editing supports dispatch on the element:
 * Integer rows in the table, and string keys or ParentIndexChild entries in the tree. Model writes
 * run inside EMFUtil.doInTransaction on the node's document, and a viewer refresh follows. refresh
 * picks the top panel, and getFilter chooses which model notifications reach this section.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.Streams;
import com.dradalia.model.tree.ArrayRow;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.impl.EStringToStringMapEntryImpl;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.PartSAInfoPrefs;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoPrefs.ParentIndexChild;
import com.dradalia.treeagepro.preferences.PartSAPrefs;
import com.dradalia.treeagepro.preferences.PartSAPrefs.PartSACrossoverBehavior;
import com.dradalia.treeagepro.preferences.PartSAPrefs.PartSAStateFunctionType;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DefineTimeHorizonDialog;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.EditArrayDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor.FormulaEditorContext;
import com.dradalia.treeagepro.ui.editors.RecentExpressionsHelper;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.AbstractModelListeningPropertySection;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.IToolBarItemProvider;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Property section for PART SA Subtree root nodes and state nodes.
 */
public final class PartSASubtreeNodePropsSection extends AbstractModelListeningPropertySection
{
	/**
	 * Normal property section column width.
	 */
	private static final int COLUMN_WIDTH = 240;

	/**
	 * Label provider for the subtree node column.
	 */
	private final class PartSAValueColumnLabelProvider extends ColumnLabelProvider
	{
		/**
		 * Maps row numbers 0 to 3 to display text, in the same order as
		 * PartSANameColumnLabelProvider; any other row gets no text. For row 3,
		 * getCrossoverBehavior returns null unless the node is a PART_SA_NODE, so this row depends
		 * on refresh showing the table only for such nodes.
		 */
		@Override
		public String getText(Object element)
		{
			int row = (Integer)element;

			switch (row)
			{
				case 0:
					return PartSASubtreeNodePropsSection.this.getSurvivalTimeUnitString();
				case 1:
					return PartSASubtreeNodePropsSection.this.getTimeReportUnitString();
				case 2:
					return PartSASubtreeNodePropsSection.this.getTimeHorizon();
				case 3:
					return PartSASubtreeNodePropsSection.this.getCrossoverBehavior().getLabel();
				default:
					return null;
			}
		}
	}

	/**
	 * Sets a time unit preference value on the tree.
	 *
	 * @param prefName Name of tree preference to update.
	 * @param value    New values (index into combo box)
	 */
	private void setTimeUnit(String prefName, Object value)
	{
		// The value is the selected index of the two-item combo built in getCellEditor for rows 0
		// and 1. The resulting unit's period is stored under prefName in the tree preference set,
		// and the preferences are committed, all within one transaction.
		EMFUtil.doInTransaction(getTreeNode().getDocument(), true, () -> {
			PrefConst.TimeUnit unit = PartSAPrefs.getTimeUnitByIndex((Integer)value);
			TreePreferencesUtils.setPref(getTreePreferences().getPrefsSet(), prefName, unit.getPeriod());
			getTreePreferences().commit();
		});
	}

	/**
	 * Editor for the PART SA values.
	 */
	private final class PartSAValueColumnEditingSupport extends EditingSupport
	{
		private PartSAValueColumnEditingSupport(ColumnViewer columnViewer)
		{
			super(columnViewer);
		}

		/**
		 * The value arrives in the form the cell editor produces: a combo index Integer for rows
		 * 0, 1 and 3, and a formula String for row 2.
		 */
		@Override
		protected void setValue(Object element, Object value)
		{
			int row = (Integer)element;
			switch (row)
			{
				case 0:  // Survival Time Unit
					setTimeUnit("partSASurvivalTimeUnit", value);
					break;
				case 1:  // Time Report Unit
					setTimeUnit("partSATimeReportUnit", value);
					break;
				case 2:
					// Row 2 edits the node's first termination condition, so the node must have at
					// least one; get(0) throws on an empty list. Writing only when the text
					// differs skips the transaction and the horizon-change handling when nothing
					// changed.
					TerminationCondition term = getTreeNode().getTerminations().get(0);
					if (!term.getValue().equals(value))
					{
						EMFUtil.doInTransaction(getTreeNode().getDocument(), true, () -> {
							term.setValue((String)value);
							// Runs in the same transaction as the new termination value, so the
							// horizon change and its follow-up changes are applied together.
							PartSATimeHorizonChangedDialog.onTimeHorizonChanged(getTreeNode(),
									getTreePreferences().getPrefsSet());
						});
					}
					break;
				case 3:
					// The combo index is turned into a constant by its position in values(). The
					// combo items built in getCellEditor must therefore follow the same order; for
					// example, index 1 yields values()[1].
					PartSACrossoverBehavior behavior = PartSACrossoverBehavior.values()[(Integer)value];
					EMFUtil.doInTransaction(getTreeNode().getDocument(), true, () -> {
						// Stored as the constant's toString text in the node's attribute map;
						// getCrossoverBehavior reads it back through SemanticUtil.
						getTreeNode().getAttributes().put("partSACrossoverBehavior", behavior.toString());
					});
					break;
				default:
					break;
			}
			// Runs after every row, so the Value column re-reads labels from the model and
			// preferences.
			partSANodeTableViewer.refresh();
		}

		/**
		 * Returns the value in the shape the matching editor expects: a combo index for rows 0, 1
		 * and 3, and the horizon text for row 2. Any other row yields null.
		 */
		@Override
		protected Object getValue(Object element)
		{
			int row = (Integer)element;
			Object val = null;
			switch (row)
			{
				case 0:
					// Reads the time unit from the preferences cache and converts it to the combo
					// position that setTimeUnit converts back.
					val = PartSAPrefs.getTimeUnitIndex(PartSAPrefs
							.getSurvivalTimeUnit(PartSASubtreeNodePropsSection.this.getTreePreferences().getPrefsCache()));
					break;
				case 1:
					val = PartSAPrefs.getTimeUnitIndex(PartSAPrefs.getTimeReportUnit(PartSASubtreeNodePropsSection.this
							.getTreePreferences().getPrefsCache()));
					break;
				case 2:
					val = PartSASubtreeNodePropsSection.this.getTimeHorizon();
					break;
				case 3:
					val = PartSASubtreeNodePropsSection.this.getCrossoverBehavior().ordinal();
					break;
				default:
					break;
			}
			return val;
		}

		/**
		 * A new editor is built for each edit on this table's control. Rows 0 and 1 share a
		 * read-only two-choice unit combo. Row 2 gets a formula editor with content assist for the
		 * current node. Row 3 gets a read-only two-choice crossover combo.
		 */
		@Override
		protected CellEditor getCellEditor(Object element)
		{
			int row = (Integer)element;
			CellEditor editor;
			switch (row)
			{
				case 0:
				case 1:  // combo box for time unit
					editor = new ComboBoxCellEditor(partSANodeTableViewer.getTable(),
							new String[]{PrefConst.TimeUnit.ANNUAL.getName(), PrefConst.TimeUnit.MONTHLY.getName()},
							SWT.READ_ONLY);
					break;
				case 2:
					// The content assist processor is bound to the node selected when editing
					// starts.
					FormulaCellEditor fce = new FormulaCellEditor(partSANodeTableViewer.getTable(), FormulaEditorContext.UNKNOWN);
					fce.setProcessor(new ParseableContentAssistProcessor(getTreeNode()));
					editor = fce;
					break;
				case 3:
					editor = new ComboBoxCellEditor(partSANodeTableViewer.getTable(),
							new String[]{PartSACrossoverBehavior.STOP.getLabel(), PartSACrossoverBehavior.PUSH_DOWNSTREAM.getLabel()},
							SWT.READ_ONLY);
					break;
				default:
					editor = null;
					break;
			}
			return editor;
		}

		@Override
		protected boolean canEdit(Object element)
		{
			// All rows are reported editable; rows outside 0 to 3 get a null editor from
			// getCellEditor.
			return true;
		}
	}

	/**
	 * Label provider for the subtree node column.
	 */
	private static final class PartSANameColumnLabelProvider extends ColumnLabelProvider
	{
		/**
		 * Fixed labels for row numbers 0 to 3; these must stay aligned with the value provider and
		 * the editing support.
		 */
		@Override
		public String getText(Object element)
		{
			int row = (Integer)element;
			switch (row)
			{
				case 0:
					return "Survival Time Unit";
				case 1:
					return "Time Report Unit";
				case 2:
					return "Time Horizon (in Survival Time Units)";
				case 3:
					return Messages.Crossovers;
				default:
					return null;
			}
		}
	}

	/**
	 * Fills the column for state nodes in the part SA Info table.
	 */
	private final class PartSAStateNameColumnLabelProvider extends ColumnLabelProvider
	{
		/**
		 * Tree elements are either string keys or ParentIndexChild entries, and label lookup for
		 * both goes to PartSAInfoPrefs. Any other element type gets no text.
		 */
		@Override
		public String getText(Object element)
		{
			if (element instanceof String)
			{
				return PartSAInfoPrefs.getLabelForString((String)element);
			}
			else if (element instanceof ParentIndexChild)
			{
				return PartSAInfoPrefs.getLabelForParentIndexChild(getTreeDocument(), (ParentIndexChild)element,
						false, true);
			}

			return null;
		}
	}

	/**
	 * Fills the column for state nodes in the Part SA Info table.
	 */
	private final class PartSAStateValueColumnLabelProvider extends ColumnLabelProvider
	{
		/**
		 * Array-table rows show an edit icon instead of an editable value; the tree's mouse
		 * listener opens the array dialog when they are clicked.
		 */
		@Override
		public Image getImage(Object element)
		{
			Image image = null;
			if (isArrayEditCell(element))
			{
				image = Activator.getDefault().getImage("icons/etool16/edit_array.png");
			}
			return image;
		}

		@Override
		public String getText(Object element)
		{
			// Shares getVal with the editing support's getValue, so the displayed text and the
			// initial edit text are the same.
			return getVal(element);
		}
	}

	/**
	 * Table editor for state nodes in the part SA Info table.
	 */
	private final class PartSAStateNameColumnEditingSupport extends EditingSupport
	{
		PartSAStateNameColumnEditingSupport(TreeViewer treeviewer)
		{
			super(treeviewer);
		}

		/**
		 * The new index expression is trimmed and pushed to the recent-expressions list before it
		 * is written to the ArrayRow inside a transaction. The tree is refreshed afterwards so the
		 * Name column shows it.
		 */
		@Override
		protected void setValue(Object element, Object value)
		{
			ArrayRow arr = getArrayRow(element);
			String newname = ((String)value).trim();
			RecentExpressionsHelper.push(newname);
			EMFUtil.doInTransaction(getTreeNode().getDocument(), true, () -> {
				arr.setIndex(newname);
			});
			getViewer().refresh();
		}

		@Override
		protected Object getValue(Object element)
		{
			ArrayRow arr = getArrayRow(element);
			// A row with no index starts editing with empty text instead of null.
			return Strings.nullToEmpty(arr.getIndex());
		}

		@Override
		protected CellEditor getCellEditor(Object element)
		{
			return createFormulaCellEditor();
		}

		/**
		 * Only ParentIndexChild entries whose child is an ArrayRow are editable here, so only rows
		 * of the interval and discrete-times tables have an editable Name; every other name is a
		 * fixed label.
		 */
		@Override
		protected boolean canEdit(Object element)
		{
			if ((element instanceof ParentIndexChild) && ((ParentIndexChild)element).getChild() instanceof ArrayRow)
			{
				return true;
			}

			return false;
		}

		private ArrayRow getArrayRow(Object element)
		{
			return (ArrayRow)((ParentIndexChild)element).getChild();
		}
	}

	/**
	 * Table editor for state nodes in the part SA Info table.
	 */
	private final class PartSAStateValueColumnEditingSupport extends EditingSupport
	{
		PartSAStateValueColumnEditingSupport(TreeViewer treeviewer)
		{
			super(treeviewer);
		}

		@Override
		protected void setValue(Object element, Object value)
		{
			// Every branch writes inside one transaction, and SemanticUtil.refreshPartSA is called
			// first, before any of the writes below.
			EMFUtil.doInTransaction(getTreeNode().getDocument(), true, () -> {

				SemanticUtil.refreshPartSA(getTreeNode());

				if (element.equals("PartSAState_StateUnderCurve"))
				{
					EMap<String, String> attrs = getTreeNode().getAttributes();
					String newval = ((String)value).trim();
					// Clearing the text removes the attribute instead of storing a blank;
					// getStateUnderCurve then shows an empty string through firstNonNull.
					if (newval.isEmpty())
					{
						attrs.removeKey("partSAStateUnderCurve");
					}
					else
					{
						attrs.put("partSAStateUnderCurve", newval);
					}
				}
				else if (element.equals("PartSAState_StateFunctionType"))
				{
					// Like the crossover row, the combo index selects a constant by its values()
					// position, and the constant's toString text is stored as a node attribute.
					PartSAStateFunctionType type = PartSAStateFunctionType.values()[(Integer)value];
					getTreeNode().getAttributes().put("partSAStateFunctionType", type.toString());
				}
				else if (!isArrayEditCell(element))
				{
					ParentIndexChild pic = (ParentIndexChild)element;
					String newval = ((String)value).trim();
					saveReward(pic, newval);
				}
			});
			getViewer().refresh();
		}

		@Override
		protected Object getValue(Object element)
		{
			Object ret;
			// The function-type combo needs an index. When no type is available, because the
			// parent is not a PART_SA_NODE, it starts at index 0.
			if (element.equals("PartSAState_StateFunctionType"))
			{
				PartSAStateFunctionType type = getStateFunctionType();
				ret = type == null ? 0 : type.ordinal();
			}
			else
			{
				ret = getVal(element);
			}
			return ret;
		}

		/**
		 * Plain text for the under-curve name, a read-only two-choice combo for the function type,
		 * and a formula editor for reward values. Array-table group rows get no editor, so
		 * clicking them opens the dialog through the mouse listener instead.
		 */
		@Override
		protected CellEditor getCellEditor(Object element)
		{
			CellEditor ce = null;
			if (element.equals("PartSAState_StateUnderCurve"))
			{
				ce = new TextCellEditor(partSAStateTreeViewer.getTree());
			}
			else if (element.equals("PartSAState_StateFunctionType"))
			{
				ce = new ComboBoxCellEditor(partSAStateTreeViewer.getTree(),
						new String[]{PartSAStateFunctionType.SURVIVAL.getLabel(), PartSAStateFunctionType.HAZARD.getLabel()},
						SWT.READ_ONLY);
			}
			else if (!isArrayEditCell(element))
			{
				ce = createFormulaCellEditor();
			}
			return ce;
		}

		@Override
		protected boolean canEdit(Object element)
		{
			// ParentIndexChild entries whose parent is an Integer are not editable. All others
			// pass, including array-table group rows, for which getCellEditor returns null.
			if (element.equals("PartSAState_StateUnderCurve") || element.equals("PartSAState_StateFunctionType")
					|| ((element instanceof ParentIndexChild) && !(((ParentIndexChild)element).getParent() instanceof Integer)))
			{
				return true;
			}

			return false;
		}
	}

	/**
	 * Supplies the state tree with the current TreeNode as input. Every level, including the top
	 * one, is computed by PartSAInfoPrefs.getChildren. hasChildren calls getChildren again for
	 * each element, and no parent links are kept.
	 */
	private final class PartSAStateContentProvider implements ITreeContentProvider
	{
		@Override
		public boolean hasChildren(Object element)
		{
			Object[] children = getChildren(element);
			if (children != null && children.length > 0)
			{
				return true;
			}
			return false;
		}

		@Override
		public Object getParent(Object element)
		{
			return null;
		}

		@Override
		public Object[] getElements(Object inputElement)
		{
			return getChildren(inputElement);
		}

		@Override
		public Object[] getChildren(Object parentElement)
		{
			return PartSAInfoPrefs.getChildren(parentElement, getTreeNode());
		}
	}

	/**
	 * Switches dataComposite between the node-table panel and the state-tree panel; refresh sets
	 * its top control.
	 */
	private StackLayout stackLayout;

	private Composite partSANodeComposite;

	private TableViewer partSANodeTableViewer;

	private Composite partSAStateComposite;

	private TreeViewer partSAStateTreeViewer;

	/**
	 * Stays true until expandFirstTime has found and expanded the active-rewards group once.
	 */
	private boolean firstTime = true;

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage)
	{
		// Both panels are created once as children of one composite with a stack layout; only the
		// top control picked in refresh is visible.
		super.createControls(parent, tabbedPropertySheetPage);

		Composite dataComposite = new Composite(parent, SWT.NONE);
		stackLayout = new StackLayout();
		dataComposite.setLayout(stackLayout);

		setDataComposite(dataComposite);

		createPartSANodeControls(dataComposite);
		createPartSAStateControls(dataComposite);
	}

	private void createPartSANodeControls(Composite parent)
	{
		// Builds the node panel: a toolbar with the time-horizon edit button, a link to the PartSA
		// tree preferences and contributed items, above the four-row table.
		partSANodeComposite = new Composite(parent, SWT.NONE);
		partSANodeComposite.setLayout(new GridLayout());
		partSANodeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		ToolBar tb = DialogUtilities.createToolBar(partSANodeComposite);

		// Edit button.
		DialogApplicationUtilities.createEditToolItem(tb).addSelectionListener((SimpleSelectionListener)() -> {
			// The old horizon text is captured before the dialog opens, so that after OK the
			// dialog's effect on the termination condition can be detected by comparison.
			TerminationCondition term = getTreeNode().getTerminations().get(0);
			String oldValue = term.getValue();

			DefineTimeHorizonDialog dthd = new DefineTimeHorizonDialog(getTreeNode());
			if (dthd.open() == Window.OK)
			{
				// Check if expression changed.
				if (!oldValue.equals(term.getValue()))
				{
					// The refresh and the horizon-change handling run only when the expression
					// really changed, matching the check in the table's row 2 editing.
					partSANodeTableViewer.refresh();
					EMFUtil.doInTransaction(getTreeNode().getDocument(), true,
							() -> PartSATimeHorizonChangedDialog.onTimeHorizonChanged(getTreeNode(),
									getTreePreferences().getPrefsSet()));
				}
			}
		});

		createTreePreferencesLinkItem(tb, "TreePreferences_PartSA", "Open PartSA Tree Preferences");

		// Contributed tool items are added after the built-in ones, so they appear to their right.
		addToolBarExtensions(tb);

		partSANodeTableViewer = new TableViewer(partSANodeComposite,
				SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		partSANodeTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		partSANodeTableViewer.getTable().setLinesVisible(true);
		partSANodeTableViewer.getTable().setHeaderVisible(true);
		partSANodeTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		TableViewerColumn columnViewer = new TableViewerColumn(partSANodeTableViewer, SWT.NONE);
		columnViewer.getColumn().setWidth(COLUMN_WIDTH);
		columnViewer.getColumn().setText("Name");
		columnViewer.setLabelProvider(new PartSANameColumnLabelProvider());

		TableViewerColumn column = new TableViewerColumn(partSANodeTableViewer, SWT.NONE);
		column.getColumn().setWidth(COLUMN_WIDTH);
		column.getColumn().setText("Value");
		column.setLabelProvider(new PartSAValueColumnLabelProvider());
		column.setEditingSupport(new PartSAValueColumnEditingSupport(partSANodeTableViewer));
	}

	private void createPartSAStateControls(Composite parent)
	{
		// Builds the state panel: a two-column tree whose Name cells are editable only for array
		// rows, and whose Value cells hold settings and reward expressions.
		partSAStateComposite = new Composite(parent, SWT.NONE);
		partSAStateComposite.setLayout(new GridLayout());
		partSAStateComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		partSAStateTreeViewer = new TreeViewer(partSAStateComposite,
				SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		partSAStateTreeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		partSAStateTreeViewer.getTree().setLinesVisible(true);
		partSAStateTreeViewer.getTree().setHeaderVisible(true);
		partSAStateTreeViewer.setContentProvider(new PartSAStateContentProvider());

		TreeViewerColumn col = new TreeViewerColumn(partSAStateTreeViewer, SWT.NONE);
		col.getColumn().setWidth(COLUMN_WIDTH);
		col.getColumn().setText("Name");
		col.setLabelProvider(new PartSAStateNameColumnLabelProvider());
		col.setEditingSupport(new PartSAStateNameColumnEditingSupport(partSAStateTreeViewer));

		final TreeViewerColumn valueCol = new TreeViewerColumn(partSAStateTreeViewer, SWT.NONE);
		valueCol.getColumn().setWidth(COLUMN_WIDTH);
		valueCol.getColumn().setText("Value");
		valueCol.setLabelProvider(new PartSAStateValueColumnLabelProvider());
		valueCol.setEditingSupport(new PartSAStateValueColumnEditingSupport(partSAStateTreeViewer));

		// A click in the Value column, at column index 1, on an array-table group row opens the
		// array dialog for that row. Clicks anywhere else fall through to normal cell editing.
		partSAStateTreeViewer.getTree().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event)
			{
				ViewerCell cell = valueCol.getViewer().getCell(new Point(event.x, event.y));

				if (cell != null)
				{
					Object obj = cell.getElement();

					if (cell.getColumnIndex() == 1 && isArrayEditCell(obj))
					{
						ParentIndexChild pic = (ParentIndexChild)obj;
						// The parent key picks the table: TimeArrayReward edits the interval
						// table, and any other array key edits the discrete-times table. The
						// entry's index selects the state rewards.
						editRewardArray(pic.getParent().equals("PartSAState_TimeArrayReward"), pic.getIndex());
					}
				}

				super.mouseDown(event);
			}

		});
	}

	/**
	 * Add the contributed items in the prop.toolbar extension point to the property section.
	 *
	 * @param toolbar The toolbar control.
	 */
	private void addToolBarExtensions(ToolBar toolbar)
	{
		// Each contribution to the prop.toolbar extension point declares its tree type as an
		// integer string, which is compared with the PART_SA ordinal. A missing or non-numeric
		// attribute makes parseInt throw. Failures, including class creation errors, are passed to
		// ErrorHandler.wrap, and the loop continues with the next contribution.
		IConfigurationElement[] configs = Platform.getExtensionRegistry().getConfigurationElementsFor("com.dradalia.treeagepro.ui.prop.toolbar");
		for (IConfigurationElement config : configs)
		{
			try
			{
				int treeType = Integer.parseInt(config.getAttribute("treeType"));
				if (TreeSheetsConst.TreeType.PART_SA.ordinal() == treeType)
				{
					IToolBarItemProvider cmdFactory = (IToolBarItemProvider)config.createExecutableExtension("class");
					cmdFactory.createToolItem(toolbar, toolbar.getParent(), null);
				}
			}
			catch (Exception e)
			{
				ErrorHandler.wrap(e);
			}
		}
	}

	private static boolean isPartSANode(TreeNode node)
	{
		// Returns false for null, so a root node's missing parent can be passed in directly.
		if (node != null && node.getNodeType() == NodeType.PART_SA_NODE)
		{
			return true;
		}

		return false;
	}

	private String getTimeHorizon()
	{
		// Null unless the selected node is a PART_SA_NODE; the text comes from
		// SemanticUtil.getTimeHorizon, not directly from the terminations list.
		String retval = null;
		if (isPartSANode(getTreeNode()))
		{
			retval = SemanticUtil.getTimeHorizon(getTreeNode()).getValue();
		}

		return retval;
	}

	private String getSurvivalTimeUnitString()
	{
		// Read from the preferences cache, the same source getValue uses for the combo index.
		return PartSAPrefs.getSurvivalTimeUnit(getTreePreferences().getPrefsCache()).getName();
	}

	private String getTimeReportUnitString()
	{
		return PartSAPrefs.getTimeReportUnit(getTreePreferences().getPrefsCache()).getName();
	}

	private PartSACrossoverBehavior getCrossoverBehavior()
	{
		PartSACrossoverBehavior retval = null;
		if (isPartSANode(getTreeNode()))
		{
			retval = SemanticUtil.getCrossoverBehavior(getTreeNode());
		}

		return retval;
	}

	private static boolean isArrayEditCell(Object obj)
	{
		// True only for ParentIndexChild entries whose parent key is one of the two array-table
		// keys. These rows show an icon and "Edit...", have no inline editor, and open
		// EditArrayDialog on click.
		boolean ret = false;

		if (obj instanceof ParentIndexChild)
		{
			ParentIndexChild pic = (ParentIndexChild)obj;
			if (pic.getParent().equals("PartSAState_TimeArrayReward") || pic.getParent().equals("PartSAState_EventArrayReward"))
			{
				ret = true;
			}
		}

		return ret;
	}

	private String getVal(Object element)
	{
		// The order of checks matters. Array-table rows are tested before the general
		// ParentIndexChild case, so they show "Edit..." instead of a child value. A child is read
		// as a String, an ArrayRow value, or otherwise a Parseable value, and null becomes an
		// empty string. Unknown elements return null.
		String ret = null;

		if (element.equals("PartSAState_StateUnderCurve"))
		{
			ret = getStateUnderCurve();
		}
		else if (element.equals("PartSAState_StateFunctionType"))
		{
			PartSAStateFunctionType type = getStateFunctionType();
			ret = type == null ? "" : type.getLabel();
		}
		else if (isArrayEditCell(element))
		{
			ret = "Edit...";
		}
		else if (element instanceof ParentIndexChild)
		{
			ParentIndexChild pic = (ParentIndexChild)element;
			Object obj = pic.getChild();

			if (obj instanceof String)
			{
				ret = Strings.nullToEmpty((String)obj);
			}
			else if (obj instanceof ArrayRow)
			{
				ret = Strings.nullToEmpty(((ArrayRow)obj).getValue());
			}
			else
			{
				// Any child that is neither a String nor an ArrayRow is cast to Parseable, so the
				// tree must supply only these three kinds of child.
				ret = Strings.nullToEmpty(((Parseable)obj).getValue());
			}
		}

		return ret;
	}

	private String getStateUnderCurve()
	{
		// Null when the parent is not a PART_SA_NODE; a missing attribute reads as an empty
		// string, matching how setValue removes it when cleared.
		String underc = null;
		TreeNode parentNode = getTreeNode().getParent();
		if (isPartSANode(parentNode))
		{
			underc = MoreObjects.firstNonNull(getTreeNode().getAttributes().get("partSAStateUnderCurve"), "");
		}
		return underc;
	}

	private PartSAStateFunctionType getStateFunctionType()
	{
		// Null when the parent is not a PART_SA_NODE; callers map null to index 0 or to an empty
		// label.
		PartSAStateFunctionType type = null;
		TreeNode parentNode = getTreeNode().getParent();
		if (isPartSANode(parentNode))
		{
			type = PartSAPrefs.getStateFunctionType(getTreeNode());
		}
		return type;
	}

	private void saveReward(ParentIndexChild pic, String val)
	{
		// Called inside setValue's transaction. The trimmed value is first recorded as a recent
		// expression. An ArrayRow child takes the value directly. Otherwise the state rewards for
		// pic.getIndex() are found or created, and the parent key selects the rate, startup or
		// exit reward, which is also created if missing. For example, editing the startup entry at
		// index 2 calls getPartSAStateRewardsOrCreate(2, ...) and then
		// getStartupOrAdd().setValue(val).
		RecentExpressionsHelper.push(val);
		Object obj = pic.getChild();
		if (obj instanceof ArrayRow)
		{
			// saving an array row value
			((ArrayRow)obj).setValue(val);
		}
		else
		{
			// saving a time, startup or exit reward
			MarkovStateData stateData = (MarkovStateData)getTreeNode().getMarkovData();
			StateRewards rewards = SemanticUtil.getPartSAStateRewardsOrCreate(pic.getIndex(), stateData);
			// Non-ArrayRow reward entries use string keys as parents; an unmatched key falls to
			// default and sets nothing.
			String parent = (String)pic.getParent();

			switch (parent)
			{
				case "PartSAState_TimeReward":
					rewards.getRateOrAdd().setValue(val);
					break;
				case "PartSAState_StartupReward":
					rewards.getStartupOrAdd().setValue(val);
					break;
				case "PartSAState_ExitReward":
					rewards.getExitOrAdd().setValue(val);
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected String getErrorMessage()
	{
		// With several nodes selected, the message asks for a single node; otherwise it says the
		// node carries no PART SA information.
		return multipleNodes ? Messages.dlg_MarkovBindsSection_ErrSelectSingleNode
				: Messages.dlg_PartSASubtreeNodePropsSection_ErrNodePartSAInfo;
	}

	@Override
	public void refresh()
	{
		// Runs before super.refresh and before the new input is set, so it looks at the tree items
		// from the previous input.
		expandFirstTime();

		// Save off the expanded nodes.
		Object[] expandedNodes = partSAStateTreeViewer.getExpandedElements();

		super.refresh();

		if (!multipleNodes && isPartSANode(getTreeNode()))
		{
			stackLayout.topControl = partSANodeComposite;
			// The table's input is simply the row numbers 0 to 3 that the label providers and
			// editing support switch on.
			partSANodeTableViewer.setInput(List.of(0, 1, 2, 3));
			partSANodeComposite.getParent().layout();
			switchTopLayout(true);
		}
		else if (!multipleNodes && getTreeNode() != null && isPartSANode(getTreeNode().getParent()))
		{
			stackLayout.topControl = partSAStateComposite;
			partSAStateTreeViewer.setInput(getTreeNode());
			partSAStateComposite.getParent().layout();
			switchTopLayout(true);
		}
		else
		{
			// Neither panel applies, so switchTopLayout receives false.
			switchTopLayout(false);
		}

		// Restore expanded nodes.
		partSAStateTreeViewer.setExpandedElements(expandedNodes);
	}

	private void expandFirstTime()
	{
		// Expands the active-rewards group two levels the first time it appears among the
		// top-level items, then clears the flag. If it is not there yet, the flag stays set and
		// later refreshes try again.
		if (firstTime)
		{
			if (Arrays.stream(partSAStateTreeViewer.getTree().getItems()).anyMatch(t -> t.getData().equals("PartSAState_ActiveRewards")))
			{
				partSAStateTreeViewer.expandToLevel("PartSAState_ActiveRewards", 2);
				firstTime = false;
			}
		}
	}

	@Override
	public NotificationFilter getFilter()
	{
		// Refreshes on changes to Markov data, state rewards and single rewards, the tree
		// preference set, termination conditions and array rows. SET events on string-to-string
		// map entries are included too, which covers changing an existing node attribute such as
		// crossover behavior or function type.
		NotificationFilter markovFilter = NotificationFilter.createNotifierTypeFilter(MarkovAnalysisData.class);
		NotificationFilter rewardFilter = NotificationFilter.createNotifierTypeFilter(TreePackage.Literals.STATE_REWARDS);
		NotificationFilter rewardTypeFilter = NotificationFilter.createNotifierTypeFilter(TreePackage.Literals.STATE_REWARD);
		NotificationFilter prefsFilter = NotificationFilter.createNotifierTypeFilter(TreePackage.Literals.TREE_PREFERENCES_SET);
		NotificationFilter termFilter = NotificationFilter.createNotifierTypeFilter(TerminationCondition.class);
		NotificationFilter arrayFilter = NotificationFilter.createNotifierTypeFilter(ArrayRow.class);
		NotificationFilter hashFilter = NotificationFilter.createEventTypeFilter(Notification.SET)
				.and(NotificationFilter.createNotifierTypeFilter(EStringToStringMapEntryImpl.class));

		return markovFilter.or(rewardFilter).or(rewardTypeFilter).or(prefsFilter).or(termFilter).or(arrayFilter).or(hashFilter);
	}

	private CellEditor createFormulaCellEditor()
	{
		// A new formula editor is built for each edit on the state tree, with content assist bound
		// to the current node.
		FormulaCellEditor fce = new FormulaCellEditor(partSAStateTreeViewer.getTree(), FormulaEditorContext.UNKNOWN);
		fce.setProcessor(new ParseableContentAssistProcessor(getTreeNode()));
		return fce;
	}

	private void editRewardArray(boolean active, int index)
	{
		// Missing state rewards give an empty table, and rewards are created only when the dialog
		// returns OK. List.copyOf copies the list, so the dialog gets its own list rather than the
		// model's live list; the row objects themselves are the same.
		MarkovStateData stateData = (MarkovStateData)getTreeNode().getMarkovData();
		Optional<StateRewards> rewards = SemanticUtil.getPartSAStateRewards(index, stateData);

		String label = active ? "Edit Interval Table" : "Edit Discrete Times Table";

		List<ArrayRow> arr = rewards.map(sr -> List.copyOf(active ? sr.getTimeArray() : sr.getEventArray())).orElse(List.of());
		EditArrayDialog dlg = new EditArrayDialog(getPart().getSite().getShell(), label, getTreeNode(), arr);

		if (dlg.open() == Window.OK)
		{
			updateRewardArray(stateData, active, dlg.getNewArray(), index);
		}
	}

	private void updateRewardArray(MarkovStateData stateData, boolean active, List<ArrayRow> newArr, int statenum)
	{
		// Merges the dialog's rows into the live model list in place, inside one transaction.
		// forEachPair stops at the shorter list: overlapping positions copy index and value, extra
		// new rows are appended, and extra old rows are removed. For example, 3 old rows and 5 new
		// rows update rows 0 to 2 and append new rows 3 and 4. With 5 old and 2 new, rows 0 and 1
		// are updated and rows 2 to 4 are cleared. Equal sizes clear an empty range, which changes
		// nothing.
		EMFUtil.doInTransaction(getTreeNode().getDocument(), true, () -> {
			StateRewards sr = SemanticUtil.getPartSAStateRewardsOrCreate(statenum, stateData);

			List<ArrayRow> rewards = active ? sr.getTimeArray() : sr.getEventArray();
			Streams.forEachPair(rewards.stream(), newArr.stream(), (r, n) -> {
				r.setIndex(n.getIndex());
				r.setValue(n.getValue());
			});
			if (rewards.size() < newArr.size())
			{
				// The dialog's own ArrayRow objects beyond the old size are added to the model
				// list.
				rewards.addAll(newArr.subList(rewards.size(), newArr.size()));
			}
			else
			{
				rewards.subList(newArr.size(), rewards.size()).clear();
			}
		});
		partSAStateTreeViewer.refresh();
		// Refresh rebuilds the rows; the edited table's group entry, identified by its parent key
		// and state index, is then fully expanded so the result is visible.
		partSAStateTreeViewer.expandToLevel(new ParentIndexChild(active ? "PartSAState_TimeArrayReward" : "PartSAState_EventArrayReward",
				statenum, ""), AbstractTreeViewer.ALL_LEVELS);
	}
}
