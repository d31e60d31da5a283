/*
 * Gives automation callers access to the tree diagram editor that is active in the Eclipse
 * workbench. Through it they can read the tree's document, name, file location, selection,
 * collapsed state and rollback flag, and they can open, save and close trees. Nearly every method
 * starts from getCurrentTree, which returns the active TreeDiagramEditor and remembers it in
 * lockOnTree, or returns the remembered editor when no tree editor is active. Changes to editors
 * go through runInProviderThread. It runs SyncRunnable instances with Display.syncExec and waits
 * for them, and queues any other Runnable with asyncExec. Failures inside synchronous runnables
 * reach the caller through one-element arrays or rethrown runtime exceptions.
 */
package com.dradalia.treeagepro.ui.util;

import com.google.common.base.Throwables;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.oi.impl.ITreeProvider;
import com.dradalia.treeagepro.preferences.ApplicationPrefs;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditorSaveHelper;
import com.dradalia.treeagepro.ui.editors.diagram.actions.CollapseSubtreeAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ExpandEntireSubtreeAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.SimpleDiagramAction;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.WorkbenchPart;

public class UITreeProvider implements ITreeProvider {

	/**
	 * Last tree editor seen as active. It is returned whenever EditorsUtil reports no active tree
	 * diagram editor, so calls keep targeting the same tree.
	 */
	private TreeDiagramEditor lockOnTree;

	@Override
	public TreeNode getSelectedNode() {
		TreeDiagramEditor currentTree = getCurrentTree();
		if (currentTree == null) {
			return null;
		}

		TreeNode selectedNode = null;
		ISelection selection = currentTree.getDiagramGraphicalViewer().getSelection();
		if (selection instanceof StructuredSelection) {
			StructuredSelection structuredSelection = (StructuredSelection)selection;
			
			Object selectedObject = structuredSelection.getFirstElement();
			if (selectedObject instanceof TreeNodeEditPart) {
				TreeNodeEditPart selectedEditPart = (TreeNodeEditPart) selectedObject;
				View selectedNodeView = selectedEditPart.getNotationView();
				if (selectedNodeView != null && selectedNodeView.getElement() instanceof TreeNode) {
					selectedNode = (TreeNode) selectedNodeView.getElement();
				}
			}
		}

		getTreeName();
		return selectedNode;
	}
	
    /**
     * An active tree editor always replaces the remembered one. With none active, the remembered
     * editor is returned, which is null before any tree editor was seen.
     */
    private TreeDiagramEditor getCurrentTree() {
		TreeDiagramEditor activeEditor = EditorsUtil.getActiveTreeDiagramEditor();
		if (activeEditor == null) {
			return lockOnTree;
		} else {
			// Both branches leave lockOnTree equal to the active editor.
			if (lockOnTree == null) {
				lockOnTree = activeEditor;
			} else {
				if (activeEditor != lockOnTree) {
					lockOnTree = activeEditor;
				}
			}
		}
		return activeEditor;
	}

	@Override
	public TreeDocument getTreeDocument() {
		TreeDiagramEditor currentTree = getCurrentTree();
		if (currentTree == null) {
			return null;
		}

		if (currentTree.getDiagram() == null) {
			return null;
		}

		// The diagram's semantic element is the tree document; a diagram with any other element
		// type yields null.
		EObject object = currentTree.getDiagram().getElement();
		if (object instanceof TreeDocument) {
			return (TreeDocument) object;
		}
		return null;
	}

	@Override
	public String getTreeName() {
		TreeDiagramEditor currentTree = getCurrentTree();
		if (currentTree == null) {
			return null;
		}
		return currentTree.getEditorInput().getName();
	}

	@Override
	public IPath getFileName() {
		TreeDiagramEditor currentTree = getCurrentTree();
		if (currentTree != null) {
			if (currentTree.getEditorInput() instanceof IFileEditorInput) {
				IFileEditorInput input = (IFileEditorInput) currentTree.getEditorInput();
				IFile inputFile = input.getFile();
				// getLocation gives the file-system path of the workspace file. Editors whose
				// input is not file-based yield null.
				return inputFile.getLocation();		
			}
		}
		return null;
	}
	
