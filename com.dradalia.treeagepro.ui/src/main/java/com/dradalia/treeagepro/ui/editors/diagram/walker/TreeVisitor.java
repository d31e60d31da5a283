/*
 * Callbacks for walking tree node edit parts: aboutVisit answers whether a node is taken, visit
 * receives it with parent, index and level, plus begin, end and empty-node hooks.
 */
package com.dradalia.treeagepro.ui.editors.diagram.walker;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

/**
 * The contract of tree/branches visitor
 */
public interface TreeVisitor
{

    public void visitBegin(TreeNodeEditPart tnpart, int directSubtreesCount);

    public void visitEnd(TreeNodeEditPart tnpart, int index, int level);

    public void visitEmpty(TreeNodeEditPart tnpart, int level);

    boolean aboutVisit(TreeNodeEditPart tnpart, TreeNodeEditPart parent, int index, int level);

    void visit(TreeNodeEditPart curPart, TreeNodeEditPart parent, int index, int level);
}
