package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

/**
 * A base class for parser nodes for unary functions
 */
abstract class pnode_unary_base extends ParserNode {

	/**
	 * the single argument
	 */
	ParserNode n;

	@Override
	protected void _load(final zArchive pIn, final int s) throws IOException {
		// A flag of zero or less reads no child and leaves n null.
		final short r = pIn.readShort();
		if (r > 0)
			n = (loadnode(pIn));
	}
}
