/*
 * Integer codes for dialog modes: add, edit, convert and duplicate, numbered 0 to 3.
 */
package com.dradalia.treeagepro.ui.dialogs;

public final class DialogsConstants {

	private DialogsConstants() {
	}
	
	public static final int ADD_DIALOG = 0;
	public static final int EDIT_DIALOG = 1;
	public static final int CONVERT_DIALOG = 2;
	public static final int DUPLICATE_DIALOG = 3;
}
