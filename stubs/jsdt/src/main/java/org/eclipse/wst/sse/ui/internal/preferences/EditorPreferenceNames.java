/*
 * Stand-in for the WST SSE UI class of the same name (served only from p2 sites): preference keys.
 */
package org.eclipse.wst.sse.ui.internal.preferences;

public interface EditorPreferenceNames {

	String MATCHING_BRACKETS = "matchingBrackets"; //$NON-NLS-1$
	String MATCHING_BRACKETS_COLOR = "matchingBracketsColor"; //$NON-NLS-1$
}
