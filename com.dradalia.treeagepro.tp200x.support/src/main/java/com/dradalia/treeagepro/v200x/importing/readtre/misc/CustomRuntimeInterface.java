/*
 * Holds a custom runtime interface: options, a parameter list and a comment, stored in that order.
 * ioExport writes the document's instance; ioImport reads the version once and hands it to every
 * FriendParam so each can skip fields of older layouts.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.misc;

import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;
import java.util.ArrayList;

public class CustomRuntimeInterface{
	
    private FriendOptions opts;
    private ArrayList<FriendParam> params;
    private String cmt;
	
	public static void ioExport(DiagramExporter doc,zArchive ar) throws IOException{
		CustomRuntimeInterface customInterface = doc.getFriendlyFace();
		ar.writeAppVersion();
	         FriendOptions.ioExport(customInterface.opts, ar);
	         // The parameter count is stored as a short; import reads it back to know how many
	         // parameter records follow.
	         short theCount = (short)customInterface.params.size();
	         ar.writeShort(theCount);
	         for(int j = 0;j<theCount;j++)
	        	 customInterface.params.get(j).ioExport(ar);
	         ar.writeIndString(customInterface.cmt);
	}
	
    public void ioImport(zArchive ar) throws IOException {
        FileVersion   vers = ar.readFileVersion();
        
        opts = new FriendOptions();
        opts.ioImport(ar);
        short theCount = ar.readShort();
        params = new ArrayList<FriendParam>();
        int i = 0;
        // Post-increment runs the body exactly theCount times; a zero or negative count reads no
        // parameters.
        while(i++ < theCount){
        	FriendParam param = new FriendParam();
        	params.add(param);
            param.specialIO(ar, vers);
        }

        // The comment is last, matching the export order.
        cmt = ar.readIndString();
    }
}
