package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

/**
 * A parser node for an identifier
 */
class pnode_ident extends ParserNode {

	public String s;

	public ParseableImporter.KeyIndex ki;

	/** for user defined words */
	String nm;

	/** constructor
	 * @param s
	 * @param k
	 */
	public pnode_ident(final String s, final ParseableImporter.KeyIndex k) {
		this.s = s;
		ki = k;
	}

	@Override
	public _pt Type() {
		return _pt.pt_ident;
	}

	@Override
	protected void _load(final zArchive pIn, final int off) throws IOException {
		final String ident = pIn.readIndString();
		// The identifier text precedes its keyword index in the archive.
		ki = ParseableImporter.KeyIndex.set(pIn.readShort());
		// Only non-keywords keep their text in nm; loading never sets s.
		if (ki == ParseableImporter.KeyIndex.NOT_A_KEYWORD)
			nm = ident;
	}
}
