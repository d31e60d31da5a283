package com.dradalia.treeagepro.v200x.importing.readtre.values;

/**
 * A parser node for a unary minus (-)
 */
class pnode_uminus extends pnode_unary_base {

	@Override
	public _pt Type() {
		return _pt.pt_uminus;
	}

	/**
	 * Shares '-' with subtraction; the type tag tells them apart.
	 */
	char getOperator() {
		return ('-');
	}
}
