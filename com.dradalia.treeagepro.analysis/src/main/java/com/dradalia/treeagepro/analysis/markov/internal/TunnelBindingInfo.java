/*
 * Checks the tunnel jump bindings of a Markov root and fills each bound jump transition's jump
 * cache with per-tunnel target indices, or, when a name list is supplied, only gathers the names
 * of tables those bindings need. checkTunnelCrossovers walks the root's states and shares one
 * CheckTunnelStruct with the recursive FixCrossoverOne, which descends through subtree children to
 * terminal jump transitions. For each such jump it builds a TunnelBindingInfo to classify the
 * binding name, then uses the crossover, variable or table path to write the cache. The first
 * failure is recorded in the shared struct, stops all further walking, and is turned into one
 * message passed to the calculation requirements.
 */
package com.dradalia.treeagepro.analysis.markov.internal;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.model.MarkovStateBindingInfo;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;

import java.util.List;

import org.eclipse.osgi.util.NLS;

public final class TunnelBindingInfo {

	/**
	 * Kinds of binding failure; any value other than tbind_noErr stops the state loop and the
	 * child recursion and selects the error text.
	 */
	enum TunnelBindErr {
		tbind_noErr,
		tbind_missingTable,
		tbind_stateErr,
		tbind_variableErr,
		tbind_tableLookupErr,
		tbind_tableColumnErr,
		tbind_tableColumnEdgeErr,
		tbind_tableTunnelEdgeErr
	}
	
	/**
	 * Binding record looked up (and created if absent) by upper-case name at the transition's tree
	 * node; stays null when constructed without a transition.
	 */
	private MarkovStateBindingInfo mb;
	private MarkovStateImpl state;
	private IAnalysisNodeProxy foundAt;
	private MarkovStructuralUtil.TunnelBindType tunnelBindType;
	private TreeTableDefinition tbl;
	
	/**
	 * Needs tb to have been built with a non-null transition, since foundAt is only set then.
	 */
	public static MarkovStateBindingInfo find(TunnelBindingInfo tb, boolean create) {
		
		return MarkovStateBindingInfo.find(tb.nameU, tb.getFoundAt().getTreeNodeFacade(), create, null);
	}
	
	/**
	 * Mutable state shared by one whole check: checkState is the state whose label names the
	 * tunnel variable or table, and the bad fields describe the first failure.
	 */
	public static class CheckTunnelStruct {
		public MarkovStateImpl checkState;
		public IAnalysisNodeProxy badNode;
		public MarkovStateBindingInfo badBind;
		public int badTun;
		public TunnelBindErr errIndex;
		public ParserBag bag;		
		public boolean getNames;
		public List<String> sl;
		
		public CheckTunnelStruct(List<String>sl, ParserBag bag) {
			this.errIndex = TunnelBindErr.tbind_noErr;
			this.bag = bag;
			this.sl = sl;
			// Tunnel number reported by messages whose error path does not set it, such as
			// tbind_stateErr and tbind_variableErr.
			this.badTun = 1;
			// A supplied list switches the walk into name-collection mode, where no cache is
			// written.
			this.getNames = this.sl != null;
		}
	}
		
	/**
	 * maxVarLen is applied only when trimTo32 is true; the prefix counts toward it because it is
	 * added first.
	 */
	private final static String SH_TUNNELVAR = "tunnel_";
	private final static int maxVarLen = 32;
	 
	/**
	 * Trims first, so outer spaces vanish while inner ones become underscores: " Sick-1 " gives
	 * "Sick_1", and with the prefix "tunnel_Sick_1".
	 */
	private static String getCleanTunnelVarName(String varName, boolean withPrefix, boolean trimTo32) {
		
		String clean = varName.trim().replaceAll("[^a-zA-Z0-9_]", "_");
						
		if(withPrefix)
			clean = SH_TUNNELVAR + clean;
					
		if(trimTo32 && clean.length() > maxVarLen)
			clean = clean.substring(0,maxVarLen);
		
		return clean;
	}
	
	private final String nameU;   // Name as entered in tree, upper case

