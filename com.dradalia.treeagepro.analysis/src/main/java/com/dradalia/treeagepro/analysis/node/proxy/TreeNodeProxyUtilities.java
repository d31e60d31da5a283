/*
 * Static helpers that link tree-model nodes to their analysis proxies and describe those proxies.
 * To find the proxy for a model node, the code starts at the root analysis node of the document's
 * adapter and searches down the proxy kids. Other helpers resolve and build index paths, write and
 * read comma-separated path strings, render labels and clone paths, measure tree breadth and
 * depth, evaluate numeric definitions, and clear a proxy subtree. No state is shared; every call
 * reads the proxy tree it is given.
 */
package com.dradalia.treeagepro.analysis.node.proxy;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.ForAllTreeNodeProxies;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeyword;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class TreeNodeProxyUtilities {

    /**
     * Set to 4, the number of leading characters dropped from a name ID before parsing it, so
     * "Node12" gives 12.
     */
    private static final int NODE_NAME_ID_PREFIX_LENGTH = "Node".length();

    private TreeNodeProxyUtilities() {}

    /**
     * A node without a parent is taken as the document root and maps straight to the root analysis
     * node; any other node is searched for from the root.
     */
    public static AnalysisNode getAnalysisNode(TreeNode node) {
        final var root = TreeDocumentProxy.getAdapter(node.getDocument()).getRootAnalysisNode();
        if (node.getParent() == null) {
            return root;
        }
        return findAnalysisNodeInSubtree(node, root, null);
    }

    /**
     * Depth-first search that matches the proxy's master to the node by identity, and returns null
     * when nothing matches. The parameter markovProxy carries the outermost Markov node on the
     * current path, so a match at or below a Markov node returns that Markov node rather than the
     * deeper proxy.
     */
    private static AnalysisNode findAnalysisNodeInSubtree(TreeNode node, IAnalysisNodeProxy proxy, AnalysisNode markovProxy) {
        final var treeMaster = proxy.getTreeNodeMaster();
        if (treeMaster == node) {
            return markovProxy == null ? (AnalysisNode) proxy : markovProxy;
        }
        // This runs after the match test, so a Markov node that is itself the target and has no
        // outer Markov ancestor returns itself.
        if (proxy.getType().equals(NodeType.MARKOV_NODE)) {
            markovProxy = (AnalysisNode) proxy;
        }
        AnalysisNode res = null;
        // The search goes into the kids only when the master's attach-to-clone-master value is 0,
        // so nodes below any other value are never found here.
        if (treeMaster.getAttachToCloneMaster() == 0) {
            for (final var kid : proxy.getKids()) {
                res = findAnalysisNodeInSubtree(node, kid, markovProxy);
                if (res != null) {
                    break;
                }
            }
        }
        return res;
    }

    public static AnalysisNode getAnalysisNodeByTreePath(TreeNode node, Iterable<Integer> path) {
       return getAnalysisNodeByTreePath(node.getDocument(), path);
    }

    /**
     * Both overloads resolve to the document's adapter and share the walk below.
     */
    public static AnalysisNode getAnalysisNodeByTreePath(TreeDocument document, Iterable<Integer> path) {
        return getAnalysisNodeByTreePath(TreeDocumentProxy.getAdapter(document), path);
    }

    /**
     * Walks the path one index at a time and stops at the first Markov node, ignoring the
     * remaining indices. With path [0,2,1], where visible kid 0 of the root is a Markov node, the
     * result is that Markov node.
     */
    public static AnalysisNode getAnalysisNodeByTreePath(TreeDocumentProxy adapter, Iterable<Integer> path) {
        IAnalysisNodeProxy proxy = adapter.getRootAnalysisNode();
        for (final var index : path) {
            if (proxy.getType() == NodeType.MARKOV_NODE) {
                // the path is not followed into a markov subtree
                break;
            }
            proxy = getChildNodeByIndex(proxy, index);
        }
        return (AnalysisNode) proxy;
    }

    /**
     * Same walk as above, but it continues into Markov subtrees and returns the proxy without a
     * cast.
     */
    public static IAnalysisNodeProxy getAnalysisNodeProxyByTreePath(TreeDocumentProxy adapter, Iterable<Integer> path) {
        IAnalysisNodeProxy proxy = adapter.getRootAnalysisNode();
        for (final var index : path) {
            proxy = getChildNodeByIndex(proxy, index);
        }
        return proxy;
    }

    /**
     * Index counts only kids whose master is not strategy-excluded. With kids A, B (excluded) and
     * C, index 1 gives C. If the loop ends, the index is negative or at least the visible count,
     * so checkIndex throws.
     */
    private static IAnalysisNodeProxy getChildNodeByIndex(IAnalysisNodeProxy parent, int index) {
        var effectiveChildPosition = 0;

        for (final var kid : parent.getKids()) {
            final var master = kid.getTreeNodeMaster();
            if (master.isStrategyExcluded()) {
                // excluded entities are not relevant.
                continue;
            }
            if (effectiveChildPosition == index) {
                return kid;
            }
            effectiveChildPosition++;
        }
        Objects.checkIndex(index, effectiveChildPosition); // throws IndexOutOfBoundsException
        return null;
    }

    /**
     * Positions come from indexOf on the full kid list, so excluded kids are counted here, unlike
     * in getChildNodeByIndex. The list is collected from the leaf upward and then reversed to run
     * from the root. The root gives an empty list.
     */
    public static List<Integer> getTreePath(IAnalysisNodeProxy proxy) {
        final List<Integer> path = new ArrayList<>();
        var currentNode = proxy;
        IAnalysisNodeProxy parent;
        while ((parent = currentNode.getParentNode()) != null) {
            path.add(parent.getKids().indexOf(currentNode));
            currentNode = parent;
        }
        Collections.reverse(path);
        return path;
    }

    /**
     * Returns null for a null node or when no analysis node is found. Otherwise the tables come
     * from a dummy analysis built on the node's document proxy.
     */
    public static ParserIdentifierTables newIdentifierTables(TreeNode node) {
        if (node == null) {
            return null;
        }
        final var tnc = getAnalysisNode(node);
        if (tnc == null) {
            return null;
        }
        return AnalysisBase.createDummyAnalysis()
                .createDummyCalcRequirements(tnc.getTreeDocumentProxy())
                .getTreeGlobalsCacheCurrent()
                .getIdentifierTables();
    }

    /**
     * The node itself is never tested; the first candidate is its parent. The climb stops at the
     * first ancestor whose master has attach-to-clone-master set, or returns null once an unset
     * root is passed.
     */
    public static IAnalysisNodeProxy getCloneCopyRoot(IAnalysisNodeProxy tnc) {
        do {
            if (tnc.getParentNode() == null) {
                return null;
            }
            tnc = tnc.getParentNode();
        } while (! tnc.getTreeNodeMaster().isSetAttachToCloneMaster());
        return tnc;
    }

    public static String getLinearEvent(IAnalysisNodeProxy tnc) {
        return getLinearEvent(tnc, 0);
    }

    /**
     * A direct parse comes first and a non-null result is returned at once. A null result or an
     * exception falls through to evaluating the text as an expression. Any failure there gives
     * null, including a null node, whose null tables make the evaluator setup throw.
     */
    public static Double getVariableDefinitionNumeric(TreePreferencesCache pref, TreeNode node, String def) {
        // test 1, straight double value ?
        Double val = null;
        try {
            val = pref.parseDouble(def);
            if (val != null) {
                return val;
            }
        }
        catch (Exception e) {
            val = null;
        }
        // test 2, evaluate as expression
        try {
            final var parserTables = TreeNodeProxyUtilities.newIdentifierTables(node);
            final var rvc = Evaluator.create(node, parserTables.getNumericFormattingHelper());
            val = rvc.evaluateNumeric(def, parserTables);
        }
        catch (Exception e) {
            val = null;
        }
        return val;
    }

    //@formatter:off
    public static String getLinearEvent(IAnalysisNodeProxy proxy, int maxLength) {
    //@formatter:on
        if (proxy == null) {
            return "";
        }
        // A maxLength below 1 means no limit, and a shorter label is returned whole. With label
        // "Treatment A" and maxLength 4, the result is "Trea".
        final var event = proxy.getTreeNodeMaster().getLabelTrimmed();
        if (maxLength < 1 || event.length() < maxLength) {
            return event;
        }
        return event.substring(0, maxLength);
    }

    /**
     * The kid index is used directly on the full kid list, and an out-of-range index throws from
     * List.get.
     */
    public static String getLinearEventKid(IAnalysisNodeProxy tnc, int kid) {
        if (tnc == null) {
            return "";
        }
        return getLinearEvent(tnc.getKids().get(kid), 0);
    }

    //@formatter:off
    public static boolean eventEquals(IAnalysisNodeProxy proxy, String value) {
    //@formatter:on
        return value.equals(TreeNodeProxyUtilities.getLinearEvent(proxy, 0).toUpperCase());
    }

    //@formatter:off
    public static int getTreeBreadth(IAnalysisNodeProxy proxy) {
    //@formatter:on
        if (proxy.getKids().isEmpty()) {
            // A leaf counts as 1, so the breadth is the number of leaves. A root whose kids are
            // one leaf and one node with two leaves gives 3.
            return 1;
        }
        var breadth = 0;
        for (final var kid : proxy.getKids()) {
            breadth += getTreeBreadth(kid);
        }
        return breadth;
    }

    //@formatter:off
    public static int getTreeDepth(IAnalysisNodeProxy proxy) {
    //@formatter:on
        if (proxy.getKids().isEmpty()) {
            // A leaf has depth 1 and each level adds one to its deepest kid, so root, kid and leaf
            // give 3.
            return 1;
        }
        var depth = 0;
        for (final var kid : proxy.getKids()) {
            final var cdepth = getTreeDepth(kid);
            if (depth < cdepth) {
                depth = cdepth;
            }
        }
        return depth + 1;
    }

    public static String writePathToNode(IAnalysisNodeProxy proxy, IAnalysisNodeProxy root, boolean bClone) {
        if (root == null) {
            root = proxy.getTreeDocumentProxy().getRootAnalysisNode();
        }
        final var path = new StringBuilder();
        var count = 0;
        try {
            IAnalysisNodeProxy parent;
            while ((parent = proxy.getParentNode()) != null) {
                final var index = parent.getKids().indexOf(proxy);
                proxy = parent;
                if (count > 0 || !bClone) {
                    path.append(",");
                }
                path.append(new StringBuilder(String.valueOf(index + 1)).reverse());
                count++;
            }
        }
        catch (Exception e) {
        }
        if (bClone) {
            path.append("$");
        }
        else {
            path.append("@");
        }
        return path.reverse().toString();
    }

    public static IAnalysisNodeProxy readPathToNode(IAnalysisNodeProxy proxy, String path) {
        if (path.length() < 2) {
            return proxy;
        }
        for (final var p : path.substring(1).split(",")) {
            final var index = Integer.parseInt("0" + p);
            if (index > proxy.getKids().size()) {
                break;
            }
            proxy = proxy.getKids().get(index - 1);
        }
        return proxy;
    }

    /**
     * Returns -1 unless the master is a clone root; in that case it returns the master's
     * attach-to-clone-master value.
     */
    public static int getCloneIndex(MarkovSubtreeNode tnc) {
        var index = -1;
        final var master = tnc.getTreeNodeMaster();
        if (SemanticUtil.isCloneRoot(master)) {
            index = master.getAttachToCloneMaster();
        }
        return index;
    }

    //@formatter:off
    public static boolean hasTrackerActions(IAnalysisNodeProxy noteNodeContainer) {
    //@formatter:on
        final var note = noteNodeContainer.getTreeNodeMaster();
        final var markovData = note.getMarkovData();
        // True only when Markov data exists and its modifications list is non-empty.
        return markovData != null?!markovData.getModifications().isEmpty():false;
    }

    //@formatter:off
    public static int getNodeIDNumber(IAnalysisNodeProxy source) {
    //@formatter:on
        if (source == null) {
            // A null source gives 0. Otherwise the text after the first four characters must parse
            // as an int, or NumberFormatException is thrown.
            return 0;
        }
        final var sourceMaster = source.getTreeNodeMaster();
        return Integer.parseInt(sourceMaster.getNameID().substring(NODE_NAME_ID_PREFIX_LENGTH));
    }

    //@formatter:off
    public static String getEventPlusNodeID(IAnalysisNodeProxy source) {
    //@formatter:on
        return "\"" + (getLinearEvent(source, 50 - 3 - 15) + " [Node" + getNodeIDNumber(source) + "]").trim() + "\"";
    }

    /**
     * Each level prepends a tab, the label cut to 32 characters, and a newline, so parents end up
     * above their kids. With depth 2, node N and parent P give "\tP\n\tN\n". At the clone root,
     * "[nameID, clone root]" follows its label and the walk stops. A null container also ends it
     * early.
     */
    public static StringBuffer getCloneNodePath(TreeNode cloneRoot, ITreeNodeProxy treeNodeContainer, int depth) {
        final var path = new StringBuffer();
        for (var i = 1; i <= depth; i++) {
            if (treeNodeContainer == null) {
                break;
            }
            path.insert(0, "\n");
            // Indented
            // \t \t \t root
            // \t \t root
            final var nodeLabelTrimmed = StringUtil.getLinearString(treeNodeContainer.getTreeNodeMaster().getLabelTrimmed(), 32);
            if (treeNodeContainer.getTreeNodeMaster() == cloneRoot) {
                path.insert(0, "[" + cloneRoot.getNameID() + ", clone root]");
                path.insert(0, nodeLabelTrimmed).insert(0, "\t");
                break;
            }
            path.insert(0, nodeLabelTrimmed).insert(0, "\t");

            treeNodeContainer = treeNodeContainer.getParent();
        }
        return path;
    }

    public static Iterable<TreeSpecialKeyword> getParserIdentifiers(AnalysisNode node) {
        return IdentifierTables.getKeywords(node);
    }

    /**
     * In the post-visit hook, only AnalysisNodeImpl proxies are cleared; other proxy types are
     * left as they are.
     */
    private static final class ClearKidsCallBack extends ForAllTreeNodeProxies.TreeNodeProxyActionFunc {
        @Override
        protected boolean myMethodPre(IAnalysisNodeProxy tnc) {
            // needs to pre-visit all nodes
            return true;
        }
        @Override
        protected void myMethodPost(IAnalysisNodeProxy proxy) {
            if (proxy instanceof AnalysisNodeImpl) {
                ((AnalysisNodeImpl) proxy).clear();
            }
        }
    }

    /**
     * An exception from the traversal is logged with an empty message and not rethrown.
     */
    public static void clearKids(IAnalysisNodeProxy treeNodeContainer) {
        try {
            ForAllTreeNodeProxies.run(new ClearKidsCallBack(), treeNodeContainer, true);
        }
        catch (Exception e) {
            LoggingUtil.getLog().error("", e);
        }
    }

    /**
     * Text is appended only when the node has a clone copy root above it. The trace goes up at
     * most 20 levels, and null is passed as the clone root.
     */
    public static void appendClonePath(StringBuilder buf, IAnalysisNodeProxy tncc) {
        final var cloneRoot = TreeNodeProxyUtilities.getCloneCopyRoot(tncc);
        if (cloneRoot != null) {
            buf.append("\n\nPath in clone copy to selected node:\n\n");
            buf.append(TreeNodeProxyUtilities.getCloneNodePath(null, tncc.getTreeNodeFacade(), 20)); // traceback control
        }
    }

}
