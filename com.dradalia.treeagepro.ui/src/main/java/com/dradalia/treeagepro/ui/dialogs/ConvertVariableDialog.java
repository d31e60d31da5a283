/*
 * Provides a resizable tray dialog base that, when given a list of variables, shows a
 * single-selection table of their names and compact root definitions above the controls a subclass
 * adds in createOtherControls. Selecting a row stores the variable returned by getVariable and
 * recomputes the OK button through refreshButtons and the overridable verifyControls. When a list
 * is given, OK starts disabled and is enabled only while verifyControls returns true. Subclasses
 * extend verifyControls with their own checks and call refreshButtons when their fields change.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract class for the various tree element conversion dialogs that require 
 * a variable selection table 
 */
public abstract class ConvertVariableDialog extends TrayDialog {
    
    /**
     * Null means no selection table is built and OK is not disabled when it is created.
     */
    private final List<Variable> variables;
    
    /**
     * Updated by the post-selection listener; null when the table selection is empty.
     */
    private Variable selectedVariable;
    
    private TableViewer variablesTableViewer;
    
    public ConvertVariableDialog(final Shell parentShell) {
        // Delegates with a null list, so a subclass using this constructor gets no variable table.
        this(parentShell, null);
    }
    
    public ConvertVariableDialog(final Shell parentShell, final List<Variable> variables) {
        super(parentShell);
        this.variables = variables;
    }

    public Variable getVariable() {
        return selectedVariable;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }
    
    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite comp = new Composite(parent, SWT.NONE);
        // 10-pixel margins; the composite grabs space in both directions so its contents follow
        // dialog resizing.
        comp.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).create());
        comp.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        fillComposite(comp);
        return comp;
    }
    
    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // AddPSAForVariableDialog gets a Continue label on its default button; every other
        // subclass gets the standard OK label.
        createButton(parent, OK, (this instanceof AddPSAForVariableDialog) ?"Continue":IDialogConstants.OK_LABEL, true);
        createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
        if (variables != null) {
            // Starts disabled because nothing is selected yet; the selection listener enables it
            // once verifyControls passes.
            getButton(OK).setEnabled(false);
        }
    }

    private void fillComposite(final Composite parent) {
        // The table is created before createOtherControls, so in the one-column layout it sits
        // above the subclass controls.
        if (variables != null) {
            createVariableSelectionArea(parent);
        }
        createOtherControls(parent);
    }
    
    abstract protected void createOtherControls(final Composite parent);
    
    private void createVariableSelectionArea(final Composite parent) {
        new Label(parent, SWT.NONE).setText("Select variable:");
        final TableViewer variablesTable = createVariablesTableViewer(parent);
        variablesTable.setInput(variables);
        final GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Fixed 150-pixel height hint: the table stretches horizontally but not vertically.
        gd.heightHint = 150;
        variablesTable.getTable().setLayoutData(gd);
    }
    
    private TableViewer createVariablesTableViewer(final Composite parent) {
        // SWT.SINGLE allows at most one selected row, so getFirstElement in the listener below is
        // the whole selection.
        variablesTableViewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER);
        variablesTableViewer.getTable().setHeaderVisible(true);
        variablesTableViewer.getTable().setLinesVisible(true);
        variablesTableViewer.setContentProvider(new ArrayContentProvider());

        final TableViewerColumn nameCol = new TableViewerColumn(variablesTableViewer, SWT.NONE);
        nameCol.getColumn().setText("Name");
        nameCol.getColumn().setWidth(150);
        nameCol.setLabelProvider(ColumnLabelProvider.createTextProvider(element -> ((Variable) element).getNameID()));
        
        final TableViewerColumn oldValCol = new TableViewerColumn(variablesTableViewer, SWT.NONE);
        oldValCol.getColumn().setText("Root Definition");
        oldValCol.getColumn().setWidth(200);
        oldValCol.setLabelProvider(ColumnLabelProvider.createTextProvider(element -> {
            final Variable var = (Variable) element;
            return StringUtil.expressionToCompactString(SemanticUtil.getVariableRootDefinition(var));
        }));

        // A post-selection listener, which for keyboard navigation fires once the selection
        // settles, keeps selectedVariable and the OK state in step.
        variablesTableViewer.addPostSelectionChangedListener(e -> {
            final IStructuredSelection selection = (IStructuredSelection) e.getSelection();
            selectedVariable = selection.isEmpty() ? null : (Variable) selection.getFirstElement();
            refreshButtons();
        });
        return variablesTableViewer;
    }

    protected void refreshButtons() {
        // Needs the OK button to exist; it is created in createButtonsForButtonBar.
        getButton(OK).setEnabled(verifyControls());
    }

    protected boolean verifyControls() {
        // Base rule that a row must be selected; the subclass shown calls this first and adds its
        // own check.
        return !variablesTableViewer.getSelection().isEmpty();
    }
}
