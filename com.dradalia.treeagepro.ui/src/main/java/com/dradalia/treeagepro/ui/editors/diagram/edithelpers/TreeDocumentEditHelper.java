package com.dradalia.treeagepro.ui.editors.diagram.edithelpers;

import com.google.common.base.Optional;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DoneCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.core.command.UnexecutableCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.emf.type.core.edithelper.AbstractEditHelper;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class TreeDocumentEditHelper extends AbstractEditHelper
{

	/* (non-Javadoc)
	 * @see org.eclipse.gmf.runtime.emf.type.core.edithelper.AbstractEditHelper#getCreateCommand(org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest)
	 */
	@Override
	protected ICommand getCreateCommand(CreateElementRequest req)
	{
		ICommand returnCommand;

		EClass elementClass = req.getElementType().getEClass();

		if (TreePackage.Literals.TREE_NODE.equals(elementClass))
		{
			TreeDocument treeDocument = (TreeDocument) req.getContainer();
			EditPart parent = (EditPart) req.getParameter("treeagepro.param.nodeParent");
			Object nodeChildren = req.getParameter("treeagepro.param.nodeChildren");

			// A node with no parent and no children to adopt would be a new root, so the request
			// is refused while the document already has an active root node.
			if (parent == null && nodeChildren == null && treeDocument.getActiveRootNode() != null)
			{
				returnCommand = UnexecutableCommand.INSTANCE;
			}
			else
			{
				// This is an identity comparison, so the nodeType parameter must be the enum
				// constant itself.
				if (req.getParameter("treeagepro.param.nodeType") == NodeType.MARKOV_NODE)
				{
					// Can't create a Markov node unless the license allows it

					if (!(Boolean) LicenseManager.get(593197712, new Object[0]))
					{
						return UnexecutableCommand.INSTANCE;
					}

					// The Markov perspective opens before the create command is built. It still
					// opens if the node-limit check below blocks creation.
					DialogApplicationUtilities.openNewPerspective(PlatformUI.getWorkbench()
					    .getActiveWorkbenchWindow().getActivePage(),
					    "com.dradalia.treeagepro.ui.markovModelingPerspective");
				}

				returnCommand = super.getCreateCommand(req);

				// The node-count check only applies when the new node goes under an existing tree
				// node. Root creation skips it.
				if (parent instanceof TreeNodeEditPart)
				{
					// Each request of this kind adds exactly one node.
					returnCommand = checkLicense(returnCommand, 1, (TreeNodeEditPart) parent);
				}
			}
		}
		else
		{
			returnCommand = super.getCreateCommand(req);
		}

		return returnCommand;
	}

	/**
	 * Check if we should disable the use of this command based on the selected license and the nodes total in the decision tree.
	 * @param command ICommand that creates the node(s).
	 * @param clickCount int number of nodes to add on this execution
	 * @param nodePart TreeNodeEditPart used to count the nodes of the tree.
	 * @return ICommand Command which will do nothing except display a warning dialog, if the edit should not occur. Otherwise, performs the default action, which is to pass through the originally input ICommand.
	 */
	public static ICommand checkLicense(ICommand command, int clickCount,
	    final TreeNodeEditPart nodePart)
	{
		ICommand returnCommand = command;
		// An absent result means no limit applies, and the command passes through unchanged. Only
		// an explicit false replaces it.
		Optional<Boolean> remainingValuesOptional = DiagramUtil.getRemainingNodesAllowed(nodePart,
		    clickCount);

		if (remainingValuesOptional.isPresent() && !remainingValuesOptional.get())
		{
			// When executed, the replacement shows the warning and then throws. No node is
			// created.
			returnCommand = new DoneCommand(
			    CommandResult
			        .newErrorCommandResult(Messages.cmd_TreeDocumentEditHelper_NodeLimitReachedForCurrentLicense))
			{
				@Override
				protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor,
				    IAdaptable info) throws ExecutionException
				{
					MessageDialog.openWarning(null, Messages.cmd_TreeDocumentEditHelper_NodeLimit,
					    Messages.cmd_TreeDocumentEditHelper_UnableToCreateAdditionalNode);

					throw new ExecutionException(Messages.cmd_TreeDocumentEditHelper_NodeLimitReached);
				}
			};
		}

		return returnCommand;
	}

	/**
	 * Check if we should disable the use of this command based on the selected license and the nodes total in the decision tree.
	 * @param command Command that creates the node(s).
	 * @param clickCount int number of nodes to add on this execution
	 * @param nodePart TreeNodeEditPart used to count the nodes of the tree.
	 * @return Command Command which will do nothing except display a warning dialog, if the edit should not occur. Otherwise, performs the default action, which is to pass through the originally input Command.
	 */
	public static Command checkLicense(Command command, int clickCount, final TreeNodeEditPart nodePart)
	{
		Command returnCommand = command;
		Optional<Boolean> remainingValuesOptional = DiagramUtil.getRemainingNodesAllowed(nodePart,
		    clickCount);

		if (remainingValuesOptional.isPresent() && !remainingValuesOptional.get())
		{
			// This is the same check as the ICommand variant, wrapped for GEF callers. Here the
			// failure after the warning is an unchecked exception.
			returnCommand = new ICommandProxy(new DoneCommand(
			    CommandResult
			        .newErrorCommandResult(Messages.cmd_TreeDocumentEditHelper_NodeLimitReachedForCurrentLicense))
			{
				@Override
				protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor,
				    IAdaptable info) throws ExecutionException
				{
					MessageDialog.openWarning(null, Messages.cmd_TreeDocumentEditHelper_NodeLimit,
					    Messages.cmd_TreeDocumentEditHelper_UnableToCreateAdditionalNode);

					throw new RuntimeException(Messages.cmd_TreeDocumentEditHelper_NodeLimitReached);
				}
			});
		}

		return returnCommand;
	}

	/**
	 * Tree nodes are contained in the roots of the tree document.
	 */
	protected EReference getDefaultContainmentFeature(EClass eClass)
	{
		// Any subtype of tree node goes into the document's roots. Other classes get no default
		// containment feature.
		if (TreePackage.Literals.TREE_NODE.isSuperTypeOf(eClass))
		{
			return TreePackage.Literals.TREE_DOCUMENT__ROOTS;
		}
		else
		{
			return null;
		}
	}

}
