/*
 * Font template record: point size, italic, bold and vertical flags, a check value and the font
 * name. The three ioExport overloads write the same layout from a delimited preference string,
 * from FontDataEx or from a ShapeStyle. ioImport reads and validates a record, and setFontPrefs
 * turns the fields into a four-part delimited preference string. The fields start as 12 point, not
 * italic, not bold, Times New Roman.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.misc;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.util.FontDataEx;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

import org.eclipse.gmf.runtime.notation.ShapeStyle;

//font template with setter func
public class FontWrapImporter  {
	public Short pointSize = (short)12;
    public Byte isItalic = (byte)0, isBold= (byte)0, isVert= (byte)0;
    public String fontName="Times New Roman";
    
    public static final String DEFAULT_FONT_FAM="Times New Roman";
    /**
     * Style bit masks, combined in setFontPrefs and tested in the exports.
     */
    public static final int SWT_BOLD =1, SWT_ITALIC = 2;
	/**
	 * Shared instance carrying the field defaults.
	 */
	public static final FontWrapImporter DEFAULT_FONT_WRAP = new FontWrapImporter();
    	    
	static public void ioExport(TreePreferencesCache prefsIn,String fontPref,zArchive ar) throws IOException{
		   final short CHECK = 0xCA;
	    	ar.writeAppVersion();
	    	
	    	String prefStr = TreePreferencesUtils.getPref(prefsIn, fontPref);
	    	// Parts are read as name, size and style bits; fewer than three parts throws
	    	// ArrayIndexOutOfBoundsException, and non-numeric size or style throws
	    	// NumberFormatException.
	    	String[] parts = PrefConst.readDelimitedList(prefStr);
	    	
	    	int frame = Integer.parseInt(parts[2]);
	    	// With style 3, isItalic is 2 and isBold is 1; setFontPrefs counts any nonzero byte as
	    	// set.
	    	int isItalic = frame&SWT_ITALIC;
	    	int isBold = frame&SWT_BOLD;
	    	
	    	short size = Short.parseShort(parts[1]);
	    	ar.writeShort(size);
	    	ar.writeByte((byte) isItalic);
	    	ar.writeByte((byte) isBold);
	    	ar.writeByte((short) 0);
	    	// Check value that ioImport compares against.
	    	ar.writeShort(CHECK);
	    	ar.writeIndString(parts[0]);//fontName
	}
	static public void ioExport(FontDataEx fontOrg,zArchive ar) throws IOException{
	   final short CHECK = 0xCA;
    	ar.writeAppVersion();
    	
    	ar.writeShort((short)fontOrg.getFontData().height);
    	ar.writeByte((short)(fontOrg.getFontData().getStyle()& SWT_ITALIC));
    	ar.writeByte((short)(fontOrg.getFontData().getStyle()& SWT_BOLD));
    	ar.writeByte((byte) 0);
    	ar.writeShort(CHECK);
    	ar.writeIndString(fontOrg.getFontData().getName());
    	}
	
	static public void ioExport(ShapeStyle shapeStyle,zArchive ar) throws IOException{
		   final short CHECK = 0xCA;
	    	ar.writeAppVersion();
	    	
	    	ar.writeShort((short)shapeStyle.getFontHeight());
	    	// This overload writes 1 or 0 flags instead of masked bits.
	    	ar.writeByte((short)(shapeStyle.isItalic()?1:0));
	    	ar.writeByte((short)(shapeStyle.isBold()?1:0));
	    	ar.writeByte((byte) 0);
	    	ar.writeShort(CHECK);
	    	ar.writeIndString(shapeStyle.getFontName());
	    	}
	
	public void ioImport(zArchive ar) throws IOException {
		// Starts at the expected value so files before v260, which carry no check, still pass
		// validation.
		short check=0xCA;
		FileVersion vers2 = ar.readFileVersion();
		this.pointSize = ar.readShort();
		this.isItalic = ar.readByte();
		this.isBold = ar.readByte();
		this.isVert = ar.readByte();
		if(vers2.lt(FileRevision.v260)){
			// Those files hold a four-byte int in that position, read and discarded.
			ar.readInt();  //older files have no check value here
		}else
			check = ar.readShort();
		this.fontName = (ar.readIndString());
		// An empty name, or one starting with a control character below 32, becomes the default
		// family.
		if(this.fontName.isEmpty() || this.fontName.charAt(0) < 32) this.fontName  = DEFAULT_FONT_FAM;
		// Size must be 0 to 200 and the signed flag bytes non-negative, so a flag of 128 or more
		// fails; the fields are already assigned when the exception is thrown.
		if((this.pointSize >= 0) && (this.pointSize <= 200) && (this.isItalic >= 0) &&
			(this.isBold >= 0) && (this.isVert >= 0) && check == 0xCA)
			return ;
		else
			throw new IOException("Error in fontWrap io");
	}

	/**
	 * Bold 1, italic 0, size 12 and name Arial give style 1 and the parts Arial, 12, 1, 0; with a
	 * null fontPref the string is only returned.
	 */
	public String setFontPrefs(TreePreferencesSet prefs,String fontPref) {
		int style = 0;
		if(this.isBold != 0)
			style = style|SWT_BOLD;
		if(this.isItalic != 0)
			style = style|SWT_ITALIC;
		
		String[] delim = new String[4];
		delim[0] = this.fontName;
		delim[1] = Integer.toString(this.pointSize);
		delim[2] = Integer.toString(style);
		delim[3] = "0";
		
		String pref = PrefConst.writeDelimitedList(delim);
		
		if(fontPref!=null)
			TreePreferencesUtils.setPref(prefs, fontPref, pref);
		
		return pref;
	}
	
	public void copyFrom(FontWrapImporter fwOld) {
		this.pointSize = fwOld.pointSize;
		this.isItalic = fwOld.isItalic;
		this.isBold = fwOld.isBold;
		this.isVert = fwOld.isVert;
		this.fontName = fwOld.fontName;
		
		// Here only an empty name is replaced.
		if("".equals(this.fontName))
			this.fontName = DEFAULT_FONT_FAM;
	}
}
