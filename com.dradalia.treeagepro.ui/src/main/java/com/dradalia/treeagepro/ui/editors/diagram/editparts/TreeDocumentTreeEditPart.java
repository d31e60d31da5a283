/*
 * Drives the tree layer of a diagram. It builds child edit parts from the notation view's children
 * plus the clone views, lays them out with a TreeLayout created for this part, and keeps them in
 * step with tree preferences, rulers and viewer properties through listeners that are attached in
 * activate and removed in deactivate. Activation also refreshes every node's children and forces
 * auto node numbering. Rollback mode updates expected values, calculated branch probabilities and
 * terminal cells, and selects the optimal path. Preferred node figure sizes are cached until a
 * notification, ruler change or child addition clears them.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.google.common.collect.Iterables;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.tree.ITreeCalculationPreferences;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.core.util.DradaLiaElementTypes;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreePreferenceListener;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ConvertFromWCCAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ConvertToWCCAction;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.ChangeNodeCoherencePolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.ChangeNodeTypeEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.CloneSynchronizerEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.ExpectedValueCreatorEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.ExternalSubtreeEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.ReplaceSemanticElementEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.RulerSynchronizerEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TerminalColumnsEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeConnectionsEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeDocumentContainerEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeLayoutEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeNodeTransientChildrenEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TerminalNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.layout.TreeLayout;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.TerminalColumnsTextReport;
import com.dradalia.treeagepro.ui.editors.diagram.rulers.DiagramRulerProviderEx;
import com.dradalia.treeagepro.ui.editors.diagram.util.ClonesGraph;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.diagram.walker.EditPartVisitor;
import com.dradalia.treeagepro.ui.editors.diagram.walker.TreeVisitor;
import com.dradalia.treeagepro.ui.editors.diagram.walker.TreeWalker;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.ui.util.Trace;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.rulers.RulerChangeListener;
import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.editparts.TextEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.requests.ChangePropertyValueRequest;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.ui.progress.UIJob;

/**
 * Also implements TreeWalker: it answers queries about the root figure, a figure's visible
 * children and its generation, and can pass a visitor down from the root node part.
 */
public class TreeDocumentTreeEditPart extends LayerEditPart implements TreeWalker {

    /**
     * The same key is used to install and remove the ruler policy, so setRulerProvider can swap it
     * when the provider changes.
     */
    private static final String RULERS_SYNCHRONIZER_POLICY = "Rulers Synchronizer";
    /**
     * Logs each request and its resulting command in getCommand, before and after the superclass
     * builds it.
     */
    private static final Trace TRACE = Trace.getInstance("TreeDocumentTreeEditPart");
    /**
     * Gives per-type request details in getCommand, and is consulted only when this trace is
     * enabled.
     */
    private static final Trace TRACE_REQUEST = Trace.getInstance("TreeDocumentTreeEditPartRequests");


    /**
     * Starts true, and setRulerProvider sets it back to true on every call, including calls that
     * keep the same provider.
     */
    private boolean needLayout = true; // need redraw tree

    /**
     * No code in this class reads the flag, so setting it only changes what isNeedLayout returns.
     */
    public void setNeedLayout(boolean needLayout) {
        this.needLayout = needLayout;
    }

    public boolean isNeedLayout() {
        return needLayout;
    }


    /**
     * Reacts only to the viewer's "horizontal ruler" property, which is how this part learns of
     * its ruler provider.
     */
    private final PropertyChangeListener viewerPropertyListener;
    private final RulerChangeListener rulerChangeListener;
    /**
     * Shows or hides clone copies when the tree's preference changes; registered with the parent
     * document edit part, not with the tree preferences.
     */
    private final TreePreferenceListener prefCloneChangeListener;
    /**
     * Converts the tree document to or from WCC when the preference flips.
     */
    private final TreePreferenceListener WCCChangeListener;
    /**
     * Package visible; attached to two preference keys in activate.
     */
    PropertyChangeListener nodeTextListener;
    PropertyChangeListener termFigureListener;
    private final PropertyChangeListener notesFontListener;
    /**
     * True only while refresh runs its superclass refresh, so getClonesGraph does not build the
     * graph from a half-built child list.
     */
    private boolean refreshing;
    /**
     * Holds the document's active nodes only while super.activate runs inside activate; otherwise
     * null.
     */
    private List<TreeNode> temporaryActiveTreeNodes;
    /**
     * Built lazily by getTerminalColumnsTextReport and dropped when rollback mode is turned off,
     * so the next request builds a new one.
     */
    private TerminalColumnsTextReport terminalColumnsTextReport;
    private DiagramRulerProviderEx rulerProvider;
    private boolean rollbackMode;
    /**
     * Built lazily once; nothing in this class resets it to null afterwards.
     */
    private ClonesGraph clonesGraph;
    /**
     * Remembers the requested edit mode so refreshEditMode can apply it again after a rollback
     * switch.
     */
    private boolean editable;
    /**
     * Starts true, and activate forces numbering in any case.
     */
    private boolean needRenumbering;
    /**
     * Cache of node figure sizes keyed by edit part hash code minus width hint; see
     * getTreeNodeFigureSize.
     */
    private HashMap<Integer, Dimension> goodNodeFigureSizes;

