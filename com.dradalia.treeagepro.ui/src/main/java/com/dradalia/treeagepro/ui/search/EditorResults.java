package com.dradalia.treeagepro.ui.search;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.emf.common.util.URI;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.ui.IWorkbenchPart3;

/**
 * Search results collected for a single editor.
 * 
 */

public class EditorResults {

	/**
	 * Holds one editor's matches: a tree of node entries that follows each TreeNode's parent
	 * chain, plus four flat category entries.
	 */
	private IWorkbenchPart3	editor;
	private Diagram			diagram;
	private URI				path;

	/**
	 * The entry class.
	 */
	public static class ResultEntry {

		/**
		 * Key object.
		 */
		protected Object					key;

		/**
		 * Value object.
		 */
		protected List<SearchResultData>	value;

		/**
		 * Child nodes list.
		 */
		protected List<ResultEntry>			children;

		/**
		 * Constructor.
		 * 
		 * @param key The key object for this entry.
		 * @param value The value object for this entry.
		 */
		public ResultEntry(Object key, List<SearchResultData> value) {
			// Ancestor entries built only to hold the path keep a null value; children always
			// starts empty and is never null.
			this.key = key;
			this.value = value;
			children = new ArrayList<ResultEntry>();
		}

		/**
		 * Get the key object for this entry.
		 * 
		 * @return The key object for this entry.
		 */
		public Object getKey() {
			return this.key;
		}

		/**
		 * Get the value object for this entry.
		 * 
		 * @return The value object for this entry.
		 */
		public List<SearchResultData> getValue() {
			return this.value;
		}

		/**
		 * Returns number of matches for this entry
		 * 
		 * @return Number of matches.
		 */
		public int size() {
			// Ancestor entries carry a null value, so they report zero matches of their own.
			if (value != null) {
				return value.size();
			}
			return 0;
		}

		@Override
		public boolean equals(Object obj) {
			// Equality is by key only, and a null or other-type argument gives false; getChild and
			// addData depend on this to find the existing entry for the same TreeNode.
			if (!getClass().isInstance(obj)) {
				return false;
			}
			return ((ResultEntry) obj).getKey().equals(getKey());
		}

		/**
		 * Returns child nodes.
		 * 
		 * @return Child nodes list.
		 */
		public List<ResultEntry> getChildren() {
			return children;
		}

		/**
		 * Does nothing.
		 */
		public void addChild() {
		}

		/**
		 * Returns child node if exists, or null otherwise.
		 * 
		 * @param child Child ResultEntry.
		 * @return Child ResultEntry or null.
		 */
		public ResultEntry getChild(ResultEntry child) {
			// Linear scan; returns the first child whose key equals the argument's key.
			for (ResultEntry curChild : children) {
				if (curChild.equals(child)) {
					return curChild;
				}
			}
			return null;
		}

		/**
		 * Unite this entry with the other entry.
		 * 
		 * @param entry Entry to unite with.
		 */
		public void unite(ResultEntry entry) {
			// Children are appended, not merged by key; the other entry's matches go after this
			// entry's own.
			children.addAll(entry.getChildren());
			if (entry.getValue() != null) {
				if (value == null) {
					value = new ArrayList<SearchResultData>();
				}
				getValue().addAll(entry.getValue());
			}
		}
	}

	/**
	 * Defaults have an empty key and an empty list, so getValue() is non-null before any setter
	 * runs; getChangeList adds these lists directly.
	 */
	private ResultEntry			variables	= new ResultEntry("", new ArrayList<SearchResultData>());
	private ResultEntry			tables		= new ResultEntry("", new ArrayList<SearchResultData>());
	private ResultEntry			distributions		= new ResultEntry("", new ArrayList<SearchResultData>());
	private ResultEntry			trackers		= new ResultEntry("", new ArrayList<SearchResultData>());
	private List<ResultEntry>	nodesResults;

	/**
	 * Constructor.
	 * 
	 */
	public EditorResults() {
		nodesResults = new ArrayList<ResultEntry>();
	}

	/**
	 * @param trackers the trackers to set
	 */
	public void setTrackers(List<SearchResultData> trackers) {
		// The given list is stored in the new entry as it is, without copying.
		this.trackers = new ResultEntry("Trackers", trackers);
	}

	/**
	 * @return the trackers
	 */
	public ResultEntry getTrackers() {
		return trackers;
	}

	/**
	 * @param variables the variables to set
	 */
	public void setVariables(List<SearchResultData> variables) {
		this.variables = new ResultEntry("Variables", variables);
	}

	/**
	 * @return the variables
	 */
	public ResultEntry getVariables() {
		return variables;
	}

	/**
	 * @return the distributions
	 */
	public ResultEntry getDistributions() {
		return distributions;
	}

