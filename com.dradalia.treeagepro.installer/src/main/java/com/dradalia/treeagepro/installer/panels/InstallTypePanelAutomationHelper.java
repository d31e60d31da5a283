/*
 * Runs the custom install panel during unattended installs by reusing the user-input panel's
 * automation, then handing the same install data to InstallTypePanel's static hook.
 */
package com.dradalia.treeagepro.installer.panels;

import com.izforge.izpack.api.adaptator.IXMLElement;
import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.api.exception.InstallerException;
import com.izforge.izpack.api.factory.ObjectFactory;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.panels.userinput.UserInputPanelAutomationHelper;
import com.izforge.izpack.util.PlatformModelMatcher;

/**
 * The custom install panel automation helper.
 */
public class InstallTypePanelAutomationHelper extends UserInputPanelAutomationHelper{

    public InstallTypePanelAutomationHelper(Panel panel, Resources resources, ObjectFactory factory,
                                            PlatformModelMatcher matcher, InstallData installData) {
        super(panel, resources, factory, matcher, installData);
    }

    @Override
    public void runAutomated(InstallData idata, IXMLElement panelRoot)
    throws InstallerException {
        // The recorded answers in panelRoot are applied to idata first, so the hook called next
        // sees the values of this automated run.
        super.runAutomated(idata, panelRoot);
        InstallTypePanel.doJob(idata);
    }
    
}
