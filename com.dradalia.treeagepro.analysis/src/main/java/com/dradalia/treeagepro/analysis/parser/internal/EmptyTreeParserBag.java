/*
 * Keeps a parser bag over a one-node tree document, so expressions can be parsed without a user
 * tree. The document and the dummy analysis are built once. The bag stays null until set runs, and
 * each call to set replaces it.
 */
package com.dradalia.treeagepro.analysis.parser.internal;

import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.util.math.RegionalSettings;

/** Holds a parser bag backed by an empty tree document */
class EmptyTreeParserBag {

	private final TreeDocumentProxy	emptyTreeDocument;
	ParserBag						bag;
	private final AnalysisBase		dummyAnalysis;

	public EmptyTreeParserBag() {
		emptyTreeDocument = TreeDocumentProxy.getAdapter(SemanticUtil.createDocument(TreeFactory.eINSTANCE.createTreeNode()));
		dummyAnalysis = AnalysisBase.createDummyAnalysis();
	}

	public void set(RegionalSettings rSettings) {
		// The settings go into the preferences before the requirements are built, so the new bag
		// uses them.
		emptyTreeDocument.getPreferences().calcPrefs.setIntlStuff(rSettings);
		final AnalysisBase.CalcRequirements req = dummyAnalysis.createDummyCalcRequirements(emptyTreeDocument);
		bag = new ParserBag(req, emptyTreeDocument.getRootAnalysisNode(), "numeric parseable");
	}
}
