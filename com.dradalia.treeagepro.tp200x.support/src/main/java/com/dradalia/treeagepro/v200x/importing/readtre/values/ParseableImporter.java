/*
 * Reads the stored form of an expression string from a zArchive and keeps only its text. ioImport
 * reads a file version and the string, then trims trailing 0xFFA0 characters. It then reads past
 * whatever parsed form follows, either a Coken token chain through CokenList or a ParserNode tree.
 * ioExport writes the plain string with a parse-node type of 0, so exported values carry no parsed
 * form. KeyIndex and FunctionIndex turn stored numeric indexes into enum constants for the token
 * reader.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class ParseableImporter {

	/**
	 * Keyword indexes as stored in token records; each constant's index is one less than its
	 * ordinal, because NOT_A_KEYWORD sits first with -1.
	 */
	public enum KeyIndex{
		NOT_A_KEYWORD		(-1),
		KEY_stage				(0),
		KEY_stage_reward		(1),
		KEY_total_reward		(2),
		KEY_tunnel				(3),
		KEY_stage_cost			(4),
		KEY_stage_eff			(5),
		KEY_total_cost		(6),
		KEY_total_eff			(7),
		KEY_curSample			(8),
		KEY_curTrial			(9),
		KEY_trialSize			(10),
		KEY_threadIndex		(11),
		KEY_cacheLevel		(12),
		KEY_payoffSet			(13),
		KEY_curState			(14),
		KEY_curParallelTrialSet	(15),
		KEY_curVOI						(16),
		KEY_sampleVOISize				(17),
		KEY_sampleSize					(18),
		KEY_parallelTrialSetsSize		(19),
		KEY_curParallelTrialParent		(20),
		KEY_curSimClock					(21),
		;
		int index;
		KeyIndex(int i){index=i;}
		/**
		 * Maps a stored index to its constant by ordinal: set(-1) gives values()[0],
		 * NOT_A_KEYWORD, and set(3) gives values()[4], KEY_tunnel. An index below -1 or above 21
		 * throws ArrayIndexOutOfBoundsException.
		 */
		public static KeyIndex set(int i){	return values()[i+1];}

		public int getIndex() {
			return index;
		}

		public boolean isNotKeyword() {
			if (index == NOT_A_KEYWORD.getIndex()){
				return true;
			}
			return false;
		}

		
	}; 
	
	public enum FunctionIndex {
		  NOT_A_FUNCTION	(-1)
		, FN_EXP			(0)
		, FN_LN				(1)
		, FN_LOG			(2)
		, FN_SQRT			(3)
		, FN_ROOT			(4)
		, FN_ABS				(5)
		, FN_MIN				(6)
		, FN_MAX				(7)
		, FN_SUM				(8)
		, FN_PROD		    (9)
		, FN_INT				(10)
		, FN_AVERAGE	    (11)
		, FN_ROUND	    (12)
		, FN_FLOOR	    (13)
		, FN_CEILING	    (14)
		, FN_PI		    (15)
		, FN_INF		    (16)
		, FN_STDEV	    (17)
		, FN_IF		    (18)
		, FN_ANNUITY	    (19)
		, FN_COMPOUND	    (20)
		, FN_FV		    (21)
		, FN_NPV		    (22)
		, FN_PMT		    (23)
		, FN_PV		    (24)
		, FN_DIST		    (25)
		, FN_SUB		    (26)
		, FN_DUPLEX	    (27)
		, FN_TABLE	    (28)
		, FN_DEALE	    (29)
		, FN_RATETOPROB	    (30)
		, FN_DISCOUNT	    (31)
		, FN_CASE			(32)
		, FN_DISTSAMPOLD	    (33)
		, FN_PROBTORATE	    (34)
		, FN_MODULO	    (35)
		, FN_ODDSTOPROB		(36)
		, FN_PROBTOODDS		(37)
		, FN_PROBFACTOR		(38)
		, FN_LOGIT       	(39)
		, FN_DISTKIDS       	(40)
		, FN_DISTPROB       	(41)
		, FN_DISTVALUE      (42)
		, FN_DISTTRIM       	(43)
		, FN_LIST       (44)
		, FN_MATRIX		(45)
		, FN_MATRIXMULT 		(46)
		, FN_STATEPROB 		(47)
		, FN_PATHPROB		(48)
		, FN_GLOBALVAR	(49)
		, FN_NODE		(50)
		, FN_GAMMA		(51)
		, FN_UTILDISC	(52)
		, FN_DISTSAMP		(53)
		, FN_OLDSUB		(54)
		, FN_PY			(55)
		, FN_PYRUN  		(56)
		, FN_PYFUNC 		(57)
		, FN_PYRUNFILE 	(58)
		, FN_PYGETLIST 	(59)
		, FN_PYSETLIST 	 	(60)
		, FN_PYUSERDEF 	(61)
		, FN_SCRCMD 	 	(62)
		, FN_TREE		(63)
		, FN_DEBUG		(64)
		, FN_CMD		(65)
		, FN_DUPLEXSTRING	(66)
		, FN_TRACKERINCR	(67)
		, FN_STATE      (68)
		, FN_BRANCHPROB (69)
		, FN_PROBTOPROB (70)
		, FN_INTERPOLATE (71)
		, FN_DISTFORCE    (72)
		, FN_SEED			(73)
		, FN_GLOBALVAR_PICK (74)
		, FN_TRANSPROB		(75)
		, FN_GLOBALVARINCR (76)
		, FN_GLOBALVARINCR_PICK	(77)
		;
		
		int index;
		FunctionIndex(int i){index=i;}
		/**
		 * Same ordinal-plus-one lookup as KeyIndex.set: set(0) gives FN_EXP and set(77) gives
		 * FN_GLOBALVARINCR_PICK, so inserting a constant anywhere but the end would shift every
		 * later stored index.
		 */
		public static FunctionIndex set(int i){	return values()[i+1];}

		public int getIndex() {
			return index;
		}

		public boolean isNotFunction() {
			if (index == NOT_A_FUNCTION.getIndex()){
				return true;
			}
			return false;
		}

	}; // when adding new functions, add to bottom of list only!

	private static final int BAD_WHITESPACE_0XFFA0 = 0xffa0;
	
	/**
	 * The trailing 0 is the parse-node type that ioImport reads as no parsed form following the
	 * text.
	 */
	public static void ioExport(String v, zArchive a) throws IOException {
		a.writeAppVersion();
		
		a.writeIndString( v );

		short type = 0;
		
		a.writeShort( type );
	}


	/**
	 * Read back by ordinal in Coken.io, so the declaration order fixes what each stored number
	 * means.
	 */
	enum CokenType {
		 ck_none	
		,ck_num	
		,ck_op	
		,ck_func	
		,ck_key	
		,ck_var	
		,ck_unaryOp
		,ck_table
		};
	static class Coken {
		public Coken() {
			
		}
		CokenType	 	type;
		double 		num;
		byte 	op;
		FunctionIndex		fi;
		KeyIndex ki;
		byte			varLen;
		short		txtPos;
		void io( zArchive a ) throws IOException {
			if( a.isOutput() ){
				short fnum = ( short )type.ordinal();
				short finum = ( short )fi.ordinal();
				short kinum = ( short )ki.ordinal();
			}else{
				FileVersion version;
				// Each token carries its own file version.
				version = a.readFileVersion();
				// Record layout: file version, type ordinal, text position, then one payload
				// chosen by type: a double for numbers, an operator byte, a function or keyword
				// index as a short, or a variable length byte. ck_none throws IOException, and a
				// type number past ck_table throws ArrayIndexOutOfBoundsException from values().
				short fnum = a.readShort();
				txtPos = a.readShort();
				type =ParseableImporter.CokenType.values()[fnum];
				
				switch( type ){
					case ck_num:num = a.readDouble();break;
					case ck_op: case ck_unaryOp:op = a.readByte();break;
					case ck_func:fi = FunctionIndex.set(a.readShort());break;
					case ck_key:
						short kinum = a.readShort();
						// Files older than v260 store keywords from KEY_oldStartDists on before the
						// dist_count distribution keywords later inserted there; KeyIndex holds none
						// of those, so such an index maps to it unchanged.
						ki = KeyIndex.set(kinum);
						break;
					case ck_var: case ck_table:
						varLen = a.readByte();
						break;
					default: 
						throw new IOException();
				}
			}
		};
	}

	
	static class CokenList extends XListBase<Coken>{

		ArrayList<Coken> vect = new ArrayList<Coken>();
		
		@Override
		public Collection<Coken> getVect() {
			return vect;
		}

		public CokenList(){};

		// imports list of Coken
		public void io( zArchive a ) throws IOException {
			super.ioImport( a );
	
			long i;

			// An empty list returns before the direction check, so zero items succeed even on an
			// output archive.
			if( ( i = super.getNumItems() ) == 0 )
				return;

			if( a.isOutput() )
				throw new IOException();

			// Runs once per item: n is pre-incremented, so with i = 3 the body sees n = 1, 2, 3
			// and stops when n becomes 4.
			for( long n = 0; (n = n + 1 ) <= i; ){
				Coken c = new Coken();
				c.io( a );
				vect.add(c);
			}

			// Checks the item count again after all records are read; a difference fails the
			// import.
			if( i != super.getNumItems() )
				throw new IOException();

		}
		
		@Override
		public boolean add(Coken t) {
			return false;
		}
	};

	
	
	/*
	 * load a string, reading past any stored parser nodes.
	 *  * [returns string] - the string
	 */
	public static String ioImport( zArchive a) throws IOException{
		FileVersion fileVers = a.readFileVersion();
		
		String str = a.readIndString();
		// Drops trailing 0xFFA0 characters but keeps at least one character: that character alone
		// stays as is, and "ab" followed by two of them becomes "ab".
		for (; str.length() > 1 && str.charAt(str.length()-1) == BAD_WHITESPACE_0XFFA0; ){
			str = str.substring(0, str.length()-1);
		}

		
		// Only files newer than v26b5 carry a parse-node type; older files always follow the
		// string with a token chain. A type other than 1 or 2 means nothing more is read, and
		// either parsed form is read only to move the archive past it.
		if (fileVers.gt( FileRevision.v26b5)) {
			short parnodetype = a.readShort( );
			// 0:not present
			// 1:token chain
			// 2:tree
			if( parnodetype == 1) {
				//import token chain
				CokenList kl = new CokenList();
				kl.io(a);
			} else
			if (parnodetype == 2){
				//import parse node tree
				ParserNode.loadnode(a);				
			}			
		} else {
			//import token chain
			CokenList kl = new CokenList();
			kl.io(a);
		}
		return str;
	}
	
	static final int dist_count = 20;
	static final KeyIndex KEY_oldStartDists = KeyIndex.KEY_tunnel;
	/**
	 * The distribution keywords begin just after KEY_total_reward: 2 + 20 = 22, so they span 22
	 * through KEY_endDists, 22 + 20 - 1 = 41, indexes KeyIndex itself does not declare.
	 */
	static final int KEY_startDists = KeyIndex.KEY_total_reward.ordinal() + dist_count;
	static final int KEY_endDists = KEY_startDists + dist_count - 1;
	public static final FunctionIndex FN_ALG_START = FunctionIndex.FN_EXP;

	}
