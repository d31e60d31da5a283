package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferenceListener;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DeferredCommand;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DoneCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.core.commands.DeleteCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.SetBoundsCommand;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.CanonicalEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramUIMessages;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

/**
 * This edit policy maintains the view elements associated with the TerminalCell
 * and TerminalHeader views. It creates a TerminalCell view for each terminal
 * node+column, and a TerminalHeader view for each column and non-column header.
 */
public final class TerminalColumnsEditPolicy extends CanonicalEditPolicy {
	/**
	 * Holds info for both cells and headers.
	 */
	public static final class CalculationData extends EObjectImpl implements
			IAdaptable {
		/** {@link View} the cell or header belongs to. */
		public final View view;

		/** Column number, one-indexed; zero for the non-column header. */
		public final int index;

		/** If this is a header, rather than a cell. */
		private final boolean isHeader;

		/** Dimensions of the note box; set for the non-column header only. */
		public final Dimension noteBoxDimension;

		/**
		 * Creates a cell whose index is the terminal column it will represent.
		 * 
		 * @param view
		 *            the view of the {@link TreeNode} for cells, or of the
		 *            tree for headers
		 * @param index
		 *            the terminal column it will represent
		 * @param isHeader
		 *            is this TerminalCell is a header?
		 * @param noteBoxDimension
		 *            Dimensions of the note box, or null
		 */
		public CalculationData(View view, int index, boolean isHeader,
				Dimension noteBoxDimension) {
			this.view = view;
			this.index = index;
			this.isHeader = isHeader;
			this.noteBoxDimension = noteBoxDimension;
		}

		/**
		 * Adapting to EObject yields the owning view, not this data object. Every other class
		 * gives null.
		 */
		public Object getAdapter(@SuppressWarnings("rawtypes") Class c) {
			if (c.equals(EObject.class)) {
				return view;
			}
			return null;
		}
	}

	/**
	 * Used to watch preferences for when terminal columns are turned on.
	 */
	private final TreePreferenceListener terminalColumnsListener = new TreePreferenceListener(
			"*", 0) {

		public void propertyChange(final PropertyChangeEvent prefChangeEvent) {
			// Preference changes are ignored unless the tree is in rollback mode. In that mode any
			// change triggers a full refresh.
			if (treeDocumentTree.isRollbackMode()) {
				refresh();
			}
		}
	};

	private TreeDocumentTreeEditPart treeDocumentTree;

	/** Sets up preference change listeners. */
	public void activate() {
		// The host must be a TreeDocumentTreeEditPart whose parent is a TreeDocumentEditPart, or
		// these casts throw. This field must be set here before getTargetEditPart, getCommand or
		// the refresh paths run.
		treeDocumentTree = (TreeDocumentTreeEditPart) getHost();
		((TreeDocumentEditPart) treeDocumentTree.getParent())
				.addPreferenceChangeListener(terminalColumnsListener);
	}

	public void deactivate() {
		// The tree is read again from the host so the listener is removed from the same parent it
		// was added to.
		treeDocumentTree = (TreeDocumentTreeEditPart) getHost();
		((TreeDocumentEditPart) treeDocumentTree.getParent())
				.removePreferenceChangeListener(terminalColumnsListener);
	}

	/**
	 * Special requests to indicate if terminal columns have changed in any way
	 * and if views need to be created or destroyed.
	 */
	public boolean understandsRequest(final Request request) {
		final Object type = request.getType();
		// Request types are compared by identity, not equals. Only a type that is the same String
		// instance as these literals matches.
		return type == "rollback mode off"
				|| type == "rollback mode on"
				|| type == "rollback mode refresh";
	}

	/**
	 * Uses the tree to collect the terminal node+column views.
	 * 
	 * @see #refreshSemantic()
	 */
	@Override
	protected List getSemanticChildrenList() {
		// When columns are hidden the list is empty, so refreshSemantic creates no views.
		return getShowTerminalColumns() ? retrieveCalculationDataList()
				: Collections.emptyList();
	}

	/**
	 * Refresh the view elements to match the tree's structure.
	 */
	@Override
	protected void refreshSemantic() {
		// This path only creates views and never deletes stale ones. Removal goes through the
		// "rollback mode off" command.
		final List semanticChildrenList = getSemanticChildrenList();
		final ArrayList childrenList = new ArrayList(semanticChildrenList);
		if (!childrenList.isEmpty()) {
			createViews(childrenList);
		}
	}

	/**
	 * @return this policy's {@link EditPart}, {@link #treeDocumentTree}, if
	 *         the request is understood, or null otherwise
	 */
	public EditPart getTargetEditPart(final Request request) {
		return understandsRequest(request) ? treeDocumentTree : null;
	}

