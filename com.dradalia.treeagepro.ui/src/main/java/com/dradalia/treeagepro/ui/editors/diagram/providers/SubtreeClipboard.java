/*
 * Holds one slot of clipboard state for copying subtrees and tree elements. setData captures the
 * GMF clipboard manager's cached drawing data, and where possible an image rendering, into this
 * instance; getData later puts that data back on the system clipboard. Each slot also keeps the
 * selected gaps, the top-branch name IDs for copy and paste, and a PastingMetadata snapshot
 * holding copies of the variables, trackers, functions and other definitions the copied content
 * refers to, keyed by lowercased name. setupClipboards creates a list of empty slots.
 */
package com.dradalia.treeagepro.ui.editors.diagram.providers;

import com.dradalia.model.tree.Blending;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Function;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.ClipboardContentsHelper;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.ClipboardManager;
import org.eclipse.gmf.runtime.common.ui.util.CustomData;
import org.eclipse.gmf.runtime.common.ui.util.CustomDataTransfer;
import org.eclipse.gmf.runtime.common.ui.util.ICustomData;
import org.eclipse.gmf.runtime.diagram.ui.render.clipboard.AWTClipboardHelper;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

public class SubtreeClipboard {

	/**
	 * Stays null until setData finds custom data in the cache; getData uses null to choose between
	 * its two paths.
	 */
	private ICustomData[] data;

	/**
	 * Returns size empty slots in order; a negative size makes the ArrayList constructor throw
	 * IllegalArgumentException.
	 */
	public static ArrayList<SubtreeClipboard> setupClipboards(int size)
	{
		ArrayList<SubtreeClipboard> list = new ArrayList<SubtreeClipboard>(size);
		for (int i = 0; i < size; i++)
		{
			list.add(new SubtreeClipboard());
		}
		return list;
	}

	public void setData() {
		Image img = null;
		ClipboardManager clpbManager = ClipboardManager.getInstance();
		// Acts only when the cache holds custom data; flushing pushes it to the system clipboard
		// so the "Image Data" and "Drawing Surface" entries can be read back. Otherwise data keeps
		// its previous value.
		if (clpbManager.doesCacheHaveType(CustomDataTransfer.getInstance())) {
			clpbManager.flushCacheToClipboard();
			try {
				ICustomData[] imageData = clpbManager.getClipboardData("Image Data", ClipboardContentsHelper.getInstance());
				if (imageData != null && imageData.length > 0) {
					byte[] data = imageData[0].getData();
					img = Toolkit.getDefaultToolkit().createImage(data);
				}
			} catch (Exception e) {
				// A failed image read is logged and skipped; the drawing data below is still
				// captured.
				LoggingUtil.getLog().error("", e);
			}
			data = clpbManager.getClipboardData("Drawing Surface", ClipboardContentsHelper.getInstance());
		}

		// The AWT copy runs only when both the image and drawing data exist, pairing the first
		// drawing-surface entry with the image.
		if (img != null && AWTClipboardHelper.getInstance().isImageCopySupported() && data != null && data.length > 0) {

			try {
				AWTClipboardHelper.getInstance().copyToClipboard((CustomData) data[0], img);
			} catch (Exception e) {
				LoggingUtil.getLog().error("", e);
			}
		}

	}

	public void getData() {
		ClipboardManager clpbManager = ClipboardManager.getInstance();

		// With no saved data, custom data on the system clipboard is replaced by its plain-text
		// form: the text is read, the clipboard cleared, and the text put back alone. A clipboard
		// with no custom data is left untouched.
		if (data == null) {
			// Display.getCurrent is null off the UI thread, so this path must run on the UI
			// thread.
			Clipboard sytemSwtClipboard = new Clipboard(Display.getCurrent());
			Object contents = sytemSwtClipboard.getContents(CustomDataTransfer.getInstance());
			if (contents != null) {
				contents = sytemSwtClipboard.getContents(TextTransfer.getInstance());
				sytemSwtClipboard.clearContents();
				if (contents != null) {
					sytemSwtClipboard.setContents(new Object[] { contents }, new Transfer[] { TextTransfer.getInstance() });
				}
			}
			// The SWT Clipboard holds native resources and is disposed on every path through this
			// branch.
			sytemSwtClipboard.dispose();
		} else {
			// The saved data is cached again and flushed so it becomes the system clipboard's
			// content once more.
			clpbManager.addToCache(data, CustomDataTransfer.getInstance());
			clpbManager.flushCacheToClipboard();
		}
	}

