/*
 * Top-level "define tracker" or "define variable" menu for the selected tree node of the active
 * tree diagram editor, or for the root node when no node is selected. It adds a "new" action and,
 * under a separator, the document's trackers or variables sorted by name: listed directly up to
 * 20, otherwise split into first-letter groups handed to DefineGroupMenuManager at level 1. The
 * menu listens to page selection and disposes itself when the selection moves off its node.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.define;

import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class DefineMenuManager extends MenuManager implements ISelectionListener {

    private final IWorkbenchPage workbenchPage;
    /**
     * Fixed by the menu id; decides both the entries listed and the action type created for each.
     */
    private final boolean isTracker;
    /**
     * Filled and sorted once in the constructor, then read by the grouping methods.
     */
    private final ArrayList<TreeElement> treeElements = new ArrayList<>();
    private TreeNode node;
    /**
     * Lookahead element pending between getNextGroup calls; a non-null value means an element is
     * read but not yet grouped.
     */
    private TreeElement variable;

    /**
     * Also the base of the level-dependent limits in DefineGroupMenuManager.
     */
    public static final int NUMBER_OF_VARIABLES_THRESHOLD = 20;

    public DefineMenuManager(IWorkbenchPage workbenchPage, String id) {
        // Only the id "defineTrackerMenu" gives the tracker menu; any other id gives the variable
        // menu.
        super(id.equals("defineTrackerMenu") ? Messages.dlg_DefineMenuManager_DefineTracker : Messages.dlg_DefineMenuManager_DefineVariable, id);
        isTracker = id.equals("defineTrackerMenu");
        workbenchPage.addSelectionListener(this);
        this.workbenchPage = workbenchPage;

        if (workbenchPage.getActiveEditor() != null) {
            IEditorPart editor = workbenchPage.getActiveEditor();

            if (editor instanceof TreeDiagramEditor) {
                List<?> editParts = ((TreeDiagramEditor) editor).getDiagramGraphicalViewer().getSelectedEditParts();
                TreeNodeEditPart editPart;
                // Only the first selected edit part is used; if it is not a node part, or nothing
                // is selected, the root node edit part is used.
                Object obj = editParts.size() != 0 ? editParts.get(0) : null;
                if (obj instanceof TreeNodeEditPart) {
                    editPart = (TreeNodeEditPart) obj;
                } else {
                    editPart = EditorsUtil.getActiveTreeDiagramRootNode();
                }

                // A clone edit part or no node adds no entries at all, and node stays null.
                if (editPart != null && !editPart.isClone()) {
                    node = editPart.getSemanticNode();

                    if (isTracker) {
                        add(new DefineNewTrackerAction(node));
                        treeElements.addAll(node.getDocument().getTrackers());
                    } else {
                        add(new DefineNewVariableAction(node));
                        treeElements.addAll(node.getDocument().getVariables());
                    }

                    // The separator is added only when existing elements will follow the "new"
                    // action.
                    if (!treeElements.isEmpty()) {
                        add(new Separator());
                    }

                    // sort them by name for further group level
                    Collections.sort(treeElements, StringUtil.getComparatorByNameID(false));

                    //unfold the menu
                    if (treeElements.size() <= NUMBER_OF_VARIABLES_THRESHOLD)
                        addVariablesActions();
                    else
                        addVariablesGroupsMenus();
                }
            }
        }
    }

    @Override
    public void dispose() {
        workbenchPage.removeSelectionListener(this);
        node = null;
        treeElements.clear();
        super.dispose();
    }

    @Override
    public boolean isVisible() {
        // Visible only while the active editor is a tree diagram editor, even if the constructor
        // added no entries.
        return (workbenchPage.getActiveEditor() != null && (workbenchPage.getActiveEditor() instanceof TreeDiagramEditor)) ? true : false;
    }

    /**
     * Add the variable menus. Example - if the document has two variables A and B, then there will be two menu items created.
     */
    private void addVariablesActions() {
        if (isTracker) {
            // The list holds only trackers or only variables, matching the mode, so each cast
            // fits.
            for (TreeElement element : treeElements) {
                add(new DefineTrackerAction((Tracker) element, node));
            }

        } else {
            for (TreeElement element : treeElements) {
                add(new DefineVariableAction((Variable) element, node));
            }
        }
    }

    /**
     * Add some variable groups
     */
    private void addVariablesGroupsMenus() {
        // Relies on the constructor's name sort, since groups are runs of consecutive elements.
        Iterator<TreeElement> iterator = treeElements.iterator();
        while (iterator.hasNext() || variable != null) {
            //add a sub-menu for each group of variables sharing a first char
            List<TreeElement> nextGroup = getNextGroup(iterator);
            // An empty group means nothing is left, so the loop condition then ends the loop.
            if (nextGroup.isEmpty()) {
                continue;
            }

            // Assumes non-empty name IDs; the title uses the lowercased first characters of the
            // first and last member, e.g. "alpha" to "cost" gives "a-c".
            char c1 = nextGroup.get(0).getNameID().charAt(0);
            char c2 = nextGroup.get(nextGroup.size() - 1).getNameID().charAt(0);
            c1 = Character.toLowerCase(c1);
            c2 = Character.toLowerCase(c2);
            String objectName = c1 == c2 ? String.valueOf(c1) : MessageFormat.format("{0}-{1}", c1, c2);
            // Level 1 lets the sub-menu list up to 21 elements before splitting further.
            add(new DefineGroupMenuManager(workbenchPage, objectName, nextGroup, isTracker, node, 1));
        }
    }

    /**
     * Get group of variables with same first char
     *
     * @param iterator of TreeElements
     * @return the list of TreeElement
     */
    List<TreeElement> getNextGroup(Iterator<TreeElement> iterator) {
        if (!iterator.hasNext() && variable == null) {
            return Collections.emptyList();
        }

        List<TreeElement> list = new ArrayList<>();
        boolean next = true;

        if (variable == null) {
            variable = iterator.next();
        }
        // Lowercased so names differing only in case fall into the same run.
        char c = variable.getNameID().charAt(0);
        c = Character.toLowerCase(c);

        while (next) {
            //add the new variable to the group
            list.add(variable);
            variable = null;

            if (!iterator.hasNext()) {
                break;
            }
            variable = iterator.next();

            char c2 = variable.getNameID().charAt(0);
            c2 = Character.toLowerCase(c2);

            // A group takes at least 20 elements when available, then runs until the first letter
            // changes; e.g. 5 names on "a" and 30 on "b" form one 35-element "a-b" group.
            next = c == c2 || list.size() < 20;
            // Compares each name with the one before, not with the group's first name.
            c = c2;
        }

        return list;
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        if (selection instanceof StructuredSelection) {
            StructuredSelection ss = (StructuredSelection) selection;
            Object obj = ss.getFirstElement();

            if (obj instanceof TreeNodeEditPart) {
                // Selecting the same semantic node keeps the menu; any other selection disposes
                // it.
                if (((TreeNodeEditPart) obj).getSemanticNode() == node) {
                    return;
                }
            }
        }
        dispose();
    }
}