	/**
	 * Later checks override earlier ones, so a name starting with the table keyword is classed as
	 * a table even if an earlier check matched; names matching nothing stay tbind_normal.
	 */
	public TunnelBindingInfo(String bindName, MarkovStateOrTransitionImpl mt) {
	     
        nameU = bindName.toUpperCase();
        tunnelBindType = MarkovStructuralUtil.TunnelBindType.tbind_normal;	// variable binding reference  
               
        if (nameU.equalsIgnoreCase(MarkovStructuralUtil.TunnelBindType.tbind_crossover.bindingName))
        	tunnelBindType = MarkovStructuralUtil.TunnelBindType.tbind_crossover;	// keyword (name) crossover binding reference found
        
        if (nameU.equalsIgnoreCase(MarkovStructuralUtil.TunnelBindType.tbind_variable.bindingName))
        	tunnelBindType = MarkovStructuralUtil.TunnelBindType.tbind_variable;		// keyword (name) variable binding reference found ( VARIABLE)
                	
        // The length guard keeps substring from throwing on names shorter than the table keyword.
        if (nameU.length() >= MarkovStructuralUtil.TunnelBindType.tbind_table.bindingName.length() && 
        		nameU.substring(0, MarkovStructuralUtil.TunnelBindType.tbind_table.bindingName.length())
        		.equalsIgnoreCase(MarkovStructuralUtil.TunnelBindType.tbind_table.bindingName)) 
        	tunnelBindType = MarkovStructuralUtil.TunnelBindType.tbind_table;
        
        if (mt != null) {
            state = mt.getState();
            foundAt = mt.getMarkovProxy();
            mb = MarkovStateBindingInfo.find(nameU, mt.getTreeNode(), true, null);
        }			
	}
	
