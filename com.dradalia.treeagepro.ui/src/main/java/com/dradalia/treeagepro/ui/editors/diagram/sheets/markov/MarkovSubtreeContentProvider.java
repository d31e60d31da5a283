/*
 * Feeds a JFace tree viewer by handing child and parent lookups to VariablesMarkovInfoPrefs, with
 * each child lookup also given the node last stored by setSelectedNode.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoPrefs;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class MarkovSubtreeContentProvider implements ITreeContentProvider {

    /**
     * Null until setSelectedNode runs, and read on each child lookup, so a new value shows only
     * when the viewer next asks for children.
     */
    private TreeNode selectedNode;

    public void setSelectedNode(TreeNode selectedNode) {
        this.selectedNode = selectedNode;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The roots are the input's own children, so the input object itself is never a row.
        return this.getChildren(inputElement);
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return VariablesMarkovInfoPrefs.getChildren(parentElement, selectedNode);
    }

    @Override
    public Object getParent(Object element) {
        return VariablesMarkovInfoPrefs.getParent(element);
    }

    @Override
    public boolean hasChildren(Object element) {
        // A null or empty result both mean no expand arrow.
        Object[] children = getChildren(element);
        if (children != null) {
            if (children.length > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void dispose() {
    }

    /**
     * Nothing is cached, so a new input needs no work here.
     */
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

    }

}
