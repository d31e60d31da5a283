/*
 * Stand-in for the Nebula class org.eclipse.nebula.widgets.tablecombo.TableCombo (served only from
 * p2 sites): a text field showing the selected row, with an arrow button that drops down the table
 * of rows; choosing a row selects it and notifies the selection listeners.
 */
package org.eclipse.nebula.widgets.tablecombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A combo box whose list is a table.
 */
public class TableCombo extends Composite {

	private final Label imageLabel;
	private final Text text;
	private final Button arrow;
	private final Shell popup;
	private final Table table;
	private boolean showImageWithinSelection;

	public TableCombo(Composite parent, int style) {
		super(parent, style & SWT.BORDER);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		setLayout(layout);

		imageLabel = new Label(this, SWT.NONE);
		imageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		((GridData) imageLabel.getLayoutData()).exclude = true;
		imageLabel.setVisible(false);
		text = new Text(this, SWT.SINGLE | (style & SWT.READ_ONLY));
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		arrow = new Button(this, SWT.ARROW | SWT.DOWN);
		arrow.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, false));

		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		table = new Table(popup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);

		arrow.addListener(SWT.Selection, e -> dropDown(!popup.isVisible()));
		text.addListener(SWT.MouseDown, e -> {
			if (!text.getEditable())
				dropDown(!popup.isVisible());
		});
		table.addListener(SWT.DefaultSelection, e -> choose());
		table.addListener(SWT.MouseUp, e -> choose());
		popup.addListener(SWT.Deactivate, e -> dropDown(false));
		addListener(SWT.Dispose, e -> {
			if (!popup.isDisposed())
				popup.dispose();
		});
	}

	private void dropDown(boolean drop) {
		if (!drop) {
			popup.setVisible(false);
			return;
		}
		Rectangle bounds = getDisplay().map(getParent(), null, getBounds());
		int itemHeight = table.getItemHeight();
		int height = Math.min(Math.max(table.getItemCount(), 1), 10) * itemHeight + 4;
		Point size = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		popup.setBounds(bounds.x, bounds.y + bounds.height, Math.max(bounds.width, size.x), height);
		popup.setVisible(true);
		table.setFocus();
	}

	private void choose() {
		int index = table.getSelectionIndex();
		dropDown(false);
		if (index < 0)
			return;
		select(index);
		Event event = new Event();
		event.widget = this;
		notifyListeners(SWT.Selection, event);
	}

	/**
	 * Creates one table column per title.
	 */
	public void defineColumns(String[] columnTitles) {
		for (TableColumn column : table.getColumns())
			column.dispose();
		for (String title : columnTitles) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(title);
			column.setWidth(120);
		}
	}

	public Table getTable() {
		checkWidget();
		return table;
	}

	public Text getTextControl() {
		checkWidget();
		return text;
	}

	public int getSelectionIndex() {
		checkWidget();
		return table.getSelectionIndex();
	}

	/**
	 * Selects the row and shows its text (and image) in the field; an index outside the rows does
	 * nothing.
	 */
	public void select(int index) {
		checkWidget();
		// An index of -1 leaves the row and the text as they are here, whereas Nebula's TableCombo
		// clears the table selection and empties the text for -1.
		if (index < 0 || index >= table.getItemCount())
			return;
		table.setSelection(index);
		TableItem item = table.getItem(index);
		text.setText(item.getText());
		imageLabel.setImage(item.getImage());
		updateImageLabel();
	}

	public void setShowImageWithinSelection(boolean show) {
		checkWidget();
		showImageWithinSelection = show;
		updateImageLabel();
	}

	private void updateImageLabel() {
		boolean visible = showImageWithinSelection && imageLabel.getImage() != null;
		((GridData) imageLabel.getLayoutData()).exclude = !visible;
		imageLabel.setVisible(visible);
		layout(true);
	}

	public void setEditable(boolean editable) {
		checkWidget();
		text.setEditable(editable);
	}

	/**
	 * Clears the selection of characters in the text field; the selected row stays.
	 */
	public void clearSelection() {
		checkWidget();
		text.clearSelection();
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		TypedListener typed = new TypedListener(listener);
		addListener(SWT.Selection, typed);
		addListener(SWT.DefaultSelection, typed);
	}

	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		arrow.setEnabled(enabled);
	}
}
