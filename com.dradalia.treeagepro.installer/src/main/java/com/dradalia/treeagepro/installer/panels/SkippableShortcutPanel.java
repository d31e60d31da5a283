/*
 * Shortcut panel that the GUI passes over when the tp.app condition holds and the custom install
 * type is not selected.
 */
package com.dradalia.treeagepro.installer.panels;

import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.installer.data.UninstallData;
import com.izforge.izpack.installer.event.InstallerListeners;
import com.izforge.izpack.installer.gui.InstallerFrame;
import com.izforge.izpack.panels.shortcut.ShortcutPanel;
import com.izforge.izpack.util.Housekeeper;
import com.izforge.izpack.util.PlatformModelMatcher;
import com.izforge.izpack.util.TargetFactory;

public class SkippableShortcutPanel extends ShortcutPanel {

	public SkippableShortcutPanel(Panel panel, InstallerFrame parent,
			GUIInstallData installData, Resources resources,
			UninstallData uninstallData, Housekeeper housekeeper,
			TargetFactory targetFactory, InstallerListeners listeners,
			PlatformModelMatcher platformModelMatcher) {
		super(panel, parent, installData, resources, uninstallData, housekeeper,
				targetFactory, listeners, platformModelMatcher);
	}
	
	@Override
	public void panelActivate() {
		// The superclass activation runs first, so the panel is set up before navigateNext moves
		// on. In custom installs, or when tp.app is false, the panel stays on screen as usual.
		super.panelActivate();
		if (installData.getRules().isConditionTrue("tp.app")
				&& !installData.getRules().isConditionTrue("tp.installtype.isCustom"))
			parent.navigateNext();
	}

}
