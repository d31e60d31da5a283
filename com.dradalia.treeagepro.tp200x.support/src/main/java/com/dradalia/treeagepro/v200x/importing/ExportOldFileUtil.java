/*
 * Writes a diagram's tree document to the file behind an Eclipse IFile. exportOldFile returns null
 * without writing anything when the document has no active root. Otherwise saveFile picks a
 * package exporter for a .pkg extension (in any letter case) or a plain document exporter, gives
 * the archive a fresh validation store, and runs the export into it. It returns the exporter that
 * was given that store.
 */
package com.dradalia.treeagepro.v200x.importing;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.v200x.importing.importutils.ImportValidationInfoStorage;
import com.dradalia.treeagepro.v200x.importing.importutils.DradaLia200xExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocumentExporter;
import com.dradalia.treeagepro.v200x.importing.readtre.TreePackageExporter;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public class ExportOldFileUtil {

	public static DradaLia200xExporter exportOldFile(IProgressMonitor monitor, DiagramExporter diag, IFile file) throws FileNotFoundException, IOException {

		TreeDocument doc = diag.getTreeDocument();
		if (doc.getActiveRootNode() == null) {
			return null;
		}

		return saveFile(monitor, file, diag);
	}

	private static DradaLia200xExporter saveFile(IProgressMonitor monitor, IFile file, DiagramExporter diag) throws IOException {
		String filePath = file.getLocation().toString();
		DradaLia200xExporter exporter = new DradaLia200xExporter(filePath);
		zArchive arc = exporter.getArc();
		
		// Takes everything from the last dot on, e.g. "/m/tree.PKG" gives ".PKG"; a path with no
		// dot makes substring throw StringIndexOutOfBoundsException.
		String fileExtension = filePath.substring(filePath.lastIndexOf('.'));
		TreeDocumentExporter doc = null;
		if (fileExtension.equalsIgnoreCase(".pkg")) {
			doc = new TreePackageExporter(diag);
		} else {
			doc = new TreeDocumentExporter(diag);
		}
        ImportValidationInfoStorage validationInfoStorage = new ImportValidationInfoStorage();
		exporter.setValidationInfoStorage(validationInfoStorage);
		arc.setValidationStorage(exporter.getImportValidationStorage());
		doc.ioExport(arc);
		return exporter;
	}
	
    private ExportOldFileUtil(){
    }

}
