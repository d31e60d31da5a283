/*
 * Renders a tree node's label in the diagram editor with wrapping always on, and accepts
 * direct-edit requests. The text comes from the parser, which shows or hides node IDs according to
 * the owning tree document's preferences. Text that is null, blank or "..." is replaced by a
 * placeholder from the UI preferences and drawn in italics in an error color. Both refreshLabel
 * and refreshFont call isEmptyText, so the placeholder text and the error styling always apply to
 * the same cases.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.NodeStrings;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoPrefs;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.ApplicationPreferencesManager;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.NodeLabelParser;
import com.dradalia.treeagepro.ui.util.FontDataEx;

import java.util.function.Function;

import org.eclipse.gef.Request;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramColorRegistry;
import org.eclipse.gmf.runtime.draw2d.ui.graphics.ColorRegistry;
import org.eclipse.gmf.runtime.notation.FontStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;

public class NodeLabelEditPart extends WrapLabelEditPart
{
    /**
     * One static color, resolved once when the class loads, shared by every empty label.
     */
    private final static Color ERRORTEXTCOLOR = ColorRegistry.getInstance().getColor(NodeStrings.ERRORCOLORRGB);

    /**
     * Constructor for NodeLabelEditPart.
     * 
     */
    public NodeLabelEditPart(View view) {
        super(view);
    }
    
    @Override
    protected boolean useWrapping() {
    	return true;
    }

    /**
     * Filter the requests that this EditPart understands.
     */
    @Override
    public boolean understandsRequest(Request req) {
        // A DirectEditRequest is accepted even when the superclass would decline it.
        if (super.understandsRequest(req) || (req instanceof DirectEditRequest)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the text is null, trivial, or equals "..."
     */
    private boolean isEmptyText(){
    	String text = getLabelText();
    	// The text is trimmed before the "..." check, which ignores case, so "  ...  " also counts
    	// as empty.
    	if (text != null && !text.trim().isEmpty() && !text.trim().equalsIgnoreCase("...")){
    		return false;
    	}
    	else{
    		return true;
    	}
    }
    
    @Override
    protected void refreshLabel() {
    	
        // Casts the diagram's element to TreeDocument, which this class requires.
        TreeDocument model = (TreeDocument)this.getDiagramView().getElement();
        TreePreferences treePrefs = VariablesMarkovInfoPrefs.getTreePreferences(model);
        NodeLabelParser parser = (NodeLabelParser)this.getParser();
        parser.setShowId(treePrefs.getBoolean("showNodeID"));

        String text = (isEmptyText() ? ApplicationPreferencesManager.getUIPreferenceStore().getString("emptyTreeNodeLabelText") : getLabelText());
        
        this.getLabelDelegate().setText(text);
    }

    
    @Override
    protected void refreshFont(){
    	FontStyle cstyle = (FontStyle)this.getNotationView().getStyle(NotationPackage.eINSTANCE.getFontStyle());
    	FontData data = null;
    	Color fontColor = null;
    	// A FontStyle on the notation view takes priority; only without one does the font come
    	// from the preference chosen by getFontPrefKey.
    	if (cstyle != null) {
    		data = checkLibrary(cstyle);
    		fontColor = DiagramColorRegistry.getInstance().getColor(cstyle.getFontColor());
		} else {
			FontDataEx preferencesFontData = getPreferencesFontData(this.getFontPrefKey());
			data = preferencesFontData.getFontData();
			fontColor = preferencesFontData.getColor();
		}

		this.setFontColor(fontColor);
    	
    	//if the text is empty make the text color red and set to italics
    	if (isEmptyText()){
    		this.setFontColor(ERRORTEXTCOLOR);
    		// Keeps the name and height but sets the style to plain italic, so any bold style is
    		// dropped.
    		data = new FontData(data.getName(), data.getHeight(), SWT.ITALIC);
    	}
    	
    	this.setFont(data);
    }
    
    @Override
    protected Function<TreePreferences, String> getFontPrefKey(){
    	// Chooses the node font preference that the fallback in refreshFont reads.
    	return (TreePreferences prefs) -> prefs.getNodeFontData();
    }
    
}