    public TreeDocumentTreeEditPart(View view) {
        super(view);
        // Moving or reparenting a guide changes the geometry nodes are laid out against. Cached
        // sizes are dropped before revalidate so the layout measures the figures again.
        this.rulerChangeListener = new RulerChangeListener.Stub() {

            @Override
            public void notifyGuideMoved(Object guide) {
                resetGoodNodeFigureSizes();
                getFigure().revalidate();
            }

            @Override
            public void notifyGuideReparented(Object guide) {
                resetGoodNodeFigureSizes();
                getFigure().revalidate();
            }
        };
        // Values arrive as strings and are compared without regard to case, so "TRUE" replacing
        // "true" does nothing.
        this.prefCloneChangeListener = new TreePreferenceListener("hideSuppressCloneCopies", 1) {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String newValue = (String) evt.getNewValue();
                if (newValue.equalsIgnoreCase((String) evt.getOldValue())) {
                    return;
                }
                // The preference means hide, so the negated value is passed. The children are then
                // rebuilt because getModelChildren includes the clone views, and the ruler
                // provider is updated last.
                TreeViewUtil.switchClones(getDiagramView(), !Boolean.parseBoolean(newValue));
                refreshChildrenEx();
                if (rulerProvider != null) {
                    rulerProvider.updateForClones();
                }
            }
        };
        // Compares the new value with the stored "wccEnabled2" preference rather than the event's
        // old value. For example, stored "false" and new "true" runs ConvertToWCCAction and then
        // stores "true", so a repeat of the same event returns early.
        this.WCCChangeListener = new TreePreferenceListener("wccEnabled", 1) {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                TreeDocument td = (TreeDocument) ((Node) getModel()).getElement();
                String newValue = (String) evt.getNewValue();
                if (newValue.equalsIgnoreCase(TreePreferencesUtils.getPrefOrDefault(td.getActivePreferencesSet(), "wccEnabled2", "false"))) {
                    return;
                }
                if (Boolean.parseBoolean(newValue)) {
                    ConvertToWCCAction.convert(td);
                } else {
                    ConvertFromWCCAction.convert(td);
                }
                TreePreferencesUtils.setPref(td.getActivePreferencesSet(), "wccEnabled2", newValue);
            }
        };
        // Any provider that is not a DiagramRulerProviderEx, including null, is passed on as null,
        // which detaches the current one.
        this.viewerPropertyListener = evt -> {
            if ("horizontal ruler".equals(evt.getPropertyName())) {
                setRulerProvider(evt.getNewValue() instanceof DiagramRulerProviderEx ? (DiagramRulerProviderEx) evt.getNewValue() : null);
            }
        };
        // Hide is true only for the exact string "true". labelDeactivate is set just for this
        // refreshInput and refresh pass and then reset to false, so later refreshes behave
        // normally.
        this.nodeTextListener = evt -> {
            boolean hide = evt.getNewValue().equals(Boolean.toString(true));
            for (Object ch : getChildren()) {
                if (ch instanceof TreeNodeEditPart n) {
                    n.labelDeactivate = hide;
                    n.refreshInput();
                    n.refresh();
                    n.labelDeactivate = false;
                }
            }
        };
        // Only terminal node children are touched; their figures are assumed to be
        // TerminalNodeFigure and receive the new symbol name as a string.
        this.termFigureListener = evt -> {
            for (Object ch : getChildren()) {
                if (ch instanceof TreeNodeEditPart n && n.getSemanticNode().getNodeType() == NodeType.TERMINAL_NODE) {
                    ((TerminalNodeFigure) n.getFigure()).setFigureType(((String) evt.getNewValue()));
                    n.refresh();
                }
            }
        };
        // A font change refreshes the note attached to each tree node; nodes without a note are
        // skipped.
        this.notesFontListener = evt -> {
            for (Object ch : getChildren()) {
                if (ch instanceof TreeNodeEditPart) {
                    final NoteEditPart note = (NoteEditPart) ((TreeNodeEditPart) ch).getChildBySemanticHint(ViewType.NOTE);
                    if (note != null) {
                        note.refresh();
                    }
                }
            }
        };
        this.editable = true;
        this.needRenumbering = true;
    }

    /**
     * Builds the graph only when tree preferences exist, no refresh is running, no graph exists
     * yet and there are children. Otherwise it returns the current value, which may still be null.
     */
    public ClonesGraph getClonesGraph() {
        if (EditorsUtil.getTreePreferences(this)!=null && !refreshing && clonesGraph == null && !getChildren().isEmpty()) {
            clonesGraph = ClonesGraph.getInstance(this);
        }
        return clonesGraph;
    }

    /**
     * The report is created only while "showTerminalColumn" is on; with it off and nothing built
     * yet, null is returned.
     */
    public TerminalColumnsTextReport getTerminalColumnsTextReport() {
        if (terminalColumnsTextReport == null && EditorsUtil.getTreePreferences(this).getBoolean("showTerminalColumn")) {
            terminalColumnsTextReport = new TerminalColumnsTextReport(this);
        }
        return terminalColumnsTextReport;
    }

    /**
     * Any notification may change node text or geometry, so the size cache is cleared.
     * needRenumbering is raised while the event is handled and lowered afterwards. The field is
     * written directly, so node indices are not zeroed as they would be by setNeedRenumbering.
     */
    @Override
    protected void handleNotificationEvent(Notification notification) {
        resetGoodNodeFigureSizes();
        needRenumbering = true;
        // A visibility change of this part's own view only refreshes visibility and skips the
        // superclass handling; visibility changes from other notifiers are ignored.
        if (NotationPackage.Literals.VIEW__VISIBLE.equals(notification.getFeature())) {
            if (notification.getNotifier() == getModel()) {
                refreshVisibility();
            }
        } else {
            super.handleNotificationEvent(notification);
        }
        needRenumbering = false;
    }

    /**
     * Filled by addChild while super.refreshChildren adds parts. Each new part is refreshed only
     * after the whole child list is in place, and the list is then cleared.
     */
    private final List<EditPart> newChildren = new ArrayList<>();

    /**
     * Public entry to the protected refreshChildren, used by the clone preference listener.
     */
    public void refreshChildrenEx() {
        refreshChildren();
    }

    @Override
    protected void refreshChildren() {
        super.refreshChildren();
        for (EditPart part : newChildren) {
            part.refresh();
        }
        newChildren.clear();
    }

    public void refreshTreeNodeChilds() {
        // The pure variant writes visibility on notation views, so it runs inside a transaction on
        // the tree document.
        EMFUtil.doInTransaction(((TreeDocument) ((Node) getModel()).getElement()), "", false, this::refreshTreeNodeChildsPure);
    }

    /**
     * Outside rollback mode nf stays null and hidden nodes are skipped. In rollback mode with
     * calculation preferences available, nf is set and hidden nodes still have their children
     * refreshed. If calculated branch probabilities are not displayed, it returns before touching
     * any child or the free notes.
     */
    private void refreshTreeNodeChildsPure() {
        NumericFormatPrefs nf = null;
        if (isRollbackMode()) {
            TreeDocumentProxy treeDocumentProxy = TreeDocumentProxy.getAdapter(((TreeDocument) getNotationView().getElement()));
            if (treeDocumentProxy != null) {
                ITreeCalculationPreferences preferences = treeDocumentProxy.getPreferences();
                if (preferences != null) {
                    if (!preferences.getTreePreferences().isDisplayCalculatedBranchProbabilities()) {
                        return;
                    }
                    nf = preferences.getNF();
                }
            }
        }
        for (Object ch : getChildren()) {
            if (ch instanceof TreeNodeEditPart) {
                final TreeNodeEditPart node = (TreeNodeEditPart) ch;
                // Each node first gets its transient children and note visibility synced, so the
                // refreshes below see the current hideAllNotes state.
                TreeNodeTransientChildrenEditPolicy.refreshTransientChildren(node);
                IGraphicalEditPart notePart = node.getChildBySemanticHint(ViewType.NOTE);
                final NoteEditPart note = notePart instanceof NoteEditPart ? (NoteEditPart) notePart : null;

                if (note != null) {
                    treeNotesStateChange(note);
                }
                boolean nv = node.getNotationNode().isVisible();
                if (nv) {
                    node.refresh();
                } else if (nf == null) {
                    continue;
                }
                for (Object child : node.getChildren()) {
                    // Probability parts are told of the change before their refresh, so the
                    // refresh shows the new value.
                    if (child instanceof ProbabilityEditPart) {
                        ((ProbabilityEditPart) child).probabilityChange();
                    }
                    ((EditPart) child).refresh();
                    // Variables and Markov info parts are updated only under visible nodes.
                    if (nv && child instanceof VariablesAndMarkovInfoEditPart) {
                        ((VariablesAndMarkovInfoEditPart) child).onChange();
                    }
                }
            }
        }
        // Free notes, those held by the notes part next to this layer, are handled after every
        // tree node.
        freeNotesStateChange();
    }

    /**
     * Searches the siblings under the parent for the notes part, sets each of its note views
     * visible unless "hideAllNotes" is true, and refreshes the part and its parent once per view.
     * A missing preference parses as false, so notes stay visible.
     */
    private void freeNotesStateChange() {
        for (Object ch : getParent().getChildren()) {
            if (ch instanceof TreeDocumentNotesEditPart) {
                String pref = EditorsUtil.getTreePreferences(((EditPart) ch)).get("hideAllNotes");
                for (Object chi : ((TreeDocumentNotesEditPart) ch).getNotationView().getChildren()) {
                    Node fong = (Node) chi;
                    if (fong != null) {
                        fong.setVisible(!Boolean.parseBoolean(pref));
                        ((EditPart) ch).refresh();
                        ((EditPart) ch).getParent().refresh();
                    }
                }
            }
        }
    }

    /**
     * Same rule for one note attached to a tree node: a "hideAllNotes" of "true" hides it, and any
     * other value or null shows it.
     */
    private static void treeNotesStateChange(NoteEditPart note) {
        final TreePreferences preferences = EditorsUtil.getTreePreferences(note);
        String pref = preferences.get("hideAllNotes");
        note.getNotationView().setVisible(!Boolean.parseBoolean(pref));
    }

    @Override
    protected void createDefaultEditPolicies() {
        // Without edit rights no policy is installed, not even the superclass defaults. With them,
        // Tree Layout goes in first, the superclass defaults follow, the graphical node and layout
        // roles are removed, the container role is replaced, and the tree-specific policies are
        // added.
        if (LicenseModeUtil.canEdit()) {
            installEditPolicy("Tree Layout", new TreeLayoutEditPolicy());
            super.createDefaultEditPolicies();
            removeEditPolicy("GraphicalNodeEditPolicy");
            removeEditPolicy("LayoutEditPolicy");
            installEditPolicy("ContainerEditPolicy", new TreeDocumentContainerEditPolicy());
            installEditPolicy("Replace Semantic Node", new ReplaceSemanticElementEditPolicy());
            installEditPolicy("Tree Connections", new TreeConnectionsEditPolicy());
            installEditPolicy("Clones Syncronizer", new CloneSynchronizerEditPolicy());
            installEditPolicy("Terminal Columns", new TerminalColumnsEditPolicy());
            installEditPolicy("Change Node Type", new ChangeNodeTypeEditPolicy());
            installEditPolicy("Change Node Coherence", new ChangeNodeCoherencePolicy());
            installEditPolicy("Markov External Subtree", new ExternalSubtreeEditPolicy());
            installEditPolicy("Expected Value Creator", new ExpectedValueCreatorEditPolicy());
        }
    }

    @Override
    public void activate() {
        // The document's active nodes are exposed through getTemporaryActiveTreeNodes only while
        // the superclass activates, then cleared.
        setTemporaryActiveTreeNodes(((TreeDocument) getNotationView().getElement()).getActiveNodes());
        super.activate();
        setTemporaryActiveTreeNodes(null);
        getViewer().addPropertyChangeListener(viewerPropertyListener);
        final TreeDocumentEditPart parent = (TreeDocumentEditPart) getParent();
        parent.addPreferenceChangeListener(prefCloneChangeListener);
        parent.addPreferenceChangeListener(WCCChangeListener);
        // Node children are refreshed and numbering is forced before the preference listeners are
        // attached, so the first pass does not wait for a preference event.
        refreshTreeNodeChilds();
        updateAutoNodeNumbering(true);
        TreePreferences treePreferences = EditorsUtil.getTreePreferences(this);
        // One listener serves both text-hiding keys, since each new value decides whether labels
        // are hidden.
        treePreferences.attach("hideAllNodeTexts", nodeTextListener);
        treePreferences.attach("hideProbabilities", nodeTextListener);
        treePreferences.attach("showTerminalNodeSymbolsAs", termFigureListener);
        treePreferences.attach("fontNote_1_0_0", notesFontListener);
    }

    @Override
    public void deactivate() {
        // Removes what activate added. Tree preferences may be missing here, so detaching is
        // guarded.
        getViewer().removePropertyChangeListener(viewerPropertyListener);
        final TreeDocumentEditPart parent = (TreeDocumentEditPart) getParent();
        parent.removePreferenceChangeListener(prefCloneChangeListener);
        parent.removePreferenceChangeListener(WCCChangeListener);
        final TreePreferences preferences = EditorsUtil.getTreePreferences(this);
        if (preferences != null) {
            preferences.detach("hideAllNodeTexts", nodeTextListener);
            preferences.detach("hideProbabilities", nodeTextListener);
            preferences.detach("showTerminalNodeSymbolsAs", termFigureListener);
            preferences.detach("fontNote_1_0_0", notesFontListener);
        }
        // The document proxy prepares for collection before the superclass deactivates the part.
        TreeDocumentProxy treeDocumentProxy = TreeDocumentProxy.getAdapter(parent.getTreeDocument());
        if (treeDocumentProxy != null) {
            treeDocumentProxy.prepareGC();
        }
        super.deactivate();
    }

    /**
     * Connections are not refreshed at this level.
     */
    @Override
    protected void refreshSourceConnections() {
        // not need done
    }

    /**
     * Target connections are likewise not refreshed here.
     */
    @Override
    protected void refreshTargetConnections() {
        // not need done
    }

    @Override
    public void refresh() {
        // The flag keeps getClonesGraph from building during the child rebuild. The call after it
        // then builds the graph once children exist.
        refreshing = true;
        super.refresh();
        refreshing = false;
        getClonesGraph();
    }

    private void setRulerProvider(DiagramRulerProviderEx rulerProvider) {
        // With the same provider nothing is swapped. Otherwise the old provider's policy and
        // listener are removed, the new ones are installed, and the TreeLayout receives the new
        // provider, possibly null.
        if (this.rulerProvider != rulerProvider) {
            if (this.rulerProvider != null) {
                removeEditPolicy(RULERS_SYNCHRONIZER_POLICY);
                this.rulerProvider.removeRulerChangeListener(rulerChangeListener);
            }
            this.rulerProvider = rulerProvider;
            if (this.rulerProvider != null) {
                installEditPolicy(RULERS_SYNCHRONIZER_POLICY, new RulerSynchronizerEditPolicy(rulerProvider));
                rulerProvider.addRulerChangeListener(rulerChangeListener);
            }
            ((TreeLayout) getFigure().getLayoutManager()).setRulerProvider(rulerProvider);
        }
        needLayout = true;
    }

    @Override
    protected List getModelChildren() {
        // Notation children come first and clone views follow, so clones always sit after the real
        // nodes in the child list.
        final EList<Node> children = getNotationView().getChildren();
        final Collection clones = TreeViewUtil.getClonesNodes(getDiagramView());
        final List list = new ArrayList(children.size() + clones.size());
        list.addAll(children);
        list.addAll(clones);
        return list;
    }

    @Override
    public Command getCommand(Request request) {
        // Logging only; the command built by the superclass is returned unchanged.
        if (TRACE_REQUEST.isEnabled()) {
            if (request instanceof ChangeBoundsRequest) {
                ChangeBoundsRequest r = (ChangeBoundsRequest) request;
                TRACE_REQUEST.log("ChangeBoundsRequest({0}):\n location: {1}\n moveDelta: {2}\n", r.getType(), r.getLocation(), r.getMoveDelta());
            } else if (request instanceof ChangePropertyValueRequest) {
                ChangePropertyValueRequest r = (ChangePropertyValueRequest) request;
                TRACE_REQUEST.log("ChangePropertyValueRequest:\n id: {0}\n name: {1}\n value: {2}\n", r.getPropertyID(), r.getPropertyName(), r.getValue());
            } else {
                TRACE_REQUEST.log("{0}: {1}\n", request.getClass(), request.getType());
            }
        }
        TRACE.log("before request:\n{0}\n", request);
        final Command command = super.getCommand(request);
        TRACE.log("after request:\n{0}\ncommand:\n{1}", request.toString(), command);
        return command;
    }

    @Override
    protected LayoutManager createLayoutManager() {
        // The layout receives this part.
        return new TreeLayout(this);
    }

    @Override
    public boolean isSupportedType(String type) {
        // Accepts tree node element types plus "TerminalCell" and "TerminalHeader"; any other type
        // is refused.
        if (!DradaLiaElementTypes.isTreeNode(type) && !"TerminalCell".equals(type) && !"TerminalHeader".equals(type)) {
            return false;
        }
        return true;
    }

    public IFigure getTree() {
        return getFigure();
    }

    /**
     * Returns null when the root node part cannot be found.
     */
    public IFigure getTreeRoot() {
        final TreeNodeEditPart root = getRootNodeEditPart();
        if (root != null) {
            return root.getFigure();
        }
        return null;
    }

    /**
     * One list shared by every instance for the no-children case, so callers must not add to it.
     */
    private static final LinkedList<TreeNodeFigure> EMPTY_LINKED_LIST = new LinkedList<>();

    /**
     * Maps the figure back to its edit part through the visual part map. An unknown figure or a
     * collapsed node yields the shared empty list. Otherwise it returns the figures of the
     * children TreeEditUtil reports, in that order.
     */
    public LinkedList<TreeNodeFigure> getVisibleChildren(IFigure parent) {
        final TreeNodeEditPart editPart = (TreeNodeEditPart) getViewer().getVisualPartMap().get(parent);
        if (editPart == null || TreeEditUtil.isCollapsed(editPart)) {
            return EMPTY_LINKED_LIST;
        }
        List<TreeNodeEditPart> eps = TreeEditUtil.getChildren(editPart);
        final LinkedList<TreeNodeFigure> list = new LinkedList<>();
        for (TreeNodeEditPart tnep : eps) {
            list.add(tnep.getTreeNodeFigure());
        }
        return list;
    }

    /**
     * Generation of the node's notation view as computed by TreeViewUtil.
     */
    public int getGeneration(IFigure child) {
        return TreeViewUtil.getGeneration(((TreeNodeEditPart) getViewer().getVisualPartMap().get(child)).getNotationNode());
    }

    /**
     * Returns 0 for a figure with no edit part, otherwise the generation gap of its notation node.
     */
    public int getGenerationGap(IFigure child) {

        final TreeNodeEditPart editPart = (TreeNodeEditPart) getViewer().getVisualPartMap().get(child);
        if (editPart == null) {
            return 0;
        }
        return TreeViewUtil.getGenerationGap(editPart.getNotationNode());
    }

    /**
     * The visitor starts at the root node part; with no children or no root found, nothing is
     * visited.
     */
    @Override
    public void accept(TreeVisitor visitor) {
        if (!getChildren().isEmpty()) {
            final TreeNodeEditPart root = getRootNodeEditPart();
            if (root != null) {
                root.accept(visitor);
            }
        }
    }

    /**
     * With exactly one child, that child is taken as the root. With more, as when clone views are
     * added by getModelChildren, the original view of the document's active root node is looked up
     * in the registry. A missing view gives null.
     */
    private TreeNodeEditPart getRootNodeEditPart() {
        if (getChildren().isEmpty()) {
            return null;
        }
        if (getChildren().size() == 1) {
            return (TreeNodeEditPart) getChildren().get(0);
        }
        // find original node for activeRootNode
        final TreeNode tn = ((TreeDocument) getNotationView().getElement()).getActiveRootNode();
        final Node root = TreeViewUtil.findOriginalNode(getDiagramView(), tn);
        if (root != null) {
            return (TreeNodeEditPart) getViewer().getEditPartRegistry().get(root);
        }
        return null;
    }

    public boolean isRollbackMode() {
        return rollbackMode;
    }

    /**
     * Show expected values and optimal decisions
     */
    public void setRollbackMode(boolean rollback) {
        // A repeated value does nothing. Leaving rollback drops the terminal report. The edit mode
        // is then reapplied, expected values under strategy-excluded branches are filtered out,
        // selection is cleared, values, terminal cells and selection are updated, and viewer
        // updates are enabled in every case.
        if (rollbackMode != rollback) {
            if (!rollback) {
                terminalColumnsTextReport = null;
            }
            rollbackMode = rollback;
            refreshEditMode();
            final Iterable<ExpectedValueEditPart> expectedValues = Iterables.filter(getExpectedValues(), ep -> isEVnotExcluded(ep));
            final DiagramGraphicalViewer viewer = (DiagramGraphicalViewer) getViewer();
            try {
                viewer.deselectAll();
                showExpectedValues(rollback, expectedValues);
                showTerminalCellValues();
                showOptimalSelection(rollback, viewer);
            } finally {
                viewer.enableUpdates(true);
            }
        }
    }

    /**
     * Walks from the value's node up through every ancestor; one strategy-excluded node anywhere
     * on the path excludes the value.
     */
    private static boolean isEVnotExcluded(ExpectedValueEditPart ep) {
        //we work only for non-excluded nodes
        TreeNodeEditPart node = ep.getTreeNodeEditPart();
        while (node != null) {
            if (node.getSemanticNode().isStrategyExcluded()) {
                return false;
            }
            node = TreeEditUtil.getParent(node);
        }
        return true;
    }

    /**
     * Collects the optimal nodes only in rollback mode. The selection or reveal runs later in a UI
     * job: with nothing collected, which is always the case outside rollback, the root is revealed
     * instead.
     */
    private void showOptimalSelection(boolean rollback, final DiagramGraphicalViewer viewer) {
        final TreeNodeEditPart rootNodeEditPart = getRootNodeEditPart();
        final ArrayList searchResults = new ArrayList();
        if (rollback) {
            checkOptimalSelection(rootNodeEditPart, searchResults);
        }
        new UIJob("Rollback selection...") {

            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                if (!searchResults.isEmpty()) {
                    DiagramUtil.selectTreeNodes(viewer, searchResults, false);
                } else {
                    viewer.reveal(rootNodeEditPart);
                }
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    /**
     * Refreshes the parts under each text child so terminal cells redraw for the new mode. Any
     * exception is logged and not thrown.
     */
    private void showTerminalCellValues() {
        try {
            for (final Object object : getChildren()) {
                if (object instanceof TextEditPart) {
                    for (final Object part : ((TextEditPart) object).getChildren()) {
                        ((EditPart) part).refresh();
                    }
                }
            }
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
        }
    }

    public final Deque<Integer> treePath = new ArrayDeque<>();

    /**
     * The calculation preferences are fetched from the first analysis node that needs them and
     * then reused for the rest of the loop.
     */
    private void showExpectedValues(boolean rollback, Iterable<ExpectedValueEditPart> expectedValues) {
        final TreePreferences prefs = EditorsUtil.getTreePreferences(this);
        final boolean displayCalculatedBranchProbabilities = prefs.isDisplayCalculatedBranchProbabilities();
        final boolean expressionWasEntered = ((TreeDocumentEditPart) getParent()).isShowFormulasPreference();
        ITreeCalculationPreferences calPrefs = null;

        for (final ExpectedValueEditPart value : expectedValues) {
            final TreeNode tn = value.getTreeNodeEditPart().getSemanticNode();
            final TreeNodeEditPart tnep = value.getTreeNodeEditPart();
            // A value whose node has no tree path, or no analysis node on that path, is skipped
            // and left as it was.
            final Deque<Integer> path = TreeEditUtil.getTreePath(tnep, true);
            if (path == null) {
                continue;
            }
            final AnalysisNode an = TreeNodeProxyUtilities.getAnalysisNodeByTreePath(tn, path);
            if (an == null) {
                System.err.println("Analysis node is null");
                continue;
            }
            value.setRollbackMode(rollback);
            value.getTreeNodeEditPart();
            final VariablesAndMarkovInfoEditPart varsEp = (VariablesAndMarkovInfoEditPart) tnep.getChildBySemanticHint(
                    "TreeNode_Variables");
            if (varsEp != null) {
                // The variables part gets the EV store only in rollback mode when the analysis
                // node has a cache; otherwise it is cleared with null.
                varsEp.setCalculatedEV(rollback && an.getNodeCache() != null
                        ? an.getNodeCache().getEVStore() : null);
            }

            // Only nodes that carry a probability are handled here, and only while calculated
            // branch probabilities are shown.
            if (displayCalculatedBranchProbabilities && StructuralUtil.hasProbability(tn)) {
                final ProbabilityEditPart probEP = (ProbabilityEditPart) tnep.getChildBySemanticHint(
                        "TreeNode_Probability");
                // Markov subtree nodes and non-rollback mode clear the rollback text.
                if (rollback && !MarkovStructuralUtil.isOnMarkovSubtree(tn)) {
                    String txt = probEP.getLabelText(true);
                    if (calPrefs == null) {
                        calPrefs = an.getTreeDocumentProxy().getPreferences();
                    }
                    double branchProbNow = an.getAnalysisData().getBranchProbNow();
                    String branchProbText = calPrefs.getNF().formatProb(branchProbNow, true);
                    // When formulas are shown and the label is an expression, not a number, both
                    // are kept. For example, label "pA" with a probability of 0.25 gives "pA = "
                    // followed by 0.25 formatted by the numeric format.
                    if (expressionWasEntered && txt != null && !MathUtils.tryParseNumber(txt).isPresent()) {
                        branchProbText = txt + " = " + branchProbText;
                    }
                    probEP.setRollbackText(branchProbText);
                } else {
                    probEP.setRollbackText(null);
                }
            }
        }
    }

    /**
     * Recurses only through decision nodes and stops at hidden ones. For a visible decision root
     * with an optimal chance child A and a non-optimal child B, the list becomes [A], and A, not
     * being a decision node, adds nothing further.
     */
    private static void checkOptimalSelection(TreeNodeEditPart node, ArrayList<TreeNodeEditPart> list) {
        if (!node.getNotationNode().isVisible()) {
            return;
        }
        if (SemanticUtil.isDecisionNode(node.getSemanticNode())) {
            for (final Object child : node.getSemantic().getChildren()) {
                // A skipped child is left out together with its whole subtree.
                if (((TreeNodeEditPart) child).getSemanticNode().isStrategyExcluded()
                        || ((TreeNodeFigure) ((TreeNodeEditPart) child).getFigure()).getSourceConnection().isRollbackNonOptimalHash()) {
                    continue; // exclude non-optimal or strategy-excluded nodes from consideration
                }
                list.add((TreeNodeEditPart) child);
                checkOptimalSelection((TreeNodeEditPart) child, list);
            }
        }
    }

    /**
     * The mode is recorded before it is applied, so a later rollback switch restores it.
     */
    @Override
    public void enableEditMode() {
        editable = true;
        refreshEditMode();
    }

    @Override
    public void disableEditMode() {
        editable = false;
        refreshEditMode();
    }

    /**
     * Applies the recorded editable state through the superclass, so a rollback switch reapplies
     * the current mode.
     */
    private void refreshEditMode() {
        if (editable) {
            super.enableEditMode();
        } else {
            super.disableEditMode();
        }
    }

    /**
     * Returns null unless the registry maps the terminal cell's tree node view to a
     * TreeNodeEditPart.
     */
    public IFigure getTerminalNodeFigure(int id) {
        final View terminal = TreeViewUtil.getTerminalCellTreeNode(getDiagramView(), id);
        final IGraphicalEditPart terminalNode = (IGraphicalEditPart) getViewer().getEditPartRegistry().get(terminal);
        return terminalNode instanceof TreeNodeEditPart ? terminalNode.getFigure() : null;
    }

    /**
     * The expected value parts live under a separate "TreeExpectedValues" part of the parent
     * document edit part.
     */
    public List<ExpectedValueEditPart> getExpectedValues() {
        return getTreeExpectedValuesEditPart().getChildren();
    }

    public TreeExpectedValuesEditPart getTreeExpectedValuesEditPart() {
        final TreeDocumentEditPart paretnEP = (TreeDocumentEditPart) getParent();
        return (TreeExpectedValuesEditPart) paretnEP.getChildBySemanticHint(
            "TreeExpectedValues");
    }

    /**
     * Linear search: a value matches when its view's element is the node's view. Returns null if
     * none matches.
     */
    public ExpectedValueEditPart getExpectedValue(TreeNodeEditPart node) {
        for (final ExpectedValueEditPart p : getExpectedValues()) {
            if (node.getNotationView().equals(p.getNotationView().getElement())) {
                return p;
            }
        }
        return null;
    }

    /**
     * Reverse of getExpectedValue, searching this part's children; returns null if none matches.
     */
    public TreeNodeEditPart getTreeNodeEditPart(ExpectedValueEditPart evep) {
        for (final Object p : getChildren()) {
            if (p instanceof TreeNodeEditPart && ((TreeNodeEditPart) p).getNotationView().equals(evep.getNotationView().getElement())) {
                return (TreeNodeEditPart) p;
            }
        }
        return null;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setTemporaryActiveTreeNodes(List<TreeNode> temporaryActiveTreeNodes) {
        this.temporaryActiveTreeNodes = temporaryActiveTreeNodes;
    }

    public List<TreeNode> getTemporaryActiveTreeNodes() {
        return temporaryActiveTreeNodes;
    }

    public void updateAutoNodeNumbering(boolean force) {

        // A forced call always runs. Clearing the flag through setNeedRenumbering(false) does not
        // zero indices, because zeroing happens only on a rise to true.
        if (!isNeedRenumbering() && !force) {
            return;
        }
        setNeedRenumbering(false);

        TreePreferences treePreferences = TreePreferencesRegistry.getTreePreferences(((TreeDocumentEditPart) getParent()).getTreeDocument());
        boolean auto = treePreferences.getBoolean("automaticNodeNumbering");
        if (getChildren().isEmpty()) {
            return;
        }
        // Without force, numbering runs only when automatic numbering is on; the first child is
        // taken as the root.
        if (!force && !auto) {
            return;
        }
        
        boolean numberAll = treePreferences.getBoolean("numberAllNodes");

        TreeNodeEditPart node = (TreeNodeEditPart) getChildren().get(0);

        if (numberAll) {
            // Every node is numbered in visit order, and both indices equal the count. A node
            // whose semantic subtree is not visited advances the count by its descendant count.
            // For a node with two children, each with one child, the walk counts five nodes minus
            // the node itself, so the count rises by four.
            node.accept(new EditPartVisitor() {

                private final Deque<TreeNode> pull = new ArrayDeque<>();
                int ct = 0;

                @Override
                public boolean aboutVisit(TreeNodeEditPart node, TreeNodeEditPart parent, int generation, int visibleGeneration) {
                    ct++;
                    node.setAutoNumIdx(ct);
                    node.setEndNodeIdx(ct);
                    return true;
                }

                @Override
                public void visitEmpty(TreeNodeEditPart node, int generatioin) {
                    if (!node.getSemanticNode().getChildren().isEmpty()) {
                        pull.clear();
                        pull.add(node.getSemanticNode());
                        ct--;
                        while (!pull.isEmpty()) {
                            ct++;
                            final TreeNode tn = pull.pollFirst();
                            pull.addAll(tn.getChildren());
                        }
                    }
                }
            });
        } else if (!auto) {
            // Only collapsed nodes and nodes reaching visitEmpty get numbers, with both indices
            // equal. Descent stops at a collapsed node.
            node.accept(new EditPartVisitor() {

                int ct = 0;

                @Override
                public boolean aboutVisit(TreeNodeEditPart node, TreeNodeEditPart parent, int generation, int visibleGeneration) {
                    if (TreeEditUtil.isCollapsed(node)) {
                        ct++;
                        node.setAutoNumIdx(ct);
                        node.setEndNodeIdx(ct);
                        return false;
                    } else {
                        return true;
                    }
                }

                @Override
                public void visitEmpty(TreeNodeEditPart node, int generatioin) {
                    ct++;
                    node.setAutoNumIdx(ct);
                    node.setEndNodeIdx(ct);
                }
            });
        } else {
            // ct counts semantic leaves and endCt counts shown end nodes. A skipped subtree with
            // three leaves raises ct by three without numbering anything, so the next leaf gets
            // its position among all leaves, while its end index counts only collapsed nodes and
            // shown leaves.
            node.accept(new EditPartVisitor() {

                private final Deque<TreeNode> pull = new ArrayDeque<>();
                int endCt = 0;
                int ct = 0;

                @Override
                public boolean aboutVisit(TreeNodeEditPart node, TreeNodeEditPart parent, int generation, int visibleGeneration) {
                    if (TreeEditUtil.isCollapsed(node)) {
                        endCt++;
                        node.setEndNodeIdx(endCt);
                    }
                    return true;
                }

                @Override
                public void visitEmpty(TreeNodeEditPart node, int generatioin) {
                    if (!node.getSemanticNode().getChildren().isEmpty()) {
                        pull.clear();
                        pull.add(node.getSemanticNode());

                        while (!pull.isEmpty()) {
                            final TreeNode tn = pull.pollFirst();
                            if (tn.getChildren().isEmpty()) {
                                ct++;
                            } else {
                                pull.addAll(tn.getChildren());
                            }
                        }
                    } else {
                        ct++;
                        endCt++;
                        node.setAutoNumIdx(ct);
                        node.setEndNodeIdx(endCt);
                    }
                }
            });
        }
    }

    public void setNeedRenumbering(boolean o) {
        // Only a change from false to true zeroes both indices of each direct tree node child, so
        // stale numbers are cleared before renumbering.
        if (!needRenumbering && o) {
            for (final Object o1 : getChildren()) {
                if (o1 instanceof TreeNodeEditPart) {
                    ((TreeNodeEditPart) o1).setAutoNumIdx(0);
                    ((TreeNodeEditPart) o1).setEndNodeIdx(0);
                }
            }
        }
        needRenumbering = o;
    }

    public boolean isNeedRenumbering() {
        return needRenumbering;
    }

    @Override
    protected void addChild(EditPart child, int index) {
        // A new child can change layout sizes. It is also queued so refreshChildren refreshes it
        // after all children are added.
        resetGoodNodeFigureSizes();
        super.addChild(child, index);
        newChildren.add(child);
    }

    @Override
    protected void addChildVisual(EditPart childEditPart, int index) {
        resetGoodNodeFigureSizes();
        super.addChildVisual(childEditPart, index);
    }

    public Dimension getTreeNodeFigureSize(TreeNodeFigure fig, int wHint, boolean setToFig) {
        if (goodNodeFigureSizes == null) {
            goodNodeFigureSizes = new HashMap<>();
        }
        // The key combines the part's hash code with the width hint. For example, hash code 1000
        // gives key 800 for hint 200 and 1001 for hint -1. A size is computed once per key until
        // the cache is reset.
        int hash = fig.getEditPart().hashCode() - wHint;
        Dimension dim = goodNodeFigureSizes.get(hash);
        if (dim == null) {
            dim = fig.getMainPrefferedSize(wHint);
            goodNodeFigureSizes.put(hash, dim);
        }
        // With setToFig the cached size is applied to the figure as well as returned.
        if (setToFig) {
            fig.setMainSize(dim);
        }
        return dim;
    }

    /**
     * Clearing before the first size request is a no-op because the map is created lazily.
     */
    public void resetGoodNodeFigureSizes() {
        if (goodNodeFigureSizes != null) {
            goodNodeFigureSizes.clear();
        }
    }

    @Override
    public boolean isSelectable() {
        return true; // selection is needed
    }

}
