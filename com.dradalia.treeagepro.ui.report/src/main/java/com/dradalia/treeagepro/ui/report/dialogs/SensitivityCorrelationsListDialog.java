/*
 * A resizable dialog moves a variable's correlations between two tables. The left table lists the
 * variable's correlations not yet chosen, and the right table lists the chosen ones. Both viewers
 * read the same selectedCorrelations list, which starts as a copy of defaultSelected. The buttons
 * edit that list and call refresh, which redraws both viewers and resets which buttons are
 * enabled, and the left viewer's filter hides whatever the list holds. On OK the list is rebuilt
 * from the right table's rows, and callers read it through getSelectedCorrelations.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.model.tree.Correlation;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SensitivityCorrelationsListDialog extends Dialog {

    private final TreeDocument treeDocument;
    private Variable variable;
    /**
     * Working list shared by both viewers: it is the right table's input and the left table's
     * filter reads it, so any edit shows up in both after refresh.
     */
    private final ArrayList<Correlation> selectedCorrelations;
    /**
     * The variable's own correlation list, used as the left table's input; it is held as returned,
     * not copied here.
     */
    List<Correlation>correlations;
    private Table correlationsTable;
    private TableViewer correlationsTableViewer;
    private Table variablesTable;
    private TableViewer variablesTableViewer;
    private Button buttonAdd;
    private Button buttonRemove;
    private Button buttonRemoveAll;
    private final List<Correlation> defaultSelected;

	public SensitivityCorrelationsListDialog(Shell parentShell, Variable variable, List<Correlation> defaultSelected) {
        super(parentShell);
		this.variable = variable;
        treeDocument = (TreeDocument) variable.eContainer();
		this.correlations = variable.getCorrelations();
        this.defaultSelected = defaultSelected;
		// Copied so that button edits never change the caller's defaultSelected list.
		this.selectedCorrelations =  new ArrayList<Correlation>(defaultSelected);
        // Adds SWT.RESIZE so the user can resize the dialog, which the tables fill.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.dlg_SensitivityCorrelationsListDialog_DeterministicVariableCorrelations);
        shell.setSize(600, 300);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// The three children are added in order into the GridLayout's three columns: available
		// table, button column, chosen table.
		composite.setLayout(new GridLayout(3, false));
		createAvailableTable(composite);
		createButtonsArea(composite);
		createCorrelationsTable(composite);

		/**
		 * create viewers
		 */
		createTableViewer();
		// Viewers wrap the tables, so they must be built after the create*Table calls, and
		// createActions needs the buttons to exist.
		createVariablesViewer();
		createActions();

        // The notice opens while the dialog area is still being built, so it appears before the
        // dialog itself is shown.
        if (getVariable().getCorrelations().isEmpty()) {
            MessageDialog.openInformation(getShell(), Messages.dlg_SensitivityCorrelationsListDialog_Correlatios, variable.getNameID() + Messages.dlg_SensitivityCorrelationsListDialog_HasNoCorrelationsDefined);
        }
        // Preselects the first left row, or else the first right row, so that refresh can enable a
        // button straight away.
        if(variablesTable.getItemCount() > 0) {
            variablesTable.select(0);
        } else if(correlationsTable.getItemCount() > 0) {
            correlationsTable.select(0);
        }
        refresh();
		return composite;
    }

    @Override
    protected void okPressed() {
    	// The list is rebuilt from the right table's items in display order, and this must happen
    	// before super.okPressed closes the dialog and disposes the table.
    	selectedCorrelations.clear();
        for (TableItem item : correlationsTable.getItems()) {
        	selectedCorrelations.add((Correlation) item.getData());
        }
        super.okPressed();
    }

	/**
	 * Returns the working list itself, not a copy.
	 */
	public ArrayList<Correlation> getSelectedCorrelations() {
		return selectedCorrelations;
	}

	/************************************************************************/
	/*Code block start : create tables contents						*/
	/************************************************************************/

	public void setVariable(Variable variable) {
		// Only this field changes; the tables still show the correlations list taken from the
		// constructor's variable.
		this.variable = variable;
	}

	public Variable getVariable() {
		return variable;
	}

	/**
	 * Builds the right-hand table inside its own composite, because TableColumnLayout sizes the
	 * columns of the composite's only table.
	 */
	private void createCorrelationsTable(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		TableColumnLayout tableLayout = new TableColumnLayout();
		composite.setLayout(tableLayout);
		// One weight-1 instance is shared by both columns, so they split the width evenly.
		ColumnWeightData colLayoutData = new ColumnWeightData(1);
		correlationsTable = new Table(composite, SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        correlationsTable.setLinesVisible(true);
        correlationsTable.setHeaderVisible(true);
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.heightHint = 0;
        gridData.widthHint = 0;
        correlationsTable.setLayoutData(gridData);

        for (String title : new String[] {Messages.dlg_SensitivityCorrelationsListDialog_SelectedCorrelation, Messages.dlg_SensitivityCorrelationsListDialog_Type}) {
            TableColumn column = new TableColumn(correlationsTable, SWT.NONE);
            column.setText(title);
            tableLayout.setColumnData(column, colLayoutData);
        }
	}

	/**
	 * Same structure as createCorrelationsTable, for the left table of available correlations.
	 */
	private void createAvailableTable(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		TableColumnLayout tableLayout = new TableColumnLayout();
		composite.setLayout(tableLayout);
		ColumnWeightData colLayoutData = new ColumnWeightData(1);
		variablesTable = new Table(composite, SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        variablesTable.setLinesVisible(true);
        variablesTable.setHeaderVisible(true);
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.heightHint = 0;
        gridData.widthHint = 0;
        variablesTable.setLayoutData(gridData);

        for (String title : new String[] {Messages.dlg_SensitivityCorrelationsListDialog_AvailableCorrelation, Messages.dlg_SensitivityCorrelationsListDialog_Type}) {
            TableColumn column = new TableColumn(variablesTable, SWT.NONE);
            column.setText(title);
            tableLayout.setColumnData(column, colLayoutData);
        }
	}

	private void createTableViewer() {
        correlationsTableViewer = new TableViewer(correlationsTable);

        IContentProvider contentProvider = new ArrayContentProvider();

        correlationsTableViewer.setContentProvider(contentProvider);

        ILabelProvider labelProvider = new TableLabelProvider();
        correlationsTableViewer.setLabelProvider(labelProvider);

        // The input is the live list, so each viewer refresh shows its current contents without a
        // new setInput.
        correlationsTableViewer.setInput(selectedCorrelations);
        correlationsTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				disableButtons();
			}
		});
	}

	private void createVariablesViewer() {
        variablesTableViewer = new TableViewer(variablesTable);

        IContentProvider contentProvider = new ArrayContentProvider();

        variablesTableViewer.setContentProvider(contentProvider);

        ILabelProvider labelProvider = new TableLabelProvider();
        variablesTableViewer.setLabelProvider(labelProvider);

        // Keeps every element that is not a Correlation, and keeps a Correlation only when no
        // entry of selectedCorrelations equals it. For example, correlations [A, B, C] with [B]
        // chosen leave A and C in the left table.
        ViewerFilter viewerFilter = new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if(! (element instanceof Correlation)) {
					return true;
				}
				return isSelected((Correlation) element);
			}
			// Returns false as soon as an equal chosen entry is found, which is what removes that
			// row from the left table.
			private boolean isSelected(Correlation correlation) {
				for (Correlation selectedCorrelation : selectedCorrelations) {
					if (selectedCorrelation.equals(correlation)) {
						return false;
					}
				}
				return true;
			}
		};
		variablesTableViewer.setFilters(new ViewerFilter[] { viewerFilter });

		variablesTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				disableButtons();
			}
		});

		// The input is set after the filter is installed, so the first population is already
		// filtered.
		variablesTableViewer.setInput(correlations);
	}

	private void createButtonsArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		composite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		// Buttons fill their column's width, so all three line up at one width.
		GridData buttonsLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);

		buttonAdd = new Button(composite, SWT.PUSH);
        buttonRemove = new Button(composite, SWT.PUSH);
        buttonRemoveAll = new Button(composite, SWT.PUSH);
        buttonAdd.setText(">"); //$NON-NLS-1$
        buttonRemove.setText("<"); //$NON-NLS-1$
        buttonRemoveAll.setText("<<"); //$NON-NLS-1$

        buttonAdd.setToolTipText(Messages.dlg_SensitivityCorrelationsListDialog_AddSelectedCorrelations);
        buttonRemove.setToolTipText(Messages.dlg_SensitivityCorrelationsListDialog_RemoveSelectedCorrelations);
        buttonRemoveAll.setToolTipText(Messages.dlg_SensitivityCorrelationsListDialog_RemoveAllCorrelations);

        // Each button gets its own copy, because one GridData instance must not be shared by
        // several controls.
        buttonAdd.setLayoutData(GridDataFactory.copyData(buttonsLayoutData));
        buttonRemove.setLayoutData(GridDataFactory.copyData(buttonsLayoutData));
        buttonRemoveAll.setLayoutData(GridDataFactory.copyData(buttonsLayoutData));
	}

	/************************************************************************/
	/*Code block start : actions						*/
	/************************************************************************/

	private void createActions() {
		buttonAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Appends every selected left row. The filter then hides those rows on refresh, so
				// they cannot be added twice.
				for (TableItem t : variablesTable.getSelection()) {
					selectedCorrelations.add((Correlation) t.getData());
				}
				refresh();
			}
		});

		buttonRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (TableItem t : correlationsTable.getSelection()) {
					// List.remove(Object) drops the first entry equal to the row's data.
					selectedCorrelations.remove(t.getData());
				}
				refresh();
			}
		});

		buttonRemoveAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectedCorrelations.clear();
				refresh();
			}
		});
	}

	/**
	 * Refreshing the left viewer re-runs the filter, so rows that were moved out reappear and
	 * moved-in rows vanish; button states are recomputed afterwards from the new selection.
	 */
	private void refresh() {
		variablesTableViewer.refresh();
		correlationsTableViewer.refresh();
		disableButtons();
	}

	private void disableButtons() {
		// The table allows multiple selection, but Add is enabled only when exactly one left row
		// is selected. Remove needs any right row, and Remove All needs a non-empty list.
		boolean addEnabled = variablesTable.getSelection().length == 1 && variablesTable.getSelection()[0].getData() instanceof Correlation;
		buttonAdd.setEnabled(addEnabled);
		buttonRemove.setEnabled(correlationsTable.getSelection().length > 0);
		buttonRemoveAll.setEnabled(!selectedCorrelations.isEmpty());
	}

    private static final class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
            String result;
            switch(columnIndex) {
                case 0:
                    result = ((Correlation) element).getVariable().getNameID();
                    break;
                case 1:
                    // A type value of 1 shows "+", and any other value shows "-".
                    result = ((((Correlation) element).getType().getValue() == 1)) ? "+" : "-";
                    break;
                default:
                    result = ""; //$NON-NLS-1$
            }
            return result;
        }
    }
}
