/*
 * Asks the user which downstream clone Markov node to analyze and turns the choice into
 * SimpleParams for that node's master. The constructor first refreshes the action's shared
 * SensitivityLists for the node. With one candidate it confirms that node's path at once;
 * otherwise it builds an input dialog listing the candidates. getParams then opens that dialog if
 * there is one, confirms the path, parses the one-based choice and looks it up in the same shared
 * lists. An empty choice string marks a cancel, and no params are built.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.util.SensitivityLists;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.gmf.runtime.common.ui.util.DisplayUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class CloneMarkovParams {
    /**
     * Most candidates written into the prompt; the same number is passed as the limit argument to
     * getCloneNodePath.
     */
    private final int SHOW_MARKOVS = 10;
    private final ReportMarkovCohortDBAction action;
    private final TreeNode node;
    /**
     * One-based selection kept as typed text; the empty string means the user cancelled, and
     * getParams then builds nothing.
     */
    private String whichOneBased = "1";
    /**
     * Cache of confirmation path text, indexed by zero-based selection and sized to the candidate
     * count; getPathToNode fills it lazily.
     */
    private final String[] paths;
    private final Shell parentShell = DisplayUtils.getDisplay().getActiveShell();
    /**
     * Stays null when there is exactly one candidate, which tells getParams to skip the prompt.
     */
    private InputDialog dlg;
    private ITreeNodeProxy proxyNode;
    private SimpleParams params;

    CloneMarkovParams(ReportMarkovCohortDBAction action, TreeNode node) {
        super();
        this.action = action;
        this.node = node;

        // Besides counting, this call replaces the action's lists when they belong to another
        // node, so the lists read below match this node.
        if (getCloneMarkovAnalysisNodes(this.node).size() != 1) {
            final String popupMessage = "Analyze which clone Markov node? (#1 - #{0})\n{1}";
            final ArrayList<ITreeNodeProxy> nodes = action.getLists().getDownstreamMarkovNodes();
            final int nbrNodes = nodes.size();
            paths = new String[nbrNodes];
            int count = 1;
            final StringBuilder sb = new StringBuilder();

            for (ITreeNodeProxy nextNode : nodes) {
                // Past the tenth entry the rest are summarized: with 15 nodes the loop stops at
                // count 11 and the text reads 15 - 11 + 1 = 5 more.
                if (count > SHOW_MARKOVS) {
                    sb.append("\t[ ... ").append(nbrNodes - count + 1).append(" more]");
                    break;
                    }
                final TreeNode nextMarkov = nextNode.getTreeNodeMaster();
                sb.append("\t").append(count).append(" >> ");
                sb.append(nextMarkov.getNameID()).append(": ");
                sb.append(nextMarkov.getLabelTrimmed()).append("\n");
                ++count;
                }

            final Display display = DisplayUtils.getDisplay();

            // Accepts any text; each edit posts updateTooltip asynchronously, so the tooltip is
            // refreshed once the text widget holds the new value.
            final IInputValidator validator = new IInputValidator() {
                @Override
                public String isValid(String newText) {
                    display.asyncExec(updateTooltip);
                    return null;
                    }
                };

            dlg = new InputDialog(parentShell, "Clone Markov Nodes",
                    NLS.bind(popupMessage, nbrNodes, sb), whichOneBased, validator) {
                // Overridden so that every call also sets the text and OK button tooltips to the
                // path for the typed number; text that does not resolve gives an empty tooltip.
                @Override
                public String getValue() {
                    final String string = super.getValue();
                    if (getText() != null && !getText().isDisposed()) {
                        final String path = getPathToNode(node, parentShell, getText().getText());
                        getText().setToolTipText(path);
                        getOkButton().setToolTipText(path);
                        }
                    return string;
                    }
                };

            }
        else { // in case only 1
            // A single candidate needs no dialog: choice 1 is confirmed here, and declining clears
            // the choice.
            paths = new String[1];
            final String path = getPathToNode(this.node, parentShell, whichOneBased);
            if (!MessageDialog.openConfirm(parentShell, "Clone Markov Nodes", path)) {
                whichOneBased = "";
                }
            }
        }

    /**
     * As a field initializer this runs before the constructor body, so the validator can refer to
     * it; it calls dlg.getValue only for the tooltip side effect.
     */
    private final Runnable updateTooltip = new Runnable() {
        @Override
        public void run() {
            dlg.getValue();
            }
        };

    /**
     * Reuses the action's lists only if they were built for this node's hash code; otherwise it
     * builds new ones for a node attached to a clone master, or clears them, and stores the result
     * on the action. Returns an empty list when there are no lists.
     */
    private List<ITreeNodeProxy> getCloneMarkovAnalysisNodes(TreeNode selNode) {
        SensitivityLists lists = action.getLists();
        if (lists == null || lists.getNodeHashCode() != selNode.hashCode()) {
            if (selNode.isSetAttachToCloneMaster()) {
                lists = new SensitivityLists(selNode);
                }
            else {
                lists = null;
                }
            action.setLists(lists);
            }

        return lists == null ? Collections.<ITreeNodeProxy> emptyList() : lists.getDownstreamMarkovNodes();
        }

    /**
     * Cancel or a declined confirmation leaves the choice empty. A non-empty choice is converted
     * to a zero-based index, e.g. "3" to 2, and resolved through getProxyNode, which reports bad
     * input.
     */
    public AnalysisParams getParams() {
        if (dlg != null) {
            if (dlg.open() != IDialogConstants.CANCEL_ID) {
                whichOneBased = dlg.getValue();
                final String path = getPathToNode(node, parentShell, whichOneBased);
                if (!MessageDialog.openConfirm(parentShell, "Clone Markov Nodes", path)) {
                    whichOneBased = "";
                    }
                }
            else {
                whichOneBased = "";
                }
            }
        if (!whichOneBased.isEmpty()) {
            int selection = 0;
            try {
                // Text that does not parse gives selection -1, which is out of range.
                selection = Integer.parseInt(whichOneBased) - 1;
                }
            catch (Exception ex) {
                selection = -1;
                }
            proxyNode = getProxyNode(parentShell, selection);
            if (proxyNode != null) {
                final TreeNode masterNode = proxyNode.getTreeNodeMaster();
                params = new SimpleParams(masterNode);
                }
            }

        return params;
        }

    /**
     * Parses the one-based text, e.g. "2" to index 1, then builds the header plus clone path and
     * caches it on first use. Returns "" on any failure, such as non-numeric text or an index
     * outside paths.
     */
    protected String getPathToNode(TreeNode selNode, Shell parent, String which) {
        try {
            final int idx = Integer.parseInt(which) - 1;
            if (paths[idx] == null) {
                final StringBuffer sb = TreeNodeProxyUtilities.getCloneNodePath(selNode, getProxyNode(parent, idx),
                        SHOW_MARKOVS);
                paths[idx] = sb.insert(0, "Path to selected Markov:\n\n\t...\n").toString();
                }
            return paths[idx];
            }
        catch (Exception ex) {
            return "";
            }
        }

    /**
     * Looks the index up in the action's current lists; an out-of-range index, including -1, shows
     * an error dialog and yields null.
     */
    private ITreeNodeProxy getProxyNode(Shell parent, int selection) {
        ArrayList<ITreeNodeProxy> nodes = action.getLists().getDownstreamMarkovNodes();
        try {
            return nodes.get(selection);
            }
        catch (Exception e) {
            MessageDialog.openError(parent, "Clone Markov Nodes",
                    "Invalid selection -- type a valid integer for your selection.");
            }
        return null;
        }
    }
