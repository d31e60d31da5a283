package com.dradalia.treeagepro.installer.panels;

import com.izforge.izpack.adaptator.IXMLElement;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.InstallerException;
import com.izforge.izpack.panels.UserInputPanelAutomationHelper;

/**
 * The custom install panel automation helper.
 */
public class InstallTypePanelAutomationHelper extends UserInputPanelAutomationHelper{

    @Override
    public void runAutomated(AutomatedInstallData idata, IXMLElement panelRoot)
    throws InstallerException {
        super.runAutomated(idata, panelRoot);
        // Runs after the inherited automated handling, so doJob sees the panel's values already
        // processed. The hook's body makes no changes.
        InstallTypePanel.doJob(idata);
    }
    
}
