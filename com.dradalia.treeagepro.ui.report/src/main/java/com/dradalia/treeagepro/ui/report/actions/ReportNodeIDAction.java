/*
 * Report action that lists the node IDs of the whole tree. It is enabled whenever a tree node is
 * available and opens a node-id report input for that node. Before the report runs, it adds a
 * NodeIDItems design parameter with one row per node of the tree document.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.ui.IWorkbenchPage;

public final class ReportNodeIDAction extends AbstractReportAction {
	public ReportNodeIDAction(IWorkbenchPage page) {
		super(page);
		setText(Messages.cmd_ReportNodeIDAction_text);
	}

	@Override
	protected boolean canGetReportDataContext() {
		// Always true; enablement is decided in isEnabled instead.
		return true;
	}

	@Override
	public boolean isEnabled() {
		return getTreeNode() != null;
	}
	
	@Override
	protected IReportContextEditorInput<?> getReportDataContext() {
		return new AnalysisReportEditorInput(getTreeNode(), "node-id", 0);
	}
	
	@Override
	protected boolean setReportParameters(IReportContextEditorInput<?> editorInput) {
		List<Object[]> items = getItems(getTreeDocument());
		editorInput.getReportParameters().putReportDesignParameter("NodeIDItems", items);
		return super.setReportParameters(editorInput);
	}
	
	// One row per node, sorted by numeric node ID.
	private static List<Object[]> getItems(TreeDocument treeDocument) {
		return treeDocument.getAllNodes().stream()
				.map(ReportNodeIDAction::createItem)
				.sorted(Comparator.comparingInt(i -> Integer.parseInt((String) i[0])))
				.collect(Collectors.toList());
	}

	private static Object[] createItem(TreeNode n) {
		// Row layout: node ID, label, subtype name (or type name when there is no subtype), parent
		// ID (null for the root), and the number of resampled distributions.
		return new Object[] {
				SemanticUtil.getNodeID(n),
				n.getLabel(),
				n.getNodeSubtype() == null ? n.getNodeType().getName() : n.getNodeSubtype().getName(),
				n.getParent() != null ? SemanticUtil.getNodeID(n.getParent()) : null,
				n.getResampledDistributions().size()
		};
	}

	@Override
	protected String getEnabledTooltip() {
		return "Create Node ID Report";
	}
}