	/**
	 * Held by reference: the setter stores the caller's list without copying it.
	 */
	private List<Integer> selectedGaps = new LinkedList<Integer>();

	public void setSelectedGaps(List<Integer> selectedGaps) {
		this.selectedGaps = selectedGaps;
	}

	public List<Integer> getSelectedGaps() {
		return selectedGaps;
	}

	/**
	 * Both lists are replaced wholesale by their setters, not merged.
	 */
	private ArrayList<String> copiedTopBranchesNameIDs = new ArrayList<String>();
	private ArrayList<String>pastedTopBranchesNameIDs = new ArrayList<String>();

	public void setCopiedTopBranchesNameIDs(ArrayList<String> buff) {
		copiedTopBranchesNameIDs = buff;
	}

	public ArrayList<String> getCopiedTopBranchesNameIDs() {
		return copiedTopBranchesNameIDs;
	}
	public void setPastedTopBranchesNameIDs(ArrayList<String> buff) {
		pastedTopBranchesNameIDs = buff;
	}

	public ArrayList<String> getPastedTopBranchesNameIDs() {
		return pastedTopBranchesNameIDs;
	}

    /**
     * Builds metadata from copied top branches; the gap map is passed through to the branch
     * constructor.
     */
    public void setPastingMetadata(ArrayList<TreeNode> topBranches, TreeMap<Integer, TreeNode> buffer) {
		pastingMetadata = new PastingMetadata(topBranches, buffer);
	}

	public void setPastingMetadata(PastingMetadata pastingMetadata) {
		this.pastingMetadata = pastingMetadata;
	}

	public PastingMetadata getPastingMetadata() {
        return pastingMetadata;
    }

	private PastingMetadata pastingMetadata;
    public static class PastingMetadata {

		/**
		 * Zero means unset; each constructor fills it from the source document's hashCode.
		 */
		private int treeHash;
		/**
		 * Keys are lowercased names, and values are EcoreUtil copies, so later edits to the source
		 * document do not change them.
		 */
		private final Map<String, Variable> vars = new HashMap<>();
		private final Map<String, Function> functions = new HashMap<>();
		private final Map<String, VariableDefinition> varDefs = new HashMap<>();
		private final Map<String, Tracker> trackers = new HashMap<>();
		private final Map<String, Blending> blendings = new HashMap<>();
		private final List<DistributionSampler> dists = new ArrayList<>();
		private final List<Table> tables = new ArrayList<>();
		private TransactionalEditingDomain domain;
		
