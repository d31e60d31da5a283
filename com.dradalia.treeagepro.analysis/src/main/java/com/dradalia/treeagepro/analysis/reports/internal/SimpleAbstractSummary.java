/*
 * Reads the stored analysis's parameter map, resolves its "analysis" subtype and its "node" path
 * against the tree's root analysis node, and records that node on the base class. It first appends
 * usage lines for both parameters to the caller's list. It then builds the summary text: the
 * subtype's display name, a line break, and the node's linear event text placed between two
 * localized message parts.
 */
package com.dradalia.treeagepro.analysis.reports.internal;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.analysis.l10n.Messages;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.util.AbstractSummary;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/****
 * Class that holds the summary of a tornado, comparison, or view input.
 *
 */
public class SimpleAbstractSummary extends AbstractSummary
{
    /****
     * Ctor.
     *
     * @param analysis the stored analysis with its specific parameters
     * @param proxyIn the proxy to the tree
     * @param errorsIn list receiving the usage lines
     */
    public SimpleAbstractSummary(final StoredAnalysisPrefs.StoredAnalysis analysis,
                                 final TreeDocumentProxy proxyIn,
                                 final List<String> errorsIn)
    {
        super();

        final ImmutableMap<String, String> parms = analysis.getMap();

        //determine analysis method
        addIfList(errorsIn, //
                  "analysis" +
                  "=" +
                  Arrays.stream(StoredAnalysisPrefs.AnalysisSubtype.values()).map(StoredAnalysisPrefs.AnalysisSubtype::getId).collect(Collectors.joining("|")));
        // Both usage lines go into errorsIn before any property is read, so they are already in
        // the list when the required lookups run. The first line joins every subtype id with "|",
        // so ids x and y give "analysis=x|y".
        addIfList(errorsIn, "node" + "=path (examples: \"$\", \"$2\", \"$1,2,3\")");
        final StoredAnalysisPrefs.AnalysisSubtype anType =
            StoredAnalysisPrefs.AnalysisSubtype.getById(StoredAnalysisPrefs.getRequiredProperty(parms, "analysis"));

        final String nodePath = StoredAnalysisPrefs.getRequiredProperty(parms, "node");

        final AnalysisNode atNode = (AnalysisNode) TreeNodeProxyUtilities.readPathToNode(proxyIn.getRootAnalysisNode(), nodePath);
        setAtNode(atNode);

        final StringBuilder summary = new StringBuilder();
        summary.append(anType.getDisplayName());
        summary.append("\n");
        summary.append(Messages.sh_saTackOn1);
        // If the path resolves to no node, the event text is left out and the two message parts
        // are joined directly.
        if (getAtNode() != null)
            summary.append(TreeNodeProxyUtilities.getLinearEvent(getAtNode()));
        summary.append(Messages.sh_saTackOn2);
        setSummary(summary.toString());
    }
}
