/*
 * Subclasses the IzPack shortcut panel automation helper with nothing of its own, so automated
 * runs keep the standard shortcut behaviour. The skip in SkippableShortcutPanel happens only in
 * its GUI panelActivate.
 */
package com.dradalia.treeagepro.installer.panels;

import com.izforge.izpack.api.data.AutomatedInstallData;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.installer.data.UninstallData;
import com.izforge.izpack.installer.event.InstallerListeners;
import com.izforge.izpack.panels.shortcut.ShortcutPanelAutomationHelper;
import com.izforge.izpack.util.Housekeeper;
import com.izforge.izpack.util.PlatformModelMatcher;
import com.izforge.izpack.util.TargetFactory;

public class SkippableShortcutPanelAutomationHelper  extends ShortcutPanelAutomationHelper {

    /**
     * Any exception from the superclass constructor propagates to whoever creates this helper.
     */
    public SkippableShortcutPanelAutomationHelper(AutomatedInstallData installData, Resources resources,
                                        UninstallData uninstallData, Housekeeper housekeeper, TargetFactory factory,
                                        InstallerListeners listeners, PlatformModelMatcher matcher) throws Exception {
        super(installData, resources, uninstallData, housekeeper, factory, listeners, matcher);
    }

}
