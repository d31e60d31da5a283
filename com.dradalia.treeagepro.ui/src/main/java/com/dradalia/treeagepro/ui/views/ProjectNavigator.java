/*
 * A common navigator view rooted at the workspace root. It turns on linking when there is no saved
 * state, shows the selected resource's file system path in the status line, and adds a toolbar
 * refresh action. It also expands the project named "Example Models" once that project appears.
 * createPartControl wires all of this up and finishes by starting a UI job that polls the viewer's
 * top-level children. The refresh action starts at the selected container and refreshes it and its
 * ancestors, each one level deep. rootMode and workingSetLabel are plain stored values exposed
 * through accessors.
 */
package com.dradalia.treeagepro.ui.views;

import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.Arrays;

import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IAggregateWorkingSet;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.navigator.resources.ResourceToItemsMapper;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.progress.UIJob;

public class ProjectNavigator extends CommonNavigator {

    /**
     * Root mode key
     */
    private int rootMode;

    /**
     * Working set label key
     */
    private String workingSetLabel;

    /**
     * @see org.eclipse.ui.navigator.CommonNavigator#getInitialInput()
     */
    protected Object getInitialInput() {
        // With the workspace root as input, the top-level children are the workspace projects,
        // which is what expandExamples searches when it asks the content provider for the input's
        // children.
        return ResourcesPlugin.getWorkspace().getRoot();
    }

