/*
 * Base action handler that binds itself to a GMF diagram editor and resolves the tree document,
 * the selected tree node and its analysis node from that editor's selection. When the selection
 * holds no node edit part, the active diagram's root node is used and given focus. Enablement and
 * tooltips take rollback mode into account. Calculation errors are reported through a delayed UI
 * job that writes to the calculation console once per error.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.google.common.base.Strings;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.gmf.runtime.common.ui.action.AbstractActionHandler;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeNodeEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.parts.DiagramDocumentEditor;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.UIJob;

public abstract class AnalysisDiagramEditorAwareAction extends AbstractActionHandler {

    public AnalysisDiagramEditorAwareAction(IWorkbenchPage page) {
        super(page);
    }

    public AnalysisDiagramEditorAwareAction(IWorkbenchPart part) {
        super(part);
    }

    @Override
    protected void setWorkbenchPart(IWorkbenchPart part) {
        if (part instanceof DiagramDocumentEditor) {
            super.setWorkbenchPart(part);
        } else if ((getWorkbenchPage() != null) && (getWorkbenchPage().getActiveEditor() instanceof DiagramDocumentEditor)) {
            // Rebinds only when the active editor differs from the part already held, so an
            // unchanged editor causes no super call.
            if (getWorkbenchPart() != getWorkbenchPage().getActiveEditor()) {
                super.setWorkbenchPart(getWorkbenchPage().getActiveEditor());
            }
        } else {
            super.setWorkbenchPart(null);
        }
    }

    @Override
    protected ISelection getSelection() {
        if (getWorkbenchPart() instanceof DiagramDocumentEditor) {
            // never return a null selection
            ISelection selection = ((DiagramDocumentEditor) getWorkbenchPart()).getDiagramGraphicalViewer().getSelection();
            return selection != null ? selection : StructuredSelection.EMPTY;
        } else {
            return super.getSelection();
        }
    }

    /**
     * Returns null unless the part is a diagram editor whose diagram element is a TreeDocument.
     */
    public TreeDocument getTreeDocument() {
        if (getWorkbenchPart() instanceof DiagramEditor) {
            Diagram diagram = ((DiagramEditor) getWorkbenchPart()).getDiagram();
            if (diagram == null) {
                return null;
            }
            if (diagram.getElement() instanceof TreeDocument) {
                return (TreeDocument) diagram.getElement();
            }
        }
        return null;
    }

    /**
     * Returns null when there is neither a selected shape nor a root part, or when the notation
     * view's element is not a TreeNode.
     */
    public TreeNode getTreeNode() {
        Object selectedElement = getStructuredSelection().getFirstElement();
        //  The selection may not contain a tree node. If this is the case, get the root.
        if (!(selectedElement instanceof ShapeNodeEditPart)) {
            selectedElement = EditorsUtil.getActiveTreeDiagramRootNode();
            ShapeNodeEditPart rootPart = (ShapeNodeEditPart) selectedElement;
            if (rootPart == null) {
                return null;
            }
            rootPart.setFocus(true);
        }
        View view = ((ShapeNodeEditPart) selectedElement).getNotationView();
        return view.getElement() instanceof TreeNode ? (TreeNode) view.getElement() : null;
    }

    /**
     * Resolves the analysis node from the edit part's tree path within the current document; a
     * strategy-excluded node yields null.
     */
    public AnalysisNode getAnalysisNode() {
        Object selectedElement = getStructuredSelection().getFirstElement();
        //  The selection may not contain a tree node. If this is the case, get the root.
        if (!(selectedElement instanceof TreeNodeEditPart)) {
            selectedElement = EditorsUtil.getActiveTreeDiagramRootNode();
            TreeNodeEditPart rootPart = (TreeNodeEditPart) selectedElement;
            if (rootPart == null) {
                return null;
            }
            rootPart.setFocus(true);
        }
        if (((TreeNodeEditPart) selectedElement).getSemanticNode().isStrategyExcluded()) {
            return null;
        }
        return TreeNodeProxyUtilities.getAnalysisNodeByTreePath(getTreeDocument(),
                TreeEditUtil.getTreePath((TreeNodeEditPart) selectedElement, true));
    }

    /**
     * The tooltip follows isEnabled, and a disabled action with no specific reason shows the text
     * Disabled.
     */
    public void refresh() {
        setToolTipText(isEnabled() ? getEnabledTooltip() : getDisabledTooltip().orElse("Disabled"));
    }

    @Override
    public boolean isEnabled() {
        IWorkbenchPart part = getWorkbenchPart();

        if (part instanceof TreeDiagramEditor && ((TreeDiagramEditor) part).isRollback()) {
            return false;
        }

        return super.isEnabled();
    }

    protected abstract String getEnabledTooltip();

    protected Optional<String> getDisabledTooltip() {
        IWorkbenchPart part = getWorkbenchPart();
        return (part instanceof TreeDiagramEditor && ((TreeDiagramEditor) part).isRollback())
                ? Optional.of("Disabled when Rollback is on")
                : Optional.empty();
    }

    /**
     * Returns OK at once even for an error; the error node is revealed and the console message is
     * written later, in a UI job scheduled with a 100 ms delay.
     */
    public IStatus checkCalculationErrors(final CalculationErrorData errorData) {
        if (null != errorData && errorData.isError()) {
            // The job name is Analysis, followed by a colon and the label when the label is not
            // empty.
            new UIJob("Analysis" + (Strings.isNullOrEmpty(getLabel()) ? "" : ": " + getLabel())) {
                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    EditorsUtil.revealErrorNode(errorData);
                    // The errorShown flag makes repeated calls for the same error data write to
                    // the console and log only once; later jobs return a CANCEL status.
                    if (!errorData.errorShown()) {
                        errorData.setErrorShown(true);
                        ConsoleManager.getInstance().getCalcConsole().write(Messages.cmd_AbstractReportAction_calculationError, true);
                        LoggingUtil.getLog().error(errorData.getErrorDetails());
                        return new Status(IStatus.ERROR, "com.dradalia.treeagepro.report", errorData.getErrorDetails());
                    } else {
                        return new Status(IStatus.CANCEL, "com.dradalia.treeagepro.report", "No details available");
                    }
                }
            }.schedule(100);
        }
        return Status.OK_STATUS;
    }
}
