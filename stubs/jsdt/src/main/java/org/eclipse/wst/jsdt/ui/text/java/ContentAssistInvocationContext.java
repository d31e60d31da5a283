/*
 * Stand-in for the WST JSDT class of the same name (served only from p2 sites): where content
 * assist was invoked, in which viewer and document.
 */
package org.eclipse.wst.jsdt.ui.text.java;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

public class ContentAssistInvocationContext {

	private final ITextViewer viewer;
	private final int offset;

	public ContentAssistInvocationContext(ITextViewer viewer, int offset) {
		this.viewer = viewer;
		this.offset = offset;
	}

	public ITextViewer getViewer() {
		return viewer;
	}

	public IDocument getDocument() {
		return viewer == null ? null : viewer.getDocument();
	}

	public int getInvocationOffset() {
		return offset;
	}

	/**
	 * The identifier characters just before the invocation offset.
	 */
	public CharSequence computeIdentifierPrefix() throws BadLocationException {
		IDocument document = getDocument();
		if (document == null)
			return null;
		int start = offset;
		while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1)))
			start--;
		return document.get(start, offset - start);
	}
}
