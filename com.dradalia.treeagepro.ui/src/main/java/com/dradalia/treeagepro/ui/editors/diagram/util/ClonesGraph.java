/*
 * Keeps, for each document tree edit part, a lazily built index of clone master roots and their
 * clone roots in the diagram. It also keeps a second structure that links node edit parts to their
 * parents and child slots. getInstance caches one graph per document part and drops it when that
 * part is deactivated. The master/clone maps come from a visitor walk in initClonesGraph; the
 * command factories only discard mastersMap, so the next read through getMastersMap rebuilds
 * everything. Per-part clone lookups ask the diagram event broker for every listener on the same
 * semantic element. setCloneReceiver and processReal fill childParent, parentChildren and
 * realNodes in repeated passes over the document part's children.
 */
package com.dradalia.treeagepro.ui.editors.diagram.util;

import com.google.common.collect.Ordering;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.walker.EditPartVisitor;
import com.dradalia.treeagepro.ui.editors.util.DiagramEventBrokerEx;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartListener;
import org.eclipse.gmf.runtime.common.core.command.AbstractCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.diagram.core.listener.DiagramEventBroker;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ConnectionEditPart;
import org.eclipse.gmf.runtime.notation.Node;

public class ClonesGraph {

    private static final Trace TRACE = Trace.getInstance(ClonesGraph.class.getSimpleName());

    /**
     * Sorts master edit parts by the cloneMasterIndex of the TreeNode behind their notation Node;
     * a part whose model is not a Node would fail the cast here.
     */
    private static final Comparator<TreeNodeEditPart> CLONE_MASTER_INDEX_ORDER = Comparator.comparing(part -> ((TreeNode) ((Node) part.getModel()).getElement()).getCloneMasterIndex());

    private final TreeDocumentTreeEditPart documentEditPart;
    private final DiagramEventBrokerEx deb;
    /**
     * Map master's editpart to the list of its clones' editparts.
     * The list can be empty.
     */
    private Map<TreeNodeEditPart, List<TreeNodeEditPart>> mastersMap;
    /**
     * Sorted, immutable copy of mastersMap's keys built by getAllCloneMasters; set to null
     * whenever a master is registered or unregistered so the next call re-sorts.
     */
    private List<TreeNodeEditPart> mastersList;
    /**
     * Reverse of mastersMap: each registered clone root edit part mapped to its master's edit
     * part.
     */
    private Map<TreeNodeEditPart, TreeNodeEditPart> clonesMap;
    
    /**
     * Semantic TreeNode of every registered master root and clone root mapped to its edit part;
     * cleared at the start of each rebuild.
     */
    private final Map<TreeNode, TreeNodeEditPart> semanticRegistry;
	private final TreeDocument treeDocument;
	
    /**
     * Node edit part to the edit part of its semantic parent, filled by processReal; the active
     * root is stored with a null parent.
     */
    private HashMap<TreeNodeEditPart, TreeNodeEditPart> childParent = new HashMap<>();
    /**
     * For each edit part, one slot per semantic child, filled at the child's index within its
     * parent's children list.
     */
    private HashMap<TreeNodeEditPart, List<TreeNodeEditPart>> parentChildren = new HashMap<>();
    /**
     * Semantic node to the edit part processReal registered for it, used to find a parent's edit
     * part by its TreeNode.
     */
    private HashMap<TreeNode, TreeNodeEditPart> realNodes = new HashMap<>();
    private List<Integer> qParentIndexes;
    private List<TreeNodeEditPart> qReceived;
    
    public boolean isHideClones() {
		return TreePreferencesUtils.getBoolean(treeDocument.getActivePreferencesSet(), "hideSuppressCloneCopies");
	}
	
    public void setHideClonesPreference(boolean hide) {
		TreePreferencesUtils.setPref(treeDocument.getActivePreferencesSet(), "hideSuppressCloneCopies", Boolean.toString(hide));
	}

    private static final Map<TreeDocumentTreeEditPart, ClonesGraph> instances = new HashMap<>();
    private static final Map<TreeDocumentTreeEditPart, EditPartListener> listeners = new HashMap<>();

