/*
 * Base for two-operand parser nodes. _load reads two presence shorts and then loads the left
 * subtree if the first is positive and the right subtree if the second is positive. GetKid returns
 * right for any index above 0, otherwise left.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

/**
 * A base class for parser nodes for binary functions
 */
abstract class pnode_binary_base extends ParserNode {

	ParserNode left;
	ParserNode right;

	int CountKids() {
		return 2;
	}

	ParserNode GetKid(final int child) {
		return (child > 0 ? right : left);
	}

	@Override
	protected void _load(final zArchive pIn, final int zBuf) throws IOException {
		// Both flags come before either child, so the layout is flag, flag, left node, right node.
		final short lb = pIn.readShort();
		final short rb = pIn.readShort();
		if (lb > 0)
			left = (loadnode(pIn));
		if (rb > 0)
			right = (loadnode(pIn));
	}
}
