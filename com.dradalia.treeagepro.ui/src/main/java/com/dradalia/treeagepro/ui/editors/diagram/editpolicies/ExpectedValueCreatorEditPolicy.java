/*
 * Turns a create child request on its host into commands that add expected values to the
 * document's expected-values container, one command per requested view whose semantic hint names a
 * tree node. The container is looked up once, at activation, as the child with hint
 * TreeExpectedValues under the host's parent document edit part. Every command built here targets
 * that container.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.treeagepro.core.util.DradaLiaElementTypes;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeExpectedValuesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.CommandUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.List;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;

/**
 * Any child views added to the TreeNodeElement edit part are intercepted and added as expected values to the tree...
 */
public class ExpectedValueCreatorEditPolicy extends AbstractEditPolicy
{
	/**
	 * Set only in activate, so getCommand depends on activation having run first.
	 */
	private TreeExpectedValuesEditPart treeExpectedValues;

	@Override
	public void activate()
	{
		TreeDocumentEditPart documentEditPart = (TreeDocumentEditPart) getHost().getParent();
		treeExpectedValues = (TreeExpectedValuesEditPart)
		  			documentEditPart.getChildBySemanticHint("TreeExpectedValues"); //$NON-NLS-1$
	}

	@Override
	public boolean understandsRequest(Request request)
	{
		// Every other request type is refused.
		if (request.getType() == "create child")
		{
			return true;
		}
		return false;
	}

	@Override
	public Command getCommand(Request request)
	{
		if (request.getType() == "create child")
		{
			List viewDescripts = ((CreateViewRequest) request).getViewDescriptors();
			CompoundCommand result = new CompoundCommand(Messages.cmd_ExpectedValueCreatorEditPolicy_cmd);
			for (CreateViewRequest.ViewDescriptor descriptor : (List<CreateViewRequest.ViewDescriptor>)viewDescripts)
			{
				if (DradaLiaElementTypes.isTreeNode(descriptor.getSemanticHint()))
				{
					result.add(CommandUtil.getCreateExpectedValueCommand(descriptor, treeExpectedValues));
				}
			}

			// When no descriptor names a tree node, null is returned and this policy contributes
			// no command.
			return result.isEmpty() ? null : result;
		}
		return null;
	}
}
