/*
 * Adapts the edit-part visitor contract to figures: final bridge methods take each edit part's
 * figure, or null for a null part, and forward to figure overloads that subclasses override. As in
 * the edit-part base, defaults do nothing, aboutVisit accepts all, and the four-argument visit
 * stores parent, index and level before calling the one-argument visit.
 */
package com.dradalia.treeagepro.ui.editors.diagram.walker;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;

public abstract class FigureVisitor implements TreeVisitor
{

    protected TreeNodeFigure getParent()
    {
        return parent;
    }

    protected int getIndex()
    {
        return index;
    }

    protected int getLevel()
    {
        return level;
    }

    private TreeNodeFigure parent;

    private int index;

    private int level;

    public void visitBegin(TreeNodeFigure tnpart, int directSubtreesCount)
    {
    }

    public void visitEnd(TreeNodeFigure tnpart, int index, int level)
    {
    }

    public void visitEmpty(TreeNodeFigure tnpart, int level)
    {
    }

    public boolean aboutVisit(TreeNodeFigure tnpart, TreeNodeFigure parent, int index, int level)
    {
        return true;
    }

    public void visit(TreeNodeFigure tnpart, TreeNodeFigure parent, int index, int level)
    {
        this.parent = parent;
        this.index = index;
        this.level = level;
        visit(tnpart);
    }

    public void visit(TreeNodeFigure tnpart)
    {
    }

    /**
     * Final, so filtering and visiting always go through the figure overloads.
     */
    public final boolean aboutVisit(TreeNodeEditPart tnpart, TreeNodeEditPart parent, int index, int level)
    {
        return aboutVisit(getFigureSafe(tnpart), getFigureSafe(parent), index, level);
    }

    public final void visit(TreeNodeEditPart tnpart, TreeNodeEditPart parent, int index, int level)
    {
        visit(getFigureSafe(tnpart), getFigureSafe(parent), index, level);
    }

    public final void visitBegin(TreeNodeEditPart tnpart, int directSubtreesCount)
    {
        visitBegin(getFigureSafe(tnpart), directSubtreesCount);
    }

    public final void visitEnd(TreeNodeEditPart tnpart, int index, int level)
    {
        visitEnd(getFigureSafe(tnpart), index, level);
    }

    public final void visitEmpty(TreeNodeEditPart tnpart, int level)
    {
        visitEmpty(getFigureSafe(tnpart), level);
    }

    /**
     * Casts the part's figure to TreeNodeFigure, so a part with another figure type throws
     * ClassCastException.
     */
    private TreeNodeFigure getFigureSafe(TreeNodeEditPart tnpart)
    {
        return (TreeNodeFigure) (tnpart == null ? null : tnpart.getFigure());
    }
}
