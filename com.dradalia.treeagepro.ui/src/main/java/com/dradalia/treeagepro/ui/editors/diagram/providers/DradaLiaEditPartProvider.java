/*
 * Decides which GMF edit part class serves each notation view of the tree diagram, and builds the
 * diagram's root edit part. The constructor fills a map from view type strings to edit part
 * classes once. getNodeEditPartClass looks a view's type up in that map, and
 * getDiagramEditPartClass answers only for the top-level tree document view. provides turns down
 * root creation for the "Diagx" caching key, accepts every other root creation, and leaves all
 * other operations to the base class.
 */
package com.dradalia.treeagepro.ui.editors.diagram.providers;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.DescriptionCompartmentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.ExpectedValueEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.NodeLabelEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.NoteEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.ProbabilityEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TableEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TerminalTextEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentNotesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeExpectedValuesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeCollapserEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeCommentsFlagEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeTablesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.VariablesAndMarkovInfoEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.WrapLabelEditPart;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.diagram.ui.figures.BorderItemsAwareFreeFormLayer;
import org.eclipse.gmf.runtime.diagram.ui.render.editparts.RenderedDiagramRootEditPart;
import org.eclipse.gmf.runtime.diagram.ui.services.editpart.AbstractEditPartProvider;
import org.eclipse.gmf.runtime.diagram.ui.services.editpart.CreateRootEditPartOperation;
import org.eclipse.gmf.runtime.draw2d.ui.internal.figures.ConnectionLayerEx;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.View;

public class DradaLiaEditPartProvider extends AbstractEditPartProvider {

    //========================================================================================
    // Member Variable(s)
    //========================================================================================

    private final Map<String, Class> editParts = new HashMap<>();

    //========================================================================================
    // Constructor(s)
    //========================================================================================

    public DradaLiaEditPartProvider() {
        super();

        // Keys are matched exactly against View.getType(), and several keys may share one class.
        editParts.put("TreeDocument_Tree", TreeDocumentTreeEditPart.class);
        editParts.put("TreeDocument_Notes", TreeDocumentNotesEditPart.class);
        editParts.put("TreeExpectedValues", TreeExpectedValuesEditPart.class);
        editParts.put("TreeTables", TreeTablesEditPart.class);
        editParts.put("TreeNode", TreeNodeEditPart.class);
        // Each node kind's toString value maps to the same TreeNodeEditPart, so a view typed by
        // node kind gets a tree node edit part, as plain "TreeNode" views do.
        editParts.put(NodeType.CHANCE_NODE.toString(), TreeNodeEditPart.class);
        editParts.put(NodeType.TERMINAL_NODE.toString(), TreeNodeEditPart.class);
        editParts.put(NodeType.DECISION_NODE.toString(), TreeNodeEditPart.class);
        editParts.put(NodeType.LOGIC_NODE.toString(), TreeNodeEditPart.class);
        editParts.put(NodeType.MARKOV_NODE.toString(), TreeNodeEditPart.class);
        editParts.put(NodeType.NADIR_NODE.toString(), TreeNodeEditPart.class);
        editParts.put(NodeType.LABEL_NODE.toString(), TreeNodeEditPart.class);
        editParts.put(NodeType.SUMMATION_NODE.toString(), TreeNodeEditPart.class);
        // This subtype name shares the map with the NodeType names, so it must differ from every
        // one of them or one put would replace the other.
        editParts.put(NodeSubtype.DES_NODE.toString(), TreeNodeEditPart.class);
        editParts.put(NodeType.TIME_NODE.toString(), TreeNodeEditPart.class);
        editParts.put("TreeNode_Label", NodeLabelEditPart.class);
        editParts.put("TreeNode_Probability", ProbabilityEditPart.class);
        editParts.put("TreeNode_Variables", VariablesAndMarkovInfoEditPart.class);
        editParts.put("TreeNode_Collapser", TreeNodeCollapserEditPart.class);
        editParts.put("TreeNode_CloneMasterIndex", WrapLabelEditPart.class);
        editParts.put("TreeNode_CommentsFlag", TreeNodeCommentsFlagEditPart.class);
        editParts.put("ExpectedValue", ExpectedValueEditPart.class);
        // Terminal cells and terminal headers both use TerminalTextEditPart.
        editParts.put("TerminalCell", TerminalTextEditPart.class);
        editParts.put("TerminalHeader", TerminalTextEditPart.class);
        editParts.put("Table", TableEditPart.class);

        // notation
        editParts.put(ViewType.NOTE, NoteEditPart.class);
        editParts.put("Description", DescriptionCompartmentEditPart.class);

    }

    //========================================================================================
    // API
    //========================================================================================

    @Override
    public boolean provides(final IOperation operation) {

        // Root edit parts for the "Diagx" caching key are not provided here
        if (operation instanceof CreateRootEditPartOperation
                && "Diagx".equals(((CreateRootEditPartOperation) operation).getCachingKey())) {
            // Saying no here leaves root edit parts for that caching key to other providers.
            return false;
        }
        // Only non-root operations reach the base class check; any other root creation operation
        // falls through to true.
        if (!(operation instanceof CreateRootEditPartOperation) && !super.provides(operation)) {
            return false;
        }

        return true;
    }

    //========================================================================================
    // Base class method overrides
    //========================================================================================

    /**
     * Creates a root edit part with custom printable layers that guards against being
     * deactivated more than once.
     *
     * @param diagram
     * @return
     */
    @Override
    public RootEditPart createRootEditPart(final Diagram diagram) {

        // Passing the diagram's measurement unit gives the root the same mapping mode as the
        // diagram.
        return new RenderedDiagramRootEditPart(diagram.getMeasurementUnit()) {

            // Each root edit part instance has its own flag, so deactivation is guarded per
            // diagram.
            boolean removed = false;

            @Override
            protected LayeredPane createPrintableLayers() {
                // Layers paint in the order they are added, so connections sit under the primary
                // shapes and decorations sit on top.
                final LayeredPane layers = new FreeformLayeredPane();
                layers.add(new ConnectionLayerEx(), CONNECTION_LAYER);
                layers.add(new BorderItemsAwareFreeFormLayer(), PRIMARY_LAYER);
                layers.add(new FreeformLayer(), DECORATION_PRINTABLE_LAYER);
                return layers;
            }

            @Override
            public void deactivate() {
                // A repeat call returns at once, so visuals are not unregistered twice and the
                // base deactivate is not run a second time.
                if (removed) {
                    return;
                }
                // The flag is set before any work, so if a later step throws, the next call still
                // returns early rather than retrying.
                removed = true;
                unregisterVisuals();
                unregister();
                // An exception from the base deactivate is logged and not rethrown, so the caller
                // carries on.
                try {
                    super.deactivate();
                } catch (final Exception e) {
                    LoggingUtil.getLog().error("", e);
                }
            }
        };

    }

    /**
     * Returns the edit part class for the top level tree document view.
     *
     * @param view
     * @return
     */
    @Override
    protected Class getDiagramEditPartClass(final View view) {

        // Only views whose type is exactly "TreeDocument" get the diagram edit part; every other
        // view gets null here.
        if ("TreeDocument".equals(view.getType())) {
            return TreeDocumentEditPart.class;
        }
        return null;
    }

    /**
     * Looks up the edit part class registered for the view's type.
     *
     * @param view
     * @return
     */
    @Override
    protected Class getNodeEditPartClass(final View view) {

        // A type with no map entry, such as a misspelled or new view type, yields null, so no node
        // edit part class is found for it.
        return editParts.get(view.getType());
    }

}
