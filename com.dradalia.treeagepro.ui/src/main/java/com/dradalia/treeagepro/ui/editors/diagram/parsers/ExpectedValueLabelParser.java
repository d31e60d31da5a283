package com.dradalia.treeagepro.ui.editors.diagram.parsers;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateCache;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCalculationData;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.TerminalAnalysisNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.util.RollbackDisplayUtil;
import com.dradalia.treeagepro.analysis.tree.ITreeCalculationPreferences;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.preferences.RollbackPrefs;
import com.dradalia.treeagepro.preferences.TreePreferenceListener;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeConnection;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.View;

/**
 * El parser del texto del nodo decision. Se encarga de actualizar etiqueta, y decorar las
 * ramas que son optimas en roll-back mode. En modo normal(no roll-back mode) el label equivale
 * al leido el objeto semantico
 *
 */
public class ExpectedValueLabelParser extends BaseRollbackModeLabelParser {
    private static final String TUNNELS2 = "(Tunnels)";
    private static final String SEMIC = "; ";
    private static final String FINAL_PROBABILITY_PREFIX = "FP = ";
	private boolean rollbackMode = false;
	/**
	 * Holds the last non-null cache seen for each analysis node, so a label can still be built
	 * after the analysis data drops its cache. Values are an AnalysisNodeCache, or a
	 * MarkovStateCache for Markov nodes. It is cleared whenever a label is built outside rollback
	 * mode.
	 */
	private final HashMap<AnalysisNode, Object> nodeCacheMap = new HashMap<AnalysisNode, Object>();
	private boolean rbPrefsHideClones;
	private boolean rbPrefsNumber;
	private boolean rbPrefsNumberAll;
	private String rbPrefsNumberForm;
	private RollbackPrefs rollbackPrefs;
    private Map editPartRegistry;
    /**
     * Listens to every preference ("*"), so any preference change re-reads the cached preference
     * fields.
     */
    private final TreePreferenceListener prefAllListener = new TreePreferenceListener("*", 1) {
        @Override
        public void propertyChange(final PropertyChangeEvent e) {
            initPrefs();
        }
    };

    public void setEditPartRegistry(final Map editPartRegistry) {
        this.editPartRegistry = editPartRegistry;
    }

	public ExpectedValueLabelParser(final EObject owner) {
        super(owner);
        initPrefs();
		treePreferences.addPropertyChangeListener(prefAllListener);
	}

	/**
	 * Removes the preference listener added by the constructor, once the parser is discarded.
	 */
	public void dispose() {
		treePreferences.removePropertyChangeListener(prefAllListener);
	}

    public boolean getRollbackMode() {
		return rollbackMode;
	}

	/**
	 * Re-reading preferences on a mode switch makes sure rollbackPrefs exists before the first
	 * rollback label. Leaving rollback mode also clears the cache map.
	 */
	public void setRollbackMode(final boolean rollbackMode) {
		if (this.rollbackMode == rollbackMode)
			return;
		this.rollbackMode = rollbackMode;
		initPrefs();
	}

	/**
     * Inicializacion de propedades en base a las preferencias del arbol, para ser posteriormente
	 * usadas por el parser. Depende del modo roll-back(affect rollbackPrefs, nodeCacheMap)
     */
    private void initPrefs() {
        setTreePreferences();
        rbPrefsHideClones = treePreferences.getBoolean("hideSuppressCloneCopies");
        rbPrefsNumber = treePreferences.getBoolean("automaticNodeNumbering");
		// The numbering sub-options are read only when automatic numbering is on. Otherwise
		// rbPrefsNumberForm stays null, which is safe because decorateAutoNumbering uses it only
		// when numbering applies.
		rbPrefsNumberAll = rbPrefsNumber ? treePreferences.getBoolean("numberAllNodes") : false;
		rbPrefsNumberForm = rbPrefsNumber ?
			treePreferences.get("numberingTextFormat") : null;
        // rollbackPrefs is rebuilt only in rollback mode. Outside that mode the old instance stays
        // but is never read.
        if (!rollbackMode)
            nodeCacheMap.clear();
        else
			rollbackPrefs = new RollbackPrefs(treePreferences);
    }

