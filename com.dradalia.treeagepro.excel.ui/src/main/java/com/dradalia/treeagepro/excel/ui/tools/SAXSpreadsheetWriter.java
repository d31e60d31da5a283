/*
 * Streams a SpreadsheetML worksheet as SAX events into an XMLWriter on the inherited Writer,
 * optionally after first copying an existing sheet's XML up to the end of its sheetData. Callers
 * push events in a fixed order: beginSheet, then for each row addRow, createCell calls and endRow,
 * then endSheet and close. Four flags guard the steps, so repeated or late calls write nothing
 * instead of emitting broken markup. The inherited rownum holds the 1-based number of the last row
 * written, and cell references are built from it. The copy path sets the same flags and rownum, so
 * later calls continue the copied sheet.
 */
package com.dradalia.treeagepro.excel.ui.tools;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.io.File;
import java.io.InputStream;
import java.io.Writer;
import java.util.Calendar;

import org.apache.poi.ss.util.CellReference;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.LocatorImpl;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

public class SAXSpreadsheetWriter extends SpreadsheetWriter  {

	/**
	 * Each constant is written through name() as an XML attribute name, so its spelling must match
	 * SpreadsheetML exactly.
	 */
	@SuppressWarnings("unused")
	private enum EAttributes {xmlns, r, t, s}
	/**
	 * Element names are also written through name(); t here is the inline text element, while
	 * EAttributes.t is the cell type attribute.
	 */
	@SuppressWarnings("unused")
	private enum Elements {worksheet, sheetData, row, c, v, is, t}

	// variable for create xml
	protected XMLFilterImpl xmlFilter;
	private OutputFormat of;
	
	// flags for document structure
	protected boolean documentStarted = false;
	/**
	 * The started flags are set either by beginSheet or by SheetFilter while copying; once a
	 * closed flag is set, the row and cell methods write nothing.
	 */
	protected boolean sheetDataStarted = false;
	protected boolean documentClosed = false;
	protected boolean sheetDataClosed = false;
	
	public SAXSpreadsheetWriter(Writer out) {
		super(out);
		init();
	}
	
	public SAXSpreadsheetWriter(File file) {
		super(file);
		init();
	}
	
	/**
	 * Copies the worksheet read from inputStream into the output up to, but not including, the
	 * closing sheetData tag, so new rows can be appended after the copied ones. The local filter
	 * shadows the field and serves only this copy; init then builds the filter that the other
	 * methods write through.
	 */
	public SAXSpreadsheetWriter(InputStream inputStream, File file) {
		super(file);
		
		try {
			of = new OutputFormat();
			of.setIndent(true);
			of.setIndentSize(4);
			of.setNewlines(true);
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			// External entities are not resolved while the source sheet is read.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XMLFilterImpl xmlFilter = new SheetFilter(xmlReader);
			xmlFilter.setContentHandler(new XMLWriter(out, of));
			// SheetFilter ends this parse by throwing at the end of sheetData, which lands in the
			// first catch.
			xmlFilter.parse(new InputSource(inputStream));
		} catch (SAXParseException pe) {
			// parsing is stopped on purpose at the end of sheetData
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
		// Runs even when the copy fails, because every other method dereferences xmlFilter without
		// a null check.
		init();
	}
	
	protected void init() {
		try {
			of = new OutputFormat();
			of.setIndent(true);
			of.setIndentSize(4);
			of.setNewlines(true);
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			// The reader is only the filter's parent and is never parsed; events are pushed
			// straight into the filter, which forwards them to the XMLWriter.
			xmlFilter = new XMLFilterImpl(xmlReader);
			XMLWriter w = new XMLWriter(out, of);
			xmlFilter.setContentHandler(w);
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);;
		}
	}
	