    /**
     * Returns the cached graph for the part, or builds one and hooks a listener so deactivating
     * the part evicts both the graph and that listener.
     */
    public static synchronized ClonesGraph getInstance(final TreeDocumentTreeEditPart part) {
        ClonesGraph graph = instances.get(part);
        if (graph == null) {
            graph = new ClonesGraph(part);
            instances.put(part, graph);
            final EditPartListener listener = new EditPartListener.Stub() {
                @Override
                public void partDeactivated(final EditPart editpart) {
                    remove(part);
                }
            };
            listeners.put(part, listener);
            part.addEditPartListener(listener);
        }
        return graph;
    }

    public static void remove(final TreeDocumentTreeEditPart part) {
        instances.remove(part);
        final EditPartListener listener = listeners.remove(part);
        if (listener != null) {
            part.removeEditPartListener(listener);
        }
    }

    private ClonesGraph(final TreeDocumentTreeEditPart documentEditPart) {
        super();
        this.documentEditPart = documentEditPart;
        // Assumes the tree edit part's parent is a TreeDocumentEditPart; any other parent fails
        // the cast.
        this.treeDocument = ((TreeDocumentEditPart)documentEditPart.getParent()).getTreeDocument();
        this.deb = (DiagramEventBrokerEx) DiagramEventBroker.getInstance(documentEditPart.getEditingDomain());
        // The registry must exist before getMastersMap, because initClonesGraph clears it at once.
        this.semanticRegistry = new HashMap<>();
        
        // Builds the master/clone maps eagerly so the first lookup does not pay for the walk.
        getMastersMap();
    }

    /**
     * Every reader of the master/clone maps goes through here, so nulling mastersMap anywhere
     * forces a full rebuild on the next read.
     */
    private Map<TreeNodeEditPart, List<TreeNodeEditPart>> getMastersMap() {
        if (mastersMap == null) {
            initClonesGraph(documentEditPart);
        }
        return mastersMap;
    }

