package com.dradalia.treeagepro.v200x.importing.readtre.tables;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

/** Header of a table package: the position and length of the tree,
	followed by the positions and lengths of the packaged tables.
 */
public class PackageHdrImporter {

	/**
	 * Expected value of the first short of a package header; ioImport reads the table entries only
	 * when it matches.
	 */
	static final short cMAGIC = 17767;

	/**
	 * Upper bound on a table count read from a file, so a corrupt count cannot force a huge array
	 * allocation.
	 */
	private static final int MAX_TABLES_IN_PKG = 1000000;

 /** The length of the tree's imported data.
 */
	long treeLen;
 /** Offset position of the tree in the file.
 */
	int treeStart;
 /** Number of tables.
 */
	int tableCount;

 /** Offset positions of the table data in the file.
 */
	int[] tableStarts;
	int[] tableLens;

 /** The package ID.
 */
	int packageID;

	public void setTreeLen( final long treeLen ) {
		this.treeLen = treeLen;
	}

	// <acc>
	// <get>
	public int getTreeStart() { return this.treeStart; }

	public long getTreeLen() { return this.treeLen; }

	public int getTableCount() { return this.tableCount; }

	/**
	 * Returns -1 for an index at or past tableCount, or before setSize allocated the arrays.
	 */
	public int getTableStart( final int index ) {
		return index < tableCount && this.tableStarts != null ? tableStarts[index] : -1;
	}

	int getTableLen( final int index ) {
		return index < tableCount && this.tableLens != null ? tableLens[index] : -1;
	}

	// <set>
	public void setPackageID( final int packageID ) { this.packageID = packageID; }

	public int getPackageID() { return this.packageID; }

	/**
	 * Arrays are allocated only for a positive size; setSize(0) keeps any earlier arrays but makes
	 * every index report -1.
	 */
	public void setSize( final int size ) {
		this.tableCount = size;
		if (size > 0) {
			this.tableStarts = new int[size];
			this.tableLens = new int[size];
		}
	}

	/**
	 * An index at or past tableCount is ignored; setSize must have allocated the arrays first.
	 */
	public void setTableLen( final int index, final int size ) {
		if (index < this.tableCount)
			this.tableLens[index] = size;
	}
	// </acc>


	public void ioImport( final zArchive av ) throws IOException {
		final short magicNum;
		magicNum = av.readShort();
		av.readShort();					// table package flag, not checked
		this.packageID = av.readInt();	// int packageID
		this.treeStart = av.readInt();	// int treeStart
		// Stored as a 4-byte int in the file even though the field is a long.
		this.treeLen = av.readInt();		// long treeLen
		// If the magic or the count check below fails, this raw count is kept but no entries are
		// read.
		this.tableCount = av.readInt();	// int tableCount
		// the table entries are only read for a valid header
		if (magicNum == cMAGIC
				&& tableCount >= 0
				&& tableCount <= MAX_TABLES_IN_PKG) {
			// set the size, initialize arrays
			this.setSize(tableCount);
			for (int i = 0; i < tableCount; i++) {
				tableStarts[i] = av.readInt();
				tableLens[i] = av.readInt();
			}
		}
	} // ioImport( zArchive av )


	public void ioExport( final zArchive zA ) throws IOException {
		// Recomputes every offset, so starts set earlier are overwritten before writing.
		this.finished();
		zA.writeShort( cMAGIC );
		zA.writeShort( (short) 1 );			// this is a tablePackage header
		zA.writeInt( this.getPackageID() );
		zA.writeInt( this.getTreeStart() );
		// Lengths above the int range are truncated here.
		zA.writeInt( (int) this.getTreeLen() );
		zA.writeInt( this.getTableCount() );
		for (int i = 0; i < this.getTableCount(); i++) {
			zA.writeInt( this.getTableStart( i ) );
			zA.writeInt( this.getTableLen( i ) );
		}
	}

	// computes the tree and table offsets following the header
	private void finished() {
		// The header is 2 shorts plus 4 ints (20 bytes, 4*5) and 8 bytes per table entry, e.g. 3
		// tables put the tree at 4*(5+6) = 44. The tables follow the tree back to back, so with
		// treeLen 100 the first table starts at 144.
		this.treeStart = 4 * (5 + 2 * this.tableCount);
		long pos = this.treeStart + this.treeLen;
		for (int i = 0; i < this.tableCount; i++) {
			this.tableStarts[i] = (int) pos;
			pos += this.tableLens[i];
		}
	}


} // PackageHdrImporter