    /**
     * Indica si el evento afecta propiedades vitales de la etiqueta.
     */
    @Override
    public boolean isAffectingEvent(final Object event, final int flags) {
        // A property name of "*" matches the listener registered in the constructor, so any
        // preference change forces a relabel.
        if (event instanceof PropertyChangeEvent) {
            PropertyChangeEvent e = (PropertyChangeEvent)event;
			// Tratado como evento de preferencia
			if (e.getPropertyName().equals("*"))
            	return true;
        }
        // Every EMF notification goes to areSemanticElementsAffected, which casts it without
        // checking.
        if (event instanceof Notification) {
		// Los comandos semanticos actualizan
            return areSemanticElementsAffected(null, event);
        }
        return super.isAffectingEvent(event, flags);
    }

	/**
	 * Recupera la etiqueta del nodo decision, asignando tambi'en sus flechas decoradas. El Adaptable
	 * se usa para dereferenciar la vista y su objeto semantico.
	 */
	@Override
    protected String retrieveString(final IAdaptable adaptable) {
        // The adapted view is the expected-value label. Its element is the node view, so the
        // TreeNode is two element hops away.
        final View vsc = (View) adaptable.getAdapter(EObject.class);
        if (!(((View) vsc.getElement()).getElement() instanceof TreeNode))
            return "";
        final TreeNode mn = (TreeNode) ((View) vsc.getElement()).getElement();
		final TreeNodeEditPart treeNodeEditPart = getTreeNodeEditPart(vsc);
        // If either the node view or the label view is hidden, the label is empty.
        if (!((View) treeNodeEditPart.getModel()).isVisible() || !vsc.isVisible())
            return "";
		final boolean isTerminal = mn.getNodeType() == NodeType.TERMINAL_NODE;
		// Numbering applies only to terminal nodes unless the "number all nodes" option is set.
		final boolean autoNumber = rbPrefsNumber && (rbPrefsNumberAll || isTerminal);
        if (!rollbackMode) {
            // Outside rollback mode, stale caches are dropped so the next rollback pass starts
            // from current analysis data.
            nodeCacheMap.clear();
			return decorateAutoNumbering(autoNumber, getNotRollbackModeLabel(mn),
										 autoNumber ? treeNodeEditPart : null);
        }
			
        // Veamos si es un nodo de termino efectivo
		final boolean collapsed = TreeEditUtil.isCollapsed(treeNodeEditPart);
		// For rollback display, a node counts as terminal when it is collapsed, a real terminal,
		// or has no children.
		boolean isEffTerminal =
			collapsed ||
			isTerminal || treeNodeEditPart.getSemantic().getChildren().isEmpty();
		// Si lo hay, en el caso de preferencia rollbackPrefs.doPayoffs, no hacer nada adicional
		if (isEffTerminal && !isTerminal && rollbackPrefs.doPayoffs)
			return decorateAutoNumbering(autoNumber, "", treeNodeEditPart);

        AnalysisNode analysisNode = TreeNodeProxyUtilities.getAnalysisNodeByTreePath(mn, TreeEditUtil.getTreePath(treeNodeEditPart, true));
		String label = null;
		// Inside a Markov subtree, only states show cached values. Other nodes keep their normal
		// label.
		if (MarkovStructuralUtil.isOnMarkovSubtree(mn)) {
			label = MarkovStructuralUtil.isMarkovState(mn)
					? getMarkovStateRollbackModeLabel(mn, (MarkovAnalysisNode)analysisNode)
					: getNotRollbackModeLabel(mn);
		} else {
			if (collapsed) {
				// Recoger las caches del subarbol colapsado
				getNodeCaches(analysisNode);
			}
			label = getRollbackModeLabel(mn, analysisNode);
		}
		return decorateAutoNumbering(autoNumber, label, treeNodeEditPart);
	}

	/**
	 * Each "^" in the numbering format is replaced by the node's auto-number index, followed by a
	 * space and the label. For example, format "#^", index 7 and label "EV" give "#7 EV". In
	 * rollback mode a non-empty result is padded to " #7 EV ".
	 */
	private String decorateAutoNumbering(
		final boolean autoNumber, String label, final TreeNodeEditPart tnep) {
		if (autoNumber && tnep != null)
			label = rbPrefsNumberForm
				.replaceAll("\\^", String.valueOf(tnep.getAutoNumIdx()))
				+ " " + label;
		if (rollbackMode && !label.isEmpty())
			label = " " + label + " ";
		return label;
	}