    private void initClonesGraph(final TreeDocumentTreeEditPart part) {
        semanticRegistry.clear();
        mastersMap = new HashMap<>();
        clonesMap = new HashMap<>();
        final Map<TreeNode, TreeNodeEditPart> masters = new HashMap<>();
        final Map<TreeNode, TreeNodeEditPart> clones = new HashMap<>();

        // The walk does not descend below a clone root, so parts inside a clone subtree are never
        // registered as masters.
        part.accept(new EditPartVisitor() {
            @Override
            public boolean aboutVisit(final TreeNodeEditPart part, final TreeNodeEditPart parentPart, final int index, final int depth) {
                final Node notationNode = part.getNotationNode();
                final TreeNode element = (TreeNode) notationNode.getElement();
                final boolean cloneRoot = TreeViewUtil.isCloneRoot(notationNode);
                if (cloneRoot) {
                    clones.put(element, part);
                } else if (TreeViewUtil.isCloneMasterRoot(notationNode)) {
                    masters.put(element, part);
                    registerMaster(part);
                }
                // Returning false for a clone root stops the visitor from entering its children.
                return !cloneRoot;
            }

            @Override
            public List<TreeNodeEditPart> getChildren(final TreeNodeEditPart part) {
                final List<TreeNodeEditPart> list = new ArrayList<>(part.getSemantic().getChildrenCount());
                final Map r = part.getViewer().getEditPartRegistry();
                // Children come from the notation model and are resolved to edit parts through the
                // viewer's registry.
                for (final Node node : (List<Node>) (List) TreeViewUtil.getChildren(part.getNotationNode())) {
                    list.add((TreeNodeEditPart) r.get(node));
                }
                return list;
            }

			@Override
			public boolean hasChildren(TreeNodeEditPart part) {
				// Counts semantic children rather than notation children, so it can report
				// children that getChildren then lists from the notation side.
				int childrenCount = part.getSemantic().getChildrenCount();
				if (childrenCount > 0) {
					return true;
				}
				return false;
			}

            private void registerMaster(final TreeNodeEditPart part) {
                TRACE.log("register master={0}", part);
                mastersMap.put(part, new LinkedList<>());
                registerSemantic(part);
                mastersList = null;
            }
        });

        // Clones are paired only after the walk, since a clone root may be visited before its
        // master. Both local maps are keyed by semantic element, so a second part with the same
        // element replaces the first and only one is registered.
        final Iterator<Map.Entry<TreeNode, TreeNodeEditPart>> iterator = clones.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<TreeNode, TreeNodeEditPart> entry = iterator.next();
            final TreeNode treeNode = entry.getKey();
            // If the clone's master was not found in the walk, masterRoot is null and
            // registerClone fails its assertion.
            final TreeNodeEditPart masterRoot = masters.get(treeNode.getCloneMaster());
            registerClone(masterRoot, entry.getValue());
        }
    }

    /**
     * The master's entry is dropped from mastersMap, its clone roots from clonesMap and
     * semanticRegistry, and the sorted cache is dropped too.
     */
    public void unregisterMaster(final TreeNodeEditPart part) {
        // Gathers both the other parts listening on the same element and the registered clone
        // roots; removing a part that is not a key in clonesMap changes nothing.
        final List<TreeNodeEditPart> list = new ArrayList<>(getNodeClones(part));
        semanticRegistry.remove(part.getSemanticNode());

        TreeNodeEditPart treeNodePart;
        final Iterator<TreeNodeEditPart> iterator = list.iterator();
        while (iterator.hasNext()) {
            clonesMap.remove(treeNodePart = iterator.next());
            semanticRegistry.remove(treeNodePart.getSemanticNode());
        }
        mastersMap.remove(part);
        mastersList = null;
    }

    private void registerClone(final TreeNodeEditPart part, final TreeNodeEditPart clonePart) {
        TRACE.log("register clone={0}, master={1}", clonePart, part);
        final List<TreeNodeEditPart> cloneRoots = mastersMap.get(part);
        // A master must be registered before any of its clones; otherwise this throws.
        Assert.isTrue(cloneRoots != null, "Unknown master " + part);
        cloneRoots.add(clonePart);
        clonesMap.put(clonePart, part);
        registerSemantic(clonePart);
    }

    private void registerSemantic(final TreeNodeEditPart part) {
        semanticRegistry.put((TreeNode) part.getNotationView().getElement(), part);
    }

	/**
	 * Resets the receive queue to one null slot per parent index. With a non-empty index list,
	 * processReal returns at once because every slot is still null; only an empty list lets the
	 * pass run.
	 */
	public void setCloneReceiver(final TreeNodeEditPart receiver, ArrayList<Integer> qParentIndexes, Map receivers) {
    	this.qParentIndexes = qParentIndexes;
    	this.qReceived = new ArrayList<>(this.qParentIndexes.size());
    	for (int i = 0; i < this.qParentIndexes.size(); i++) {
    		this.qReceived.add(null);
    	}
    	processReal();
    }

    public ICommand getRegisterMasterCommand(final TreeNodeEditPart part) {
        return new AbstractCommand(Messages.cmd_ClonesGraph_cmd_registerMaster) {
            @Override
            protected CommandResult doExecuteWithResult(final IProgressMonitor monitor,
                final IAdaptable info) throws ExecutionException {
                // Execute, redo and undo all just discard mastersMap, so the graph is rebuilt from
                // the diagram as it stands when next read, whichever way the stack moved.
                mastersMap = null;
                return CommandResult.newOKCommandResult();
            }

            @Override
            protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info)
                throws ExecutionException {
                return doExecuteWithResult(monitor, info);
            }

            @Override
            protected CommandResult doUndoWithResult(final IProgressMonitor monitor,
                final IAdaptable info) throws ExecutionException {
                mastersMap = null;
                return CommandResult.newOKCommandResult();
            }
        };
    }

    public ICommand getUnregisterMasterCommand(final TreeNodeEditPart part) {
        return new AbstractCommand(Messages.cmd_ClonesGraph_cmd_unregisterMaster) {
            @Override
            protected CommandResult doExecuteWithResult(final IProgressMonitor monitor,
                final IAdaptable info) throws ExecutionException {
                // Same lazy reset as the register-master command: the next read rebuilds the whole
                // graph.
                mastersMap = null;
                return CommandResult.newOKCommandResult();
            }

            @Override
            protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info)
                throws ExecutionException {
                return doExecuteWithResult(monitor, info);
            }

            @Override
            protected CommandResult doUndoWithResult(final IProgressMonitor monitor,
                final IAdaptable info) throws ExecutionException {
                mastersMap = null;
                return CommandResult.newOKCommandResult();
            }
        };
    }

    public ICommand getRegisterCloneCommand(final TreeNodeEditPart masterPart,
        final TreeNodeEditPart clonePart) {
        return new AbstractCommand(Messages.cmd_ClonesGraph_cmd_registerClone) {
            @Override
            protected CommandResult doExecuteWithResult(final IProgressMonitor monitor,
                final IAdaptable info) throws ExecutionException {
                // The given master and clone parts are not recorded; the rebuild on the next read
                // finds the pairing from the diagram.
                mastersMap = null;
                return CommandResult.newOKCommandResult();
            }

            @Override
            protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info)
                throws ExecutionException {
                return doExecuteWithResult(monitor, info);
            }

            @Override
            protected CommandResult doUndoWithResult(final IProgressMonitor monitor,
                final IAdaptable info) throws ExecutionException {
                mastersMap = null;
                return CommandResult.newOKCommandResult();
            }
        };
    }

    public ICommand getUnregisterCloneCommand(final TreeNodeEditPart part) {
        return new AbstractCommand(Messages.cmd_ClonesGraph_cmd_unregisterClone) {
            @Override
            protected CommandResult doExecuteWithResult(final IProgressMonitor monitor,
                final IAdaptable info) throws ExecutionException {
                // As with the other commands, undo and execute do the same thing: drop the maps
                // for a lazy rebuild.
                mastersMap = null;
                return CommandResult.newOKCommandResult();
            }

            @Override
            protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info)
                throws ExecutionException {
                return doExecuteWithResult(monitor, info);
            }

            @Override
            protected CommandResult doUndoWithResult(final IProgressMonitor monitor,
                final IAdaptable info) throws ExecutionException {
                mastersMap = null;
                return CommandResult.newOKCommandResult();
            }
        };
    }

    protected TreeNodeEditPart getNodeEditPart(final Node view) {
        return ((TreeNodeEditPart) documentEditPart.getViewer().getEditPartRegistry().get(view));
    }

    /**
     * The result is a fresh list of the other edit parts on the same semantic element, followed by
     * the part's clone roots if it is a registered master.
     */
    public List<TreeNodeEditPart> getNodeClones(final TreeNodeEditPart part) {
        final LinkedList<TreeNodeEditPart> list = selectClones(part);
        list.addAll(getCloneRoots(part));
        return list;
    }

    public List<TreeNodeEditPart> getCloneRoots(final TreeNodeEditPart part) {
        final List<TreeNodeEditPart> list = getMastersMap().get(part);
        // Returns the live list held in mastersMap, not a copy; for a part that is not a master it
        // returns an immutable empty list.
        return list != null ? list : Collections.<TreeNodeEditPart> emptyList();
    }

    public List<ConnectionEditPart> getConnectionClones(final ConnectionEditPart conn) {
        final List<TreeNodeEditPart> list = selectClones((TreeNodeEditPart) conn.getTarget());
        if (list.isEmpty()) {
            return Collections.<ConnectionEditPart> emptyList();
        }
        return new ArrayList<>(list.size());
    }

    private LinkedList<TreeNodeEditPart> selectClones(final TreeNodeEditPart part) {
        // Every edit part showing the same semantic element listens on it through the broker, so
        // all views of that element are found here.
        final Set allListeners = deb.getAllListeners(part.getNotationView().getElement());
        final LinkedList<TreeNodeEditPart> list = new LinkedList<>();
        for (Object object : allListeners) {
        	if (object != part) {
	            if (object instanceof TreeNodeEditPart) {
	                list.add((TreeNodeEditPart) object);
	            }
        	}
        }
        return list;
    }

    public List<TreeNodeEditPart> getAllCloneMasters() {
        // Also re-sorts after a rebuild, because the mastersMap null check runs before
        // getMastersMap recreates the map.
        if ((mastersMap == null) || (mastersList == null)) {
            mastersList = Ordering.from(CLONE_MASTER_INDEX_ORDER).immutableSortedCopy(getMastersMap().keySet());
        }
        return mastersList;
    }

    /**
     * Picks the first listener on the element that is neither a clone nor disconnected; the
     * broker's set order decides which one wins if several qualify.
     */
    public TreeNodeEditPart getOriginalNode(final TreeNodeEditPart part) {
        final Set allListeners = deb.getAllListeners(part.getNotationView().getElement());
        for (Object object : allListeners) {
        	if (object instanceof TreeNodeEditPart) {
        		TreeNodeEditPart treeNodePart = (TreeNodeEditPart) object;
        		if (!treeNodePart.isClone() && !TreeEditUtil.isDisconnected(treeNodePart)) 
            		return treeNodePart;
        	}
        }
        throw new AssertionError("Original node not found");
    }

    public TreeNodeEditPart getCloneMasterRoot(final TreeNode node) {
        // Called only for its side effect of rebuilding the maps and semanticRegistry if they were
        // discarded.
        getMastersMap();
        return semanticRegistry.get(node);
    }

    /**
     * Builds one null slot per child for processReal to fill. A node with no children of its own
     * but attachToCloneMaster above zero gets its clone master's child count; for example, 0 own
     * children and 3 on the master give 3 slots.
     */
    private List<TreeNodeEditPart> getChildList(final TreeNodeEditPart part) {
    	TreeNode masterNode = part.getSemanticNode();
    	int n = masterNode.getChildren().size();
        if (n == 0 && masterNode.getAttachToCloneMaster() > 0) 
            n = masterNode.getCloneMaster().getChildren().size();
        List<TreeNodeEditPart> list;
        if (n == 0) {
        	// The loop below does not run when n is 0, so the immutable empty list is safe here.
        	list = Collections.emptyList();
        }
        else {
        	list = new ArrayList<>(n);
        }
        for (int i=0; i < n; i++) {
        	list.add(null);
        }
        return list;
    }

    private void processReal() {
        // Stops while any expected parent has not yet been received.
        for (TreeNodeEditPart e: qReceived) {
            if (e == null)
            	// there is a parent still unknown
            	return;
        }
        List<?> currChildren = documentEditPart.getChildren();
        // Skips the rebuild when childParent already holds one entry per current child.
        if (currChildren.size() == childParent.size())
        	// nothing changed
        	return;
        // The target is the temporary active node set when the document part has one, else the
        // document's active nodes.
        int countFull = documentEditPart.getTemporaryActiveTreeNodes() != null ? 
        		documentEditPart.getTemporaryActiveTreeNodes().size() : treeDocument.getActiveNodes().size();
        int countCurrent = 0;
        // Repeats passes because a child can only be placed once its parent is in realNodes. With
        // children listed as grandchild, child, root, the first pass places root (1 node), the
        // second child (2) and the third grandchild (3); the loop ends once 3 reaches a countFull
        // of 3.
        while (countFull > countCurrent) {
            for (Object o: currChildren) {
                if (o instanceof TreeNodeEditPart) {
                	TreeNodeEditPart nep = (TreeNodeEditPart)o;
	                // Parts already placed in an earlier call or pass are skipped, so childParent
	                // only grows here.
	                if (!childParent.containsKey(o)) {
	                    TreeNode te = nep.getSemanticNode();
	                    TreeNode tp;
                        if (te == null)
                        	continue;
                        tp = te.getParent();
	                    if (tp == null) {
	                        // probably the root
	                        if (te == te.getDocument().getActiveRootNode()) {
	                            TreeNodeEditPart __p = nep;
	                            childParent.put(__p, null);
	                            realNodes.put(te, __p);
	                            parentChildren.put(__p, getChildList(__p));
	                        }
	                    }
	                    else {
	                        TreeNodeEditPart parDiag = realNodes.get(tp);
	                        if (parDiag != null) {
	                            childParent.put(nep, parDiag);
	                            realNodes.put(te, nep);
	                            parentChildren.put(nep, getChildList(nep));
	                            // The slot index is the node's position among its semantic
	                            // parent's children, matching the slot count getChildList gave the
	                            // parent.
	                            int myStatusInsideParent = te.getParent().getChildren().indexOf(te);
	                            parentChildren.get(parDiag).set(myStatusInsideParent, nep);
	                        }
	                    }
	                }
                }
            }
            // A pass that placed nothing new ends the loop, so nodes whose parent never gets an
            // edit part cannot make it spin.
            if (countCurrent == realNodes.size())
            	return;
        	countCurrent = realNodes.size();
        }
    }
}
