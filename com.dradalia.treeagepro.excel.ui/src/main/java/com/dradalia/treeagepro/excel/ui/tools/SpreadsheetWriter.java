/*
 * Writes a SpreadsheetML worksheet as raw XML text to a Writer that is either supplied, opened on
 * a file as UTF-8, or wrapped around System.out. Calls go in the order beginSheet, then per row
 * addRow, createCell and endRow, then endSheet and close. rownum holds the 0-based index of the
 * current row, and every cell reference is built from it.
 */
package com.dradalia.treeagepro.excel.ui.tools;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.CellReference;

public class SpreadsheetWriter implements ISpreadsheetWriter {

	protected Writer out;
	/**
	 * 0-based index of the row last opened by addRow; cell references use it without adjustment.
	 */
	protected int rownum;
	protected File file;

	public SpreadsheetWriter(Writer out){
		this.out = out;
		this.rownum = 0;
		this.file = null;
	}
	
	public SpreadsheetWriter(File file) {
		this.rownum = 0;
		this.file = file;
		try {
			// An open failure is rethrown unchecked, so construction never yields a writer without
			// an output.
			out = new OutputStreamWriter(new FileOutputStream(this.file), StandardCharsets.UTF_8);
        } catch (IOException e) {
        	// If the file cannot be opened, the error is passed to the caller.
			LoggingUtil.getLog().error("", e);
			throw new UncheckedIOException(e);
        }
	}

	public SpreadsheetWriter() {
		rownum = 0;
		file = null;
		out = new BufferedWriter(new OutputStreamWriter(System.out));
	}

	public void beginSheet() throws Exception {
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">");
		out.write("<sheetData>\n");
	}

	public void endSheet() throws Exception {
		out.write("</sheetData>");
		out.write("</worksheet>");
	}

	public void addRow(int rownum) throws Exception {
		// The r attribute is 1-based: addRow(0) writes r="1", and its cells get references such as
		// "A1".
		out.write("<row r=\""+(rownum+1)+"\">\n");
		this.rownum = rownum;
	}

	public void endRow() throws Exception {
        out.write("</row>\n");
    }

	public void createCell(int column, String text, int styleIndex) throws Exception {
		// A style index of -1 omits the s attribute; the text passes through escapeXml before
		// being written.
		String ref = new CellReference(rownum, column).formatAsString();
        out.write("<c r=\""+ref+"\" t=\"inlineStr\"");
        if (styleIndex != -1){ 
        	out.write(" s=\""+styleIndex+"\"");
        }
        out.write(">");
        out.write("<is><t>"+escapeXml(text)+"</t></is>");
        out.write("</c>");
    }

	/** Escapes the characters that would break the XML markup of a cell text. */
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// "&" is replaced first so that the entities added afterwards are not escaped again.
		// Example: "a<b" becomes "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void createCell(int columnIndex, String value) throws Exception {
        createCell(columnIndex, value, -1);
    }


	public void createCell(int columnIndex, double value, int styleIndex) throws Exception {
		String ref = new CellReference(rownum, columnIndex).formatAsString();
        out.write("<c r=\""+ref+"\" t=\"n\"");
        if (styleIndex != -1){ 
        	out.write(" s=\""+styleIndex+"\"");
        }
        out.write(">");
        out.write("<v>"+value+"</v>");
        out.write("</c>");
	}

	public void createCell(int columnIndex, double value) throws Exception {
		createCell(columnIndex, value, -1);
	}

	public void createCell(int columnIndex, Calendar value, int styleIndex) throws Exception {
		// With false, DateUtil uses the 1900 date system, giving a day count with the time of day
		// as the fraction, which is then written as a numeric cell.
		createCell(columnIndex, DateUtil.getExcelDate(value, false), styleIndex);
	}

	public void createCell(int columnIndex, Calendar value) throws Exception {
		createCell(columnIndex, DateUtil.getExcelDate(value, false), -1);
	}

	public File getFile() {
		return this.file;
	}

	public void close() throws Exception {
        // A flush failure is logged and rethrown, and the finally block still closes the Writer.
        if(out!=null){
	        try {
		        out.flush();
	        } catch (IOException e) {
				LoggingUtil.getLog().error("", e);
				throw e;
	        } finally {
		        out.close();
	        }
        }
	}

}
