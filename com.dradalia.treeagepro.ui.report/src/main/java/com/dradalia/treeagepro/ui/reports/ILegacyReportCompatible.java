package com.dradalia.treeagepro.ui.reports;

import java.util.Map;

import org.eclipse.jface.action.IAction;

public interface ILegacyReportCompatible {

    /**
     * Key under which the legacy action is stored in the parameters map.
     */
    String LEGACY_ACTION = "legacyAction";
    
    void setLegacyAction(IAction action);
    
    IAction getLegacyAction();

    /**
     * (Re)configure the menu action if provided.
     * @param params Expects to be a report helper parameters map
     */
    default void configureLegacyAction(Map<String, Object> params) {
        // Removing the key when no action is set drops any action left from an earlier
        // configuration.
        if( getLegacyAction() != null) {
            params.put(LEGACY_ACTION, getLegacyAction());
        } 
        else {
            params.remove(LEGACY_ACTION);
        }  
    }
}
