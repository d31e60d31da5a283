/*
 * Hooks registry cleanup into IzPack's uninstall: one TPRegistry is built from the given librarian
 * and resources, and its rewind runs before any files are deleted, removing the keys listed in the
 * registry spec.
 */
package com.dradalia.treeagepro.uninstaller;

import com.izforge.izpack.api.event.AbstractUninstallerListener;
import com.izforge.izpack.api.event.ProgressListener;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.util.Librarian;

import java.io.File;
import java.util.List;

public class TPRegistryUninstallerListener extends AbstractUninstallerListener {

	private final TPRegistry registry;

	public TPRegistryUninstallerListener(Librarian librarian, Resources resources) {
		registry = new TPRegistry(librarian, resources);
	}
	
	@Override
	public void beforeDelete(List<File> files, ProgressListener progressListener) {
		registry.rewind();
	}
}
