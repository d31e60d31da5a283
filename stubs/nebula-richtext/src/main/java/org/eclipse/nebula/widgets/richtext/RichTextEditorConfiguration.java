/*
 * Stand-in for the Nebula class org.eclipse.nebula.widgets.richtext.RichTextEditorConfiguration
 * (served only from p2 sites): keeps the options the program sets; the plain text editor of this
 * stand-in has no toolbar or browser to apply them to.
 */
package org.eclipse.nebula.widgets.richtext;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.browser.Browser;

/**
 * Options of a {@link RichTextEditor}.
 */
public class RichTextEditorConfiguration {

	private final Map<String, Object> options = new LinkedHashMap<>();

	private boolean removeStyles;

	public void setOption(String key, Object value) {
		options.put(key, value);
	}

	public Object getOption(String key) {
		return options.get(key);
	}

	public void setRemoveStyles(boolean removeStyles) {
		this.removeStyles = removeStyles;
	}

	public boolean isRemoveStyles() {
		return removeStyles;
	}

	/**
	 * @return the browser that renders the editor; always null here, as this stand-in edits the
	 *         text in a plain text control
	 */
	public Browser getBrowser() {
		return null;
	}
}