	/**
	 * Recupera el TreeNodeEditPart asociado a la vista del valor esperado.
	 * @param vsc the view.
	 * @return el EditPart asociado al objeto semantico que se tiene.
	 */
	private TreeNodeEditPart getTreeNodeEditPart(final View vsc) {
        // Returns null if the node view has no registered edit part. setEditPartRegistry must be
        // called before the first label is built.
        Diagram td = ((View) vsc.getElement()).getDiagram();
		View treeNodeEV = TreeViewUtil.getTreeNodeForEV(td, vsc);
		return (TreeNodeEditPart) editPartRegistry.get( treeNodeEV );
	}

	/**
	 * Rotula un nodo de estado Markov en modo roll-back con su valor esperado y su probabilidad final.
	 * @param mn El nodo de TreeNode en cuestion
	 * @param markovNode La contraparte de an'alisis correspondiente al nodo Markov
	 * @return [expectedValue; FP = prob].
	 */
	private String getMarkovStateRollbackModeLabel(final TreeNode mn, final MarkovAnalysisNode markovNode) {
		// The state's position among its parent's children selects the matching kid of the Markov
		// analysis node. Both lists must be in the same order.
		TreeNode parent = mn.getParent();
		int idx = parent.getChildren().indexOf(mn);
		MarkovSubtreeNode markovSubtreeNode = (MarkovSubtreeNode)markovNode.getKids().get(idx);
		MarkovState state = (MarkovState)(markovSubtreeNode.getMarkovStateOrTransition());
		// For states in the tunnel, we do not take the cache.
		if (state.getTunnelMaxTempStates() > 1)
			return TUNNELS2;
		MarkovStateCache msc = null;
		// Any exception while reading the cache is treated as a missing cache, so the last stored
		// cache is used instead.
		try {
			msc = state.getMarkovStateCacheNoTunnel();
		} catch (Exception e) {
			msc = null;
		}
		if (msc != null)
			nodeCacheMap.put(markovNode, msc);
		else {
			Object cached = nodeCacheMap.get(markovNode);
			msc = cached instanceof MarkovStateCache ? (MarkovStateCache)cached : null;
		}
		if (msc == null)
			return "";
		ITreeCalculationPreferences prefs = markovNode.getTreeDocumentProxy().getPreferences();
		StringBuilder sb = RollbackDisplayUtil.getPrefix(mn, false, rbPrefsHideClones);
		// Yields text such as "12.5 \ 0.8; FP = 0.35" for cost-effectiveness, or "12.5; FP = 0.35"
		// otherwise. Each number goes through the tree's formatters.
		if (treePreferences.isCostEffectivenessCalcMethod()) {
			sb.append(prefs.getCostNF().formatEV(msc.getCost(), true));
			sb.append(" \\ ").append(prefs.getEffNF().formatEV(msc.getEff(), true));
		} else {
			sb.append(prefs.getNF().formatEV(msc.getEV(), true));
		}
		sb.append(SEMIC).append(FINAL_PROBABILITY_PREFIX);
		sb.append(prefs.getNF().formatProb(msc.getAccumProb(), true));
		return sb.toString();
	}

	/**
	 * Returns the current cache and remembers it. If the analysis data or its cache is null,
	 * returns the last remembered cache, or null if none was ever seen.
	 */
	private AnalysisNodeCache getNodeCache(final AnalysisNode an) {
		AnalysisNodeCalculationData anc = an.getAnalysisData();
		AnalysisNodeCache cache = anc != null ? anc.getNodeCache() : null;
		if (cache != null)
			nodeCacheMap.put(an, cache);
		else
		{
			Object cached = nodeCacheMap.get(an);
			cache = cached instanceof AnalysisNodeCache ? (AnalysisNodeCache)cached : null;
		}
		return cache;
	}

	private String getRollbackModeLabel(final TreeNode mn, final AnalysisNode analysisNode) {
		AnalysisNodeCache cache = getNodeCache(analysisNode);
		if (cache == null)
			return "";
		List<IAnalysisNodeProxy> evs = null;
		// Only decision nodes have optimal branches. Building their label also recolours the child
		// connectors as a side effect.
		if (SemanticUtil.isDecisionNode(mn)) {
			evs = cache.getOptimals();
			checkBranches(analysisNode, evs);
		}
		return RollbackDisplayUtil.getRollbackLabel(mn, analysisNode, evs,
			analysisNode.getTreeDocumentProxy(), treePreferences, rollbackPrefs,
			rbPrefsHideClones, cache.getEVStore(), nodeCacheMap);
	}

