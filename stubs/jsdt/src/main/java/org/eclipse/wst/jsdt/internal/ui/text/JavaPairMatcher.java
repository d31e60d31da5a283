/*
 * Stand-in for the WST JSDT class of the same name (served only from p2 sites): matches brackets.
 */
package org.eclipse.wst.jsdt.internal.ui.text;

import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;

public class JavaPairMatcher extends DefaultCharacterPairMatcher {

	public JavaPairMatcher(char[] pairs) {
		super(pairs);
	}
}
