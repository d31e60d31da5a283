/*
 * Supplies a toolbar button for a tree-elements editor that opens a report over one kind of tree
 * element. createToolItem must run first, because it stores the editor that getTreeDocument reads.
 * A click copies the state of the "Group items by categories" toggle and calls openReport.
 * openReport builds an input for the active root node and lets the subclass hook add parameters or
 * cancel. It then has TreeElementReportDataManager build the tables, records the database path and
 * opens the report editor. Subclasses supply the table name and the report id.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.reports.AnalysisReportInputParams;
import com.dradalia.treeagepro.analysis.reports.TreeElementReportDataManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.IToolBarItemProvider;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsEditor;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;

import java.sql.SQLException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public abstract class TreeElementReportProvider implements IToolBarItemProvider {

	/**
	 * Copied from the grouping toggle on each click; stays false when no such tool item is found.
	 */
	private boolean isGrouped = false;
	private ToolItem item;

	protected AbstractTreeElementsEditor editor;
	/**
	 * Set by openReport before setReportParameters runs, so subclasses can read the active root
	 * there.
	 */
	protected TreeNode rootNode;

	public TreeElementReportProvider() {
		super();
	}

	public TreeDocument getTreeDocument() {
		return editor.getTreeDocument();
	}

	@Override
	public void createToolItem(final ToolBar parent, final Composite editor, TreeDocument doc) {
		this.editor = (AbstractTreeElementsEditor) editor;

		item = new ToolItem(parent, SWT.PUSH);
		item.setToolTipText(Messages.Report);
		item.setImage(Activator.getDefault().getImage("icons/etool16/var_report.png"));
		item.setDisabledImage(Activator.getDefault().getImage("icons/dtool16/var_report.png"));
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Searches every toolbar that shares this toolbar's parent, matching the
					// tooltip case-insensitively; if several match, the last one seen wins.
					Control[] children = parent.getParent().getChildren();
					for (Control c : children) {
						if (c instanceof ToolBar) {
							for (ToolItem it : ((ToolBar) c).getItems()) {
								if (it.getToolTipText() != null && it.getToolTipText().equalsIgnoreCase("Group items by categories")) {
									isGrouped = it.getSelection();
								}
							}
						}
					}
					openReport();

				} catch (PartInitException e1) {
					MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.Error, e1.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * Hook for subclasses to add parameters to the input; returning false stops openReport before
	 * any table is built.
	 */
	protected boolean setReportParameters(IReportContextInput<?> input) {
		return true;
	}


	protected long getModificationStamp() {
		return 0;
	}

	@Override
	public ToolItem getToolItem() {
		return item;
	}

	protected void openReport() throws PartInitException {
		final TreeDocument treeDocument = getTreeDocument();
		rootNode = treeDocument.getActiveRootNode();

		final IReportContextInput<?> input;
		// With no active root node, the input carries empty analysis parameters instead of a node.
		if (rootNode == null) {
			input = new AnalysisReportEditorInput(new AnalysisReportInputParams(), getReportId(), 0);
		} else {
			input = new AnalysisReportEditorInput(rootNode, getReportId(), 0);
		}

		ReportParameters reportParams = new ReportParameters();
		// The parameters are attached before the hook runs, so writes through
		// input.getReportParameters() reach the same object the tables are built into.
		input.setReportParameters(reportParams);
		if (setReportParameters(input)) {
			TreeElementReportDataManager dataManager = TreeElementReportDataManager.create(treeDocument, input, getTableName(), isGrouped);
			try {
				dataManager.createTables(reportParams);
			} catch (SQLException e) {
				// A failed table build is logged and shown; the report editor does not open.
				LoggingUtil.getLog().error("", e);
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.Error, e.getLocalizedMessage());
				return;
			}
			if (input != null && input.getReportParameters() != null) {
				// Added only after the tables are built, so the editor opens against the filled
				// database.
				input.getReportParameters().putDataProviderParameter("databasePath", dataManager.getDatabasePath());
			}

			ReportEditorFactory.openReportEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), (IReportContextEditorInput) input);
		}
	}

	protected abstract String getTableName();

	protected abstract String getReportId();

}
