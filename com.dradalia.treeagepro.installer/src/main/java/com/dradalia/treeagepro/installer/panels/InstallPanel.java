/*
 * Extends the standard IzPack install panel so that, once installation stops, the panel that would
 * otherwise come next is skipped.
 */
package com.dradalia.treeagepro.installer.panels;

import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.gui.log.Log;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.installer.gui.InstallerFrame;

import javax.swing.SwingUtilities;

public class InstallPanel extends com.izforge.izpack.panels.install.InstallPanel {

	public InstallPanel(Panel panelMetadata, InstallerFrame parent, GUIInstallData installData, Resources resources, Log log) {
		super(panelMetadata, parent, installData, resources, log);
	}

	@Override
	public void stopAction() {
		super.stopAction();
		// Skip panel that is activated after stopAction()
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// invokeLater puts the skip behind any events already queued when
				// super.stopAction() returned.
				parent.skipPanel();
			}
		});
	}

}
