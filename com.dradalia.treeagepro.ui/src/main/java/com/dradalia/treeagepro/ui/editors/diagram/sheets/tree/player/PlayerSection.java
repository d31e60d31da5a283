/*
 * Holds the state and helpers shared by the player sections: lazily cached player settings, a
 * table label provider that switches on one of four viewer kinds, linear lookups of stored
 * analyses and variables by name, and access to the editor's diagram resource. Subclasses must set
 * editor and storedAnalysisPrefs before using the helpers that read them.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.player;

import com.dradalia.model.tree.PlayerSettings;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.StoredAnalysis;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.AbstractModelListeningPropertySection;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Iterator;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDiagramDocument;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

// Base class containing common methods and data structures for Player mode sections.
public class PlayerSection extends AbstractModelListeningPropertySection
{
    /**
     * Set by subclasses; getResource returns null until it is set.
     */
    protected TreeDiagramEditor editor;
    /**
     * Filled on the first call to getPlayerSettings and not read again after that.
     */
    protected PlayerSettings playerSettings;
    /**
     * Must be assigned before getAnalysisByName is called, because that method iterates it.
     */
    protected StoredAnalysisPrefs storedAnalysisPrefs;
    protected enum ViewerType { PlayerVariables, PlayerAnalysis, DesignVariables, DesignAnalysis };
    /**
     * Column property names; vPropNames[1] marks the variables value column for the cell modifier.
     */
    protected static final String[] vPropNames = { "v1", "v2", "v3", "v4" };
    protected static final String[] aPropNames = { "a1", "a2" };

    public PlayerSettings getPlayerSettings() {
        if (playerSettings == null)
            playerSettings = getTreeDocument().getPlayerSettings();
        return playerSettings;
    }

    /**
     * The viewer kind passed in picks which columns get text or images; columns it does not handle
     * get null.
     */
    protected class PlayerLabelProvider extends BaseLabelProvider implements ITableLabelProvider {
        ViewerType type;
        public PlayerLabelProvider(ViewerType type) {
            this.type = type;
        }
        private Image getImage(String path) {
            return Activator.getDefault().getImage("com.dradalia.treeagepro.ui", "/icons" + path);
        }
        /**
         * A String element shows itself in column 0. For a PlayerVariables viewer a Variable shows
         * its nameID, its root definition and its label in columns 0 to 2, and column 3 has no
         * text.
         */
        public String getColumnText(Object element, int columnIndex) {

                if (element instanceof String) {
                    if (columnIndex == 0)
                        return ((String)element).toString();
                    if (columnIndex == 1 && type == ViewerType.DesignVariables)
                        return Messages.PlayerModelSection_VariableDoesNotExist;
                }
            else {
                if (columnIndex == 0 && type == ViewerType.DesignVariables)
                    return ((Variable) element).getNameID();
                if (columnIndex == 1 && type == ViewerType.DesignVariables)
                    return ((Variable) element).getLabel();
                if (columnIndex == 2 && type == ViewerType.DesignVariables)
                    return SemanticUtil.getVariableRootDefinition((Variable) element);
            }
            if (columnIndex == 0 && type == ViewerType.DesignAnalysis)
                return ((StoredAnalysis) element).getName();
            if (columnIndex == 0 && type == ViewerType.PlayerVariables)
                return ((Variable) element).getNameID();
            if (columnIndex == 1 && type == ViewerType.PlayerVariables)
                return SemanticUtil.getVariableRootDefinition((Variable) element);
            if (columnIndex == 2 && type == ViewerType.PlayerVariables)
                return ((Variable) element).getLabel();
            if (columnIndex == 0 && type == ViewerType.PlayerAnalysis)
                return ((StoredAnalysis) element).getName();
            return null;
        }
        /**
         * Analyses get a sequence or plain icon in column 0. The design viewers show checked or
         * unchecked by whether the name is in the player settings list; for example, a variable
         * listed as assignable maps to /icons/full/check/checked.gif.
         */
        public Image getColumnImage(Object element, int columnIndex) {
            if (element instanceof String)
                return null;
            if (columnIndex == 0 && (type == ViewerType.DesignAnalysis || type == ViewerType.PlayerAnalysis))
                return ((StoredAnalysis) element).isSequence() ?
                        getImage("/full/stored/sequence.png" ) :
                            getImage("/full/stored/abstract.gif" );
            if (columnIndex == 3 && type == ViewerType.PlayerVariables)
                return getImage("/question.gif");
            if (columnIndex == 1 && type == ViewerType.DesignAnalysis)
                return getImage( "/full/check/" +
                        ((getPlayerSettings() != null &&
                                getPlayerSettings().getStoredAnalysis().contains(((StoredAnalysis)element).getName())) ?
                                        "checked" : "unchecked" ) + ".gif" );
            if (columnIndex == 3 && type == ViewerType.DesignVariables)
                return getImage( "/full/check/" +
                        ((getPlayerSettings() != null &&
                        getPlayerSettings().getAssignableVariables().contains(((Variable)element).getNameID())) ?
                                "checked" : "unchecked" ) + ".gif" );
            return null;
        }
    }

    /**
     * Returns the first analysis whose name equals the given name exactly, or null if none
     * matches.
     */
    protected StoredAnalysis getAnalysisByName(String name) {
        for (final Iterator<StoredAnalysis> iterator = storedAnalysisPrefs.getItems().iterator(); iterator.hasNext();) {
            final StoredAnalysis sa = iterator.next();
            if (sa.getName().equals(name))
                return sa;
        }
        return null;
    }

    /**
     * Returns the first document variable whose nameID equals the given name, or null if none
     * matches.
     */
    protected Variable getVariableByName(String nameID) {
        for (final Iterator<Variable> iterator = getTreeDocument().getVariables().iterator(); iterator.hasNext();) {
            final Variable variable = iterator.next();
            if (variable.getNameID().equals(nameID))
                return variable;
        }
        return null;
    }

    protected TreeDiagramResource getResource() {
        if (editor == null)
            return null;
        IDiagramDocument document = (IDiagramDocument) editor.getDocumentProvider().getDocument(editor.getEditorInput());
        Resource resource = ((Diagram)document.getContent()).eResource();
        // Returns null when the diagram's resource is not a TreeDiagramResource.
        return (resource instanceof TreeDiagramResource) ? (TreeDiagramResource) resource : null;
    }

}
