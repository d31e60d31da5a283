/*
 * Turns requests that refresh, move, orphan, duplicate, paste or replace tree nodes into commands
 * that resync the decision-tree ruler. getCommand picks the affected edit parts or views for each
 * request type and passes them to SyncRulerCommand, wrapped in an ICommandProxy. Skip and unskip
 * generation requests instead get a composite that first changes the sender's generation and then
 * resyncs its branch.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.treeagepro.ui.editors.diagram.commands.ChangeGenerationCommand;
import com.dradalia.treeagepro.ui.editors.diagram.commands.SyncRulerCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.requests.PasteViewRequestEx;
import com.dradalia.treeagepro.ui.editors.diagram.requests.RefreshRulersRequest;
import com.dradalia.treeagepro.ui.editors.diagram.requests.ReplaceSemanticElementRequest;
import com.dradalia.treeagepro.ui.editors.diagram.rulers.DiagramRulerProviderEx;
import com.dradalia.treeagepro.ui.editors.diagram.walker.EditPartVisitor;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.requests.ForwardedRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.requests.DuplicateRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.RefreshConnectionsRequest;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Node;

/**
 * Custom syncer for decision tree document ruler.
 */
public class RulerSynchronizerEditPolicy
		extends AbstractEditPolicy {

	/**
	 * Ruler model that the sync commands update; when it is null the policy returns no command for
	 * any request.
	 */
	private final DiagramRulerProviderEx rulerProvider;


	public RulerSynchronizerEditPolicy(DiagramRulerProviderEx diagramRulerProvider) {

		this.rulerProvider = diagramRulerProvider;
	}

	@Override
	public boolean understandsRequest(Request request) {

		// True for the request types getCommand handles while a ruler provider is set, because
		// each of those branches yields a non-null command, even an unexecutable one.
		return getCommand(request) != null;
	}

	@Override
	public Command getCommand(Request request) {

		Command cmd = null;

		if (rulerProvider != null) {

			Object type = request.getType();

			if (type == "refresh_rulers") { //$NON-NLS-1$
				cmd = getCommandForAdapters(getBranchNodes(((RefreshRulersRequest) request).getTargetEditPart()), false);
			}
			else if (type == "refresh_connections") { //$NON-NLS-1$
				cmd = getCommandForAdapters(getAffectedNodes((RefreshConnectionsRequest) request), false);
			}
			else if (type == "move children") { //$NON-NLS-1$
				cmd = getCommandForAdapters(((GroupRequest) request).getEditParts(), false);
			}
			else if (type == "orphan children") { //$NON-NLS-1$
				// Orphaned children are the only case that passes isRemove true, so their entries
				// are dropped from the ruler rather than updated.
				cmd = getCommandForAdapters(((GroupRequest) request).getEditParts(), true);
			}
			else if (type == "duplicate") { //$NON-NLS-1$
				// Duplicate and paste report the new views as a list, which goes through
				// SyncRulerCommand's lazy-list factory rather than the edit-part one.
				cmd = getCommandForLazyList(((DuplicateRequest) request).getDuplicatedViews(), false);
			}
			else if (type == "paste") { //$NON-NLS-1$
				cmd = getCommandForLazyList(((PasteViewRequestEx) request).getPastedViews(), false);
			}
			else if (type == "replace_semantic_element") { //$NON-NLS-1$
				cmd = getCommandForAdapters(
						Collections.singletonList(
								((ReplaceSemanticElementRequest) request).getNewNodeNotationAdapter()),
						false);
			}
			else if (type == "skip_generation") { //$NON-NLS-1$
				// Skipping passes a delta of +1 and unskipping passes -1 to the generation change
				// of the sender, which must be a TreeNodeEditPart.
				cmd = getChangeGenerationCommand((TreeNodeEditPart) ((ForwardedRequest) request).getSender(), +1);
			}
			else if (type == "unskip_generation") { //$NON-NLS-1$
				cmd = getChangeGenerationCommand((TreeNodeEditPart) ((ForwardedRequest) request).getSender(), -1);
			}
		}

		return cmd;
	}

	private Command getCommandForAdapters(List notationAdapters, boolean isRemove) {
		return new ICommandProxy(SyncRulerCommand.createForAdapters(rulerProvider, notationAdapters, isRemove));
	}

	private Command getCommandForLazyList(List lazyList, boolean isRemove) {
		return new ICommandProxy(SyncRulerCommand.createForLazyList(rulerProvider, lazyList, isRemove));
	}

	private Command getChangeGenerationCommand(TreeNodeEditPart node, int delta) {

		Command cmd = UnexecutableCommand.INSTANCE;

		if (((TreeDocumentTreeEditPart) node.getParent()) != null) {

			ChangeGenerationCommand genCmd = new ChangeGenerationCommand(rulerProvider.getEditingDomain(),
					(Node) node.getNotationView(), delta);

			if (genCmd.canExecute()) {

				CompositeTransactionalCommand compositeCmd = new CompositeTransactionalCommand(
						rulerProvider.getEditingDomain(), genCmd.getLabel());
				// Child commands run directly in the composite's transaction instead of opening
				// nested ones, and undo treats the pair as one step.
				compositeCmd.setTransactionNestingEnabled(false);
				compositeCmd.add(genCmd);
				// The branch list is gathered when the command is built, and the sync is added
				// after genCmd so it runs once the generation has changed.
				compositeCmd.add(
						SyncRulerCommand.createForAdapters(rulerProvider, getBranchNodes(node), false));

				cmd = new ICommandProxy(compositeCmd);
			}
		}

		return cmd;
	}


	/**
	 * A definition of what nodes will be affected by a refreshconnection command.
	 *
	 * @param req
	 *            The request that was sent to refresh connections
	 * @return The semantic nodes that will be affected.
	 */
	@SuppressWarnings("unchecked")
	private List getAffectedNodes(RefreshConnectionsRequest req) {

		List ret = null;
		List<Object> objects = req.getShapes();

		// An empty shape list yields the shared immutable empty list, so callers must not add to
		// the result.
		if (objects.isEmpty()) {
			ret = Collections.EMPTY_LIST;
		}
		else {

			// The first shape decides how the list is read: a connection contributes the branch of
			// its target, and a tree node means the list also holds a second tree node whose
			// branch is used.
			Object refObject = objects.get(0);

			if (refObject instanceof ConnectionEditPart) {

				ConnectionEditPart connPart = (ConnectionEditPart) refObject;
				ret = getBranchNodes((TreeNodeEditPart) (connPart.getTarget()));

			}
			else if (refObject instanceof TreeNodeEditPart) {

				// Return all semantic objects related to the creation.
				ret = getBranchNodes((TreeNodeEditPart) (objects.get(1)));
			}
			else {
				// Any other first element means the shapes themselves are passed on unchanged.
				ret = objects;
			}
		}
		return ret;
	}

	private List<TreeNodeEditPart> getBranchNodes(TreeNodeEditPart treeNodeEditPart) {

		final List<TreeNodeEditPart> ret = new LinkedList<TreeNodeEditPart>();

		// A null part yields an empty list; otherwise the visitor collects every TreeNodeEditPart
		// its walk from this part reaches.
		if (treeNodeEditPart != null) {

			treeNodeEditPart.accept(new EditPartVisitor() {
				@Override
				public void visit(TreeNodeEditPart nodeEditPart) {
					ret.add(nodeEditPart);
				}
			});
		}
		
		return ret;
	}
}
