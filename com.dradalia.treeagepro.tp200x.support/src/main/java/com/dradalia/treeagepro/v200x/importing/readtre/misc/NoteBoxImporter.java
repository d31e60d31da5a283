/*
 * Note box records: version, display rectangle, font template, text and a check value. ioExport
 * writes only the document's unbound note boxes, turning each node's layout bounds into a
 * rectangle and taking font and text from its ShapeStyle. ioImport reads one record into border,
 * noteFont and text, exposed through getters. createSimpleNoteBox builds a box in memory, and
 * NoteBoxBound groups text and font with a node importer.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.misc;

import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.nodes.NodeImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.position.DisplayRectangleImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListBase;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListable;

import java.io.IOException;
import java.util.List;

import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.ShapeStyle;
import org.eclipse.gmf.runtime.notation.View;

public class NoteBoxImporter extends XListable<NoteBoxImporter> {
	/**
	 * Written after each record and compared on import for files from v260.
	 */
	final static short LOCALCHECK = 0x008A;
    public static class NoteBoxBound {
        public final String text;
        public final FontWrapImporter descFontWrap;
        public final NodeImporter nodeImporter;
        
        public NoteBoxBound(String text, FontWrapImporter descFontWrap,
                NodeImporter nodeImporter) {
            this.text = text;
            this.nodeImporter = nodeImporter;
            this.descFontWrap = descFontWrap;
        }
    }
	
    public static void ioExport(DiagramExporter doc,zArchive ar) throws IOException{
    	//only export unbound items
    	List<View> items = doc.getUnboundNoteBoxes();
    	
    	// Unlike the other list exports here, the third argument is the constant 1.
    	XListBase.ioExport(items.size(), true, 1, ar);
    	for(View note : items){

        	
        	ar.writeAppVersion();
        	DisplayRectangleImporter brdr = new DisplayRectangleImporter();
        	// Each view must be a Node whose layout constraint is a Bounds, or the casts throw
        	// ClassCastException.
        	Bounds loc = (Bounds) ((Node) note).getLayoutConstraint();
        	// Corners, not sizes, are stored: x 100 and width 50 give left 100 and right 150, each
        	// divided by TRANSLATE.
        	brdr.tl._x._f = loc.getX()/DisplayRectangleImporter.TRANSLATE;
        	brdr.tl._y._f = loc.getY()/DisplayRectangleImporter.TRANSLATE;
        	brdr.br._x._f = (loc.getX()+loc.getWidth())/DisplayRectangleImporter.TRANSLATE;
        	brdr.br._y._f = (loc.getY()+loc.getHeight())/DisplayRectangleImporter.TRANSLATE;
        	brdr.io(ar);
        	
        	ShapeStyle shapeInfo = (ShapeStyle) ((Node) note).getStyle(NotationPackage.eINSTANCE.getShapeStyle());
        	// Font precedes text, the order ioImport reads them in.
        	FontWrapImporter.ioExport(shapeInfo, ar);
        	String desc = shapeInfo.getDescription();
        	ar.writeIndString(desc);
			
        	ar.writeShort(LOCALCHECK);
    	}

    }
    
    private DisplayRectangleImporter border;
    
    public DisplayRectangleImporter getBorder() {
		return border;
	}

	private String text;
    
    public static NoteBoxImporter createSimpleNoteBox(String text){
        NoteBoxImporter box = new NoteBoxImporter();
        box.text = text;
        // noteFont already exists here, because field initializers run during construction.
        box.noteFont.pointSize  = 16;
        box.border = new DisplayRectangleImporter();
        return box;
    }
    
    public FontWrapImporter getNoteFont() {
		return noteFont;
	}


	FontWrapImporter noteFont = new FontWrapImporter();
 
    @Override
	public void ioImport(zArchive ar) throws IOException {
		// Starts at the expected value so files before v260, which have no check, pass.
		short tmp = LOCALCHECK;
		FileVersion vers =  ar.readFileVersion();
		this.border = new DisplayRectangleImporter();
		this.border.io(ar);
        this.noteFont = new FontWrapImporter();
        this.noteFont.ioImport(ar);
		this.text = ar.readIndString();
		if(vers.gte(FileRevision.v260))
			tmp= ar.readShort();
		// A mismatch throws after border, font and text are already assigned.
		if(tmp != LOCALCHECK ){
			throw new IOException();
			}
        }


	public String getText() {
		return text;
	}


	@Override
	public int compareTo(NoteBoxImporter o) {
		return 0;
	}
    
}
