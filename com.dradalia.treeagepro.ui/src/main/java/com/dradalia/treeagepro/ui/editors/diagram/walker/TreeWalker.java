package com.dradalia.treeagepro.ui.editors.diagram.walker;

/**
 * The contract of walkers that traverse tree structures.
 */
public interface TreeWalker
{

    /**
     * Accepts a visitor for traversal.
     * 
     * @param visitor
     *            the visitor to accept
     */
    void accept(TreeVisitor visitor);
}
