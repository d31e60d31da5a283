/*
 * A tabbed property section that lists one row for each enabled payoff set of the selected node,
 * showing name, value formula and debug flag. Before filling the table, refresh checks the
 * selection and the node's context and either shows the table or stores a reason that
 * getErrorMessage reports. Rows are PayoffTableItem snapshots, rebuilt from the node and the tree
 * preferences on every refresh. Each editing support writes its change inside an EMF transaction
 * on the node's document, then patches the snapshot and refreshes the viewer. Names are saved into
 * tree preferences, while values and debug flags are saved on the node's Payoff objects.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables;

import com.google.common.base.Strings;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.RecentExpressionsHelper;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.AbstractModelListeningPropertySection;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public final class PayoffsNodeSection extends AbstractModelListeningPropertySection {

	private TableViewer payoffsTableViewer;
	/**
	 * Holds the reason for the current context. It is null when the table is shown, and also when
	 * the base messages for no selection or multiple selections apply.
	 */
	private String errorMessage;

	@Override
	public void createControls(final Composite parent, final TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().create());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gd);
		setDataComposite(composite);

		ToolBar toolbar = DialogUtilities.createToolBar(composite);
		createTreePreferencesLinkItem(toolbar, "TreePreferences_Payoffs", "Open Payoffs Tree Preferences");

		// The content provider treats the input list of PayoffTableItem as the rows.
		payoffsTableViewer = new TableViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		payoffsTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		payoffsTableViewer.getTable().setLinesVisible(true);
		payoffsTableViewer.getTable().setHeaderVisible(true);
		payoffsTableViewer.setContentProvider(ArrayContentProvider.getInstance());

		final TableViewerColumn nameColumn = new TableViewerColumn(payoffsTableViewer, SWT.NONE);
		nameColumn.getColumn().setWidth(220);
		nameColumn.getColumn().setText("Name");
		nameColumn.setLabelProvider(new PayoffNameColumnLabelProvider());
		nameColumn.setEditingSupport(new PayoffNameColumnEditingSupport(payoffsTableViewer));

		final TableViewerColumn valueColumn = new TableViewerColumn(payoffsTableViewer, SWT.NONE);
		valueColumn.getColumn().setWidth(320);
		valueColumn.getColumn().setText("Value");
		valueColumn.setLabelProvider(new PayoffValueColumnLabelProvider());
		valueColumn.setEditingSupport(new PayoffValueColumnEditingSupport(payoffsTableViewer));

		final TableViewerColumn debugColumn = new TableViewerColumn(payoffsTableViewer, SWT.NONE);
		debugColumn.getColumn().setWidth(75);
		debugColumn.getColumn().setText("Debug");
		debugColumn.setLabelProvider(
				DialogUtilities.createCheckBoxColumnLabelProvider((PayoffTableItem item) -> item.debug));
		debugColumn.setEditingSupport(new PayoffDebugColumnEditingSupport(payoffsTableViewer));
	}

	@Override
	public void refresh() {
		super.refresh();
		// The order of these checks sets the precedence. Selection problems come first, then the
		// Markov and PartSA context, then the rule that payoffs need a terminal node unless the
		// preference allows them earlier.
		if (multipleNodes || getTreeNode() == null) {
			errorMessage = null;
			switchTopLayout(false);
		} else if (MarkovStructuralUtil.isOnMarkovSubtree(getTreeNode())
				|| MarkovStructuralUtil.isPartSAState(getTreeNode())) {
			errorMessage = "Payoffs view is not applicable in this context";
			switchTopLayout(false);
		} else if (getTreeNode().getNodeType() != NodeType.TERMINAL_NODE
				&& !getTreePreferences().getAllowPayoffsPriorToTerminalNodes()) {
			errorMessage = "Payoffs view is not applicable in this context. Enable \"Allow payoffs prior to terminal nodes\" in tree preferences.";
			switchTopLayout(false);
		} else {
			errorMessage = null;
			// The table is filled before the layout switches to it, so it never appears with stale
			// rows.
			refreshPayoffsTableViewer();
			switchTopLayout(true);
		}
	}

	private void refreshPayoffsTableViewer() {
		boolean namesCustomization = getTreePreferences().customPayoffsNames();
		int maxEnabledSet = getTreePreferences().numberOfEnabledPayoffs();
		EList<Payoff> payoffs = getTreeNode().getPayoffs();
		// Payoff sets are numbered from one. With three enabled sets, rows 1, 2 and 3 are built.
		// With zero, the list is empty.
		List<PayoffTableItem> payoffTableItems = IntStream.rangeClosed(1, maxEnabledSet)
				.mapToObj(i -> createTableItem(payoffs, i, namesCustomization)).toList();
		payoffsTableViewer.setInput(payoffTableItems);
	}

	/**
	 * Builds one row for payoff set number set. It takes the value and debug flag from the first
	 * Payoff whose set matches. Without a match, value stays "" and debug stays false.
	 */
	private PayoffTableItem createTableItem(List<Payoff> payoffs, int set, boolean namesCustomization) {
		PayoffTableItem tableItem = new PayoffTableItem();
		tableItem.index = set;
		tableItem.name = getTreePreferences().getPayoffName(set, namesCustomization);
		tableItem.value = "";
		for (Payoff payoff : payoffs) {
			if (payoff.getSet() == set) {
				// A Payoff can exist with only its debug flag set (see the debug editing support),
				// so a null value is shown as empty.
				tableItem.value = Strings.nullToEmpty(payoff.getValue());
				tableItem.debug = payoff.isDebug();
				break;
			}
		}
		return tableItem;
	}

	@Override
	protected String getErrorMessage() {

		// Both selection problems take priority over the stored context message.
		if (multipleNodes) {
			return Messages.dlg_MarkovBindsSection_ErrSelectSingleNode;
		}
		if (getTreeNode() == null) {
			return Messages.dlg_MarkovBindsSection_ErrSelectANode;
		}
		return errorMessage;
	}

	@Override
	public NotificationFilter getFilter() {
		// A refresh is triggered by changes to the node's payoff list, to any Payoff, to the tree
		// preferences set (which decide row count and names), and by rollback.
		return NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_NODE__PAYOFFS)
				.or(NotificationFilter.createNotifierTypeFilter(Payoff.class))
				.or(NotificationFilter.createNotifierTypeFilter(TreePackage.Literals.TREE_PREFERENCES_SET))
				.or(ROLLBACK);
	}

	/**
	 * A plain row snapshot. index is the one-based payoff set number used to find the Payoff and
	 * to build the preference key. Editing it alone changes nothing in the model.
	 */
	private static final class PayoffTableItem {
		int index;
		String name;
		String value;
		boolean debug;
	}

	private static final class PayoffNameColumnLabelProvider extends ColumnLabelProvider {

		@Override
		public String getText(final Object element) {
			return ((PayoffTableItem) element).name;
		}
	}

	private final class PayoffNameColumnEditingSupport extends EditingSupport {

		private TextCellEditor nameCellEditor;

		PayoffNameColumnEditingSupport(final TableViewer variablesViewer) {
			super(variablesViewer);
		}

		@Override
		protected void setValue(final Object element, final Object value) {
			PayoffTableItem tableItem = (PayoffTableItem) element;
			// Surrounding spaces are dropped before saving, so " Cost " is stored as "Cost".
			String newValue = ((String) value).trim();
			EMFUtil.doInTransaction(getTreeNode().getDocument(), true, () -> {
				// The key is the prefix plus the set number, so the name of row 2 goes to
				// "customPayoffName2". Committing inside the same transaction makes the change
				// part of one undoable step.
				TreePreferencesUtils.setPref(getTreePreferences().getPrefsSet(), "customPayoffName" + tableItem.index, newValue);
				getTreePreferences().commit();
			});
			// The snapshot is updated by hand so the cell shows the new text right away, without
			// waiting for the model notification to rebuild the rows.
			tableItem.name = newValue;
			getViewer().refresh();
		}

		@Override
		protected Object getValue(final Object element) {
			return ((PayoffTableItem) element).name;
		}

		@Override
		protected CellEditor getCellEditor(final Object element) {
			// Created once on first edit and reused for every later row.
			if (nameCellEditor == null) {
				nameCellEditor = new TextCellEditor(payoffsTableViewer.getTable());
			}
			return nameCellEditor;
		}

		@Override
		protected boolean canEdit(final Object element) {
			// Names can be edited only while custom payoff names are enabled, since otherwise
			// getPayoffName would not show the stored name.
			return isEnabled() && getTreePreferences().customPayoffsNames();
		}
	}

	private static final class PayoffValueColumnLabelProvider extends ColumnLabelProvider {

		@Override
		public String getText(final Object element) {
			return Strings.nullToEmpty(((PayoffTableItem) element).value);
		}
	}

	private final class PayoffValueColumnEditingSupport extends EditingSupport {

		private CellEditor cellEditor;
		private TreeNode cellEditorNode;

		PayoffValueColumnEditingSupport(final TableViewer variablesViewer) {
			super(variablesViewer);
		}

		@Override
		protected void setValue(final Object element, final Object value) {
			PayoffTableItem tableItem = (PayoffTableItem) element;
			final String newValue = (String) value;
			
			// The entered expression is recorded in the recent-expressions history before it is
			// saved on the node.
			RecentExpressionsHelper.push(newValue);
			// SemanticUtil.setPayoff receives the one-based set number, the same one
			// createTableItem uses to match Payoff.getSet.
			EMFUtil.doInTransaction(getTreeNode().getDocument(), true, () -> SemanticUtil.setPayoff(getTreeNode(), tableItem.index, newValue));

			tableItem.value = newValue;
			getViewer().refresh();
		}

		@Override
		protected Object getValue(final Object element) {
			return ((PayoffTableItem) element).value;
		}

		@Override
		protected CellEditor getCellEditor(final Object element) {
			// The editor is bound to the node it was made for, so it is rebuilt when the node changes.
			if (cellEditor == null || cellEditorNode != getTreeNode()) {
				if (cellEditor != null) {
					cellEditor.dispose();
				}
				cellEditorNode = getTreeNode();
				cellEditor = FormulaCellEditor.create(payoffsTableViewer.getTable(), cellEditorNode, FormulaEditor.FormulaEditorContext.PAYOFF);
			}
			return cellEditor;
		}

		@Override
		protected boolean canEdit(final Object element) {
			return isEnabled();
		}
	}

	private final class PayoffDebugColumnEditingSupport extends EditingSupport {

		PayoffDebugColumnEditingSupport(final TableViewer variablesViewer) {
			super(variablesViewer);
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			// A new checkbox editor is made for each edit. Its value comes from getValue and is
			// passed back to setValue.
			return new CheckboxCellEditor(null, SWT.CHECK);
		}

		@Override
		protected boolean canEdit(Object element) {
			return isEnabled();
		}

		@Override
		protected Object getValue(Object element) {
			PayoffTableItem tableItem = (PayoffTableItem) element;
			return tableItem.debug;
		}

		@Override
		protected void setValue(Object element, Object value) {
			PayoffTableItem tableItem = (PayoffTableItem) element;
			// The cast unboxes the editor's value, so it must be a non-null Boolean.
			boolean debug = (boolean) value;

			// The lookup happens before the transaction. Only the first Payoff with this set
			// number is changed, matching how createTableItem reads it.
			Optional<Payoff> payoffOpt = getTreeNode().getPayoffs().stream()
					.filter(payoff -> payoff.getSet() == tableItem.index)
					.findFirst();
			EMFUtil.doInTransaction(getTreeNode().getDocument(), true, () -> {

				if (payoffOpt.isPresent()) {
					payoffOpt.get().setDebug(debug);
				} else {
					// When the set has no Payoff yet, one is made holding just the set number and
					// debug flag, with no value, so debug can be turned on before a formula is
					// entered.
					Payoff payoff = TreeFactory.eINSTANCE.createPayoff();
					payoff.setSet(tableItem.index);
					payoff.setDebug(debug);
					getTreeNode().getPayoffs().add(payoff);
				}
			});
			tableItem.debug = debug;
			getViewer().refresh();
		}
	}
}
