/*
 * Node for a built-in function call. _load reads a short as an index into FunctionIndex values,
 * replacing the constructor's value, and then loads the argument stack that follows it.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

/**
 * A parser node for a function that TreeCalc supports
 */
class pnode_func extends ParserNode {

	ParseableImporter.FunctionIndex fi;

	pstack args = new pstack();

	/** constructor
	 * @param fx
	 */
	public pnode_func(final ParseableImporter.FunctionIndex fx) {
		fi = fx;
	}

	@Override
	public _pt Type() {
		return _pt.pt_func;
	}

	@Override
	protected void _load(final zArchive pIn, final int off) throws IOException {
		// The short is used as an enum ordinal, so a value outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		fi = ParseableImporter.FunctionIndex.values()[pIn.readShort()];
		args.load(pIn);
	}

}
