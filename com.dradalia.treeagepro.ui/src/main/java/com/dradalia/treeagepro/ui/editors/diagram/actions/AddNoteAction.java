/*
 * Attaches a note view, titled "Description", to the notation node of the selected tree node.
 * getCommand wraps an AddNoteCommand in a proxy, on the tree document's editing domain, when the
 * first selected element is a tree node edit part. The command builds the note with its title
 * child, bounds and styles, then inserts it under the node's view. calculateEnabled allows this
 * only while the node has no note child edit part, and doRun refreshes after running so enablement
 * reflects the new note.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.google.common.collect.Collections2;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.TreeDiagramBuilder;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.NoteEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequestFactory;
import org.eclipse.gmf.runtime.diagram.ui.type.DiagramNotationType;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Adds a note to the selected tree node of the diagram.
 */
public class AddNoteAction extends TreeDiagramAction
{

    /**
     * Command adding a note view to the notation node of a tree node
     */
    public static class AddNoteCommand extends AbstractTransactionalCommand
    {

        /**
         * The edit part whose notation node receives the note; it is fixed at construction.
         */
        private final TreeNodeEditPart nodeEditPart;

        /**
         * @param nodeEditPart
         * @param domain
         * @param label
         * @param affectedFiles
         */
        public AddNoteCommand(final TreeNodeEditPart nodeEditPart, final TransactionalEditingDomain domain, final String label,
                final List affectedFiles)
        {
            super(domain, label, affectedFiles);
            this.nodeEditPart = nodeEditPart;
        }

        /*
         * (non-Javadoc)
         *
         * @See
         * org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand
         * #doExecuteWithResult(org.eclipse.core.runtime.IProgressMonitor,
         * org.eclipse.core.runtime.IAdaptable)
         */
        @Override
        protected CommandResult doExecuteWithResult(final IProgressMonitor progMon, final IAdaptable adapter) throws ExecutionException
        {
            // As an AbstractTransactionalCommand, this body runs inside a write transaction on the
            // editing domain given to the constructor.
            final Node nodeView = nodeEditPart.getNotationNode();

            final Node noteNode = TreeDiagramBuilder.createNode(null, ViewType.NOTE);
            // The title child is attached before the note itself is inserted into the node's view.
            final Node titleNode = TreeDiagramBuilder.createNode(null, "Description"); //$NON-NLS-1$
            noteNode.insertChild(titleNode);

            // New empty bounds serve as the note's layout constraint.
            noteNode.setLayoutConstraint(NotationFactory.eINSTANCE.createBounds());
            final List<Object> noteStyle = noteNode.getStyles();
            // The shape style is built by the diagram builder from these literal arguments; text
            // and line type styles follow.
            noteStyle.add(TreeDiagramBuilder.createShapeStyle("Text", 0xCBFFFF, 0x66CCFF, 1)); //$NON-NLS-1$

            noteStyle.add(NotationFactory.eINSTANCE.createTextStyle());

            noteStyle.add(NotationFactory.eINSTANCE.createLineTypeStyle());

            // The note goes under the tree node's own view, not the diagram root, and
            // calculateEnabled looks for it among that node's child edit parts.
            nodeView.insertChild(noteNode);

            return CommandResult.newOKCommandResult();
        }
    }

    /**
     * Default Constructor.
     *
     * @param page the workbench page
     */
    public AddNoteAction(IWorkbenchPage page)
    {
        super(page);
    }

    /**
     * Constructor.
     *
     * @param part the part
     */
    public AddNoteAction(IWorkbenchPart part)
    {
        super(part);
    }

    @Override
    protected Request createTargetRequest()
    {
        // This request only supplies the shape type; getCommand below builds its own command and
        // does not read the request.
        return CreateViewRequestFactory.getCreateShapeRequest(DiagramNotationType.NOTE, getPreferencesHint());
    }

    @Override
    protected boolean isSelectionListener()
    {
        return false;
    }

    @Override
    protected Command getCommand(final Request request)
    {
        if (getStructuredSelection().getFirstElement() instanceof TreeNodeEditPart)
        {
            // The editing domain comes from the document behind the editor's diagram. The command
            // gets an empty label and no affected files.
            final TreeDocument doc = (TreeDocument)((TreeDiagramEditor)getWorkbenchPart()).getDiagram().getElement();
            final AddNoteCommand cmd = new AddNoteCommand((TreeNodeEditPart)getStructuredSelection().getFirstElement(),
                                                          TransactionUtil.getEditingDomain(doc),
                                                          "", //$NON-NLS-1$
                                                          List.of());
            return new ICommandProxy(cmd);
        }
        // No command is produced unless the first selected element is a tree node edit part.
        return null;
    }

    private Optional<TreeNodeEditPart> getTreeNodeEditPart()
    {
        final Object obj = getStructuredSelection().getFirstElement();
        if (obj instanceof TreeNodeEditPart)
        {
            return Optional.of((TreeNodeEditPart)obj);
        }
        return Optional.empty();
    }

    @Override
    protected void doRun(final IProgressMonitor progressMonitor)
    {
        super.doRun(progressMonitor);

        // Enablement is recalculated after the run, so a node that just received a note disables
        // the action.
        refresh();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List getTargetEditParts(final EditPart selected)
    {
        // The selected edit part itself is the only target.
        return List.of(selected);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean calculateEnabled()
    {
        // The node's child edit parts are filtered down to NoteEditParts, and only an empty result
        // enables the action, so one existing note is enough to disable it.
        if (super.calculateEnabled())
        {
            //enabled only while the selected node has no note yet
            return getTreeNodeEditPart().map(TreeNodeEditPart::getChildren)
                    .map(list -> Collections2.filter(list, ep -> (ep instanceof NoteEditPart))).map(Collection::isEmpty).get();
        }
        return false;
    }
}
