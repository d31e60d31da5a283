/*
 * Subclasses the IzPack install panel automation helper without changes, passing the unpacker
 * straight through.
 */
package com.dradalia.treeagepro.installer.panels;

import com.izforge.izpack.installer.unpacker.IUnpacker;

public class InstallPanelAutomationHelper extends com.izforge.izpack.panels.install.InstallPanelAutomationHelper {

	public InstallPanelAutomationHelper(IUnpacker unpacker) {
		super(unpacker);
	}

}
