/*
 * Registers the node-selection pages at the root of a preference manager, so the dialog's tree
 * lists them in the order type, name, position, variable. The string constants are the node ids
 * used to find each page.
 */
package com.dradalia.treeagepro.ui.dialogs;

import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;

public class SelectNodesManager extends PreferenceManager {

    public static final String NODE_TYPE_PAGE = "SelectNodes_NodeType";
    public static final String POSITION_PAGE = "SelectNodes_Position";
    public static final String NODE_NAME_PAGE = "SelectNodes_Name";
    public static final String PROBABILITY_PAGE = "SelectNodes_Probability";
    public static final String VARIABLE_PAGE = "SelectNodes_Variable";

    public SelectNodesManager() {
        getRoot().add(new PreferenceNode(NODE_TYPE_PAGE, new SelectNodesByTypePage()));
        getRoot().add(new PreferenceNode(NODE_NAME_PAGE, new SelectNodesByNamePage()));
        getRoot().add(new PreferenceNode(POSITION_PAGE, new SelectNodesByPositionPage()));
        getRoot().add(new PreferenceNode(VARIABLE_PAGE, new SelectNodesByVariablePage()));
    }

}
