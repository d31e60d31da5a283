/*
 * Reads the XML extra-info block stored after a table and maps its queryInfo settings onto the
 * table's data-provider options. The inherited importer decides version compatibility through
 * getVersionCompatible and then calls readInfo, which parses the first stored string as XML. The
 * XPath results are turned into option keys such as database, user, query, update, null_values and
 * index settings.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.tables;

import com.dradalia.model.tree.Table;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.v200x.importing.importutils.ExtraDocInfoImporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

/**
 * The XML_ tag names are shared with TableDocExtraInfoExporter, which writes the same queryInfo
 * element.
 */
public class TableDocExtraInfoImporter extends ExtraDocInfoImporter {

	public static String XML_QUERYINFO_TAG = "queryInfo"; //$NON-NLS-1$
	public static String XML_CONNECTION_TAG = "connectionString"; //$NON-NLS-1$
	public static String XML_PASSWORD_TAG = "password"; //$NON-NLS-1$
	public static String XML_QUERY_TAG = "query"; //$NON-NLS-1$
	public static String XML_QUERY_WHEN_TAG = "queryWhen"; //$NON-NLS-1$
	public static String XML_IF_NULL_VALUE_TAG = "ifNullValue"; //$NON-NLS-1$
	public static String XML_NULL_SUBSTITUTE_TAG = "nullSubstitute"; //$NON-NLS-1$
	public static String XML_GENERATE_INDEX_TAG = "generateIndex"; //$NON-NLS-1$
	public static String XML_INDEX_START_TAG = "indexStart"; //$NON-NLS-1$
	public static String XML_INDEX_INCREMENT_TAG = "indexIncrement"; //$NON-NLS-1$

	private final Table table;

	public TableDocExtraInfoImporter(zArchive zA, Table t) throws IOException {
		super(zA);
		table = t;
	}

	@Override
	protected boolean getVersionCompatible(FileVersion vers) {
		// Extras are accepted only from files at or after the revision that introduced table
		// extras.
		return vers.gte(FileRevision.pStartTableFileExtras);
	}

