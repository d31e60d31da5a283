package com.dradalia.treeagepro.diagram.editor.palette;

import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.tools.CreationTool;
import org.eclipse.swt.widgets.Display;

/**
 * Tool used to create nodes that have direct-edit feature (i.e. Nodes)
 */
public class CreateAndDirectEditNodeTool extends CreationTool
{
	public CreateAndDirectEditNodeTool()
	{
		// Unload after one creation so the palette returns to its default tool instead of staying
		// in create mode.
		applyProperty(PROPERTY_UNLOAD_WHEN_FINISHED, true);
	}
	
	@Override
	protected void performCreation(int button)
	{
		//if Demo Mode then do not allow diagram editing 
		if(LicenseModeUtil.isDemoModeMessage(false))
			return;
		
		super.performCreation(button);
		EditPartViewer viewer = getCurrentViewer();
		Object newModel = getCreateRequest().getNewObject();
		if(newModel == null || viewer == null)
			return;
		
		// The edit part exists only after super.performCreation has run the create command;
		// instanceof also rejects a missing registry entry.
		Object epObject = getCurrentViewer().getEditPartRegistry().get(newModel);				
		if (epObject instanceof EditPart)
		{
			final EditPart ep = (EditPart) epObject;
			//Start direct-edit mode at the end of creation (asyncExec needed)
			Display.getCurrent().asyncExec(() -> ep.performRequest(new DirectEditRequest()));
		}
	}

}
