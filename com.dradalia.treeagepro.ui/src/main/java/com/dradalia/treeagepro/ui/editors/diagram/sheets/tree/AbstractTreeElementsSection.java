/*
 * Builds a property-sheet section that puts a categories tree and a tree-elements editor side by
 * side in a horizontal splitter, and lets the user file elements into categories by drag and drop.
 * createControls builds both editors, makes the search box filter both, starts with the categories
 * pane hidden behind a toggle button, and registers the drag source on the elements editor.
 * setInput must follow it: it rebuilds the drop adapter on the categories tree and passes the
 * current document and node to both editors. Subclasses supply the tree type, the columns, the
 * editor setup, the add/edit dialog and the lookup of an element by name, which text drops use.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree;

import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.AbstractModelListeningPropertySection;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst.TreeType;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.categories.CategoriesEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.JFaceTreeElementsEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor;
import com.dradalia.treeagepro.ui.editors.util.CommandUtils;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.Collections;
import java.util.Optional;

import org.eclipse.compare.Splitter;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.edit.ui.dnd.EditingDomainViewerDropAdapter;
import org.eclipse.emf.edit.ui.dnd.LocalTransfer;
import org.eclipse.emf.edit.ui.dnd.ViewerDragAdapter;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public abstract class AbstractTreeElementsSection extends AbstractModelListeningPropertySection {

	private Splitter sashForm;
	/**
	 * True only between a dragStart that allowed a drag from the elements editor and its
	 * dragFinished; the drop adapter's dragOver reads it, so text dragged in from anywhere else
	 * gets no-drop feedback.
	 */
	private boolean dndFlag;

	protected abstract TreeType getTreeType();

	public abstract ColumnDescriptor[] getColumns();

	public abstract void openAddEditDialog(Object element);

	public abstract void configureEditor();

	/**
	 * Maps one name ID, as written by dragSetData, back to its element; drop calls it once for
	 * each dropped line.
	 */
	protected abstract TreeElement findElement(String string);

	/**
	 * Splitter weights when categories are shown: 30% categories pane, 70% elements pane, in the
	 * order the two editors are created.
	 */
	private final int[] weights = { 30, 70 };
	/**
	 * A weight of 0 collapses the categories pane.
	 */
	private final int[] weightsHide = new int[] { 0, 100 };

	private ToolItem buttonHide;
	private CategoriesEditor categoriesEditor;
	protected TreeElementsEditor treeElementsEditor;
	/**
	 * Kept so the next createDropAdapter can dispose it, because SWT allows only one DropTarget
	 * per control and setInput runs again on each new selection.
	 */
	private DropTarget dropTarget;
	private EditingDomainViewerDropAdapter dropListener;

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		// super.setInput comes first because every step below reads getTreeDocument or
		// getTreeNode; a null node is passed on as an empty Optional.
		super.setInput(part, selection);
		createDropAdapter();
		updateColumnLabels();
		configureEditor();
		categoriesEditor.setTreeDocument(getTreeDocument());
		treeElementsEditor.setTreeDocument(getTreeDocument());
		treeElementsEditor.setTreeNode(Optional.ofNullable(getTreeNode()));
	}

	@Override
	protected void setEditingText(boolean edit) {
		treeElementsEditor.setEditingText(edit);
	}

	@Override
	public void refresh() {
		super.refresh();

		// A NullPointerException from the categories refresh is logged and swallowed, so the
		// elements editor below is still refreshed.
		try {
			if (categoriesEditor != null && !categoriesEditor.isDisposed()) {
				categoriesEditor.refresh();
			}
		} catch (NullPointerException e) {
			LoggingUtil.getLog().error("", e);
		}
		if (treeElementsEditor != null && !treeElementsEditor.isDisposed()) {
			// Editability is recomputed on each refresh, so it follows the section's current
			// enabled state.
			treeElementsEditor.setEditable(isEnabled());
			treeElementsEditor.refresh();
		}
	}

	public void selectTreeElement(Object element) {
		treeElementsEditor.selectTreeElement(element);
	}

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		// The categories editor is created first so that it becomes the splitter's first pane, the
		// one the first weight sizes.
		this.sashForm = DialogUtilities.createSashForm(parent, SWT.HORIZONTAL);
		this.sashForm.setLayout(new GridLayout());
		this.categoriesEditor = new CategoriesEditor(sashForm, getTreeType());
		this.treeElementsEditor = createElementsEditor(sashForm);
		// The hide button and search box belong to the elements editor, so both must exist before
		// the listeners below attach to them.
		this.buttonHide = this.treeElementsEditor.getButtonHide();
		addSearchListener(this.treeElementsEditor.getSearch());
		createHideCategoriesListener();
		createDragAndDropAction();
	}

	protected TreeElementsEditor createElementsEditor(Composite sashForm) {
		// Builds on the sashForm field, which createControls sets before calling this method.
		return new JFaceTreeElementsEditor(this.sashForm, getTreeType(), getColumns(), this);
	}

	protected void addSearchListener(Text search) {
		search.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {

				String text = search.getText();
				// When the box holds exactly the hint text, stripping the prefix leaves an empty
				// string, so the hint never acts as a filter; any other text is used unchanged.
				if (text.equals(Messages.dlg_VariablesTreeSection_typeFilterText)) {
					if (text.startsWith(Messages.dlg_VariablesTreeSection_typeFilterText)) {
						text = text.substring(Messages.dlg_VariablesTreeSection_typeFilterText.length());
					}
					if (text.endsWith(Messages.dlg_VariablesTreeSection_typeFilterText)) {
						text = text.substring(0, text.length() - Messages.dlg_VariablesTreeSection_typeFilterText.length());
					}
				}

				// Both editors get the same filter text.
				treeElementsEditor.setFilterText(text);
				categoriesEditor.setFilterText(text);
			}
		});
	}

	private void createHideCategoriesListener() {
		// Starts hidden and disabled whatever the button's state; only a later toggle shows the
		// pane.
		this.sashForm.setWeights(this.weightsHide);
		this.sashForm.setVisible(this.categoriesEditor, false);
		this.categoriesEditor.setEnabled(false);

		buttonHide.addSelectionListener((SimpleSelectionListener) () -> {
			// Selected shows the pane at 30/70 with a resize tooltip; unselected collapses it back
			// to 0/100 and disables it.
			if (buttonHide.getSelection()) {
				categoriesEditor.setEnabled(true);
				sashForm.setWeights(weights);
				sashForm.setToolTipText(Messages.dlg_AbstractTreeElementsSection_dragToResizeCategoriesSection);
				buttonHide.setToolTipText(Messages.dlg_VariablesTreeSection_hideCategoriesTree);
				sashForm.setVisible(categoriesEditor, true);
			} else {
				sashForm.setWeights(weightsHide);
				sashForm.setToolTipText(null);
				buttonHide.setToolTipText(Messages.dlg_VariablesTreeSection_showCategoriesTree);
				categoriesEditor.setEnabled(false);
				sashForm.setVisible(categoriesEditor, false);
			}
		});
	}

	private void createDropAdapter() {
		if (dropTarget != null)
			dropTarget.dispose();

		// The adapter runs in the document's transactional editing domain and handles two kinds of
		// data: String, which is newline-separated element names from the elements editor, and
		// anything else, such as a TreeSelection dragged within the categories tree.
		dropListener = new EditingDomainViewerDropAdapter(TransactionUtil.getEditingDomain(getTreeDocument()),
				categoriesEditor.getTreeViewer()) {

			@Override
			public void dragOver(DropTargetEvent event) {
				// Non-text data is left to the EMF adapter.
				if (!(event.data instanceof String)) {
					super.dragOver(event);
					return;
				}
				// Text is only accepted over an item and during a drag started from the elements
				// editor.
				if (dndFlag && event.item != null) {
					event.detail = DND.DROP_MOVE;
					event.feedback = DND.FEEDBACK_SELECT;
				} else {
					event.detail = DND.DROP_NONE;
					event.feedback = DND.FEEDBACK_NONE;
				}
			}

			@Override
			public void dropAccept(DropTargetEvent event) {
				// For text, nothing is checked here and the base adapter is never consulted.
				if (!(event.data instanceof String)) {
					super.dropAccept(event);
				}
			}

			@Override
			public void drop(DropTargetEvent event) {
				if (!(event.data instanceof String)) {
					// A move of a TreeSelection within the categories tree: the target category is
					// the item itself, or the parent row's category when the drop lands on an
					// element row.
					if ((event.operations & DND.DROP_MOVE) > 0 && event.data instanceof TreeSelection) {
						if (event.item == null)
							return;
						final Category catDrop;
						if (event.item.getData() instanceof Category) {
							catDrop = (Category) event.item.getData();
						} else {
							catDrop = (Category) (((TreeItem) event.item).getParentItem().getData());
						}
						// Only the first selected path is used. Example: dragging element E out of
						// category A onto an element row under B gives catDrop = B, so A loses E
						// and B gains it, in one undoable command.
						TreePath tp = ((TreeSelection) event.data).getPaths()[0];
						if (tp.getLastSegment() instanceof TreeElement) {
							final Category parent = (Category) tp.getParentPath().getLastSegment();
							AbstractTransactionalCommand o = new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(getTreeDocument()), "drag and drop command", Collections.EMPTY_LIST) {
								@SuppressWarnings("unchecked")
								@Override
								protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
									parent.getElements().remove(tp.getLastSegment());
									catDrop.getElements().add((TreeElement) tp.getLastSegment());
									return CommandResult.newOKCommandResult();
								}
							};
							CommandUtils.executeCommandWithBadStatusHandle(getPart(), o);
						}
					} else {
						super.drop(event);
					}
					return;
				}
				// Text drop: the target category is chosen the same way as above, and each
				// newline-separated name is looked up and gets that category added. Example:
				// "x\ny" adds the category to both x and y.
				if (event.item != null) {
					final Category category;
					if (event.item.getData() instanceof Category) {
						category = (Category) event.item.getData();
					} else {
						category = (Category) (((TreeItem) event.item).getParentItem().getData());
					}
					final String[] list = ((String) event.data).split("\n");
					AbstractTransactionalCommand o = new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(getTreeDocument()), Messages.dlg_VariablesTreeSection_addChangeCategory, Collections.EMPTY_LIST) {
						@Override
						protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
							for (String s : list) {
								findElement(s).getCategories().add(category);
							}
							return CommandResult.newOKCommandResult();
						}
					};
					CommandUtils.executeCommandWithBadStatusHandle(getPart(), o);
				}
			}

		};

		// Accepts TextTransfer from the elements editor and LocalTransfer from the categories
		// tree's own drag support.
		categoriesEditor.getTreeViewer().addDropSupport(DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK, new Transfer[] { TextTransfer.getInstance(), LocalTransfer.getInstance() }, dropListener);
		// SWT stores a control's DropTarget under the "DropTarget" data key; it is read back here
		// so the next call can dispose it.
		dropTarget = (DropTarget) categoriesEditor.getTreeViewer().getControl().getData("DropTarget");
	}

	protected void createDragAndDropAction() {
		// Elements can only be moved and travel as plain text.
		DragSource source = new DragSource(treeElementsEditor.getDragSource(), DND.DROP_MOVE);
		source.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		source.addDragListener(new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				// The drag is vetoed if the editor refuses it, if nothing is selected, or if the
				// first selected item is not a TreeElement; dndFlag records the outcome.
				if (!treeElementsEditor.canDrag(event)) {
					event.doit = false;
					return;
				}

				if (treeElementsEditor.getSelection().length == 0) {
					event.doit = false;
				} else if (!(treeElementsEditor.getSelection()[0] instanceof TreeElement)) {
					event.doit = false;
				}
				dndFlag = event.doit;
			}

			@Override
			public void dragFinished(DragSourceEvent event) {
				dndFlag = false;
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				// Joins the name IDs of selected TreeElements with newlines and skips other items.
				// Example: a selection of a, a category and b gives "a\nb".
				StringBuilder builder = new StringBuilder();
				for (Object o : treeElementsEditor.getSelection()) {
					if (o instanceof TreeElement) {
						if (builder.length() > 0) {
							builder.append("\n");
						}
						builder.append(((TreeElement) o).getNameID());
					}
				}
				event.data = builder.toString();
			}
		});
		// Dragging inside the categories tree yields the TreeSelection that drop handles as a
		// move.
		categoriesEditor.getTreeViewer().addDragSupport(
				DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK, new Transfer[] { LocalTransfer.getInstance() },
				new ViewerDragAdapter(categoriesEditor.getTreeViewer()));
	}

	@Override
	public void aboutToBeShown() {
		// The elements editor is prepared before the base class runs its own show logic.
		treeElementsEditor.aboutToBeShown();
		super.aboutToBeShown();
	}

	protected void updateColumnLabels() {
		treeElementsEditor.updateColumnLabels();
	}

	public TreeElementsEditor getTreeElementsEditor() {
		return treeElementsEditor;
	}

}
