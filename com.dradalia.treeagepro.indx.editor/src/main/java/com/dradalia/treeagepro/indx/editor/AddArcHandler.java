/*
 * Extends UpdatingHandler, supplying only the id of the add-arc action through getActionID.
 */
package com.dradalia.treeagepro.indx.editor;

import com.dradalia.treeagepro.diagram.editor.action.UpdatingHandler;

public class AddArcHandler extends UpdatingHandler {

    protected String getActionID() {
        return "com.dradalia.treeagepro.indx.editor.action.AddArcAction";
    }

}