	/**
	 * Walks the analysis subtree under a collapsed node and records caches. A Markov node gets its
	 * first non-null state cache stored under its own key, and the walk stops once that key has an
	 * entry. Other non-terminal nodes recurse into their children, and the whole walk ends at the
	 * first child already in the map.
	 */
	private void getNodeCaches(final AnalysisNode an) {
		if (an instanceof MarkovAnalysisNode) {
			MarkovAnalysisNode man = (MarkovAnalysisNode)an;
			for (MarkovState ms: man.getStates()) {
				// If it is cached it was already traversed
				if (nodeCacheMap.get(an) != null)
					return;
				MarkovStateCache cache = ms.getMarkovStateCacheNoTunnel();
				if (cache != null)
					nodeCacheMap.put(an, cache);
			}
		} else if (!(an instanceof TerminalAnalysisNode)) {
			for (IAnalysisNodeProxy node: an.getKids()) {
				AnalysisNode child = (AnalysisNode)node;
				// If it is cached it was already traversed
				if (nodeCacheMap.get(child) != null)
					return;   
				AnalysisNodeCache cache = child.getAnalysisData() != null
					? child.getAnalysisData().getNodeCache() : null;
				if (cache != null)
					nodeCacheMap.put(child, cache);
				getNodeCaches(child);
			}
		}
	}
	
	/**
	 * Recorre los hijos del nodo analysis Node y pone o quita el color azul en el conector, marcando como no optima
	 * la rama, de acuerdo a si pertenece o no a la ruta optima.
	 * @param an analysisNode
	 * @param evs hijos para cual ruta es optima
	 */
	private void checkBranches(final AnalysisNode an, final List<IAnalysisNodeProxy> evs) {
	    // Each child whose edit part is found is marked optimal exactly when it is in evs.
	    // Children without an edit part keep their current marking.
	    TreeDiagramEditor editor = getTreeDiagramEditor();
	    for (IAnalysisNodeProxy child: an.getKids()) {
	        
			TreeNodeEditPart kidEditPart = TreeEditUtil.getTreeNodeByPath(TreeNodeProxyUtilities.getTreePath(child),
					EditorsUtil.getTreeDiagramRootNodeEditPart(editor), true);

			if (kidEditPart == null)
		        continue;
	        
	        final boolean notOptimal = !evs.contains(child);
	        setRollbackHash(notOptimal, kidEditPart);
	    }
	}

    /**
     * The two flags are always set to opposite values, so a connection is never both optimal and
     * non-optimal.
     */
    private static void setRollbackHash(final boolean notOptimal, final TreeNodeEditPart kidEditPart) {
        final TreeNodeConnection connection = ((TreeNodeFigure) kidEditPart.getFigure()).getSourceConnection();
        connection.setRollbackNonOptimalHash(notOptimal);
        connection.setRollbackOptimal(!notOptimal);
	}

	/**
	 * Recupera la etiqueta del nodo fuera del modo roll-back.
	 */
	private String getNotRollbackModeLabel(final TreeNode mn) {
        // Si hideAllNodeTexts
        if (treePreferences.getBoolean("hideAllNodeTexts"))
			return "";
        // Recuperar nombre del payoff si es terminal y displayPayoffsName
        if (mn.getNodeType() == NodeType.TERMINAL_NODE &&
			treePreferences.getBoolean("displayPayoffsName"))
			return RollbackDisplayUtil.getPayoff(mn, treePreferences);
		// Recuperar nombre padre clonado si es copia y preferencia
		if (mn.isSetAttachToCloneMaster() && mn.getCloneMaster() != null && rbPrefsHideClones)
			return RollbackDisplayUtil.getPrefix(mn, true, rbPrefsHideClones).toString();
		return "";
	}

	/**
	 * Indica si la notificacion cambia un feature del nodo que requiere una revision de la etiqueta.
	 */
	@Override
    public boolean areSemanticElementsAffected(final EObject listener, final Object notification) {
        Notification notif = (Notification)notification;
		// IDs de features de TreeNode que afectan a la etiqueta
		int featureID = notif.getFeatureID(TreeNode.class);
		// Only these four TreeNode feature IDs trigger a relabel. Any other ID returned by
		// getFeatureID is ignored.
		if (featureID == 18 ||
			featureID == 10 ||
			featureID == 4 ||
			featureID == 3)
			return true;
        return false;
	}

	/**
	 * Devuelve los objetos semanticos siendo parseados, es decir, el Nodo semantico
	 * desde la vista pasada.
	 */
	@Override
    public List getSemanticElementsBeingParsed(final EObject element) {
        // The element must be a View, because it is cast without a check.
        return Collections.singletonList(((View)element).getElement());
    }

}
