/*
 * Converts a legacy binary Excel workbook (read through POI's HSSF classes) into HTML text. The
 * stream entry point first scans every sheet for a cell starting with "<title>" to name the page,
 * then renders each sheet in workbook order through the per-sheet overload. Unless a fragment is
 * asked for, that output is wrapped in a header carrying a style block read from a CSS file in the
 * plug-in bundle, and in closing body and html tags. Within a sheet, rows with two or more
 * non-blank cells become table rows, rows with one become a standalone line, and a leading tag
 * such as "<section>" picks the markup.
 */
package com.dradalia.treeagepro.core.util;

import com.dradalia.treeagepro.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * The Class <code>Excel2HtmlUtil</code> provides methods to parse an Excel file
 * and converts it to html.
 */
public final class Excel2HtmlUtil {

	/**
	 * Instantiates a new excel2 html util.
	 */
	private Excel2HtmlUtil() {
	}

	/**
	 * Gets the html content.
	 * 
	 * @param inStream
	 *            the in stream
	 * @param isFragment
	 *            the is fragment
	 * @return the html content
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static String getHtmlContent(final InputStream inStream, final boolean isFragment) throws IOException {
		final HSSFWorkbook workBook = new HSSFWorkbook(inStream);
		final HashMap<String, String> htmlVariables = scanWorkbook(workBook);

		final StringBuilder htmlContent = new StringBuilder();
		if (!isFragment) {
			// If several cells start with "<title>", the last one scanned wins, because
			// scanWorkbook overwrites the map entry.
			htmlContent.append(getHtmlHeader(escapeHtml(StringUtil.nz(htmlVariables.get("title")))));			
		}
		for (int i = 0; i < workBook.getNumberOfSheets(); i++) {
			htmlContent.append(getHtmlContent(workBook, workBook.getSheetAt(i), workBook.getSheetName(i)));
		}
		if (!isFragment) {
			htmlContent.append("</BODY></HTML>");
		}
		return htmlContent.toString();
	}

	/**
	 * Gets the html header.
	 * 
	 * @param title
	 *            the title
	 * @return the html header
	 */
	public static String getHtmlHeader(final String title) {
		final StringBuilder sb = new StringBuilder();
		sb.append("<HTML>\n<HEAD>\n");
		// The title goes in unescaped, so a caller passing raw text must escape it first, as
		// getHtmlContent does.
		sb.append(MessageFormat.format("<TITLE>{0}</TITLE>\n", title));
		sb.append(getHtmlStyles());
		sb.append("</HEAD>\n<BODY>\n");
		return sb.toString();
	}

	/**
	 * Gets the html content.
	 * 
	 * @param workBook
	 *            the work book
	 * @param hssfSheet
	 *            the hssf sheet
	 * @param sheetName
	 *            the sheet name
	 * @return the html content
	 */
	public static String getHtmlContent(final HSSFWorkbook workBook, final HSSFSheet hssfSheet, final String sheetName) {
		final StringBuilder sb = new StringBuilder();
		boolean tableOpen = false;
		boolean rowIsHeading = false;
		final ArrayList<String> cellData = new ArrayList<String>();
		sb.append(MessageFormat.format("<h2>{0}</h2>", escapeHtml(sheetName)));
		// getRow gives null for rows never written, and those are skipped. A row with no usable
		// cells neither adds output nor closes an open table, so one table can run across blank
		// rows.
		for (int i = hssfSheet.getFirstRowNum(); i <= hssfSheet.getLastRowNum(); i++) {
			final HSSFRow row = hssfSheet.getRow(i);
			cellData.clear();
			rowIsHeading = false;
			if (row != null) {
				// POI's getLastCellNum is one past the last cell index, so with <= the final index
				// finds no cell and is skipped by the null check.
				for (int x = row.getFirstCellNum(); x <= row.getLastCellNum(); x++) {
					final HSSFCell cell = row.getCell(x);
					// Only string and numeric cells are rendered. Formula, boolean, blank and
					// error cells are dropped.
					if (cell != null && (cell.getCellType() == CellType.STRING || cell.getCellType() == CellType.NUMERIC)) {
						String cellValue = "";
						if (cell.getCellType() == CellType.STRING) {
							final HSSFRichTextString richTextString = cell.getRichStringCellValue();
							// Only the font of the first character is checked, and one bold string
							// cell makes the whole row render as th cells.
							final HSSFFont font = workBook.getFontAt(richTextString.getFontAtIndex(0));

							if (font.getBold()) {
								rowIsHeading = true;
							}
							cellValue = richTextString.getString();
						} else if (cell.getCellType() == CellType.NUMERIC) {
							final double dvalue = cell.getNumericCellValue();
							// Whole numbers lose the decimal part: 3.0 gives "3", while 2.5 stays
							// "2.5".
							if (Math.floor(dvalue) == dvalue) {
								cellValue = String.valueOf((long) dvalue);
							} else {
								cellValue = String.valueOf(dvalue);
							}
						}
						if (cellValue != null && !cellValue.trim().isEmpty()) {
							// Example "<section>Results": splitting on [<>] gives "", "section",
							// "Results", so the tag is "section". Splitting on the tag pattern
							// gives "", "Results", so this emits <h3>Results</h3>. A bare
							// "<section>" splits to one element, because trailing empties are
							// dropped, and is shown as escaped literal text.
							if (cellValue.startsWith("<") && cellValue.split("[<>]").length > 1
									&& cellValue.split("<(\\w+)>").length > 1) {

								final String tag = cellValue.split("[<>]")[1].trim();
								final String value = escapeHtml(cellValue.split("<(\\w+)>")[1]);

								if (tag.equalsIgnoreCase("title")) {
									cellData.add(MessageFormat.format("<h2>{0}</h2>", value));
								} else if (tag.equalsIgnoreCase("description")) {
									cellData.add(MessageFormat.format("<b><i>{0}</i></b>", value));
								} else if (tag.equalsIgnoreCase("section")) {
									cellData.add(MessageFormat.format("<h3>{0}</h3>", value));
								} else if (tag.equalsIgnoreCase("subsection")) {
									cellData.add(MessageFormat.format("<h4>{0}</h4>", value));
								} else if (tag.equalsIgnoreCase("question")) {
									cellData.add(MessageFormat.format("<i>{0}</i>", value));
								} else {
									// An unrecognised tag is dropped and only its following text
									// is kept.
									cellData.add(value);
								}
							} else {
								cellData.add(escapeHtml(cellValue));
							}
						}
					}
				}
				// The table is opened lazily, so consecutive multi-cell rows share one table.
				if (cellData.size() > 1) {
					if (!tableOpen) {
						tableOpen = true;
						sb.append("<table cellspacing=\"0px\">\n");
					}
					sb.append("<tr>");
					for (final String data : cellData) {
						if (rowIsHeading) {
							sb.append(MessageFormat.format("<th>{0}</th>", data));
						} else {
							sb.append(MessageFormat.format("<td>{0}</td>", data));
						}
					}
					sb.append("</tr>\n");
				} else if (cellData.size() > 0) {
					if (tableOpen) {
						tableOpen = false;
						sb.append("</table>\n");
					}
					sb.append(cellData.get(0));
					// Only the h2, h3 and h4 elements built above start with "<h", since escaped
					// text begins with "&lt;". Headings get no <br>, while other lines, including
					// the italic and bold ones, do.
					if (!cellData.get(0).startsWith("<h")) {
						sb.append("<br>");
					}
					sb.append("\n");
				}
			}
		}
		// Closes a table still open after the last row, so every opened table is closed within the
		// sheet's output.
		if (tableOpen) {
			tableOpen = false;
			rowIsHeading = false;
			sb.append("</table>\n");
		}
		return sb.toString();
	}

