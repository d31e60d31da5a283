/*
 * Reads and writes a single table in the archive's binary format: file version, byte-order marker,
 * name, comment, lookup method, edge-check flag, column count, default column, the row list,
 * column labels with widths, a trailing short, then an optional extra-info XML block. ioImport
 * gates each field on the file version, while ioExport always writes every field under the current
 * application version. TableRowImporter reads and writes the rows, and prepareByteSwitching
 * handles the byte-order marker on both sides.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.tables;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.v200x.importing.importutils.DradaLia200xImporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocumentProxyImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListArrayList;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListBase;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListUtilities;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListable;

import java.io.IOException;
import java.util.Iterator;

import javax.xml.xpath.XPathExpressionException;

import org.eclipse.emf.common.util.EList;

public class TablesListImporter  {

	public static final String TABLES_DIR = "Tables";
	public static final String[] TABLES_DIR_FILES = {"table.dir", "table.dir.txt", "table.txt", "tables.dir", "tables.txt"};


	private TablesListImporter() {

	}


	protected void init() throws IOException {
	}


	public static void resetTableDists( final TreeDocumentProxyImporter tree ) {
		System.err.println("TO-DO: resetTableDists... ");
	}

	public static Object insTablesM() {
		System.err.println("TO-DO: insTablesM ... tables menu ... ");
		return null;
	}

	public static void fillTablesMenus( final Object menu, final TablesListImporter importer ) {
		System.err.println("TO-DO: fillTablesMenus ... tables menu ... ");
	}


	/** Table importer for .tbl files.
		@throws IOException */
	public static Table importGlobalTblFile( final String path ) throws IOException {
		// The file is closed in the finally block even when importing throws; a null result from
		// ioImport is passed through.
		final DradaLia200xImporter importer = new DradaLia200xImporter( path );
		final zArchive arc = importer.getArc();
		Table table = null;
		try {
			table = ioImport( arc );
		}
		finally {
			importer.closeFile();
		}
		return table;
	}


	/** Export a particular table.
		@param _this
		@param table
		@throws IOException */
	public static void ioExport( final zArchive _this,
			final Table table ) throws IOException {
		// The file revision is set on the copy returned by copy(), not on FileVersion.appVersion
		// itself.
		final FileVersion thisVers = FileVersion.appVersion.copy();	// created a copy then
		thisVers.setFileRev(thisVers.getAppRev());			// set its param.
		_this.writeFileVersion( thisVers );
		_this.setVers( thisVers );
		TablesListImporter.prepareByteSwitching( _this );
		_this.writeIndString( table.getNameID() );
		_this.writeIndString( table.getComment() );
		// The lookup method is stored as its ordinal and read back through values(), so the enum's
		// order must stay fixed.
		_this.writeShort( (short) table.getLookupMethod().ordinal() );
		_this.writeShort( (short) (table.isCheckIndexEdges() ? 1 : 0) );
		_this.writeShort( (short) table.getColumnsCount() );
		_this.writeShort( (short) table.getDefaultColumn() );
		TableRowImporter.ioExportRows( table.getRows(), _this );
		final EList columnLabels = table.getColumnLabels();
		for( int i = 0; i < table.getColumnsCount(); i++ ) {
			// A missing label is written as an empty string; each label is followed by a width of
			// 20, which import reads and discards.
			_this.writeIndString(columnLabels != null && columnLabels.size() > i ? (String)columnLabels.get(i) : "");
			_this.writeInt(20);
		}
		// This trailing short matches the one that ioImport reads and ignores after the labels.
		_this.writeShort( (short) 20 );

		//write file extra info
		if(!table.getDataProvider().isEmpty())
		{
			// Extras are written only for a non-empty data provider; export errors are logged so
			// the table body already written stands.
			try {
				new TableDocExtraInfoExporter(_this, table);
			} catch (XPathExpressionException e) {
				LoggingUtil.getLog().error("", e);
			} catch (Exception e) {
				LoggingUtil.getLog().error("", e);
			}
		}
	}


	/** Import a table.
		@param arc
		@throws IOException */
	public static Table ioImport(zArchive arc) throws IOException {
		// An UnsupportedOperationException during import yields null instead of a table.
		try {
			final Table table = TreeFactory.eINSTANCE.createTable();

			final FileVersion vers = arc.readFileVersion( );
			arc.setVers( vers );
			if( vers.gte( FileRevision.v30b4 ) )
			{
				// The byte-order marker exists only from v30b4 on, so older files are read without
				// it.
				TablesListImporter.prepareByteSwitching( arc );
			}

			table.setNameID(arc.readIndString());
			table.setComment("");
			if( vers.gte( FileRevision.v30 ) )
				table.setComment(arc.readIndString());
			table.setLookupMethod( TableMissingRowColLookup.values()[arc.readShort()] );

			// These defaults (no edge check, one column, default column 1) remain for files that
			// predate the fields read below.
			table.setCheckIndexEdges( false );
			table.setColumnsCount( 1 );
			table.setDefaultColumn( 1 );
			// The edge-check flag needs a version strictly after v30b9; column count and default
			// column need v40 or later.
			if( vers.gt( FileRevision.v30b9 ) ) {
				final boolean checkIndexEdges = arc.readShort() != 0;
				table.setCheckIndexEdges( checkIndexEdges );
				if( vers.gte( FileRevision.v40 ) ) {
					final short columnsCount = arc.readShort();
					final short defaultColumn = arc.readShort();
                	table.setColumnsCount(columnsCount);
                	table.setDefaultColumn(defaultColumn);
				}
			}
			// Rows come back as TableRowImporter wrappers, and only the wrapped TableRow of each
			// is added to the table.
			final XListArrayList rows = XListUtilities.ioImportList( TableRowImporter.class, arc );
			for( Iterator iterator = rows.vect.iterator(); iterator.hasNext(); )
				table.getRows().add(((TableRowImporter) iterator.next()).row);
			final EList labelsList = table.getColumnLabels();

			// From v40 there is one label and width per column, then one trailing short; older
			// files get a single fixed label.
			if( vers.gte( FileRevision.v40 ) ) {
				final int vectCnt = table.getColumnsCount();
				for( int vectI = 0; vectI < vectCnt; vectI++ ) {
					labelsList.add(arc.readIndString() );
					// ignore width
					arc.readInt();
				}
				arc.readShort();
			}
			else { // older version...
				labelsList.add( "Value 1" );	///TODO Create constant (for localization)
			}
			// The provider is cleared before the extras are read, so a table without extras ends
			// with an empty provider, which ioExport then treats as having none.
			table.setDataProvider("");

			try {
				TableDocExtraInfoImporter importer = new TableDocExtraInfoImporter(arc,table);
				importer.readInfo();
			}
			catch(Exception exc) {
				// A failure in the extras is logged and the table is still returned.
				LoggingUtil.getLog().error("", exc);
			}

			return table;

		}
		catch( final UnsupportedOperationException ex ) {
			return null;
		}
	}//ioImport




	//
	// <xTableRow>
	//
	public static class TableRowImporter extends XListable<TableRowImporter> {

		public static void ioExportRows( final EList<TableRow> rows, final zArchive arc ) throws IOException {
			// Writes the list header before the rows; each row is then its index as a double, its
			// value count as a short and each value as a double.
			XListBase.ioExport(rows.size(), true, rows.size() + 1, arc);
			for(final TableRow row : rows) {
				arc.writeDouble(row.getIndex());
				arc.writeShort((short) row.getValues().size() );
				for( Iterator iterator = row.getValues().iterator(); iterator.hasNext(); )
					arc.writeDouble( ((Double) iterator.next()).doubleValue() );
			}
		}


		private final TableRow row;

		public TableRowImporter() {
			this.row = TreeFactory.eINSTANCE.createTableRow();
		}//TableRow

		@Override
		public void ioImport( final zArchive zA ) throws IOException {
			// From v40 a row holds its index, a count and that many values; older rows start with
			// their own file-version record and hold exactly one value.
			if(!zA.getVers().lt( FileRevision.v40 )) {
				row.setIndex(zA.readDouble());
				final short vectorSize = zA.readShort();					// actual num. of columns in table
				final EList values = row.getValues();
				for( short vectI = 0; vectI < vectorSize; vectI++ )
					values.add(zA.readDouble());
			}
			else {
				zA.readFileVersion();
				row.setIndex(zA.readDouble());
				row.getValues().add(zA.readDouble());
			}
		}// row ioImport

		@Override
		public int compareTo( final TableRowImporter qtrIO ) {
			// Rows are ordered by index; as any comparison with NaN is false, a NaN index compares
			// equal to every row.
			return row.getIndex() < qtrIO.row.getIndex() ? -1 : row.getIndex() > qtrIO.row.getIndex() ? 1 : 0;
		}//compareTo
	}//TableRowImporter
	//
	// </xTableRow>
	//


	static boolean prepareByteSwitching( final zArchive av ) throws IOException {
		// On output the marker 68 (0x44) is always written. On input, a reader whose byte order
		// differs sees those bytes as 17408 (0x4400) and turns switching on; any value other than
		// these two returns false.
		boolean rv = true;
		if( av.isOutput() )
			av.writeShort( (short) 68/*0x44*/ );
		else {
			final short id = av.readShort();
			if( id == 17408/*0x4400*/ )
				av.setSwitch( true );
			else if( id != 68/*0x44*/ )
				rv = false;
		}
		return rv;
	}


} // class TablesListImporter
