package com.dradalia.treeagepro.v200x.importing.readtre.values;

/**
 * A parser node for a logical NOT (!) function
 */
class pnode_not extends pnode_unary_base {

	/**
	 * Only the type tag differs; the operand loads in pnode_unary_base.
	 */
	@Override
	public _pt Type() {
		return _pt.pt_not;
	}

}