	public void beginSheet() throws Exception {
		// Opens worksheet and sheetData once; after a copy sheetDataStarted is already true, so
		// nothing is written and the copied elements stay open.
		if(!sheetDataStarted){
			if(!documentStarted){
				xmlFilter.startDocument();
				documentStarted = true;
			}
			AttributesImpl attributes = new AttributesImpl();
			attributes.addAttribute("", "", EAttributes.xmlns.name(), "", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
			xmlFilter.startElement("", "", Elements.worksheet.name(), attributes);
			attributes = new AttributesImpl();
			xmlFilter.startElement("", "", Elements.sheetData.name(), attributes);
			sheetDataStarted = true;
		}
	}
	
	public void endSheet() throws Exception {
		// Writes both closing tags once; after a copy these are the tags SheetFilter held back.
		if(!sheetDataClosed && !documentClosed) {
			xmlFilter.endElement("", "", Elements.sheetData.name());
			xmlFilter.endElement("", "", Elements.worksheet.name());
			sheetDataClosed = true;
		}
	}
	
	public void addRow(int rownum) throws Exception {
		if(sheetDataStarted && documentStarted && !documentClosed && !sheetDataClosed) {
			// Rows may only move forward: after addRow(2) the field is 3, so addRow(2) again
			// returns here, and addRow(3) writes r="4".
			if(rownum + 1 <= this.rownum){
				return;
			}
			AttributesImpl attributes = new AttributesImpl();
			attributes.addAttribute("", "", EAttributes.r.name(), "", String.valueOf(rownum+1));
			xmlFilter.startElement("", "", Elements.row.name(), attributes);
			this.rownum = rownum  + 1;
		}
	}
	
	public void addRow() throws Exception {
		// Continues after the last written row: with the field at 3, addRow(3) writes r="4"; on a
		// fresh sheet the field is 0 and addRow(0) writes r="1".
		int startRow = 0;
		if(startRow + 1 <= this.rownum){
			startRow = this.rownum;
		}
		addRow(startRow);
	}
	
	public void endRow() throws Exception {
		if(sheetDataStarted && documentStarted && !documentClosed && !sheetDataClosed) {
			xmlFilter.endElement("", "", Elements.row.name());
		}
	}
	
	public void createCell(int columnIndex, String value, int styleIndex) throws Exception {
		if(sheetDataStarted && documentStarted && !documentClosed && !sheetDataClosed) {
			// The field is 1-based, so subtracting 1 gives POI's 0-based row; with the field at 4
			// and column 2 the reference is "C4".
			String ref = new CellReference(rownum-1, columnIndex).formatAsString();
			AttributesImpl attributes = new AttributesImpl();
			attributes.addAttribute("", "", EAttributes.r.name(), "", ref);
			attributes.addAttribute("", "", EAttributes.t.name(), "", "inlineStr");
	        
			// A style index of -1 omits the s attribute.
			if (styleIndex != -1){ 
				attributes.addAttribute("", "", EAttributes.s.name(), "", String.valueOf(styleIndex));
			}
			xmlFilter.startElement("", "", Elements.c.name(), attributes);
			attributes = new AttributesImpl();
			xmlFilter.startElement("", "", Elements.is.name(), attributes);
			attributes = new AttributesImpl();
			xmlFilter.startElement("", "", Elements.t.name(), attributes);
			xmlFilter.characters(value.toCharArray(), 0, value.length());
			xmlFilter.endElement("", "", Elements.t.name());
			xmlFilter.endElement("", "", Elements.is.name());
			xmlFilter.endElement("", "", Elements.c.name());
		}
	}
	
	public void createCell(int columnIndex, String value) throws Exception {
		super.createCell(columnIndex, value);
	}
	
	public void createCell(int columnIndex, double value, int styleIndex) throws Exception {
		if(sheetDataStarted && documentStarted && !documentClosed && !sheetDataClosed) {
			String ref = new CellReference(rownum-1, columnIndex).formatAsString();
			AttributesImpl attributes = new AttributesImpl();
			attributes.addAttribute("", "", EAttributes.r.name(), "", ref);
			attributes.addAttribute("", "", EAttributes.t.name(), "", "n");
	        
			if (styleIndex != -1){ 
				attributes.addAttribute("", "", EAttributes.s.name(), "", String.valueOf(styleIndex));
			}
			xmlFilter.startElement("", "", Elements.c.name(), attributes);
			attributes = new AttributesImpl();
			xmlFilter.startElement("", "", Elements.v.name(), attributes);
			// Double.toString gives, for example, "1.5", or "1.0E10" for large values.
			String dVal = Double.toString(value);
			xmlFilter.characters(dVal.toCharArray(), 0, dVal.length());
			xmlFilter.endElement("", "", Elements.v.name());
			xmlFilter.endElement("", "", Elements.c.name());
		}
	}
	
	public void createCell(int columnIndex, double value) throws Exception {
		// The base method calls createCell(int, double, int) with -1, which dispatches back to the
		// override here; the Calendar overloads reach it the same way after date conversion.
		super.createCell(columnIndex, value);
	}
	
	public void createCell(int columnIndex, Calendar value, int styleIndex) throws Exception {
		super.createCell(columnIndex, value, styleIndex);
	}
	
	public void createCell(int columnIndex, Calendar value) throws Exception {
		super.createCell(columnIndex, value);
	}
	
	public File getFile() {
		return super.getFile();
	}
	
	public void close() throws Exception {
		// Ends the SAX document before the base close flushes and closes the Writer.
		xmlFilter.endDocument();
		super.close();
	}
	
	/**
	 * Watches the copied sheet to mirror its state into the outer flags and rownum, and stops the
	 * copy at the end of sheetData.
	 */
	private class SheetFilter extends XMLFilterImpl {
		public SheetFilter(XMLReader parent) {
			super(parent);
		}
		public void endDocument() throws SAXException {
			super.endDocument();
			documentClosed = true;
		}
		public void startDocument() throws SAXException {
			super.startDocument();
			documentStarted = true;
		}
		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException {
			if(qName.equals(Elements.sheetData.name())) {
				sheetDataStarted = true;
			}
			if(qName.equals(Elements.row.name())) {
				String val = atts.getValue(EAttributes.r.name());
				// Records the copied row's 1-based r value, so a last copied row r="7" makes
				// addRow() write r="8".
				rownum = Integer.valueOf(val);
			}
			super.startElement(uri, localName, qName, atts);
		}
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if(qName.equals(Elements.sheetData.name())) {
				// Throwing before super.endElement keeps the closing sheetData tag out of the
				// copy.
				throw new SAXParseException("Enough", new LocatorImpl());
			}
			super.endElement(uri, localName, qName);
		}
	}

}
