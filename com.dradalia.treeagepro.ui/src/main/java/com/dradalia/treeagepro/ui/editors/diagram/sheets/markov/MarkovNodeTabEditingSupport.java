/*
 * Lets users edit the termination-condition formula of Markov nodes directly in a tree viewer's
 * cells. For each editable row, a formula cell editor is built with content assist tied to that
 * row's node. The current condition text is read through SemanticUtil. Edits are written back
 * inside a transactional command run through the operation history. Only the most recently created
 * editor is kept, in lastEditor, so successive getCellEditor calls dispose of the one before.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.markov.MarkovSubtreeNodePropsSection.Element;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

public class MarkovNodeTabEditingSupport extends EditingSupport {

    private final int columnIndex;

    /**
     * Holds the editor from the previous getCellEditor call so it can be disposed when the next
     * one is created, keeping at most one such editor alive.
     */
    private FormulaCellEditor lastEditor;

    public MarkovNodeTabEditingSupport(TreeViewer viewer, int columnIndex) {
        super(viewer);
        this.columnIndex = columnIndex;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // A new editor is built for every element because its content-assist processor is bound to
        // that row's node, so the old one must be disposed first.
        if(lastEditor != null){
            lastEditor.dispose();
        }
        FormulaCellEditor formulaEditor =
                 new FormulaCellEditor((Composite)getViewer().getControl(), FormulaEditor.FormulaEditorContext.MARKOV_TERM_CONDITION);

        formulaEditor.setProcessor(
                new ParseableContentAssistProcessor(((Element)element).node));

        lastEditor = formulaEditor;
        return formulaEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        // Column 0 is never editable, nor is any row whose node is null; every other column of a
        // row with a node is.
        if(columnIndex == 0 || ((Element)element).node == null){
            return false;
        }
        return true;
    }

    @Override
    protected Object getValue(Object item) {
        Element e = (Element)item;

        TerminationCondition termCond = SemanticUtil.getTerminationCondition(e.node, e.payoffSet, false);

        // The stored text is trimmed, so the editor opens without leading or trailing whitespace.
        return termCond.getValue().trim();
    }

    @Override
    protected void setValue(final Object element, final Object value) {
        AbstractTransactionalCommand command = new AbstractTransactionalCommand(
                TransactionUtil.getEditingDomain(((Element)element).node), "Set Termination cond", Collections.emptyList()){
            @Override
            protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info)
                    throws ExecutionException {
                TerminationCondition termCond = SemanticUtil.getTerminationCondition(((Element)element).node, ((Element)element).payoffSet, false);

                boolean changed = false;

                // Both sides are trimmed before comparing, so stored "x>3 " against typed "x>3"
                // counts as unchanged. In that case nothing is written and no dialog is triggered.
                // When the texts differ, the untrimmed typed value is stored.
                if(!termCond.getValue().trim().equals(((String)value).trim())){
                    changed = true;
                    termCond.setValue((String)value);
                }

                if(changed){
                    TerminationConditionChangedDialog.onTerminationConditionChanged(termCond.getValue(), ((Element)element).node);
                }
                return CommandResult.newOKCommandResult();
            }
        };

        try {
            //use OperationHistory to make command can be undo
            OperationHistoryFactory.getOperationHistory().execute(command, null, null);
        } catch (ExecutionException e) {
            // A failed execution is only logged; the viewer is still refreshed below, so it shows
            // whatever value the model holds.
            LoggingUtil.getLog().error("", e);
        }

        getViewer().refresh();
    }

}
