/*
 * Adapts the diagram framework's global delete, cut, copy and paste actions to the tree diagram
 * editor. Static state is shared by every handler instance: five subtree clipboards and the index
 * of the active one. A copy fills the system clipboard and then stores, in the active subtree
 * clipboard, the gap widths of the selected views and the name IDs of the top selected branches.
 * Delete sends all selected tree node parts through one group request and first moves the
 * selection to a parent node. Paste runs its command on the diagram command stack right away and
 * returns no command.
 */
package com.dradalia.treeagepro.ui.editors.diagram.providers;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.CloneNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DeferredCommand;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DoneCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.NoteEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TableEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.layout.TreeDiagramScrollingGraphicalViewer;
import com.dradalia.treeagepro.ui.editors.diagram.requests.PasteViewRequestEx;
import com.dradalia.treeagepro.ui.editors.diagram.util.CommandUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.ui.views.Explorer;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gmf.runtime.common.core.command.AbstractCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.core.command.UnexecutableCommand;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.ClipboardContentsHelper;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.ClipboardManager;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalActionId;
import org.eclipse.gmf.runtime.common.ui.services.action.global.GlobalActionContext;
import org.eclipse.gmf.runtime.common.ui.services.action.global.IGlobalActionContext;
import org.eclipse.gmf.runtime.common.ui.services.action.global.IGlobalActionHandler;
import org.eclipse.gmf.runtime.common.ui.util.CustomData;
import org.eclipse.gmf.runtime.common.ui.util.CustomDataTransfer;
import org.eclipse.gmf.runtime.common.ui.util.ICustomData;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.INodeEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.commands.CopyCommand;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramCommandStack;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.diagram.ui.providers.DiagramGlobalActionHandler;
import org.eclipse.gmf.runtime.diagram.ui.render.clipboard.AWTClipboardHelper;
import org.eclipse.gmf.runtime.diagram.ui.render.clipboard.DiagramImageGenerator;
import org.eclipse.gmf.runtime.diagram.ui.render.internal.DiagramUIRenderPlugin;
import org.eclipse.gmf.runtime.diagram.ui.render.internal.l10n.DiagramUIRenderMessages;
import org.eclipse.gmf.runtime.diagram.ui.render.util.DiagramImageUtils;
import org.eclipse.gmf.runtime.diagram.ui.render.util.ImageClipboardContentsHelper;
import org.eclipse.gmf.runtime.diagram.ui.requests.PasteViewRequest;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.Size;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class EditDiagramGlobalActionHandler extends DiagramGlobalActionHandler {

	/**
	 * Built once and shared by all handlers. It is indexed from zero, while the public clipboard
	 * accessors count from one.
	 */
	private static final ArrayList<SubtreeClipboard> SUBTREE_CLIPBOARDS = SubtreeClipboard.setupClipboards(5);
	/**
	 * Zero-based index into SUBTREE_CLIPBOARDS. For example, setActiveClipboard(1) stores 0 and
	 * getActiveClipboard() then returns 1.
	 */
	private static int activeClipboard = 0;
	public static final String PROP_ACTIVE_CLIPBOARD = "PropertyActiveClipboard";

	/**
	 * Takes a one-based number from 1 to the clipboard count, then calls getData on the newly
	 * active clipboard. A number outside that range makes the next ArrayList.get throw
	 * IndexOutOfBoundsException.
	 */
	public static void setActiveClipboard(int activeClipboard) {
		EditDiagramGlobalActionHandler.activeClipboard = activeClipboard - 1;
		SubtreeClipboard subtreeClipboard = getActiveSubtreeClipboard();
		subtreeClipboard.getData();
	}

	public static int getActiveClipboard() {
		return EditDiagramGlobalActionHandler.activeClipboard + 1;
	}

	/**
	 * Switches clipboards only for the work already queued on the UI thread, because asyncExec
	 * restores the saved number later. With five clipboards, size() - 1 is 4, so the fourth
	 * clipboard (index 3) becomes active.
	 */
	public static void setCloneClipboard() {
		int activeClipboardTemp = getActiveClipboard();
		setActiveClipboard(SUBTREE_CLIPBOARDS.size() - 1);
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			setActiveClipboard(activeClipboardTemp);
		});
	}

	/**
	 * Reads from whichever clipboard is active at call time, so switching clipboards changes the
	 * result.
	 */
	public static ArrayList<String> getCopiedTopBranchesNameIDs() {
		final SubtreeClipboard subtreeClipboard = getActiveSubtreeClipboard();
		return subtreeClipboard.getCopiedTopBranchesNameIDs();
	}

	public static SubtreeClipboard getActiveSubtreeClipboard() {
		return SUBTREE_CLIPBOARDS.get(activeClipboard);
	}

	public static ArrayList<String> getPastedTopBranchesNameIDs() {
		final SubtreeClipboard subtreeClipboard = getActiveSubtreeClipboard();
		return subtreeClipboard.getPastedTopBranchesNameIDs();
	}

	/**
	 * Keeps only the top branches, meaning roots with a parent that is not itself selected. Each
	 * one is keyed by its position among its parent's children, so the TreeMap lists them in
	 * ascending position order. Roots without a parent are dropped.
	 */
	private static void setSortedTopBranchesNameIDs(final ArrayList<TreeNode> roots) {
		TreeMap<Integer, TreeNode> map = new TreeMap<>();
		for (TreeNode root : roots) {
			if (root.getParent() != null && !roots.contains(root.getParent())) {
				int index = root.getParent().getChildren().indexOf(root);
				final Set<Integer> keys = map.keySet();

				// keys is a live view of the map, so positions taken by earlier roots are seen
				// here. For example, A at position 2 under P, B at position 2 under Q and C at
				// position 0 under P get keys 2, 3 and 0, and the order is C, A, B.
				while (keys.contains(index)) {
					index++;
				}

				map.put(index, root);
			}
		}

		ArrayList<String> nameIDs = new ArrayList<String>();
		for (Map.Entry<Integer, TreeNode> entry : map.entrySet()) {
			nameIDs.add(entry.getValue().getNameID());
		}

		final SubtreeClipboard subtreeClipboard = getActiveSubtreeClipboard();
		subtreeClipboard.setCopiedTopBranchesNameIDs(nameIDs);

		// initially, the pasted nameIDs are the same as copied
		subtreeClipboard.setPastedTopBranchesNameIDs(new ArrayList<String>(nameIDs));

		// The map handed on here holds the possibly bumped positions, not always the raw child
		// indexes.
		subtreeClipboard.setPastingMetadata(roots, map);
	}

	/**
	 * The copied and pasted lists are aligned by index, as set up by setSortedTopBranchesNameIDs.
	 * The new ID replaces the entry at the first position of oldNameID. The method returns false
	 * and changes nothing when oldNameID was not copied.
	 */
	public static boolean setPasteNodeNameID(String oldNameID, String nameID) {
		final SubtreeClipboard subtreeClipboard = getActiveSubtreeClipboard();
		ArrayList<String> copiedNameIDs = subtreeClipboard.getCopiedTopBranchesNameIDs();
		ArrayList<String> pastedNameIDs = subtreeClipboard.getPastedTopBranchesNameIDs();

		int index = copiedNameIDs.indexOf(oldNameID);
		if (index >= 0) {
			pastedNameIDs.set(index, nameID);
		}

		return (index >= 0);
	}

	public static void setSelectedGaps(final List<Integer> gaps) {
		final SubtreeClipboard subtreeClipboard = getActiveSubtreeClipboard();
		subtreeClipboard.setSelectedGaps(gaps);
	}

	public static List<Integer> getSelectedGaps() {
		final SubtreeClipboard subtreeClipboard = getActiveSubtreeClipboard();
		return subtreeClipboard.getSelectedGaps();
	}

	/**
	 * Each call creates a new handler. The clipboard state is static, so all handlers still share
	 * it.
	 */
	public static class Provider extends BaseDiagramGlobalActionHandlerProvider {

		@Override
		protected IGlobalActionHandler createGlobalActionHandler() {
			return new EditDiagramGlobalActionHandler();
		}
	}

	/**
	 * Requires a diagram part with a diagram and edit rights from LicenseModeUtil. Delete and cut
	 * are refused while a TreeDiagramEditor is in rollback. Any exception is logged and the answer
	 * is false.
	 */
	@Override
	public boolean canHandle(final IGlobalActionContext context) {
		try {
			final IGlobalActionContext newContext = getContext(context);

			final IWorkbenchPart part = newContext.getActivePart();
			if (part instanceof IDiagramWorkbenchPart && ((IDiagramWorkbenchPart) part).getDiagram() != null
					&& LicenseModeUtil.canEdit()) {

				final String actionId = newContext.getActionId();
				if (part instanceof TreeDiagramEditor && (actionId.equals(GlobalActionId.DELETE)
						|| actionId.equals(GlobalActionId.CUT)) && ((TreeDiagramEditor) part).isRollback()) {
					return false;
				}

				if (actionId.equals(GlobalActionId.DELETE) || actionId.equals(GlobalActionId.CUT)) {
					// Reads the original context's selection. This holds the same elements as
					// newContext's, only in a different order, and only their types matter here.
					final ISelection selection = context.getSelection();
					if (!(selection instanceof IStructuredSelection)) {
						return super.canHandle(newContext);
					}

					final IStructuredSelection structuredSelection = (IStructuredSelection) selection;
					// An empty selection, or a single element that is neither a tree node nor a
					// note, cannot be deleted or cut.
					if (structuredSelection.isEmpty() || (structuredSelection.size() == 1
							&& !(structuredSelection.getFirstElement() instanceof TreeNodeEditPart)
							&& !(structuredSelection.getFirstElement() instanceof NoteEditPart))) {
						return false;
					}
				}

				if (actionId.equals(GlobalActionId.DELETE)) {
					// Delete is allowed only when a delete command can actually be built and is
					// executable.
					return canDelete(newContext);
				} else {
					return super.canHandle(newContext);
				}
			}
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}

		return false;
	}

	/**
	 * Only delete and paste are built here; the other actions go to the superclass. A part that is
	 * not a diagram part yields null.
	 */
	@Override
	public ICommand getCommand(final IGlobalActionContext context) {
		final IGlobalActionContext newContext = getContext(context);

		final IWorkbenchPart part = newContext.getActivePart();
		if (part instanceof IDiagramWorkbenchPart) {
			final String actionId = newContext.getActionId();
			if (actionId.equals(GlobalActionId.DELETE)) {
				return getDeleteCommand(newContext, (IDiagramWorkbenchPart) part);
			}

			if (actionId.equals(GlobalActionId.PASTE)) {
				// getPasteCommand runs the paste itself and returns null, so the caller gets no
				// command to run.
				return getPasteCommand(context, (IDiagramWorkbenchPart) part);
			}

			return super.getCommand(newContext);
		}

		return null;
	}

	/**
	 * The cast holds because canHandle reaches this point only for an IDiagramWorkbenchPart.
	 */
	protected boolean canDelete(IGlobalActionContext context) {
		ICommand cmd = getDeleteCommand(context, (IDiagramWorkbenchPart) context.getActivePart());
		if (null != cmd && cmd.canExecute()) {
			return true;
		}
		return false;
	}

	/**
	 * Tree node parts go together into one command from the overload below. Every other part adds
	 * the command its own edit part returns for a plain REQ_DELETE. If the tree node command
	 * cannot be built, the whole delete is unexecutable.
	 */
	protected static ICommand getDeleteCommand(final IGlobalActionContext context, IDiagramWorkbenchPart diagramPart) {
		/*
		 * The tree node parts are deleted together through one group request on
		 * their target edit part; any other parts use the default delete request.
		 */
		final List<TreeNodeEditPart> treeNodeParts = new ArrayList<>();
		final List<EditPart> otherParts = new ArrayList<>();
		CommandUtil.split(context.getSelection(), treeNodeParts, otherParts);
		CompositeTransactionalCommand returnCommand = getDeleteCommand(diagramPart, treeNodeParts);
		if (null == returnCommand) {
			return UnexecutableCommand.INSTANCE;
		}

		/*
		 * If there are other EditParts that can be deleted, we use the defaults.
		 */
		if (!otherParts.isEmpty()) {
			final GroupRequest request = new GroupRequest(RequestConstants.REQ_DELETE);
			for (EditPart editPart : otherParts) {
				returnCommand.add(new CommandProxy(editPart.getCommand(request)));
			}
		}

		// reduce() can simplify a composite with a single child down to that child.
		return returnCommand.reduce();
	}

	/**
	 * Returns null when the part has no transactional editing domain, when no edit part accepts
	 * the group request, or when that part returns no command. With no tree node parts it returns
	 * an empty composite.
	 */
	public static CompositeTransactionalCommand getDeleteCommand(IDiagramWorkbenchPart diagramPart,
			List<TreeNodeEditPart> treeNodeParts) {
		final TransactionalEditingDomain editingDomain = getEditingDomain(diagramPart);
		if (null == editingDomain) {
			return null;
		}

		CompositeTransactionalCommand compositeCommand = new CompositeTransactionalCommand(editingDomain,
				Messages.cmd_EditDiagramGlobalActionHandler_cmd_deleteElements);
		// Lets this command run inside an enclosing transaction, such as the cut composite,
		// instead of opening its own.
		compositeCommand.setReuseParentTransaction(true);

		if (!treeNodeParts.isEmpty()) {
			// The custom request type must be understood by whichever edit part the diagram edit
			// part picks as target.
			final GroupRequest request = new GroupRequest("delete tree nodes");
			request.setEditParts(treeNodeParts);
			EditPart targetEditPart = diagramPart.getDiagramEditPart().getTargetEditPart(request);
			if (targetEditPart == null) {
				return null;
			}

			// Computed before anything is deleted, while all the selected parts still exist.
			final Optional<TreeNodeEditPart> nodeToSelect = EditorsUtil.findTopParentNodeFor(treeNodeParts);

			// Added before the delete itself, so the selection moves to the chosen parent node
			// before the selected nodes disappear.
			compositeCommand.add(new CommandProxy(new DeferredCommand(
					Messages.cmd_EditDiagramGlobalActionHandler_cmd_deleteElements) {

				@Override
				protected Command createCommand() {
					// Assumes the target's viewer is the tree diagram viewer; any other viewer
					// type would fail this cast.
					TreeDiagramScrollingGraphicalViewer viewer = (TreeDiagramScrollingGraphicalViewer) targetEditPart
							.getViewer();
					viewer.getSelectionManager().deselectAll();
					nodeToSelect.ifPresent(topNode -> viewer.getSelectionManager().appendSelection(topNode));
					// The deferred step only changes the selection, so it hands back a command
					// that is already done with an OK result.
					return new ICommandProxy(new DoneCommand(CommandResult.newOKCommandResult()));
				}

			}));

			Command tempCommand = targetEditPart.getCommand(request);
			if (null == tempCommand) {
				return null;
			}
			compositeCommand.add(new CommandProxy(tempCommand));
		}
		return compositeCommand;
	}

	/**
	 * For each selected part, the part chosen as target produces a paste command, and all of them
	 * run as one compound command on the diagram command stack, so a single undo reverts the whole
	 * paste. The selection must be structured; canPaste's checkPasteCommand requires that.
	 */
	private ICommand getPasteCommand(final IGlobalActionContext context, final IDiagramWorkbenchPart diagramPart) {
		PasteViewRequest request = createPasteViewRequest();
		List<?> selectedEditParts = ((IStructuredSelection) context.getSelection()).toList();

		CompoundCommand compoundCmd = new CompoundCommand();
		for (EditPart nextEP : (List<EditPart>) selectedEditParts) {
			EditPart targetEP = nextEP.getTargetEditPart(request);
			Command cmd = targetEP.getCommand(request);
			if (null != cmd) {
				compoundCmd.add(cmd);
			}
		}

		if (!compoundCmd.isEmpty()) {
			diagramPart.getDiagramEditDomain().getDiagramCommandStack().execute(compoundCmd);

			// Invalidating and then validating forces the diagram figure to lay out now rather
			// than on a later update.
			diagramPart.getDiagramEditPart().getFigure().invalidate();
			diagramPart.getDiagramEditPart().getFigure().validate();

			// Selects the views the executed commands returned, that is, the pasted elements.
			List<?> resultViews = DiagramCommandStack.getReturnValues(compoundCmd);
			selectAddedObject(diagramPart.getDiagramGraphicalViewer(), resultViews);
		}

		return null;
	}

	/**
	 * Table parts are removed before the superclass maps edit parts to views, so tables are never
	 * copied or cut as views.
	 */
	@Override
	protected List getSelectedViews(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			List<?> selectedEditParts = ((StructuredSelection) selection).toList();
			selectedEditParts = transformSelection(selectedEditParts);

			selection = new StructuredSelection(selectedEditParts);
		}

		return super.getSelectedViews(selection);
	}

	/**
	 * True only when some selected element is a ShapeEditPart whose View is attached to a
	 * resource. Node parts that are not shapes, and views with no resource, are skipped. An empty
	 * selection gives false.
	 */
	protected boolean hasAnySelectedViews(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return false;
		}

		for (Object next : (IStructuredSelection) selection) {
			if (next instanceof INodeEditPart || next instanceof ShapeEditPart) {
				View view = ((IAdaptable) next).getAdapter(View.class);
				if (view == null || view.eResource() == null) {
					continue;
				}

				if ((next instanceof ShapeEditPart)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds a context with the notes sorted last in the selection and, for the
	 * Explorer, the tree diagram editor as the active part.
	 */
	protected IGlobalActionContext getContext(final IGlobalActionContext currentContext) {
		final List<?> selectedEditParts;
		if (currentContext.getSelection() instanceof StructuredSelection) {
			selectedEditParts = ((StructuredSelection) currentContext.getSelection()).toList();
		} else {
			selectedEditParts = Collections.emptyList();
		}

		// Make sure actions (e.g., copy) on notes always come after others.
		selectedEditParts.sort(Comparator.comparing(NoteEditPart.class::isInstance));

		final StructuredSelection structuredSelection = new StructuredSelection(selectedEditParts);

		// From the Explorer, the action runs against the TreeDiagramEditor that the Explorer
		// adapts to, and that adapter may be null.
		if (currentContext.getActivePart() instanceof Explorer) {
			final IWorkbenchPart workbenchPart = (IWorkbenchPart) ((Explorer) currentContext.getActivePart())
					.getAdapter(TreeDiagramEditor.class);
			return new GlobalActionContext(workbenchPart, structuredSelection, currentContext.getLabel(),
					currentContext.getActionId());
		} else {
			return new GlobalActionContext(currentContext.getActivePart(), structuredSelection,
					currentContext.getLabel(), currentContext.getActionId());
		}
	}

	/**
	 * Transforms the selection by removing the table EditParts from a given set
	 * of EditParts.
	 */
	public static List<?> transformSelection(final List<?> selectedEditParts) {
		// Removes from a copy while iterating the original, so the loop never edits the list it
		// walks. remove(Object) deletes one equal entry per table part found.
		List<Object> transformedEditParts = new ArrayList<>(selectedEditParts);
		for (Object next : selectedEditParts) {
			if (next instanceof TableEditPart) {
				transformedEditParts.remove(next);
			}
		}

		return transformedEditParts;
	}

	/**
	 * Even when the superclass cannot paste, an image under "Drawing Surface" still qualifies when
	 * image copy is supported. In every case, each selected part must also accept the paste.
	 */
	@Override
	protected boolean canPaste(final IGlobalActionContext context) {
		final boolean superCanRun = super.canPaste(context);
		if (!superCanRun) {
			if (!AWTClipboardHelper.getInstance().isImageCopySupported()) {
				return false;
			}

			ClipboardManager clipBoardMgr = ClipboardManager.getInstance();
			if (!clipBoardMgr.doesClipboardHaveData("Drawing Surface",
					(ImageClipboardContentsHelper.getInstance()))) {
				return false;
			}
		}

		if (!checkPasteCommand(context.getSelection())) {
			return false;
		}

		return true;
	}

	/**
	 * Tests to determine if any EditParts do not know how to do a paste.
	 */
	private boolean checkPasteCommand(ISelection selection) {
		// The selection must be a non-empty structured selection made up only of edit parts. Any
		// tree node inside an external subtree, or any part whose paste command is missing or not
		// executable, rejects the whole paste.
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			final IStructuredSelection structuredSelection = (IStructuredSelection) selection;

			for (Object next : structuredSelection) {
				if (!(next instanceof EditPart)) {
					return false;
				}
			}

			// check if any editparts do not know how to do paste
			PasteViewRequest request = createPasteViewRequest();
			{
				for (Object next : structuredSelection) {
					EditPart currentEditPart = (EditPart) next;
					if (currentEditPart instanceof TreeNodeEditPart
							&& SemanticUtil.isInExternalSubtree(((TreeNodeEditPart) currentEditPart).getSemanticNode())) {
						return false;
					}
					Command command = currentEditPart.getCommand(request);
					if (null != command && command.canExecute()) {
						continue;
					}
					return false;
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Looks for clipboard data in this order: "Drawing Surface" with the default helper, then
	 * "COMMON_FORMAT", then the "Drawing Surface" image when image copy is supported. The data can
	 * still be null after all three. The plain request is built first only to copy its data and
	 * extended data into the PasteViewRequestEx.
	 */
	protected PasteViewRequest createPasteViewRequest() {
		ICustomData[] dataArr = ClipboardManager.getInstance().getClipboardData("Drawing Surface",
				ClipboardContentsHelper.getInstance());
		if (dataArr == null) {
			dataArr = ClipboardManager.getInstance().getClipboardData("COMMON_FORMAT",
					ClipboardContentsHelper.getInstance());
		}
		if (dataArr == null && AWTClipboardHelper.getInstance().isImageCopySupported()) {
			dataArr = ClipboardManager.getInstance().getClipboardData("Drawing Surface",
					ImageClipboardContentsHelper.getInstance());
		}
		PasteViewRequest pvr = new PasteViewRequest(dataArr);
		PasteViewRequestEx pvrEx = new PasteViewRequestEx(pvr.getData());
		pvrEx.setExtendedData(pvr.getExtendedData());
		return pvrEx;
	}

	/**
	 * Copy and cut share one test: at least one shape in the selection has an attached view.
	 */
	protected boolean canCopy(IGlobalActionContext context) {
		return hasAnySelectedViews(context.getSelection());
	}

	protected boolean canCut(IGlobalActionContext context) {
		return hasAnySelectedViews(context.getSelection());
	}

	/**
	 * Null or empty views mean an image of the whole diagram. Otherwise each view is mapped to its
	 * edit part through the registry of the active tree diagram editor's viewer, and the parts are
	 * sorted by z-order in the printable layers before rendering. Running out of memory is logged
	 * and reported in a dialog, and the method then returns null.
	 */
	protected java.awt.Image getImageData(final View diagram, final List<?> views, final DiagramEditPart part) {
		boolean copyEntire = (views == null || views.isEmpty());

		Map<?, ?> emp = EditorsUtil.getActiveTreeDiagramEditor().getDiagramEditPart().getViewer()
				.getEditPartRegistry();

		List<EditPart> eps = new ArrayList<>(copyEntire ? 0 : views.size());
		if (!copyEntire) {
			for (ListIterator<?> iter = views.listIterator(); iter.hasNext();) {
				eps.add((EditPart) emp.get(iter.next()));
			}
		}
		DiagramImageGenerator imgGenerator = new DiagramImageGenerator(part);
		java.awt.Image image = null;
		try {
			if (copyEntire) {
				image = imgGenerator.createAWTImageForDiagram();
			} else {
				DiagramImageUtils.zOrderSort(eps, LayerManager.Helper.find(part).getLayer(LayerConstants.PRINTABLE_LAYERS));
				image = imgGenerator.createAWTImageForParts(eps);
			}
		} catch (OutOfMemoryError e) {
			String message = DiagramUIRenderMessages.CopyAction_UnableToCopyImageMessage;
			Log.error(DiagramUIRenderPlugin.getInstance(), IStatus.ERROR, message, e);
			MessageDialog.openInformation(null, DiagramUIRenderMessages.CopyAction_ErrorDialogTitle, message);
		}

		return image;
	}

	/**
	 * Returns null when the part has no editing domain provider or when its domain is not
	 * transactional.
	 */
	private static TransactionalEditingDomain getEditingDomain(IDiagramWorkbenchPart diagramPart) {
		TransactionalEditingDomain editingDomain = null;
		IEditingDomainProvider diagramEditingDomainProvider = diagramPart
				.getAdapter(IEditingDomainProvider.class);

		if (diagramEditingDomainProvider != null) {
			EditingDomain e = diagramEditingDomainProvider.getEditingDomain();
			if (e instanceof TransactionalEditingDomain) {
				editingDomain = (TransactionalEditingDomain) e;
			}
		}

		return editingDomain;
	}

	/**
	 * Returns null without a transactional domain. The result runs the clipboard copy first and
	 * then the step that records gaps and top branch IDs. A tree node inside an external subtree,
	 * or an external subtree node with children, makes the whole copy unexecutable.
	 */
	protected ICommand getCopyCommand(final IGlobalActionContext context, final IDiagramWorkbenchPart diagramPart,
			final boolean isUndoable) {
		final TransactionalEditingDomain editingDomain = getEditingDomain(diagramPart);
		if (editingDomain == null) {
			return null;
		}

		final String actionId = context.getActionId();
		final List<?> sel = getSelectedViews((IStructuredSelection) context.getSelection());

		CopyCommand copyCommand = new CopyCommand(editingDomain, context.getLabel(), diagramPart.getDiagram(), sel) {

			// CloneNode entries are left out and the rest are cast to Node. The views are written
			// as a string under "Drawing Surface", with an optional image added only for the copy
			// verb. The image is drawn from sel, not from the filtered list.
			protected void copyToClipboard(List list) {
				if (list == null || list.isEmpty()) {
					return;
				}

				List<Node> nodeList = new ArrayList<>(list.size());
				for (Object next : list) {
					if (!(next instanceof CloneNode)) {
						nodeList.add((Node) next);
					}
				}

				if (nodeList.isEmpty()) {
					return;
				}

				ICustomData primaryData = new CustomData("Drawing Surface",
						copyViewsToString(nodeList).getBytes());

				Image image = null;

				try {
					if (actionId.equals(GlobalActionId.COPY) // only if it is "copy" verb
							&& AWTClipboardHelper.getInstance().isImageCopySupported()) {
						boolean checkSize = false;
						List copyViews = sel;

						// Fewer than 100 views always get an image. Larger selections keep only
						// visible nodes, if any are visible, and get an image only when under 200
						// remain. For example, 150 views with 120 visible give an image of 120,
						// while 300 visible views give none.
						if (copyViews.size() >= 100) {
							// Let's reduce size of the list and copy visible elements only
							List copyViewsCopy = new ArrayList();
							for (Object next : copyViews) {
								if (next instanceof Node && ((Node) next).isVisible()) {
									copyViewsCopy.add((Node) next);
								}
							}
							if (!copyViewsCopy.isEmpty()) {
								copyViews = copyViewsCopy;
							}

							if (copyViews.size() < 200) {
								checkSize = true;
							}
						} else {
							checkSize = true;
						}

						if (checkSize) {
							image = getImageData(diagramPart.getDiagram(), copyViews, diagramPart.getDiagramEditPart());
						}
					}
				} catch (Exception e) {
					LoggingUtil.getLog().error("", e);
					image = null;
				}

				if (image != null) {
					ClipboardManager.getInstance().addToCache(new ICustomData[] { primaryData, new ImageSelection(image) },
							CustomDataTransfer.getInstance());
				} else {
					ClipboardManager.getInstance().addToCache(new ICustomData[] { primaryData },
							CustomDataTransfer.getInstance());
				}
			}

			// Cut passes true; the copy-only path is not shown.
			public boolean canUndo() {
				return isUndoable;
			}

			public boolean canRedo() {
				return isUndoable;
			}

			// When undoable, undo does no work and reports OK, so the clipboard contents stay as
			// they are.
			@Override
			protected IStatus doUndo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				if (isUndoable) {
					return Status.OK_STATUS;
				} else {
					return super.doUndo(monitor, info);
				}
			}

			@Override
			protected IStatus doRedo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				if (isUndoable) {
					return Status.OK_STATUS;
				} else {
					return super.doRedo(monitor, info);
				}
			}
		};

		CompositeCommand composite = new CompositeCommand(context.getLabel());
		composite.compose(copyCommand);

		// gaps stays aligned with selected: a Node contributes its layout width, or null when it
		// has no constraint, and any other element contributes null.
		final List<?> selected = getSelectedViews(context.getSelection());

		final List<Integer> gaps = new LinkedList<Integer>();
		final ArrayList<TreeNode> roots = new ArrayList<TreeNode>();

		for (Object next : selected) {
			if (next instanceof Node) {
				Node node = (Node) next;

				{
					Object element = node.getElement();
					if (element instanceof TreeNode) {
						final TreeNode treeNode = (TreeNode) element;
						if (SemanticUtil.isInExternalSubtree(treeNode)) {
							return UnexecutableCommand.INSTANCE;
						} else if (SemanticUtil.isExternalSubtreeNode(treeNode) && !treeNode.getChildren().isEmpty()) { // has child subtrees
							return UnexecutableCommand.INSTANCE;
						}

						roots.add(treeNode);
					}
				}

				Object layout = node.getLayoutConstraint();
				gaps.add(layout == null ? null : ((Size) layout).getWidth());
			} else {
				gaps.add(null);
			}
		}

		// Runs after the clipboard copy and calls setData on the active clipboard before storing
		// gaps and branch IDs. Both undo and redo only clear the gap list of whichever clipboard
		// is active at that moment; redo does not store the gaps again.
		AbstractCommand storeGapsCommand = new AbstractCommand(Messages.cmd_EditDiagramGlobalActionHandler_cmd_storeGaps) {

			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable info) {
				getActiveSubtreeClipboard().setData();
				setSelectedGaps(gaps);
				setSortedTopBranchesNameIDs(roots);
				return CommandResult.newOKCommandResult();
			}

			@Override
			protected CommandResult doRedoWithResult(IProgressMonitor progressMonitor, IAdaptable info) {
				getSelectedGaps().clear();
				return CommandResult.newOKCommandResult();
			}

			@Override
			protected CommandResult doUndoWithResult(IProgressMonitor progressMonitor, IAdaptable info) {
				getSelectedGaps().clear();
				return CommandResult.newOKCommandResult();
			}
		};

		composite.compose(storeGapsCommand);

		return composite.reduce();
	}

	/**
	 * Copies with undo and redo allowed, then deletes, so the clipboard is filled before the nodes
	 * are removed. Without an editing domain the cut is unexecutable.
	 */
	protected ICommand getCutCommand(final IGlobalActionContext context, IDiagramWorkbenchPart diagramPart) {
		ICommand returnCommand = getCopyCommand(context, diagramPart, true);
		if (returnCommand == null) {
			return UnexecutableCommand.INSTANCE;
		}
		ICommand delCommand = getDeleteCommand(context, diagramPart);
		if (delCommand == null) {
			return UnexecutableCommand.INSTANCE;
		} else {
			CompositeCommand composite = new CompositeCommand(context.getLabel());
			composite.compose(returnCommand);
			composite.compose(delCommand);
			returnCommand = composite.reduce();
		}
		return returnCommand;
	}

}