		//For copy paste elements 
		public PastingMetadata(TreeNode treeNode, List<Object> selectedElements) {
			TreeDocument doc = treeNode.getDocument();
			// Only this constructor sets the domain; metadata built from branches has a null
			// domain until setDomain is called.
			setDomain(TransactionUtil.getEditingDomain(doc));
			if (treeHash == 0)
			{
				treeHash = doc.hashCode();
			}
			// First pass: for selected tracker modifications and variable definitions, the
			// referenced tracker or variable is copied once per lowercased name, so the first
			// occurrence wins.
			if (treeNode.getTrackerModificationsOrNull() != null || treeNode.getVariableDefinitionsOrNull() != null) {
				for (Object o : selectedElements) {
					if (o instanceof TrackerModification) {
						String key = ((TrackerModification)o).getTracker().toLowerCase();
						if (!trackers.containsKey(key)) {
							Tracker tracker = EcoreUtil.copy(doc.findTracker(key));
							trackers.put(key, tracker);
						}	
					} else if (o instanceof VariableDefinition) {
						String key = ((VariableDefinition)o).getVariable().toLowerCase();
						if (!vars.containsKey(key)) {
							Variable var = EcoreUtil.copy(doc.findVariable(key));
							vars.put(key, var);
						}
					}
				}	
			}
			// Second pass: a selected Variable overwrites any copy from the first pass and also
			// stores its definition. Functions, trackers and blendings are keyed by name, so a
			// later duplicate replaces an earlier one; samplers and tables go into lists, so
			// duplicates are kept.
			for (Object o : selectedElements) {
				if (o instanceof Variable) {
					String name = ((Variable) o).getNameID().toLowerCase();
					// EcoreUtil.copy returns null for null input, so a variable without a
					// definition reachable from treeNode is stored with a null definition.
					VariableDefinition varDef = EcoreUtil.copy(SemanticUtil.findVariableDefinition(treeNode, name));
					varDefs.put(name, varDef);
						Variable var = EcoreUtil.copy(doc.findVariable(name));
					vars.put(name, var);
				} else if (o instanceof Function) {
					Function func = (Function) o;
					functions.put(func.getNameID().toLowerCase(), EcoreUtil.copy(func));
				} else if (o instanceof Tracker) {
					String key = ((Tracker) o).getNameID().toLowerCase();
					Tracker tracker = EcoreUtil.copy(treeNode.getDocument().findTracker(key));
					trackers.put(key, tracker);
				} else if (o instanceof DistributionSampler) {
					DistributionSampler distributionSampler = (DistributionSampler) o;
					dists.add(EcoreUtil.copy(distributionSampler));
				} else if (o instanceof Table) {
					Table table = (Table) o;
					tables.add(EcoreUtil.copy(table));
				} else if (o instanceof Blending) {
					Blending blending = (Blending) o;
					blendings.put(blending.getName().toLowerCase(), EcoreUtil.copy(blending));
				}
			}
		}
		
		//For copy paste branches
		public PastingMetadata(ArrayList<TreeNode> selectedTopBranchesNodes, TreeMap<Integer, TreeNode> gapsToTopBranchesNamesIDMap) {
			// For each top branch, collects the variables its definitions refer to and the
			// trackers its modifications refer to; if two branches use "Cost" and "cost", one
			// entry under "cost" is kept, copied from the first.
			for (TreeNode treeNode : selectedTopBranchesNodes) {
				TreeDocument doc = treeNode.getDocument();
				if (treeHash == 0)
				{
					// Taken from the first branch's document, since later branches see a nonzero
					// hash.
					treeHash = doc.hashCode();
				}
				if (treeNode.getVariableDefinitionsOrNull() != null) {
					for (Iterator iterator = treeNode.getVariableDefinitionsOrNull().iterator(); iterator.hasNext();) {
						VariableDefinition varDef = (VariableDefinition) iterator.next();
						String key = varDef.getVariable().toLowerCase();
						if (!vars.containsKey(key)) {
							Variable var = EcoreUtil.copy(doc.findVariable(key));
							vars.put(key, var);
						}
					}
				}
				if (treeNode.getTrackerModificationsOrNull() != null) {
					for (Iterator iterator = treeNode.getTrackerModificationsOrNull().iterator(); iterator.hasNext();) {
						TrackerModification trackerMod = (TrackerModification) iterator.next();
						String key = trackerMod.getTracker().toLowerCase();
						if (!trackers.containsKey(key)) {
							Tracker tracker = EcoreUtil.copy(doc.findTracker(key));
							trackers.put(key, tracker);
						}
					}
				}
			}
		}

		public void setTreeHash(int treeHash) {
			this.treeHash = treeHash;
		}

		public int getTreeHash() {
			return treeHash;
		}
		
		public Map<String, Variable> getVars() {
			return vars;
		}

		public Map<String, Function> getFunctions() {
			return functions;
		}

		public List<DistributionSampler> getDists() {
			return dists;
		}

		public Map<String, VariableDefinition> getVarDefs() {
			return varDefs;
		}

		public Map<String, Tracker> getTrackers() {
			return trackers;
		}

		public List<Table> getTables() {
			return tables;
		}

		public Map<String, Blending> getBlendings() {
			return blendings;
		}

		public void setDomain(TransactionalEditingDomain domain) {
			this.domain = domain;
		}

		public TransactionalEditingDomain getDomain() {
			return domain;
		}
	}
}
