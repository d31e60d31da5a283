/*
 * Builds the SimpleEVPI report for one or more selected chance nodes. isEnabled admits the action
 * only when the editor is not in rollback and every selected element is a chance node held inside
 * another tree node. getResult relies on that check when it casts each selected element to
 * TreeNodeEditPart. It gathers the selected tree nodes and lets SimpleEVPI reject bad structures.
 * It then picks the node to calculate from through getCalcNode, which may ask the user, and
 * returns the report text.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleEVPI;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.Optional;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class DisplayEVPI extends AbstractCalculationAction
{
    public static final String ID = "EVPI";

    public DisplayEVPI(final IWorkbenchPage page)
    {
        super(page);
        setId(ID);
        setText(Messages.cmd_DisplayEVPI_EVPI);
    }

    @Override
    public boolean isEnabled()
    {

        final IWorkbenchPart part = this.getWorkbenchPart();
        // In rollback mode the action stays disabled whatever the selection holds.
        if (part instanceof TreeDiagramEditor && ((TreeDiagramEditor) part).isRollback())
        {
            return false;
        }

        // Every selected element must be a chance node inside another tree node
        if (getStructuredSelection().size() > 0)
        {
            try
            {
                // An element that is not a TreeNodeEditPart, has no semantic node, or is not a
                // chance node falls through to the return false below, so one failing element
                // disables the action for the whole selection.
                for (final Object o : getStructuredSelection().toArray())
                {
                    if (o instanceof TreeNodeEditPart)
                    {
                        final TreeNodeEditPart part1 = (TreeNodeEditPart) o;
                        final TreeNode node = part1.getSemanticNode();
                        if (node != null && node.getNodeType().equals(NodeType.CHANCE_NODE))
                        {
                            // A chance node whose container is anything other than a TreeNode is
                            // refused.
                            if (!(node.eContainer() instanceof TreeNode))
                            {
                                return false;
                            }
                            continue;
                        }
                    }
                    return false;
                }
            }
            catch (final Exception e)
            {
                // Any exception while the selection is inspected counts as disabled rather than
                // being passed on.
                return false;
            }
            return true;
        }
        // An empty selection disables the action.
        return false;
    }

    @Override
    protected String getResult(final AnalysisNode node, final AnalysisBase.CalcRequirements canAbort)
    {
        final ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();

        for (final Object obj : getStructuredSelection().toArray())
        {
            // This unchecked cast depends on isEnabled having accepted only TreeNodeEditPart
            // elements. Selection order is kept, so nodes.get(0) is the first selected node.
            nodes.add(((TreeNodeEditPart) obj).getSemanticNode());
        }

        final String errString = SimpleEVPI.checkStructureErrors(nodes);
        // A non-empty error string becomes the result text in place of a report; null and empty
        // both let the calculation go ahead.
        if (errString != null && !errString.isEmpty())
        {
            return errString;
        }

        // This runs only after the structure check passes, so a rejected selection never shows the
        // selection dialog.
        final TreeNode calcRoot = getCalcNode(nodes);

        return new SimpleEVPI(nodes, calcRoot, canAbort).getReport();
    }

    private TreeNode getCalcNode(final ArrayList<TreeNode> nodes)
    {
        // Collect the decision nodes above the first selected node
        // and let the user select one if there are several
        TreeNode firstNode = nodes.get(0);
        // The active root is the fallback calculation node when no decision node lies above the
        // first selected node.
        final TreeNode root = firstNode.getDocument().getActiveRootNode();
        final ArrayList<TreeNode> decisionNodes = new ArrayList<TreeNode>();
        // Walks parents upward until getParent returns null, so the list is ordered nearest
        // ancestor first: a chance node under decision D2, which sits under decision D1, gives
        // [D2, D1].
        while ((firstNode = firstNode.getParent()) != null)
        {
            if (firstNode.getNodeType().equals(NodeType.DECISION_NODE))
            {
                decisionNodes.add(firstNode);
            }
        }

        if (decisionNodes.size() == 0)
        {
            return root;
        }
        else if (decisionNodes.size() > 1)
        {

            // Candidates are numbered from 1 in nearest-first order and show only the first line
            // of each label, so entry 1 is the closest decision ancestor.
            final StringBuilder sb = new StringBuilder("Enter number of listed decision node to evaluate:");

            int i = 1;
            for (final TreeNode d : decisionNodes)
            {
                sb.append("\n").append(i).append(" -- ");
                sb.append(StringUtil.getFirstLine(d.getLabel()));
                i++;
            }
            // The dialog has no parent shell and offers 1 as the default entry.
            final InputDialog dialog = new InputDialog(null, "Select Calculation Node", sb.toString(), "1",
                    new IInputValidator()
                    {
                        @Override
                        public String isValid(final String input)
                        {
                            try
                            {
                                final Integer calcNode = Integer.parseInt(input);
                                // Only whole numbers from 1 to the candidate count pass: with
                                // three candidates, 0, 4, 2.5 and text all get the same message.
                                if (calcNode > 0 && calcNode <= decisionNodes.size())
                                {
                                    return null;
                                }
                                else
                                {
                                    return "Enter integer within range.";
                                }
                            }
                            catch (final NumberFormatException nfe)
                            {
                                return "Enter integer within range.";
                            }
                        }
                    });
            // The validator keeps OK unavailable for invalid text, so the parse below succeeds;
            // entry 2 maps to list index 1.
            if (dialog.open() != Window.CANCEL)
            {
                return decisionNodes.get(Integer.parseInt(dialog.getValue()) - 1);
            }
        }

        // Reached with exactly one decision ancestor, or when the dialog is cancelled with
        // several, in which case the nearest ancestor is used.
        return decisionNodes.get(0);

    }

    @Override
    protected Optional<String> getDisabledTooltip()
    {
        // The chance-node message is shown only when the superclass supplies no tooltip of its
        // own.
        return super.getDisabledTooltip().or(() -> (Optional.of("Disabled when no Chance node is selected")));
    }

}
