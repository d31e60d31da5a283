/*
 * Configures a diagram action carrying the "unskip_generation" request type, enabled only while
 * editing is licensed and each node in the operation set is a tree node with a generation gap of
 * at least one. Both constructors set the same id, labels, shortcut and request type.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class UnskipGenerationAction extends SimpleDiagramAction {
	
	/** Action Id */
	public static final String ID = "unskipGeneration";
	
	/**
	 * Constructor.
	 * @param part the diagram editor
	 */
	public UnskipGenerationAction(IWorkbenchPart part) {
		super(part);
		
		// Set ActionId.
		setId(ID);
		
		// Set Request and Shortcut.
		setText(Messages.cmd_UnskipGenerationAction_label);
		setToolTipText(Messages.cmd_UnskipGenerationAction_desc);
		// MOD1 is SWT's primary modifier: Ctrl on most platforms, Command on macOS.
		setAccelerator(SWT.MOD1 + 91); /** '[' */
		setRequestType("unskip_generation");
	}
	
	public UnskipGenerationAction(IWorkbenchPage page) {
		super(page);
		
		// Set ActionId.
		setId(ID);
		
		// Set Request and Shortcut.
		setText(Messages.cmd_UnskipGenerationAction_label);
		setToolTipText(Messages.cmd_UnskipGenerationAction_desc);
		setAccelerator(SWT.MOD1 + 91); /** '[' */
		setRequestType("unskip_generation");
	}
	
	@Override
	protected boolean isOperationHistoryListener() {
		return true;
	}
	
	@Override
	protected boolean calculateEnabled() {
		if (!LicenseModeUtil.canEdit()) {
			return false;
		}
		
		// Every selected node must have at least one skipped generation.
		int generationGap = -1;
		
		// An empty operation set skips the loop, so the result is then true whenever editing is
		// licensed.
		for (Iterator<?> itSelectedObjs = getOperationSet().iterator(); itSelectedObjs.hasNext();) {
			Object selectedObj = itSelectedObjs.next();
			if (!(selectedObj instanceof TreeNodeEditPart)) {
				return false;
			}
			
			int nodeGenerationGap = TreeViewUtil.getGenerationGap(((TreeNodeEditPart) selectedObj).getNotationNode());
			
			// With generationGap fixed at -1, this rejects any gap below one: a gap of 0 gives -1
			// and disables the action, while a gap of 2 gives 1 and passes.
			if (nodeGenerationGap + generationGap < 0) {
				return false;
			}
		}
		return true;
	}
	
}
