/*
 * One parameter of a custom runtime interface: variable and switch names, low and high bounds,
 * default and current values, three short flags and a current string. specialIO reads a record in
 * the layout of the version the caller passes; ioExport writes the newest layout, without the two
 * leading strings and always with curStr.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.misc;

import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

class FriendParam  {
  double 
     lo,
     hi, 
     def, 
     tmp,
     cur;  //param value
    
    String varName,
    	onOffName,
    	tmpStr,
    	curStr;
    
    short integerOnly, onOffSwitch, allowWheel;
  

    /** * Read  
     * @param ar
     * @param vers
     * @throws IOException
     */
    void specialIO(zArchive ar,FileVersion vers) throws IOException {
    	// Before v30b2 two extra leading strings are stored.
    	if(vers.lt(FileRevision.v30b2)){
    		//older versions store two extra strings, skipped
    		ar.readIndString();
    		ar.readIndString();
    	}
    	varName = ar.readIndString();
    	onOffName = ar.readIndString();
    	lo = ar.readDouble();
    	hi = ar.readDouble();
    	def = ar.readDouble();
    	cur = ar.readDouble();
    	this.integerOnly = ar.readShort();
    	this.onOffSwitch = ar.readShort();
    	this.allowWheel = ar.readShort();
    	// curStr exists only from v35; older records leave it null.
    	if(vers.gte(FileRevision.v35))
        	curStr = ar.readIndString();
	}
    
  /** * Write
   * @param ar
   * @throws IOException
   */
   void ioExport(zArchive ar) throws IOException {
	   ar.writeIndString(varName);
	   ar.writeIndString(onOffName);
	   ar.writeDouble(lo);
	   ar.writeDouble(hi);
	   ar.writeDouble(def);
	   ar.writeDouble(cur);
	   ar.writeShort(integerOnly);
	   ar.writeShort(onOffSwitch);
	   ar.writeShort(allowWheel);
	   ar.writeIndString(curStr);
}

}
