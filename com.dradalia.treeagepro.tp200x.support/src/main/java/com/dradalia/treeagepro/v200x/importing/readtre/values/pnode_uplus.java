package com.dradalia.treeagepro.v200x.importing.readtre.values;

/**
 * A parser node for a unary plus function (+)
 */
class pnode_uplus extends pnode_unary_base {

	/**
	 * Only the type tag differs; the operand loads in the base class.
	 */
	@Override
	public _pt Type() {
		return _pt.pt_uplus;
	}

}
