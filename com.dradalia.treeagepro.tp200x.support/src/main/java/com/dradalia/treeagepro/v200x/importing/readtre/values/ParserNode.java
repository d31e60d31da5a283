/*
 * Rebuilds expression parse trees from a zArchive. loadnode decodes a packed node header, makenode
 * creates the matching subclass, and each subclass's _load reads its own data using the stack size
 * passed to it. Node kinds are identified by _pt ordinals, so the enum order is part of the stored
 * format. pstack is a doubly linked list of nodes: load fills it from the archive, and pstackiter
 * walks it from the newest entry back.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.RegionalSettingsImporter;

import java.io.IOException;

/////////////////////////////////////////////////////////////////////////////

public abstract class ParserNode {

	/////////////////////////////////////////////////////////////////////////////
	
	public enum _pt 
	{
	pt_unknown	,
	pt_num		    ,
	pt_plus		    ,
	pt_minus	    ,
	pt_times	    ,
	pt_div		    ,
	pt_power	    ,
	pt_uminus	    ,
	pt_uplus	    ,
	pt_and		    ,     // logical and
	pt_or		    ,     // logical or
	pt_not		    ,     // logical not
	pt_lt		    ,     // less than
	pt_le		    ,     // less than or equal
	pt_eq		    ,     // equal
	pt_ne		    ,     // not equal
	pt_ge		    ,     // greater than or equal
	pt_gt		    ,     // greater than
	pt_ident	    ,     // identifier
	pt_table_begin ,
	pt_table		,
	pt_func_begin   ,	 
	pt_func		    ,
	} ;

/////////////////////////////////////////////////////////////////////////////

	/**
	 * constructor
	 */
	protected ParserNode() { }

	public abstract _pt Type();


	public ParserNode GetKid(short i) { return null;}  // returns null if node has no kids

	public Double Calc(RegionalSettingsImporter regionalSettingsImporter) { return null;}

	/////////////////////////////////////////////////////////////////////////////
	// static function for creating specific parse nodes given the parser type
	// must be updated whenever a new parser node type is created
	
	public  static ParserNode makenode( _pt type)
	{
		// pt_unknown has no case and falls through to the null return.
		switch (type) {
		case pt_num       : return new pnode_num( 0.00 );
		case pt_plus      : return new pnode_plus();
		case pt_minus     : return new pnode_minus();
		case pt_times     : return new pnode_times();
		case pt_div       : return new pnode_div();
		case pt_power     : return new pnode_power();
		case pt_uminus    : return new pnode_uminus();
		case pt_uplus     : return new pnode_uplus();
		case pt_and       : return new pnode_and();
		case pt_or        : return new pnode_or();
		case pt_not       : return new pnode_not();
		case pt_lt        : return new pnode_lt();
		case pt_le        : return new pnode_le();
		case pt_eq        : return new pnode_eq();
		case pt_ne        : return new pnode_ne();
		case pt_ge        : return new pnode_ge();
		case pt_gt        : return new pnode_gt();
		case pt_ident     : return new pnode_ident("",ParseableImporter.KeyIndex.NOT_A_KEYWORD);
		case pt_table_begin : return new pnode_table_begin();
		case pt_table       : return new pnode_table("");
		case pt_func_begin  : return new pnode_func_begin();
		case pt_func        : return new pnode_func(ParseableImporter.FunctionIndex.NOT_A_FUNCTION);
		}

		return null;
	}

	/**
	 * Reads a node type (low byte) and its size of internal data (high byte), then the node itself.
	 */
	public  static ParserNode loadnode( zArchive in ) throws IOException
	{
		short type;
		short cxStack;

		// Example: a stored short 0x0312 gives cxStack 3 and type 18, pt_ident. The shift is
		// signed, so a high byte of 0xFF gives cxStack -1. A type of 23 or more throws
		// ArrayIndexOutOfBoundsException.
		cxStack = (short) ((type = in.readShort()) >> 8);
		type &= (1 << 8) - 1;
		ParserNode node = makenode( _pt.values()[type] );
		// A null node, from pt_unknown, is returned without reading any node data.
		if(node != null)
		{
			node._load( in, cxStack );
		}

		return node;
	}

	protected abstract void _load(zArchive in, int cxStack) throws IOException;

	/**
	 * Reinterprets the 16 bits as unsigned: -1 becomes 65535, and non-negative values are
	 * unchanged.
	 */
	public static final int unsignedShortToInt(short s) 
	{
		if(s < 0) 
			return s & 0xffff;
		return s;
	}


	/**
	 * Reads b[0] as the high byte and b[1] as the low byte: {0x01, 0x02} gives 258.
	 */
	public static final int unsignedShortToInt(byte[] b) 
	{
		int i = 0;
		i |= b[0] & 0xFF;
		i <<= 8;
		i |= b[1] & 0xFF;
		return i;
	}
	
	class pstack
	{
		pstackitem first;
		pstackitem last;
		class pstackitem
		{	
			pstackitem next;
			pstackitem prev;
			ParserNode n;
			pstackitem(ParserNode n)
			{this.n = n;}
		};
		
		class pstackiter
		{
			pstackitem i;
			/**
			 * Starts at the last pushed item and moves through prev, so nodes come back newest
			 * first; next returns null at the end and also for a stored null entry.
			 */
			pstackiter(pstack st) {i = st.last; }
			ParserNode next()
			{
				ParserNode n = null;
				if(i != null) 
				{
					n = i.n;
					i = i.prev;
				}
				return n;
			}
		};

		void push(ParserNode npt)
		{
			pstackitem n = new pstackitem(npt);
			if(first == null) { last = first = n; }
			else 
			{ 
				last.next = n; 
				n.prev = last; 
				last = n;
			}
		}
		
		int count() 
		{
			int l = 0;
			for(pstackitem i = first; i != null; i = i.next) { ++l;  }
			return l;
		}
		
		/**
		 * Zero-based from first: i = 0 returns the first node, and an index at or past count
		 * returns null.
		 */
		ParserNode getItem( int i )
		{
			pstackitem n = first;
			
			do {		
				--i;
	            if( i < 0 )
	                return n.n;
	            n = n.next;
            } while( n != null );

	        return null;
		}
		
		void load( zArchive ar ) throws IOException {
			short l;

			// Reads a count, then one flag short per item; a positive flag means a node follows,
			// otherwise a null entry is pushed. If a loaded node comes back null, loading stops
			// and the remaining entries are left unread.
			for( l = ar.readShort();  --l >= 0; ){
				ParserNode n;
				if( ar.readShort() > 0 ){
					n =  ParserNode.loadnode( ar );
					if( n == null )
						return;
				}else
					n = null;
				push( n );
			}
		};

	};

	
}
