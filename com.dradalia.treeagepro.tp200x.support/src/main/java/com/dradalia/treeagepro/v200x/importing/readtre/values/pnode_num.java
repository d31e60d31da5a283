package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

/**
 * A parser node for a constant double/number
 */
class pnode_num extends ParserNode {

	/**
	 * constructor
	 *
	 * @param x
	 *            initializes member d
	 */
	public pnode_num(final double x) {
		d = x;
	}

	/** the number */
	public double d;

	/**
	 * @return pt_num
	 */
	@Override
	public _pt Type() {
		return _pt.pt_num;
	}

	/**
	 * reads the number from the archive
	 */
	@Override
	protected void _load(final zArchive pIn, final int off) throws IOException {
		// The constant is stored as one double with no presence flag.
		d = pIn.readDouble();
	}
}
