/*
 * Static helpers that build GEF/GMF commands for the tree diagram editor without running them.
 * Semantic requests (create relationship, destroy reference) are wrapped in an
 * EditCommandRequestWrapper and passed to an edit part, which returns its command. Other helpers
 * chain a view duplication with a node type change, or ask the expected-values edit part to create
 * a view. One helper sorts a selection into tree-node and other edit parts. No state is shared
 * between calls.
 */
package com.dradalia.treeagepro.ui.editors.diagram.util;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.util.DradaLiaElementTypes;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DeferredCreateRelationshipCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.ExpectedValueEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeExpectedValuesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.diagram.ui.internal.commands.DuplicateViewsCommand;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.EditCommandRequestWrapper;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateRelationshipRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyReferenceRequest;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public final class CommandUtil {

    /**
     * All members are static, so the class is never instantiated.
     */
    private CommandUtil() {
    }

    /**
     *
     * @param source element - semantic source of the relationship
     * @param target element - semantic target of the relationship
     * @param gmfViewsMap map of related GMF views to resolve elements
     * @return <code>DeferredCreateRelationshipCommand</code>
     */
    public static DeferredCreateRelationshipCommand getCreateRelationshipCommand(
            IAdaptable source, IAdaptable target, EditPartViewer viewer, Map gmfViewsMap) {
        DeferredCreateRelationshipCommand command = new DeferredCreateRelationshipCommand(viewer, gmfViewsMap);
        command.addRelationshipPair(source, target);
        return command;
    }

    public static Command getDestroyParentReferenceCommand(final TreeNodeEditPart editPart) {
        if (editPart == null) {
            return null;
        }
        // The request names no container, feature or referenced object, so the edit policies that
        // handle the wrapped request decide which reference is destroyed; the final false asks for
        // no confirmation.
        DestroyReferenceRequest referenceRequest = new DestroyReferenceRequest(null, null, null, null, false);
        return editPart.getCommand(new EditCommandRequestWrapper(referenceRequest));
    }

    public static Command getCreateRelationshipCommand(TreeNodeEditPart source, TreeNodeEditPart target,
            Integer nodeIndex) {
        // Returns null without building a request when either end is missing.
        if (source == null || target == null) {
            return null;
        }

        CreateRelationshipRequest request = new CreateRelationshipRequest(DradaLiaElementTypes.TREE_NODE_TYPE);
        // No prompt, so the relationship is created without asking the user anything.
        request.setPrompt(false);
        request.setSource(source.getSemanticNode());
        request.setTarget(target.getSemanticNode());
        Map<Object, Object> extendedData = null;
        // When nodeIndex is null, extendedData stays null and the wrapper carries no parameters;
        // for nodeIndex 2 the value 2 travels under the key "treeagepro.param.nodeIndex".
        if (nodeIndex != null) {
            extendedData = Collections.singletonMap("treeagepro.param.nodeIndex", nodeIndex);
        }

        // The command comes from the target edit part, not the source.
        return target.getCommand(new EditCommandRequestWrapper(request, extendedData));
    }

    /**
     * Duplicates the views and changes the type of the duplicated nodes within one composite command.
     */
    public static ICommand getDuplicateViewsAndChangeTypeCommand(final DuplicateViewsCommand duplicateViewsCommand,
            final NodeType targetType) {

        // The composite reuses the duplicate command's editing domain and label, so both steps
        // undo and redo as one labelled operation.
        TransactionalEditingDomain editingDomain = duplicateViewsCommand.getEditingDomain();
        CompositeTransactionalCommand command = new CompositeTransactionalCommand(editingDomain,
                duplicateViewsCommand.getLabel());
        // Child commands run without nested transactions of their own.
        command.setTransactionNestingEnabled(false);
        // The duplicate command must be added first because the next command reads its result when
        // it executes.
        command.add(duplicateViewsCommand);
        command.add(new AbstractTransactionalCommand(editingDomain,
                Messages.cmd_TreeDocumentContainerEditPolicy_bulkChangeViewType, Collections.emptyList()) {
            @Override
            protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
                // The result is taken to be the list of new elements. Only Node entries get the
                // new type, so duplicating two nodes and one edge retypes the two nodes. An empty
                // list changes nothing.
                List<?> newElements = (List<?>) duplicateViewsCommand.getCommandResult().getReturnValue();
                for (Object eObject : newElements) {
                    if (eObject instanceof Node) {
						((Node) eObject).setType(targetType.getName());
					}
                }
                // The command always reports OK, even when no Node was found.
                return CommandResult.newOKCommandResult();
            }
        });
        return command;
    }

    public static void split(ISelection selection, List<TreeNodeEditPart> nodesCollector, List<EditPart> nonNodesCollector) {
        // The assertion is checked only when assertions are enabled; if both collectors are null
        // the loop simply adds nothing.
        assert (nodesCollector != null) || (nonNodesCollector != null) : "Either nodesCollector or nonNodesCollector must be not null"; //$NON-NLS-1$

        // A selection that is not structured, null included, leaves both collectors unchanged.
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }

        for (Object next : (IStructuredSelection) selection) {
            // Tree nodes are tested first so they never reach the other list. Objects that are not
            // edit parts, and entries whose collector is null, are dropped.
            if (next instanceof TreeNodeEditPart) {
                if (nodesCollector != null) {
					nodesCollector.add((TreeNodeEditPart) next);
				}
            } else if (next instanceof EditPart) {
                if (nonNodesCollector != null) {
					nonNodesCollector.add((EditPart) next);
				}
            }
        }
    }

    public static Command getCreateExpectedValueCommand(IAdaptable valueAdaptable, TreeExpectedValuesEditPart valuesEditPart) {
        // The descriptor asks for a Node view with the semantic hint "ExpectedValue" for the given
        // element.
        CreateViewRequest request = new CreateViewRequest(new CreateViewRequest.ViewDescriptor(
                valueAdaptable, Node.class, "ExpectedValue", valuesEditPart.getDiagramPreferencesHint())); //$NON-NLS-1$
        // Every new expected value gets the same offset and the fixed creation size.
        request.setLocation(new Point(5, -7));
        request.setSize(ExpectedValueEditPart.CREATION_SIZE);
        return valuesEditPart.getCommand(request);
    }
}
