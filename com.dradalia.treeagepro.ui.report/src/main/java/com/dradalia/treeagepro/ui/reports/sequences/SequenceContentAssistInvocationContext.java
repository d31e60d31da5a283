package com.dradalia.treeagepro.ui.reports.sequences;

import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.wst.jsdt.ui.text.java.ContentAssistInvocationContext;

/**
 * Invocation context that holds the stored analyses and computes the identifier
 * prefix without dropping the "." characters of the prefix.
 *
 */
public class SequenceContentAssistInvocationContext extends ContentAssistInvocationContext {

	/**
	 * Cached after the first call, so later calls on this context return the same prefix even if
	 * the document changes.
	 */
	private final StoredAnalysisPrefs storedAnalysis;
	private CharSequence fPrefix = null;

	public SequenceContentAssistInvocationContext(ITextViewer viewer, int offset, final StoredAnalysisPrefs storedAnalysis) {
		super(viewer, offset);
		this.storedAnalysis = storedAnalysis;
	}

	@Override
	public CharSequence computeIdentifierPrefix() throws BadLocationException {
		if (fPrefix == null) {
			IDocument document= getDocument();
			if (document == null)
				return null;

			int end= getInvocationOffset();
			int start= end;

			// walk back from the invocation offset over identifier characters and '.'
			while (--start >= 0) {
				if ((Character.isJavaIdentifierPart(document.getChar(start)))|| document.getChar(start)=='.'  )
					continue;
				else
					break;
			}

			// The loop stops one position before the first prefix character (or at -1). For "a.b"
			// with the offset at 3, start ends at -1, becomes 0, and the prefix is "a.b".
			start++;
			fPrefix= document.get(start, end - start);
		}
		return fPrefix;
	}

	public List<StoredAnalysisPrefs.StoredAnalysis> getStoredAnalysis() {
		return storedAnalysis.getItems();
	}
}
