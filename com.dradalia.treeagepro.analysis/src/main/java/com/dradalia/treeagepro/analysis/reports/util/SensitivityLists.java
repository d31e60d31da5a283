/*
 * Holds the strategy names and node lists a sensitivity report needs for one target node. The
 * tree-node constructor collects every Markov node under the active root, keeps those lying below
 * the target, collects decision nodes downstream of it, and derives the option names. Only the
 * three string lists are serialized and passed through the packaged-report parameter map. The node
 * lists and the node hash are transient, so they are null or zero after deserialization or the
 * no-argument constructor.
 */
package com.dradalia.treeagepro.analysis.reports.util;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.TreeNodeFacade;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.AnalysisUtil;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IAdapterFactory;

public class SensitivityLists implements IPackagedReportFilterItem, Serializable {

    private static final long serialVersionUID = -4536033973395884989L;

    /**
     * Passed as the length argument to StringUtil.getLinearString for every option label.
     */
    private static final int MAX_LENGTH_REPORT_LABEL = 40;

    /**
     * The class's simple name serves as both the report key and the subclass name.
     */
    public static final String PACKAGED_REPORT_NAME = SensitivityLists.class.getSimpleName();

    public static final String PACKAGED_REPORT_KEY = PACKAGED_REPORT_NAME;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSuperClassKey() {
        return PACKAGED_REPORT_KEY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubClassName() {
        return PACKAGED_REPORT_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadParams(IAdapterFactory factory, Map<String, Object> p) {
        // Reads the same three keys that saveParams writes, so the keys in both methods must stay
        // identical.
        IPackagedReportFilterItem.Loader loader = new IPackagedReportFilterItem.Loader(factory, this);
        variableNamesDisplay = loader.get(p, "variableNamesDisplay");
        identifierVariablesWithValues = loader.get(p, "identifierVariablesWithValues");
        optionNames = loader.get(p, "optionNames");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveParams(Map<String, Object> p) {
        IPackagedReportFilterItem.Saver saver = new IPackagedReportFilterItem.Saver(this);
        saver.put(p, "variableNamesDisplay", variableNamesDisplay);
        saver.put(p, "identifierVariablesWithValues", identifierVariablesWithValues);
        saver.put(p, "optionNames", optionNames);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepareGC() {
        // downstreamMarkovNodes is not cleared here, so it may still refer to markovNodes when the
        // target was the root.
        this.markovNodes = null;
        this.downstreamDecisionNodes = null;
    }

    // Elements saved and referenced at display time
    private ArrayList<String> variableNamesDisplay = new ArrayList<>();
    private ArrayList<String> identifierVariablesWithValues = new ArrayList<>();
    private ArrayList<String> optionNames = new ArrayList<>();

    // The following are not persistent
    private transient ArrayList<ITreeNodeProxy> markovNodes;
    private transient ArrayList<ITreeNodeProxy> downstreamMarkovNodes;
    private transient ArrayList<ITreeNodeProxy> downstreamDecisionNodes;
    private transient int nodeHashCode;
    // A hash of the TreeNode used to generate this template.

    public SensitivityLists(TreeNode targetNode) {
        // Only the target's hash is kept, not the node. Being transient, it reads 0 after
        // deserialization.
        this.nodeHashCode = targetNode.hashCode();
        markovNodes = new ArrayList<>();
        downstreamMarkovNodes = new ArrayList<>();

        TreeNode rootNode = targetNode.getDocument().getActiveRootNode();
        AnalysisNode rootAnalysisNode = TreeNodeProxyUtilities.getAnalysisNode(rootNode);
        AnalysisNode analysisNode = TreeNodeProxyUtilities.getAnalysisNode(targetNode);

        // Markov nodes are gathered from the whole active tree, not just from below the target.
        AnalysisUtil.collectMarkovs(rootAnalysisNode.getTreeNodeFacade(), markovNodes);

        if (markovNodes.size() > 0) {
            if (targetNode != rootNode) {
                for (ITreeNodeProxy node : markovNodes) {
                    // Walks up the ancestors of each Markov node, comparing each one by identity
                    // with the target's analysis node. The walk stops at the first match, so a
                    // node is added at most once.
                    IAnalysisNodeProxy parent = ((TreeNodeFacade) node).getTreeNodeProxy();
                    while (parent != null) {
                        if (parent == analysisNode) {
                            downstreamMarkovNodes.add(node);
                            break;
                        }
                        parent = parent.getParentNode();
                    }
                }
            } else {
                // For the root target, both fields share one list object, so the two getters
                // return the same instance.
                downstreamMarkovNodes = markovNodes;
            }
        }

        downstreamDecisionNodes = new ArrayList<>();
        AnalysisUtil.collectDownstreamDecisions(analysisNode.getTreeNodeFacade(), downstreamDecisionNodes, false);

        setupOptionNames(targetNode);

    }

    public SensitivityLists() {
    }

    @SuppressWarnings("nls")
    private void writeObject(ObjectOutputStream oos) throws IOException {

        oos.defaultWriteObject();
    }

    @SuppressWarnings("nls")
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {

        ois.defaultReadObject();
    }

    protected void setupOptionNames(TreeNode endNode) {

        // Clearing first keeps repeated calls from appending a second set of names.
        optionNames.clear();

        if (endNode.getNodeType().equals(NodeType.DECISION_NODE)) {

            // Strategy-excluded children are dropped before numbering, so i counts only the kept
            // options.
            List<String> optionNames2 = endNode.getChildren()
                .stream()
                .filter((t) -> !t.isStrategyExcluded())
                .map(t -> StringUtil.getLinearString(t.getLabel(), MAX_LENGTH_REPORT_LABEL))
                .collect(Collectors.toList());

            int i = 1;

            for (String option : optionNames2) {

                String optionToAdd = "";

                // For children labeled "A", "A" and "", the names are "A - Strategy 1", "A -
                // Strategy 2" and "Strategy 3". A label that occurs only once is kept as it is.
                if (option.isEmpty()) {

                    optionToAdd = "Strategy " + i;

                } else if (optionNames2.indexOf(option) != optionNames2.lastIndexOf(option)) {

                    optionToAdd = option + " - Strategy " + i;
                } else {
                    optionToAdd = option;
                }

                i++;
                optionNames.add(optionToAdd);
            }
        } else {

            // A non-decision node yields exactly one option: its own label, or "Strategy 1" when
            // that label is empty.
            String label = StringUtil.getLinearString(endNode.getLabel(), MAX_LENGTH_REPORT_LABEL);

            if (label.isEmpty()) {
                label = "Strategy 1";
            }

            optionNames.add(label);

        }

    }

    /**
     * Equals the number of option names, which is one for any non-decision target.
     */
    public int getStrategiesCount() {
        return optionNames.size();
    }

    public ArrayList<String> getOptionNames() {
        return optionNames;
    }

    public ArrayList<ITreeNodeProxy> getAllMarkovNodes() {
        return markovNodes;
    }

    public ArrayList<ITreeNodeProxy> getDownstreamMarkovNodes() {
        return downstreamMarkovNodes;
    }

    public ArrayList<ITreeNodeProxy> getDownstreamDecisionNodes() {
        return downstreamDecisionNodes;
    }

    public ArrayList<String> getIdentifiersWithValues() {
        return identifierVariablesWithValues;
    }

    /**
     * Returns the same list as getIdentifiersWithValues.
     */
    public ArrayList<String> getIdentifierVariablesWithValues() {
        return identifierVariablesWithValues;
    }

    public int getNodeHashCode() {
        return nodeHashCode;
    }
}
