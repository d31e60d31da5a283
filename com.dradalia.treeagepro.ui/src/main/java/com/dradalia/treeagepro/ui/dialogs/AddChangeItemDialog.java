package com.dradalia.treeagepro.ui.dialogs;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Dialog for allowing a user to modify and select from a list of items.
 * <p>
 * This dialog does not <b>do</b> anything. Rather, upon being closed it allows the caller
 * to inquire as to which items should be in the list.
 * 
 * @param <T> Type of the items
 */
public final class AddChangeItemDialog<T> extends Dialog
{
	/**
	 * Name of the choices.
	 */
	private final String		name;

	/**
	 * The title of the dialog.
	 */
	private final String		title;

	/**
	 * List that will be updated as the user makes changes.
	 */
	private final List<T>		tempList;

	/**
	 * Function to create a new item when the user adds an entry.
	 */
	private final Function<List<T>, T>	createNewItem;

	/**
	 * Function to turn the item into a string for display in the {@link TableViewer}.
	 */
	private final Function<T, String>				getName;

	/**
	 * Function to modify the element when the user edits the value.
	 */
	private final BiConsumer<T, String>			setName;

	/**
	 * The button to allow the user to add an item.
	 */
	private ToolItem										addItem;

	/**
	 * The button to allow the user to remove selected items.
	 */
	private ToolItem										removeItem;

	/**
	 * The button to allow the user to move the selected item up.
	 */
	private ToolItem										moveUpItem;

	/**
	 * The button to allow the user to move the selected item down.
	 */
	private ToolItem										moveDownItem;

	/**
	 * The table of items.
	 */
	private TableViewer									tableViewer;

	/**
	 * Error label when the user changes the item invalidly.
	 */
	private Label												errorLabel;

	/**
	 * Creates a new {@code AddChangeItemDialog} instance.
	 * 
	 * @param shell Shell to house the dialog
	 * @param name Name of the item type
	 * @param title Title of the dialog
	 * @param list List of existing items to copy and modify
	 * @param function Function to copy the provided item
	 * @param createNewItem Function to create an item when the user adds
	 *        a new entry
	 * @param getName Function to get the name of the item for display
	 * @param setName Function to update the given item when the user modifies the text of the
	 *        associated {@link TableViewerColumn}
	 */
	public AddChangeItemDialog(	final Shell shell, 
															final String name, 
															final String title, 
															final List<T> list,
															final Function<T, T> function,
															final Function<List<T>, T> createNewItem, 
															final Function<T, String> getName,
															final BiConsumer<T, String> setName)
	{
		super(shell);
		this.name = name;
		this.title = title;
		this.createNewItem = createNewItem;
		this.getName = getName;
		this.setName = setName;
		// must have at least one item
		Preconditions.checkArgument(!list.isEmpty());
		// copy the existing list
		tempList = list.stream().map(function).collect(Collectors.toCollection(ArrayList::new));
	}

	@Override
	protected void configureShell(final Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(title);
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}

	@Override
	protected Point getInitialSize()
	{
		final Point initialSize = super.getInitialSize();
		// The initial size is never smaller than 320 by 280 pixels, even when the computed size
		// is.
		return new Point(Math.max(initialSize.x, 320), Math.max(initialSize.y, 280));
	}

	@Override
	protected Control createDialogArea(final Composite parent)
	{
		final Composite root = (Composite) super.createDialogArea(parent);

		// RIGHT_TO_LEFT lays out the first created item at the right, so the items appear left to
		// right as add, remove, up, down.
		final ToolBar toolBar = new ToolBar(root, SWT.RIGHT_TO_LEFT | SWT.RIGHT);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		moveDownItem = new ToolItem(toolBar, SWT.NONE);
		moveDownItem.setImage(Activator.getDefault().getImage("icons/etool16/down.png"));
		moveDownItem.setToolTipText("Move down");

		moveUpItem = new ToolItem(toolBar, SWT.NONE);
		moveUpItem.setImage(Activator.getDefault().getImage("icons/etool16/up.png"));
		moveUpItem.setToolTipText("Move up");

		removeItem = new ToolItem(toolBar, SWT.NONE);
		removeItem.setImage(Activator.getDefault().getImage("icons/full/elcl16/delete.png"));
		removeItem.setToolTipText("Remove selected " + name);

		addItem = new ToolItem(toolBar, SWT.NONE);
		addItem.setImage(Activator.getDefault().getImage("icons/full/elcl16/add.png"));
		addItem.setToolTipText("Add " + name);

		// add the table of item names
		final Composite composite = new Composite(root, SWT.NONE);
		composite.setLayoutData(GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).grab(	true,
																																																		true).create());
		final TableColumnLayout tableColumnLayout = new TableColumnLayout();
		composite.setLayout(tableColumnLayout);

