/*
 * Sub-menu of define or assign actions for one group of name-sorted trackers or variables on one
 * node. A group small enough for its level becomes plain actions; a larger one is split, by
 * comparing lowercased name prefixes of growing length, into smaller groups that each get a nested
 * instance of this class. addVariablesGroupsMenus and getNextGroup share the lookahead element and
 * the count of ungrouped elements, so a group-building pass must start with no pending element.
 * Each instance listens to page selection and disposes itself when the selection leaves its node.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.define;

import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Define/Assign variables sub menu.
 */
public class DefineGroupMenuManager extends MenuManager implements ISelectionListener {

    /**
     * Kept to pass to nested sub-menus and to remove the selection listener on dispose.
     */
    private final IWorkbenchPage workbenchPage;
    private TreeNode node;
    /**
     * Elements not yet placed in a group; set to the list size before a pass and decremented by
     * getNextGroup for each element taken.
     */
    private int count;
    /**
     * Lookahead element read from the iterator but not yet put in a group; it starts the next
     * group, which is why loops also test it besides the iterator.
     */
    private TreeElement variable;

    public DefineGroupMenuManager(IWorkbenchPage workbenchPage, String menuTitle, List<TreeElement> treeElements, boolean isTracker, TreeNode node, int level) {
        super(menuTitle);
        this.workbenchPage = workbenchPage;
        // Registered at once; dispose removes it, including when a selection change triggers the
        // dispose.
        workbenchPage.addSelectionListener(this);
        this.node = node;

        //unfold the menu
        if (treeElements.size() <= DefineMenuManager.NUMBER_OF_VARIABLES_THRESHOLD + level) {

            if (isTracker) {
                for (TreeElement element : treeElements) {
                    add(new DefineTrackerAction((Tracker) element, node));
                }
            } else {
                for (TreeElement element : treeElements) {
                    add(new DefineVariableAction((Variable) element, node));
                }
            }
        } else {
            // Grouping uses a prefix one character longer than this menu's level.
            addVariablesGroupsMenus(treeElements, isTracker, level + 1);
        }
    }

    /**
     * Add some variable groups
     */
    private void addVariablesGroupsMenus(List<TreeElement> tree_elements, boolean isTracker, int indexLevel) {
        Iterator<TreeElement> iterator = tree_elements.iterator();
        count = tree_elements.size();

        // Only slot 0 is used, as a mutable holder of the prefix length that getNextGroup reads.
        Object[] objects = new Object[3];
        objects[0] = indexLevel;
        List<TreeElement> elements = tree_elements;

        // Runs until both the iterator and the pending lookahead are exhausted; the limit is
        // recomputed from the current level on each pass, e.g. level 2 gives 24.
        while (iterator.hasNext() || variable != null) {
            // 20 is the base limit of variables displayed in a dropdown menu
            int limit = DefineMenuManager.NUMBER_OF_VARIABLES_THRESHOLD + indexLevel * 2;
            int number;

            //add variables first, at the current level
            while (indexLevel < 32) {
                // If one group swallows the whole list, this prefix length separates nothing, so
                // the loop rescans from the start with the counters reset and the limit lowered by
                // two.
                elements = getNextGroup(iterator, objects, limit);
                number = elements.size();

                if (number != tree_elements.size()) {
                    break;
                }
                count = tree_elements.size();
                // Post-increment: slot 0 receives the level before it is raised, so the prefix
                // used on the next scan lags one behind indexLevel.
                objects[0] = indexLevel++;

                limit -= 2;
                iterator = tree_elements.iterator();
            }

            //small groups are added as plain actions
            if (!elements.isEmpty() && elements.size() < 3) {
                //do not add groups with just two elements
                if (isTracker) {
                    // Groups of one or two elements are turned into actions at this level.
                    for (TreeElement element : elements) {
                        add(new DefineTrackerAction((Tracker) element, node));
                    }
                } else
                    for (TreeElement element : elements) {
                        add(new DefineVariableAction((Variable) element, node));
                    }
            }

            //add another menu level if did not reach the max limit
            if (indexLevel == 32) {
                // At level 32 the loop stops and no further groups are made.
                break;
            } else {
                if (!elements.isEmpty()) {
                    // Restores the prefix length the group was actually built with, which the
                    // rescans may have left lower than indexLevel.
                    indexLevel = (Integer) objects[0];
                    String objectName = elements.get(0).getNameID();

                    // Names shorter than the prefix are padded with spaces so substring cannot
                    // overrun, e.g. "ab" at length 3 becomes "ab ".
                    while (objectName.length() < indexLevel) {
                        objectName += " ";
                    }
                    objectName = objectName.substring(0, indexLevel).toLowerCase();

                    String nextObjectName = elements.get(elements.size() - 1).getNameID();
                    while (nextObjectName.length() < indexLevel) {
                        nextObjectName += " ";
                    }
                    nextObjectName = nextObjectName.substring(0, indexLevel).toLowerCase();

                    // A shared prefix gives one title; otherwise the trimmed first and last
                    // prefixes are joined, e.g. "ab " and "co " at length 3 give "ab-co".
                    String menuTitle = objectName.equals(nextObjectName) ? objectName :
                            MessageFormat.format("{0}-{1}", objectName.trim(), nextObjectName.trim());
                    // The nested menu receives this prefix length as its level and applies its own
                    // flat limit to the group.
                    add(new DefineGroupMenuManager(workbenchPage, menuTitle, elements, isTracker, node, indexLevel));

                    if (iterator.hasNext()) {
                        //start a new group
                        elements = new ArrayList<>();
                    }
                }
            }
        }
    }

