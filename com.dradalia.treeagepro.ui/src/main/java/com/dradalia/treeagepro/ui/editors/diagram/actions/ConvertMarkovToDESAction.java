/*
 * Converts the Markov model under one selected Markov node into a new discrete event simulation
 * (DES) tree and opens it in a new diagram editor. calculateEnabled gates the action, and doRun
 * first rejects sources with unnamed states, then calls convert, saves the built diagram to a
 * temporary file and opens it. convert maps each direct child state to a DES state and gets its
 * outgoing jumps from getTargetStates. getTargetStates walks every event path below a state, using
 * a deque as the current root-to-node path. handleTerminationCondition then adds a time-based exit
 * to every non-absorbing state.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.google.common.base.Joiner;
import com.dradalia.model.tree.DESJumpTransitionData;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeDiagramBuilder;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.Pair;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.notation.DiagramStyle;
import org.eclipse.gmf.runtime.notation.Guide;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class ConvertMarkovToDESAction extends TreeDiagramAction
{
    public static final String ID = "convertMarkovToDES";

    private static final TreeFactory factory = TreeFactory.eINSTANCE;
    /**
     * Label that counts as unnamed in noUnnamedMarkovBranches, alongside an empty label.
     */
    private static final String DEFAULT_NAME = "...";

    public ConvertMarkovToDESAction(IWorkbenchPage page)
    {
        super(page);
        setId(ID);
        setText("Convert to DES");
        setImageDescriptor(Activator.getImageDescriptor("icons/etool16/markov_des.png"));
    }

    protected Request createTargetRequest()
    {
        return null;
    }

    protected boolean isSelectionListener()
    {
        return true;
    }

    @Override
    protected boolean calculateEnabled()
    {
        // Check licenses
        if (!(Boolean) LicenseManager.get(77347073, new Object[0])
                || !(Boolean) LicenseManager.get(593197712, new Object[0]))
        {
            return false;
        }

        IStructuredSelection structuredSelection = getStructuredSelection();

        // Exactly one diagram element must be selected, and it must be a tree node edit part;
        // doRun relies on this when it casts the first element without checking.
        if (structuredSelection.size() != 1 || !(structuredSelection.getFirstElement() instanceof TreeNodeEditPart))
            return false;

        // Checking semantic node for nullness. In general selected item's figure may not have appropriate semantic object
        TreeNode node = ((TreeNodeEditPart) structuredSelection.getFirstElement()).getSemanticNode();
        // Only a plain Markov node qualifies: convert gives its output base node the DES_NODE
        // subtype, so a non-null subtype check keeps DES bases from being converted again.
        if (node == null || SemanticUtil.isCloneRoot(node)
                || node.getNodeType() != NodeType.MARKOV_NODE
                || node.getNodeSubtype() != null)
        {
            return false;
        }

        return true;
    }

    @Override
    protected void doRun(IProgressMonitor progressMonitor)
    {
        TreeDiagramEditor editor;

        TreeNode markovTreeRoot = ((TreeNodeEditPart) getStructuredSelection().getFirstElement()).getSemanticNode();

        // Validation runs before any document or file is created, so a rejected source leaves
        // nothing behind.
        if (!noUnnamedMarkovBranches(markovTreeRoot))
        {
            MessageDialog.openError(null, "Error", "DES conversion error: there are some unnamed states");
            return;
        }

        try
        {
            TreeDocument document = convert(markovTreeRoot);

            // The document is set up before the builder reads it, so the diagram is built from the
            // prepared model.
            SemanticUtil.setupDocument(document);

            TreeDiagramBuilder builder = new TreeDiagramBuilder(document);

            final IFile newFile = ResourcesManager.getInstance()
                  .createTempFile(ResourcesManager.getInstance().getTempFileName() + ".trex", null);

            builder.build();

            // re-position
            final Guide verticalGuide = (Guide) ((DiagramStyle) builder.getDiagram().getStyles().get(0)).getVerticalGuides().get(3);
            verticalGuide.setPosition(verticalGuide.getPosition() + 200);

            builder.save(newFile.getLocation().toOSString());

            editor = (TreeDiagramEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().
                    getActivePage(), new FileEditorInput(newFile), "com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor");

            // The editor is marked dirty because its content lives only in a temporary file.
            editor.setDirtyResource(true);
        }
        catch (Exception e)
        {
            // Any failure from conversion, file creation, building or opening the editor is
            // rethrown wrapped, so nothing is partly handled here.
            throw ErrorHandler.wrap(e);
        }
    }

    /**
     * Builds a fresh document with a decision root holding one DES base node, and gives the base
     * one child per direct child of fromNode, in the same order. Each child becomes a terminal
     * state if the source child is terminal, otherwise a time node with non-absorbing state data,
     * and it keeps the source probability when there is one.
     */
    private TreeDocument convert(TreeNode fromNode)
    {
        TreeDocument document = SemanticUtil.createEmptyDocument();
        {
            TreeNode decisionRoot = factory.createTreeNode();
            decisionRoot.setNodeType(NodeType.DECISION_NODE);
            document.getRoots().add(decisionRoot);

            TreeNode base = factory.createTreeNode();
            base.setLabel("DES Base");
            base.setNodeType(NodeType.MARKOV_NODE);
            base.setNodeSubtype(NodeSubtype.DES_NODE);
            document.getActiveRootNode().getChildren().add(base);

            for (Iterator nodeIterator = fromNode.getChildren().iterator(); nodeIterator.hasNext(); )
            {
                TreeNode on = (TreeNode) nodeIterator.next();

                TreeNode no = factory.createTreeNode();
                no.setLabel(on.getLabelTrimmed());
                if (on.getNodeType() == NodeType.TERMINAL_NODE)
                {
                    no.setNodeType(NodeType.TERMINAL_NODE);
                    no.setMarkovData(factory.createMarkovStateData());
                }
                else
                {
                    no.setNodeType(NodeType.TIME_NODE);
                    no.setMarkovData(factory.createMarkovNonAbsorbingStateData());
                }
                if (on.getProb() != null)
                    SemanticUtil.setProb(no, on.getProb().getValue());

                no.setNodeType((on.getNodeType() == NodeType.TERMINAL_NODE)? NodeType.TERMINAL_NODE : NodeType.TIME_NODE);

                // The path deque starts with the source state itself; getTargetStates skips this
                // first entry when it builds reason labels.
                ArrayDeque<TreeNode> branch = new ArrayDeque<>();
                branch.push(on);
                List<Pair<String /*state*/, String /*reason*/>> targetStates = getTargetStates(on.getLabelTrimmed(), branch);
                // Jump nodes are ordered by the position of their target state among the source
                // states, not by where each path appears in the tree. Targets that name no sibling
                // state are dropped. Several paths to the same state give several jump nodes, each
                // labelled with its own path.
                for (Iterator it = fromNode.getChildren().iterator(); it.hasNext(); )
                {
                    TreeNode n = (TreeNode) it.next();
                    String name = n.getLabelTrimmed();
                    for (Pair<String,String> targetState : targetStates)
                    {
                        String targetStateName = targetState.left();

                        if (targetStateName.equals(name))
                        {
                            TreeNode tn = factory.createTreeNode();
                            tn.setLabel(targetState.right().trim());
                            tn.setNodeType(NodeType.TERMINAL_NODE);
                            DESJumpTransitionData data = factory.createDESJumpTransitionData();
                            data.setDESJumpState(name);
                            tn.setMarkovData(data);
                            no.getChildren().add(tn);
                        }
                    }
                }
                base.getChildren().add(no);
            }
            // Runs after every state has been added, so each non-absorbing state gets its
            // termination jump.
            handleTerminationCondition(base);
        }
        return document;
    }

    /**
     * Gives the base one termination rule, _time >= 120, plus a termination state with probability
     * 0. Each non-absorbing state gets a jump to it with probability 120 - _time.
     */
    private static void handleTerminationCondition(TreeNode base)
    {
        // Always create
        {
            String name = "Termination Condition";
            TreeNode tc = factory.createTreeNode();
            tc.setLabel(name);
            tc.setNodeType(NodeType.TERMINAL_NODE);
            tc.setMarkovData(factory.createMarkovStateData());

            SemanticUtil.setProb(tc, "0");

            // Termination condition
            {
                TerminationCondition terminationCondition = TreeFactory.eINSTANCE.createTerminationCondition();
                terminationCondition.setSet(1);
                terminationCondition.setValue("_time >= 120");
                base.getTerminations().add(terminationCondition);

                for (Iterator iterator = base.getChildren().iterator(); iterator.hasNext();)
                {
                    TreeNode node = (TreeNode) iterator.next();
                    if (!MarkovStructuralUtil.isMarkovAbsorbingState(node))
                    {
                        TreeNode terminationNode = factory.createTreeNode();

                        SemanticUtil.setProb(terminationNode, "120 - _time");
                        terminationNode.setLabel("Termination Condition");
                        terminationNode.setNodeType(NodeType.TERMINAL_NODE);

                        DESJumpTransitionData data = factory.createDESJumpTransitionData();
                        data.setDESJumpState(name);
                        terminationNode.setMarkovData(data);

                        node.getChildren().add(terminationNode);
                    }
                }
            }

            // The termination state is added after the loop, so it never receives a jump to
            // itself.
            base.getChildren().add(tc);
        }
    }

    /**
     * Returns one (target state, reason) pair for each terminal node reachable from the node on
     * top of branch. Recursion pushes each child before descending and pops it afterwards, so
     * branch always holds the current path. A node with a clone master is read through that
     * master, one level only.
     */
    private List<Pair<String /*State*/, String /*Reason*/>> getTargetStates(String sourceState, Deque<TreeNode> branch)
    {
        List<Pair<String /*State*/, String /*Reason*/>> targetList = new ArrayList<>();
        TreeNode cTreeNode = branch.peek();
        if (cTreeNode.getCloneMaster() != null) // depth 1
            cTreeNode = cTreeNode.getCloneMaster();

        if (cTreeNode.getChildren().size() <= 0)
            return targetList;

        for (Iterator iter = cTreeNode.getChildren().iterator(); iter.hasNext();)
        {
            TreeNode n = (TreeNode) iter.next();
            branch.push(n);
            if (n.getNodeType() == NodeType.TERMINAL_NODE)
            {
                List<String> nodeNames = new ArrayList<>();
                boolean isHashOnly = true;
                Iterator brIter = branch.descendingIterator();
                // The bottom of the deque is the source state pushed by convert; the remaining
                // entries, ending with the terminal node, form the reason.
                brIter.next(); // skip source node
                while (brIter.hasNext())
                {
                    TreeNode bn = (TreeNode) brIter.next();
                    if (bn.getProb() != null) {
                        // The flag stays true only if every node on the path, the terminal
                        // included, has probability "#"; a node without a probability clears it.
                        isHashOnly &= bn.getProb().getValue().equals("#");
                    }
                    else
                        isHashOnly = false;
                    nodeNames.add(bn.getLabelTrimmed());
                }

                // Every terminal inside a state must carry Markov jump data, since it is cast here
                // without a check.
                MarkovJumpTransitionData data = (MarkovJumpTransitionData) n.getMarkovData();

                String targetState = data.getMarkovJumpStateTrimmed();
                // skip self-transitions reached only through "#" probabilities
                if(!(isHashOnly && sourceState.equals(targetState)))
                {
                    String glue = "\u2192";
                    // Example: if state Well has an event Progress with probability 0.1 and under
                    // it a terminal Jump to Sick, the result is (Sick, "Progress → Jump").
                    String reason = Joiner.on(' ' + glue + ' ').join(nodeNames);
                    if (sourceState.equals(targetState) && !isHashOnly)
                        reason = "EVENT ? \u2212 " + reason;
                    targetList.add(new Pair<>(targetState, reason));
                }
            }
            else
            {
                targetList.addAll(getTargetStates(sourceState, branch));
            }
            branch.pop();
        }

        return targetList;
    }

    /**
     * Checks only the direct children of the node, that is, the Markov states. Labels deeper in
     * the tree are not checked, although getTargetStates uses them for reasons and jump targets.
     */
    private static boolean noUnnamedMarkovBranches(TreeNode treeNode)
    {
        for (Iterator it = treeNode.getChildren().iterator(); it.hasNext(); )
        {
            TreeNode n = (TreeNode) it.next();
            String name = n.getLabelTrimmed();
            if (name.isEmpty() || name.equals(DEFAULT_NAME))
                return false;
        }
        return true;
    }
}
