/*
 * Supplies the node-comment editor with its HTML serializer and cleans up pasted HTML before the
 * base layer manager inserts it. Each paste is wrapped in the serializer's start and end strings
 * unless it already begins with "<html>", and then its bare ampersands are escaped.
 */
package com.dradalia.treeagepro.ui.dialogs.nodecomments;

import com.onpositive.richtexteditor.io.StyledTextLineInformationProvider;
import com.onpositive.richtexteditor.model.LayerManager;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.StyledText;

public class NodeCommentsLayerManager extends LayerManager {

    public boolean usingHTML = true;

    public NodeCommentsLayerManager(final StyledText text, final IDocument document_) {
        super(text, document_);
    }

    @Override
    protected NodeCommentHTMLSerializer getTextSerializer() {

        // The provider is built around this manager, so a new serializer reads line information
        // from the current editor state.
        StyledTextLineInformationProvider provider = new StyledTextLineInformationProvider(this);

        return new NodeCommentHTMLSerializer(this, provider);
    }

    @Override
    public void pasteHTML(String str, final int offset) {

        // The test ignores case but not leading whitespace, so " <html>..." is still wrapped.
        if (!str.toLowerCase().startsWith("<html>")) {
            // A new serializer is built here only to supply the start and end strings.
            NodeCommentHTMLSerializer serializer = this.getTextSerializer();
            str =
                    serializer.getFileStartString() + str + serializer.getFileEndString();
        }

        // Escapes bare ampersands: "R&D" becomes "R&amp;D", while "&lt;" stays as it is.
        str = str.replaceAll("(&)(?!\\w+;)", "&amp;");

        super.pasteHTML(str, offset);
    }

}
