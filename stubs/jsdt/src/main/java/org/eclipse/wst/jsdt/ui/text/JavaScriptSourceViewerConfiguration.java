/*
 * Stand-in for the WST JSDT class of the same name (served only from p2 sites): colours JavaScript
 * keywords, strings and comments, in the partitions JavaScriptTextTools makes.
 */
package org.eclipse.wst.jsdt.ui.text;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.texteditor.ITextEditor;

public class JavaScriptSourceViewerConfiguration extends TextSourceViewerConfiguration {

	private static final String[] KEYWORDS = { "break", "case", "catch", "const", "continue", "default", "delete", "do", "else", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"false", "finally", "for", "function", "if", "in", "instanceof", "let", "new", "null", "return", "switch", "this", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$
			"throw", "true", "try", "typeof", "undefined", "var", "void", "while", "with" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$

	private final IColorManager colorManager;
	private final String partitioning;

	/**
	 * The editor argument is dropped here, while the JSDT class keeps it for the editor's own
	 * services such as content assist.
	 */
	public JavaScriptSourceViewerConfiguration(IColorManager colorManager, IPreferenceStore preferenceStore, ITextEditor editor,
			String partitioning) {
		super(preferenceStore);
		this.colorManager = colorManager;
		this.partitioning = partitioning;
	}

	@Override
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		return partitioning != null ? partitioning : super.getConfiguredDocumentPartitioning(sourceViewer);
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		String[] types = new String[JavaScriptTextTools.PARTITION_TYPES.length + 1];
		types[0] = IDocument.DEFAULT_CONTENT_TYPE;
		System.arraycopy(JavaScriptTextTools.PARTITION_TYPES, 0, types, 1, JavaScriptTextTools.PARTITION_TYPES.length);
		return types;
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

		// Colours are fixed values in this stub, while the JSDT class reads them from the colour
		// keys of its preference store, and its scanners mark more than keywords.
		Token keyword = new Token(new TextAttribute(colorManager.getColor(new RGB(127, 0, 85)), null, SWT.BOLD));
		WordRule words = new WordRule(new IWordDetector() {
			@Override
			public boolean isWordStart(char c) {
				return Character.isJavaIdentifierStart(c);
			}

			@Override
			public boolean isWordPart(char c) {
				return Character.isJavaIdentifierPart(c);
			}
		}, Token.UNDEFINED);
		for (String word : KEYWORDS)
			words.addWord(word, keyword);
		RuleBasedScanner codeScanner = new RuleBasedScanner();
		codeScanner.setRules(new IRule[] { words });
		DefaultDamagerRepairer code = new DefaultDamagerRepairer(codeScanner);
		reconciler.setDamager(code, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(code, IDocument.DEFAULT_CONTENT_TYPE);

		addSingleColour(reconciler, JavaScriptTextTools.SINGLE_LINE_COMMENT, new RGB(63, 127, 95));
		addSingleColour(reconciler, JavaScriptTextTools.MULTI_LINE_COMMENT, new RGB(63, 127, 95));
		addSingleColour(reconciler, JavaScriptTextTools.STRING, new RGB(42, 0, 255));
		return reconciler;
	}

	private void addSingleColour(PresentationReconciler reconciler, String contentType, RGB rgb) {
		RuleBasedScanner scanner = new RuleBasedScanner();
		scanner.setDefaultReturnToken(new Token(new TextAttribute(colorManager.getColor(rgb))));
		DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
		reconciler.setDamager(repairer, contentType);
		reconciler.setRepairer(repairer, contentType);
	}
}
