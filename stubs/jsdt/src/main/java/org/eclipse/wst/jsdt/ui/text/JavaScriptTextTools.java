/*
 * Stand-in for the WST JSDT class of the same name (served only from p2 sites): the colour manager
 * and the document partitioner (comments, strings and code) of the JavaScript editor.
 */
package org.eclipse.wst.jsdt.ui.text;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class JavaScriptTextTools {

	public static final String SINGLE_LINE_COMMENT = "__java_singleline_comment"; //$NON-NLS-1$
	public static final String MULTI_LINE_COMMENT = "__java_multiline_comment"; //$NON-NLS-1$
	public static final String STRING = "__java_string"; //$NON-NLS-1$
	public static final String[] PARTITION_TYPES = { SINGLE_LINE_COMMENT, MULTI_LINE_COMMENT, STRING };

	private final IColorManager colorManager = new IColorManager() {
		private final Map<RGB, Color> colors = new HashMap<>();

		@Override
		public Color getColor(RGB rgb) {
			return colors.computeIfAbsent(rgb, key -> new Color(Display.getCurrent(), key));
		}

		@Override
		public void dispose() {
			colors.clear();
		}
	};

	public IColorManager getColorManager() {
		return colorManager;
	}

	public IDocumentPartitioner createDocumentPartitioner() {
		RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
		scanner.setPredicateRules(new IPredicateRule[] { new EndOfLineRule("//", new Token(SINGLE_LINE_COMMENT)), //$NON-NLS-1$
				new MultiLineRule("/*", "*/", new Token(MULTI_LINE_COMMENT), (char) 0, true), //$NON-NLS-1$ //$NON-NLS-2$
				new SingleLineRule("\"", "\"", new Token(STRING), '\\'), //$NON-NLS-1$ //$NON-NLS-2$
				new SingleLineRule("'", "'", new Token(STRING), '\\') }); //$NON-NLS-1$ //$NON-NLS-2$
		return new FastPartitioner(scanner, PARTITION_TYPES);
	}

	/**
	 * Installs the JavaScript partitioner on the document under the given partitioning.
	 */
	public void setupJavaDocumentPartitioner(IDocument document, String partitioning) {
		IDocumentPartitioner partitioner = createDocumentPartitioner();
		if (document instanceof IDocumentExtension3 extension) {
			extension.setDocumentPartitioner(partitioning, partitioner);
		} else {
			document.setDocumentPartitioner(partitioner);
		}
		partitioner.connect(document);
	}
}
