/*
 * Editor input for analysis reports that adds one thing to the report data handled by
 * AnalysisReportInput: the tree diagram editor that was active when the input was built. Every
 * constructor looks up the active workbench window, page and editor, allowing for a missing window
 * or page, and keeps the editor only if it is a TreeDiagramEditor. The constructors that copy
 * another input then take that input's editor instead, when it is of this class. The input reports
 * that it does not exist, has no image, an empty tooltip and no persistable element, and adapts
 * only to IFile, which it resolves from the report parameters.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.util.IOUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class AnalysisReportEditorInput extends AnalysisReportInput implements IReportContextEditorInput<AnalysisParams>, IAdaptable {
    /**
     * Null when no TreeDiagramEditor was active at construction and none was taken from an
     * original input.
     */
    private TreeDiagramEditor treeEditor;
    
    public AnalysisReportEditorInput(TreeNode rootNode, String reportName) {
        // Report id 0 is used when the caller gives none.
        super(rootNode, reportName, 0L);
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window != null ? window.getActivePage() : null;
        // instanceof is false for null, so a page with no active editor also leaves the field
        // null.
        treeEditor = page != null && page.getActiveEditor() instanceof TreeDiagramEditor ?
                (TreeDiagramEditor)page.getActiveEditor() : null;
    }
    
    public AnalysisReportEditorInput(TreeNode rootNode, String reportName, long reportId) {
        super(rootNode, reportName, reportId);
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window != null ? window.getActivePage() : null;
        treeEditor = page != null && page.getActiveEditor() instanceof TreeDiagramEditor ?
                (TreeDiagramEditor)page.getActiveEditor() : null;
    }

    public AnalysisReportEditorInput(AnalysisParams reportParameters, String reportName, long reportId) {
        super(reportParameters, reportName, reportId);
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window != null ? window.getActivePage() : null;
        
        this.treeEditor = page != null && page.getActiveEditor() instanceof TreeDiagramEditor ?
                (TreeDiagramEditor)page.getActiveEditor() : null;
    }

    public AnalysisReportEditorInput(IReportContextEditorInput<AnalysisParams> original, String reportName) {
        super(original, reportName);
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window != null ? window.getActivePage() : null;
        
        treeEditor = page != null && page.getActiveEditor() instanceof TreeDiagramEditor ?
                (TreeDiagramEditor)page.getActiveEditor() : null;
        // The original's editor replaces the one just found, even when the original's is null, so
        // an input derived from another stays tied to the same diagram.
        if(original instanceof AnalysisReportEditorInput) {
            treeEditor = ((AnalysisReportEditorInput)original).treeEditor;
        }
    }
    
    public AnalysisReportEditorInput(IReportContextEditorInput<AnalysisParams> original, String reportName, long reportId) {
        super(original, reportName, reportId);
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window != null ? window.getActivePage() : null;
        
        treeEditor = page != null && page.getActiveEditor() instanceof TreeDiagramEditor ?
                (TreeDiagramEditor)page.getActiveEditor() : null;
        if(original instanceof AnalysisReportEditorInput) {
            treeEditor = ((AnalysisReportEditorInput)original).treeEditor;
        }
    }
    
    @Override
    public boolean exists() {
        // Reported as not existing, and with the null persistable below the workbench has nothing
        // to save or reopen this input from.
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return "";
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public Object getAdapter(Class c) {
        // Only IFile is handled, looked up from the current report parameters on every call; every
        // other adapter type yields null.
        if(c == IFile.class) {
            return IOUtils.retrieveDocumentFile(getReportParameters());
        }
        return null;
    }
    
    /**
     * May be null; see the field.
     */
    public TreeDiagramEditor getTreeDiagramEditor() {
        return treeEditor;
    }
}
