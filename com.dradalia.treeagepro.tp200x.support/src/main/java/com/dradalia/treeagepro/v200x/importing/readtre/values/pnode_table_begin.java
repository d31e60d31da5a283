/*
 * Marker node whose _load reads nothing, so it adds no bytes of its own to the stream.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

/**
 * A parser node for table begin
 */
class pnode_table_begin extends ParserNode {

	@Override
	public _pt Type() {
		return _pt.pt_table_begin;
	}

	@Override
	protected void _load(final zArchive pIn, final int off) {
	}

}
