/*
 * Converts the selected Markov node into an STD model and opens it in the STD editor. Enablement
 * requires two license checks to pass and a selection of exactly one tree node edit part whose
 * node is a Markov node. Running builds the STD container and refuses when any child branch is
 * unnamed or carries the placeholder label. Otherwise it saves the container to a new temp .stdx
 * file and opens it through saveSTDAndOpen, which is public and static.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.diagram.viewmodel.util.DiagramViewBuilder;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.stdx.conversion.MarkovToStdxConverter;
import com.dradalia.treeagepro.stdx.model.StdxContainer;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.ErrorHandler;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.Request;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class ConvertToSTDAction extends TreeDiagramAction {
    public static final String ID = "convertToSTD";
	private static final String DEFAULT_NAME = "...";

    public ConvertToSTDAction(IWorkbenchPage workbenchPage) {
        super(workbenchPage);
        setId(ID);
        setText("Convert to STD");
        setImageDescriptor(Activator.getImageDescriptor("icons/etool16/convert_std.png"));
    }

    @Override
    protected Request createTargetRequest() {
        return null;
    }

    @Override
    protected boolean isSelectionListener() {
        return true;
    }

    @Override
    protected boolean calculateEnabled() {
        // Both license checks must return true; if either fails, the action is disabled before the
        // selection is examined.
        boolean underLicenseScope = (Boolean) LicenseManager.get(149413550, new Object[0]) && (Boolean) LicenseManager.get(593197712, new Object[0]);
        if (!underLicenseScope) return false;

        IStructuredSelection selection = getStructuredSelection();
        if (selection.size() != 1) return false;

        // Only a TreeNodeEditPart whose semantic node is non-null and of type MARKOV_NODE
        // qualifies; any other selected element disables the action.
        if (selection.getFirstElement() instanceof TreeNodeEditPart) {
            TreeNode node = ((TreeNodeEditPart) selection.getFirstElement()).getSemanticNode();
            if (node == null || !node.getNodeType().equals(NodeType.MARKOV_NODE))
                return false;
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void doRun(IProgressMonitor monitor) {
        // The cast relies on calculateEnabled having accepted exactly one TreeNodeEditPart.
        TreeNodeEditPart treeNodeEP = (TreeNodeEditPart) getStructuredSelection().getFirstElement();
        TreeNode selectedNode = treeNodeEP.getSemanticNode();
        MarkovToStdxConverter markovToStdxConverter = new MarkovToStdxConverter(selectedNode);
        StdxContainer container = markovToStdxConverter.getContainer();
        // The branch-name check runs after the container is built. When it fails, an error dialog
        // with no parent shell is shown and no file is created.
        if (!noUnnamedMarkovBranches(selectedNode)) {
            MessageDialog.openError(null,
                    Messages.action_ConvertToSTDAction_Title,
                    Messages.action_ConvertToSTDAction_error);
            return;
        }
        try {
            IFile file = ResourcesManager.getInstance().createTempFile(ResourcesManager.getInstance().getTempFileName() + ".stdx", null);
            saveSTDAndOpen(container, file);
        } catch (Exception e) {
            // Any exception from creating the file, saving or opening it is rethrown through
            // ErrorHandler.wrap.
            throw ErrorHandler.wrap(e);
        }
    }

    /**
     * Saves the container to the file and opens it in a new editor.
     */
    public static void saveSTDAndOpen(StdxContainer container, IFile file) throws Exception {
        // Create the Diagram object
        DiagramViewBuilder builder = new DiagramViewBuilder(container);
        // build is called before save, which writes the built diagram to the file's location URI.
        builder.build();

        // Write the diagram to the file system
        builder.save(file.getLocationURI().toString());

        IEditorInput input = new FileEditorInput(file);
        String editorId = "com.dradalia.treeagepro.stdx.editor.editorID";
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // true activates the new editor, unlike the hidden editors ConvertToExcelAction opens only
        // to render images.
        page.openEditor(input, editorId, true);
    }

    /**
     * Returns false at the first child whose trimmed label is empty or equals DEFAULT_NAME. A node
     * with no children returns true.
     */
    private static boolean noUnnamedMarkovBranches(TreeNode markovNode) {
		for (TreeNode branch : markovNode.getChildren()) {
			String labelText = branch.getLabelTrimmed();
			if (labelText.isEmpty() || labelText.equals(DEFAULT_NAME))
				return false;
		}
		return true;
	}
}
