/*
 * Wraps one check box in a margin-free layout and converts its state to and from the strings
 * "true" and "false".
 */
package com.dradalia.treeagepro.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CheckBoxEditor extends BaseEditor {

	private final Button	check;

	public CheckBoxEditor( Composite parent, String title ) {
		super( parent );
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout( layout );
		check = new Button( this, SWT.CHECK );
		check.setText( title );
	}
	
	public Button getCheck() {
		return check;
	}
	
	public void setSelectedValue( String value ) {
		// Boolean.valueOf yields true only for "true" in any letter case; null or any other string
		// unchecks the box.
		boolean checked = Boolean.valueOf( value );
		check.setSelection( checked );
	}

	public String getSelectedValue() {
		boolean b = check.getSelection();
		return String.valueOf( b );
	}

}
