package com.dradalia.treeagepro.ui.editors.diagram.parsers;

import com.dradalia.treeagepro.util.StringUtil;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.Node;

/**
 * Label parser for tree node that is used to display rollback info on certain modes.
 */
public class TerminalHeaderLabelParser extends BaseRollbackModeLabelParser
{
	public TerminalHeaderLabelParser(EObject treeNodeEObject)
	{
		super(treeNodeEObject);
	}
	
	protected String retrieveString(IAdaptable element)
	{
		Node diagramNode = (Node) element.getAdapter(EObject.class);

		// getColumnIndex is 0-based and header keys are 1-based, so column 0 reads "header1" and
		// index -1 gives 0, the note cell.
		int colIdx = getColumnIndex(diagramNode) + 1; // 0 refer to terminal column note	
		
		// The note text appears only when showTerminalColNote is set; otherwise cell 0 reads
		// "header0".
		if(colIdx == 0)
		{
			// display only when feature is active
			if(getTreePreferences().getBoolean("showTerminalColNote")){
				return StringUtil.nz(treePreferences.get("terminalColNote"));
			}
		}
		return StringUtil.nz(getTreePreferences().get("header" + colIdx));
	}


}
