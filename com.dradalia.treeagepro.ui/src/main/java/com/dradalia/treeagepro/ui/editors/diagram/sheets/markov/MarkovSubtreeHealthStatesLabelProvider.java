/*
 * Supplies cell text for a Markov subtree table where column 0 names a row and each later column n
 * shows a value read from nodes.get(n - 1). For Element2 rows in data columns, the instance
 * getLabelForMarkov runs the static getLabelForMarkov inside a transactional command on the node's
 * editing domain and returns its text through a one-entry list. The static method turns the row's
 * MarkovField into text, using getStateRewardByMarkovField to pick a reward from the chosen reward
 * set.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.StateReward;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.markov.MarkovSubtreeNodePropsSection.Element;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.markov.MarkovSubtreeNodePropsSection.Element2;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.markov.MarkovSubtreeNodePropsSection.MarkovField;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

public class MarkovSubtreeHealthStatesLabelProvider extends CellLabelProvider {

    /**
     * Column this provider renders; 0 is the row-name column and n > 0 maps to nodes.get(n - 1).
     */
    private final int columnIndex;
    private final List<TreeNode> nodes;

    public MarkovSubtreeHealthStatesLabelProvider(int columnIndex,
            List<TreeNode> nodes) {
        this.columnIndex = columnIndex;
        this.nodes = nodes;
    }

    public void update(final ViewerCell cell) {
    	// An Element shows its value only in column 0; in any other column it falls through to the
    	// checks below.
    	if ((cell.getElement() instanceof MarkovSubtreeNodePropsSection.Element) && (columnIndex == 0)) {
            final Element element = (MarkovSubtreeNodePropsSection.Element) cell.getElement();
            cell.setText(element.value);
    	} else if (cell.getElement() instanceof Element2) {
            final Element2 element = (Element2) cell.getElement();
    		if (columnIndex == 0) {
    			cell.setText(element.value);
    		} else if (columnIndex > 0) {
	            cell.setText(getLabelForMarkov(element));
	        }
        } else {
            // Rows matching neither branch get an empty cell.
            cell.setText("");
        }
    }

    private String getLabelForMarkov(Element2 element) {
        // Column n reads nodes.get(n - 1), so it needs at least n nodes; with 2 nodes, column 3
        // returns "" here instead of indexing out of range.
        if (nodes.size() < columnIndex) {
            return "";
        }
        // The anonymous command cannot assign a local variable, so its result is passed back
        // through this list.
        final List<String> retString = new ArrayList<>();
        // The label is read inside a command on the node's editing domain so that the model access
        // runs in that domain's transaction.
        AbstractTransactionalCommand command =
            new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(nodes.get(columnIndex - 1)), "Set State Rewards", List.of()) {
    
                @Override
                protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
                    retString.add(getLabelForMarkov(nodes.get(columnIndex - 1), element.type, element.rewardSet));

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
        return retString.isEmpty() ? "" : retString.get(0);
    }

    static String getLabelForMarkov(final TreeNode node, final MarkovField type,
            final int rewardSet) {
        String labelValue = "";

            // Only these six fields reach getStateRewardByMarkovField, so its default branch is
            // not hit from here.
            if (List.of(MarkovField.INITIAL, MarkovField.INCREMENTAL, MarkovField.FINAL,
                        MarkovField.STARTUP, MarkovField.CYCLE, MarkovField.EVENT).contains(type)) {
                // The node's Markov data is cast to MarkovStateData to pick the rewards of the
                // given reward set; a field with no reward shows as an empty string.
                final StateReward stateReward =
                            getStateRewardByMarkovField(type, SemanticUtil.getStateRewards(
                                    node, rewardSet, (MarkovStateData) node.getMarkovData()));
                labelValue = stateReward == null ? "" : StringUtil.expressionToCompactString(stateReward.getValue());

            } else if (type == MarkovField.INITPROB) {
                // A missing or blank probability shows as "0"; otherwise the trimmed expression is
                // compacted, so "  0.2 " is passed on as "0.2".
                labelValue = node.getProb() != null && !node.getProb().getValue().trim().isEmpty() 
                                ? StringUtil.expressionToCompactString(node.getProb().getValue().trim()) 
                                : "0";
            } else if (type == MarkovField.INITPROBTEMP) {
                // Shows "true" only for non-absorbing state data with the flag set, and "false"
                // for any other node.
                labelValue = String.valueOf(node.getMarkovData() instanceof MarkovNonAbsorbingStateData
                        && ((MarkovNonAbsorbingStateData) node.getMarkovData()).isTempStatesCalcInitialProbs());
            } else if (type == MarkovField.TUNNELMAX) {
                // Nodes without non-absorbing state data show "0".
                labelValue = node.getMarkovData() instanceof MarkovNonAbsorbingStateData
                        ? Integer.toString(((MarkovNonAbsorbingStateData) node.getMarkovData()).getTunnelMaxTempStates())
                        : "0"; 
            }
        return labelValue;
    }

    /**
     * Maps a reward field to the matching StateReward; CYCLE reads the rate reward and EVENT the
     * fixed one, and any other field throws IllegalStateException.
     */
    static StateReward getStateRewardByMarkovField(final MarkovField type, final StateRewards stateRewards) {
        switch (type) {
            case INITIAL:
                return stateRewards.getInit();
            case INCREMENTAL:
                return stateRewards.getIncr();
            case FINAL:
                return stateRewards.getFinal();
            case STARTUP:
                return stateRewards.getStartup();
            case CYCLE:
                return stateRewards.getRate();
            case EVENT:
                return stateRewards.getFixed();
            default:
                throw new IllegalStateException();
        }
    }
}
