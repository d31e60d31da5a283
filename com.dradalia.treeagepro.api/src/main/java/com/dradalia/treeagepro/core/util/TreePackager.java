/*
 * Unpacks a zip package into a workspace folder, records each extracted file, and can later rezip
 * those files over the package. extract must run first, because doSave does nothing while
 * rootFolder is null and only writes files listed in contents. Entry names with a '?' are read as
 * numbered series, starting at 1. dispose deletes the folder and clears all fields, whether called
 * directly or after a failed extract.
 */
package com.dradalia.treeagepro.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * class provides functionality for extracting/saving/disposing content of tree package
 * 
 */
@SuppressWarnings("restriction")
public final class TreePackager {

	public static final String ENTRY_TREE = "tree.trex";
	/**
	 * The '?' is replaced by 1, 2, 3 and so on, giving for example "subtrees/subtree 1.subx".
	 */
	public static final String ENTRY_SUBTREE = "subtrees/subtree ?.subx";
	
	public static final String SPREADSHEET_EXT_EXCEL = "xls";
	public static final String SPREADSHEET_EXT_OO = "ods";
	public static final String ENTRY_SPREADSHEET_EXCEL = "spreadsheet."+SPREADSHEET_EXT_EXCEL;
	public static final String ENTRY_SPREADSHEET_OO = "spreadsheet."+SPREADSHEET_EXT_OO;
	
	private static final String ENTRY_REPORT = "reports/report ?.rpt";
	private static final String ENTRY_MONTECARLO = "montecarlo/montecarlo ?.db";
	private static final String ENTRY_SENSAN = "sensan/sa ?.db";
	
	private IFile packageFile;
	private IFolder rootFolder;
	/**
	 * Holds the files in extraction order, and doSave writes its entries in that same order.
	 */
	private List<IFile> contents = new ArrayList<IFile>();
	
	public TreePackager( IFile packageFile ) {
		this.packageFile = packageFile;
	}
	/**
	 * extracts content of <code>packageFile</code> into <code>rootFolder</code>
	 * if <code>rootFolder</code> is <code>null</code> an unique folder will be created in temp
	 * @throws CoreException 
	 * @throws IOException 
	 */
	public void extract( IFolder rootFolder ) throws CoreException, IOException {
		// With no package, rootFolder stays null, so a later doSave also does nothing.
		if( packageFile == null ) {
			return;
		}
		// The zip is opened before the target folder is chosen, and try-with-resources closes it
		// on every path.
		try (ZipFile zipFile = new ZipFile( packageFile.getRawLocation().toOSString() );) {
			if( rootFolder != null ) {
				this.rootFolder = rootFolder;
				ResourcesManager.getInstance().ensureParentsExist(rootFolder, null);
			} else {
				this.rootFolder = ResourcesManager.getInstance().createUniqueTempFolder(null);
			}
		
			extractZipContent( zipFile, ENTRY_TREE );
			extractZipContent( zipFile, ENTRY_SUBTREE );
			extractZipContent( zipFile, ENTRY_SPREADSHEET_EXCEL );
			extractZipContent( zipFile, ENTRY_SPREADSHEET_OO );
			extractZipContent( zipFile, ENTRY_REPORT );
			extractZipContent( zipFile, ENTRY_MONTECARLO );
			extractZipContent( zipFile, ENTRY_SENSAN );
			
		} catch( CoreException | IOException ex ) {
			// Removes the partly filled folder and clears the tracked state before the exception
			// is rethrown.
			dispose();
			throw ex;
		}
	}
	
	private void extractZipContent( ZipFile zipFile, String entryName ) throws CoreException, IOException {
		// A name without a placeholder needs only one lookup, and an absent entry is skipped
		// without error.
		if( entryName.indexOf( '?' ) == -1 ) {
			extractZipContent( zipFile, zipFile.getEntry( entryName ) );
		} else { // multiple entries
			// Numbering stops at the first missing index: with "sa 1.db" and "sa 3.db" but no "sa
			// 2.db", only the first is extracted.
			int counter = 1;
			while( extractZipContent( zipFile, zipFile.getEntry( entryName.replace( "?", String.valueOf( counter++ ) ) ) ) );
		}
	}
	
