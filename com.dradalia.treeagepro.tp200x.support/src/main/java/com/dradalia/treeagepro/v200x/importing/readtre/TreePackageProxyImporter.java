/*
 * Reads a protected tree package from an archive, starting with its header. When the header's
 * package ID is nonzero, it must match the ID supplied by the handler. The header's tree offset is
 * then used for the inherited tree import, and each table is read from its own offset. The read
 * field picks the mode. READNORMAL reads the tree and then the tables, READTABLESTOINFO skips the
 * tree but still reads the tables, and READTABLESTOFILE hands the tables to
 * copyTablesFromPackageToTablesDir. The stored packageHdr supplies every offset used by the later
 * seeks.
 */
package com.dradalia.treeagepro.v200x.importing.readtre;

import com.dradalia.model.tree.Table;
import com.dradalia.treeagepro.v200x.importing.IImportTreeFileJob;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.tables.PackageHdrImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.tables.TablesListImporter;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;

/*
 * Imports a tree package: its header, the tree it holds and its tables.
 */
public class TreePackageProxyImporter extends TreeDocumentProxyImporter {
	
	static public enum ReadWhat {
		READNORMAL,
		READTABLESTOFILE,
		READTABLESTOINFO,
		
	}
	/**
	 * Package-private, so same-package code can set the mode before ioImport runs.
	 */
	ReadWhat read = ReadWhat.READNORMAL;
	
	private PackageHdrImporter packageHdr;
	/**
	 * Consulted only when the header carries a nonzero package ID.
	 */
	private final IImportTreeFileJob.IImportProtectedPackageHandler openPackageHandler;

	public TreePackageProxyImporter(IImportTreeFileJob.IImportProtectedPackageHandler openPackageHandlerIn) {
		openPackageHandler = openPackageHandlerIn;
	}

	@Override
	public void ioImport(zArchive in, IProgressMonitor progressMonitor) throws IOException {
		packageHdr = new PackageHdrImporter();
		packageHdr.ioImport(in);
		
		
		// A bad stream after the header skips the ID check and the tree read, but the table step
		// below still runs.
		if(in.good()) {
			
			if ((getPackageHdr().getPackageID()) == 0) {			
				valid = true;			
			} else {			
				String pwd = openPackageHandler.getPackageID();
				int packageID = 0;
				try {
					// The value is trimmed before parsing, so " 42 " matches header ID 42. A null
					// or non-numeric string leaves 0, which can never equal a nonzero header ID.
					packageID = Integer.parseInt(pwd.trim());
				} catch(Exception e) {
					// An unparseable package ID keeps the value 0
				}
				if (packageID == packageHdr.getPackageID()) {
					valid = true;
				}
			}

			if (!valid) {	
				throw new IOException("Bad package");
			} else {
				if (read==ReadWhat.READNORMAL) {
					// Reading the header leaves the stream just past it, so the tree's recorded
					// start offset must be sought before the inherited import reads the tree.
					in.seek(getPackageHdr().getTreeStart());
					super.ioImport(in, progressMonitor);				
				}
			}
		}

		if (read==ReadWhat.READTABLESTOFILE) {			
			copyTablesFromPackageToTablesDir(in); 
		} else {
			readPackageTables(in);
		}
		
	}

	/**
	 * Reads the package's tables into the tree document.
	 */
	private void readPackageTables(zArchive in) throws IOException {

		// Each table is found by its own offset, so a short or bad table cannot shift the next
		// one. A table that throws or has an empty name ID is skipped with a 1-based number on
		// standard error, and the loop goes on.
		EList<Table> tables = getTreeDocument().getTables();
		int tableCount = getPackageHdr().getTableCount();
		for (int index=0; index < tableCount;index++) {
			in.seek(getPackageHdr().getTableStart(index));
			Table table = null;
			try {
				table = TablesListImporter.ioImport(in);
			} catch(Exception e) {
				table = null;
			}
			if (table != null && !table.getNameID().isEmpty()) {
				tables.add(table);
			} else {
				System.err.printf("Skipped import of malformed table %d%n",index+1);	
			}
		}

	}

	void copyTablesFromPackageToTablesDir(zArchive in) {
		throw new UnsupportedOperationException();
	}


	public void setPackageHdr(PackageHdrImporter packageHdr) {
		this.packageHdr = packageHdr;
	}

	public PackageHdrImporter getPackageHdr() {
		return packageHdr;
	}


}