	/**
	 * Encodes text for inclusion in HTML content.
	 * 
	 * @param text
	 *            the text
	 * @return the encoded text
	 */
	private static String escapeHtml(final String text) {
		// Null becomes an empty string, so callers can pass missing map values directly.
		if (text == null) {
			return "";
		}
		final StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Gets the html styles.
	 * 
	 * @return the html styles
	 */
	public static String getHtmlStyles() {
		final StringBuilder sb = new StringBuilder();
		try {
			// If the CSS file cannot be opened, the error is logged and an empty string is
			// returned, so the header has no style block.
			final BufferedReader br = new BufferedReader(new InputStreamReader(FileLocator.openStream(
					Platform.getBundle("com.dradalia.treeagepro.api"), new Path("css/html_style.css"), false)));
			String line = null;
			sb.append("<style type=\"text/css\">\n");
			try {
				while ((line = br.readLine()) != null) {
					sb.append(line).append("\n");
				}
				sb.append("</style>\n");
			} finally {
				br.close();
			}
		} catch (final IOException e) {
			LoggingUtil.getLog().error("", e);
		}
		return sb.toString();

	}

	/**
	 * Scans the work book for style variables like title and description.
	 * 
	 * @param hssWorkBook
	 *            the HSS work book
	 * @return the hash map
	 */
	public static HashMap<String, String> scanWorkbook(final HSSFWorkbook hssWorkBook) {
		// Unlike the rendering step, the prefixes matched here are case-sensitive. The text after
		// the prefix is stored untrimmed, and a later match replaces an earlier one.
		final HashMap<String, String> variableMap = new HashMap<String, String>();

		/*
		 * Parse document for title and description and store those in the variableMap
		 * so that they can be used to generate HTML content in proper place.
		 */
		for (int i = 0; i < hssWorkBook.getNumberOfSheets(); i++) {
			final HSSFSheet hssfSheet = hssWorkBook.getSheetAt(i);
			for (int j = hssfSheet.getFirstRowNum(); j <= hssfSheet.getLastRowNum(); j++) {
				final HSSFRow row = hssfSheet.getRow(j);
				if (row != null) {
					for (int k = row.getFirstCellNum(); k <= row.getLastCellNum(); k++) {
						if (row.getCell(k) != null && row.getCell(k).getCellType() == CellType.STRING) {
							final String cellData = row.getCell(k).getRichStringCellValue().getString();

							if (cellData != null) {
								if (cellData.startsWith("<title>")) {
									variableMap.put("title", cellData.substring("<title>".length()));
								} else if (cellData.startsWith("<description>")) {
									variableMap.put("description", cellData.substring("<description>".length()));
								}
							}
						}
					}
				}
			}
		}
		return variableMap;
	}
}
