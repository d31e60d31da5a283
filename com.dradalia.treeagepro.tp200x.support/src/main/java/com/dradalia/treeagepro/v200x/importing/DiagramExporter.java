/*
 * Bundles the inputs for exporting a GMF diagram to an old-format file. These are the tree
 * document taken from the diagram's semantic element, its active preference set, a preferences
 * cache built from that set, and the node, note, arrow and cache maps and lists that callers fill
 * in. Apart from the constructor, members only store and return values without checks, so each
 * getter returns whatever was last set, or null before that. ExportOldFileUtil reads the tree
 * document from this object and hands the object to the document exporters.
 */
package com.dradalia.treeagepro.v200x.importing;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocumentProxyImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.CustomRuntimeInterface;
import com.dradalia.treeagepro.v200x.importing.readtre.values.LinkExcelImporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

@SuppressWarnings("restriction")
public class DiagramExporter {

	private final Diagram diagram;
	private final TreeDocument treeDocument;
	private Map<TreeNode, View> evBoxes = null;
	private Map<TreeNode, Node> allNodes;
	private final TreePreferencesCache treePrefsCache;
	private TreePreferencesSet treePreferencesSet;
	public double mainPaneZoom = 1.0d;
	public TreeDocumentProxyImporter.MyPrinterInfo pInfo;
	boolean forAutosave;
	boolean isSaveAs;
	private List<View> unboundNoteBoxes;
	private List<View> arrows;
	private boolean protectPkg;
	private HashMap<TreeNode, Object> nodeCacheMap;
	
	public TreeDocument getTreeDocument() {
		return treeDocument;
	}
	
	/**
	 * Package-private and starts at 0; no method in this class changes it.
	 */
	int pkgID = 0;
	
	public void setProtectPkg(boolean protectPkg) {
		this.protectPkg = protectPkg;
	}

	public boolean isProtectPkg() {
		return protectPkg;
	}

	public NumericFormatting getNumericFormatting() {
		return treePrefsCache.getNumericFormattingHelper();
	}

	public List<View> getUnboundNoteBoxes() {
		return unboundNoteBoxes;
	}

	public Map<TreeNode, View> getEvBoxes() {
		return evBoxes;
	}
	
	public void setUnboundNoteBoxes(List<View> unboundNoteBoxes) {
		this.unboundNoteBoxes = unboundNoteBoxes;
	}
	
	public void setAllNodes(Map<TreeNode, Node> allNodes) {
		this.allNodes = allNodes;
	}
	
	public Map<TreeNode, Node> getAllNodes() {
		return allNodes;
	}

	/**
	 * The diagram's element must be a TreeDocument or the cast throws ClassCastException. The
	 * cache is built only once, from the active preference set, so a later setTreePreferencesSet
	 * changes only what getTreePreferencesSet returns, not the cache behind getTreePrefsCache or
	 * getNumericFormatting.
	 */
	public DiagramExporter(Diagram diagram) {
		this.diagram = diagram;
		treeDocument = (TreeDocument) diagram.getElement();
		treePreferencesSet = treeDocument.getActivePreferencesSet();
		treePrefsCache = new TreePreferencesCache(treePreferencesSet);
	}

	public TreePreferencesCache getTreePrefsCache() {
		return treePrefsCache;
	}

	public void setTreePreferencesSet(TreePreferencesSet treePreferencesSet) {
		this.treePreferencesSet = treePreferencesSet;
	}

	public TreePreferencesSet getTreePreferencesSet() {
		return treePreferencesSet;
	}

	public void setArrows(List<View> arrows) {
		this.arrows = arrows;
	}
	
	public List<View> getArrows() {
		return arrows;
	}

	public Diagram getDiagram() {
		return diagram;
	}

	public CustomRuntimeInterface getFriendlyFace() {
		return null;
	}

	public LinkExcelImporter.BilinkDocumentImporter links;
	
	public void setNodeCacheMap(HashMap<TreeNode, Object> nodeCacheMap) {
		this.nodeCacheMap = nodeCacheMap;
	}

	public HashMap<TreeNode, Object> getNodeCacheMap() {
		return nodeCacheMap;
	}
}
