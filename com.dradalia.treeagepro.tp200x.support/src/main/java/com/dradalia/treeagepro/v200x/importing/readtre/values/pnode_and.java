package com.dradalia.treeagepro.v200x.importing.readtre.values;

/**
 * A parser node for a logical AND function (&&)
 */
class pnode_and extends pnode_binary_base {

	/**
	 * Only the type tag differs; operands load in pnode_binary_base.
	 */
	@Override
	public _pt Type() {
		return _pt.pt_and;
	}
}