    /**
     * Get next group of variables if possible (using dynamic indexLevel)
     *
     * @param iterator   of treeelements
     * @param objects    containing the index
     * @param limit size
     * @return the list of treeelements
     */
    List<TreeElement> getNextGroup(Iterator<TreeElement> iterator, Object[] objects, int limit) {
        // Returns an empty list only when there is neither a pending element nor another element
        // to read.
        if (variable == null && !iterator.hasNext()) {
            return Collections.emptyList();
        }
        int indexLevel = (Integer) objects[0];
        List<TreeElement> list = new ArrayList<>();
        boolean next = true;

        if (variable == null) {
            variable = iterator.next();
        }

        String objectName = variable.getNameID();
        while (objectName.length() < indexLevel) {
            objectName += " ";
        }
        // Prefix of the previous name, compared with each following name to decide where the group
        // ends.
        objectName = objectName.substring(0, indexLevel).toLowerCase();

        // The group grows while consecutive names share the prefix or the group is below the
        // limit; beyond level 30 it takes every remaining element.
        while (next || list.size() < limit || indexLevel > 30) {
            //add the new variable to the group
            list.add(variable);
            count -= 1;
            // Cleared once the element is in the list, so it is not added twice; it is refilled
            // only when another element is read.
            variable = null;

            if (!iterator.hasNext()) {
                break;
            }
            variable = iterator.next();
            String nextObjectName = variable.getNameID();
            while (nextObjectName.length() < indexLevel) {
                nextObjectName += " ";
            }
            nextObjectName = nextObjectName.substring(0, indexLevel).toLowerCase();

            //not pass to next indexLevel of variables, unless too much variables
            next = true;
            // With fewer than three elements left, next stays true, so the last one or two are
            // absorbed into this group instead of forming a tiny one.
            if (!objectName.equals(nextObjectName) && count >= 3) {
                next = false;
            }

            // Under the limit the group still ends early, once it has more than two members, when
            // the first character changes, e.g. the run from "ab" to "ba".
            if (!next && count > 2 && list.size() > 2) {
                char c1 = nextObjectName.charAt(0);
                char c2 = objectName.charAt(0);

                if (c1 != c2) {
                    break;
                }
            }
            objectName = nextObjectName;
        }

        return list;
    }

    @Override
    public void dispose() {
        // Detaches the listener before the menu releases its items, so no later selection event
        // reaches a disposed menu.
        workbenchPage.removeSelectionListener(this);
        node = null;
        super.dispose();
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        if (selection instanceof StructuredSelection) {
            StructuredSelection ss = (StructuredSelection) selection;
            Object obj = ss.getFirstElement();

            if (obj instanceof TreeNodeEditPart) {
                // Only a selection whose first element is a node edit part for the same semantic
                // node keeps the menu; anything else, including an empty selection, disposes it.
                if (((TreeNodeEditPart) obj).getSemanticNode() == node) {
                    return;
                }
            }
        }
        dispose();
    }
}
