/*
 * Reads and writes variable-definition records, each a name, a value handled through
 * ParseableImporter, and an optional comment. Names of tracker modifications carry the "{T} "
 * prefix and names of user function definitions carry "(F) ", and getFixedTrackerName and
 * getFixedUserFunctionName strip them again. ioImport expects fields in the order ioExport writes
 * them, so a change to either must be matched in the other.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.v200x.importing.IVariableDefinitionImporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListBase;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XMappable;

import java.io.IOException;
import java.util.List;

/////////////////////////////////////////////////////////////////////////////
// VariableDefinition

// this are used for multiple purposes, depending on what is stored in name and nameU.
// some purposes involve {T} or (F) prefixes.  Take care when doing comparisons.

public class VariableDefinitionImporter extends XMappable<VariableDefinitionImporter> implements IVariableDefinitionImporter {

	////
	public static final String TRACKER_PREFIX = "{T} ";
	public static final String USER_FUNC_PREFIX = "(F) ";
	public static final String USER_FUNC_DEF_PRE = "def ";
	public static final String USER_FUNC_DEF_POST = "):";

	
	public static void ioExport(List<Parseable> list, zArchive a) throws IOException {

		XListBase.ioExport( list.size() , true, list.size() +1, a);
		
		for (Parseable parseable : list) {
			a.writeAppVersion();

			String n;
			
			if (parseable instanceof TrackerModification){
				n = TRACKER_PREFIX + ((TrackerModification)(parseable)).getTracker();
			} else {
				String value = parseable.getValue();
				// A value such as "def f(x):" counts as a function definition and gets the
				// user-function prefix; any other non-tracker Parseable is cast to
				// VariableDefinition.
				if (value.startsWith(USER_FUNC_DEF_PRE) && value.contains(USER_FUNC_DEF_POST)) {	// Function definition
					n = USER_FUNC_PREFIX + ((VariableDefinition)parseable).getVariable();
				} else {
					n = ((VariableDefinition)parseable).getVariable();
				}
			}
			a.writeIndString( n );

			//variable value
			ParseableImporter.ioExport(parseable.getValue(), a);
			boolean hasComment = (parseable.getComment() != null) && !parseable.getComment().isEmpty() ;

			a.writeByte( (short)(hasComment ? 1 : 0)  );
			
			if(hasComment) {
				// An empty string fills the short-description slot that ioImport reads before the
				// comment.
				a.writeIndString("");
				a.writeIndString(parseable.getComment());
			}
		}
		
	}
	
	public VariableDefinitionImporter(String n2, String n2u){};
	public VariableDefinitionImporter(VariableDefinitionImporter vd ){};
	public VariableDefinitionImporter(){};
	
	
	@Override
	public String toString(){return nameU;}
	
	@Override
	public String getDefComment() {return defComment;};

	/**
	 * Orders by upper-case name, so names differing only in case compare equal.
	 */
	@Override
	public int compareTo(VariableDefinitionImporter other) {
		return nameU.compareTo(other.nameU);
	}

	@Override
	public final String getValue() {
		return value;
	}
	
	public String value;
	private String nameU;
	String name;		// is stored in case it was an (F) or {T}
	String defComment;
	String defShortDesc;
	double reset;

	@Override
	public void ioImport(zArchive a) throws IOException {
		int legacy = 0;
		
		FileVersion fv = a.readFileVersion();
		name = a.readIndString();
		// Files older than v260 store the upper-case name separately, and after the value they
		// store a short and two floats that are read and discarded; newer files derive nameU from
		// name.
		legacy = fv.lt(FileRevision.v260 ) ? 1 : 0;
		if(legacy != 0){
			nameU = a.readIndString();
		}else
			nameU = name.toUpperCase();
		
		try{
			value = ParseableImporter.ioImport(a);
			if(legacy != 0){
				a.readShort();
				a.readFloat(); a.readFloat();
			}
			else 
				if( fv.gt(FileRevision.v50b8) )
					if(a.readByte() > 0) // deal with comments/shortdesc 
					{
						defShortDesc = a.readIndString();
						defComment   = a.readIndString();
					}
		}catch(IOException e){
			LoggingUtil.getLog().error("",e);
			throw e;
		};

	}

	@Override
	public String getName() {
		return name;
	}
	
    public String getNameU() {
		return nameU;
	}

    @Override
	public String getFixedTrackerName()  {
		// When nameU was derived from name, the letterless prefix survives upper-casing. The
		// prefix is then cut from name, keeping its case: "{T} count" gives "count", while an
		// unprefixed "cost" gives "COST".
		if(nameU.indexOf(TRACKER_PREFIX)==0){
			return name.substring(TRACKER_PREFIX.length()).trim();
		} else {
			return nameU;			
		}

	}

    @Override
	public String getFixedUserFunctionName(){
		// Same pattern for "(F) ": "(F) area" gives "area".
		if(nameU.indexOf(USER_FUNC_PREFIX)==0){
			return name.substring(USER_FUNC_PREFIX.length()).trim();
		} else {
			return nameU;			
		}

	}

}
