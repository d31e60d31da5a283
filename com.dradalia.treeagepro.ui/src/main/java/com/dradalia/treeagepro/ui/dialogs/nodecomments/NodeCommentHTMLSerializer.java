/*
 * Serializes the rich-text comment model as HTML or, when the layer manager's usingHTML flag is
 * off, as plain text. Each override checks the flag. In plain mode it drops partition styling and
 * the file start and end strings, and builds lines straight from partitions. The flag lives on the
 * manager, so the same serializer changes its output as soon as another component sets it. A
 * serializer built without a manager always takes the inherited HTML path.
 */
package com.dradalia.treeagepro.ui.dialogs.nodecomments;

import com.onpositive.richtexteditor.io.ILineInformationProvider;
import com.onpositive.richtexteditor.io.html.HTMLSerializer;
import com.onpositive.richtexteditor.model.BasePartitionLayer;
import com.onpositive.richtexteditor.model.LayerManager;
import com.onpositive.richtexteditor.model.partitions.BasePartition;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.text.IDocument;

/**
 * Rich text editor HTML serializer customization.
 */
public class NodeCommentHTMLSerializer extends HTMLSerializer {

    /**
     * Null when the second constructor is used, which makes every override below fall through to
     * the HTML behaviour.
     */
    NodeCommentsLayerManager manager;
	public NodeCommentHTMLSerializer(LayerManager m, ILineInformationProvider lineInfo) {
		super(m, lineInfo);
		// Throws ClassCastException unless the manager passed in is a NodeCommentsLayerManager.
		manager = (NodeCommentsLayerManager) m;
	}

	public NodeCommentHTMLSerializer(BasePartitionLayer layer,
			FontRegistry registry, IDocument document,
			ILineInformationProvider lineInfo) {
		super(layer, registry, document, lineInfo);
	}

	@Override
	public String applyPartitionStyleToString(BasePartition part, String inner) {
		if (manager != null && !manager.usingHTML)
			return inner;
		return super.applyPartitionStyleToString(part, inner);
	}
	
	@Override
	public String serializeAllToStr() {
		if (manager != null && !manager.usingHTML) {
			CharArrayWriter wr = new CharArrayWriter();
			serializeAll(new PrintWriter(wr));
			String resultt = wr.toString();
			// Collapses each pair of CRLF line breaks into one, matching non-overlapping pairs
			// from left to right, so three CRLFs in a row become two.
			resultt = resultt.replaceAll("\\\r\\\n\\\r\\\n", "\\\r\\\n");
			return resultt;
		}
		return super.serializeAllToStr();
	}
	
	@Override
	protected String getSerializedPartOfLine(int lineNum, int start, int end, boolean b) {
		if (manager != null && !manager.usingHTML) {
			StringBuilder sb = new StringBuilder();
			serializePartitionsFromTo(start, end, sb);
			return sb.toString();
		}
		return super.getSerializedPartOfLine(lineNum, start, end, b);
	}
	
	@Override
	protected String getFileStartString() {
		if (manager != null && !manager.usingHTML)
			return "";
		return super.getFileStartString();		
	}
	
	@Override
	protected String getFileEndString() {
		if (manager != null && !manager.usingHTML)
			return "";
		return super.getFileEndString();		
	}
	
	protected String encodeStr(String str) {
		// Ampersands are escaped first so that the entities produced for the angle brackets are
		// not escaped a second time.
		str = str.replace("&", "&amp;");
		str = str.replace("<", "&lt;");
		str = str.replace(">", "&gt;");
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			// A space right after whitespace becomes &nbsp;. Runs of spaces therefore survive HTML
			// collapsing, but alternate: "a" + 3 spaces + "b" becomes "a &nbsp; b", because the
			// appended entity ends in ';', not whitespace.
			if (result.length() != 0 && Character.isWhitespace(result.charAt(result.length() - 1))
				&& str.charAt(i) == ' ') {
				result.append("&nbsp;");
			} else {
				result.append(str.charAt(i));
			}
		}
		return result.toString();
	}
}
