/*
 * Exposes a ParallelTrials store and the ParserIdentifierTables through two accessors.
 */
package com.dradalia.treeagepro.parser;

import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;

public interface ITreeGlobalsCache {
	ParallelTrials getParallelTrials();

	ParserIdentifierTables getIdentifierTables();
}
