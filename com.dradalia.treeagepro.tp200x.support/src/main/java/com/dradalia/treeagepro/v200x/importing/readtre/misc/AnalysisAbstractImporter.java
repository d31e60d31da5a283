/*
 * Reads and writes stored-analysis records in the archive format. ioExport builds
 * StoredAnalysisPrefs from the document's preference set and writes a list header, then one record
 * per analysis: version, type ordinal, name, a counted string list, a second version, comment and
 * two zero shorts. ioImport reads one such record into a new StoredAnalysis, choosing which fields
 * are present by comparing the record version with FileRevision constants. getStoredAnalysis
 * returns that object afterwards, and compareTo returns 0 for every pair.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.misc;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.AnalysisType;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.StoredAnalysis;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readgrf.GraphTemplImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListArrayList;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListBase;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListUtilities;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListable;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XString;

import java.io.IOException;
import java.util.List;

public class AnalysisAbstractImporter extends XListable<AnalysisAbstractImporter> {
	
	/**
	 * Imported string list as XString wrappers; their text is copied into the StoredAnalysis data
	 * list.
	 */
	XListArrayList<XString>data;
	StoredAnalysis storedAnalysis;
	
	public static void ioExport(DiagramExporter doc,zArchive ar) throws IOException{
		TreePreferencesSet prefsSet = doc.getTreePreferencesSet();
		StoredAnalysisPrefs savedAnalsFactory = new StoredAnalysisPrefs(prefsSet);
		List<StoredAnalysis> untypedAnals1 = savedAnalsFactory.getItems();
		
		int cnt=untypedAnals1.size();
		// List header: count, true and count+1, so three analyses write 3, true, 4.
		XListBase.ioExport(cnt, true,cnt+1, ar);
		
		for(StoredAnalysis analStored : untypedAnals1){
			ar.writeAppVersion();

			// The type travels as its enum ordinal; import indexes AnalysisType.values() with it,
			// so reordering that enum changes the meaning of stored files.
			ar.writeShort((short)analStored.getType().ordinal());

			ar.writeIndString(analStored.getName());

			List<String>data= analStored.getData();
			int cntData=data.size();
			XListBase.ioExport(cntData, true,cntData+1, ar);
			for(String d : data){
				ar.writeIndString(d);
			}
			
			ar.writeAppVersion();

			ar.writeIndString(analStored.getComment());//cmt
			
			// The first short is read and dropped on import; the second is the font flag, and 0
			// means no font template follows.
			ar.writeShort((short)0);
			ar.writeShort((short)0);//no font wrap
		}
	}
	public StoredAnalysis getStoredAnalysis() {
		return storedAnalysis;
	}

	@Override
	public void ioImport(zArchive ar) throws IOException {

		FileVersion savedVers = new FileVersion();
		FileVersion vers = ar.readFileVersion();
		
		// A stored value outside the enum's range throws ArrayIndexOutOfBoundsException.
		AnalysisType storedAnalysisType = AnalysisType.values()[ar.readShort()];
		this.storedAnalysis = new StoredAnalysis(storedAnalysisType);
		// Records at or below v254 hold the name in the old string encoding.
		if(vers.lte(FileRevision.v254))
			storedAnalysis.setName(ar.readOldString());
		else
			storedAnalysis.setName(ar.readIndString());
		data=XListUtilities.ioImportList(XString.class,ar);
		
		for (XString str : data.vect) {
			storedAnalysis.getData().add(str.toString());
		}

		if(vers.gt(FileRevision.v26b5)){
			try {
				savedVers = ar.readFileVersion();
			} catch (Exception e) {
				// If the inner version cannot be read, the record is treated as version 5.0.9.0.
				savedVers.reset(5, 0, 9, 0);
			}

			// Comments exist only after v30, and the font-flag pair only from v30b4 onward.
			if (vers.gt(FileRevision.v30)) {
				storedAnalysis.setComment(ar.readIndString());
				if (vers.gte(FileRevision.v30b4)) {
					ar.readShort();
					short bFontWrap = ar.readShort();
					if (bFontWrap > 0) {
						// The template is read only to move past its bytes; the result is
						// discarded.
						new GraphTemplImporter().ioImport(ar);
					}
				}
			}


		}else{//version v26b5 and earlier
			savedVers = new FileVersion();
			savedVers.reset(2, 5, 0, 0);//default to 2.5.0.0
		}
		// Every path has set savedVers by this point.
		storedAnalysis.setStoredVers(savedVers);
	}

	@Override
	public int compareTo(AnalysisAbstractImporter o) {
		return 0;
	}

}
