/*
 * Shows a read-only wrapping label under a tree node with variables, trackers, Markov, binding and
 * distribution information. The text is built by a VariablesMarkovInfoManager. Callers must call
 * setTreeNode and setWrappingLabel before activation, because activate, refresh and refreshInfo
 * use both without null checks. On activation the part registers with the document's event broker
 * for its node; the root node also registers for root-level changes. Changes, highlights and new
 * EV values then flow through calculateInfoStrings and refreshInfo into the node figure.
 * Double-clicking opens a workbench view for each kind of information present.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.event.IChangeListener;
import com.dradalia.model.tree.event.IHighlightListener;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoManager;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.WrappingLabelEx;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.HighlightInfo;

import java.util.ArrayList;
import java.util.function.Function;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.OpenEditPolicy;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.gmf.runtime.notation.impl.NodeImpl;
import org.eclipse.swt.SWTException;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class VariablesAndMarkovInfoEditPart extends WrapLabelEditPart implements IChangeListener, IHighlightListener {
    /**
     * Created only by setTreeNode and used by almost every other method.
     */
    private VariablesMarkovInfoManager infoBoxManager;

    /**
     * Supplied by setWrappingLabel; refreshInfo attaches it to the parent node's figure or
     * detaches it.
     */
    private WrappingLabelEx wrappingLabel;

    /**
     * Starts as null, and activate passes null explicitly; refresh and onChange pass the value
     * stored by setCalculatedEV.
     */
    private EVStore calculatedEV;

    public VariablesAndMarkovInfoEditPart(View model) {
        super(model);
    }

    @Override
    protected boolean useWrapping() {
        return true;
    }

    @Override
    public void activate() {
        super.activate();
		// The label is information only, so direct editing is turned off.
		setEditable(false);

        TreeDocument document = (TreeDocument) getDiagramView().getElement();
        // The cast requires the model to be a NodeImpl whose element is the TreeNode being
        // described.
        TreeNode rolledNode = (TreeNode) ((NodeImpl) (getModel())).getElement();

        document.getDocumentEventBroker().addVariablesAndMarkovChangeListener(this, rolledNode);
        if (SemanticUtil.isRoot(rolledNode)) {
            document.getDocumentEventBroker().addRootVariablesAndMarkovChangeListener(this);
        }
        // The first argument is false here and in refresh, and true only in onChange.
        infoBoxManager.calculateInfoStrings(false, null);
        refreshInfo();

        // Add policy for opening view by double-clicking on shape
        installEditPolicy("OpenPolicy", new OpenEditPolicy() { //$NON-NLS-1$
            @Override
            protected Command getOpenCommand(Request request) {
                // While the active tree editor is locked, a null command means double-clicking
                // does nothing.
                if (EditorsUtil.getActiveTreeDiagramEditor().isLocked()) {
                    return null;
                }

                return new Command() {
                    @Override
                    public void execute() {
                        ArrayList<String> ids = getOpeningViewID();
                        if (ids.size() > 0) {
                            try {
                                // Each showView call activates its view, so walking backwards
                                // leaves the first id in the list as the active view.
                                for (int i = ids.size() - 1; i >= 0; i--) {
                                    try {
                                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                                                .showView(ids.get(i));
                                    } catch (SWTException e2) { // do nothing
                                    }
                                }
                            } catch (PartInitException e) {
                                ErrorHandler.wrap(e);
                            }
                        }
                    }
                };
            }
        });
    }

    /*
      * (non-Javadoc)
      *
      * @see org.eclipse.gef.editparts.AbstractEditPart#deactivate()
      */
    @Override
    public void deactivate() {
        TreeDocument document = (TreeDocument) getDiagramView().getElement();
        TreeNode rolledNode = (TreeNode) ((NodeImpl) (getModel())).getElement();

        // Only the root node registered for root-level changes.
        if (SemanticUtil.isRoot(rolledNode)) {
            // This call takes no listener argument, so it is made only for the root, mirroring
            // registration in activate.
            document.getDocumentEventBroker().removeRootVariablesAndMarkovChangeListener();
        }
        document.getDocumentEventBroker().removeVariablesAndMarkovChangeListener(this, rolledNode);

        removeEditPolicy("OpenPolicy");
        super.deactivate();
    }

    @Override
    public void onChange() {
        infoBoxManager.calculateInfoStrings(true, calculatedEV);
        refreshInfo();
    }

    /*
      * (non-Javadoc)
      *
      * @see org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart#refresh()
      */
    @Override
    public void refresh() {
        // For a disconnected semantic node the refresh is skipped entirely, including the
        // inherited one, so the label keeps its old text.
        if (!((TreeNodeEditPart) this.getTopGraphicEditPart()).getSemantic().isDisconnected()) {
            super.refresh();
            infoBoxManager.calculateInfoStrings(false, calculatedEV);
            refreshInfo();
        }
    }

    public void setTreeNode(TreeNode node) {
        infoBoxManager = new VariablesMarkovInfoManager(node);
    }

    /**
     * Left empty because refreshInfo sets the label text, not the inherited label logic.
     */
    @Override
    protected void refreshLabel() {
    }

    private void refreshInfo() {
        // With no document, the visibility and the figure are left unchanged.
        if (infoBoxManager.getDocument() == null) {
            return;
        }

        TreeNodeEditPart treeNodeEPart = (TreeNodeEditPart) getParent();
        TreeNodeFigure treeNodeFigure = treeNodeEPart.getTreeNodeFigure();

        String text = infoBoxManager.getVariablesMarkovInfo();

        // Non-empty text shows the part and attaches the label to the node figure; empty text
        // hides the part and detaches the label.
        if (!text.isEmpty()) {
            setVisibility(true);

            wrappingLabel.setTextWrap(true);
            treeNodeFigure.setVariablesLabel(wrappingLabel, true);
            wrappingLabel.setText(text);
            if (infoBoxManager.getHighlightInfo() != null) {
                // The highlight is applied after setText so it matches the new text.
                wrappingLabel.highlightText(infoBoxManager.getHighlightInfo().toList());
            }
        } else {
            setVisibility(false);
            treeNodeFigure.setVariablesLabel(null, false);
        }
    }

    public void setWrappingLabel(WrappingLabelEx l) {
        wrappingLabel = l;
    }

    public void setCalculatedEV(EVStore ev) {
        calculatedEV = ev;
        refresh();
    }

    @Override
    protected Function<TreePreferences, String> getFontPrefKey() {
        return TreePreferences::getVariableFontData;
    }

    /**
     * Define the IDs of the views that should be opened together.
     *
     * @return this is an ArrayList of type String
     */
    public ArrayList<String> getOpeningViewID() {
        // The order is variables, trackers, Markov info, bindings, then distributions; an empty
        // list makes the open command do nothing.
        ArrayList<String> ids = new ArrayList<>();

        if (infoBoxManager.hasVariables()) {
            ids.add("com.dradalia.treeagepro.ui.views.VariableDefinitions");
        }
        if (infoBoxManager.hasTrackers()) {
            ids.add("com.dradalia.treeagepro.ui.views.TrackerModifications");
        }
        if (infoBoxManager.hasMarkovInfo()) {
            ids.add("com.dradalia.treeagepro.ui.views.MarkovInfo");
        }
        if (infoBoxManager.hasBindings()) {
            ids.add("com.dradalia.treeagepro.ui.views.MarkovBinds");
        }
        if (infoBoxManager.hasDistributions()) {
            ids.add("com.dradalia.treeagepro.ui.views.DistributionProperties");
        }

        return ids;
    }

    @Override
    public void onHighlight(Object obj) {
        // A null object clears the highlight on the label directly; a non-null one is stored and
        // then drawn by refreshInfo through refresh.
        if (obj == null) {
            infoBoxManager.setHighlightInfo(null);
            wrappingLabel.highlightText(null);
        } else {
            infoBoxManager.setHighlightInfo(new HighlightInfo((TreeElement) obj));
        }
        refresh();
    }
}
