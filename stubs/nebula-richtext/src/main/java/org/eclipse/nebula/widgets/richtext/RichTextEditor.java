/*
 * Stand-in for the Nebula class org.eclipse.nebula.widgets.richtext.RichTextEditor (served only from
 * p2 sites): the HTML text is shown and edited as is in a multi-line text control, without the
 * browser-based formatting toolbar.
 */
package org.eclipse.nebula.widgets.richtext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * An editor of HTML text.
 */
public class RichTextEditor extends Composite {

	private final RichTextEditorConfiguration configuration;

	private final Text text;

	public RichTextEditor(Composite parent, RichTextEditorConfiguration configuration, int style) {
		super(parent, style);
		this.configuration = configuration;
		setLayout(new FillLayout());
		text = new Text(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
	}

	public RichTextEditorConfiguration getEditorConfiguration() {
		return configuration;
	}

	/** Sets the HTML text; null clears it. */
	public void setText(String html) {
		text.setText(html == null ? "" : html); //$NON-NLS-1$
	}

	/** @return the HTML text */
	public String getText() {
		return text.getText();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
	}

	/**
	 * Runs no script: there is no browser behind this stand-in.
	 *
	 * @return null, as a script that returned nothing
	 */
	public Object executeJavascript(String script) {
		return null;
	}
}
