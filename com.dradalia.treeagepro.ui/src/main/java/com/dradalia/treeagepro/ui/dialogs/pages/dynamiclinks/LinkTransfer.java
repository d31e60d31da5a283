/*
 * Defines an SWT drag-and-drop transfer type named "Link" whose received payload is read as text
 * and split on NUL characters into an array of strings.
 */
package com.dradalia.treeagepro.ui.dialogs.pages.dynamiclinks;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class LinkTransfer extends ByteArrayTransfer {

	private static final String[] TYPE_NAMES = { "Link" }; //$NON-NLS-1$
	/**
	 * The ID at each index pairs with the name at the same index in TYPE_NAMES.
	 */
	private static final int[] TYPE_IDS = { registerType("Link") }; //$NON-NLS-1$

	@Override
	protected int[] getTypeIds() {
		return TYPE_IDS;
	}

	@Override
	protected String[] getTypeNames() {
		return TYPE_NAMES;
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		if (bytes == null) {
			return null;
		}
		// Decodes with the platform default charset, and split drops trailing empty strings, so
		// "a\0b\0" yields ["a", "b"].
		return new String(bytes).split("\0"); //$NON-NLS-1$
	}
}
