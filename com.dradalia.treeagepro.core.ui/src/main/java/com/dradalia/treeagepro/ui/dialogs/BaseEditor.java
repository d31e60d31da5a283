/*
 * Composite base for editor rows that spans the parent's width in a GridLayout, can be shifted
 * right by a fixed indent, and passes enable or disable down to every nested control.
 */
package com.dradalia.treeagepro.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class BaseEditor extends Composite {
	
	public static final int HORIZONTAL_INDENT = 20;

	public BaseEditor( Composite parent ) {
		super( parent, SWT.NONE );
		setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
	}
	
	public void makeIndent() {
		// Casting assumes the layout data is still the GridData set in the constructor.
		GridData data = (GridData) getLayoutData();
		data.horizontalIndent = HORIZONTAL_INDENT;
		setLayoutData( data );
	}
	
	@Override
	public void setEnabled( boolean enable ) {
		super.setEnabled( enable );
		for( Control c : getChildren() ) {
			setChildrenEnabled( c, enable );
		}
	}
	
	/**
	 * Recurses depth-first so controls inside nested composites follow the same state.
	 */
	private void setChildrenEnabled( Control c, boolean enable ) {
		c.setEnabled( enable );
		if( c instanceof Composite ) {
			for( Control c2 : ((Composite)c).getChildren() ) {
				setChildrenEnabled( c2, enable );
			}
		}
	}

}
