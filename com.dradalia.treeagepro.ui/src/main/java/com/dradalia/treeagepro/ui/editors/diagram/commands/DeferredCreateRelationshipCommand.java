/*
 * Creates links between tree nodes only when the command runs. Callers first queue pairs of view
 * adaptables through addRelationshipPair. At execution each pair is looked up in the viewer's edit
 * part registry, and the target edit part builds the real command from a tree-node relationship
 * request. Those commands are combined and run, and undo and redo are passed to the combined
 * command. The pair list and the viewer are cleared after execution, so all pairs must be added
 * before it.
 */
package com.dradalia.treeagepro.ui.editors.diagram.commands;

import com.dradalia.treeagepro.core.util.DradaLiaElementTypes;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gmf.runtime.common.core.command.AbstractCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramUIMessages;
import org.eclipse.gmf.runtime.diagram.ui.requests.EditCommandRequestWrapper;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateRelationshipRequest;
import org.eclipse.gmf.runtime.notation.View;

public class DeferredCreateRelationshipCommand extends AbstractCommand {

	/** Pairs of source and target relationships */
	private List<IAdaptable[]> relationshipPairs = null;
	/**
	 * Needed only while doExecuteWithResult resolves edit parts, and set to null once it finishes.
	 */
	private EditPartViewer viewer = null;
	/**
	 * Holds the unwrapped command built at execution; it stays null until then, so undo, redo and
	 * getLabel do nothing useful before execution.
	 */
	private Command command = null;
	/**
	 * Stored as given and wrapped with every request, so later changes to the map are seen at
	 * execution.
	 */
	private final Map<String, Object> parameters;

	/**
	 * @param viewer
	 *            the viewer from which to get edit parts when deferred execution
	 *            begins
	 * @param parameters
	 *            map of {String parameter name, Object value} pairs. These
	 *            parameters are passed down to CreateRelationshipRequests
	 *            directly
	 */
	public DeferredCreateRelationshipCommand(EditPartViewer viewer,
			Map<String, Object> parameters) {
		super(DiagramUIMessages.Command_CreateRelationship_Label);
		this.viewer = viewer;
		this.parameters = parameters;
	}

	/**
	 * A pair with a null end is silently dropped rather than stored.
	 */
	public void addRelationshipPair(IAdaptable source, IAdaptable target) {
		if (source == null || target == null) {
			return;
		}
		getRelationshipPairs().add(new IAdaptable[] { source, target });
	}

	/**
	 * Created lazily, and recreated empty if pairs are added after execution has reset the list.
	 */
	private List<IAdaptable[]> getRelationshipPairs() {
		if (relationshipPairs == null) {
			relationshipPairs = new ArrayList<IAdaptable[]>();
		}
		return relationshipPairs;
	}

	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		CompoundCommand cc = new CompoundCommand(DiagramUIMessages.Commands_CreateCommand_Connection_Label);
		// The copy keeps the stored order intact while it is reversed, so the last pair added is
		// processed first: with A→B then C→D added, C→D's command goes into the compound before
		// A→B's.
		ArrayList links = new ArrayList(getRelationshipPairs());
		Collections.reverse(links);
		Iterator it = links.iterator();
		while (it.hasNext()) {
			IAdaptable[] pair = (IAdaptable[]) it.next();
			EditPart source = getSourceEditPart(pair[0]);
			EditPart target = getTargetEditPart(pair[1]);
			// Pairs whose views have no registered TreeNodeEditPart on both ends are skipped
			// without error.
			if (source instanceof TreeNodeEditPart && target instanceof TreeNodeEditPart) {
				CreateRelationshipRequest request = new CreateRelationshipRequest(DradaLiaElementTypes.TREE_NODE_TYPE);
				// No user prompt is shown while creating the link.
				request.setPrompt(false);
				request.setSource(((TreeNodeEditPart) source).getSemanticNode());
				request.setTarget(((TreeNodeEditPart) target).getSemanticNode());
				// A target that refuses the request gives null; that pair is dropped instead of
				// making the whole compound unexecutable.
				Command realCommand = target.getCommand(new EditCommandRequestWrapper(request, parameters));
				if (realCommand == null) {
					continue;
				}
				cc.add(realCommand);
			}
		}
		// GEF unwrap gives the single command when exactly one was added, an unexecutable command
		// when none were, and the compound otherwise.
		command = cc.unwrap();
		// A compound cannot execute if any part cannot, so in that case no link is created at all,
		// yet the result below is still OK.
		if (command.canExecute()) {
			command.execute();
		}
		relationshipPairs = null;
		viewer = null;
		return CommandResult.newOKCommandResult(null);
	}

	/**
	 * Reports the inner command's label once execution has produced it, and null before then
	 * instead of the constructor label.
	 */
	@Override
	public String getLabel() {
		if (command != null)
			return command.getLabel();
		return null;
	}

	protected CommandResult doRedoWithResult(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
		if (command != null)
			command.redo();
		return CommandResult.newOKCommandResult();
	}

	protected CommandResult doUndoWithResult(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
		if (command != null)
			command.undo();
		return CommandResult.newOKCommandResult();
	}

	/**
	 * Resolves the View adapted from the descriptor to the edit part the viewer has registered for
	 * it; this relies on viewer not having been cleared yet.
	 */
	protected EditPart getSourceEditPart(IAdaptable commandDescriptor) {
		return (IGraphicalEditPart) viewer.getEditPartRegistry().get(commandDescriptor.getAdapter(View.class));
	}

	protected EditPart getTargetEditPart(IAdaptable commandDescriptor) {
		return (IGraphicalEditPart) viewer.getEditPartRegistry().get(commandDescriptor.getAdapter(View.class));
	}
}