	/**
	 * Returns true when the root has no states or every state passed; otherwise reports the first
	 * failure through cr and returns false.
	 */
	public static boolean checkTunnelCrossovers(AnalysisBase.CalcRequirements cr, MarkovAnalysisNode root, List<String> sl) {		
		
		CheckTunnelStruct check = null;
		
		MarkovStateImpl ms;
		
		for (MarkovState m : root.getStates()) {

			ms = (MarkovStateImpl) m;
			
			// The state loop keeps going only while no error has been recorded; the struct and its
			// parser bag are made once, on the first state.
			if(check == null || TunnelBindErr.tbind_noErr == check.errIndex) {
				if(check == null) {
					// This bag's context supplies the calculation requirements used later to build
					// per-node bags.
					ParserBag bag = ParserBagFactory.getParserBag(root, cr, "tunnel binding variable");
					check = new CheckTunnelStruct(sl, bag);
				}
				
				check.checkState = ms;
				FixCrossoverOne(check.checkState, check);
			}
			else
				break;
		}
		
		if(check != null && TunnelBindErr.tbind_noErr != check.errIndex) {
			
			StringBuilder sb = new StringBuilder();
			
			String errorString = "";
			
			// The failing node's label is the name the lookup used, so most messages pass it
			// through the same prefix cleaning to show the exact variable or table name.
			String varName = check.badNode.getLabelTrimmed();
			
			if (check.errIndex == TunnelBindErr.tbind_missingTable) {
				varName = getCleanTunnelVarName(varName, true, false);
				errorString = NLS.bind("The tunnel binding \"{0}\" requires a table that cannot be found; the table name should match the tunnel state (\"{1}\"). Check Values > Variables and Tables....", check.badBind.getUserName(), varName);
			} else if (check.errIndex == TunnelBindErr.tbind_stateErr) {
				varName = getCleanTunnelVarName(varName, true, false);
				errorString = NLS.bind("The tunnel binding \"{0}\" was unable to retrieve a positive value from variable/table \"{1}\" at tunnel {2} because the state name is not valid.", new String[] {check.badBind.getUserName(), varName, Integer.toString(check.badTun)});
			} else if (check.errIndex == TunnelBindErr.tbind_variableErr) {

				varName = getCleanTunnelVarName(varName, true, false);
				errorString = NLS.bind("The tunnel binding \"{0}\" was unable to retrieve a positive value from variable \"{1}\" at tunnel {2}.", new String[] {check.badBind.getUserName(), varName, Integer.toString(check.badTun)});
			} else if (check.errIndex == TunnelBindErr.tbind_tableLookupErr) {
				varName = getCleanTunnelVarName(varName, true, false);
				errorString = NLS.bind("The tunnel binding \"{0}\" was unable to retrieve a value from table \"{1}\" at tunnel {2}.", new String[] {check.badBind.getUserName(), varName, Integer.toString(check.badTun)});
			} else if (check.errIndex == TunnelBindErr.tbind_tableColumnErr) {
				errorString = NLS.bind("The tunnel binding \"{0}\" uses an invalid column reference.", check.badBind.getUserName());
			} else if (check.errIndex == TunnelBindErr.tbind_tableColumnEdgeErr) {
				varName = getCleanTunnelVarName(varName, true, false);
				errorString = NLS.bind("The tunnel binding \"{0}\" references a non-existent column in table \"{1}\".", check.badBind.getUserName(), varName);
			} else if (check.errIndex == TunnelBindErr.tbind_tableTunnelEdgeErr) {
				varName = getCleanTunnelVarName(varName, true, false);
				errorString = NLS.bind("The tunnel binding \"{0}\" is pointed to a non-existent temporary state {1} by table \"{2}\".", new String[] {check.badBind.getUserName(), Integer.toString(check.badTun), varName});
			}
			sb.append(errorString);
			
			// The node label is appended after a blank line so the message names the failing node.
			if(check.badNode != null) {
				sb.append("\r\n");
				sb.append("\r\n");
				sb.append(" Error at node: ");
				sb.append("\"" + check.badNode.getLabelTrimmed() + "\".");
			}
			
			cr.setError("Markov Tunnel Binding Error: " + sb, check.badNode);
			
			if(TunnelBindErr.tbind_noErr == check.errIndex)
				return true;
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * badNode is set to the current node first; error paths overwrite it with the state or binding
	 * node as needed. Outside name mode only nodes with a Markov root are examined.
	 */
	static void FixCrossoverOne(MarkovStateOrTransition mt, CheckTunnelStruct check) {
		 
		check.badNode = mt.getMarkovProxy();
		
			if(check.getNames || mt.getMarkovRoot() != null) {

				if(mt.getMarkovProxy().getType() != NodeType.TERMINAL_NODE) {
					
					// In name mode a direct child of the Markov node becomes the state whose label
					// names the table.
					if(check.getNames && mt.getParent().getType() == NodeType.MARKOV_NODE) {
						check.checkState = (MarkovStateImpl) mt;
					}
					// Children are cast to MarkovSubtreeNode; the loop stops as soon as any
					// descendant records an error.
					for (IAnalysisNodeProxy problemObj : mt.getMarkovProxy().getKids() ) {
						FixCrossoverOne(((MarkovSubtreeNode) problemObj).getMarkovStateOrTransition(), check);
						if(TunnelBindErr.tbind_noErr != check.errIndex)
							break;
					}
				}
				else {
					MarkovJumpTransition mj;

					if(mt.getState() != null) {
						mj = (MarkovJumpTransition) mt;

						MarkovState jumpState = mj.getJumpNode();
						int maxActionState = 0;

						// The jump target's temporary state count bounds valid targets; with no
						// target, name mode counts one, so the check below skips the binding.
						if( jumpState!= null ){
							maxActionState = jumpState.getTunnelMaxTempStates(); 
						} else if(check.getNames) {
							// no jump state: count as a single action state while collecting names
							maxActionState = 1;
						}
						
						// Jumps to a target with a single temporary state, or without a binding,
						// need no per-tunnel indices.
						if(maxActionState>1 && mj.hasJumpToBinding()) {
							 
							String bindString = mj.getJumpTo();

							// drop the leading character and upper-case the binding name
							String bindName = bindString.substring(1).toUpperCase();
							
							// A tbind_normal binding needs no resolution and is left untouched
							// here.
							TunnelBindingInfo tb = new TunnelBindingInfo(bindName, mj);

							if(tb.getTunnelBindType() != MarkovStructuralUtil.TunnelBindType.tbind_normal) {
								
								// In name mode only table bindings contribute names, so crossover
								// and variable bindings end the node here.
								if(check.getNames && tb.getTunnelBindType() != MarkovStructuralUtil.TunnelBindType.tbind_table){
									return;
								}
							
								if (!check.getNames){
									MarkovJumpCache markovJumpCache = mj.getMarkovJumpCache();
									// Without a jump cache there is nowhere to store indices,
									// reported as a state error.
									if (markovJumpCache == null){
										check.errIndex = TunnelBindErr.tbind_stateErr;
										check.badNode = check.checkState.getMarkovProxy();
										check.badBind = tb.getStateBinding();
										return;
									}
								}

								// Stores negated temporary state numbers. With maxActionState 3
								// and maxTunnelCount 5, tunnels 0..4 get -2, -3, -3, -3, -3; with
								// more action states than tunnels, tunnel i gets -(i+2).
								if(tb.getTunnelBindType() == MarkovStructuralUtil.TunnelBindType.tbind_crossover && !check.getNames) {
									
									MarkovJumpCache markovJumpCache = mj.getMarkovJumpCache();
									int maxTunnelCount = check.checkState.getTunnelMaxTempStates(); 
									
									if(maxActionState <= maxTunnelCount ) {
										int counter;
									
										// set first the existing crossovers correctly 
										for (counter = 0; counter < maxActionState - 1; counter++) {
											markovJumpCache.setMarkovJumpIndex(counter, -(counter + 2));
										}
										// then set the all other tunnels to the end crossover
										for (counter =maxActionState - 1; counter < maxTunnelCount ; counter++) {
											markovJumpCache.setMarkovJumpIndex(counter, -maxActionState);
										}
									}
									else {
										// each tunnel crosses over to the next one
								        for(int i = 0; i < maxTunnelCount; i++) {
								        	markovJumpCache.setMarkovJumpIndex(i, -(i + 2));
										}
									}
									return;
								}											
								
								// The checked state's trimmed label names the tunnel variable or
								// table; an empty label cannot name either.
								String label = check.checkState.getTreeNode().getTreeNodeMaster().getLabelTrimmed();
								
								if (label.isEmpty()){
									check.errIndex = TunnelBindErr.tbind_stateErr;
									check.badNode = check.checkState.getMarkovProxy();
									check.badBind = tb.getStateBinding();
									return;								
								}

								
								if( tb.getTunnelBindType() == MarkovStructuralUtil.TunnelBindType.tbind_variable ){
									fixTunnelVariableCrossover(check, mj, tb, label);
									return;								
								}
								else  {
									fixTunnelTableCrossover(check, mj, maxActionState, bindName, tb, label);
									return;								
								}
								
							}
						}							
					}
				}	
			}
	}
	

	/**
	 * The column text is what follows the table keyword in the binding name; a " C<n>" form is
	 * reduced to n and must be 1 to 256, any other text is used as written. With label "Sick" and
	 * spec C2 the cell reference is "tunnel_Sick[{0};2]", so row 1 reads "tunnel_Sick[1;2]".
	 */
	private static void fixTunnelTableCrossover(CheckTunnelStruct check,	MarkovJumpTransition mj, int maxActionState, String bindName, TunnelBindingInfo tb, String label ) {
		
		double mv;
		boolean isErr = false;
		String tblName = getCleanTunnelVarName(label, true, false);
		MarkovJumpCache markovJumpCache = mj.getMarkovJumpCache();
		int maxTunnelCount = check.checkState.getTunnelMaxTempStates(); 
		
		if (!check.getNames){
			String columnName=bindName.substring(MarkovStructuralUtil.TunnelBindType.tbind_table.bindingName.length());
			if (columnName.startsWith(" ")) { // check for a column spec C1, C2, C3...
				columnName = columnName.substring(1);	// remove the space delimiter 
				if (columnName.charAt(0) == 'C') {		// column spec starting with 'C'
					columnName = columnName.substring(1);		// remove leading C
					int colNumber = Integer.parseInt(columnName);	// parse the column number
					if (colNumber <= 0 || colNumber > 256 ){	// column number out of range
						check.errIndex = TunnelBindErr.tbind_tableColumnErr;
						check.badNode = tb.getStateBinding() == null ? tb.getFoundAt() : mj.getMarkovProxy();
						check.badBind = tb.getStateBinding();					
						return;
					} 
				} 
			}

			// 2.) Check that the columns exists
			ParserBag bag = ParserBagFactory.getParserBag(mj.getMarkovProxy(), check.bag.getContext().cr, "tunnel binding variable");

			String cellRef = tblName+"[{0}"+";" + columnName + "]";
			
			// Row 1 is probed first so a missing table or column is reported as a lookup error
			// rather than as a bad tunnel value.
			mv = bag.parseDouble(NLS.bind(cellRef, 1));
			
			if(bag.isError())
				isErr = bag.showError(NLS.bind(cellRef, 1));
			
			if(isErr || mv < 0) {
				check.errIndex = TunnelBindErr.tbind_tableLookupErr;
				check.badNode = check.checkState.getMarkovProxy();
				check.badBind = tb.getStateBinding();					
				return;								
			}

			// 3.) Check the columns contain what we need

			for(int i=0; i < maxTunnelCount ; i++){
				try {
					mv = bag.parseDouble(NLS.bind(cellRef, i+1));//1 based
					// Each cell must name a temporary state from 1 to maxActionState. Anything
					// else is reported with the offending value as the tunnel number.
					if(!(mv > 0 && mv <= maxActionState)) {
						check.errIndex = TunnelBindErr.tbind_tableTunnelEdgeErr;
						check.badNode = check.checkState.getMarkovProxy();
						check.badBind = tb.getStateBinding();
						// The offending cell value, truncated to int, is reported as the tunnel
						// number.
						check.badTun = (int) mv;
						return;
					}

					// Each valid table value is stored negated, like the crossover indices, so a
					// cell holding 2 sets -2 for that tunnel.
					markovJumpCache.setMarkovJumpIndex(i, -(int)mv);
				} catch (Exception e) {
					check.errIndex = TunnelBindErr.tbind_tableLookupErr;
					check.badNode = check.checkState.getMarkovProxy();
					check.badBind = tb.getStateBinding();
					check.badTun = i+1;
					return;								
				}					
			}
		}
		else {
			// collecting table names only
			if(maxTunnelCount > 1) { 
				// Upper-cased so repeated states add each table name once; states with a single
				// tunnel need no table.
				tblName = tblName.toUpperCase();
				if (!check.sl.contains(tblName))
					check.sl.add(tblName);
			}
		}
	}
	
	/**
	 * Evaluates the prefixed label as a variable at the jump node; an evaluation error or a
	 * negative value records tbind_variableErr and leaves the cache unchanged.
	 */
	private static void fixTunnelVariableCrossover(	CheckTunnelStruct check,	MarkovJumpTransition mj, TunnelBindingInfo tb, String label) {
		
		String vrbl;
		boolean isErr = false;
		vrbl= getCleanTunnelVarName(label, true, false); 
		// 4.) The tunnel variable must yield a non-negative value, else show an error

		ParserBag bag = ParserBagFactory.getParserBag(mj.getMarkovProxy(), check.bag.getContext().cr, "tunnel binding variable");

		double mv = bag.parseDouble(vrbl);

		if(bag.isError())
			isErr = bag.showError(vrbl);

		if(isErr || mv < 0) {
			check.errIndex = TunnelBindErr.tbind_variableErr;
			check.badNode = check.checkState.getMarkovProxy();
			check.badBind = tb.getStateBinding();
			return;								
		}

		MarkovJumpCache markovJumpCache = mj.getMarkovJumpCache();
		// On this path the cache holds the variable name, and every per-tunnel index is set to 0
		// rather than to a state number.
		markovJumpCache.setJumpVariable( vrbl );
		
		int maxTunnelCount = check.checkState.getTunnelMaxTempStates(); 
		        
		// 6.) variable name but zeros all over
		for(int i = 0; i < maxTunnelCount; i++) {
			markovJumpCache.setMarkovJumpIndex(i,0);
		}		
	}

	public MarkovStateImpl getState() {
		return state;
	}

	/**
	 * Null when the binding was built without a transition.
	 */
	public IAnalysisNodeProxy getFoundAt() {
		return foundAt;
	}

	public MarkovStructuralUtil.TunnelBindType getTunnelBindType() {
		return tunnelBindType;
	}

	public TreeTableDefinition getTbl() {
		return tbl;
	}
	
	/**
	 * Null when the binding was built without a transition; error paths store it as badBind, from
	 * which the message reads the user name.
	 */
	public MarkovStateBindingInfo getStateBinding() {
		return mb;
	}
	

}
