/*
 * Loads the external subtree behind a single selected subtree node that has no children yet. doRun
 * finds the document URI linked to the node's semantic element. When no document is linked, it
 * asks the user to pick a file on the UI thread. It puts the result under "uri" in the target
 * request's extended data and executes the command that the request yields, reporting through the
 * progress monitor.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.subtree.SubtreeEditUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.util.ErrorHandler;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.common.ui.action.IActionWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class LoadSubtreeAction extends SimpleDiagramAction {
	
	public static final String ID = "loadSubtree";
	
	/**
	 * URI of the selected subtree node 
	 */
	private URI uri;
	
	public LoadSubtreeAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		setId(ID);
		setText(Messages.cmd_LoadSubtreeAction_text);
		setToolTipText(Messages.cmd_LoadSubtreeAction_tooltip);
		setRequestType("load_subtree");
	}

	public LoadSubtreeAction(IWorkbenchPart part) {
		super(part);
		setId(ID);
		setText(Messages.cmd_LoadSubtreeAction_text);
		setToolTipText(Messages.cmd_LoadSubtreeAction_tooltip);
		setRequestType("load_subtree");
	}

	@Override
	protected boolean isOperationHistoryListener() {
		return true;
	}
	
	@Override
	public IActionWithProgress.WorkIndicatorType getWorkIndicatorType() {
		return IActionWithProgress.WorkIndicatorType.PROGRESS_MONITOR;
	}
	
	@Override
	protected boolean calculateEnabled() {
		Object selectedObject = getStructuredSelection().getFirstElement();
		// Enabled only for exactly one selected tree node whose semantic node is an external
		// subtree node with an empty child list, and only if the superclass also allows it.
		return 
        	getStructuredSelection().size() == 1
        	&& selectedObject instanceof TreeNodeEditPart
        	&& SemanticUtil.isExternalSubtreeNode(((TreeNodeEditPart)selectedObject).getSemanticNode())
        	&& (((TreeNodeEditPart)selectedObject).getSemanticNode().getChildren().isEmpty())
        	&& super.calculateEnabled();
	}
	
	@Override
	protected void doRun(IProgressMonitor progressMonitor) {
		Request request = getTargetRequest();
		// Drops any "uri" entry already present, so that when no URI is found below, the command
		// is built without one instead of with an earlier value.
		request.getExtendedData().remove("uri");
		
		uri = SubtreeEditUtil.getSubtreeDocumentURI(((TreeNodeEditPart) getStructuredSelection().getFirstElement()).getSemanticNode()); 
		
		if (uri == null) { // there is no linked document - asking user
			// The file dialog must run on the display thread, and syncExec blocks until the user
			// picks or cancels, so uri is settled before the check below. uri is a field so that
			// this anonymous Runnable can assign it.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					String newPath = getNewPath();
					if (newPath != null) {
						uri = URI.createURI(newPath);
					}
				}
			});
		}
		if (uri != null) {
			request.getExtendedData().put("uri", uri);
		}
		execute(getCommand(request), progressMonitor);
	}

	/**
	 * Opens a file dialog on a temporary shell, which the finally block disposes. Returns the
	 * chosen file's workspace path as a string, or null when nothing was chosen or when a
	 * CoreException was passed to ErrorHandler.wrap.
	 */
	protected String getNewPath() {
		IFile externalDocumentFile = null;
		Shell shell = new Shell();
		try {
			externalDocumentFile = FileDialogs.openFile(shell, Messages.dlg_OpenExternalSubtreeDialogCommand_title, null,
					"com.dradalia.subtree");
		} catch (CoreException e) {
			ErrorHandler.wrap(e);
		} finally {
			shell.dispose();
		}

		if (externalDocumentFile != null) {
			IPath path = externalDocumentFile.getFullPath();
		    if (externalDocumentFile.isLinked()) { // linked files use their raw location
				path = externalDocumentFile.getRawLocation();
			}
			return path.toString();
		}
		return null;
	}
}
