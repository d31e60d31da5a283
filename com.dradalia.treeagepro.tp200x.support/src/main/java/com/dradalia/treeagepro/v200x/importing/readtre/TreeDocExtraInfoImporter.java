/*
 * Reads the legacy extra document info from an archive into the proxy importer's document data.
 * readFileExtras builds the importer and runs its readInfo; an IOException is swallowed, so the
 * import goes on without extras. For files at v509 or later, readInfo(FileVersion) resets display
 * and calc prefs to their defaults and fills them from this info. It then loads memory prefs and,
 * when any strings exist, the XML categories and the sample-some list.
 */
package com.dradalia.treeagepro.v200x.importing.readtre;

import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.v200x.importing.importutils.ExtraDocInfoImporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.CalcPrefsImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.DisplayPrefsImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.CategoryTree;
import com.dradalia.treeagepro.v200x.importing.readtre.values.VariableImporter;

import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public class TreeDocExtraInfoImporter extends ExtraDocInfoImporter {

	/**
	 * Both tags are evaluated as XPath expressions under the TDoc root, and the exporter writes
	 * the same categories element name.
	 */
	public static final String XML_DOCUMENT_CATEGORIES_TAG = "documentCategories";
	public static final String XML_DOCUMENT_SAMPLESOME_TAG = "sampleSome";

	/**
	 * Every value read here is stored in this importer's data.
	 */
	protected TreeDocumentProxyImporter modelDocImporter;

	public static void readFileExtras(TreeDocumentProxyImporter modelDocImporter, zArchive modelInfo) {
		try {
			TreeDocExtraInfoImporter extraInfoImporter = new TreeDocExtraInfoImporter(modelInfo, modelDocImporter);
			extraInfoImporter.readInfo();
		} catch (IOException e) {
			// ignored
		}
	}

	static public class SuppressableNote {
		public SuppressableNote(String sh_openFrozen, String sh_openFrozen2, int quickFlags, String noteSmallOK2) {
		}

		public static final String sh_uiOpenFrozen = null;
		public static final String sh_openFrozen = null;
		public static final String noteSmallOK = null;
		public void show() {
		}

	}

	private TreeDocExtraInfoImporter(zArchive modelInfo, TreeDocumentProxyImporter modelDocImporter) throws IOException {
		super(modelInfo);
		this.modelDocImporter = modelDocImporter;
	}

	/** @return the document variable (or tracker) with the same name as nameString */
	public VariableImporter getDocVar(String nameString) {
		// Exact-name lookup in the variable map; returns null when the name is absent.
		return getData().varList.vect.get(nameString);
	}

	public TreeDocumentProxyImporter.TreeDocumentData getData() {
		return modelDocImporter.data;
	}

	public boolean getVersionCompatible(FileVersion v) {
		// Files from v507 onward are accepted, though readInfo copies prefs only from v509.
		return v.gte(FileRevision.v507);
	}

	/** Get the preferences from the appropriate structures.
	 * @throws IOException
	 * @throws XPathExpressionException */
	public void readInfo(FileVersion v) throws XPathExpressionException, IOException {
		if (v.gte(FileRevision.v509)) {
			DisplayPrefsImporter dp = getData().dispPrefs;
			CalcPrefsImporter cp = getData().calcPrefs;

			// Defaults are set first, so any value missing from the extra info keeps its default;
			// display prefs are done before calc prefs.
			dp.setExtraDocInfoToDefault();
			dp.getPrefsFromExtraDocInfo(this);
			cp.setExtraDocInfoToDefault();
			cp.getPrefsFromExtraDocInfo(this);

			getListsFromExtraDocInfo();

			if (dp.isLocked()) {
				final SuppressableNote someNote = new SuppressableNote(SuppressableNote.sh_uiOpenFrozen, SuppressableNote.sh_openFrozen, 0,
						SuppressableNote.noteSmallOK);
				someNote.show();
			}
		}
	}

	public void getListsFromExtraDocInfo() throws IOException, XPathExpressionException {

		// Memory prefs are always read; the XML part runs only when at least one string is
		// present.
		getData().calcMemoryPrefs.getPrefsFromExtraDocInfo(this);
		if (ctStrings() > 0)
			getXMLPrefs();
	}

	private void getXMLPrefs() throws IOException, XPathExpressionException {
		Node rootNode = getXMLRoot("TDoc");
		// A missing TDoc root is reported as an IOException, which readFileExtras ignores.
		if (rootNode == null)
			throw new IOException("Error importing extra prefs info.");
		Node n = xpathEvaluate(XML_DOCUMENT_CATEGORIES_TAG, rootNode);
		if (n != null)
			CategoryTree.makeCategoriesListFromXML(this, n);

		// read the sample some value
		Node n2 = xpathEvaluate(XML_DOCUMENT_SAMPLESOME_TAG, rootNode);
		// Only an element with a child node is used; its raw text becomes the value
		// getMonteSampleSomeList returns, and fixPreferences later turns that into a bracketed
		// list.
		if (n2 != null && n2.getFirstChild() != null) {
			String s = n2.getFirstChild().getTextContent();
			getData().calcPrefs.setMonteSampleSomeList(s);
		}
	}

}
