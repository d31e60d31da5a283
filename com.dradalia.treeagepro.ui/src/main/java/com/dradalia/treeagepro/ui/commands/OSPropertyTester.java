package com.dradalia.treeagepro.ui.commands;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Platform;

/** PropertyTester for operating system */
public class OSPropertyTester extends PropertyTester {

	/**
	 * Returns true if operating system is WIN32.
	 */
	@Override
	public boolean test(final Object receiver, final String property,
			final Object[] args, final Object expectedValue) {
		// Receiver, property and arguments are ignored. WS_WIN32 and OS_WIN32 both hold "win32",
		// so this matches Windows.
		return Platform.getOS().equals(Platform.WS_WIN32);
	}
}
