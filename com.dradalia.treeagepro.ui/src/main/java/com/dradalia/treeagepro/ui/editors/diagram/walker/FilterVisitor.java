package com.dradalia.treeagepro.ui.editors.diagram.walker;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

public abstract class FilterVisitor implements TreeVisitor
{

    /**
     * The visitor to decorate.
     */
    private final TreeVisitor baseVisitor;

    /**
     * Initializes me to decorate the specified {@code baseVisitor}.
     * 
     * @param baseVisitor
     *            the visitor to decorate
     */
    public FilterVisitor(TreeVisitor baseVisitor)
    {
        super();

        // Checked only when assertions are enabled.
        assert baseVisitor != null : "null base visitor";

        this.baseVisitor = baseVisitor;
    }

    /**
     * Queries whether the specified node is acceptable to this filter. Notice
     * that the base visitor is only permitted to visit acceptable nodes.
     * 
     * @param node
     *            a node up for walking
     * @return {@code true} if this base visitor can visit the {@code node};
     *         {@code false}, otherwise
     */
    protected abstract boolean accept(TreeNodeEditPart node);

    /*
     * Visitor methods
     */

    public boolean aboutVisit(TreeNodeEditPart tnpart, TreeNodeEditPart parent, int index, int level)
    {
        // accept runs first; the base visitor's aboutVisit is not consulted for rejected nodes.
        return accept(tnpart) && baseVisitor.aboutVisit(tnpart, parent, index, level);
    }

    /**
     * This and the other callbacks are forwarded without consulting accept.
     */
    public void visit(TreeNodeEditPart tnpart, TreeNodeEditPart parent, int index, int level)
    {
        baseVisitor.visit(tnpart, parent, index, level);
    }

    public void visitBegin(TreeNodeEditPart tnpart, int directSubtreesCount)
    {
        baseVisitor.visitBegin(tnpart, directSubtreesCount);
    }

    public void visitEmpty(TreeNodeEditPart tnpart, int level)
    {
        baseVisitor.visitEmpty(tnpart, level);
    }

    public void visitEnd(TreeNodeEditPart tnpart, int index, int level)
    {
        baseVisitor.visitEnd(tnpart, index, level);
    }
}
