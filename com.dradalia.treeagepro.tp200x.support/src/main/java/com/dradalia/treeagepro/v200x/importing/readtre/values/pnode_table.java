/*
 * Node for a table lookup. _load reads the table name, replacing the constructor's name, and then
 * loads the argument stack that follows it in the archive.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

/**
 * A parser node for table functions
 */
class pnode_table extends ParserNode {

	String nm;

	pstack args = new pstack();

	public pnode_table(final String nm) {
		this.nm = nm;
	}

	@Override
	public _pt Type() {
		return _pt.pt_table;
	}

	@Override
	protected void _load(final zArchive pIn, final int off) throws IOException {
		nm = pIn.readIndString();
		args.load(pIn);
	}
}