    /**
     * Enables linking when there is no saved state.
     * 
     * @param site
     * @param memento
     * @throws PartInitException
     */
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);
        // A null memento means the view is opening with no saved state; otherwise linking is left
        // as super.init set it.
        if (memento == null) {
            setLinkingEnabled(true);
        }
    }

    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        new ResourceToItemsMapper(
                getCommonViewer());
        // Post-selection events arrive after the selection settles. When getStatusLineMessage
        // returns null, the status line keeps its previous text instead of being cleared.
        getCommonViewer().addPostSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                String msg = getStatusLineMessage(event.getSelection());
                if (msg != null) {
                    getCommonViewer().getCommonNavigator().getViewSite().getActionBars().getStatusLineManager().setMessage(msg);
                }
            }
        });
        PlatformUI.getWorkbench().getHelpSystem().setHelp(
                getCommonViewer().getControl(),
                ViewsHelpContants.FILES);
        IAction refreshAction = new Action() {
            public void run() {
                refreshSelected();
            }

            public String getToolTipText() {
                return Messages.ProjectNavigator_refreshCurrentTooltip;
            }
        };
        refreshAction.setToolTipText(Messages.dlg_ProjectNavigator_Refresh);
        refreshAction.setImageDescriptor(Activator.getImageDescriptor("icons/etool16/refresh.png"));
        refreshAction.setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dtool16/refresh.png"));
        getViewSite().getActionBars().getToolBarManager().add(refreshAction);
        
        // Runs last because the job reads the viewer's content provider and input, which only
        // exist after super.createPartControl.
        expandExamples();
    }  
    
    /**
     * Expands the "Example Models" project, retrying until it shows up in the viewer.
     */
    public void expandExamples() {
    	UIJob expandChildrenJob = new UIJob("Expanding examples") {
    		@Override
    		public IStatus runInUIThread(IProgressMonitor monitor) {
    			// Assumes the viewer's content provider is an ITreeContentProvider and fetches
    			// only the first level below the input.
    			Object[] children = ((ITreeContentProvider) getCommonViewer().getContentProvider()).getChildren(getCommonViewer().getInput());
    			// The match requires the element to be an
    			// org.eclipse.core.internal.resources.Project whose name equals "Example Models"
    			// exactly, including case.
    			Object[] exampleProjects = Arrays.stream(children).filter(o -> ((o instanceof Project) && ((Project)o).getName().equals("Example Models"))).toArray();
    			// If the project is not yet among the children, the job reschedules itself after
    			// 100 ms and checks again, repeating until a match is found.
    			if (exampleProjects.length != 0) {
    				getCommonViewer().setExpandedElements(exampleProjects);
    			} else
    				schedule(100);
    			return Status.OK_STATUS;
    		}
    	};
    	expandChildrenJob.schedule();
    }
    /**
     * Refreshes the contents of the current selection or the root directory if
     * no selection.
     */
    private void refreshSelected() {
        try {
            // Only the first element of the selection is used, even when several are selected.
            TreeSelection selection = (TreeSelection) getCommonViewer().getSelection();
            if (selection != null && !selection.isEmpty()) {
                IContainer c;
                // A selected file refreshes its parent folder; any other first element is cast
                // directly to IContainer.
                if (selection.getFirstElement() instanceof IFile) {
                    c = ((IFile) selection.getFirstElement()).getParent();
                } else {
                    c = (IContainer) selection.getFirstElement();
                }
                // i bounds the upward walk. The check happens after each refresh, so at most 22
                // containers are refreshed: the start container at i=0 through the ancestor
                // refreshed at i=21, where i > 20 breaks the loop. The walk also stops earlier at
                // a container with no parent.
                int i = 0;
                while (c != null) {
                    c.refreshLocal(IResource.DEPTH_ONE,
                            new NullProgressMonitor());
                    if (c.getParent() == null || i > 20) {
                        break;
                    }
                    c = c.getParent();
                    i++;
                }
            } else {
                // With no selection, the workspace root is refreshed one level deep, reached
                // through the current project held by ResourcesManager.
                ResourcesManager.getInstance().getProject().getWorkspace().getRoot().refreshLocal(
                        IResource.DEPTH_ONE, new NullProgressMonitor());
            }
        } catch (CoreException e) {
            // A CoreException from any refresh ends the walk, so higher ancestors are not
            // refreshed.
            ErrorHandler.wrap(e);
        }
    }

    /**
     * Updates the view title.
     */
    public void updateTitle() {
        super.updateTitle();
        Object input = getCommonViewer().getInput();
        // A null input or an aggregate working set gets an empty description, and no name or label
        // is looked up.
        if (input == null || input instanceof IAggregateWorkingSet) {
            setContentDescription(""); //$NON-NLS-1$
            return;
        }

        IResource resource = null;
        if (input instanceof IResource) {
            resource = (IResource) input;
            setContentDescription(resource.getName());
            return;
        }

        // Adaptable inputs use their IWorkbenchAdapter label when one exists; otherwise control
        // falls through to toString below.
        if (input instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) input;

            IWorkbenchAdapter workbenchAdapter = adaptable.getAdapter(IWorkbenchAdapter.class);
            if (workbenchAdapter != null) {
                setContentDescription(workbenchAdapter.getLabel(adaptable));
                return;
            }

        }
        setContentDescription(input.toString());
    }

    /**
     * Returns the resource selection for the status line.
     * 
     * @param selection
     * @return String
     */
    protected String getStatusLineMessage(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sSelection = (IStructuredSelection) selection;
            // A message is produced only for a selection of exactly one element that is an
            // IResource. Anything else returns null, which leaves the status line untouched.
            if (sSelection == null || sSelection.size() != 1
                    || !(sSelection.getFirstElement() instanceof IResource)) {
                return null;
            }
            IResource resource = (IResource) sSelection.getFirstElement();
            // The message is the resource's location converted to a java.io.File string, i.e. a
            // platform path rather than a workspace-relative one.
            return resource.getLocation().toFile().toString();
        }

        return null;
    }

    /**
     * Set the value of the Root Mode key.
     * 
     * @param rootMode the value for the Root Mode key
     */
    public void setRootMode(int rootMode) {
        // Only stored here; nothing in this class reads rootMode apart from its getter.
        this.rootMode = rootMode;
    }

    public int getRootMode() {
        return rootMode;
    }

    /**
     * Set the value of the Working Set Label key.
     * 
     * @param workingSetLabel the value for the Working Set Label key
     */
    public void setWorkingSetLabel(String workingSetLabel) {
        // Only stored here; nothing in this class reads workingSetLabel apart from its getter.
        this.workingSetLabel = workingSetLabel;
    }

    public String getWorkingSetLabel() {
        return workingSetLabel;
    }

}