	@Override
	public Command getCommand(final Request request) {
		final Object type = request.getType();
		// When columns are hidden every request yields null, including "rollback mode off", so
		// existing column views are not deleted then.
		if (!understandsRequest(request) || !getShowTerminalColumns()) {
			return null;
		}
		if (type == "rollback mode off") {
			/*
			 * Remove all current children.
			 */
			return getRollbackModeOffCommand();
		} else if (type == "rollback mode on") {
			/*
			 * Create all new children.
			 */
			return getRefreshCommand();
		} else if (type == "rollback mode refresh") {
			/*
			 * Remove all old children, create new ones.
			 */
			Command c = getRollbackModeOffCommand();
			// Deletion runs before the refresh. Without an editing domain the delete command is
			// null, so only the refresh runs.
			return c == null ? getRefreshCommand() : c
					.chain(getRefreshCommand());
		}

		return null;
	}

	/**
	 * Return a command that does a {@link #refresh()} when executed.
	 */
	private Command getRefreshCommand() {
		return new Command() {

			public void execute() {
				// redraw the tree
				refresh();
			}
		};
	}

	private boolean getShowTerminalColumns() {
		final TreePreferences treePreferences = EditorsUtil
				.getTreePreferences(this);
		// A missing preference store counts as columns hidden. retrieveCalculationDataList relies
		// on this and does not check for null itself.
		return treePreferences != null
				&& treePreferences.getBoolean("showTerminalColumn");
	}

	/**
	 * Return the command to delete all children.
	 * <ul>
	 * <li>If there is no editing domain, return null
	 * <li>If no TerminalCells or TerminalHeaders view are present, the command
	 * does nothing
	 * </ul>
	 */
	private Command getRollbackModeOffCommand() {
		final TransactionalEditingDomain editingDomain = treeDocumentTree
				.getEditingDomain();
		if (editingDomain == null) {
			return null;
		}
		return new DeferredCommand("Delete terminal columns") {

			protected Command createCommand() {
				final CompositeTransactionalCommand cmd = new CompositeTransactionalCommand(
						editingDomain,
						Messages.cmd_EditDiagramGlobalActionHandler_cmd_deleteElements);
				final List children = treeDocumentTree.getNotationView()
						.getChildren();
				for (final Iterator iterator = children.iterator(); iterator
						.hasNext();) {
					final Node child = (Node) iterator.next();
					final String type = child.getType();
					if ("TerminalHeader".equals(type)
							|| "TerminalCell".equals(type)) {
						// Only header and cell views are deleted. Other children of the tree view
						// are kept.
						cmd.add(new DeleteCommand(editingDomain, child));
					}
				}
				// An empty composite is replaced by a command that does nothing and reports OK.
				return new ICommandProxy(cmd.isEmpty() ? new DoneCommand(
						CommandResult.newOKCommandResult()) : cmd);
			}
		};
	}

