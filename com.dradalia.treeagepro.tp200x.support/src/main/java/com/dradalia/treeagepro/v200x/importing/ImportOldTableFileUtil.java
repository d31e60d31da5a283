/*
 * Gathers tables from two kinds of source, a directory of standalone table files or a package read
 * through the package proxy importer, and returns them in a map keyed by table, sorted by name ID,
 * with each table's source file as the value. createGlobalTablesDiagram adds the directory's
 * tables to a document and builds a diagram whose note box lists their names. getGlobalTablesDir
 * works out which directory to scan from a package path, and saveTables writes tables into a new
 * document in a UTF-8 XMI file. Most failures are swallowed, so callers get an empty or partial
 * map, or null, rather than an exception.
 */
package com.dradalia.treeagepro.v200x.importing;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.SystemUtils;
import com.dradalia.treeagepro.v200x.importing.importutils.DradaLia200xImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocumentProxyImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.TreePackageProxyImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.NoteBoxImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.tables.TablesListImporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.gmf.runtime.notation.Diagram;

/**
 * 
 * <p>
 * This class imports tables from old tables files located in the specified
 * directory. It can also import tables from a package file.
 * </p>
 * 
 */
public class ImportOldTableFileUtil {

	public static Diagram createGlobalTablesDiagram(String importedDir, TreeDocument treeDocument, IProgressMonitor monitor) {

		EList<Table> tables = treeDocument.getTables();
		Map<Table, File> importedTablesMap = importGlobalTables(importedDir, monitor);
		// For tables A and B the summary becomes "Contains 2 imported Global table(s):\r\n
		// A[]\r\n    B[]\r\n    ", with names in the map's name-ID order.
		String summary = "Contains " + importedTablesMap.size() + " imported Global table(s):" + "\r\n";
		summary += "    ";
		for (Iterator<Map.Entry<Table, File>> it = importedTablesMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Table, File> entry = it.next();
			Table table = entry.getKey();
			summary += table.getNameID() + "[]" + "\r\n" + "    ";

			tables.add(table);

		}
		List layers = Collections.emptyList();

		List noteBoxes = new ArrayList();
		try {
			// If the note box cannot be created, the error is logged and the diagram is built
			// without it.
			noteBoxes.add(NoteBoxImporter.createSimpleNoteBox(summary));
		} catch (Exception exception) {
			LoggingUtil.getLog().error("", exception);
		}

		List outcomes = Collections.emptyList();
		TreeDiagramBuilder builder = new TreeDiagramBuilder(treeDocument, null, noteBoxes, outcomes, null);
		return builder.getDiagram();
	}

