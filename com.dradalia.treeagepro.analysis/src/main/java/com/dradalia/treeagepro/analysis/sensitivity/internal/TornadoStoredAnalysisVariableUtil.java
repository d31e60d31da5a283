/*
 * Tornado variant of the stored-analysis restore; it replaces only the old sequential reader,
 * since the map format is handled by the parent constructor, which calls this override. The old
 * layout is: interval counts for numItems variables; then, per dimension from v35b4 on, a skipped
 * item and a block of variables. After v30b2 come three skipped items, the money scale and WTP
 * from v50b8, and then the incremental settings.
 */
package com.dradalia.treeagepro.analysis.sensitivity.internal;

import com.google.common.collect.ImmutableMap;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.StructuralUtil;

import java.util.Arrays;
import java.util.Iterator;

public final class TornadoStoredAnalysisVariableUtil extends SensitivityStoredAnalysisVariableUtil {

	public TornadoStoredAnalysisVariableUtil(AnalysisNode n, TreeDocumentProxy tdp,
			Iterator<String> stored, ImmutableMap<String, String> sAnRestoredMap, int numItems, FileVersion storedVersion) {
		super(n, tdp, stored, sAnRestoredMap, numItems, storedVersion);
	}
	
	private static int[] parseIntervals(Iterator<String> storedItems, int numSensDims) {
		int[] intervals = new int[numSensDims];
		Arrays.setAll(intervals, i -> Integer.parseInt(storedItems.next()));
		return intervals;
	}
	
	@Override
	protected boolean initFromOldFormat() {
		final boolean newerThan30b2 = storedVersion.gt(FileRevision.v30b2);
		final boolean versionHasSensDimension = storedVersion.gte(FileRevision.v35b4);
		final boolean fileHasUTWOk = storedVersion.gte(FileRevision.v50b8);
		// incremental settings are stored from file version 5.0.0 rev 10 on
		final boolean version53Quirks = storedVersion.gt(FileRevision.v500) || (storedVersion.eq(FileRevision.v500) && storedVersion.getAppRev() >= 10);
		
		// Every interval count comes first in the list, before any dimension data.
		int[] parsedIntervals = parseIntervals(sli, numItems);
	
		// This loops over all dimensions, which can outnumber numItems. For example, numItems 1
		// gives three dimensions and one parsed interval, yet three variable blocks are read when
		// versionHasSensDimension holds.
		for (int i = 0; i < sensitivityDimensions.size(); ++i) {
			SensDimension dim;
			
			dim = sensitivityDimensions.get(i);
			if (versionHasSensDimension) {
				sli.next();	// unused

				// get tree nodes where the variables occur
				sensDimensionFromAbstract(dim, false);
			} 

			// Dimensions past the parsed counts keep their current interval setting.
			if (i < parsedIntervals.length) {
				dim.setIntervals(parsedIntervals[i]);
			}
		}

		if (newerThan30b2) {
			// unused items
			sli.next();
			sli.next();
			sli.next();

			if ( fileHasUTWOk ){
				// Parsed as a double then truncated, e.g. "1.0" gives 1.
				moneyScale = (int) Double.parseDouble( sli.next() );
				willingnessToPay = Double.parseDouble( sli.next() );
			}

			if (version53Quirks) {
				// A positive integer enables incremental mode, and two node paths follow it.
				isIncr = Integer.parseInt(sli.next()) > 0;
				
				if (isIncr) {
					final TreeNode rootNode = tree.getRootAnalysisNode().getTreeNodeMaster();
					baseline = StructuralUtil.readPathToNode(rootNode, sli.next());
					comparator = StructuralUtil.readPathToNode(rootNode, sli.next());
					// Both paths are consumed even if they fail to resolve; if either is missing,
					// incremental mode is switched off and the selection is left as it was.
					if ( null != baseline && null != comparator ){
						/* restrict the selection to baseline and comparator */
						this.selection.clear();
						this.selection.add(this.baseline);
						this.selection.add(this.comparator);
					} else {
						isIncr = false;
					}
				}
			}
		}
		return true;
	}

}
