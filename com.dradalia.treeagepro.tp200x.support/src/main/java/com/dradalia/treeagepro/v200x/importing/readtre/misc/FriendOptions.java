/*
 * Options block of a custom runtime interface: five shorts, a counted list of calculation methods,
 * an extension flag and a 32-bit analysis mask. ioImport appends methods and reads the extension
 * fields only when the record version allows; ioExport always writes every field in the newest
 * layout. friendAnTypes lists analysis kinds ending in ANALYSIS_MAX.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.misc;

import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.util.math.BitVect32;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;
import java.util.ArrayList;

//18 is next index to add
class FriendOptions {
    
    /**
     * ioImport appends to this list, so importing twice into one instance accumulates entries.
     */
    ArrayList<FriendCalcMeth> calcMethods = new ArrayList<FriendCalcMeth>();
  short 
     allowCalcMethChg,
     allowViewTree,
     allowUtilToggle,
     allowSave,
     useConstUtil,
     isExtended;
    BitVect32 extAnalyses;
  
  enum friendAnTypes {
     sa1,
     sa2,
     sa3,
     tor,
     bar,
     mark,
     ce,
     thresh,
     monte,
     over,
     ev,
     evpi,
     prob,
     range,
     sd,
     rank,
     optPath,
     rb,
	 ANALYSIS_MAX;
	}

    /** * Read  
     * @param ar
     * @throws IOException
     */
    void ioImport(zArchive ar) throws IOException{
    	int i=0;
    	int cnt = calcMethods.size();
    	short count = (short) cnt;
    	// Stays 0 when the record carries no mask.
    	int extAnItemNew = 0;
        FileVersion vers2 = ar.readFileVersion();
        
        allowUtilToggle= ar.readShort();
        useConstUtil= ar.readShort();
        allowCalcMethChg= ar.readShort();  
        allowViewTree= ar.readShort();
        allowSave= ar.readShort();
        short theCount= ar.readShort();
        while(i++ < theCount){
        	FriendCalcMeth newTab = new FriendCalcMeth();
        	newTab.meth = ar.readShort();
        	newTab.menuTxt = ar.readIndString();
        	calcMethods.add(newTab);
			}
        // The flag exists from v30b2, the mask only after it, so v30b2 records have the flag
        // without the mask.
        if(vers2.gte(FileRevision.v30b2)){
        	this.isExtended = ar.readShort();
			if(vers2.gt(FileRevision.v30b2)){
				// The unsigned read is cast to int, keeping all 32 bits.
				extAnItemNew = (int) ar.readUnsignedInt();
			}
		}  
        	
     // ioExport reads this mask, and ioImport is where it is created.
     extAnalyses = new BitVect32(8);
     extAnalyses.set(extAnItemNew);
    }

	static void ioExport(FriendOptions tmp,zArchive ar) throws IOException{
    	ar.writeAppVersion();
        
        ar.writeShort(tmp.allowUtilToggle);
        ar.writeShort(tmp.useConstUtil);
        ar.writeShort(tmp.allowCalcMethChg);  
        ar.writeShort(tmp.allowViewTree);
        ar.writeShort(tmp.allowSave);
        short theCount= (short) tmp.calcMethods.size();
        ar.writeShort(theCount);
        for(FriendCalcMeth item:tmp.calcMethods){
        	ar.writeShort(item.meth);
        	ar.writeIndString(item.menuTxt);
			}
        //extension item
        ar.writeShort(tmp.isExtended);
        ar.writeUnsignedInt(tmp.extAnalyses.get());
        
	}
}