	public static Map<Table, File> importGlobalTables(String globalTblDir, IProgressMonitor monitor) {
		// The comparator orders entries by name ID, and two tables it treats as equal share a
		// single entry.
		Map<Table, File> importedTablesMap = new TreeMap<Table, File>(SemanticUtil.TREE_ELEMENT_NAME_ID_V200X_ORDER);
		try {
			File globalTblRoot = new File(globalTblDir);
			// Only the first extension registered for the table type is used, and file names are
			// lowercased before the check.
			String tableExt = "." + SystemUtils.getFileExtensions("com.dradalia.200x.tables")[0];
			final String ext = tableExt;
			// listFiles returns null when the path is missing or not a directory; reading its
			// length then throws, the outer catch absorbs it, and an empty map is returned.
			File[] globalTblFiles = globalTblRoot.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					if (pathname.isFile()) {
						String lowerCaseName = pathname.getName().toLowerCase();
						if (lowerCaseName.endsWith(ext)) {
							return true;
						}
					}
					return false;
				}
			});

			monitor.beginTask("Importing tables from: " + globalTblRoot, globalTblFiles.length);
			for (File globalTblFile : globalTblFiles) {
				// Cancelling stops the loop, and the tables imported so far are still returned.
				if (monitor.isCanceled()) {
					break;
				}
				monitor.subTask("Importing " + globalTblFile.getName());
				try {
					importedTablesMap.put(TablesListImporter.importGlobalTblFile(globalTblFile.getPath()), globalTblFile);
				} catch (Exception throwable) {
					// files that fail to import are skipped
				}
				monitor.worked(1);
			}
		} catch (Exception e) {
		} finally {
			// Runs in finally, so the monitor is closed after a failure or a cancel too.
			monitor.done();
		}
		return importedTablesMap;
	}

	/**
	 * Returns null for a null, blank or nonexistent path; otherwise returns an absolute directory
	 * path, which may not exist.
	 */
	public static String getGlobalTablesDir(String packageFile) {
		if (packageFile == null) {
			return null;
		}

		String fileDir = packageFile;
		fileDir = fileDir.trim();
		if (fileDir.length() == 0) {
			return null;
		}
		try {
			File systemFile = new File(fileDir);
			if (systemFile.exists() == false) {
				return null;
			}
			File tableDir = null;
			// The candidate pointer files inside the package are tried in order, and the first
			// whose first line names an existing path wins.
			for (int i = 0; i < TablesListImporter.TABLES_DIR_FILES.length; i++) {
				if (tableDir != null) {
					break;
				}
				File tableDirFile = new File(packageFile, TablesListImporter.TABLES_DIR_FILES[i]);
				if (tableDirFile.exists()) {
					BufferedReader reader;
					try {
						reader = new BufferedReader(new InputStreamReader(new FileInputStream(tableDirFile)));
					} catch (Exception exception) {
						continue;
					}

					try {
						// Only the first line is read; an empty file gives null, the File
						// constructor then throws, and the next candidate is tried.
						String tableDirStr = reader.readLine();
						File tableDirPath = new File(tableDirStr);
						if (tableDirPath.exists()) {
							tableDir = tableDirPath;
							break;
						}
					} catch (Exception exception) {
						continue;
					} finally {
						try {
							reader.close();
						} catch (Exception exception) {
						}
					}
				}
			}
			// With no usable pointer file the result is the package's "Tables" subdirectory,
			// whether or not it exists.
			if (tableDir == null) {
				// default to tables dir in package dir
				tableDir = new File(systemFile, "Tables");
			}
			return tableDir.getAbsolutePath();

		} catch (Exception exception) {
		}
		return null;
	}

	/**
	 * Opens the package archive, imports its document with the given password handler, and maps
	 * every table in it to the package file; any failure leaves the map empty or partly filled.
	 */
	public static Map<Table, File> importTablesFromPackage(String packagePath, final IProgressMonitor monitor, IImportTreeFileJob.IImportProtectedPackageHandler passwordHandler) {
		Map<Table, File> importedTableFileMap = new TreeMap<Table, File>(SemanticUtil.TREE_ELEMENT_NAME_ID_V200X_ORDER);
		try {
			DradaLia200xImporter treeImporter = new DradaLia200xImporter(packagePath);
			try {
				TreeDocumentProxyImporter docImporter = new TreePackageProxyImporter(passwordHandler);
				docImporter.ioImport(treeImporter.getArc(), monitor);
				File packageFile = new File(packagePath);
				for (Table table2 : docImporter.getTreeDocument().getTables()) {
					// A deep copy, so the returned tables are detached from the imported document.
					Table table = EcoreUtil.copy(table2);
					importedTableFileMap.put(table, packageFile);
				}
			} finally {
				// Closed in finally, so the archive is released even when the import throws.
				treeImporter.closeFile();
			}
		} catch (Exception e) {
		}
		return importedTableFileMap;
	}

	/**
	 * Unlike the import methods, this one lets save errors propagate to the caller.
	 */
	public static void saveTables(String fileToSave, List<Table> tables) throws Exception {

		XMIResourceImpl resource = new XMIResourceImpl(URI.createFileURI(fileToSave));
		Map<String, String> options = new HashMap<String, String>();
		options.put(XMLResource.OPTION_ENCODING, "UTF-8"); //$NON-NLS-1$

		TreeDocument document = SemanticUtil.createEmptyDocument();
		resource.getContents().add(document);
		for (Table table : tables) {
			document.getTables().add(table);
		}
		resource.save(options);
		// Releases the resource's contents once they have been written.
		resource.unload();
	}

}