	@Override
	public boolean selectRootNode() {
		TreeDocument treeDocument = getTreeDocument();
		if(treeDocument == null) {
			return false;
		} else {
			int selected = selectTreeNodes(treeDocument.getActiveRootNode());
			// True when at least one edit part matched the active root node.
			return selected == 0 ? false : true;
		}
	}

	@Override
	public int selectTreeNodes(TreeNode... treeNodes) {
		TreeDiagramEditor diagramEditor = getCurrentTree();
		if(diagramEditor == null) {
			return 0;
		}
		
		DiagramEditPart diagramEditPart = diagramEditor.getDiagramEditPart();
		if(!(diagramEditPart instanceof TreeDocumentEditPart)) {
			return 0;
		}
		
		TreeDocumentEditPart treeDocumentEditPart = (TreeDocumentEditPart)diagramEditPart;
		if(treeDocumentEditPart == null) {
			return 0;
		}
		
		TreeDocumentTreeEditPart rootEditPart = treeDocumentEditPart.getTreeDocumentEditPart();
		if(rootEditPart == null) {
			return 0;
		}

		List<TreeNodeEditPart> toSelect = new ArrayList<TreeNodeEditPart>();

		if(rootEditPart.getChildren().isEmpty()) {
			return 0;
		}
		TreeNodeEditPart c = (TreeNodeEditPart) rootEditPart.getChildren().get(0);
		if(c == null) {
			return 0;
		}
		
		for(TreeNode treeNode : treeNodes) {
			List<?> chindlren = rootEditPart.getChildren();
			for(Object obj : chindlren) {
				if(obj instanceof TreeNodeEditPart) {
					TreeNodeEditPart sp = (TreeNodeEditPart)obj;
					TreeNode node = sp.getSemanticNode();
					if(node.equals(treeNode)) {
						toSelect.add(sp);
					}
				}
			}
		}

		try {
			// The selection runs synchronously on the display thread, so the count returned
			// describes a selection that has already been applied.
			runInProviderThread((SyncRunnable)() -> {
				DiagramUtil.selectTreeNodes(diagramEditor.getDiagramGraphicalViewer(), (List) toSelect, false);
			});
		} catch (Exception e) {
			return 0;
		}
		
		return toSelect.size();
	}

	/**
	 * Falls back to the first workbench window when none is active, as happens when this is called
	 * off the UI thread, where getActiveWorkbenchWindow returns null.
	 */
	private IWorkbenchPage getActivePage() {
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(activeWindow == null) {
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			if(windows.length > 0) {
				activeWindow = windows[0];
			}
		}
		if(activeWindow == null) {
			return null;
		}
		return activeWindow.getActivePage();
	}

	/**
	 * An empty path throws. An absolute path that is not an existing regular file returns false
	 * and opens nothing. Relative paths are not checked here; they are resolved later by
	 * ApplicationUtil.getTreeAbsolutePath. Opening runs synchronously, so its failures propagate
	 * out of this call.
	 */
	public boolean openLocalTree(String _absolutePath) throws Exception {
		if(StringUtil.isEmpty(_absolutePath)) {
			throw new IllegalArgumentException("Tree file name is empty.");
		}
		File file = new File(_absolutePath); 
		if(file.isAbsolute()) {
			if(!file.isFile()) {
				return false;
			}
		}
		runInProviderThread((SyncRunnable)() -> {
			openLocalTreeInProviderThread(_absolutePath);
		});
		return true;
	}
	
