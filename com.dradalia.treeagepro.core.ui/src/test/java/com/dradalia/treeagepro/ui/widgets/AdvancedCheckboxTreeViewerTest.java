package com.dradalia.treeagepro.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/** The check boxes of the tree as a user clicks them: the states the ancestors take from their children. */
class AdvancedCheckboxTreeViewerTest {

	@Test
	void aParentOfACheckedAndAPartlyCheckedChildIsGray() {
		Shell shell = new Shell(Display.getDefault());
		try {
			TreeNode root = new TreeNode("all"), cost = new TreeNode("cost"), effect = new TreeNode("effect");
			TreeNode qaly = new TreeNode("qaly"), lys = new TreeNode("lys");
			root.setChildren(new TreeNode[] { cost, effect });
			effect.setChildren(new TreeNode[] { qaly, lys });
			AdvancedCheckboxTreeViewer viewer = new AdvancedCheckboxTreeViewer(shell);
			// as its callers fill it
			viewer.setInput(new TreeNode[] { root });
			viewer.refresh();
			viewer.expandAll();

			click(viewer, cost);
			click(viewer, qaly);
			assertEquals(List.of(true, true), List.of(viewer.getChecked(effect), viewer.getGrayed(effect)));
			// one child checked, the other partly: the parent is partly checked too
			assertEquals(List.of(true, true), List.of(viewer.getChecked(root), viewer.getGrayed(root)));
		} finally {
			shell.dispose();
		}
	}

	/** Checks the element's box as a click does: the item is checked, then the tree reports it. */
	private static void click(AdvancedCheckboxTreeViewer viewer, TreeNode element) {
		TreeItem item = (TreeItem) viewer.testFindItem(element);
		item.setChecked(true);
		Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		viewer.getTree().notifyListeners(SWT.Selection, event);
	}
}