	/**
	 * Collect data to be used to create appropriate views for "child" edit
	 * parts.
	 * 
	 * @return a list of {@link CalculationData} objects representing the visual
	 *         elements to be created
	 */
	@SuppressWarnings("unchecked")
	private List<CalculationData> retrieveCalculationDataList() {
		final ArrayList result = new ArrayList();
		// find all relevant/visible child edit parts
		final List children = treeDocumentTree.getChildren();
		final ArrayList childEditParts = new ArrayList();
		for (final IGraphicalEditPart child : (List<IGraphicalEditPart>) children) {
			if (child instanceof TreeNodeEditPart) {
				final TreeNodeEditPart childNode = (TreeNodeEditPart) child;
				// Hidden views get no cells. Terminal nodes, collapsed nodes and clone roots get
				// one cell per column.
				if (child.getNotationView().isVisible()) {
					final TreeNode semanticNode = childNode.getSemanticNode();
					if (semanticNode.getNodeType() == NodeType.TERMINAL_NODE
							|| TreeEditUtil.isCollapsed(childNode)
							|| SemanticUtil.isCloneRoot(semanticNode)) {
						childEditParts.add(childNode);
					}
				}
			}
		}

		final View treeDocumentTreeView = treeDocumentTree.getNotationView();
		final TreePreferences treePreferences = EditorsUtil
				.getTreePreferences(this);

		// The non-column header is added first, with index 0. getCreateViewCommand depends on this
		// list order: this header, then for each column its header followed by its cells.
		if (treePreferences.getBoolean("showTerminalColNote")) {
			/*
			 * Create the non-column header cell.
			 */
			result.add(new CalculationData(treeDocumentTreeView, 0, true,
					new Dimension()));
		}

		// Get pref set for columns, adding appropriate data objects for each
		final List prefsSet = PrefConst
				.getTerminalColumnPreferenceItems(treePreferences.getPrefsSet());
		final Diagram diagramView = host().getNotationView().getDiagram();
		for (final Iterator ite = prefsSet.iterator(); ite.hasNext();) {
			final Map.Entry entry = (Map.Entry) ite.next();
			// A preference whose value is not an integer skips the whole column, with no header
			// and no cells.
			try {
				// add header for column first
				final int terminalColumnIndex = Integer
						.parseInt(((Preference) entry.getValue()).getValue());

				result.add(new CalculationData(treeDocumentTreeView,
						terminalColumnIndex, true, null));

				/*
				 * Create cells for each tree node.
				 */
				int nodeIndex = 2;
				// nodeIndex restarts at 2 for each column, so every column writes the same keys
				// again. With three nodes the keys are 2, 3 and 4 each time.
				for (final Iterator tneItr = childEditParts.iterator(); tneItr
						.hasNext(); nodeIndex++) {
					final TreeNodeEditPart childNodeEditPart = (TreeNodeEditPart) tneItr
							.next();
					final View childNodeView = childNodeEditPart
							.getNotationView();
					// The cell is created against the real node view, while the tracking entry
					// keeps the view taken from the edit part.
					result.add(new CalculationData(TreeViewUtil
							.getRealNodeView(childNodeView),
							terminalColumnIndex, false, null));

					// put data object to keep track of for style
					// repaints/positioning
					TreeViewUtil.putTerminalCellTreeNode(diagramView,
							nodeIndex, childNodeView);

				}
			} catch (final NumberFormatException nfe) {
				// skip over the ones that don't have numeric values
			}
		}
		return result;
	}

	/**
	 * Creates a composite command that sets positions of {@link Node}s after
	 * they're created.
	 */
	@SuppressWarnings("unchecked")
	protected Command getCreateViewCommand(final CreateRequest request) {
		final CreateViewRequest req = (CreateViewRequest) request;
		final List viewDesc = req.getViewDescriptors();
		final TransactionalEditingDomain editingdomain = treeDocumentTree
				.getEditingDomain();
		final CompositeTransactionalCommand cmd = new CompositeTransactionalCommand(
				editingdomain, DiagramUIMessages.AddCommand_Label);
		// These two settings make the commands run inside the caller's transaction instead of
		// opening a nested one.
		cmd.setReuseParentTransaction(true);
		cmd.setTransactionNestingEnabled(false);
		int lastTerminalColumnIndex = 0;
		int rowIndex = 0;
		for (final CreateViewRequest.ViewDescriptor vd : (List<CreateViewRequest.ViewDescriptor>) viewDesc) {
			cmd.compose(getCreateViewCommand(vd));

			// Every descriptor must carry a CalculationData, which getViewDescriptor guarantees.
			// Any other adapter fails this cast.
			final CalculationData calcData = (CalculationData) vd
					.getElementAdapter();
			final int terminalColumnIndex = calcData.index;
			// This relies on the descriptors arriving in list order. For [note header, column 1
			// header, cell, cell, column 2 header, cell] the points are (-1,0), (0,1), (0,2),
			// (0,3), (1,1), (1,2). Index 0 does not reset lastTerminalColumnIndex. Two adjacent
			// columns with the same index continue one row sequence.
			if (terminalColumnIndex == 0) {
				// reset to top of next column
				rowIndex = 0;
			} else if (terminalColumnIndex != lastTerminalColumnIndex) {
				// start the freshly-drawn column on a new row
				rowIndex = 1;
				lastTerminalColumnIndex = terminalColumnIndex;
			} else {
				// continue fitting nodes down the column
				rowIndex++;
			}

			// Define the column and row position for terminal node views.
			final SetBoundsCommand setBounds = new SetBoundsCommand(
					editingdomain,
					Messages.cmd_TerminalColumnsEditPolicy_cmd_setIndex, vd,
					new Point(terminalColumnIndex - 1, rowIndex));
			// The Point holds a column and a row, not pixel coordinates.
			cmd.add(setBounds);
		}
		return new ICommandProxy(cmd);
	}

	/**
	 * Creates a header or cell view descriptor for the CalculationData
	 * instance.
	 */
	protected CreateViewRequest.ViewDescriptor getViewDescriptor(
			final EObject domainElement) {
		final CalculationData calcData = (CalculationData) domainElement;
		// Preferred index -1 appends the view after existing children.
		return getViewDescriptor(calcData, Node.class,
				calcData.isHeader ? "TerminalHeader"
						: "TerminalCell",
				-1);
	}
}
