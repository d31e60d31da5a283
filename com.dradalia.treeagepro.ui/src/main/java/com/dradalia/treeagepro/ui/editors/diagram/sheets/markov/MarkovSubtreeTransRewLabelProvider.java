/*
 * Supplies cell text for a table of transition rewards, where column 0 labels the row and each
 * later column shows a reward from the row node's MarkovTransitionData. The sortByJumpState flag
 * picks how rows are labelled: when set, column 0 shows the Element's own value; otherwise it
 * shows the node's trimmed label. Reward text is read inside a transactional command on the node's
 * editing domain and returned through a one-entry list, and a blank reward is shown as "0".
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.markov.MarkovSubtreeNodePropsSection.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

public class MarkovSubtreeTransRewLabelProvider extends CellLabelProvider {

    private final int columnIndex;
    /**
     * True: column 0 shows Element.value and rows may lack a node; false: column 0 shows the
     * node's trimmed label.
     */
    private final boolean sortByJumpState;

    public MarkovSubtreeTransRewLabelProvider(int columnIndex,
            boolean sortByJumpState) {
        this.columnIndex = columnIndex;
        this.sortByJumpState = sortByJumpState;
    }

    public void update(final ViewerCell cell) {
        if (sortByJumpState) {
            // In this mode a non-Element row leaves the cell text unchanged.
            if (cell.getElement() instanceof Element) {
                final Element element = (Element) cell.getElement();
                if (columnIndex == 0) {
                    cell.setText(element.value);
                } else if (columnIndex > 0 && element.node != null
                        && element.node.getMarkovData() instanceof MarkovTransitionData) {
                    cell.setText(getLabelReward(element));
                    // A blank or whitespace-only reward displays as "0".
                    if (cell.getText().trim().length() == 0) {
                        cell.setText("0");
                    }
                } else {
                    // Non-transition nodes, rows without a node and negative columns get an empty
                    // cell.
                    cell.setText("");
                }
            }
        } else { 
            // This mode casts the row to Element before anything else, so rows here are expected
            // to be Element; a row with no node gets an empty cell.
            if (((Element) cell.getElement()).node != null) {
                if (cell.getElement() instanceof Element) {
                    final Element element = (Element) cell.getElement();
                    if (columnIndex == 0) { 
                        cell.setText(element.node.getLabelTrimmed());
                    } else if (columnIndex > 0 && element.node.getMarkovData()
                                    instanceof MarkovTransitionData) { 
                        cell.setText(getLabelReward(element));
                        if (cell.getText().trim().length() == 0) {
                            cell.setText("0");
                        }
                    } else {
                        cell.setText("");
                    }
                }
            } else {
                cell.setText("");
            }
        }
    }

    private String getLabelReward(Element element) {
        final List<String> labelList = new ArrayList<>();
        final AbstractTransactionalCommand command =
            new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(element.node), "", Collections.emptyList()) {

                @Override
                protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
                    // Re-checks the data type inside the command; if it is not
                    // MarkovTransitionData the list stays empty and the label is "", which update
                    // then shows as "0".
                    if (element.node.getMarkovData() instanceof MarkovTransitionData) {
                        // The table column index is passed unchanged to getTransitionReward, and
                        // the reward value is trimmed.
                        labelList.add(SemanticUtil.getTransitionReward(columnIndex, (MarkovTransitionData) element.node.getMarkovData()).getValue().trim());
                    }
                    return CommandResult.newOKCommandResult();
                }
            };
        try {
            command.execute(null, null);
        } catch (ExecutionException _exc) {
            LoggingUtil.getLog().error("", _exc);
        }
        // An entry exists only when the command runs successfully and the node holds
        // MarkovTransitionData, which update checks before calling.
        return labelList.isEmpty() ? "" : labelList.get(0);
    }
}
