/*
 * Supplies in-place cell editing for one column of the Markov health-states tree viewer, where the
 * column position index picks a node from nodes, offset by one. getCellEditor gives a read-only
 * true/false combo for INITPROBTEMP cells and a formula editor for other cells. getValue reads the
 * node's current value in the form that editor expects. setValue writes the edit back through a
 * transactional command run on the operation history, then refreshes the viewer.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor.FormulaEditorContext;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.markov.MarkovSubtreeNodePropsSection.Element2;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.markov.MarkovSubtreeNodePropsSection.MarkovField;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class HealthStatesTabEditingSupport extends EditingSupport {

    /**
     * Column position; the node is nodes.get(index - 1), so column 0 has no node and canEdit
     * refuses it.
     */
    private final int index;
    private final List<TreeNode> nodes;
    /** The editor handed out last. It is disposed when the next one is created. */
    private CellEditor lastCellEditor;
    /**
     * Values that will be listed in the combo box to select true vs. false for
     * the INITPROBTEMP column
     */
    public static final String[] INITPROBTEMP_VALUES = {"false", "true" };

    public HealthStatesTabEditingSupport(TreeViewer viewer, int index, List<TreeNode> nodes) {
        super(viewer);
        this.index = index;
        this.nodes = nodes;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.EditingSupport#getCellEditor(java.lang.Object)
     */
    @Override
    protected CellEditor getCellEditor(Object element) {
        // The cast relies on canEdit having accepted the element as an Element2.
        Element2 cell = (Element2) element;
        Composite control = (Composite) getViewer().getControl();
        CellEditor editor;

        if (cell.type == MarkovField.INITPROBTEMP) {
            editor = new ComboBoxCellEditor(control, INITPROBTEMP_VALUES, SWT.READ_ONLY);
        } else {
            // Formula cells are edited against this column's node in the payoff formula context.
            editor = FormulaCellEditor.create(control, nodes.get(index - 1), FormulaEditorContext.PAYOFF);
        }
        // A new editor is built on each request, so disposing the previous one keeps only one
        // editor alive for this column.
        if (lastCellEditor != null) {
            lastCellEditor.dispose();
        }
        lastCellEditor = editor;
        return editor;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.EditingSupport#canEdit(java.lang.Object)
     */
    @Override
    protected boolean canEdit(Object element) {
        // Index 0 is excluded because index - 1 would be -1 in the node list.
        return index != 0 && element instanceof Element2;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.EditingSupport#getValue(java.lang.Object)
     */
    @Override
    protected Object getValue(Object element) {
        Element2 cell = (Element2) element;
        MarkovField type = cell.type;
        TreeNode node = nodes.get(index - 1);

        // The combo works with Integer selection indexes, so the flag is returned as a position in
        // INITPROBTEMP_VALUES rather than as a boolean.
        if (type == MarkovField.INITPROBTEMP) {
            boolean b = false;
            // Only non-absorbing state data carries this flag; any other Markov data shows as
            // false.
            if (node.getMarkovData() instanceof MarkovNonAbsorbingStateData) {
                b = ((MarkovNonAbsorbingStateData) node.getMarkovData()).isTempStatesCalcInitialProbs();
            }

            // Example: the flag is true, and parseBoolean("false") is false, which does not match,
            // so 1 is returned, the position of "true".
            if (Boolean.parseBoolean(INITPROBTEMP_VALUES[0]) == b) {
                return 0;
            } else {
                return 1;
            }
        } else {
            // Other fields start from the same text the label provider shows for this node, field
            // and reward set.
            return MarkovSubtreeHealthStatesLabelProvider.getLabelForMarkov(node, type, cell.rewardSet);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.EditingSupport#setValue(java.lang.Object,
     * java.lang.Object)
     */
    @Override
    protected void setValue(final Object element, final Object value) {
        // Model writes run inside a transaction on the node's editing domain, and the command is
        // recorded in the operation history under the label "Set State Rewards".
        AbstractTransactionalCommand command = new AbstractTransactionalCommand(
                TransactionUtil.getEditingDomain(nodes.get(index - 1)), "Set State Rewards", Collections.emptyList()) { //$NON-NLS-1$

            @Override
            protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
                TreeNode node = nodes.get(index - 1); // list is 0 based, index
                // is 1.

                StateRewards stateRewards = SemanticUtil.getStateRewards(node, ((Element2) element).rewardSet,
                        (MarkovStateData) node.getMarkovData());
                // Each reward case uses a get-or-add accessor on the cell's reward set, which
                // supplies an entry to hold the new formula string even if none exists yet.
                switch (((Element2) element).type) {
                case INITIAL:
                    stateRewards.getInitOrAdd().setValue((String) value);
                    break;
                case INCREMENTAL:
                    stateRewards.getIncrOrAdd().setValue((String) value);
                    break;
                case FINAL:
                    stateRewards.getFinalOrAdd().setValue((String) value);
                    break;
                case INITPROB:
                    SemanticUtil.setProb(node, (String) value);
                    break;
                case INITPROBTEMP:
                    // The combo's Integer index maps back through INITPROBTEMP_VALUES, so 1 gives
                    // "true", which parses to true.
                    if (node.getMarkovData() instanceof MarkovNonAbsorbingStateData) {
                        ((MarkovNonAbsorbingStateData) node.getMarkovData())
                                .setTempStatesCalcInitialProbs(Boolean.parseBoolean(INITPROBTEMP_VALUES[(Integer) value]));
                    }
                    break;
                case TUNNELMAX:
                    // A non-numeric entry such as "abc" makes Integer.valueOf throw, which yields
                    // an error result with a localized message and leaves the model unchanged.
                    try {
                        if (node.getMarkovData() instanceof MarkovNonAbsorbingStateData) {
                            ((MarkovNonAbsorbingStateData) node.getMarkovData()).setTunnelMaxTempStates(Integer.valueOf((String) value));
                        }
                        return CommandResult.newOKCommandResult();
                    } catch (NumberFormatException e) {
                        return CommandResult.newErrorCommandResult(Messages.dlg_MarkovSubtreeNodePropsSection_ErrDigitalValueAllowed);
                    }
                case STARTUP:
                    stateRewards.getStartupOrAdd().setValue((String) value);
                    break;
                case CYCLE:
                    stateRewards.getRateOrAdd().setValue((String) value);
                    break;
                case EVENT:
                    stateRewards.getFixedOrAdd().setValue((String) value);
                    break;
                default:
                    break;
                }

                return CommandResult.newOKCommandResult();
            }
        };

        try {
            // Execution failures are logged rather than rethrown, and the viewer is refreshed in
            // either case.
            OperationHistoryFactory.getOperationHistory().execute(command, null, null);
        } catch (ExecutionException e) {
            LoggingUtil.getLog().error("", e); //$NON-NLS-1$
        }
        // The refresh redraws the labels so the cells show the values now stored in the model.
        getViewer().refresh();
    }
}
