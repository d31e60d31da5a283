/*
 * Shows, for each Element row, its value in column 0 and in every later column the trimmed
 * termination condition of the row's node for the row's payoff set. The condition is read inside a
 * transactional command on the node's editing domain, and the text comes back through a one-entry
 * list.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.dradalia.model.tree.TreeNode;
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

public class MarkovSubtreeMarkovNodeLabelProvider extends CellLabelProvider {

    /**
     * Column 0 shows the row value; any higher column shows the termination condition.
     */
    private final int columnIndex;

    public MarkovSubtreeMarkovNodeLabelProvider(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public void update(final ViewerCell cell) {
        if (cell.getElement() instanceof Element) {
            final Element element = (Element) cell.getElement();
            final TreeNode node = element.node;
            if (columnIndex == 0) { 
                cell.setText(element.value);
            } else if (columnIndex > 0) { 
                // A row without a node keeps whatever text the cell already had, since no text is
                // set here.
                if (node != null) {
                    cell.setText(getLabelTerminalCondition(element));
                }
            }
        } else {
            cell.setText("");
        }
    }

    private String getLabelTerminalCondition(Element element) {
        // Collects the command's result, since the anonymous command cannot assign a local
        // variable.
        final List<String> labelList = new ArrayList<>();
        final AbstractTransactionalCommand command =
            new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(element.node), "", Collections.emptyList()) {

                @Override
                protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
                    labelList.add(SemanticUtil.getTerminationCondition(element.node, element.payoffSet, false).getValue().trim());
                    return CommandResult.newOKCommandResult();
                }
            };
        try {
            command.execute(null, null);
        } catch (ExecutionException _exc) {
            // A failed command is logged and leaves the list empty, so the cell shows an empty
            // string.
            LoggingUtil.getLog().error("", _exc);
        }
        // The command adds one entry when it runs successfully.
        return labelList.isEmpty() ? "" : labelList.get(0);
    }
}
