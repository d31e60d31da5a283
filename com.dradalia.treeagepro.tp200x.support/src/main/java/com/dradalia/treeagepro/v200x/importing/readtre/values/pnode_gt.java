package com.dradalia.treeagepro.v200x.importing.readtre.values;

/**
 * A parser node for a "greater than" comparison function (>)
 */
class pnode_gt extends pnode_binary_base {

	/**
	 * Only the type tag differs; operands load in the base class.
	 */
	@Override
	public _pt Type() {
		return _pt.pt_gt;
	}
}
