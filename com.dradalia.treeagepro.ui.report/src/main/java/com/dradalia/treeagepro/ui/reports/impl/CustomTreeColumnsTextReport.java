/*
 * Shows report results in an SWT tree driven by a JFace TreeViewer. fillDataArea stores the
 * helper, lets the subclass register its fields through setFields, and builds the tree and viewer
 * from the inherited comparator, providers and result iterator. addField records each field,
 * together with its nesting level and display type, in the shared reportConfig. requery first does
 * the superclass work, then resets the viewer input and redraws the nodes that are open. The tree
 * and viewer stay null until fillDataArea has run.
 */
package com.dradalia.treeagepro.ui.reports.impl;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldConfig;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDataType;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDisplayType;

import java.util.Collection;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public abstract class CustomTreeColumnsTextReport extends
		CustomColumnsTextReport {

	private Tree tree;
	private TreeViewer treeViewer;

	@Override
	public void fillDataArea(Composite parent,
			ReportHelper helper) {
		this.helper = helper;

		parent.setLayout(new FillLayout());

		// The fields are registered before the viewer and its providers are created.
		setFields(helper);
		createTreeViewer(parent, helper);
	}

	protected abstract void setFields(ReportHelper helper);

	protected Tree getTree() {
		return tree;
	}

	protected void setTree(Tree tree) {
		this.tree = tree;
	}

	protected TreeViewer getTreeViewer() {
		return treeViewer;
	}

	protected void setTreeViewer(TreeViewer treeViewer) {
		this.treeViewer = treeViewer;
	}

	@Override
	public void requery(ReportHelper helper) {
		super.requery(helper);

		// requery can be called before fillDataArea has built the viewer; in that case only the
		// superclass work is done.
		if (treeViewer == null)
			return;
		treeViewer.setInput(getResultIterator(helper));

		// Only two levels below each expanded element are redrawn. For example, for an expanded
		// root with children A and B, the code updates A, B and the direct children of each.
		for (Object o : treeViewer.getExpandedElements()) {
			TreeReportItem tri = (TreeReportItem) o;
			Collection levelNodes = tri.getChildren().values();
			treeViewer.update(levelNodes.toArray(), null);
			for (TreeReportItem child : (Collection<TreeReportItem>) levelNodes) {
				Collection childrenNodes = child.getChildren().values();
				treeViewer.update(childrenNodes.toArray(), null);
			}
		}

	}

	/**
	 * Wraps the type, label and value in a ViewerFieldConfig, sets its level and display type, and
	 * appends it to reportConfig.
	 */
	protected void addField(ViewerFieldDataType type, String label,
			String value, ViewerFieldDisplayType displayType, int nestingLevel) {
		ViewerFieldConfig field = new ViewerFieldConfig(type, label, value);
		field.setLevel(nestingLevel);
		field.setDisplayType(displayType);
		reportConfig.addField(field);
	}

	protected void createTreeViewer(Composite parent, ReportHelper helper) {
		tree = new Tree(parent, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(false);

		treeViewer = new TreeViewer(tree);
		treeViewer.setComparator(getComparator());
		treeViewer.setLabelProvider(getLabelProvider());
		treeViewer.setContentProvider(getContentProvider(helper));
		// The auto-expand level is set before setInput, so it takes effect when the input arrives
		// and shows the top-level items already expanded.
		treeViewer.setAutoExpandLevel(2);
		treeViewer.setInput(getResultIterator(helper));

		autosizeColumns(treeViewer, tree);
	}

	@Override
	protected void createColumn(String name, int column) {
		// An index that already has a column is skipped, the same way as in the table variant.
		if (column < tree.getColumnCount() && tree.getColumn(column) != null) {
			// already exists, don't add
			return;
		}

		// The new column is always appended after the existing ones; the index only chooses its
		// width through getColumnWidth.
		TreeColumn col = new TreeColumn(tree, SWT.NONE);
		col.setText(name);
		col.setResizable(true);
		col.setWidth(getColumnWidth(column));
	}

}