	@Override
	protected void readInfo(FileVersion fileVersion) throws IOException {
		// Files older than v509 leave the table's options untouched.
		if (fileVersion.gte(FileRevision.v509)) {
			// The XML is taken from the first string only; an empty list or unparsable root aborts
			// with an IOException.
			if (getZstrings().size() == 0)
				throw new IOException("Error importing Table extra info.");
			Node root = getXMLRoot(getZstrings().get(0));
			if (root == null)
				throw new IOException("Error importing Table extra info.");
			try {
				Node queryInfo = (Node) xpath.evaluate(XML_QUERYINFO_TAG, root, XPathConstants.NODE);
				if (queryInfo != null) {
					// Finding a queryInfo element sets a fixed provider class and ODBC driver
					// before any of its children are read.
					table.setDataProvider("com.dradalia.treeagepro.tables.sql.TableProvider"); //$NON-NLS-1$
					table.getDataProviderOptions().put("datasource", "sun.jdbc.odbc.JdbcOdbcDriver"); //$NON-NLS-1$ //$NON-NLS-2$
					String connectionString = xpath.evaluate(XML_CONNECTION_TAG, queryInfo);
					if (connectionString != null) {
						// The connection string is split on semicolons; for example
						// "DSN=db1;UID=u1" puts database "db1" and user "u1", and parts with any
						// other prefix are skipped.
						String[] parts = connectionString.split(";"); //$NON-NLS-1$
						for (String part : parts) {
							if (part.startsWith("DSN=")) //$NON-NLS-1$
								table.getDataProviderOptions().put("database", part.substring(4)); //$NON-NLS-1$
							else if (part.startsWith("UID=")) //$NON-NLS-1$
								table.getDataProviderOptions().put("user", part.substring(4)); //$NON-NLS-1$
						}
					}
					Node password = (Node) xpath.evaluate(XML_PASSWORD_TAG, queryInfo, XPathConstants.NODE);
					if (password != null) {
						Node attr = password.getAttributes().getNamedItem("save"); //$NON-NLS-1$
						// The password is copied only when the password element's save attribute
						// is exactly "1", and save_password is set alongside it.
						if (attr != null && "1".equals(attr.getNodeValue())) { //$NON-NLS-1$
							table.getDataProviderOptions().put("save_password", "true"); //$NON-NLS-1$ //$NON-NLS-2$
							table.getDataProviderOptions().put("password", StringUtil.nz(xpath.evaluate(XML_PASSWORD_TAG, queryInfo))); //$NON-NLS-1$
						}
					}
					Node query = (Node) xpath.evaluate(XML_QUERY_TAG, queryInfo, XPathConstants.NODE);
					if (query != null) {
						table.getDataProviderOptions().put("query", StringUtil.nz(xpath.evaluate(XML_QUERY_TAG, queryInfo))); //$NON-NLS-1$
						String queryWhen = getAttributeValue(query, XML_QUERY_WHEN_TAG);
						// queryWhen "load" maps to once_per_session and "analysisStart" to
						// once_per_analysis; a missing or any other value maps to manually.
						if ("load".equals(queryWhen)) //$NON-NLS-1$
							table.getDataProviderOptions().put("update", "once_per_session"); //$NON-NLS-1$ //$NON-NLS-2$
						else if ("analysisStart".equals(queryWhen)) //$NON-NLS-1$
							table.getDataProviderOptions().put("update", "once_per_analysis");  //$NON-NLS-1$ //$NON-NLS-2$
						else
							table.getDataProviderOptions().put("update", "manually"); //$NON-NLS-1$ //$NON-NLS-2$
						String ifNullValue = getAttributeValue(query, XML_IF_NULL_VALUE_TAG);
						String nullSub = StringUtil.nz(getAttributeValue(query, XML_NULL_SUBSTITUTE_TAG));
						// Either substitute mode gives null_values "substitute", and only
						// substituteWarning adds the warning flag; anything else, including a
						// missing attribute, gives "error".
						if ("substituteQuietly".equals(ifNullValue) || "substituteWarning".equals(ifNullValue)) { //$NON-NLS-1$ //$NON-NLS-2$
							table.getDataProviderOptions().put("null_values", "substitute"); //$NON-NLS-1$ //$NON-NLS-2$
							// ifNullValue is known to be non-null here because one of the two
							// equals checks above matched.
							if (ifNullValue.equals("substituteWarning")) //$NON-NLS-1$
								table.getDataProviderOptions().put("warn_to_substituting", "true");  //$NON-NLS-1$//$NON-NLS-2$
						}
						else
							table.getDataProviderOptions().put("null_values", "error"); //$NON-NLS-1$ //$NON-NLS-2$
						// The substitute expression is stored whatever the null mode is.
						table.getDataProviderOptions().put("substitute_expression", nullSub); //$NON-NLS-1$
						String generateIndex = getAttributeValue(query, XML_GENERATE_INDEX_TAG);
						// gen_idx is "true" only for the attribute value "1"; idx and inc pass "0"
						// and "1" to nz as fallbacks.
						table.getDataProviderOptions().put("gen_idx", "1".equals(generateIndex) ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						table.getDataProviderOptions().put("idx", StringUtil.nz(getAttributeValue(query, XML_INDEX_START_TAG), "0")); //$NON-NLS-1$ //$NON-NLS-2$
						table.getDataProviderOptions().put("inc", StringUtil.nz(getAttributeValue(query, XML_INDEX_INCREMENT_TAG), "1")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			catch (XPathExpressionException ex) {
				// An XPath error is logged and ends the mapping, keeping the options already put.
				LoggingUtil.getLog().error("", ex);
			}

		}

	}

	/**
	 * Returns null when the node has no attribute of that name.
	 */
	private static String getAttributeValue(Node node, String name) {
		Node attr = node.getAttributes().getNamedItem(name);
		return attr == null ? null : attr.getNodeValue();
	}

	/**
	 * Tables carry no lists in their extras, so nothing is collected here.
	 */
	@Override
	protected void getListsFromExtraDocInfo() {}
}
