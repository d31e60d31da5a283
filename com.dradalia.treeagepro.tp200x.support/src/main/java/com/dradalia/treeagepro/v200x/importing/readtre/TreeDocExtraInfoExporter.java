/*
 * Writes a tree document's preferences back out in the legacy extra-document-info form. The
 * constructor first collects the long and double prefs, then the number-format prefs. It then
 * builds the XML fragments for category format, document properties, categories and the terminal
 * column note, adds the extra XML prefs, and finally calls ioExport to write everything to the
 * archive. An XPathExpressionException is logged and skips the remaining XML and the export, while
 * an IOException propagates to the caller.
 */
package com.dradalia.treeagepro.v200x.importing.readtre;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.ExtraDocInfoExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.ExtraDocInfoMgr;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.CalcPrefsExporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.CategoryTree;

import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

public class TreeDocExtraInfoExporter extends ExtraDocInfoExporter {

	private final TreePreferencesSet treePreferencesSet;

	public TreeDocExtraInfoExporter(DiagramExporter diagramExporter, zArchive modelExporter) throws IOException {
		super(modelExporter);
		// Must be set before setExtraDocInfoFromPrefs is called, because every export step reads
		// prefs from this set.
		treePreferencesSet = diagramExporter.getTreePreferencesSet();
		setExtraDocInfoFromPrefs(diagramExporter);
		CalcPrefsExporter.getExtraNumFormPrefs(this, treePreferencesSet);
		try {
			setXMLFromPrefs(diagramExporter);
			CalcPrefsExporter.getXMLExtraPrefs(this, treePreferencesSet);
			// Reached only when both XML steps succeed.
			ioExport(modelExporter, fvCreator);
		} catch (XPathExpressionException e) {
			LoggingUtil.getLog().error("", e);
		}

	}

	protected void setExtraDocInfoFromPrefs(DiagramExporter diagramExporter) {
		// The count is the ordinal of the MAX sentinel, so every constant declared before it is
		// exported in declaration order and the sentinel itself is not; for example, if the
		// sentinel is the fifth constant, four longs are written.
		int extraLongsN = ExtraDocInfoMgr.extraLongs.MAX_EXTRA_LONGS.ordinal();
		ExtraDocInfoMgr.extraLongs[] extras = ExtraDocInfoMgr.extraLongs.values();

		for (int i = 0; i < extraLongsN; i++)
			getLongs().add(TreePreferencesUtils.getInt(treePreferencesSet, extras[i].getPreference()));

		int extraDoublesN = ExtraDocInfoMgr.extraDoubles.MAX_EXTRA_DOUBLES.ordinal();
		ExtraDocInfoMgr.extraDoubles[] extraDoubles = ExtraDocInfoMgr.extraDoubles.values();

		// Each double pref is parsed from its string, so a missing or non-numeric value throws an
		// unchecked exception out of the constructor.
		for (int i = 0; i < extraDoublesN; i++)
			getDoubles().add(Double.parseDouble(TreePreferencesUtils.getPref(treePreferencesSet, extraDoubles[i].getPreference())));
	}

	static class CategoryTreeExporter{
	}

	protected void setXMLFromPrefs(DiagramExporter diagramExporter) throws IOException, XPathExpressionException {
		xpathEvaluate("documentCategories", getXMLRoot("TDoc"));

		// <categoryFormat
		Integer directVarsFirst = TreePreferencesUtils.getInt(treePreferencesSet, "VarCategoryGroupDirectFirst");
		String prefix = TreePreferencesUtils.getPref(treePreferencesSet, "VarCategoryTitlePrefix");
		String suffix = TreePreferencesUtils.getPref(treePreferencesSet, "VarCategoryTitleSuffix");
		String endMarker = TreePreferencesUtils.getPref(treePreferencesSet, "VarCategoryEndMarker");
		// Values are escaped for XML, and a null pref appears as the text "null".
		String CATEGORY_FORMAT = "<categoryFormat" + " directVarsFirst=\"" + directVarsFirst + "\"" +
				" prefix=\"" + escapeXml(prefix) + "\"" + " suffix=\"" + escapeXml(suffix) + "\"" +
				" endMarker=\"" + escapeXml(endMarker) + "\"" + " />";
		getZstrings().add(CATEGORY_FORMAT);


		// <documentProperties
		Integer documentLocked = TreePreferencesUtils.getInt(treePreferencesSet, "TreeLocked");
		String documentPassword = TreePreferencesUtils.getPref(treePreferencesSet, "TreePassword");
		String documentCreator = TreePreferencesUtils.getPref(treePreferencesSet, "TreeCreator");
		String documentDescription = TreePreferencesUtils.getPref(treePreferencesSet, "TreeDescription");
		StringBuilder sb = new StringBuilder();
		// Lock state, password and creator are always written; the description attribute is added
		// only when it is non-empty.
		sb.append("<").append("documentProperties").append(" ");
		sb.append("documentLocked").append("=\"").append(documentLocked).append("\" ");
		sb.append("documentPassword").append("=\"").append(escapeXml(documentPassword)).append("\" ");
		sb.append("documentCreator").append("=\"").append(escapeXml(documentCreator)).append("\" ");
		if (documentDescription != null && !documentDescription.isEmpty())
			sb.append("documentDescription").append("=\"").append(escapeXml(documentDescription)).append("\" ");
		sb.append("/>");
		getZstrings().add(sb.toString());

		// <category
		String documentCategories = CategoryTree.makeXMLfromCategoriesList(diagramExporter.getTreeDocument());
		int i = documentCategories.indexOf("?>");
		documentCategories = documentCategories.substring(i < 2 ? 0 : i + 2);
		getZstrings().add(documentCategories);

		// <terminalColumnsNote
		String s = TreePreferencesUtils.getPref(treePreferencesSet, "terminalColNote");
		if (s != null && !s.isEmpty()) {
			s = "<" + "terminalColumnsNote" + ">" + escapeXml(s) + "</" + "terminalColumnsNote" + ">";
			getZstrings().add(s);
		}
	}

	private static String escapeXml(String s) {
		if (s == null)
			return null;
		// The ampersand is replaced first, so entities produced by the later replacements are not
		// escaped twice; for example, "a<b" becomes "a&lt;b" rather than "a&amp;lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

}
