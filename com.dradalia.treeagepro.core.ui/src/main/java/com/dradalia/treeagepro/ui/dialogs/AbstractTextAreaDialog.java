/*
 * Shows the value stored under key in a caller-supplied map in a single-line or multi-line text
 * field, and writes the field's text back under the same key when OK is pressed, so the caller
 * reads the result from its own map after the dialog closes. Subclasses adjust behaviour by
 * overriding getLabel, isEditable, isCancelVisible and getTextLimit. The defaults give a read-only
 * field labelled with the key itself and no visible Cancel button. Pressing Enter with the primary
 * modifier accepts the dialog.
 */
package com.dradalia.treeagepro.ui.dialogs;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AbstractTextAreaDialog extends Dialog {

	private final boolean	textArea;
	private final String	text;
	private final String	key;
	protected Text			result;
	private final Map<String, Object> map;

	public AbstractTextAreaDialog( Shell parentShell,
			boolean textArea, String title, Map<String,Object> map, String key ) {
		super( parentShell );
		this.textArea = textArea;
		this.text = title;
		this.map = map;
		this.key = key;
	}

	@Override
	protected void configureShell( Shell newShell ) {
		super.configureShell( newShell );
		newShell.setText( text );
	}

	@Override
	protected void createButtonsForButtonBar( Composite parent ) {
		// create OK and Cancel buttons by default
		super.createButtonsForButtonBar( parent );

		// Cancel is still created by the superclass; it is only hidden when isCancelVisible
		// returns false.
		getButton( Window.CANCEL ).setVisible( isCancelVisible() );
	}

	@Override
	protected Control createDialogArea( final Composite parent ) {
		Composite c = (Composite) super.createDialogArea( parent );
		Composite composite = new Composite(c, SWT.NONE );
		composite.setLayout( new GridLayout() );
		composite.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		if( textArea ) {
			result = DialogUtilities.createTextAreaAndLabel( composite, getLabel() );
		}
		else {
			result = DialogUtilities.createTextBoxAndLabel( composite, getLabel() );
		}
		result.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		((GridData) result.getLayoutData()).minimumHeight = 150;
		((GridData) result.getLayoutData()).minimumWidth = 400;
		// The cast expects a String or nothing under key; an absent or null value leaves the field
		// empty.
		String resultText = (String) map.get( key );
		if( isEditable() ) {
			// The limit is applied only to editable fields.
			result.setTextLimit( getTextLimit() );
		}
		if (resultText != null) {
			result.setText(resultText);
		}
		result.setEditable( isEditable() );
		// MOD1 is Ctrl on most platforms and Command on macOS, so Ctrl+Enter or Cmd+Enter accepts
		// without reaching for the OK button.
		result.addKeyListener(KeyListener.keyPressedAdapter(e -> {
			if (e.keyCode == SWT.CR && (e.stateMask & SWT.MOD1) == SWT.MOD1) {
				okPressed();
			}
		}));

		return c;
	}

	protected int getTextLimit() {
		// Default edit field length.
		return 8192;
	}

	protected String getLabel() {
		return key;
	}

	protected boolean isEditable() {
		return false;
	}

	protected boolean isCancelVisible() {
		return false;
	}

	@Override
	protected void okPressed() {
		// The text is stored even when it was not edited or the field is read-only, so OK always
		// leaves a String under key.
		map.put( key, result.getText() );
		super.okPressed();
	}
}
