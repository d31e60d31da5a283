/*
 * Shows a tree of JFace TreeNode objects with checkboxes whose parent states follow their
 * children. Checking or unchecking a node copies that state to all its descendants. It then
 * recomputes each ancestor up to the root from that ancestor's children. refresh recomputes every
 * parent bottom-up from the TreeNode[] input and sets each child's parent link, which the check
 * listener's upward walk follows. A parent is checked when every child is fully checked; otherwise
 * it is gray-checked or cleared, depending on useGrayed.
 */
package com.dradalia.treeagepro.ui.widgets;

import com.google.common.graph.Traverser;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

public class AdvancedCheckboxTreeViewer extends CheckboxTreeViewer {

    /**
     * When false, a partly checked parent is left unchecked instead of gray-checked.
     */
    private boolean useGrayed = true;

    public AdvancedCheckboxTreeViewer(Composite parent) {
        super(parent);
        addCheckStateListener(event -> {
            TreeNode currentNode = (TreeNode) event.getElement();
            // Pre-order traversal starts with the clicked node itself, so that node is also
            // ungrayed along with its descendants.
            childrenTraverser().depthFirstPreOrder(currentNode).forEach(node -> {
                setChecked(node, event.getChecked());
                setGrayed(node, false);
            });
            // Each ancestor is recomputed only after the level below it, so a change at a leaf
            // carries up to the root.
            while (currentNode.getParent() != null) {
                refreshChildren(currentNode.getParent());
                currentNode = currentNode.getParent();
            }
        });
        setLabelProvider(LabelProvider.createTextProvider(o -> {
            return ((TreeNode) o).getValue().toString();
        }));
        setContentProvider(new TreeNodeContentProvider());
    }

    public AdvancedCheckboxTreeViewer(Composite parent, boolean grayed) {
        this(parent);
        // Set after the delegated constructor; the listener reads the field only when an event
        // fires, so it sees this value.
        this.useGrayed = grayed;
    }

    @Override
    public void refresh() {
        final TreeNode[] input = (TreeNode[]) getInput();
        if (input != null) {
            final Traverser<TreeNode> childrenTraverser = childrenTraverser();
            // Post-order visits children before parents, so each parent's state is computed from
            // children that are already updated.
            childrenTraverser.depthFirstPostOrder(Arrays.asList(input)).forEach(this::refreshChildren);
        }
        super.refresh();
    }

    private Traverser<TreeNode> childrenTraverser() {
        return Traverser.forTree(node -> node.getChildren() != null ? Arrays.asList(node.getChildren()) : Collections.emptyList());
    }

    public Iterable<TreeItem> getAllItems() {
        // Yields each SWT item after its own child items, starting from the top-level items.
        return Traverser.forTree((TreeItem item) -> Arrays.asList(item.getItems()))
                .depthFirstPostOrder(Arrays.asList(getTree().getItems()));
    }

    private void refreshChildren(final TreeNode parent) {
        final TreeNode[] children = parent.getChildren();
        if (children != null) {
            int checkedChildren = (int) Arrays.stream(children).filter(this::getChecked).count();
            for (final TreeNode node : children) {
                // Stores the parent link that the check listener's upward walk relies on.
                node.setParent(parent);
            }
            // a gray-checked child is only partly checked, so it leaves the parent gray
            if (checkedChildren == children.length && Arrays.stream(children).noneMatch(this::getGrayed)) {
                setGrayed(parent, false);
                setChecked(parent, true);
            } else {
                // Partially checked children gray-check the parent (if enabled);
                // otherwise the parent is left unchecked and not grayed.
                setGrayChecked(parent, useGrayed && checkedChildren != 0);
            }
        }
    }

}
