/*
 * Declares the operations a spreadsheet link provider offers: starting, showing and quitting its
 * application, opening and selecting workbooks, reading and writing cells by reference or by
 * index, converting column references, listing named ranges, exporting text reports and running a
 * macro. The factory in this package registers each implementation under its content type ID and
 * matches clipboard data by clipboard name.
 */
package com.dradalia.treeagepro.dlink;

import com.dradalia.treeagepro.report.TextReport;

import java.io.File;
import java.util.List;

/**
 * Dynamic Links Provider interface.
 */

public interface DynamicLinksProvider
{
	/**
	 * DynamicLinksProviderFactory uses this value both as the registry map key and as the
	 * load-order sort key, so it must be unique per provider.
	 */
	String getContentTypeId();
	
	String getApplicationName();
	
	/**
	 * The factory compares this value with the first element of a clipboard value array to choose
	 * a provider.
	 */
	String getClipboardName();
	
	String[] getDocumentExtensions();
	
	void startApplication( boolean startInHiddenState );
	
	void quitApplication();
	
	void showApplication();
	
	String getClipboardFieldName( String[] cellRefs );
	
	String getClipboardFileName( String openWorkbookFileName );
	
	void openWorkbook( String workbookToOpen );
	
	void exportTextReport( TextReport treeSubTextReport, File workbookToSave, String newSheetName, String linkCell, String labelForLinkRef ) throws Exception;
	
	boolean selectWorkbook( String workbookName ) throws Exception;
	
	int maxColumns();
	
	String intToSpreadsheetColumnReference( int colIndex );
	
	int spreadsheetColumnReferenceToInt( String columnReference );
	
	String makeSpreadsheetCellReference( int r0, int c0, boolean rowAbsolute );
	
	List< String > getAllRangesNames( boolean sheetLocalNamesAlso );
	
	double getCellValue( String cellRef );
	
	double[][] getCellValues( String rangeTarget );
	
	double getCellValueOffset( String originCellRef, int rowOffset, int columnOffset );
	
	String getCellText( String cellRef );
	
	boolean setCellValue( String targetCellRef, double value );
	
	boolean setCellValue( int sheetIndex_, int uniqueIndex, double value ) throws Exception;
	
	boolean setCellText( String targetCellRef, String expression );
	
	boolean setCellText( int rowCellRef, int colCellRef, String expression ) throws Exception;
	
	boolean setCellTextOffset( String originCellRef, int rowOffset, int columnOffset, String expression );
	
	File defaultOpenFile(String filename);
	
	void run( String macro_spec );
	
	enum ReuseSheetResponse
	{
		NO, NO_TO_ALL, YES, YES_TO_ALL
	}
}