	private void openLocalTreeInProviderThread(String _absolutePath) {
		// The previous value is captured before anything changes, so that every exit path can
		// restore it.
		boolean showPythonQuestionBefore = ApplicationPrefs.getBoolean("showPythonQuestion", false);
		try {
			IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			IPath absoluteFilePath = ApplicationUtil.getTreeAbsolutePath(_absolutePath);
			// getFileForLocation returns null for locations outside the workspace. Such files are
			// first linked into the workspace through ResourcesManager, so that IDE.openEditor
			// gets an IFile.
			IFile fileInWorkspace = workspaceRoot.getFileForLocation(absoluteFilePath);
			if (fileInWorkspace == null) {
				fileInWorkspace = ResourcesManager.getInstance().linkExternalFile(absoluteFilePath, new NullProgressMonitor());
			}
			
			// showPythonQuestion is forced to true while the editor opens, and the previous value
			// is restored when the editor fires a property change with that name or opening fails.
			boolean wasOpen = this.getActivePage().findEditor(new FileEditorInput(fileInWorkspace)) != null;
			ApplicationPrefs.putBoolean("showPythonQuestion", true);

			WorkbenchPart part = (WorkbenchPart) IDE.openEditor(this.getActivePage(), fileInWorkspace, true);
			// An editor that was open already, or a tree without Python scripts, asks no question and
			// fires no property change, so the value is restored at once.
			Diagram diagram = part instanceof TreeDiagramEditor ? ((TreeDiagramEditor) part).getDiagram() : null;
			if (wasOpen || diagram == null || !SemanticUtil.containsPythonScript((TreeDocument) diagram.getElement())) {
				ApplicationPrefs.putBoolean("showPythonQuestion", showPythonQuestionBefore);
			}

			// restore the previous preference value once the editor reports this property
			part.addPartPropertyListener(new IPropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					if(event.getProperty().equals("showPythonQuestion")) {
						ApplicationPrefs.putBoolean("showPythonQuestion", showPythonQuestionBefore);						
					}
				}
			});

		} catch (Exception e) {
			// The preference is restored before rethrowing. Checked exceptions are wrapped because
			// the runnable cannot throw them.
			ApplicationPrefs.putBoolean("showPythonQuestion", showPythonQuestionBefore);
			Throwables.throwIfUnchecked(e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void saveLocalTree(String fileName) throws Exception {
		TreeDiagramEditor currentTree = getCurrentTree();
		if(currentTree == null) {
			return;
		}
		// The one-element array lets the runnable hand an exception out of syncExec, since a
		// Runnable cannot throw checked exceptions.
		Exception[] failure = new Exception[1];
		runInProviderThread((SyncRunnable)() -> {
				try {
					if(StringUtil.isEmpty(fileName)) {
						currentTree.doSave(null);
						return;
					}
					
					IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
					File file = new File(fileName); 
					IPath path = file.isAbsolute() ? 
							Path.fromOSString(file.getAbsolutePath()) : workspaceRoot.getLocation().append(file.getPath());
							
					// The path is passed through FileDialogs.checkExtension with the tree
					// extension before it is compared with the current file.
					path = FileDialogs.checkExtension(path, new String[]{"com.dradalia.tree"});
					
					if(currentTree.getEditorInput() instanceof IFileEditorInput &&
							path.equals(((IFileEditorInput) currentTree.getEditorInput()).getFile().getLocation())) {
						currentTree.doSave(null);
						return;
					}
					
					IFile treeFile =  ResourcesManager.getInstance().linkExternalFile(path, null);
					TreeDiagramEditorSaveHelper.performSaveAs(currentTree, null, null, treeFile);
				} catch (Exception e) {
					// Save errors are logged and kept, then thrown to the caller below.
					LoggingUtil.getLog().error("", e);
					failure[0] = e;
				}
			}
		);
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	public boolean delete() {
		return false;
	}


	/**
	 * Closes whichever editor is active in EditorsUtil's active page, which need not be the tree
	 * that getCurrentTree returns. The false argument closes without saving, so unsaved changes
	 * are dropped.
	 */
	public boolean close() {
		IWorkbenchPage activePage = EditorsUtil.getActivePage();
		if(activePage == null) {
			return false;
		}
		IEditorPart activeEditor = activePage.getActiveEditor();
		if(activeEditor == null) {
			return false;
		}
		
		SyncRunnable r = () -> {
			if(!activePage.closeEditor(activeEditor, false)) {
				throw new RuntimeException("Cannot close the document: " + activeEditor.getEditorInput().getName());
			} 
		};

		try {
			runInProviderThread(r);
		} catch (RuntimeException e) {
			// A refused close is reported on the remote console instead of being thrown, and the
			// method answers false.
			ConsoleManager.getInstance().getRemoteConsole().write(e.toString(), false);
			return false;
		}
		return true;
	}

	@Override
	public boolean isRollback() {
		TreeDiagramEditor currentTree = getCurrentTree();
		if(currentTree != null) {
			if (currentTree.getEditorInput() instanceof IFileEditorInput) {
				return currentTree.isRollback();
			}
		}
		return false;
	}

	@Override
	public void setRollback(final boolean _rollback) {
		TreeDiagramEditor currentTree = getCurrentTree();
		if(currentTree != null) {
			if (currentTree.getEditorInput() instanceof IFileEditorInput) {
				// Nothing is done when the flag already matches, which avoids a round trip to the
				// UI thread.
				if(currentTree.isRollback() == _rollback) {
					return;
				}
				try {
					runInProviderThread((SyncRunnable)() -> {
						currentTree.setRollback(_rollback);
					});
				} catch (Exception e) {
					// Failures are handed to ErrorHandler.wrap rather than thrown from here.
					ErrorHandler.wrap(e);
				}
			}
		}
	}

	@Override
	public boolean isCollapsed(TreeNode _treeNode) {
		if(_treeNode == null) {
			return false;
		}
		TreeDiagramEditor currentTree = getCurrentTree();
		if(currentTree != null) {
			if (currentTree.getEditorInput() instanceof IFileEditorInput) {
				// Finds the notation node for the semantic node in the diagram. A node with no
				// view counts as not collapsed.
				Node node = TreeViewUtil.findOriginalNode(currentTree.getDiagram(), _treeNode);
				if(node == null) {
					return false;
				}
				if(TreeViewUtil.isCollapsed(node)) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	@Override
	public void setCollapsed(TreeNode _treeNode, final boolean _collapsed) {
		if(_treeNode == null) {
			return;
		}
		TreeDiagramEditor diagramEditor = getCurrentTree();
		if(diagramEditor != null) {
			if (diagramEditor.getEditorInput() instanceof IFileEditorInput) {
				final TreeNodeEditPart editPart = EditorsUtil.getEditPart(diagramEditor, _treeNode);

				// Returns early when the edit part is already in the requested state, so the
				// action runs only for a real change.
				if(TreeEditUtil.isCollapsed(editPart) == _collapsed) {
					return;
				}
				
				SyncRunnable run = () -> {
					SimpleDiagramAction action = null;
					if (_collapsed) {
						// The anonymous subclasses override getSelection so the action targets
						// this edit part, whatever the viewer currently has selected.
						action = new CollapseSubtreeAction(diagramEditor) {
							@Override
							protected ISelection getSelection() {
								return new StructuredSelection(editPart);
							}
						};
					} else { 
						action = new ExpandEntireSubtreeAction(diagramEditor) {
							@Override
							protected ISelection getSelection() {
								return new StructuredSelection(editPart);
							}
						};
					}
					// refresh is called on the action before run.
					action.refresh();
					action.run();
				};
				
				runInProviderThread(run);
			}
		}
	}

	@Override
	public void runInProviderThread(final Runnable _runnable) {
		if (_runnable instanceof SyncRunnable) {
			Display.getDefault().syncExec(_runnable);
		} else {
			Display.getDefault().asyncExec(_runnable);
		}	
	}
	
	@Override
	public IStatus executeCommand(AbstractEMFOperation _command) throws ExecutionException {
		// The status starts as OK and is replaced by the result of the operation history, which
		// executes the command with no monitor or adapter info.
		IStatus[] status = new IStatus[] { Status.OK_STATUS };
		try {
			runInProviderThread((SyncRunnable)() -> {
				try {
					status[0] = OperationHistoryFactory.getOperationHistory().execute(_command, null, null);
				} catch (ExecutionException e) {
					// The checked exception is wrapped so that it can leave the Runnable.
					throw new RuntimeException(e);
				}
			});
		} catch(RuntimeException e) {
			// The causal chain is searched because the ExecutionException may be nested under more
			// than one wrapper. The first one found is rethrown as the checked exception; any
			// other runtime exception is rethrown unchanged.
			for(Throwable cause : Throwables.getCausalChain(e)) {
				if(cause instanceof ExecutionException) {
					throw (ExecutionException)cause;
				}
			}
			throw e;
		}
		
		return status[0];
	}
}
