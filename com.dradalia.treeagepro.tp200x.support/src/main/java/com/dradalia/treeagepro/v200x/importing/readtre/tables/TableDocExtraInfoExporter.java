/*
 * Writes a table's data-provider setting into the extra-info XML block that follows a table in the
 * archive. The constructor does all the work at once: it rewrites the queryInfo element under the
 * Table root, then exports the document through the inherited ioExport.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.tables;

import com.dradalia.model.tree.Table;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.v200x.importing.importutils.ExtraDocInfoExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TableDocExtraInfoExporter extends ExtraDocInfoExporter {

	private final Table table;

	public TableDocExtraInfoExporter(zArchive zA, Table t) throws IOException, XPathExpressionException {
		super(zA);
		table = t;

		// Any failure while building or writing the XML is logged here instead of being thrown, so
		// the caller's table export goes on.
		try {
			setXMLFromTableExtras();
			ioExport(zA, fvCreator);
		}
		catch (Exception ex) {
			LoggingUtil.getLog().error("", ex);
		}
	}

	void setXMLFromTableExtras() throws IOException, XPathExpressionException {
		Node root = getXMLRoot("Table"); //$NON-NLS-1$
		// With no Table root, nothing is changed and the document is exported as it stands.
		if (root == null)
			return;
		Node queryInfo = xpathEvaluate(TableDocExtraInfoImporter.XML_QUERYINFO_TAG, root);
		// An existing queryInfo node is removed before appending, so the element is replaced
		// rather than duplicated.
		if (queryInfo != null)
			root.removeChild(queryInfo);
		Element element = doc.createElement(TableDocExtraInfoImporter.XML_QUERYINFO_TAG);
		element.setTextContent(table.getDataProvider());
		root.appendChild(element);
	}

}
