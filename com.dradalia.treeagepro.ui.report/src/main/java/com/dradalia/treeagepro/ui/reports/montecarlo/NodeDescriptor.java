/*
 * Immutable holder of a node's index, label and node type.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import org.eclipse.emf.common.util.Enumerator;

final class NodeDescriptor {
	final int index;
	final String label;
	final Enumerator nodeType;

	NodeDescriptor(int index, String label, Enumerator nodeType) {
		this.index = index;
		this.label = label;
		this.nodeType = nodeType;
	}
}