	/**
	 * extracts content of <code>entry</code> from <code>zipFile</code> into <code>rootFolder</code> as <code>IFile</code>
	 * @param zipFile source zip file
	 * @param entry entry within source zip file
	 * @return <code>true</code> if the entry was extracted, <code>false</code> if supplied <code>entry</code> is <code>null</code>
	 * @throws CoreException
	 * @throws IOException
	 */
	private boolean extractZipContent( ZipFile zipFile, ZipEntry entry ) throws CoreException, IOException {
		if( entry == null ) {
			return false;
		}
		InputStream entryContent = zipFile.getInputStream( entry );
		// Slashes in the entry name become subfolders under rootFolder, so "sensan/sa 1.db" lands
		// in a "sensan" folder.
		IFile extractedFile = rootFolder.getFile( entry.getName() );
		ResourcesManager.getInstance().ensureParentsExist(extractedFile, null);
		extractedFile.create( entryContent, true, null );
		// ZipEntry.getTime returns -1 when the entry has no time, and then the file keeps the
		// timestamp set on creation.
		long mtime = entry.getTime();
		if( mtime != -1 ) {
			extractedFile.setLocalTimeStamp( mtime );
		} // if
		contents.add( extractedFile );
		return true;
	}
	
	public IFile getPackageFile() {
		return packageFile;
	}
	
	public IFolder getRootFolder() {
		return rootFolder;
	}

	public List<IFile> getContents() {
		return contents;
	}
	
	public void doSave( IProgressMonitor monitor ) throws IOException {
		if( rootFolder == null ) {
			return;
		}
		
		// The whole zip is built in a sibling ".tmp" file first, so a failure while zipping leaves
		// the package file unchanged.
		File tempSave = new File( rootFolder.getLocation().toOSString() + ".tmp" );
		try {
			try ( FileOutputStream fOut = new FileOutputStream( tempSave );
			      ZipOutputStream out = new ZipOutputStream( fOut ) ) {
				for( IFile content : contents ) {
					saveZipEntry( out, content );
				}
			}

			File tpkgFile = new File( packageFile.getRawLocation().toOSString() );
			byte[] buffer = new byte[1024];
			try ( FileInputStream fIn = new FileInputStream( tempSave ) ) {
				// With append false, the package is overwritten, copied in 1024-byte chunks.
				try ( FileOutputStream fOut = new FileOutputStream( tpkgFile, false ) ) {
					
					int len;
					while ((len = fIn.read(buffer)) > 0) {
						fOut.write(buffer, 0, len);
					}
				}
			}
		} finally {
			// The temporary file is removed whether or not the copy succeeded, and any error doing
			// so is ignored.
			try {
				tempSave.delete();
			} catch( Exception ex ) {
				
			}
		}
	}
	
	private void saveZipEntry( ZipOutputStream out, IFile content ) throws IOException {
		IPath contentEntryPath = content.getFullPath();    
		// Drops the leading segments shared with rootFolder, so /P/tmp/subtrees/subtree 1.subx
		// becomes the entry "subtrees/subtree 1.subx", matching the name it was extracted from.
		IPath entryPath = contentEntryPath.removeFirstSegments( contentEntryPath.matchingFirstSegments( rootFolder.getFullPath() ) );
		
		ZipEntry entry = new ZipEntry( entryPath.toString() );
		// Carries the file timestamp back into the entry, mirroring what extraction applied.
		entry.setTime( content.getLocalTimeStamp() );
		saveZipEntry( out, entry, content.getLocation().toFile() );
	}
	
	public static void saveZipEntry( ZipOutputStream out, ZipEntry entry, File entryFile ) throws IOException {
		byte[] buffer = new byte[1024];
		try ( FileInputStream fIn = new FileInputStream(entryFile) ) {
			// putNextEntry closes any entry still open on the stream, so consecutive calls need no
			// explicit closeEntry.
			out.putNextEntry(entry);
			int len;
			while ((len = fIn.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
	    }
	}
	
	/**
	 * disposes resources referenced by this package
	 */
	public void dispose() {
		if( rootFolder != null ) {
			try {
				// The folder is deleted with force, and a failure is ignored so that dispose never
				// throws.
				rootFolder.delete( true, false, null );
			} catch( CoreException ex ) {
			}
		}
		rootFolder = null;
		contents.clear();
		// After dispose, getContents returns null rather than an empty list.
		contents = null;
		packageFile = null;
	}
	
}
