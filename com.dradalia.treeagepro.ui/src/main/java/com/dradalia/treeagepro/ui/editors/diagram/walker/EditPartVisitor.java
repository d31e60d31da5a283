/*
 * Base visitor over edit parts: every callback is empty and aboutVisit accepts all nodes. The
 * four-argument visit stores parent, index and level in fields before calling the one-argument
 * visit, so subclasses override that one and read the context through the getters, which hold the
 * values of the latest visit.
 */
package com.dradalia.treeagepro.ui.editors.diagram.walker;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import java.util.List;

public abstract class EditPartVisitor implements TreeVisitor
{

    private TreeNodeEditPart parent;

    private int index;

    private int level;

    protected TreeNodeEditPart getParent()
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

    public void visitBegin(TreeNodeEditPart tnpart, int directSubtreesCount)
    {
    }

    public void visitEnd(TreeNodeEditPart tnpart, int index, int level)
    {
    }

    public void visitEmpty(TreeNodeEditPart tnpart, int level)
    {
    }

    public boolean aboutVisit(TreeNodeEditPart tnpart, TreeNodeEditPart parent, int index, int level)
    {
        return true;
    }

    public void visit(TreeNodeEditPart tnpart, TreeNodeEditPart parent, int index, int level)
    {
        this.parent = parent;
        this.index = index;
        this.level = level;
        visit(tnpart);
    }

    public void visit(TreeNodeEditPart tnpart)
    {
    }

    /**
     * False for a null part and for a null or empty semantic children list.
     */
    public boolean hasChildren(TreeNodeEditPart tnpart)
    {
        if (tnpart == null)
        {
            return false;
        }
        final List<TreeNodeEditPart> sem = tnpart.getSemantic().getChildren();
        if (sem != null && sem.size() > 0)
        {
            return true;
        }
        return false;
    }

    public List<TreeNodeEditPart> getChildren(TreeNodeEditPart tnpart)
    {
        return tnpart.getSemantic().getChildren();
    }
}