	/**
	 * @param distributions the distributions to set
	 */
	public void setDistributions(List<SearchResultData> distributions) {
		this.distributions = new ResultEntry("Distributions", distributions);
	}

	/**
	 * @return the tables
	 */
	public ResultEntry getTables() {
		return tables;
	}

	/**
	 * @param tables the tables to set
	 */
	public void setTables(List<SearchResultData> tables) {
		this.tables = new ResultEntry("Tables", tables);
	}

	/**
	 * Sets nodes results for this editor.
	 * 
	 * @param nodesResults Nodes results
	 */
	public void setNodesResults(List<ResultEntry> nodesResults) {
		this.nodesResults = nodesResults;
	}

	/**
	 * Adds new results data to this instance.
	 * 
	 * @param srData Search result data.
	 */
	public void addData(SearchResultData srData) {
		// Matches with no tree node are not part of the node tree and are dropped here.
		TreeNode treeNode = srData.getNode();
		if (treeNode == null) {
			return;
		}
		// The match's own node is pushed first, then each ancestor, so the root ends up on top.
		// Example: a match on C with path A > B > C gives the stack [C, B, A], with A on top.
		Stack<ResultEntry> entries = new Stack<ResultEntry>();
		List<SearchResultData> nodes = new ArrayList<SearchResultData>();
		nodes.add(srData);
		entries.push((new ResultEntry(treeNode, nodes)));
		while (treeNode.getParent() != null) {
			treeNode = treeNode.getParent();
			entries.push((new ResultEntry(treeNode, null)));
		}
		ResultEntry parent = null;
		// Looks for an existing root entry with the same key and folds the popped root into it.
		for (ResultEntry curNode : nodesResults) {
			if (curNode.equals(entries.peek())) {
				parent = curNode;
				parent.unite(entries.pop());
				break;
			}
		}
		// Used only if there is no such node at this level
		if ((!entries.isEmpty()) && parent == null) {
			parent = entries.pop();
			nodesResults.add(parent);
		}
		// Walk down from the root, merging into existing children or adding new ones
		while ((!entries.isEmpty()) && parent != null) {
			// Each entry becomes the parent for the next level, so the walk ends at the match's
			// own node, whose value list holds srData.
			ResultEntry checkingChild = parent.getChild(entries.peek());
			if (checkingChild == null) {
				// The stacked entry itself is added, not a copy, so deeper entries attach under
				// it.
				parent.getChildren().add(entries.peek());
				checkingChild = entries.peek();
			} else {
				checkingChild.unite(entries.peek());
			}
			entries.pop();
			parent = checkingChild;
		}
	}

	/**
	 * Returns nodes results for this editor.
	 * 
	 * @return List of root EntryNodes.
	 */
	public List<ResultEntry> getNodesResults() {
		return nodesResults;
	}

	/**
	 * Returns list of all the nodes results (every tree node, breadth first).
	 * 
	 * @return List of all the nodes results.
	 */
	public List<ResultEntry> getAllNodesResults() {
		// Breadth first: all roots, then their children level by level. A null nodesResults, which
		// setNodesResults allows, gives an empty list.
		List<ResultEntry> results = new ArrayList<ResultEntry>();
		List<ResultEntry> nodesQueue = new ArrayList<ResultEntry>();
		if (nodesResults != null) {
			nodesQueue.addAll(nodesResults);
		}
		while (!nodesQueue.isEmpty()) {
			ResultEntry node = nodesQueue.remove(0);
			results.add(node);
			nodesQueue.addAll(node.getChildren());
		}
		return results;
	}

	/**
	 * Sets the editor associated with this results instance.
	 * 
	 * @param editor Editor to set.
	 */
	public void setEditor(IWorkbenchPart3 editor) {
		this.editor = editor;
	}

	/**
	 * Returns editor associated with this results instance.
	 * 
	 * @return Editor.
	 */
	public IWorkbenchPart3 getEditor() {
		return editor;
	}

	/**
	 * Updates the path.
	 * 
	 * @param path New Path.
	 */
	public void setPath(URI path) {
		this.path = path;
	}

	/**
	 * Retrieves Document path.
	 * 
	 * @return Document path.
	 */
	public URI getPath() {
		return path;
	}

	/**
	 * @param diagram the diagram to set
	 */
	public void setDiagram(Diagram diagram) {
		this.diagram = diagram;
	}

	/**
	 * @return the diagram
	 */
	public Diagram getDiagram() {
		return diagram;
	}

	/** @return The tree document for this editor results. */
	public TreeDocument getTreeDocument() {
		// Returns null without a diagram; otherwise the diagram element must be a TreeDocument, or
		// the cast fails.
		if (diagram != null) {
			return ((TreeDocument) diagram.getElement());
		}
		return null;
	}


}