		tableViewer = new TableViewer(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		tableViewer.getTable().setLinesVisible(true);
		tableViewer.getTable().setHeaderVisible(false);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		final TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		tableViewerColumn.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(final Object element)
			{
				return AddChangeItemDialog.this.getName.apply((T) element);
			}
		});
		// This is the only column, so weight 1 gives it the full table width.
		tableColumnLayout.setColumnData(tableViewerColumn.getColumn(), new ColumnWeightData(1));
		tableViewerColumn.setEditingSupport(new AddChangeItemEditingSupport(tableViewer));
		tableViewer.setInput(tempList);

		errorLabel = new Label(root, SWT.NONE);
		// The button bar is created after the dialog area, so getButton(OK) is still null at this
		// call. refreshButtons checks for that.
		refreshButtons();

		addListeners();

		return root;
	}

	/**
	 * Adds listeners to the controls.
	 */
	private void addListeners()
	{
		tableViewer.getTable().addSelectionListener((SimpleSelectionListener) this::refreshButtons);
		addItem.addSelectionListener((SimpleSelectionListener) () ->
		{
			// Commits any open cell edit before the list is changed.
			tableViewer.applyEditorValue();
			// The factory sees the current list before the new item is added to it.
			final T newItem = AddChangeItemDialog.this.createNewItem.apply(tempList);
			tempList.add(newItem);
			tableViewer.refresh();
			// Opens the editor on the new row right away so the user can name it.
			tableViewer.editElement(newItem, 0);
			refreshButtons();

			// need to resize the dialog if able
			if (!getShell().getMaximized())
			{
				final Point optimum = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
				final Point actual = getShell().getSize();
				// only resize to optimal if one dimension is bigger
				if (optimum.x > actual.x || optimum.y > actual.y)
				{
					final Point location = getShell().getLocation();
					getShell().setBounds(	getConstrainedShellBounds(new Rectangle(location.x, location.y, Math.max(	actual.x,
																																																		optimum.x), Math.max(	actual.y,
																																																													optimum.y))));
				}
			}
		});
		removeItem.addSelectionListener((SimpleSelectionListener) () ->
		{
			// Ints.min throws on an empty array. The remove item is enabled only while something
			// is selected.
			final int leastIndex = Ints.min(tableViewer.getTable().getSelectionIndices());
			// remove only the selected items
			for (TableItem item : tableViewer.getTable().getSelection())
			{
				tempList.remove(item.getData());
			}
			tableViewer.refresh();
			// Selection moves to the row above the first removed one. For example, removing rows 2
			// and 3 selects row 1, and removing row 0 selects the new first row, if any.
			if (leastIndex > 0)
				tableViewer.getTable().select(leastIndex - 1);
			else if (!tempList.isEmpty())
				tableViewer.getTable().select(0);
			refreshButtons();
		});
		moveUpItem.addSelectionListener((SimpleSelectionListener) () ->
		{
			// in case the user currently is editing a value
			tableViewer.applyEditorValue();
			moveUp();
			tableViewer.refresh();
			refreshButtons();
		});
		moveDownItem.addSelectionListener((SimpleSelectionListener) () ->
		{
			// in case the user currently is editing a value
			tableViewer.applyEditorValue();
			moveDown();
			tableViewer.refresh();
			refreshButtons();
		});
	}

	/**
	 * Refresh each of the tool items and buttons enablement.
	 */
	private void refreshButtons()
	{
		removeItem.setEnabled(tableViewer.getTable().getSelectionCount() > 0);
		moveUpItem.setEnabled(canMove(true));
		moveDownItem.setEnabled(canMove(false));
		// update the error message
		boolean valid = false;
		// OK is enabled only when the list is non-empty and every displayed name, as given by
		// getName, is distinct.
		if (tempList.isEmpty())
		{
			errorLabel.setText("There must be at least one " + name);
		}
		else if (tempList.size() != tempList	.stream()
																					.map(getName)
																					.distinct()
																					.count())
		{
			errorLabel.setText("Duplicate " + name + "s found");
		}
		else
		{
			errorLabel.setText("");
			valid = true;
		}
		errorLabel.pack();
		final Button button = getButton(Dialog.OK);
		if (button != null)
		{
			button.setEnabled(valid);
		}
	}

	/**
	 * Determines if selected items in the {@link TableViewer} can be moved in a
	 * particular direction.
	 * 
	 * @param up {@code true} to check to see if they can be moved up
	 * @return {@code true} if they can be moved in the direction specified by the up parameter
	 */
	private boolean canMove(final boolean up)
	{
		int[] selection = tableViewer.getTable().getSelectionIndices();
		if (selection.length == 0)
			return false;
		// Selection indices are not guaranteed to be in order.
		Arrays.sort(selection);
		if (up && selection[0] == 0)
			return false;
		if (	!up && 
				selection[selection.length - 1] == tempList.size() - 1)
			return false;
		// all the selections should be contiguous
		for (int i = 0; i < selection.length - 1; i++)
			if (selection[i + 1] != selection[i] + 1)
				return false;
		return true;
	}

	/**
	 * Moves {@link TableItem}s up that are selected.
	 */
	private void moveUp()
	{
		int[] selection = tableViewer.getTable().getSelectionIndices();
		Arrays.sort(selection);
		// update indices that ripple up by one
		final T temp = tempList.get(selection[0] - 1);
		for (int i : selection)
			tempList.set(i - 1, tempList.get(i));
		tempList.set(selection[selection.length - 1], temp);
	}

	/**
	 * Moves {@link TableItem}s down that are selected.
	 */
	private void moveDown()
	{
		int[] selection = tableViewer.getTable().getSelectionIndices();
		Arrays.sort(selection);
		// update indices that ripple down by one
		final T temp = tempList.get(selection[selection.length - 1] + 1);
		for (int i = selection.length - 1; i >= 0; i--)
			tempList.set(selection[i] + 1, tempList.get(selection[i]));
		tempList.set(selection[0], temp);
	}

	/**
	 * @return The copied list of T instances as manipulated by the user
	 */
	public List<T> getNewItems()
	{
		// Returns an unmodifiable snapshot. List.copyOf throws on a null element.
		return List.copyOf(tempList);
	}

	@Override
	protected void okPressed()
	{
		// user may have forgotten to commit the last change
		tableViewer.applyEditorValue();
		super.okPressed();
	}

	/**
	 * Allows viewing item names in the {@link TableViewer} as well as modifying the
	 * underlying items.
	 */
	private final class AddChangeItemEditingSupport extends EditingSupport
	{
		private AddChangeItemEditingSupport(final TableViewer viewer)
		{
			super(viewer);
		}

		@Override
		protected void setValue(final Object element, final Object value)
		{
			String newName = (String) value;
			// A null or empty entry becomes the placeholder name. Two such rows therefore count as
			// duplicates and disable OK.
			if (StringUtil.isEmpty(newName))
				newName = "Enter name";

			setName.accept((T) element, newName.trim());
			tableViewer.refresh();
			refreshButtons();
		}

		@Override
		protected Object getValue(final Object element)
		{
			return (getName.apply((T) element));
		}

		/**
		 * The text editor shared by every edit.
		 */
		private CellEditor cellEditor;

		@Override
		protected CellEditor getCellEditor(final Object element)
		{
			// One text editor is created on the first edit and reused for later edits.
			if (cellEditor == null)
				cellEditor = new TextCellEditor(tableViewer.getTable(), SWT.NONE);
			return cellEditor;
		}

		@Override
		protected boolean canEdit(final Object element)
		{
			return true;
		}
	}
}
