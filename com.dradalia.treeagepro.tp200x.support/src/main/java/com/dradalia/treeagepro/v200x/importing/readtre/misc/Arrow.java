/*
 * Reads and writes arrow records made of a version, a marker byte 'D' and two display points, tail
 * then head. ioImport keeps the points in tail and head. ioExport writes one record per arrow view
 * from the document, using newly constructed DisplayPointImporter objects for both points.
 * compareTo returns 0 for every pair.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.misc;

import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocumentProxyImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.nodes.NodeImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.position.DisplayPointImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListBase;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListable;

import java.io.IOException;
import java.util.List;

import org.eclipse.gmf.runtime.notation.View;

public class Arrow extends XListable<Arrow> {
    
	DisplayPointImporter tail, head;
	DisplayPointImporter tailNOffset, headNOffset;
	NodeImporter tailN, headN;
	TreeDocumentProxyImporter doc;
	
	@Override
	public void ioImport(zArchive ar) throws IOException{
		ar.readFileVersion();
		byte ch = ar.readByte();
		tail = new DisplayPointImporter();
		head = new DisplayPointImporter();
		tail.io(ar);
		head.io(ar);
		// The marker is checked only after both points are read, so the archive has already
		// advanced past the whole record when the exception is thrown.
		if(ch!='D'){
			System.err.println("Error: arc.ioE.set( io_arrow);");
			throw new IOException();
		}
	}

	public static void ioExport(DiagramExporter doc,zArchive ar) throws IOException{
		List<View> arrowConnections = doc.getArrows();
		// Header of count, true and count+1, the same form the analysis export uses.
		XListBase.ioExport(arrowConnections.size(), true, arrowConnections.size()+1, ar);
		for(View arrowConn : arrowConnections){
			
			ar.writeAppVersion();
			ar.writeByte((short)'D');
			DisplayPointImporter startPoint = new DisplayPointImporter(); //arrow start point
			startPoint.io(ar);
			DisplayPointImporter endPoint = new DisplayPointImporter(); //arrow end point
			endPoint.io(ar);
			}

	}
	
	@Override
	public int compareTo(Arrow o) {
		return 0;
	}
	
}
